/*
 * Alert dialog asking the user to accept the terms; its two buttons forward to a TermsListener.
 * The listener is a plain field that recreation does not restore, so the host must set it again,
 * as CreatePasswordFragment does in onCreate.
 */
package com.belrazo.mepwl.onboarding.password;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belrazo.mepwl.R;

public final class TermsDialogFragment extends DialogFragment {

    /**
     * May be null, in which case either button only closes the dialog.
     */
    private TermsListener listener;

    public void setListener(TermsListener l) {
        this.listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Terms_of_Service);
        builder.setMessage(R.string.msg_terms_privacy);
        builder.setNegativeButton(R.string.view_terms_policies, (dialog, which) -> {
            if (listener != null) {
                listener.onViewTermsPolicies();
            }
        });
        builder.setPositiveButton(R.string.I_agree, (dialog, which) -> {
            if (listener != null) {
                listener.onAgreeTerms();
            }
        });
        return builder.create();
    }

    public interface TermsListener {

        void onAgreeTerms();

        void onViewTermsPolicies();
    }
}
