/*
 * Exposes organization settings and branding assets from one lazily created instance backed by a
 * BrandingManager store. Feature switches read integer keys, and any nonzero value counts as on;
 * each key has its own default for when it is missing. Logo and cover getters and downloads pass
 * straight through to the store. reload, refreshSettings and onUserOnline all end in clear, which
 * calls cleanup on the store. onUserOnline also re-runs the watermark lookup afterwards.
 */
package com.belrazo.binder.orgcap;

import android.text.TextUtils;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.service.BrandingManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.PreferenceStore;
import com.belrazo.common.framework.R;

public class AppConfig {
    private volatile static AppConfig mInstance = null;

    /**
     * Every accessor below reads through this store; it is assigned once here and never replaced.
     */
    private PreferenceStore config = new BrandingManager();

    private AppConfig() {
    }

    /**
     * Reads the record watermark path only when the watermark flag is on and a non-empty watermark
     * image string exists. The returned path is not kept here.
     */
    public static void prepareWatermark() {
        if (getInstance().isNoteWatermarkShown() && getInstance().hasNoteWatermarkImage()) {
            getInstance().getDefaultNumber();
        }
    }

    public static AppConfig getInstance() {
        if (mInstance == null) {
            synchronized (AppConfig.class) {
                if (mInstance == null) {
                    mInstance = new AppConfig();
                    // Runs once, inside the lock, right after the instance is first created.
                    SdkHolder.getSdk();
                }
            }
        }
        return mInstance;
    }

    public void clear() {
        if (config != null) {
            config.cleanup();
        }
    }

    public boolean isAutoJoinVoIPDisabled() {
        // The default of 1 means a missing key reads as disabled (true); only an explicit 0
        // returns false.
        int enable = config.getInt("Disable_Auto_Join_Meet_Audio", 1);
        return enable != 0;
    }

    public String getDefaultNumber() {
        return config.getRecordWaterMarkPath();
    }

    public void fetchDefaultCover(EntityBase.EntityCallback listener) {
        config.downloadBinderCover(listener);
    }

    public String getMainLogoPath() {
        return config.getMainWhiteSquareLogoPath();
    }

    public void downloadMainLogo(EntityBase.EntityCallback listener) {
        config.downloadMainWhiteSquareLogo(listener);
    }

    public void fetchPoweredByLogoUrl(EntityBase.EntityCallback listener) {
        config.downloadWhitePoweredByLogo(listener);
    }

    public void requestChannelIconUrl(EntityBase.EntityCallback listener) {
        config.downloadMainColorRectangleLogo(listener);
    }

    public String getPoweredByLogoUrl() {
        return config.getWhitePoweredByLogoPath();
    }

    public String getUpdateUrl() {
        return config.getString("OrgConfig_DownloadLink_Android", null);
    }

    public String getChannelIconUrl() {
        return config.getMainColorRectangleLogoPath();
    }

    public String getConfigName() {
        return config.getBinderCoverPath();
    }

    public boolean isNoteWatermarkShown() {
        // Unlike the other switches, this one defaults to 0, so the watermark is off unless the
        // key is set nonzero.
        int enable = config.getInt("Show_Note_Watermark", 0);
        return enable != 0;
    }

    public boolean hasNoteWatermarkImage() {
        // A missing key (null) or an empty string both count as having no image.
        String imgUrl = config.getString("Note_Watermark_Image", null);
        return !TextUtils.isEmpty(imgUrl);
    }

    public boolean isTelephonyEnabled() {
        int enable = config.getInt("Enable_Meet_Telephony", 1);
        return enable != 0;
    }

    public boolean isVideoEnabled() {
        int enable = config.getInt("Show_Meet_Video", 1);
        return enable != 0;
    }

    public boolean isVoIPEnabled() {
        int enable = config.getInt("Show_Meet_Audio", 1);
        return enable != 0;
    }

    public boolean isBrandingEnabled() {
        int enable = config.getInt("Show_Presence_Indicator", 1);
        return enable != 0;
    }

    public boolean isScreenShareEnabled() {
        int enable = config.getInt("Show_Meet_Share_Screen", 1);
        return enable != 0;
    }

    public boolean isFileSharingEnabled() {
        int enable = config.getInt("Show_Share", 1);
        return enable != 0;
    }

    public boolean isTodoEnabled() {
        if (!FlagManager.getInstance().isEnabled(R.bool.enable_todo)) {
            return false;
        }
        int enable = config.getInt("Show_Todo", 1);
        return enable != 0;
    }

    public boolean isPoweredByHidden() {
        // The build-time flag wins; the store's own setting is consulted only when the flag is
        // off.
        if (FlagManager.getInstance().isEnabled(R.bool.hide_belrazo_logo)) {
            return true;
        }
        return config.isBelrazoLogoHidden();
    }

    /**
     * The settings are rebuilt from the profile service on the next read.
     */
    public static void reload() {
        getInstance().clear();
    }

    public void reload(Callback<Void> callback) {
        // The callback fires synchronously right after cleanup, always with null; a null callback
        // is skipped.
        clear();
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public static void refreshSettings() {
        getInstance().clear();
    }

    public static void onUserOnline() {
        // Clearing first means the watermark lookup that follows reads from the freshly cleaned
        // store.
        getInstance().clear();
        prepareWatermark();
    }

    public boolean isWhiteLabel() {
        return config.isBelrazoLogoHidden();
    }
}
