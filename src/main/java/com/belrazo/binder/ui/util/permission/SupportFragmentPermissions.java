/*
 * Connects PermissionHelper to a BaseSupportFragment, requesting permissions through the fragment.
 * When a denial is final, the message is shown in an AlertDialog built on the fragment's activity,
 * with the fragment cast to Fragment as the positive-button target.
 */
package com.belrazo.binder.ui.util.permission;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.common.framework.R;

class SupportFragmentPermissions extends PermissionHelper<BaseSupportFragment> {

    SupportFragmentPermissions(BaseSupportFragment fragment) {
        super(fragment);
    }

    @Override
    void requestPermissionsFromHost(int requestCode, String[] permissions) {
        getHost().requestPermissions(permissions, requestCode);
    }

    @Override
    void showRationale(String message) {
        FragmentActivity activity = getHost().getActivity();
        // A detached fragment has no context for the builder, so the message is not shown, and the
        // callback PermissionHelper already removed is never called.
        if (activity == null) {return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.Settings, (Fragment) getHost());
        alertDialogBuilder.setNegativeButton(R.string.Dismiss);
        getHost().showDialog(alertDialogBuilder.create(), "permission_rationale_dialog");
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return getHost().shouldShowRequestPermissionRationale(permission);
    }

    @Override
    FragmentActivity getHostActivity() {
        // This may be null, and buildRationaleMessage and openAppSettings both check for that.
        return getHost().getActivity();
    }

}
