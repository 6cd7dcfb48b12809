package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;

import com.belrazo.common.framework.R;

/**
 * The page detail view with its bottom action panel: the panel is shown and hidden, hides itself
 * 2 s after showPanel while auto-hide is on and nothing pauses it, and keeps the clip state
 * (recording, and whether the recording is paused).
 */
public abstract class PageDetailPanel extends PageDetailView {

    protected View bottomPanel;
    protected View actionButton;
    protected CheckBox clipCheckBox;
    /**
     * Message 1 hides the panel.
     */
    protected Handler autoHideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && autoHideEnabled && !paused && !isSignPanelShown()) {
                setPanelVisible(false);
            }
        }
    };

    private boolean panelVisible = true;
    private boolean autoHideEnabled;
    private boolean paused;
    private boolean recording;

    public PageDetailPanel(Context context) {
        super(context);
    }

    public PageDetailPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bottomPanel = super.findViewById(R.id.bottom_bar);
        actionButton = super.findViewById(R.id.btn_action);
        clipCheckBox = (CheckBox) super.findViewById(R.id.clip_laser_point);
    }

    public boolean isPanelVisible() {
        return panelVisible;
    }

    public void setPanelVisible(boolean visible) {
        if (panelVisible == visible) {
            return;
        }
        panelVisible = visible;
        if (bottomPanel != null) {
            bottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (visible) {
            onPanelShown();
        } else {
            onPanelHidden();
        }
    }

    public void showPanel() {
        setPanelVisible(true);
        if (autoHideEnabled) {
            autoHideHandler.removeMessages(1);
            autoHideHandler.sendEmptyMessageDelayed(1, 2000L);
        }
    }

    public void setAutoHideEnabled(boolean enabled) {
        autoHideEnabled = enabled;
    }

    /**
     * Holds the panel as it is; resume lets it go on.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            onPanelPaused();
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            onPanelResumed();
        }
    }

    /**
     * reset also ends a pause, as when a clip stops.
     */
    protected void setClipMode(boolean recording, boolean reset) {
        this.recording = recording;
        if (reset) {
            paused = false;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isRecordingPaused() {
        return paused;
    }

    /**
     * A page without annotation is read only.
     */
    protected boolean isReadOnly() {
        return !isAnnotationEnabled();
    }

    protected void onAnnotationClicked() {
        selectDefaultTool();
    }

    public void showPageAnnotationButton(boolean show, boolean animation) {
        if (annotationButton == null) {
            return;
        }
        annotationButton.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && animation) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300L);
            annotationButton.startAnimation(fadeIn);
        }
    }

    protected boolean hasEnabledActionButton() {
        return actionButton != null && actionButton.isEnabled();
    }

    protected boolean isSignPanelShown() {
        return false;
    }

    protected void onCropButtonShown() {
    }

    protected void refreshPaginationVisibility() {
    }

    public void onPanelShown() {
    }

    public void onPanelHidden() {
    }

    public void onPanelPaused() {
    }

    public void onPanelResumed() {
    }
}
