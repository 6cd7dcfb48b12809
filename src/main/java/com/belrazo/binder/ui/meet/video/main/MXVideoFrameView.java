/*
 * Wraps a video surface in a border: a FrameLayout fills the view and the surface container is
 * inset 2 px inside it, so the border's background shows as a 2-px outline. The border color
 * follows selection (the branding meet color or gray) or an explicit color from
 * setSurfaceFrameColor(). The listener setter forwards to the container.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.common.framework.R;

public class MXVideoFrameView extends ConstraintLayout {

    private MXVideoSurfaceContainerView surfaceContainer;
    private FrameLayout borderView;

    public MXVideoFrameView(Context context) {
        super(context);
        initView(context);
    }

    public MXVideoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MXVideoFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.partial_video_frame_view, this);
        // The dark background shows wherever the inflated children do not cover the view.
        setBackgroundResource(android.R.color.background_dark);
        borderView = (FrameLayout) super.findViewById(R.id.border);
        borderView.setBackgroundColor(Color.GRAY);
        surfaceContainer = (MXVideoSurfaceContainerView) super.findViewById(R.id.video_container);
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        return surfaceContainer;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        borderView.layout(0, 0, width, height);
        // For a 200x100 frame, the container spans (2,2) to (198,98), which is 196x96, leaving the
        // 2-px gray or colored outline.
        surfaceContainer.layout(2, 2, width - 2, height - 2);
    }

    public void setOnSurfaceContainerViewListener(MXVideoSurfaceContainerView.SurfaceContainerViewListener listener) {
        surfaceContainer.setOnSurfaceContainerViewListener(listener);
    }

    @Override
    public void setSelected(boolean selected) {
        // Calls made before initView() assigns borderView are ignored.
        if (borderView != null) {
            if (selected) {
                borderView.setBackgroundColor(BrandingManager.getInstance().getMeetColor());
            } else {
                borderView.setBackgroundColor(Color.GRAY);
            }
        }
    }

    /**
     * Overrides the selection color until the next setSelected() call. MXVideoActiveView uses it
     * for its dark-gray and white border states.
     */
    public void setSurfaceFrameColor(int color) {
        borderView.setBackgroundColor(color);
    }
}
