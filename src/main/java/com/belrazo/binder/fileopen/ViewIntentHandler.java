/*
 * Turns an incoming view intent into a binder pick. The viewed URI is stored in
 * BinderSdkController as a one-item picture list, and BinderPickerFragment is started for a result
 * with the given request code.
 */
package com.belrazo.binder.fileopen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ViewUtils;

import java.util.Arrays;

public class ViewIntentHandler {

    /***
     * Handle the intent such as Intent.ACTION_VIEW by opening the binder picker for intent.getData()
     */
    public static void handleViewIntent(Activity context, int requestCode, Intent intent) {
        if (!isViewIntent(intent)) {
            return;
        }
        // A view intent without data passes the check but starts nothing.
        Uri uri = intent.getData();
        if (uri != null) {
            BinderSdkController.getInstance().setPictureUris(Arrays.asList(uri));
            ViewUtils.startStackActivityForResult(context, requestCode,
                    NavigationHelper.getActivityClass(8),
                    BinderPickerFragment.class.getName(), null);
        }
    }

    private static boolean isViewIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            // URIs in the belrazo and belrazo-sso-login schemes are never treated as content to
            // open.
            String scheme = uri.getScheme();
            // Filter app Scheme
            if (scheme != null
                    && ("belrazo".equals(scheme) || scheme.equals("belrazo-sso-login"))) {
                return false;
            }
        }
        // Any other intent, including one with no data, counts only when its action is
        // ACTION_VIEW.
        return (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()));
    }
}
