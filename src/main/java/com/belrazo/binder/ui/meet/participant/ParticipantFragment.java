/*
 * Shows the live meet's roster in a RecyclerView and turns context menus on its rows into roster
 * actions sent to a ParticipantPresenter. onCreate builds the presenter, onViewCreated creates the
 * adapter and then attaches this fragment as the presenter's view, and onDestroy recycles the
 * adapter's images and cleans up the presenter. The presenter pushes roster changes back through
 * the ParticipantView methods, which null-check the adapter, so calls that arrive before
 * onViewCreated or after onDestroy are dropped. addMenuItems adds items in group 13 whose ids
 * onContextItemSelected maps back to actions, so the two must change together.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.core.ApprovalStatus;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.participant.ContextMenuRecyclerView.RecyclerContextMenuInfo;
import com.belrazo.binder.ui.meet.participant.ParticipantListAdapter.ParticipantActionListener;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.Roster.Speaker;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * The adapter gets this fragment as both its listener and its child-click listener in
 * onViewCreated, and onClick handles the action bar's left and right text views.
 */
public class ParticipantFragment extends BaseFragment implements ParticipantView, BaseExpandableAdapter.ParticipantListListener,
        ActionBarProvider, View.OnClickListener, ParticipantActionListener {
    private static final String TAG = ParticipantFragment.class.getSimpleName();

    /**
     * Set in onViewCreated; onChildClick uses it to open the row menu and does nothing while it is
     * null.
     */
    private RecyclerView          participantList;
    /**
     * Null before onViewCreated and after onDestroy, which is why every view callback checks it
     * first.
     */
    private ParticipantListAdapter participantAdapter;
    /**
     * Created in onCreate and set to null in onDestroy after cleanup, so the private action
     * helpers become no-ops once the fragment is destroyed.
     */
    private ParticipantPresenter presenter;
    /**
     * Captured when the action bar is configured; until then updateMuteState has nothing to
     * change.
     */
    private ActionBarView         actionBar;

    /**
     * Logs the user action before delegating, so the session log records the tap even when the
     * presenter is already gone.
     */
    private void leaveVoip() {
        LiveMeetManager.logToSessionTagged("User Action", "onLeaveVoip of ParticipantFragment");
        if (presenter != null) {
            presenter.leaveVoip();
        }
    }

    private void muteAll() {
        LiveMeetManager.logToSessionTagged("User Action", "onMuteAllButtonPressed of ParticipantFragment");
        if (presenter != null) {
            presenter.muteAllParticipants();
        }
    }

    /**
     * menuInfo.position is the adapter row on which the context menu was opened, so the
     * participant is read from the adapter rather than from the menu item.
     */
    private void makePresenter(RecyclerContextMenuInfo menuInfo) {
        LiveMeetManager.logToSessionTagged("User Action", "onMakePresenter of ParticipantFragment");
        AudioComponentEntity participant = participantAdapter.getParticipant(menuInfo.position);
        if (presenter != null) {
            presenter.makePresenter(participant);
        }
    }

    private void removeParticipant(RecyclerContextMenuInfo menuInfo) {
        AudioComponentEntity participant = participantAdapter.getParticipant(menuInfo.position);
        if (presenter != null) {
            presenter.removeParticipant(participant);
        }
    }

    /**
     * Acts as a gate for addMenuItems: when this returns false, no item is added for the row. For
     * example, an attendee who is not in VoIP viewing another joined participant gets false for
     * every flag, so no menu appears.
     */
    private boolean hasParticipantActions(AudioComponentEntity participant) {
        AudioComponentEntity myself = LiveMeetManager.getInstance().getMyRoster();
        if (participant == null || myself == null) {
            return false;
        }
        final boolean isHost = myself.isHost();
        final boolean isPresenter = myself.isPresenter();
        final boolean isMyself = participant.isMyself();
        final boolean myVoipConnected = myself.isInVoipChannel();

        // Needs only the local user's own VoIP connection and the row being their own; the
        // not-joined block below does not reset it.
        boolean hasOptUnmuteSelf = myVoipConnected && isMyself;
        boolean hasOptMakeHost = false;
        boolean hasOptMakePresenter = false;
        boolean hasOptMuteParticipant = false;
        boolean hasOptMuteAll = false;
        // Only a host or presenter gets role and mute options, and make-host additionally requires
        // the local user to be host.
        if (isHost || isPresenter) {
            hasOptMakeHost = isHost && !participant.isHost();
            hasOptMakePresenter = !participant.isPresenter();
            hasOptMuteParticipant = participant.isInVoipChannel() && !participant.isVoipMuted() && !isMyself && myVoipConnected;
            hasOptMuteAll = myVoipConnected;
        }
        boolean hasOptLeaveVoip = isMyself && myVoipConnected;
        boolean hasOptCallUsingVoip = isMyself && !myVoipConnected;
        boolean hasOptInviteAgain = false;

        // A participant who has not joined keeps at most self-unmute and invite-again;
        // invite-again needs a NO_RESPONSE or LEFT invite response.
        if (!participant.isJoined()) {// not joined
            hasOptInviteAgain = AudioComponentEntity.ParticipantResponseState.NO_RESPONSE == participant.getInviteResponse() ||
                                    AudioComponentEntity.ParticipantResponseState.LEFT == participant.getInviteResponse();
            hasOptCallUsingVoip = false;
            hasOptMakeHost = false;
            hasOptMakePresenter = false;
            hasOptMuteParticipant = false;
            hasOptMuteAll = false;
            hasOptLeaveVoip = false;
        }
        return hasOptMakeHost || hasOptMakePresenter || hasOptMuteParticipant || hasOptUnmuteSelf ||
                hasOptMuteAll || hasOptLeaveVoip || hasOptCallUsingVoip || hasOptInviteAgain;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isFullScreen) {
        // The config is applied later by the base screen; storing the view here is what lets
        // updateMuteState toggle the right text afterwards.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBar = actionBarView;

                actionBarView.setTitle(R.string.Participants);

                actionBarView.setLeftText(R.string.Cancel);
                actionBarView.setRightText(R.string.INVITE);

                boolean isHost = LiveMeetManager.getInstance().isAttendee();
                boolean hideInvite = !MeetFeatures.isParticipantInviteEnabled() ||
                        (!MeetFeatures.canInviteParticipants() && isHost) ||
                        (presenter != null && presenter.canInvite());

                // For the provider whose app key equals the fixed SDK name, the invite text is
                // also hidden unless an invite callback is registered with LiveMeetManager.
                final String serverProviderName = BinderSdkController.getInstance().getBizServerFactory().getProvider().getAppKey();
                final boolean isSdkProvider = "Belrazo SDK".equals(serverProviderName);
                if (hideInvite || (isSdkProvider && LiveMeetManager.getInviteCallback() == null)) {
                    actionBarView.hideRightText();
                }
            }
        };
    }

    /**
     * true shows the action bar's right text and false hides it; nothing happens before
     * configureActionBar has run.
     */
    @Override
    public void updateMuteState(boolean mute) {
        if (actionBar != null) {
            if (mute) {
                actionBar.showRightText();
            } else {
                actionBar.hideRightText();
            }
        }
    }

    /**
     * Only the host's list is refreshed; adapter.update() works from the adapter's own data rather
     * than from the roster argument.
     */
    @Override
    public void showApprovedList(List<AudioComponentEntity> roster) {
        if (LiveMeetManager.getInstance().isHost()) {
            if (participantAdapter != null) {
                participantAdapter.update();
            }
        }
    }

    /**
     * Redraws every row so speaker indicators are re-bound.
     */
    @Override
    public void showSpeakers(List<Speaker> speakers) {
        if (participantAdapter != null) {
            participantAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tries three invite routes in order: an invite listener on the MeetSessionController stored
     * under the current meet id, then the global invite callback, then a local broadcast that
     * opens the invite screen.
     */
    protected void inviteMembers() {
        String meetId = LiveMeetManager.getInstance().getMeetId();
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl)ActionListenerManager.getInstance()
                .getObject(meetId,"MeetSessionController");
        if (meetSessionController != null && meetSessionController.getInviteMemberActionListener() != null) {
            meetSessionController.getInviteMemberActionListener().onAction(null, null);
        } else if (LiveMeetManager.getInviteCallback() != null) {
            Log.i(TAG, "click invite: notify callback");
            // The meet is fetched asynchronously; on error the callback still fires with a null
            // meet, so the invite callback is called on both paths.
            LiveMeetManager.getInstance().fetchMeet(new Callback<Meet>() {
                @Override
                public void onCompleted(Meet meet) {
                    LiveMeetManager.getInviteCallback().onAction(null, meet);
                }

                @Override
                public void onError(int i, String error) {
                    LiveMeetManager.getInviteCallback().onAction(null, null);
                }
            });
        } else {
            Bundle inviteArgs = new Bundle();
            boolean isEnablePrivateMeet = SessionManager.getInstance().getBinderStore().getCurrentGroup().isPrivateMeetEnabled();

            // Non-external roster members are collected so the invite screen receives the current
            // members; the extra is added only when the roster is non-empty.
            final List<Participant> participants = LiveMeetManager.getInstance().getParticipants();
            if (participants != null && !participants.isEmpty()) {
                List<IdTitlePair> values = new ArrayList<>();
                for (Participant participant : participants) {
                    if (participant instanceof AudioComponentEntity) {
                        AudioComponentEntity entity = (AudioComponentEntity) participant;
                        if (!entity.isExternal()) {
                            IdTitlePair idTitlePair = new MemberVO();
                            idTitlePair.setTitle(entity.getId());
                            idTitlePair.setId(entity.getParticipantId());
                            values.add(idTitlePair);
                        }
                    }
                }
                // Parceler's wrap turns the list into a Parcelable so it can be stored in the
                // Bundle.
                inviteArgs.putParcelable("extra_invited_members", Parcels.wrap(values));
            }

            inviteArgs.putBoolean("invite_support_email", true);
            inviteArgs.putBoolean("invite_enable_private_meeting", isEnablePrivateMeet);

            Intent inviteIntent = new Intent(IntentActions.invitePeopleAction);
            inviteIntent.putExtra("invite_type", 5);
            inviteIntent.putExtras(inviteArgs);
            // LocalBroadcastManager delivers only to receivers registered inside this app process.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(inviteIntent);
        }
    }

    /**
     * A null entry is logged and ignored rather than handed to the adapter.
     */
    @Override
    public void addParticipant(AudioComponentEntity participant) {
        if (participant == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
            return;
        }
        if (participantAdapter != null) {
            participantAdapter.addParticipant(participant);
        }
    }

    @Override
    public void updateParticipant(AudioComponentEntity participant) {
        if (participant != null) {
            if (participantAdapter != null) {
                participantAdapter.removeParticipant(participant);
            }
        }
    }

    /**
     * Looks the entry up by participant id: an unknown entry is added to the adapter, and a known
     * one triggers adapter.update().
     */
    @Override
    public void removeParticipant(AudioComponentEntity participant) {
        if (participant == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
            return;
        }
        if (participantAdapter != null) {
            if (participantAdapter.findParticipantById(participant.getParticipantId()) == null) {
                participantAdapter.addParticipant(participant);
            } else {
                participantAdapter.update();
            }
        }
    }

    @Override
    public void showMessage(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Host-only: for other users the list is left unchanged.
     */
    @Override
    public void showParticipants(List<AudioComponentEntity> participants) {
        if (LiveMeetManager.getInstance().isHost()) {
            if (participantAdapter != null) {
                participantAdapter.addParticipants(participants);
            }
        }
    }

    @Override
    public void onInviteSent() {
        ViewUtils.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }

    /**
     * Like showParticipants, join requests are added only when the local user is host.
     */
    @Override
    public void showJoinRequests(List<AudioComponentEntity> participants) {
        if (LiveMeetManager.getInstance().isHost()) {
            if (participantAdapter != null) {
                participantAdapter.addParticipants(participants);
            }
        }
    }

    /**
     * The left text closes the stacked activity; the right text starts inviteMembers.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            ViewUtils.finishStackActivity(getActivity());
        } else if (R.id.btn_right_text == v.getId()) {
            inviteMembers();
        }
    }

    /**
     * Only group 13, the group onCreateContextMenu passes to addMenuItems, is handled here; other
     * groups and unknown ids fall back to the base implementation.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() != 13)
            return super.onContextItemSelected(item);
        // The cast relies on the list supplying RecyclerContextMenuInfo, the same assumption
        // onCreateContextMenu makes.
        RecyclerContextMenuInfo info = (RecyclerContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0: {
                muteParticipant(info);
                return true;
            }
            case 5: {
                unmuteParticipant(info);
                return true;
            }
            case 1: {
                makePresenter(info);
                return true;
            }
            case 6: {
                inviteAgain(info);
                return true;
            }
            case 7: {
                makeHost(info);
                return true;
            }
            case 2: {
                muteAll();
                return true;
            }
            case 3: {
                leaveVoip();
                return true;
            }
            case 8: {
                removeParticipant(info);
                return true;
            }
            case 9: {
                // Joining by internet audio and dial-in are posted as meet state events on
                // MeetEventBus instead of going through the presenter.
                LiveMeetManager.logToSessionTagged("User Action", "onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                MeetEventBus.post(new MeetEventBus.MeetStateEvent(4097));
                return true;
            }
            case 10: {
                LiveMeetManager.logToSessionTagged("User Action", "onParticipantFragment: MENU_ID_DIAL_IN");
                MeetEventBus.post(new MeetEventBus.MeetStateEvent(4098));
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindModel(null) comes first; the real view is attached in onViewCreated, once the adapter
        // exists.
        presenter = new ParticipantPresenter2();
        presenter.bindModel(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is registered only after the adapter is created, so participantAdapter is set
        // here.
        RecyclerContextMenuInfo info = (RecyclerContextMenuInfo) menuInfo;
        int position = info.position;
        AudioComponentEntity participant = participantAdapter.getParticipant(position);
        // The adapter's placeholder row, a missing entry and, below, a pending waiting-room entry
        // get no menu at all.
        if (participant == null || participant == ParticipantAdapter.placeholderItem)
            return;
        if (participant.getWaitingRoomStatus() == ApprovalStatus.pending)
            return;
        addMenuItems(menu, participant, 13);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // mRootView must be set here because onViewCreated looks the list up through it.
        return mRootView = inflater.inflate(R.layout.fragment_meet_room_participant_list, container,
                false);
    }

    @Override
    public void onDestroy() {
        // Images are recycled while the adapter reference still exists; nulling it afterwards
        // makes later view callbacks no-ops.
        ImageRecycler.recycleViews(participantAdapter);
        participantAdapter = null;
        // cleanup runs before the field is cleared so the presenter can release its resources.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        participantList = (RecyclerView) mRootView.findViewById(R.id.participant_list);
        // Lays the roster out as a single vertical list.
        participantList.setLayoutManager(new LinearLayoutManager(getActivity()));

        participantAdapter = new ParticipantListAdapter(getActivity());
        participantAdapter.setListener(this);
        participantAdapter.setOnChildClickListener(this);
        participantList.setAdapter(participantAdapter);
        // Registering the list lets long presses and onChildClick open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(participantList);
        if (presenter != null) {
            // attachView comes after setAdapter so any view callback it triggers finds the adapter
            // in place instead of being dropped.
            presenter.attachView(this);
            // PMR mode starts only when the enable_pmr flag resource is on.
            if (FlagManager.getInstance().isEnabled(R.bool.enable_pmr)) {
                presenter.startPmrMode();
            }
        }
    }

    @Override
    public void showError(int res) {
        MXAlertDialog.showOkDialog(getContext(), getString(res), null);
    }

    /**
     * Each element must be an AudioComponentEntity, since the cast throws otherwise; the list is
     * copied before the adapter check, so a null list fails even without an adapter.
     */
    @Override
    public void setListItems(List<Participant> participants) {
        List<AudioComponentEntity> entities = new ArrayList<>();
        for (Participant participant : participants) {
            entities.add((AudioComponentEntity) participant);
        }
        if (participantAdapter != null) {
            participantAdapter.setParticipants(entities);
            // Notifies every group after replacing the data.
            participantAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRoomUpdated() {
        if (participantAdapter != null) {
            participantAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Host-only, and a null list is ignored; the listed entries are taken out of the adapter.
     */
    @Override
    public void showWaitingList(List<AudioComponentEntity> participants) {
        if (LiveMeetManager.getInstance().isHost()) {
            if (participantAdapter != null && participants != null) {
                participantAdapter.removeParticipants(participants);
            }
        }
    }

    /**
     * The participant is assumed non-null because menus are never built for a null row; the local
     * user's own row routes to muteSelf.
     */
    private void muteParticipant(RecyclerContextMenuInfo menuInfo) {
        LiveMeetManager.logToSessionTagged("User Action", "onMute of ParticipantFragment");
        AudioComponentEntity participant = participantAdapter.getParticipant(menuInfo.position);
        if (presenter != null) {
            if (participant.isMyself()) {
                presenter.muteSelf();
            } else {
                presenter.muteParticipant(participant);
            }
        }
    }

    /**
     * A tap on a child row opens the same context menu a long press would, anchored at the tapped
     * view.
     */
    @Override
    public void onChildClick(BaseExpandableAdapter adapter, ViewHolder vh, int groupPosition, int position, View anchorView) {
        if (participantList == null)
            return;
        participantList.showContextMenuForChild(anchorView);
    }

    /**
     * A missing participant is ignored.
     */
    private void makeHost(RecyclerContextMenuInfo menuInfo) {
        LiveMeetManager.logToSessionTagged("User Action", "onMakeHost of ParticipantFragment");
        AudioComponentEntity participant = participantAdapter.getParticipant(menuInfo.position);
        if (participant != null)
            presenter.makeHost(participant);
    }

    /**
     * Item ids match onContextItemSelected: 0 mute, 1 make presenter, 2 mute all, 3 leave audio, 5
     * unmute, 6 invite again, 7 make host, 8 remove, 9 call by internet audio, 10 dial in.
     */
    protected void addMenuItems(ContextMenu menu, AudioComponentEntity participant, int groupId) {
        if (participant == null)
            return;
        if (!hasParticipantActions(participant))
            return;

        AudioComponentEntity.ParticipantResponseState responseState = participant.getInviteResponse();
        // Invite-again here also accepts WAIT_FOR_RESPONSE, but the row must first pass
        // hasParticipantActions.
        if (!participant.isJoined() &&
                (responseState == AudioComponentEntity.ParticipantResponseState.NO_RESPONSE ||
                        responseState == AudioComponentEntity.ParticipantResponseState.LEFT ||
                        responseState == AudioComponentEntity.ParticipantResponseState.WAIT_FOR_RESPONSE)) {

            menu.add(groupId, 6, Menu.NONE, R.string.Invite_again);
        }

        // Anyone who is neither host nor presenter gets only actions on their own row.
        boolean isAttendee = !LiveMeetManager.getInstance().isHost() && !LiveMeetManager.getInstance().isPresenter();
        if (isAttendee) {
            // Own row by connection: in VoIP, mute or unmute plus leave audio; on a phone line,
            // mute or unmute; with neither, the ways to join audio.
            if (participant.isMyself()) {
                if (participant.isInVoipChannel()) {
                    if (participant.isVoipMuted()) {
                        // Attendees may unmute themselves only when the meet feature allows it;
                        // muting is always offered.
                        if (MeetFeatures.canUnmuteAttendee()) {
                            menu.add(groupId, 5, Menu.NONE, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, 0, Menu.NONE, R.string.Mute);
                    }
                    menu.add(groupId, 3, Menu.NONE, R.string.Leave_Audio);
                } else if (participant.isInTelephonySession()) {
                    if (participant.isTelephonyMuted()) {
                        if (MeetFeatures.canUnmuteAttendee()) {
                            menu.add(groupId, 5, Menu.NONE, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, 0, Menu.NONE, R.string.Mute);
                    }
                } else {
                    if (MeetFeatures.hasVOIP()) {
                        menu.add(groupId, 9, Menu.NONE, R.string
                                .Call_using_Internet_Audio);
                    }

                    if (MeetFeatures.hasTelephony() && LiveMeetManager.getInstance().hasTelephony()) {
                        menu.add(groupId, 10, Menu.NONE, R.string.Dial_in);
                    }
                }
            }
            // Returning here keeps attendees from reaching the host and presenter options below.
            return;
        }

        // Host and presenter actions apply only to participants who have joined.
        if (participant.isJoined()) {
            final boolean isHost = LiveMeetManager.getInstance().isHost();
            final boolean isPresenter = LiveMeetManager.getInstance().isPresenter();
            // Make host needs the local user to be host, the row not already host, the
            // enable_make_host flag on and an internal participant.
            if (isHost) {
                if (!participant.isHost() &&
                        FlagManager.getInstance().isEnabled(R.bool.enable_make_host) &&
                        !participant.isExternal()) {
                    menu.add(groupId, 7, Menu.NONE, R.string.make_host);
                }
            }

            if (!participant.isPresenter() && !participant.isExternal()) {
                menu.add(groupId, 1, Menu.NONE, R.string.Make_Presenter);
            }

            // Removal is offered only by a host, when the meet object allows it, and never on the
            // local user's own row.
            if (isHost && LiveMeetManager.getInstance().getBinderObject().canRemoveParticipant()) {
                if (!participant.isMyself()) {
                    menu.add(groupId, 8, Menu.NONE, R.string.Remove);
                }
            }

            final AudioComponentEntity self = LiveMeetManager.getInstance().getMyRoster();
            // Mute All and per-row mute both need the local user's own audio to be connected; for
            // example, a host on a phone line sees Mute All, and sees Mute on a row whose VoIP is
            // unmuted.
            boolean showMuteParticipantMenu = self != null && (self.isInVoipChannel() || self.isInTelephonySession());
            if (self != null && showMuteParticipantMenu) {
                menu.add(groupId, 2, Menu.NONE, R.string.Mute_All);
            }

            // The VoIP state is checked first, so a phone-line state is only looked at for a row
            // not in VoIP.
            if (showMuteParticipantMenu && participant.isInVoipChannel() && !participant.isVoipMuted()) {
                menu.add(groupId, 0, Menu.NONE, R.string.Mute);
            } else if (showMuteParticipantMenu && participant.isInTelephonySession() && !participant.isTelephonyMuted()) {
                menu.add(groupId, 0, Menu.NONE, R.string.Mute);
            }

            // Own row mirrors the attendee branch, except that self-unmute does not depend on the
            // attendee feature check.
            if (participant.isMyself()) {
                if (participant.isInVoipChannel()) {
                    if (participant.isVoipMuted()) {
                        menu.add(groupId, 5, Menu.NONE, R.string.Unmute);
                    }
                    menu.add(groupId, 3, Menu.NONE, R.string.Leave_Audio);
                } else if (participant.isInTelephonySession()) {
                    if (participant.isTelephonyMuted()) {
                        menu.add(groupId, 5, Menu.NONE, R.string.Unmute);
                    }
                } else {
                    if (MeetFeatures.hasVOIP()) {
                        menu.add(groupId, 9, Menu.NONE, R.string
                                .Call_using_Internet_Audio);
                    }

                    if (MeetFeatures.hasTelephony() && LiveMeetManager.getInstance().hasTelephony()) {
                        menu.add(groupId, 10, Menu.NONE, R.string.Dial_in);
                    }
                }
            } else if ((isHost && MeetFeatures.isFloatModeDisabled()) ||
                    (isPresenter && MeetFeatures.isHideMeetIdForced())) { // Host and presenter have the unmute permission
                // These conditions match the ones unmuteParticipant checks, so an Unmute item
                // shown here is acted on there.
                if (showMuteParticipantMenu && participant.isInVoipChannel() && participant.isVoipMuted())
                    menu.add(groupId, 5, Menu.NONE, R.string.Unmute);
                else if (showMuteParticipantMenu && participant.isInTelephonySession() && participant.isTelephonyMuted())
                    menu.add(groupId, 5, Menu.NONE, R.string.Unmute);
            }
        }
    }

    /**
     * Denying an entry revokes the presenter role through the presenter.
     */
    @Override
    public void onDeny(final AudioComponentEntity participant) {
        if (presenter != null) {
            presenter.revokePresenter(participant);
        }
    }

    /**
     * Unmuting someone else repeats the role and feature check used when the menu was built; when
     * it fails, nothing is sent.
     */
    private void unmuteParticipant(RecyclerContextMenuInfo menuInfo) {
        LiveMeetManager.logToSessionTagged("User Action", "onUnmute of ParticipantFragment");
        AudioComponentEntity participant = participantAdapter.getParticipant(menuInfo.position);
        AudioComponentEntity myself = LiveMeetManager.getInstance().getMyRoster();
        if (presenter != null) {
            if (participant.isMyself()) {
                presenter.unmuteSelf();
            } else if ((myself.isHost() && MeetFeatures.isFloatModeDisabled()) ||
                    (myself.isPresenter() && MeetFeatures.isHideMeetIdForced())) {
                // Host and presenter have the unmute permission
                presenter.unmuteParticipant(participant);
            }
        }
    }

    private void inviteAgain(RecyclerContextMenuInfo menuInfo) {
        LiveMeetManager.logToSessionTagged("User Action", "onInviteAgain of ParticipantFragment");
        AudioComponentEntity participant = participantAdapter.getParticipant(menuInfo.position);
        // When a result callback is registered, re-inviting is handed to it with the meet id, meet
        // URL and the participant's org and unique ids in a Bundle, and the presenter is not
        // called.
        if (MeetConfigManager.getResultCallback() != null) {
            String meetUrl = LiveMeetManager.getInstance().getMeetUrl();
            String meetId = LiveMeetManager.getInstance().getMeetId();
            String orgId = participant.getOrgId();
            String uniqueId = participant.getUniqueId();

            Bundle bundle = new Bundle();
            bundle.putString("KEY_ORG_ID", orgId);
            bundle.putString("KEY_UNIQUE_ID", uniqueId);

            MeetConfigManager.getResultCallback().onResult(meetId, meetUrl, bundle);
            Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", meetId, meetUrl, orgId, uniqueId);
        } else if (presenter != null) {
            presenter.inviteAgain(participant);
        }
    }

    /**
     * Approving an entry asks the presenter to add the participant.
     */
    @Override
    public void onApprove(AudioComponentEntity participant) {
        if (presenter != null) {
            presenter.addParticipant(participant);
        }
    }
}
