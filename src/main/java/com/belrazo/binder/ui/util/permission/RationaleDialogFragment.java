/*
 * Shows the message about a denied permission with two buttons. One opens this app's details page
 * in the system settings, and the other dismisses the dialog. The message is passed in through
 * newInstance and read back from the arguments when the dialog is built.
 */
package com.belrazo.binder.ui.util.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.common.framework.R;

public class RationaleDialogFragment extends DialogFragment {

    /**
     * The "rational" key must match the one read in onCreateDialog.
     */
    public static RationaleDialogFragment newInstance(String message) {
        RationaleDialogFragment rationaleDialogFragment = new RationaleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("rational", message);
        rationaleDialogFragment.setArguments(bundle);
        return rationaleDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle args = getArguments();
        // If the fragment is detached or was made without newInstance, the plain DialogFragment
        // dialog is used instead, because the builder needs an activity and the message comes from
        // the arguments.
        if (activity == null || args == null) {return super.onCreateDialog(savedInstanceState);
        }
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
        alertDialogBuilder.setMessage(args.getString("rational"));
        alertDialogBuilder.setPositiveButton(R.string.Settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is read again at click time because the fragment may have been
                // detached after the dialog was built.
                Activity activity = getActivity();
                if (activity == null) {return;
                }
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.Dismiss, null);
        return alertDialogBuilder.create();
    }
}
