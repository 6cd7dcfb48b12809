/*
 * Callback given to ActivityCallbackQueue. It shows a password-updated snackbar on the content
 * view of the activity it is run with.
 */
package com.belrazo.mepwl.password;

import android.app.Activity;
import android.view.View;

import com.belrazo.binder.ui.util.ActivityCallbackQueue;
import com.belrazo.binder.ui.util.SnackbarUtils;
import com.belrazo.mepwl.R;

class PasswordUpdatedCallback implements ActivityCallbackQueue.ActivityCallback {
    final ForgotPasswordActivity activity;

    PasswordUpdatedCallback(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(Activity currentActivity) {
        View currentView = currentActivity.findViewById(android.R.id.content);
        // Returns without showing anything when the activity has no content view.
        if (currentView == null) {
            return;
        }

        SnackbarUtils.showSnackbar(currentView, R.string.Your_password_was_successfully_updated, 0);
    }
}
