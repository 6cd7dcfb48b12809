/*
 * Feeds the floating meet indicator from the live meet state. bindModel registers with the meet
 * event bus and cleanup unregisters; attachView stores the view and fills it at once through
 * updateBriefView, and detachView clears it. Bus events then either refresh everything or update a
 * single field. Every handler does nothing while no view is attached, so events arriving between
 * registering and attaching are dropped.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetEventBus.MeetNoticeEvent;
import com.belrazo.binder.ui.meet.MeetEventBus.MeetObjectEvent;
import com.belrazo.binder.ui.meet.MeetEventBus.MeetPayloadEvent;
import com.belrazo.binder.ui.meet.MeetEventBus.MeetTripleEvent;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.Participant;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MeetFloatPresenter implements FloatPresenter {
    private static final String TAG = "b";
    private MeetFloatView view;

    @Override
    public void bindModel(Void ignored) {
        MeetEventBus.register(this);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void attachView(MeetFloatView view) {
        this.view = view;
        updateBriefView();
    }

    /**
     * Returns early when no meet is in progress or no view is attached. Screen sharing shows only
     * a status. Otherwise, exactly two participants show the one that is not the local user, and
     * any other count or a null list shows the meet id unless the hideMeetId flag is set. Past the
     * early returns, org id, chat badge, current user and recording state are always set.
     */
    private void updateBriefView() {
        if (!LiveMeetManager.getInstance().isMeetInProgress()) {
            Log.w(TAG, "updateBriefView(), <mSessionProvider> cannot be null!");
            return;
        }
        if (this.view == null) {
            Log.w(TAG, "updateBriefView(), <mView> cannot be null!");
            return;
        }
        List<Participant> participants = LiveMeetManager.getInstance().getParticipants();
        if (LiveMeetManager.getInstance().isScreenSharing()) {
            this.view.showStatus(R.string.screen_is_sharing);
        } else {
            String userName = null;
            // For example, three participants take this branch and show the meet id, while two
            // take the else branch.
            if (participants == null || participants.size() != 2) {
                this.view.setUserName(!MeetConfigManager.getSettings().getFlags().hideMeetId ? LiveMeetManager.getInstance().getMeetId() : userName);
                if (LiveMeetManager.getInstance().isPresenter()) {
                    if (LiveMeetManager.getInstance().isScreenSharing()) {
                        if (this.view != null) {
                            this.view.showStatus(R.string.screen_is_sharing);
                        }
                    } else if (LiveMeetManager.getInstance().isFilePresenting()) {
                        if (this.view != null) {
                            this.view.showStatus(R.string.page_is_sharing);
                        }
                    }
                } else if (LiveMeetManager.getInstance().isScreenSharing() || LiveMeetManager.getInstance().isFilePresenting()) {
                    this.view.setShowRecording(LiveMeetManager.getInstance().isPresenter());
                    this.view.setSessionInfo(LiveMeetManager.getInstance().getCurrentPage());
                }
            } else {
                // One-to-one meet: show the other participant
                AudioComponentEntity other = null;
                for (Participant participant : participants) {
                    if (!participant.isMyself()) {
                        // The participant is cast to AudioComponentEntity, the type showUser
                        // takes.
                        other = (AudioComponentEntity) participant;
                        break;
                    }
                }
                if (other != null) {
                    this.view.showUser(other);
                } else {
                    // Reached only when every participant reports isMyself.
                    this.view.setUserName(!MeetConfigManager.getSettings().getFlags().hideMeetId ? LiveMeetManager.getInstance().getMeetId() : null);
                }
            }
        }
        Binder2 binder = LiveMeetManager.getInstance().getBinderObject();
        // Org id is set only when both the binder and its owner exist.
        if (!(binder == null || binder.getOwner() == null)) {
            this.view.setOrgId(binder.getOwner().getOrgId());
        }
        this.view.setChatBadge(LiveMeetManager.getInstance().getAttendeeCount());
        this.view.setCurrentUser(LiveMeetManager.getInstance().getMyRoster());
        this.view.setRecordingState(LiveMeetManager.getInstance().getMeetRecordingState());
    }

    @Override
    public void cleanup() {
        MeetEventBus.unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(MeetTripleEvent event) {
        // These five codes trigger a full refresh; all other codes are ignored.
        switch (event.getCode()) {
            case 514:
            case 517:
            case 518:
            case 519:
            case 520:
                updateBriefView();
                return;
            default:
                return;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetPayloadEvent event) {
        // Only the chat badge is refreshed, using the current attendee count.
        if (event.getCode() == 2058 && this.view != null) {
            this.view.setChatBadge(LiveMeetManager.getInstance().getAttendeeCount());
        }
    }

    @Subscribe
    public void onProcessMeetSelfEvent(MeetObjectEvent event) {
        if (event.getCode() == 257 && this.view != null) {
            this.view.showSelfVideo();
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetNoticeEvent event) {
        if (event.getCode() == 1281 && this.view != null) {
            // Event data is cast to RecordingState, so this code must carry that type.
            this.view.setRecordingState((MeetSdk.RecordingState) event.getData());
        }
    }
}
