/*
 * Connects PermissionHelper to a BaseActivity host: permission requests and the rationale check
 * both go through ActivityCompat with that activity. When a denial is final, the message is shown
 * in an AlertDialog displayed through the activity's own showDialog. PermissionHelper stores the
 * pending callback before calling requestPermissionsFromHost, so the activity must pass its result
 * to onRequestPermissionsResult.
 */
package com.belrazo.binder.ui.util.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.common.framework.R;

class ActivityPermissions extends PermissionHelper<BaseActivity> {

    ActivityPermissions(BaseActivity activity) {
        super(activity);
    }

    @Override
    void requestPermissionsFromHost(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(getHost(), permissions, requestCode);
    }

    @Override
    void showRationale(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getHost());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.Settings, (Activity) getHost());
        alertDialogBuilder.setNegativeButton(R.string.Dismiss);
        getHost().showDialog(alertDialogBuilder.create(), "permission_rationale_dialog");
    }

    @Override
    boolean shouldShowRationale(String permission) {
        // PermissionHelper calls showRationale for a denied permission only when this returns
        // false.
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), permission);
    }

    @Override
    FragmentActivity getHostActivity() {
        return getHost();
    }

}
