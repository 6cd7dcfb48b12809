/*
 * The base thumbnail tile. It inflates the item layout and sizes the root and the video frame from
 * density-scaled constants plus padding, borders and half of the collapse icon. Subclasses change
 * the size by overriding the getters that updateLayoutParams reads. Each setRoster shifts the
 * current participant state into lastRoster. hasRosterChanged then compares the two, and the name
 * label, the selection state and the loading indicator are refreshed. Clicks on the expand and
 * minimize icons go to the listener, and touches are consumed only over those icons while they are
 * visible.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.participant2.ParticipantState;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.VideoStream;
import com.belrazo.util.Log;

public class VideoThumbItemView extends LinearLayout
        implements MXVideoSurfaceContainerView.SurfaceContainerViewListener {

    private static final String TAG = VideoThumbItemView.class.getSimpleName();

    public interface VideoThumbItemListener {
        void onExpandClicked();

        void onCollapseClicked();

        void onMinimizeClicked();
    }

    protected FrameLayout rootLayout;
    protected ImageView expandIcon;
    protected MXVideoFrameView videoFrame;
    protected MXRosterNameView nameView;
    protected ParticipantState roster;
    /**
     * This holds the state before the latest setRoster, compared by hasRosterChanged and reset by
     * clearLastRoster.
     */
    protected ParticipantState lastRoster;
    protected VideoThumbItemListener listener;
    /**
     * While true, the expand and minimize icons stay hidden and the show calls are ignored.
     */
    protected boolean is1On1 = false;

    /**
     * Density comes from the system resources, not from this view's context. At density 2.0 the
     * default frame is 320x180 px and the portrait frame is 192x300 px.
     */
    public static final float density = Resources.getSystem().getDisplayMetrics().density;
    static final int defWidth = Math.round(160 * density);
    static final int defHeight = Math.round(90 * density);

    static final int width1On1 = Math.round(96 * density);
    static final int height1On1 = Math.round(150 * density);

    static final int borderWidth = Math.round(1 * density);
    static final int framePadding = Math.round(5 * density);

    static final int nameMargin =
            BinderSdkController.getDimensionPixelSize2(R.dimen.video_text_name_margin);
    protected ImageView minimizeIcon;

    /**
     * Zero means the value has not been read yet. getCollapseIconSize fills it once from the
     * drawable's bitmap width.
     */
    static private int collapseIconSize = 0;

    private static int getCollapseIconSize() {
        if (0 == collapseIconSize) {
            // The cast requires the collapse drawable to be a BitmapDrawable.
            collapseIconSize = ((BitmapDrawable) BinderSdkController
                    .getDrawable2(R.drawable.video_thumbs_collapse)).getBitmap().getWidth();
        }
        return collapseIconSize;
    }

    public static int getDefItemViewHeight() {
        // Height is the default frame plus two borders plus half the icon. At density 2.0 with a
        // 48 px icon this is 180 + 4 + 24 = 208. The width is 320 + 2 * 10 = 340.
        return defHeight + 2 * borderWidth + getCollapseIconSize() / 2;
    }

    public static int getDefItemViewWidth() {
        return defWidth + 2 * framePadding;
    }

    public VideoThumbItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        super.setOrientation(VERTICAL);
        super.setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater.from(getContext()).inflate(R.layout.video_thumb_item, this);
        this.rootLayout = super.findViewById(R.id.root);
        this.videoFrame = super.findViewById(R.id.video_frame);
        this.videoFrame.setOnSurfaceContainerViewListener(this);
        // This runs inside the constructor, so a subclass's overridden size getters execute before
        // that subclass's constructor body.
        updateLayoutParams();
        initMinimizeIcon();
        initExpandIcon();
        this.nameView = super.findViewById(R.id.name_view);
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) this.nameView.getLayoutParams();
        // The name sits inset from the left by the frame padding plus the margin, and the margin
        // also lifts it from the bottom.
        params.setMargins(framePadding + nameMargin, 0, 0, nameMargin);
        this.nameView.setLayoutParams(params);
        this.nameView.setVisibility(View.INVISIBLE);
    }

    public boolean isSameRoster(ParticipantState roster) {

        // True when no roster is held yet, or when the argument is null and the current id is
        // empty. Otherwise the participant ids are compared.
        if (this.roster == null || (roster == null && this.roster.getParticipantId().isEmpty())) {
            return true;
        }
        return roster.getParticipantId().equals(this.roster.getParticipantId());
    }

    public void hideExpandIcon() {
        if (expandIcon != null) {
            expandIcon.setVisibility(View.INVISIBLE);
        }
    }

    protected void initExpandIcon() {
        if (expandIcon != null) return;
        expandIcon = super.findViewById(R.id.iv_video_expand);
        expandIcon.setVisibility(View.INVISIBLE);
        expandIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExpandClicked();
                }
            }
        });
    }

    protected void initMinimizeIcon() {
        if (minimizeIcon != null) return;
        minimizeIcon = super.findViewById(R.id.iv_video_minimize);
        minimizeIcon.setVisibility(View.INVISIBLE);
        minimizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMinimizeClicked();
                }
            }
        });
    }

    public boolean hasRosterChanged() {
        // False while either state is missing, so the first setRoster never counts as a change.
        if (lastRoster == null || roster == null) return false;
        ParticipantState r1 = lastRoster;
        ParticipantState r2 = roster;

        boolean isChanged = false;
        // The checks run in order: participant identity, video started, blocked, then window-mode
        // resolution.
        if (!r1.isSameParticipant(r2)) {
            isChanged = true;
        } else if (r1.isVideoStarted() != r2.isVideoStarted()) {
            isChanged = true;
        } else if (r1.isBlocked() != r2.isBlocked()) {
            isChanged = true;
        } else {
            VideoStream.Resolution res1 = r1.getWindowMode();
            VideoStream.Resolution res2 = r2.getWindowMode();
            if (res1 == null && res2 == null) {
                isChanged = false;
            } else if ((res1 == null) != (res2 == null)) {
                isChanged = true;
            } else if (res1.height != res2.height || res1.width != res2.width) {
                isChanged = true;
            }
        }

        return isChanged;
    }

    public void clearLastRoster() {
        lastRoster = null;
    }

    /**
     * This must be called again whenever the overridden size getters would return new values; the
     * view does not recompute on its own.
     */
    protected void updateLayoutParams() {
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        layoutParams.width = getItemViewWidth();
        layoutParams.height = getItemViewHeight();
        rootLayout.setLayoutParams(layoutParams);

        layoutParams = videoFrame.getLayoutParams();
        layoutParams.width = getVideoFrameWidth();
        layoutParams.height = getVideoFrameHeight();
        videoFrame.setLayoutParams(layoutParams);
    }

    protected int getItemViewHeight() {
        // Item height is the frame height plus two borders plus half the collapse icon, matching
        // the arithmetic in getDefItemViewHeight.
        return 2 * borderWidth + getCollapseIconSize() / 2 + getVideoFrameHeight();
    }

    protected int getItemViewHeight1On1() {
        return 2 * borderWidth + getCollapseIconSize() / 2 + height1On1;
    }

    protected int getItemViewWidth() {
        return 2 * framePadding + getVideoFrameWidth();
    }

    protected int getItemViewWidth1On1() {
        return 2 * framePadding + width1On1;
    }

    public ParticipantState getLastRoster() {
        return lastRoster;
    }

    public ParticipantState getRoster() {
        return roster;
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        if (videoFrame != null) {
            return videoFrame.getSurfaceContainer();
        } else {
            return null;
        }
    }

    protected int getVideoFrameHeight() {
        return defHeight;
    }

    protected int getVideoFrameWidth() {
        return defWidth;
    }

    @Override
    public void onRenderViewAdded(ViewGroup group) {

    }

    @Override
    public void onRenderViewRemoved() {

    }

    public void showExpandIcon() {
        Log.d(TAG, "showLeftIconAsExpand mIvLeft=" + expandIcon);
        if (expandIcon != null && !is1On1) {
            expandIcon.setImageResource(R.drawable.video_thumbs_expand);
            expandIcon.setVisibility(View.VISIBLE);
        }
    }

    protected void updateNameView() {
        // Nothing happens before the first roster is set.
        if (roster == null) {
            return;
        }

        if (roster.isVideoStarted()) {
            nameView.setNameAndRole(roster.getName(), roster.isPresenter());
            nameView.setVisibility(View.VISIBLE);
        } else {
            // Without video, the avatar is pushed with isFromMeet false, so it becomes visible.
            // The name is cleared and hidden.
            videoFrame.getSurfaceContainer().setRoster(roster, false);
            nameView.setNameAndRole("", false);
            nameView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always comes from getItemViewWidth, whatever the parent offers; only the height
        // spec follows the parent.
        int width = getItemViewWidth();
        super.onMeasure(width, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        // This returns true only when the touch point lies inside a visible minimize or expand
        // icon's bounds; every other touch is declined.
        if (minimizeIcon.getVisibility() == View.VISIBLE) {
            rect.set(minimizeIcon.getLeft(), minimizeIcon.getTop(), minimizeIcon.getRight(),
                    minimizeIcon.getBottom());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }

        if (expandIcon.getVisibility() == View.VISIBLE) {
            rect.set(expandIcon.getLeft(), expandIcon.getTop(), expandIcon.getRight(),
                    expandIcon.getBottom());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }

    public void set1On1Status(boolean value) {
        // An unchanged value returns early, so the icon visibility set elsewhere is not reset.
        if (value == is1On1) {
            return;
        }

        is1On1 = value;
        // Leaving 1-on-1 mode makes both icons visible at once.
        int visibility = is1On1 ? View.INVISIBLE : View.VISIBLE;

        if (expandIcon != null) {
            expandIcon.setVisibility(visibility);
        }

        if (minimizeIcon != null) {
            minimizeIcon.setVisibility(visibility);
        }
    }

    public void setOnVideoThumbItemListener(VideoThumbItemListener listener) {
        this.listener = listener;
    }

    public void setRoster(ParticipantState roster) {
        // A null argument leaves both roster and lastRoster untouched.
        if (roster == null)
            return;
        // This must happen before roster is replaced so that hasRosterChanged compares the
        // previous state with the new one.
        this.lastRoster = this.roster;
        this.roster = roster;
        updateNameView();
        // if expand&minimize both exist, don't need to update
        // selected state with mute state
        if (this.expandIcon == null || this.expandIcon.getVisibility() != View.VISIBLE
                || this.minimizeIcon == null || this.minimizeIcon.getVisibility() != View.VISIBLE) {
            // Selection follows the mute state unless both icons are visible. In that case it is
            // forced on.
            setSelected(roster.isMuted());

        } else {
            setSelected(true);
        }
        // A blocked participant shows the loading indicator, and an unblocked one hides it.
        showProgressBar(roster.isBlocked());
    }

    public void showMinimizeIcon(boolean bShow) {
        Log.d(TAG, "showLeftIcon bShow=" + bShow);
        // While in 1-on-1 mode the call is ignored and the icon keeps its hidden state.
        if (minimizeIcon != null && !is1On1) {
            if (bShow) {

                minimizeIcon.setVisibility(View.VISIBLE);

            } else {

                minimizeIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showProgressBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        // Both the frame and its surface container are checked, so calls before they exist do
        // nothing.
        if (videoFrame != null && videoFrame.getSurfaceContainer() != null) {
            videoFrame.getSurfaceContainer().showProgressBar(bShow);
        }
    }
}
