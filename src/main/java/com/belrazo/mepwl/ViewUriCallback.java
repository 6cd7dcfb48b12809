/*
 * Reopens a URI after an unlink call succeeds. onCompleted waits 500 ms on the application's
 * main-thread session handler, then fires an ACTION_VIEW intent for the URI, restricted to this
 * app's package, from the current activity. Nothing happens if no activity is current or no
 * component resolves the intent, and errors are ignored.
 */
package com.belrazo.mepwl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.sdk.common.ApiCallback;

class ViewUriCallback implements ApiCallback<Void> {
    final WLApplication application;
    final Uri uri;

    ViewUriCallback(WLApplication application, Uri uri) {
        this.application = application;
        this.uri = uri;
    }

    @Override
    public void onCompleted(Void aVoid) {
        application.sessionHandler.postDelayed(() -> {
            Activity activity = BinderSdkController.getCurrentActivity();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(application.getPackageName());
            if (ToastUtil.canResolveIntent(application, intent)) {
                activity.startActivity(intent);
            }
        }, 500);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }
}
