/*
 * Decides onboarding options from, in turn, the site-name flag, the current org group, cached
 * preferences and resource flags. saveSelfSignUpEnabled and cacheScanRmEnabled write the cache
 * that the getters fall back on when no group is loaded. cacheScanRmEnabled writes nothing without
 * a loaded group. getSignUpType maps an SSO option's identity providers to a numeric type.
 */
package com.belrazo.mepwl.onboarding;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.core.GroupManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

public class SignUpHelper {
    public static void saveSelfSignUpEnabled(Context context) {
        // The org's default RM config string is stored under "self_sign_up_enabled", the key
        // getDefaultRm reads back as a string.
        PreferenceUtils.setValue(context, "self_sign_up_enabled", SessionManager.getInstance().getBinderStore().getCurrentGroup().getDefaultOrgRmConfig());
    }

    /**
     * The org value comes first, then the cached string; null is returned only when neither
     * exists. A cached empty string comes back as "" and counts as empty in isSelfSignUpEnabled.
     */
    public static String getDefaultRm(Context context) {
        GroupManager groupManager = SessionManager.getInstance().getBinderStore();
        if (groupManager.hasGroup()) {
            String value = groupManager.getCurrentGroup().getDefaultOrgRmConfig();
            Log.i("OnBoarding", "getDefaultRM: read from org -> {}", value);
            return value;
        }

        if (PreferenceUtils.hasKey(context, "self_sign_up_enabled")) {
            String value = (String) PreferenceUtils.getValue(context, "self_sign_up_enabled", "");
            Log.i("OnBoarding", "getDefaultRM: read from cache -> {}", value);
            return value;
        }
        return null;
    }

    /**
     * The site-name flag forces true before anything else. After that come the org value, the
     * cached value and finally the enable_scan_rm resource flag.
     */
    public static boolean isScanRmEnabled(Context context) {
        GroupManager groupManager = SessionManager.getInstance().getBinderStore();
        boolean showSiteName = FlagManager.getInstance().isEnabled(R.bool.enable_site_name);
        Log.i("OnBoarding", "isSelfSignUpEnabled: show site name -> {}", showSiteName);
        if (showSiteName) {
            return true;
        }

        if (groupManager.hasGroup()) {
            boolean enabled = groupManager.getCurrentGroup().isScanRmEnabled();
            Log.i("OnBoarding", "isScanRMEnabled: read from org -> {}", enabled);
            return enabled;
        }

        if (PreferenceUtils.hasKey(context, "scan_rm_enabled")) {
            boolean enabled = (Boolean) PreferenceUtils.getValue(context, "scan_rm_enabled", true);
            Log.i("OnBoarding", "isScanRMEnabled: read from cache -> ", enabled);
            return enabled;
        }

        boolean enabled = FlagManager.getInstance().isEnabled(R.bool.enable_scan_rm);
        Log.i("OnBoarding", "isScanRMEnabled: read from resource -> {}", enabled);
        return enabled;
    }

    /**
     * Example: with the site-name flag off, no default RM and no group loaded, the result is the
     * enable_self_sign_up flag. A loaded group without a default RM gives false whatever the flag
     * says.
     */
    public static boolean isSelfSignUpEnabled(Context context) {
        boolean showSiteName = FlagManager.getInstance().isEnabled(R.bool.enable_site_name);
        Log.i("OnBoarding", "isSelfSignUpEnabled: show site name -> {}", showSiteName);
        if (showSiteName) {
            return false;
        }

        String rm = getDefaultRm(context);
        if (!TextUtils.isEmpty(rm)) {
            return true;
        }

        GroupManager groupManager = SessionManager.getInstance().getBinderStore();
        if (groupManager.hasGroup()) {
            return false;
        }

        boolean enabled = FlagManager.getInstance().isEnabled(R.bool.enable_self_sign_up);
        Log.i("OnBoarding", "isSelfSignUpEnabled: read from resource -> {}", enabled);
        // showSiteName is already false at this point, so the result equals enabled.
        return showSiteName || !enabled ? false : true;
    }

    /**
     * With neither the site-name flag nor includesSitename set, the result is parsed from the
     * R.string.moxo_sso_type resource, and a non-numeric value throws NumberFormatException. With
     * no option, or with the flag on, it is 0. Otherwise the IdP ids decide: none 0, internal only
     * 1, client only 2, both with equal names 3, both with different names 4.
     */
    public static int getSignUpType(SsoOption option, boolean includesSitename) {
        boolean showSiteName = FlagManager.getInstance().isEnabled(R.bool.enable_site_name);
        if (!showSiteName && !includesSitename) {
            final Context context = BinderSdkController.getAppContext();
            return Integer.valueOf(context.getResources().getString(R.string.moxo_sso_type));
        } else if (option == null || showSiteName) {
            return 0;
        } else {
            if (TextUtils.isEmpty(option.internalIdpId)) {
                if (TextUtils.isEmpty(option.clientIdpId)) {
                    return 0;
                }
                return 2;
            } else {
                if (TextUtils.isEmpty(option.clientIdpId)) {
                    return 1;
                }
                if (InputValidator.isEqual(option.internalIdpName, option.clientIdpName)) {
                    return 3;
                }
                return 4;
            }
        }
    }

    public static void cacheScanRmEnabled(Context context) {
        GroupManager groupManager = SessionManager.getInstance().getBinderStore();
        // Without a group, any earlier cached value is left as it was.
        if (!groupManager.hasGroup()) {
            return;
        }

        PreferenceUtils.setValue(context, "scan_rm_enabled", groupManager.getCurrentGroup().isScanRmEnabled());
    }
}
