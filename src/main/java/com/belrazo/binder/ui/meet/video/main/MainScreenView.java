/*
 * Shows a live meeting's video as one large active view (MXVideoActiveView) with a strip of
 * thumbnails (MXVideoThumbsContainerView) over it. The strip is driven by Meeting listener
 * callbacks and by the host's participant-join, leave and update calls. Two maps keyed by
 * participant ID share the state: videoRosters holds participants whose video track has been
 * added, and joinedRosters holds participants who joined. Which participant fills the active view
 * is settled by activeSwitchState: with no lock, active-speaker events switch it; a user tap locks
 * it; a spotlight locks it against taps too. Video is shown by attaching a fresh RenderViewGroup
 * to the participant's VideoStream, at HD for the active view and Low for thumbnails, and it is
 * released by detaching that render view. In normal mode the thumbs are shown only with at least
 * two rosters; in presenting mode one roster is enough.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.participant2.ParticipantState;
import com.belrazo.binder.ui.meet.participant2.VideoWindowMode;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView.ViewMode;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Meeting;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoStream;
import com.belrazo.meetsdk.VideoStream.Resolution;
import com.belrazo.meetsdk.VideoStream.VideoQuality;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.HashMap;

import static com.belrazo.binder.ui.meet.participant2.VideoWindowMode.kAVVideoWindowModeNormal;
import static com.belrazo.binder.ui.meet.participant2.VideoWindowMode.kAVVideoWindowModePresenting;

/**
 * Built only from code through the single-argument constructor; the layout it inflates must
 * provide the active_view and thumbs children, which initView looks up.
 */
