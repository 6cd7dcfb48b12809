/*
 * Opens a quick link in another app. When the data lists "android" among its platforms, the URL is
 * fired as an ACTION_VIEW intent; otherwise nothing happens. It never calls the callback, so no
 * link string comes back to the caller.
 */
package com.belrazo.mepwl.quicklink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.List;

public class AppSchemeQuickLinkHandler implements QuickLinkHandler {

    @Override
    public void generateLink(QuickLinkData data, ApiCallback<String> callback) {
        if (data != null) {
            List<String> platforms = data.getPlatforms();
            Log.d("QuickLink", "generateLink: platform=" + platforms);
            if (platforms != null && platforms.contains("android")) {
                openAppScheme(data);
            }
        }
    }

    private void openAppScheme(QuickLinkData data) {
        String url = data.getUrl();
        Log.d("QuickLink", "showAppScheme: url=" + url);
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The start goes through the context from getAppContext, and the new-task flag lets
            // that context launch an activity even when it is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starting only when at least one activity resolves the intent avoids an
            // ActivityNotFoundException for a scheme that no installed app handles.
            boolean isIntentSafe =
                    BinderSdkController.getAppContext()
                                    .getPackageManager()
                                    .queryIntentActivities(intent, 0)
                                    .size()
                            > 0;
            if (isIntentSafe) {
                BinderSdkController.getAppContext().startActivity(intent);
            } else {
                Log.w("QuickLink", "showAppScheme: unable to open the app!");
            }
        }
    }
}
