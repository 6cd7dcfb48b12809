/*
 * Connects PermissionHelper to a plain AppCompatActivity through ActivityCompat. When a denial is
 * final, the message is shown in a RationaleDialogFragment on the activity's support
 * FragmentManager.
 */
package com.belrazo.binder.ui.util.permission;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

class AppCompatActivityPermissions extends PermissionHelper<AppCompatActivity> {

    public AppCompatActivityPermissions(
            AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void requestPermissionsFromHost(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(getHost(), permissions, requestCode);
    }

    @Override
    void showRationale(String message) {
        // The message travels in the fragment's arguments, so the dialog can rebuild it from its
        // Bundle when it is recreated.
        RationaleDialogFragment.newInstance(message).show(
                getFragmentManager(),
                "RetionalDialogFragment");
    }

    public FragmentManager getFragmentManager() {
        return getHost().getSupportFragmentManager();
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), permission);
    }

    @Override
    FragmentActivity getHostActivity() {
        return getHost();
    }

}
