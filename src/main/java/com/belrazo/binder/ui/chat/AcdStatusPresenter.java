package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.common.framework.R;

/**
 * Drives the status bar of an ACD (routed) conversation: while no agent has joined the client
 * sees that the conversation is waiting; once someone joined the bar goes away.
 */
public class AcdStatusPresenter {

    public interface MentionListener {
    }

    private boolean enabled;
    private View statusLayout;
    private TextView statusText;
    private MentionListener listener;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void init(Activity activity, View statusLayout, MentionListener listener) {
        this.statusLayout = statusLayout;
        this.listener = listener;
        if (statusLayout instanceof TextView) {
            statusText = (TextView) statusLayout;
        } else if (statusLayout instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) statusLayout;
            for (int i = 0; i < group.getChildCount() && statusText == null; i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    statusText = (TextView) group.getChildAt(i);
                }
            }
            if (statusText == null && activity != null) {
                statusText = new TextView(activity);
                group.addView(statusText);
            }
        }
    }

    public void updateBinder(Binder2 binder, boolean onEvent) {
        if (statusLayout == null) {
            return;
        }
        boolean waiting = enabled && binder != null && binder.isAcd() && !binder.isInactive() && !binder.hasMultipleMembers();
        statusLayout.setVisibility(waiting ? View.VISIBLE : View.GONE);
        if (waiting && statusText != null) {
            statusText.setText(R.string.Waiting);
        }
    }
}
