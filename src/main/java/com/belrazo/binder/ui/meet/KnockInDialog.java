/*
 * Shows a bottom-anchored dialog about people asking to join a meet, in one of three text layouts
 * chosen from its arguments. The Builder puts the message, second name, count and approve flag
 * into an arguments bundle and hands the click and cancel listeners straight to the dialog's
 * fields. Once the view is inflated, onViewCreated looks up the widgets, picks a layout from the
 * arguments and wires the single click listener to both buttons and the bottom strip. The show
 * methods can also be called later to switch layout, but they do nothing until the view exists.
 */
package com.belrazo.binder.ui.meet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.common.framework.R;

/**
 * Only the arguments bundle is restored when the framework recreates the fragment; the two
 * listeners live in plain fields and have to be set again.
 */
public class KnockInDialog extends DialogFragment {

    private TextView messageView;
    private Button denyButton;
    private Button approveButton;
    private LinearLayout bottomLayout;
    private LinearLayout buttonLayout;
    private View.OnClickListener clickListener;
    private CancelListener cancelListener;

    public static class Builder {
        private Bundle args = new Bundle();

        public Builder setMessage(String message) {
            args.putString("message", message);
            return this;
        }

        public Builder setMessage2(String message2) {
            args.putString("message2", message2);
            return this;
        }

        public Builder setShowApprove(Boolean showApprove) {
            args.putBoolean("showApprove", showApprove);
            return this;
        }

        public Builder setCount(int count) {
            args.putInt("count", count);
            return this;
        }

        /**
         * Keys left unset read back as defaults in onViewCreated: false for showApprove, 0 for
         * count, and null for the strings.
         */
        public KnockInDialog build(View.OnClickListener listener, CancelListener cancelListener) {
            KnockInDialog knockInDialog = new KnockInDialog();
            knockInDialog.setClickListener(listener);
            knockInDialog.setCancelListener(cancelListener);
            knockInDialog.setArguments(args);
            return knockInDialog;
        }
    }

    /**
     * Approve layout: the deny/approve button row is shown and the bottom strip is hidden; the
     * other two show methods do the reverse.
     */
    public void showApprove(String message) {
        // All three show methods are no-ops until onViewCreated has assigned messageView, so
        // calling them right after build() changes nothing.
        if (messageView != null) {
            messageView.setText(getString(R.string.Msg_waiting_join_your_meet, message));
            buttonLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public void showJoinRequest(String message, int count) {
        if (messageView != null) {
            buttonLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Uses the count form, for example a message and count of 3 formatted into
            // Msg_waiting_join.
            messageView.setText(BinderSdkController.getFormattedString(R.string.Msg_waiting_join, message, count));
        }
    }

    public void showJoinRequestWithNames(String message, String message2) {
        if (messageView != null) {
            buttonLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            messageView.setText(BinderSdkController.getFormattedString(R.string.x_and_x_want_to_join_your_meet, message, message2));
        }
    }

    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface CancelListener {
        void onCancel();
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * The framework's cancel handling runs first, then the optional cancel callback fires.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) cancelListener.onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set in onCreate because a DialogFragment only applies it if it is set
        // before the dialog is created.
        super.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.knock_in_meet_dlg, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window sits at the bottom, spans the full width and is 144 dp tall, which dpToPx
        // converts to pixels for the device.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                ToastUtil.dpToPx(getContext(), 144));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageView = (TextView)view.findViewById(R.id.tv_msg);
        denyButton = (Button)view.findViewById(R.id.btn_deny);
        approveButton = (Button)view.findViewById(R.id.btn_approve);
        bottomLayout = (LinearLayout)view.findViewById(R.id.bottom);
        buttonLayout = (LinearLayout)view.findViewById(R.id.btn_layout);

        // Layout choice: an approve flag of true wins; otherwise a non-empty message2 gives the
        // two-name layout (say "Ann" and "Bob"), and a null or empty message2 falls back to the
        // message-plus-count layout.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getBoolean("showApprove")) {
                showApprove(arguments.getString("message"));
            } else {
                String message2 = arguments.getString("message2");
                if (TextUtils.isEmpty(message2)) {
                    showJoinRequest(arguments.getString("message"), arguments.getInt("count"));
                } else {
                    showJoinRequestWithNames(arguments.getString("message"), arguments.getString("message2"));
                }
            }
        }

        // The deny button, the approve button and the bottom strip all share one listener, so that
        // listener must tell them apart by the clicked view.
        denyButton.setOnClickListener(clickListener);

        approveButton.setOnClickListener(clickListener);

        bottomLayout.setOnClickListener(clickListener);
    }

}
