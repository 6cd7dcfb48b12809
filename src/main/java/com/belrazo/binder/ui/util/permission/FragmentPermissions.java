/*
 * Connects PermissionHelper to a BaseFragment, requesting permissions through the fragment itself.
 * When a denial is final, the message is shown in an AlertDialog built on the fragment's activity
 * and displayed through the fragment's showDialog.
 */
package com.belrazo.binder.ui.util.permission;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.common.framework.R;

class FragmentPermissions extends PermissionHelper<BaseFragment> {

    FragmentPermissions(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    void requestPermissionsFromHost(int requestCode, String[] permissions) {
        getHost().requestPermissions(permissions, requestCode);
    }

    @Override
    void showRationale(String message) {
        FragmentActivity activity = getHost().getActivity();
        // A detached fragment has no context for the builder, so the message is dropped.
        // PermissionHelper has already removed the pending callback, so nothing runs later.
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
        // This is null when the fragment is detached. buildRationaleMessage then formats the
        // message with a null title, and openAppSettings returns without doing anything.
        return getHost().getActivity();
    }

}
