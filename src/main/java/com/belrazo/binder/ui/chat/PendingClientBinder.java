/*
 * Drives the pending-client banner in a chat. bind looks up the views, routes the resend click to
 * a listener and observes the view model's invite status, and each status change reruns
 * updateViews. updateViews picks colors and texts from the view model's reason and the bound
 * reason code, then updateStatus applies the invite status to the resend view and progress bar.
 * setState and showSendingState only write the status, and the UI follows through the observer.
 */
package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.common.framework.R;

public class PendingClientBinder {

    /**
     * Receives the resend view's clicks. bind stores it, and the click handler reads the field at
     * click time.
     */
    public interface ResendClickListener {
        public void onResendClick(View v);
    }

    private Context context;
    private ImageView indicatorView;
    public TextView resendView;
    private TextView statusView;
    private TextView sendTimeView;
    private ProgressBar progressBar;
    private ResendClickListener listener;
    private ChatClientPendingViewModel viewModel;
    /**
     * Reason passed to bind. It is consulted only when the view model's own reason is not 10, to
     * choose between the left and unfollowed texts.
     */
    private int reasonCode = 0;

    private void updateStatus() {
        // Without a view model the status counts as 0, the enabled-resend state.
        Integer status = viewModel != null ? viewModel.getInviteStatus().getValue() : 0;
        // Status 0 shows an enabled resend view, 100 shows only the progress bar, and 200 shows a
        // disabled resend view reading Invite Sent. Any other value changes nothing.
        if (status == 0) {
            resendView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            resendView.setEnabled(true);
        } else if (status == 100) {
            resendView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (status == 200) {
            resendView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            resendView.setEnabled(false);
            resendView.setText(context.getString(R.string.Invite_Sent));
        }
    }

    public void updateViews() {
        if (viewModel == null) return;

        // Reason 10 gives the waiting-to-join state, with the last invite time shown relative to
        // now.
        if (viewModel.getReason() == 10) {
            if (indicatorView != null) {
                indicatorView.setColorFilter(context.getResources().getColor(R.color.color_chat_pending_client_warn));
            }
            if (statusView != null) {
                statusView.setText(context.getString(R.string.Waiting_for_Client_to_Join));
            }
            if (sendTimeView != null) {
                sendTimeView.setText(context.getString(R.string.Last_invitation_sent, DateTimeUtil.formatRelativeTimeFull(viewModel.getLastInviteTime(),
                        false, false)));
            }
            if (resendView != null) {
                resendView.setVisibility(View.VISIBLE);
                resendView.setText(context.getString(R.string.Resend_Invite));
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        } else {
            if (indicatorView != null) {
                indicatorView.setColorFilter(context.getResources().getColor(R.color.color_chat_unfollow_client_warn));
            }
            if (statusView != null) {
                // With a view model reason of 3 and a bound reasonCode of 10, the banner shows
                // Client Unfollowed Account and the ask-to-follow hint. Any other reasonCode shows
                // Client Left Conversation and the reactivation hint.
                if (reasonCode != 10) {
                    statusView.setText(context.getString(R.string.Client_Left_Conversation));
                } else {
                    statusView.setText(context.getString(R.string.Client_Unfollowed_Account));
                }
            }
            if (sendTimeView != null) {
                if (reasonCode != 10) {
                    sendTimeView.setText(context.getString(R.string.To_reactivate_send_an_invitation_with_a_link_to_join_the_conversation_again));
                } else {
                    sendTimeView.setText(context.getString(R.string.asking_follow_account));
                }
            }
            if (resendView != null) {
                resendView.setVisibility(View.VISIBLE);
                resendView.setText(context.getString(R.string.Send_Invite));
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        // Runs last so the invite status overrides what the reason branch set. Status 200, for
        // example, replaces the Resend Invite text with Invite Sent and disables the view.
        updateStatus();
    }

    public void bind(Activity activity, ChatClientPendingViewModel viewModel, View view, int reasonCode, ResendClickListener listener) {
        this.context = activity;
        this.viewModel = viewModel;
        this.listener = listener;
        this.reasonCode = reasonCode;

        indicatorView = view.findViewById(R.id.iv_indicator);
        statusView = view.findViewById(R.id.tv_status);
        sendTimeView = view.findViewById(R.id.tv_send_time);
        resendView = view.findViewById(R.id.tv_resend);
        progressBar = view.findViewById(R.id.progressBar);
        // These lookups must happen before anything reaches updateStatus, which uses resendView
        // and progressBar directly.
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PendingClientBinder.this.listener != null) {
                    PendingClientBinder.this.listener.onResendClick(v);
                }
            }
        });

        // The activity must implement LifecycleOwner or this cast throws ClassCastException.
        // LiveData delivers changes only while the activity is at least started and drops the
        // observer when it is destroyed.
        this.viewModel.getInviteStatus().observe(((LifecycleOwner) activity), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateViews();
            }
        });

    }

    public void setState(int status) {
        if (viewModel != null) {
            viewModel.getInviteStatus().setValue(status);
        }
    }

    public void showSendingState() {
        if (viewModel != null) {
            // updateStatus treats 100 as sending: the resend view is hidden and the progress bar
            // shown.
            viewModel.getInviteStatus().setValue(100);
        }
    }
}
