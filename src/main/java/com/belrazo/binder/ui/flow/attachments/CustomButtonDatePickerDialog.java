/*
 * A date picker dialog that can show one extra "Remove" button next to its done buttons. The
 * button appears only when the arguments carry showCustomButton set to true. Pressing it dismisses
 * the dialog and then reports the dialog tag and view to the listener, if one was set. Every other
 * click goes to the base dialog's handling.
 */
package com.belrazo.binder.ui.flow.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.common.framework.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class CustomButtonDatePickerDialog extends DatePickerDialog {
    private OnCustomButtonClickListener customButtonListener;

    /**
     * With no arguments bundle, or no showCustomButton flag in it, the answer is false, so the
     * button only appears when a caller asks for it.
     */
    private boolean showCustomButton() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean("showCustomButton", false);
    }

    public void setOnCustomButtonClickListener(OnCustomButtonClickListener listener) {
        customButtonListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The custom button registers this dialog as its click listener, so its id is checked
        // first and all other ids go to the base handler.
        final int id = v.getId();
        if (id == R.id.custom) {
            handleCustomButtonClick(v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The container comes from the picker library's own layout. If that id is not found, the
        // dialog shows without the extra button.
        ViewGroup mdtp_done_background = (ViewGroup) view.findViewById(
                com.wdullaer.materialdatetimepicker.R.id.mdtp_done_background);
        if (mdtp_done_background != null && showCustomButton()) {
            Button customButton = (Button) inflater.inflate(R.layout.datepicker_custom_button, null, false);
            customButton.setOnClickListener(this);
            customButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
            customButton.setText(R.string.Remove);
            // Index 1 places the button after the container's first child instead of at the end.
            mdtp_done_background.addView(customButton, 1);
        }
        return view;
    }

    private void handleCustomButtonClick(View v) {
        // The dialog is dismissed before the listener runs, and also when no listener has been
        // set.
        super.dismiss();
        if(customButtonListener!=null)
            customButtonListener.onCustomButtonClick(getTag(), v);
    }

    public interface OnCustomButtonClickListener {
        void onCustomButtonClick(String tag, View v);
    }
}
