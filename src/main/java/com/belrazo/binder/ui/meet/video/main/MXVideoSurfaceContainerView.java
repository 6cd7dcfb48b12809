/*
 * A container that holds at most one render view from the meet SDK. When no render view is present
 * it falls back to an avatar, and a loading indicator sits centered on top. setRenderView and
 * removeRenderView swap the render view, toggle the avatar, and notify the single listener.
 * onLayout stretches either the render view or the avatar to the full bounds and then places the
 * indicator. setZOrderOnTop passes the z-order flags to SurfaceView children of the render view.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.participant2.ParticipantState;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.util.Log;

public class MXVideoSurfaceContainerView extends ConstraintLayout {

    private static final String TAG = MXVideoSurfaceContainerView.class.getSimpleName();

    private RenderViewGroup renderView;
    private MXAvatarImageView avatarView;
    private ProgressBar loadingIndicator;

    public interface SurfaceContainerViewListener {
        public void onRenderViewAdded(ViewGroup group);

        public void onRenderViewRemoved();
    }

    private SurfaceContainerViewListener listener = null;

    public MXVideoSurfaceContainerView(Context context) {
        super(context);
        initViews(context);
    }

    public MXVideoSurfaceContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MXVideoSurfaceContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.partial_video_surface_container, this);
        // The avatar and the indicator start hidden. removeRenderView or setRoster make the avatar
        // visible, and showProgressBar shows the indicator.
        this.avatarView = super.findViewById(R.id.avatar_view);
        this.avatarView.setVisibility(View.GONE);
        this.loadingIndicator = super.findViewById(R.id.loading_indicator);
        this.loadingIndicator.setVisibility(View.GONE);
    }

    public void layoutRenderView() {
        if (this.renderView != null) {
            this.renderView.layout(0, 0, getWidth(), getHeight());
        }
    }

    public void removeRenderView() {
        // With nothing attached this returns early, so the listener is never told about a removal
        // that did not happen.
        if (renderView == null)
            return;
        this.removeView(renderView);
        this.renderView = null;
        this.avatarView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRenderViewRemoved();
        }
    }

    public RenderViewGroup getRenderView() {
        return this.renderView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int myWidth = right - left;
        int myHeight = bottom - top;
        Log.d(TAG, "onLayout myWidth=" + myWidth);
        if (renderView != null) {
            renderView.layout(0, 0, myWidth, myHeight);
        } else {
            // The avatar is laid out only while no render view is attached.
            this.avatarView.layout(0, 0, myWidth, myHeight);
        }
        // The indicator is a square with a side of min(120, myHeight / 4) px, centered. For
        // example, a 400x300 container gives 75 px, placed at left 162 and top 112.
        int indicatorWidth = 120;
        if (myHeight / 4 < indicatorWidth) {
            indicatorWidth = myHeight / 4;
        }

        int indicatorLeft = (myWidth - indicatorWidth) / 2;
        int indicatorTop = (myHeight - indicatorWidth) / 2;
        loadingIndicator.layout(indicatorLeft, indicatorTop, indicatorLeft + indicatorWidth,
                indicatorTop + indicatorWidth);
    }

    public void setHorizontalFlip(boolean isFlipped) {
        Log.d(TAG, "Flip={}", isFlipped);
    }

    public void setOnSurfaceContainerViewListener(SurfaceContainerViewListener listener) {
        this.listener = listener;
    }

    public void setZOrderOnTop(boolean bTop) {
        Log.d(TAG, "bTop=" + bTop + " childs=" + getChildCount());
        if (renderView == null)
            return;

        // Only direct SurfaceView children are touched, and both z-order flags receive the same
        // value.
        if (renderView.getChildCount() > 0) {
            for (int i = 0; i < renderView.getChildCount(); i++) {
                View view = renderView.getChildAt(i);
                if (!(view instanceof SurfaceView)) {
                    continue;
                }
                ((SurfaceView) view).setZOrderOnTop(bTop);
                ((SurfaceView) view).setZOrderMediaOverlay(bTop);
            }
        }
    }

    public void showProgressBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        loadingIndicator.setVisibility(bShow ? VISIBLE : GONE);
    }

    public void setRenderView(RenderViewGroup renderView) {
        // A previous render view is detached here without onRenderViewRemoved. The listener hears
        // only onRenderViewAdded for the new one.
        if (this.renderView != null) {
            removeView(this.renderView);
        }

        addView(renderView);

        this.renderView = renderView;
        // The MATCH_PARENT params are applied after addView. onLayout still sizes the render view
        // to the full bounds explicitly.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.renderView.setLayoutParams(params);
        this.avatarView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onRenderViewAdded(renderView);
        }
    }

    public void setRoster(ParticipantState roster, boolean isFromMeet) {
        avatarView.setRoster(roster);
        // The avatar is made visible unless the call comes from the meet for the local user whose
        // video is on or joining. This method never hides the avatar.
        if (!isFromMeet || !roster.isMyself() || (!LiveMeetManager.getInstance().isMyVideoOn() && !LiveMeetManager.getInstance().isVideoJoining())) {
            avatarView.setVisibility(View.VISIBLE);
        }
    }
}
