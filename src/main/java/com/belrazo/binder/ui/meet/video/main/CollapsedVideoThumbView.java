/*
 * A thumbnail tile that chooses between a portrait frame and the base class's landscape frame from
 * the aspect ratio of the participant's window mode. setRoster passes that size to setViewSize,
 * which stores it. It rebuilds the layout params only when the orientation flips and refreshes the
 * name label. Every size getter asks isPortrait against the stored values. A click on the video
 * frame goes to the listener only when that listener implements the extended interface.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.ui.meet.participant2.ParticipantState;
import com.belrazo.util.Log;

public class CollapsedVideoThumbView extends VideoThumbItemView {

    public interface CollapsedVideoThumbListener extends VideoThumbItemListener {
        public void onCollapsedItemClicked(VideoThumbItemView view);
    }

    /**
     * Both start at zero, and 0 < 0 is false, so the base landscape sizes apply until a window
     * mode arrives. This matters because the base constructor already lays out through the
     * overridden getters.
     */
    private int viewWidth;
    private int viewHeight;

    public CollapsedVideoThumbView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.videoFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MXVideoCollapsedView", "onClick");
                // A plain VideoThumbItemListener gets nothing from a frame click; only the
                // extended interface is notified.
                if (listener instanceof CollapsedVideoThumbListener) {
                    ((CollapsedVideoThumbListener) listener)
                            .onCollapsedItemClicked(CollapsedVideoThumbView.this);
                }
            }
        });
    }

    private boolean isPortrait() {
        // A square size counts as landscape, because the test is strict.
        return viewWidth < viewHeight;
    }

    public void setViewSize(int width, int height) {
        boolean wasPortrait = (viewWidth < viewHeight);
        boolean nowPortrait = (width < height);
        viewWidth = width;
        viewHeight = height;
        // The layout params are rebuilt only when the orientation changes. For example, 640x360
        // followed by 1280x720 stays landscape and skips the rebuild, while 640x360 followed by
        // 360x640 switches to the portrait size.
        if (wasPortrait ^ nowPortrait)
            updateLayoutParams();

        updateNameView();
    }

    @Override
    public int getItemViewHeight() {
        if (isPortrait())
            return getItemViewHeight1On1();
        else
            return super.getItemViewHeight();
    }

    @Override
    public int getItemViewWidth() {
        if (isPortrait())
            return getItemViewWidth1On1();
        else
            return super.getItemViewWidth();
    }

    @Override
    protected int getVideoFrameHeight() {
        if (isPortrait())
            return height1On1;
        else
            return super.getVideoFrameHeight();
    }

    @Override
    protected int getVideoFrameWidth() {
        if (isPortrait())
            return width1On1;
        else
            return super.getVideoFrameWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateNameView();
    }

    @Override
    public void setRoster(ParticipantState roster) {
        if (roster == null) return;
        // An identical state returns here, before super.setRoster, so lastRoster is not
        // overwritten by a duplicate update.
        if (roster.equalsState(this.roster)) return;
        super.setRoster(roster);
        // With no window mode the previous size and orientation are kept.
        if (roster.getWindowMode() != null)
            setViewSize(roster.getWindowMode().width, roster.getWindowMode().height);
    }
}
