/*
 * Connects PermissionHelper to any support Fragment through the fragment's own permission calls,
 * so the system delivers the result to that fragment. The fragment must forward the result to
 * onRequestPermissionsResult.
 */
package com.belrazo.binder.ui.util.permission;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

class ChildFragmentPermissions extends PermissionHelper<Fragment> {

    public ChildFragmentPermissions(Fragment fragment) {
        super(fragment);
    }

    @Override
    void requestPermissionsFromHost(int requestCode, String[] permissions) {
        getHost().requestPermissions(permissions, requestCode);
    }

    @Override
    void showRationale(String message) {
        // The child manager makes the dialog belong to this fragment rather than to its activity.
        RationaleDialogFragment.newInstance(message).show(
                getChildFragmentManager(),
                "RetionalDialogFragment");
    }

    public FragmentManager getChildFragmentManager() {
        return getHost().getChildFragmentManager();
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return getHost().shouldShowRequestPermissionRationale(permission);
    }

    @Override
    FragmentActivity getHostActivity() {
        return getHost().getActivity();
    }

}
