/*
 * A centred, undimmed, title-less dialog fragment that shows one line of fingerprint status text
 * and a cancel link. The host creates it with newInstance, which records the starting state in a
 * static field; onCreateView reads that field to pick the first text. setState then swaps the text
 * as authentication goes on. For a tap on the cancel link, the DialogListener receives onCancel
 * and then onDismissed; any other dismissal gives onDismissed alone.
 */
package com.belrazo.mepwl.biometric;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.mepwl.R;

public class BiometricPromptDialog extends DialogFragment {

    private TextView stateText;
    private TextView cancelView;
    private Activity activity;
    public static final int STATE_LOGIN = 1;
    public static final int STATE_UNLOCK = 2;
    public static final int STATE_VERIFY_FAILED = 2;
    public static final int STATE_VERIFY_ERROR = 3;
    public static final int STATE_VERIFIED = 4;
    /**
     * Static, so every instance shares it and it holds whatever the latest newInstance call set.
     */
    private static int state;
    private DialogListener listener;

    /**
     * Must run before the view is created, because the state is read from the static field in
     * onCreateView rather than from fragment arguments. A recreated dialog reads whatever the
     * field holds at that time.
     */
    public static BiometricPromptDialog newInstance(int initState) {
        state = initState;
        return new BiometricPromptDialog();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super has put the view into the dialog, so the window exists and its
        // attributes can be set.
        Window window = getDialog().getWindow();
        applyWindowParams(window);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity; any other Context fails this cast.
        activity = (Activity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because DialogFragment sets the content view later, and a window feature
        // cannot be requested once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.layout_biometric_prompt_dialog, container);
        RelativeLayout root = inflate.findViewById(R.id.root_view);
        stateText = inflate.findViewById(R.id.tv_state_explain);
        // Only STATE_LOGIN gets the login wording; every other starting state shows the
        // touch-the-sensor text.
        if (state == STATE_LOGIN) {
            stateText.setText(activity.getString(R.string.verification_for_login));
        } else {
            stateText.setText(activity.getString(R.string.Touch_fingerprint_sensor));
        }
        cancelView = inflate.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                // The listener's onCancel runs first; dismiss then leads to onDismiss and
                // onDismissed.
                dismiss();
            }
        });
        root.setClickable(false);
        return inflate;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    private void applyWindowParams(Window window) {
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
            // With dimAmount at 0 the dim flag has no visible effect, so the screen behind stays
            // as it is.
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This older overload also keeps the reference, so activity is set whichever attach
        // callback the platform delivers.
        this.activity = activity;
    }

    /**
     * Needs onCreateView to have run first, because stateText is assigned there. Values without a
     * case leave the text unchanged. STATE_LOGIN here shows the touch text, not the login wording
     * chosen at creation.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_LOGIN:
                stateText.setText(activity.getString(R.string.Touch_fingerprint_sensor));
                break;
            case STATE_VERIFY_FAILED:
                stateText.setText(activity.getString(R.string.Fingerprint_not_recognized));
                break;
            case STATE_VERIFY_ERROR:
                stateText.setText(activity.getString(R.string.Fingerprint_not_recognized));
                break;
            case STATE_VERIFIED:
                stateText.setText(activity.getString(R.string.verified));
                break;
        }
    }

    public interface DialogListener {
        void onDismissed();

        void onCancel();
    }
}
