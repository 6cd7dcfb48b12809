/*
 * Shows a horizontal strip of video thumbnails that fills this frame, with collapse and minimize
 * icon buttons inflated from the same layout. Both buttons pass their clicks to one
 * VideoThumbItemListener when it is set. The frame registers itself as the strip's scroll
 * listener, so the buttons hide when a drag starts and reappear when scrolling ends. Click and
 * item-change listeners are handed straight to the strip.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.video.main.VideoThumbItemView;
import com.belrazo.common.framework.R;

public class ExpandedThumbsView extends FrameLayout implements MXVideoThumbsListView.OnVideoListViewListener {

    private MXVideoThumbsListView thumbsListView;

    private VideoThumbItemView.VideoThumbItemListener listener;

    private ImageView collapseButton;
    private ImageView minimizeButton;

    public ExpandedThumbsView(Context context) {
        super(context);
        initViews();
    }

    private void initCollapseButton() {
        collapseButton = (ImageView) super.findViewById(R.id.iv_video_collapse);
        collapseButton.setImageResource(R.drawable.video_thumbs_collapse);

        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set only through setOnItemListener, so clicks before that call
                // are ignored.
                if (listener != null) {
                    listener.onCollapseClicked();
                }
            }
        });
    }

    private void initMinimizeButton() {
        minimizeButton = (ImageView) super.findViewById(R.id.iv_video_minimize);
        minimizeButton.setImageResource(R.drawable.video_thumbs_minimize);

        minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMinimizeClicked();
                }
            }
        });
    }

    private void initViews() {
        // Inflating into this frame must come first, because the findViewById lookups below search
        // the children it adds.
        LayoutInflater.from(getContext()).inflate(R.layout.partial_video_expand_mode_view, this);
        thumbsListView = (MXVideoThumbsListView) super.findViewById(R.id.video_wall);
        thumbsListView.setOnVideoListViewListener(this);
        initCollapseButton();
        initMinimizeButton();
    }

    /**
     * Shared by all instances, where 0 means not yet read, so the bitmap is measured once. The
     * cast requires the drawable to be a BitmapDrawable.
     */
    private static int cachedMinimizeIconSize = 0;

    private static int getMinimizeIconSize() {
        if (cachedMinimizeIconSize == 0) {
            cachedMinimizeIconSize = ((BitmapDrawable) BinderSdkController.getDrawable2(R.drawable.video_thumbs_minimize)).getBitmap().getWidth();
        }

        return cachedMinimizeIconSize;
    }

    @Override
    public void onScrollStarted() {
        // The buttons stay hidden until the strip reports onScrollEnded.
        hideButtons();
    }

    public void hideButtons() {
        collapseButton.setVisibility(View.GONE);
        minimizeButton.setVisibility(View.GONE);
    }

    public void showButtons() {
        collapseButton.setVisibility(View.VISIBLE);
        minimizeButton.setVisibility(View.VISIBLE);
    }

    public MXVideoThumbsListView getThumbsListView() {
        return thumbsListView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        int height = b - t;

        // This runs after the frame's own layout and overrides it, giving the strip the frame's
        // full size at its origin. For example, bounds l=100 and r=500 make the strip 400 wide.
        thumbsListView.layout(0, 0, width, height);
    }

    public void setOnItemChangedListener(MXVideoThumbsListView.ThumbsListListener listener) {
        if (thumbsListView == null)
            return;
        thumbsListView.setOnItemChangedListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        thumbsListView.setOnItemClickListener(listener);
    }

    public void setOnItemListener(VideoThumbItemView.VideoThumbItemListener listener) {
        // In this class, this listener receives only the collapse and minimize clicks, not item
        // events.
        this.listener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        thumbsListView.setOnItemLongClickListener(listener);
    }

    @Override
    public void onScrollEnded() {
        showButtons();
    }
}
