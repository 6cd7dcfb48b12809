package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.mepsdk.R;

/**
 * The link under an email or phone number field that switches between the two. The host handles
 * the click and sets the new state; while the phone number is in use the link offers the email.
 */
public class EmailPhoneNumberSwitch extends AppCompatTextView {

    public interface OnSelectedListener {
        /**
         * @param phoneSelected true when the phone number field is the one in use
         */
        void onSwitched(boolean phoneSelected);
    }

    private boolean phoneSelected;
    private OnSelectedListener listener;

    public EmailPhoneNumberSwitch(Context context) {
        super(context);
        updateLabel();
    }

    public EmailPhoneNumberSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateLabel();
    }

    public EmailPhoneNumberSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateLabel();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public void setPhoneSelected(boolean selected) {
        phoneSelected = selected;
        updateLabel();
        if (listener != null) {
            listener.onSwitched(phoneSelected);
        }
    }

    /**
     * Same as setPhoneSelected: true puts the phone number in use, and the link then offers the
     * email.
     */
    public void setUseEmail(boolean useEmail) {
        setPhoneSelected(useEmail);
    }

    public boolean isPhoneSelected() {
        return phoneSelected;
    }

    /**
     * True while the link offers the email, that is while the phone number is in use.
     */
    public boolean isEmailSelected() {
        return phoneSelected;
    }

    private void updateLabel() {
        setText(phoneSelected ? R.string.mep_use_email : R.string.mep_use_phone_number);
    }
}
