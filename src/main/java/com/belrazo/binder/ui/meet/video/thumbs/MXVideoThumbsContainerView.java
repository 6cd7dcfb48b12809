/*
 * Keeps the meeting's participant list and shows it as one of three child views: an expanded
 * thumbnail list, a single collapsed thumbnail, or a restore icon when minimized. Each switch
 * method removes the other children and builds a fresh child for its mode, and onLayout rebuilds
 * the child for the current viewMode if it is missing. Roster add, update and remove calls update
 * the list and then refresh whichever child exists. The window mode (normal or presenting) decides
 * when the collapsed thumbnail and restore icon are visible and which participant the thumbnail
 * shows. Item events from the children are passed on to the ItemChangeListener, which also
 * receives selection and spotlight requests.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.participant2.ParticipantState;
import com.belrazo.binder.ui.meet.participant2.VideoWindowMode;
import com.belrazo.binder.ui.meet.video.main.CollapsedVideoThumbView;
import com.belrazo.binder.ui.meet.video.main.MXVideoActiveView;
import com.belrazo.binder.ui.meet.video.main.VideoThumbItemView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MXVideoThumbsContainerView extends FrameLayout implements
        MXVideoThumbsListView.ThumbsListListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        CollapsedVideoThumbView.CollapsedVideoThumbListener {

    private static final String logTag = MXVideoThumbsContainerView.class.getSimpleName();
    /**
     * Static cache of the restore drawable's bitmap width, shared by every instance; 0 means it
     * has not been read yet.
     */
    private static int restoreIconSize;
    /**
     * Participants in the order they were added; the expanded list is handed this list when it is
     * shown.
     */
    private List<ParticipantState> rosters = new ArrayList<>();
    /**
     * Each of these three child references is created by its show method and set back to null by
     * its hide method.
     */
    private ExpandedThumbsView expandedView;
    private CollapsedVideoThumbView collapsedView;
    private ImageView restoreIcon;
    private VideoWindowMode windowMode;
    private MXVideoActiveView activeView;
    /**
     * The participant flagged as presenter, set by addRoster and updateRoster and cleared when the
     * presenter is removed or stops video.
     */
    private ParticipantState presenterRoster;
    private ParticipantState spotlight;
    private ItemChangeListener itemChangeListener;
    /**
     * Starts as COLLAPSED_MODE; the show methods overwrite it, and it picks which child onLayout
     * and setVisibility rebuild.
     */
    private ViewMode viewMode = ViewMode.COLLAPSED_MODE;

    public MXVideoThumbsContainerView(Context context) {
        super(context);
        init();
    }

    public MXVideoThumbsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MXVideoThumbsContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MXVideoThumbsContainerView(Context context, AttributeSet attrs,
                                      int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * Expanded: fits all thumbnails if the container can hold them, else the whole container; e.g.
     * 500 wide with 120-wide items and 3 rosters gives 500/120=4 >= 3, so 360, but 5 rosters gives
     * 500. Collapsed adds 30 to the item width, minimized adds 60 to the icon size.
     */
    public int getAdjustedWidth(int containerWidth) {
        if (containerWidth == 0) {
            return 0;
        }

        int adjustWidth;

        if (expandedView != null) {
            int itemWidth = VideoThumbItemView.getDefItemViewWidth();
            if (containerWidth / itemWidth >= rosters.size()) {
                adjustWidth = rosters.size() * itemWidth;
            } else {
                adjustWidth = containerWidth;
            }
        } else if (collapsedView != null) {
            adjustWidth = collapsedView.getItemViewWidth() + 30; // padding
        } else {
            adjustWidth = getRestoreIconSize() + 60; // padding

        }

        return adjustWidth;
    }

    private boolean isPresenting() {
        return windowMode == VideoWindowMode.kAVVideoWindowModePresenting;
    }

    /**
     * Picks the collapsed thumbnail's participant: none when the list is empty, the active view's
     * participant while presenting, yourself in group calls, otherwise the first one that is not
     * in the active view.
     */
    private ParticipantState getCollapsedRoster() {

        if (getRosterCount() < 1) {
            return null;
        }

        if (activeView != null && windowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            return activeView.getActiveRoster();
        }

        // In a group call your own thumbnail stays collapsed; if you are not in the list, the
        // search below runs instead.
        if (!isOneOnOne()) {
            for (ParticipantState p : rosters) {
                if (p.isMyself()) {
                    return p;
                }
            }
        }

        // Reached in one-on-one calls or when you are absent; it reads activeView, so
        // setActiveView must have been called first.
        for (ParticipantState roster : rosters) {
            if (!roster.isSameParticipant(activeView.getActiveRoster())) {
                return roster;
            }
        }
        return null;
    }


    /**
     * Read lazily once, on first use; the cast needs the resource to decode as a BitmapDrawable.
     */
    private static int getRestoreIconSize() {
        if (restoreIconSize == 0) {
            Drawable drawable = BinderSdkController.getDrawable2(R.drawable.video_thumbs_restore);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            restoreIconSize = bitmap.getWidth();
        }
        return restoreIconSize;
    }

    private void hideCollapsedView() {
        if (collapsedView == null) {
            return;
        }
        // The listener is told the item is hidden before the reference is dropped, so it still
        // gets the same view instance.
        removeView(collapsedView);
        if (itemChangeListener != null) {
            itemChangeListener.onItemHidden(collapsedView);
        }
        collapsedView.setVisibility(GONE);
        collapsedView = null;
    }

    private void hideExpandedView() {
        if (expandedView == null) {
            return;
        }
        // Only cleared while still attached; the list's rosters are reset first so it no longer
        // holds this container's list.
        if (indexOfChild(expandedView) != -1) {
            expandedView.getThumbsListView().setRosters(null);
            removeView(expandedView);
            expandedView = null;
        }

    }

    private void hideRestoreIcon() {
        if (restoreIcon != null) {
            removeView(restoreIcon);
            restoreIcon.setImageBitmap(null);
            restoreIcon = null;
        }
    }

    /**
     * Force dark is turned off on Android 10 and later so the transparent background is not
     * recolored.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        setBackgroundColor(Color.TRANSPARENT);
        // With no rosters isSingleRoster is false, so this always creates the collapsed view,
        // which is then hidden until participants arrive.
        switchToCollapsedMode();
        collapsedView.setVisibility(GONE);
    }

    /**
     * True only when there are exactly two rosters and one of them is yourself; any other count,
     * or two others, gives false.
     */
    public boolean isOneOnOne() {

        boolean hasMyself = false;
        for (ParticipantState p : rosters) {
            if (p.isMyself()) {
                hasMyself = true;
            }
        }
        if (!hasMyself) {
            return false;
        }
        return rosters.size() == 2;
    }

    public boolean isSingleRoster() {
        return rosters.size() == 1;
    }

    public int getRosterCount() {
        return rosters.size();
    }

    /**
     * Prefers the first participant who is not yourself; with one roster, or only yourself,
     * returns the first entry, and null when empty.
     */
    public ParticipantState getActiveRoster() {
        if (rosters.size() == 0) {
            return null;
        }

        if (rosters.size() == 1) {
            return rosters.get(0);
        }

        for (ParticipantState p : rosters) {
            if (!p.isMyself()) {
                return p;
            }
        }
        return rosters.get(0);
    }

    /**
     * indexOfChild returns -1 for a null or detached child, so this falls through to the default
     * item height when neither the icon nor the thumbnail is attached.
     */
    public int getExpectedHeight() {
        if (indexOfChild(restoreIcon) != -1) {
            return 90 + getRestoreIconSize();
        } else if (indexOfChild(collapsedView) != -1) {
            return 90 + collapsedView.getItemViewHeight();
        } else {
            return VideoThumbItemView.getDefItemViewHeight();
        }
    }

    /**
     * With 3 or more rosters the presenter always wins; with fewer it wins only if it is not you.
     * E.g. you presenting with one other person returns that person via the loop below.
     */
    public ParticipantState getPresenterModeItem() {
        if (rosters.size() == 0) {
            return null;
        }

        if (presenterRoster != null) {
            if (rosters.size() >= 3) { // 3 or more roster
                return presenterRoster;
            } else {
                if (!presenterRoster.isMyself()) { // presenter is not me
                    return presenterRoster;
                }
            }
        }

        for (int i = 0; i < rosters.size(); i++) {
            if (!rosters.get(i).isMyself()) {
                return rosters.get(i);
            }
        }

        return rosters.get(0);
    }

    public ParticipantState getSpotlight() {
        return spotlight;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Hidden in normal mode with at most one participant, or while presenting with none; while
     * presenting a single participant still shows.
     */
    public void refreshCollapsedView() {
        if (collapsedView != null) {

            if ((getRosterCount() <= 1 && windowMode == VideoWindowMode.kAVVideoWindowModeNormal) ||
                    (getRosterCount() == 0 && windowMode == VideoWindowMode.kAVVideoWindowModePresenting)) {
                collapsedView.setVisibility(GONE);

            } else {
                collapsedView.setVisibility(VISIBLE);
                collapsedView.setRoster(getCollapsedRoster());
            }

            // Reports the thumbnail as shown only when its participant's video has started, so the
            // listener can attach or detach video to match.
            if (collapsedView.getRoster() != null && collapsedView.getVisibility() == VISIBLE) {
                if (collapsedView.getRoster().isVideoStarted()) {
                    itemChangeListener.onItemShown(collapsedView);
                } else {
                    itemChangeListener.onItemHidden(collapsedView);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(logTag, "position=" + position + " view=" + view);
        if (itemChangeListener == null) {
            return;
        }
        VideoThumbItemView videoItemView = (VideoThumbItemView) view;
        if (videoItemView != null) {
            if (LiveMeetManager.getInstance().getMyRoster() != null
                    && LiveMeetManager.getInstance().getMyRoster().isHost()) {
                showRosterMenu(view);
            } else {
                itemChangeListener.onRosterSelected(videoItemView.getRoster());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (presenterRoster != null && presenterRoster.isMyself()) {
            showRosterMenu(view);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (indexOfChild(expandedView) == -1) {
            if (viewMode == ViewMode.EXPAND_MODE) {
                switchToExpandMode();
            }
        } else {
            expandedView.layout(0, 0, width, height);
        }

        if (indexOfChild(collapsedView) == -1) {
            if (viewMode == ViewMode.COLLAPSED_MODE) {
                switchToCollapsedMode();
            }
        } else {
            collapsedView.layout(0, 0, width - 60, height - 60);
        }

        if (indexOfChild(restoreIcon) == -1) {
            if (viewMode == ViewMode.MINIMIZED_MODE) {
                switchToMinimizedMode();
            }
        } else {
            restoreIcon.layout(
                    0,
                    0,
                    width - 60,
                    height - 60);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // imageView can't depends on its child width, so using its icon size as its size

        if (indexOfChild(restoreIcon) != -1) {
            int iconSize = getRestoreIconSize();
            setMeasuredDimension(
                    iconSize + 30,
                    iconSize);
        } else if (indexOfChild(collapsedView) != -1) {
            setMeasuredDimension(
                    collapsedView.getItemViewWidth(),
                    collapsedView.getItemViewHeight());
            collapsedView.measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setActiveView(MXVideoActiveView activeView) {
        this.activeView = activeView;
    }

    public void setOnItemChangedListener(ItemChangeListener listener) {
        itemChangeListener = listener;
    }

    public void setSpotlight(ParticipantState spotlight) {
        this.spotlight = spotlight;
    }

    /**
     * Repeating the current mode does nothing; entering presenting rebuilds the collapsed view so
     * the expand icon and chosen participant are re-evaluated.
     */
    public void setVideoWindowMode(VideoWindowMode mode) {
        Log.w(logTag, "setVideoWindowMode mode=" + mode);
        if (windowMode == mode) {
            return;
        }
        windowMode = mode;
        if (isPresenting()) {
            if (collapsedView != null) {
                hideCollapsedView();
            }
            switchToCollapsedMode();
        } else {
            if (ViewMode.COLLAPSED_MODE == viewMode) {
                refreshCollapsedView();
            }
        }
    }

    /**
     * Only records the mode; the matching child is built on the next setVisibility(VISIBLE) or
     * layout pass.
     */
    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Hiding tears down all three children and reports the thumbnail hidden; showing rebuilds the
     * child for the current mode from scratch before the visibility is applied.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE) {
            hideCollapsedView();
            hideExpandedView();
            hideRestoreIcon();
        } else {
            if (viewMode == ViewMode.COLLAPSED_MODE) {
                if (collapsedView != null) {
                    hideCollapsedView();
                }
                switchToCollapsedMode();
            } else if (viewMode == ViewMode.EXPAND_MODE) {
                if (expandedView != null) {
                    hideExpandedView();
                }
                switchToExpandMode();
            } else {
                if (restoreIcon != null) {
                    hideRestoreIcon();
                }
                switchToMinimizedMode();
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * Resizes only when the collapsed thumbnail is showing this same participant; other sizes are
     * ignored.
     */
    public void updateRosterSize(ParticipantState roster, int width, int height) {
        if (collapsedView != null && collapsedView.isSameRoster(roster)){
            collapsedView.setViewSize(width, height);
        }
    }

    /**
     * In normal mode with a single participant nothing changes: the current child and viewMode
     * stay as they are.
     */
    private void switchToCollapsedMode() {
        Log.w(logTag, "switchToCollapseMode");
        if (isSingleRoster() && windowMode != VideoWindowMode.kAVVideoWindowModePresenting) {
            return;
        }
        hideExpandedView();
        hideRestoreIcon();
        showCollapsedView();
        requestLayout();
    }

    private void switchToExpandMode() {
        hideCollapsedView();
        hideRestoreIcon();
        showExpandedView();
        requestLayout();
    }

    /**
     * The restore icon's visibility is set right away from the current roster count and window
     * mode.
     */
    private void switchToMinimizedMode() {
        hideCollapsedView();
        hideExpandedView();
        showRestoreIcon();
        updateRestoreIconVisibility();
        requestLayout();
    }

    /**
     * Null is ignored; there is no duplicate check, so adding the same participant twice stores
     * two entries.
     */
    public void addRoster(ParticipantState roster) {
        if (roster == null) {
            return;
        }

        if (roster.isPresenter()) {
            presenterRoster = roster;
        }

        // The list is updated before the refreshes, so the roster count and the collapsed
        // participant include the newcomer.
        rosters.add(roster);
        updateRestoreIconVisibility();
        refreshCollapsedView();

        if (expandedView != null) {
            expandedView.getThumbsListView().addRoster(roster);
        }
    }

    /**
     * The presenter is cleared from the passed roster's flag, even if no matching entry is found.
     */
    public void removeRoster(ParticipantState roster) {
        if (roster == null) {
            return;
        }
        if (roster.isPresenter()) {
            presenterRoster = null;
        }

        ParticipantState removeRoster = null;
        // Only the first entry matching by isSameParticipant is removed; if none matches, null is
        // passed to the expanded list.
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).isSameParticipant(roster)) {
                removeRoster = rosters.get(i);
                rosters.remove(removeRoster);
                break;
            }
        }

        if (expandedView != null) {
            expandedView.getThumbsListView().removeRoster(removeRoster);
        }

        refreshCollapsedView();
        updateRestoreIconVisibility();
    }

    /**
     * In collapsed mode only the one-on-one flag is refreshed; in other modes, becoming one-on-one
     * forces a return to collapsed mode.
     */
    public void refreshMode() {
        if (viewMode == ViewMode.COLLAPSED_MODE
                && collapsedView != null) {
            collapsedView.set1On1Status(isOneOnOne());
        } else {
            if (isOneOnOne()) {
                switchToCollapsedMode();
            }
        }

    }

    /**
     * The stored entry is updated in place with copyFrom, so all views holding it see the new
     * state.
     */
    public void updateRoster(ParticipantState roster) {
        if (roster == null) {
            return;
        }

        ParticipantState updateRoster = null;
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).isSameParticipant(roster)) {
                updateRoster = rosters.get(i);
                updateRoster.copyFrom(roster);
                break;
            }
        }

        // Only a known participant flagged as presenter changes the presenter: the passed object
        // is kept while its video runs and cleared when it stops.
        if (updateRoster != null && roster.isPresenter()) {
            if (roster.isVideoStarted()) {
                presenterRoster = roster;
            } else {
                presenterRoster = null;
            }
        }

        updateRestoreIconVisibility();
        refreshCollapsedView();

        if (expandedView != null) {
            expandedView.getThumbsListView().updateRoster(roster);
        }
    }



    /**
     * Does nothing while minimized mode has no icon; in normal mode it hides with a single
     * participant, while presenting it hides only with none.
     */
    private void updateRestoreIconVisibility() {
        if (restoreIcon == null) {
            return;
        }
        if (windowMode == VideoWindowMode.kAVVideoWindowModeNormal) {
            if (isSingleRoster()) {
                restoreIcon.setVisibility(GONE);
            } else {
                restoreIcon.setVisibility(VISIBLE);
            }
        } else if (windowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            if (getRosterCount() > 0) {
                restoreIcon.setVisibility(VISIBLE);
            } else {
                restoreIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * The expand icon shows in normal mode but while presenting only with more than two rosters;
     * the minimize icon always shows.
     */
    private void showCollapsedView() {
        viewMode = ViewMode.COLLAPSED_MODE;
        collapsedView = new CollapsedVideoThumbView(getContext());
        collapsedView.set1On1Status(isOneOnOne());
        collapsedView.setOnVideoThumbItemListener(this);
        if (windowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            if (rosters.size() > 2) {
                collapsedView.showExpandIcon();
            } else {
                collapsedView.hideExpandIcon();
            }
        } else {
            collapsedView.showExpandIcon();
        }
        collapsedView.showMinimizeIcon(true);
        collapsedView.setRoster(getCollapsedRoster());
        // Laid out before being added so it has bounds at once, then the listener is told it is
        // shown.
        collapsedView.layout(0, 0, getWidth(), getHeight());
        addView(collapsedView);

        if (itemChangeListener != null) {
            itemChangeListener.onItemShown(collapsedView);
        }
    }

    private void showExpandedView() {
        viewMode = ViewMode.EXPAND_MODE;
        expandedView = new ExpandedThumbsView(getContext());
        expandedView.setOnItemListener(this);
        expandedView.setOnItemClickListener(this);
        expandedView.setOnItemLongClickListener(this);
        expandedView.setOnItemChangedListener(this);
        addView(expandedView);
        expandedView.layout(0, 0, getWidth(), getHeight());
        // Rosters are handed over after attaching so the list fills its items under this
        // container.
        expandedView.getThumbsListView().setRosters(rosters);
    }

    /**
     * The icon sits at the right, centered vertically; tapping it goes back to collapsed mode,
     * which is skipped in normal mode with a single participant.
     */
    private void showRestoreIcon() {
        viewMode = ViewMode.MINIMIZED_MODE;
        restoreIcon = new ImageView(getContext());
        restoreIcon.setId(R.id.iv_video_restore);
        restoreIcon.setImageResource(R.drawable.video_thumbs_restore);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(restoreIcon);
        restoreIcon.setLayoutParams(layoutParams);
        restoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToCollapsedMode();
            }
        });
    }

    @Override
    public void onCollapseClicked() {
        switchToCollapsedMode();
    }

    @Override
    public void onExpandClicked() {
        switchToExpandMode();
    }

    @Override
    public void onMinimizeClicked() {
        switchToMinimizedMode();
    }

    @Override
    public void onItemShown(VideoThumbItemView mxVideoThumbItemView) {
        if (itemChangeListener != null) {
            itemChangeListener.onItemShown(mxVideoThumbItemView);
        }
    }

    @Override
    public void onItemHidden(VideoThumbItemView mxVideoThumbItemView) {
        if (itemChangeListener != null) {
            itemChangeListener.onItemHidden(mxVideoThumbItemView);
        }
    }

    @Override
    public void onCollapsedItemClicked(VideoThumbItemView videoItem) {
        Log.d(logTag, "onVideoClicked videoItem=" + videoItem.getRoster() + " is1On1="
                + isOneOnOne());
        if (!isOneOnOne()) {
            return;
        }
        if (videoItem != null && itemChangeListener != null) {
            itemChangeListener.onRosterSelected(videoItem.getRoster());
            hideCollapsedView();
            switchToCollapsedMode();
        }
    }

    public enum ViewMode {
        EXPAND_MODE(0), COLLAPSED_MODE(1), MINIMIZED_MODE(2);

        ViewMode(int value) {
        }
    }

    /**
     * Gets the item events passed on from the children, plus participant selection and spotlight
     * lock or unlock requests.
     */
    public interface ItemChangeListener extends MXVideoThumbsListView.ThumbsListListener {
        void onRosterSelected(ParticipantState roster);
        void setSpotlightTrack(ParticipantState roster, boolean spotlight);
    }

    /**
     * In one-on-one calls the participant is selected before the menu. Without started video the
     * menu opens only if the active view is lockable and this participant is the spotlight.
     */
    private void showRosterMenu(View view) {
        if (view == null) {
            return;
        }
        VideoThumbItemView  videoItem = (VideoThumbItemView) view;
        if (isOneOnOne()) {
            itemChangeListener.onRosterSelected(videoItem.getRoster());
        }

        if (videoItem.getRoster().isVideoStarted() == false) {
            if (!activeView.isLockable()) {
                return;
            } else {
                if (spotlight == null ||
                        !TextUtils.equals(spotlight.getParticipantId(), videoItem.getRoster().getParticipantId())) {
                    return;
                }
            }
        }

        PopupMenu popup = new PopupMenu(getContext(), view);
        // Menu ids: 1 Lock selects the participant, 2 Lock for all spotlights it, 3 Unlock clears
        // the spotlight. An unlockable view offers 1 and 2, the current spotlight offers 3, others
        // offer 2.
        if (!activeView.isLockable()) {
            popup.getMenu().add(0, 1, 0, R.string.Lock);
            popup.getMenu().add(0, 2, 0, R.string.Lock_for_all);
        } else if (spotlight != null &&
                TextUtils.equals(spotlight.getParticipantId(), videoItem.getRoster().getParticipantId())) {
            popup.getMenu().add(0, 3, 0, R.string.Unlock);
        } else {
            popup.getMenu().add(0, 2, 0, R.string.Lock_for_all);
        }


        popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            if (itemChangeListener != null) {
                                VideoThumbItemView videoItemView = (VideoThumbItemView) view;
                                if (videoItemView != null) {
                                    itemChangeListener.onRosterSelected(videoItemView.getRoster());
                                }
                            }
                        } else if (item.getItemId() == 2) {
                            if (itemChangeListener != null) {
                                VideoThumbItemView videoItemView = (VideoThumbItemView) view;
                                if (videoItemView != null) {
                                    itemChangeListener.setSpotlightTrack(videoItemView.getRoster(), true);
                                }
                            }
                        } else if(item.getItemId() == 3) {
                            if (itemChangeListener != null) {
                                itemChangeListener.setSpotlightTrack(null, false);
                            }
                        }
                        // Returning false leaves the click unconsumed after the listener has been
                        // called.
                        return false;
                    }
                });
        popup.show();
    }
}