public class MainScreenView extends FrameLayout implements MXVideoThumbsContainerView.ItemChangeListener, MXVideoActiveView.SwitchBackListener,
        Meeting.MeetingListener {
    private static final String TAG = MainScreenView.class.getSimpleName();

    private MXVideoActiveView mActiveView;
    private MXVideoThumbsContainerView mThumbsContainerView;
    /**
     * Parent that setOwnerView added this view to; while it is null the active video is
     * unrequested and both child views are hidden.
     */
    private ViewGroup mOwnerView;
    /**
     * Pixel gap that onLayout keeps between the thumbs' bottom edge and this view's bottom edge;
     * centered thumbs in presenting mode ignore it and use 0.
     */
    private int mThumbsBottomMargin = 20;
    private VideoWindowMode mVideoWindowMode = kAVVideoWindowModeNormal;
    /**
     * Who currently controls the active view: kActiveSwitchNone lets active-speaker events switch
     * it, kActiveSwitchUserTaped is a lock from a thumbnail tap, and kActiveSwitchSpotlighted is a
     * spotlight lock that taps cannot override.
     */
    private int activeSwitchState = kActiveSwitchNone;
    /**
     * Most recent active speaker other than the local user, kept even while a lock is held so
     * restoreActiveRoster can roll back to it; cleared only when that participant's video is
     * removed after they left.
     */
    private ParticipantState lastActiveSpeakerRoster = null;
    /**
     * One entry per participant whose video track was added and not yet removed; a second add for
     * the same ID is ignored, so the stored ParticipantState instance stays the one shared with
     * the thumbs.
     */
    private HashMap<String, ParticipantState> videoRosters = new HashMap<>();
    /**
     * Participants whose invite response is JOINED; its size decides whether the thumbs strip is
     * shown and whether the local user may keep the active view.
     */
    private HashMap<String, ParticipantState> joinedRosters = new HashMap<>();

    private final static int kActiveSwitchNone = 1;
    private final static int kActiveSwitchUserTaped = 0;
    private final static int kActiveSwitchSpotlighted = 2;

    public MainScreenView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Does nothing when the blocked flag already has the requested value, so repeated mute
     * callbacks cause no redraw; otherwise it updates the flag, passes it to the active view's
     * surface only when this roster is the active one, and refreshes its thumbnail.
     */
    private void setRosterVideoBlocked(ParticipantState roster, boolean isBlocked) {
        Log.d(TAG, "setRosterVideo roster=" + roster.toString() + " isBlocked=" + isBlocked);

        if (roster.isBlocked() == isBlocked) {
            Log.w(TAG, "setRosterVideo nothging changed!");
            return;
        }

        roster.setBlocked(isBlocked);

        if (mActiveView != null && mActiveView.matchesActiveRoster(roster)) {
            mActiveView.setSurfaceEnabled(isBlocked);
        }
        mThumbsContainerView.updateRoster(roster);
    }

    /**
     * Re-checks the active choice in three cases: with no active roster yet it takes the thumbs'
     * active roster; it leaves the local user as active only when nobody else joined or a lock is
     * held; and it re-sets the same roster when its render state disagrees with its video state.
     */
    private void refreshActiveRoster() {

        ParticipantState activeRoster = mActiveView.getActiveRoster();
        if (activeRoster == null) {
            // no active roster yet, take the thumbs' active roster
            setActiveVideo(mThumbsContainerView.getActiveRoster());
            return;
        }

        // Example: the local user is active, a second participant joins so joinedRosters.size() is
        // 2, and with no lock the thumbs' active roster replaces the local user.
        if (activeRoster.isMyself() && joinedRosters.size() > 1 && activeSwitchState == kActiveSwitchNone) {
            setActiveVideo(mThumbsContainerView.getActiveRoster());
            return;
        }

        // Example: a render view is still attached but the roster's video stopped (true != false),
        // so setActiveVideo detaches it and requestActiveVideo leaves the surface disabled; the
        // reverse case attaches the newly started HD video.
        final boolean surfaceProperlyRendered = mActiveView.getSurfaceContainer().getRenderView() != null;
        if (surfaceProperlyRendered != activeRoster.isVideoStarted()) {
            setActiveVideo(mActiveView.getActiveRoster());
        }
    }

    /**
     * Called once per added video track; the active view stays hidden in presenting mode, where
     * only the thumbs strip is shown.
     */
    private void addVideoRoster(ParticipantState roster) {
        Log.d(TAG, "addVideoRoster roster=" + roster);
        if (mActiveView.getVisibility() == GONE && mVideoWindowMode != kAVVideoWindowModePresenting) {
            mActiveView.setVisibility(VISIBLE);
        }
        if (mVideoWindowMode == kAVVideoWindowModePresenting && mThumbsContainerView.getVisibility() != VISIBLE) {
            mThumbsContainerView.setVisibility(VISIBLE);
        }

        // When the active roster's own video just started, re-setting it makes requestActiveVideo
        // attach the new stream at HD.
        if (mActiveView.matchesActiveRoster(roster)) {
            setActiveVideo(roster);
        }

        // is there any better active roster
        refreshActiveRoster();

        // Joined participants already have a thumbnail from addJoinedParticipant or
        // onParticipantJoined, so only its state is refreshed; adding it again would duplicate it.
        if (joinedRosters.containsKey(roster.getParticipantId())) {
            mThumbsContainerView.updateRoster(roster);
        } else {
            Log.d(TAG, "addVideoRoster: how did a non-participant start video?");
            mThumbsContainerView.addRoster(roster);
        }

        // In normal mode a single roster fills the active view alone, so the strip appears only
        // from the second roster on.
        if (mVideoWindowMode != kAVVideoWindowModePresenting && mThumbsContainerView.getRosterCount() > 1 && mThumbsContainerView.getVisibility() != VISIBLE) {
            mThumbsContainerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns false while the thumbs container is unassigned, as during initActiveView, which runs
     * before initView looks up the thumbs.
     */
    private boolean isOneOnOneMode() {
        if (mThumbsContainerView == null)
            return false;
        return mThumbsContainerView.isOneOnOne();
    }

    /**
     * Runs after a video track is removed or a participant left, and restores a sensible active
     * view when the removed roster was the one displayed.
     */
    private void removeVideoRoster(ParticipantState roster) {
        Log.d(TAG, "removeVideoRoster roster=" + roster.toString());
        // The last speaker is forgotten only after they left the meeting; someone who merely
        // stopped their video can still be restored later.
        if (lastActiveSpeakerRoster != null && lastActiveSpeakerRoster.isSameParticipant(roster) && !joinedRosters.containsKey(roster.getParticipantId())) {
            lastActiveSpeakerRoster = null;
        }

        mThumbsContainerView.updateRoster(roster);
        ParticipantState currentRoster = mActiveView.getActiveRoster();
        // The active roster only needs replacing when it is this roster, or when none is set.
        if (currentRoster == null || currentRoster.isSameParticipant(roster)) {
            // Release the lock set by the user's tap
            if (activeSwitchState == kActiveSwitchUserTaped) {
                mActiveView.unlockActiveVideo();
            }
            // A spotlight survives a spotlighted participant stopping video while still joined;
            // only leaving the meeting drops the lock and rolls back to the last speaker.
            if (activeSwitchState == kActiveSwitchSpotlighted) {
                // If the removed roster has left the meeting, we will roll back
                // to the last active speaker roster
                if (!joinedRosters.containsKey(roster.getParticipantId())) {
                    mActiveView.disableLock();
                    restoreActiveRoster();
                    activeSwitchState = kActiveSwitchNone;
                }
            } else {
                // Reached with no lock or right after releasing a tap lock; both fall back to the
                // last speaker or the thumbs' choice.
                restoreActiveRoster();
                activeSwitchState = kActiveSwitchNone;
            }
        }

        // Normal mode hides the strip at one roster or fewer; presenting mode below it hides it
        // only when it is empty.
        if (mThumbsContainerView.getRosterCount() <= 1 && mVideoWindowMode != kAVVideoWindowModePresenting) {
            mThumbsContainerView.setVisibility(GONE);
        }

        if (mThumbsContainerView.getRosterCount() < 1 && mVideoWindowMode == kAVVideoWindowModePresenting) {
            mThumbsContainerView.setVisibility(GONE);
        }

        // Runs last so the fallback sees the thumbs' updated rosters and visibility.
        refreshActiveRoster();
    }

    /**
     * Null is ignored, and re-selecting the roster already shown is skipped so its render view is
     * not detached and reattached.
     */
    private void switchActiveVideo(ParticipantState roster) {
        if (roster == null) return;
        Log.d(TAG, "switchActiveVideo tap roster=" + roster.toString() + " mVideoWindowMode=" + mVideoWindowMode);

        if (!mActiveView.matchesActiveRoster(roster)) {
            setActiveVideo(roster);
        } else {
            Log.d(TAG, "switchActiveVideo Same roster, skip");
        }
    }

    /**
     * The order matters: unrequestActiveVideo reads the current active roster to find the track to
     * detach from, so it must run before setActiveRoster replaces that roster.
     */
    private void setActiveVideo(ParticipantState roster) {
        unrequestActiveVideo();

        ParticipantState oldActiveRoster = mActiveView.getActiveRoster();
        mActiveView.setActiveRoster(roster);
        if (oldActiveRoster != null) {
            // The outgoing roster has its muted flag reset to false.
            oldActiveRoster.setMuted(false);
        }
        // oldActiveRoster is null when nothing was active before, and is still passed to the
        // thumbs.
        mThumbsContainerView.updateRoster(oldActiveRoster);
        mThumbsContainerView.updateRoster(roster);
        // The surface starts disabled; requestActiveVideo enables it and attaches HD video only if
        // the new roster's video has started.
        mActiveView.setSurfaceEnabled(false);

        requestActiveVideo();
    }

    /**
     * If the updated roster is the active one it is pushed into the active view again before the
     * active choice is re-checked.
     */
    private void updateVideoRoster(ParticipantState roster) {
        Log.d(TAG, "updateVideoRoster roster=" + roster);
        if (mActiveView.matchesActiveRoster(roster)) {
            mActiveView.setActiveRoster(roster);
        }

        // is there any better active roster
        refreshActiveRoster();

        mThumbsContainerView.updateRoster(roster);
    }

    /**
     * Null when the thumbs container does not exist.
     */
    public ViewMode getViewMode() {
        if (mThumbsContainerView != null) {
            return mThumbsContainerView.getViewMode();
        }
        return null;
    }

    /**
     * The active view fills the whole area; the thumbs strip sits on the bottom edge, either
     * centered or aligned right.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d(TAG, "onLayout changed=" + changed + " left=" + l + " top=" + t + " right=" + r + " bottom=" + b);
        int parentWidth = r - l;
        // The strip width is derived from the parent width by the thumbs container; 0 means it has
        // nothing to lay out in expand mode.
        int adjustedThumbsWidth = mThumbsContainerView.getAdjustedWidth(parentWidth);

        if (mActiveView != null)
            mActiveView.layout(l, t, r, b);
        int thumbsHeight = mThumbsContainerView.getExpectedHeight();

        // Center the thumbs at the bottom in expand mode or when presenting.
        if ((adjustedThumbsWidth != 0 && mThumbsContainerView.getViewMode() == ViewMode.EXPAND_MODE)
                || mVideoWindowMode == kAVVideoWindowModePresenting) {
            int thumbsLeft = (parentWidth - adjustedThumbsWidth) / 2;
            int margin = mThumbsBottomMargin;
            if (mVideoWindowMode == kAVVideoWindowModePresenting)
                margin = 0;
            mThumbsContainerView.layout(thumbsLeft, b - thumbsHeight - margin, adjustedThumbsWidth + thumbsLeft, b - margin);
        } else {
            // Otherwise the strip hugs the right edge, from r - width to r, still kept
            // mThumbsBottomMargin above the bottom.
            mThumbsContainerView.layout(r - adjustedThumbsWidth, b - thumbsHeight - mThumbsBottomMargin, r, b - mThumbsBottomMargin);
        }
    }

    /**
     * Only normal mode measures like a FrameLayout; in other modes this view shrinks to the thumbs
     * strip's adjusted width and expected height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWindowMode == kAVVideoWindowModeNormal) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            this.setMeasuredDimension(mThumbsContainerView.getAdjustedWidth(width), mThumbsContainerView.getExpectedHeight());
            mThumbsContainerView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Moves this view from its previous parent, if it is still a child there, to the new one; a
     * null argument detaches it and releases the active video.
     */
    public void setOwnerView(Object ownerView) {
        Log.d(TAG, "setOwnerView ownerView=" + ownerView + " mywidth=" + getWidth() + " mOwnerView=" + mOwnerView);
        if (mOwnerView != null) {
            if (mOwnerView.indexOfChild(this) != -1) {
                mOwnerView.removeView(this);
                Log.d(TAG, "setOwnerView, remove from OwnerView, mOwnerView childCnt=" + mOwnerView.getChildCount());
            }

            mOwnerView = null;
        }

        // Any non-null argument that is not a ViewGroup makes this cast throw ClassCastException.
        mOwnerView = (ViewGroup) ownerView;
        if (mOwnerView != null) {
            mOwnerView.addView(this);
            Log.d(TAG, "setOwnerView, is attached to ownerView this. thisVisibity=" + getVisibility()
                    + " thumbsViewVisibility=" + mThumbsContainerView.getVisibility());
            if (mActiveView != null) {
                // Re-attaches HD video for the active roster, since a previous null owner detached
                // it; requestActiveVideo does nothing if a render view is already present.
                requestActiveVideo();
            }

            // Restores the same thumbs visibility thresholds as setVideoWindowMode: at least one
            // roster when presenting, at least two in normal mode.
            if (mVideoWindowMode == kAVVideoWindowModePresenting) {
                if (mThumbsContainerView.getRosterCount() > 0 && mThumbsContainerView.getVisibility() != VISIBLE) {
                    mThumbsContainerView.setVisibility(VISIBLE);
                }
            } else if (mVideoWindowMode == kAVVideoWindowModeNormal) {
                if (mThumbsContainerView.getRosterCount() > 1 && mThumbsContainerView.getVisibility() != VISIBLE) {
                    mThumbsContainerView.setVisibility(VISIBLE);
                }
            }

        } else {
            Log.w(TAG, "setOwnerView ownerView is null now!");
            if (mActiveView != null) {
                unrequestActiveVideo();
                mActiveView.setVisibility(GONE);
            }
            if (mThumbsContainerView != null) {
                mThumbsContainerView.setVisibility(GONE);
            }
        }
    }

    public void setDeviceRotation(int rotation) {

    }

    /**
     * The mode is passed to the thumbs first so their layout matches; presenting then hides and
     * detaches the active video and clears the background, while normal shows it again when any
     * roster exists and reattaches HD video.
     */
    public void setVideoWindowMode(VideoWindowMode mode) {
        mVideoWindowMode = mode;
        if (mThumbsContainerView != null) {
            mThumbsContainerView.setVideoWindowMode(mode);
        }

        switch (mVideoWindowMode) {
            case kAVVideoWindowModePresenting:
                mActiveView.setVisibility(GONE);
                this.setBackgroundColor(Color.TRANSPARENT);
                unrequestActiveVideo();

                // The two checks keep the strip's visibility matched to whether it has any roster
                // while presenting.
                if (mThumbsContainerView.getRosterCount() > 0 && mThumbsContainerView.getVisibility() != VISIBLE) {
                    mThumbsContainerView.setVisibility(VISIBLE);
                }

                if (mThumbsContainerView.getRosterCount() == 0 && mThumbsContainerView.getVisibility() == VISIBLE) {
                    mThumbsContainerView.setVisibility(GONE);
                }
                break;

            case kAVVideoWindowModeNormal:
                if (mThumbsContainerView.getRosterCount() > 0) {
                    mActiveView.setVisibility(VISIBLE);
                }
                if (mThumbsContainerView.getRosterCount() > 1 && mThumbsContainerView.getVisibility() != VISIBLE) {
                    mThumbsContainerView.setVisibility(VISIBLE);
                }

                // With fewer than two rosters the single one is already in the active view, so the
                // strip is hidden.
                if (mThumbsContainerView.getRosterCount() < 2 && mThumbsContainerView.getVisibility() == VISIBLE) {
                    mThumbsContainerView.setVisibility(GONE);
                }

                requestActiveVideo();
                this.setBackgroundColor(Color.BLACK);
                break;

        }
    }

    public void setViewMode(ViewMode mode) {
        if (mThumbsContainerView != null) {
            mThumbsContainerView.setViewMode(mode);
        }
    }

    /**
     * Searches the video component's tracks one by one for the first whose participant ID equals
     * the roster's; returns null when there is no video component, no track collection or no
     * match, and callers then skip attaching or detaching.
     */
    private VideoStream getVideoTrack(ParticipantState roster) {
        VideoStream targetVideoTrack  = null;
        if (LiveMeetManager.getInstance().getVideoComponent() == null) {
            Log.e(TAG, "Video not joined, get video track failed!");
            return targetVideoTrack;
        }

        if (LiveMeetManager.getInstance().getVideoComponent() != null) {
            Collection<VideoStream> videoTracks = LiveMeetManager.getInstance().getVideoComponent().getTracks();
            if (videoTracks == null)
                return null;

            for (VideoStream videoTrack : videoTracks) {
                if (videoTrack.getParticipant().getParticipantId().equals(roster.getParticipantId())) {
                    targetVideoTrack = videoTrack;
                    break;
                }
            }
        }

        if (targetVideoTrack == null) {
            Log.w(TAG, "getVideoTrack, can not get the video track!");
        }
        return targetVideoTrack;
    }

    /**
     * The new margin is read in onLayout, so a layout pass is requested for it to take effect.
     */
    public void setThumbsBottomMargin(int margin) {
        Log.d(TAG, "onUIContainerChanged thumbsBottomMargin=" + margin);
        mThumbsBottomMargin = margin;
        mThumbsContainerView.requestLayout();
    }

    /**
     * Acts only when there is an active roster and no render view yet, so repeated calls never
     * attach a second render view; a roster without started video gets a disabled surface instead.
     */
    private void requestActiveVideo() {
        MXVideoSurfaceContainerView surfaceView = mActiveView.getSurfaceContainer();
        ParticipantState roster = mActiveView.getActiveRoster();
        if (roster != null && surfaceView.getRenderView() == null) {
            if (roster.isVideoStarted()) {
                mActiveView.setSurfaceEnabled(true);
                Log.d(TAG, "requestActiveVideo, request new active view");
                requestSourceVideo(roster, VideoQuality.HD, surfaceView);
                Log.d(TAG, "Request HD video");
            } else {
                mActiveView.setSurfaceEnabled(false);
                Log.d(TAG, "requestActiveVideo, video isn't start for new active");
            }
        }
    }

    /**
     * Inflates the layout into this view, then initActiveView must run before the thumbs receive
     * the active view; finally it seeds joined rosters from participants already JOINED.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.partial_main_screen_view, this);
        super.setBackgroundColor(Color.BLACK);
        initActiveView();

        mThumbsContainerView = view.findViewById(R.id.thumbs);
        mThumbsContainerView.setVideoWindowMode(mVideoWindowMode);
        mThumbsContainerView.setOnItemChangedListener(this);
        mThumbsContainerView.setVisibility(GONE);
        mThumbsContainerView.setActiveView(mActiveView);

        for (Participant participant : LiveMeetManager.getInstance().getParticipants()) {
            // Every participant from LiveMeetManager is cast to AudioComponentEntity; any other
            // Participant type throws ClassCastException here.
            AudioComponentEntity p = (AudioComponentEntity) participant;
            if (p.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED) {
                addJoinedParticipant(p);
            }
        }
    }

    /**
     * A null roster releases only a spotlight lock this view set; a tap lock is left alone. A
     * non-null roster first releases any tap lock, then locks and switches to the spotlighted
     * roster.
     */
    private void onSpotlightRosterSet(ParticipantState roster) {
        if (roster == null) {
            // unset spotlight if we have done it before
            if (activeSwitchState == kActiveSwitchSpotlighted) {
                mActiveView.disableLock();

                activeSwitchState = kActiveSwitchNone;
                Log.d(TAG, "OnSetSpotlightRoster unlock spotlightroster");
            }

        } else {
            if (activeSwitchState == kActiveSwitchUserTaped) {
                // if user taped last video, unlock it so it can be overridden by spotlighted
                mActiveView.unlockActiveVideo();
            }

            mActiveView.lockActiveVideo();
            activeSwitchState = kActiveSwitchSpotlighted;
            switchActiveVideo(roster);
            Log.d(TAG, "OnSetSpotlightRoster spotlightroster and roster is " + roster.toString());
        }
    }

    /**
     * Speakers other than the local user are recorded before the lock check, so
     * restoreActiveRoster uses the latest speaker once a lock is released; the switch itself
     * happens only without a lock.
     */
    public void onActiveSpeaker(ParticipantState participantToSwitchTo) {
        if (participantToSwitchTo == null) {
            Log.d(TAG, "onActiveSpeaker roster=null");
            return;
        }
        Log.d(TAG, "onActiveSpeaker roster=" + participantToSwitchTo.toString());
        if (!participantToSwitchTo.isMyself()) {
            lastActiveSpeakerRoster = participantToSwitchTo;
        }

        if (activeSwitchState != kActiveSwitchNone) {
            // only change active speaker when switch mode is none
            return;
        }

        if (!participantToSwitchTo.isMyself()) {
            switchActiveVideo(participantToSwitchTo);
        }

        mThumbsContainerView.refreshCollapsedView();
    }

    /**
     * Does nothing without an active roster or without an attached render view, so calling it
     * twice is harmless.
     */
    private void unrequestActiveVideo() {
        ParticipantState roster = mActiveView.getActiveRoster();
        if (roster == null) {
            return;
        }

        MXVideoSurfaceContainerView currentSurfaceView = mActiveView.getSurfaceContainer();
        if (currentSurfaceView.getRenderView() != null) {
            Log.d(TAG, "unrequestActiveVideo already have render, unrquest it");
            unRequestSourceVideo(roster, currentSurfaceView);
        }
    }

    /**
     * isOneOnOneMode is still false here because the thumbs container is not assigned until later
     * in initView.
     */
    private void initActiveView() {
        mActiveView = super.findViewById(R.id.active_view);
        mActiveView.setSwitchBackToActiveSpeakerListener(this);
        mActiveView.setVisibility(GONE);
        mActiveView.set1On1Mode(isOneOnOneMode());
        super.requestLayout();
    }

    /**
     * Only releases a tap lock; a spotlight lock is cleared through the spotlight callbacks
     * instead.
     */
    @Override
    public void onUnlockRequested() {
        if (activeSwitchState == kActiveSwitchUserTaped) {
            restoreActiveRoster();
            activeSwitchState = kActiveSwitchNone;
        }
    }

    /**
     * A thumbnail that became visible gets Low quality video when its roster's video has started.
     * If it was reused for another roster and still holds a render view, that view is detached
     * from the previous roster's track first.
     */
    @Override
    public void onItemShown(VideoThumbItemView videoThumbView) {
        if (videoThumbView == null) {
            return;
        }

        RenderViewGroup renderHandle = videoThumbView.getSurfaceContainer().getRenderView();
        ParticipantState currentRoster = videoThumbView.getRoster();
        ParticipantState lastRoster = videoThumbView.getLastRoster();
        Log.d(TAG, "onItemDisplay renderView=" + renderHandle);

        if (currentRoster != null) {
            if (currentRoster.isVideoStarted()) {
                // unrequest last render view if there is any
                if (renderHandle != null && lastRoster != null) {
                    Log.d(TAG, "onItemDisplay, need unrequest video,roster=" + lastRoster);
                    unRequestSourceVideo(lastRoster, videoThumbView.getSurfaceContainer());
                    videoThumbView.clearLastRoster();
                }

                // request current video
                if (videoThumbView.getSurfaceContainer().getRenderView() == null) {
                    Log.d(TAG, "onItemDisplay, need request video,rosterId=" + currentRoster.getParticipantId());
                    requestSourceVideo(currentRoster, VideoQuality.Low, videoThumbView.getSurfaceContainer());

                    videoThumbView.getSurfaceContainer().setZOrderOnTop(true);
                }
                // The progress bar is shown while the roster's video is blocked.
                videoThumbView.showProgressBar(currentRoster.isBlocked());
            } else {
                // Stopped video: any leftover render view is detached from the current roster's
                // track.
                if (renderHandle != null) {
                    Log.d(TAG, "onItemDisplay, need unrequest video,roster=" + lastRoster);
                    unRequestSourceVideo(currentRoster, videoThumbView.getSurfaceContainer());
                }
                videoThumbView.showProgressBar(false);
            }
        }
    }

    /**
     * Releases the video of a thumbnail that went out of view; thumbnails without a render view,
     * or whose roster has no participant ID, are left untouched.
     */
    @Override
    public void onItemHidden(VideoThumbItemView videoThumbView) {
        Log.d(TAG, "onItemHidden item=" + videoThumbView);
        if (videoThumbView == null) {
            return;
        }

        RenderViewGroup renderHandle = videoThumbView.getSurfaceContainer().getRenderView();

        if (renderHandle == null) {
            Log.w(TAG, "onItemHidden No render");
            return;
        }

        ParticipantState roster = videoThumbView.getRoster();
        Log.d(TAG, "onItemHidden renderHandle=" + renderHandle + " roster=" + roster);

        if (roster != null && roster.getParticipantId() != null) {
            Log.d(TAG, "onItemHidden unrequest sourceVideo");
            unRequestSourceVideo(roster, videoThumbView.getSurfaceContainer());
        }

        Log.d(TAG, "onItemHidden end");
    }

    /**
     * Handles the spotlight track: a null track clears the spotlight, a track of a participant
     * without a video roster is ignored, and otherwise that video roster becomes the spotlight in
     * the active view and the thumbs.
     */
    @Override
    public void onParticipantRemoved(Meeting meeting, VideoStream videoTrack) {
        AudioComponentEntity p = null;
        if (videoTrack != null) {
            p = ((AudioComponentEntity) videoTrack.getParticipant());
        }
        Log.d(TAG, "onSpotlightTrackChanged, rosterID=" + (p == null ? "null" : p.getParticipantId())
                + " name=" + (p != null ? p.getName() : "null"));
        ParticipantState roster = null;
        if (p != null) {
            if (!videoRosters.containsKey(p.getParticipantId())) {
                Log.w(TAG, "onSpotlightTrackChanged, does not contain this video roster");
                return;
            }

            roster = videoRosters.get(p.getParticipantId());
        }

        onSpotlightRosterSet(roster);
        if (mThumbsContainerView != null) {
            mThumbsContainerView.setSpotlight(roster);
        }
    }

    /**
     * Host-side update path: flags are copied only into an existing video roster, and participants
     * without video are ignored.
     */
    public void onParticipantUpdated(final AudioComponentEntity participant) {
        String rosterId = participant.getParticipantId();
        if (!videoRosters.containsKey(rosterId)) {
            Log.w(TAG, "updateParticipant, does not contain this video roster(id={})", rosterId);
            return;
        }

        ParticipantState roster = videoRosters.get(rosterId);
        if (roster != null) {
            roster.updateFlags(participant);
            updateVideoRoster(roster);
        }
    }

    /**
     * Prefers the last remote active speaker and falls back to the thumbs' active roster;
     * switchActiveVideo ignores a null result.
     */
    private void restoreActiveRoster() {
        if (lastActiveSpeakerRoster != null) {
            switchActiveVideo(lastActiveSpeakerRoster);
        } else {
            switchActiveVideo(mThumbsContainerView.getActiveRoster());
        }
    }

    /**
     * The participant is removed from joinedRosters before removeVideoRoster runs, so its checks
     * treat them as gone: the last-speaker entry is cleared and a spotlight on them is rolled
     * back.
     */
    public void onParticipantLeft(final AudioComponentEntity participant) {
        joinedRosters.remove(participant.getParticipantId());

        // A fresh ParticipantState is built for removal, so matching in the thumbs and the active
        // view goes by participant, not by instance.
        ParticipantState roster = new ParticipantState(participant);
        mThumbsContainerView.removeRoster(roster);
        removeVideoRoster(roster);

        mThumbsContainerView.refreshMode();
        mActiveView.set1On1Mode(isOneOnOneMode());
    }

    /**
     * Called when a participant's video track is added: it records the track's resolution and
     * marks video as started before the roster is shown; a second add for the same ID is ignored.
     */
    @Override
    public void onParticipantAdded(Meeting meeting, VideoStream videoTrack) {
        AudioComponentEntity p = ((AudioComponentEntity) videoTrack.getParticipant());
        String rosterId = p.getParticipantId();
        Log.d(TAG, "onVideoTrackAdded, rosterID=" + rosterId + " name=" + p.getName());

        if (videoRosters.containsKey(rosterId)) {
            Log.w(TAG, "onVideoTrackAdded, already has this video roster");
            return;
        }

        ParticipantState videoRoster = new ParticipantState(p);
        Resolution resolution = videoTrack.getResolution();
        videoRoster.setWindowMode(resolution);
        videoRoster.setVideoStarted(true);
        videoRosters.put(rosterId, videoRoster);
        addVideoRoster(videoRoster);
    }

    /**
     * Taps on thumbnails without video are ignored unless in one-on-one mode; a spotlight lock and
     * presenting mode also ignore taps. Otherwise the tap switches the active view and locks it.
     */
    @Override
    public void onRosterSelected(ParticipantState selectedRoster) {
        if (!selectedRoster.isVideoStarted() && !isOneOnOneMode()) {
            return;
        }

        // The active video display is locked by spotlight, and can't be changed by tap
        if (activeSwitchState == kActiveSwitchSpotlighted) {
            return;
        }

        // Outside presenting mode, a tap switches to the roster and locks the active video
        if (mVideoWindowMode != kAVVideoWindowModePresenting) {
            switchActiveVideo(selectedRoster);
            if (mActiveView != null) {
                mActiveView.lockActiveVideo();
            }
            activeSwitchState = kActiveSwitchUserTaped;
        }
    }

    /**
     * A JOINED response records the participant and refreshes their thumbnail, unless a video
     * roster already owns that thumbnail's state; any other response removes a previously joined
     * participant from the thumbs.
     */
    public void onParticipantJoined(final AudioComponentEntity participant) {
        ParticipantState roster = new ParticipantState(participant);
        if (participant.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED) {
            // A new roster has been joined.
            joinedRosters.put(participant.getParticipantId(), roster);
            if (!videoRosters.containsKey(participant.getParticipantId())) {
                mThumbsContainerView.updateRoster(roster);
            }

            // Update the lock control ui in active view status for myself
            if (roster.isMyself()) {
                mActiveView.updateLockUi();
            }
        } else {
            if (joinedRosters.remove(participant.getParticipantId()) != null) {
                // The roster has left.
                mThumbsContainerView.removeRoster(roster);
            }
        }
    }

    /**
     * Only the host can clear a spotlight, and only one this view applied; the clear goes through
     * setSpotlightTrack so local state changes after the meeting confirms it.
     */
    @Override
    public void onUnsetSpotlightRequested() {
        if (activeSwitchState == kActiveSwitchSpotlighted && LiveMeetManager.getInstance().isHost()) {
            setSpotlightTrack(null, false);
        }
    }

    /**
     * The string argument is used as a participant ID to find the active speaker: a video roster
     * first, then a new state built from the track, then a joined roster; an unknown ID without a
     * track is ignored.
     */
    @Override
    public void onParticipantNameChanged(Meeting meeting, VideoStream track, String newName) {
        Log.d(TAG, "onActiveSpeakerTrackChanged, rosterID=" + newName);
        ParticipantState activeSpeaker = null;
        if (!videoRosters.containsKey(newName)) {
            if (track != null) {
                AudioComponentEntity entity = (AudioComponentEntity) track.getParticipant();
                activeSpeaker = new ParticipantState(entity);
            } else if (!joinedRosters.containsKey(newName)) {
                Log.w(TAG, "onActiveSpeakerTrackChanged, does not contain this video roster");
                return;
            } else {
                activeSpeaker = joinedRosters.get(newName);
            }
        } else {
            activeSpeaker = videoRosters.get(newName);
        }
        onActiveSpeaker(activeSpeaker);
    }

    /**
     * Marks video as stopped before removeVideoRoster so its refresh sees the stopped state; the
     * map entry is dropped last.
     */
    @Override
    public void onVideoTrackRemoved(Meeting meeting, VideoStream videoTrack) {
        AudioComponentEntity p = ((AudioComponentEntity) videoTrack.getParticipant());
        String rosterId = p.getParticipantId();
        Log.d(TAG, "onVideoTrackRemoved, rosterID=" + rosterId + " name=" + p.getName());

        if (!videoRosters.containsKey(p.getParticipantId())) {
            Log.w(TAG, "onVideoTrackRemoved, does not contain this video roster");
            return;
        }

        ParticipantState roster = videoRosters.get(rosterId);
        if (roster != null) {
            roster.setVideoStarted(false);
            removeVideoRoster(roster);
            videoRosters.remove(rosterId);
        }
    }

    /**
     * The mute flag is applied as the roster's blocked state.
     */
    @Override
    public void onParticipantMuteChanged(Meeting meeting, VideoStream videoTrack, boolean isMute) {
        AudioComponentEntity p = ((AudioComponentEntity) videoTrack.getParticipant());
        Log.d(TAG, "onVideoBlockStatusChanged, rosterID=" + p.getParticipantId() + " isBlocked=" + isMute
                + " name=" + p.getName());

        if (!videoRosters.containsKey(p.getParticipantId())) {
            Log.w(TAG, "onVideoBlockStatusChanged, does not contain this video roster");
            return;
        }

        ParticipantState roster = videoRosters.get(p.getParticipantId());
        if (roster != null) {
            setRosterVideoBlocked(roster, isMute);
        }
    }

    /**
     * The window mode comes from the track's current resolution, while the active view and thumbs
     * are resized with the callback's width and height.
     */
    @Override
    public void onVideoResolutionChanged(Meeting meeting, VideoStream videoTrack, Resolution resolution) {
        AudioComponentEntity p = ((AudioComponentEntity) videoTrack.getParticipant());
        Log.d(TAG, "onVideoDimensionChanged, rosterID=" + p.getParticipantId() + " width=" + resolution.width
                + " height=" + resolution.height + " name=" + p.getName());
        if (!videoRosters.containsKey(p.getParticipantId())) {
            Log.w(TAG, "onVideoDimensionChanged, does not contain this video roster");
            return;
        }

        ParticipantState roster = videoRosters.get(p.getParticipantId());
        if (roster != null) {
            Resolution rosterResolution = videoTrack.getResolution();
            roster.setWindowMode(rosterResolution);
            if (mActiveView.matchesActiveRoster(roster)) {
                mActiveView.onVideoSizeChanged(resolution.width, resolution.height);
            }
            mThumbsContainerView.updateRosterSize(roster, resolution.width, resolution.height);
        }
    }

    /**
     * Connection state is forwarded to LiveMeetManager.
     */
    @Override
    public void onMeetingJoined(Meeting meeting) {
        LiveMeetManager.getInstance().onVideoConnected();
    }

    @Override
    public void onMeetingError(Meeting meeting, MeetError error) {
        LiveMeetManager.getInstance().onVideoDisconnected(error);
    }

    /**
     * Adds a JOINED participant to the thumbs and re-evaluates one-on-one mode and the active
     * choice; the visibility check at the end runs for any response.
     */
    public void addJoinedParticipant(AudioComponentEntity p) {
        if (p.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED) {
            ParticipantState joinedParticipantState = new ParticipantState(p);
            joinedRosters.put(p.getParticipantId(), joinedParticipantState);
            mThumbsContainerView.addRoster(joinedParticipantState);
            mThumbsContainerView.refreshMode();
            mActiveView.set1On1Mode(isOneOnOneMode());
            refreshActiveRoster();
        }

        if (joinedRosters.size() > 1 && mThumbsContainerView.getVisibility() != VISIBLE) {
            mThumbsContainerView.setVisibility(VISIBLE);
        }
    }

    /**
     * With spotlight true the participant's track is sent, or null if it is not found; with false
     * null is sent to clear it. Local lock and thumb state change only in onCompleted, so a
     * failure leaves them as they were.
     */
    @Override
    public void setSpotlightTrack(final ParticipantState roster, final boolean spotlight) {
        LiveMeetManager.getInstance().getVideoComponent().setSpotlight(spotlight ? getVideoTrack(roster) : null, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onSpotlightRosterSet(spotlight ? roster : null);
                if (mThumbsContainerView != null) {
                    mThumbsContainerView.setSpotlight(spotlight? roster:null );
                }
            }

            @Override
            public void onFailed(MeetError meetError) {

            }
        });
    }

    @Override
    public void onMeetingLeft(Meeting session) {
    }

    @Override
    public void onMeetingJoining(Meeting meeting) {
    }

    @Override
    public void onParticipantUpdated(Meeting meeting, VideoStream stream) {
    }

    /**
     * Each request creates a new RenderViewGroup, installs it in the surface container, attaches
     * it to the track at the given quality, then lays it out. Without a track nothing is
     * installed, so a later request can try again.
     */
    private void requestSourceVideo(ParticipantState dstVideoRoster, VideoQuality vq, MXVideoSurfaceContainerView surfaceView) {
        VideoStream videoTrack = this.getVideoTrack(dstVideoRoster);

        if (videoTrack != null) {
            RenderViewGroup renderView = new RenderViewGroup(getContext());
            surfaceView.setRenderView(renderView);
            videoTrack.attachViewWithQuality(renderView, vq);
            surfaceView.layoutRenderView();
            Log.d(TAG, "requestSourceVideo, rosterID=" + dstVideoRoster.getParticipantId() + " name=" + dstVideoRoster.getName());
        }
    }

    /**
     * The render view is removed from the container in every case, even when no track is found, so
     * the container is empty afterwards and can be requested again.
     */
    private void unRequestSourceVideo(ParticipantState dstVideoRoster, MXVideoSurfaceContainerView currentSurfaceView) {

        VideoStream videoTrack = this.getVideoTrack(dstVideoRoster);

        if (videoTrack != null) {
            videoTrack.detachView(currentSurfaceView.getRenderView());
            Log.d(TAG, "unRequestSourceVideo, rosterID=" + dstVideoRoster.getParticipantId() + " name=" + dstVideoRoster.getName());
        }
        currentSurfaceView.removeRenderView();

    }
}
