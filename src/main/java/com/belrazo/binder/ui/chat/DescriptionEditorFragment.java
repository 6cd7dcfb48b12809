package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belrazo.common.framework.R;

/**
 * Edits the conversation's description; Save hands the text to the chat presenter.
 */
public class DescriptionEditorFragment extends DialogFragment {
    private static final String ARG_DESCRIPTION = "description";

    private ChatView presenter;
    private EditText input;

    public static DescriptionEditorFragment newInstance(String description) {
        DescriptionEditorFragment fragment = new DescriptionEditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPresenter(ChatView presenter) {
        this.presenter = presenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        input = new EditText(getActivity());
        String description = getArguments() != null ? getArguments().getString(ARG_DESCRIPTION) : null;
        if (description != null) {
            input.setText(description);
            input.setSelection(description.length());
        }
        return new AlertDialog.Builder(getActivity())
                .setView(input)
                .setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) {
                            presenter.updateDescription(input.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
