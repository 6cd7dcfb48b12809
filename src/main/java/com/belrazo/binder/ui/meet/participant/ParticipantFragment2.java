/*
 * Shows a meeting's participant list, sends the user's taps and context-menu choices to a
 * ParticipantPresenter, and takes the presenter's view callbacks to update the list adapter and a
 * knock-in dialog for waiting-room users. onCreate builds the presenter and looks up the session
 * controller. onViewCreated creates the adapter through the subclass's createAdapter, binds the
 * list and attaches the presenter, so callbacks that touch the adapter only arrive once it exists.
 * Waiting users build up in pendingUsers, and the cancelled flag decides whether later updates
 * show the dialog again. onDestroyView detaches the presenter and closes the dialog, and onDestroy
 * cleans up and drops both the presenter and the adapter.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.core.ApprovalStatus;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.meet.KnockInDialog;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.Roster.Speaker;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

/**
 * Subclasses supply only the adapter; the list must be a view with id android.R.id.list in the
 * subclass's layout, because onViewCreated looks it up there.
 */
public abstract class ParticipantFragment2 extends BaseFragment implements ParticipantView, ActionBarProvider, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ParticipantFragment2.class.getSimpleName();
    /**
     * Set in onViewCreated; the context-menu handlers read the tapped roster from it by menu
     * position.
     */
    protected AbsListView listView;
    /**
     * Created in onCreate and set to null in onDestroy, so most callers check it for null before
     * calling.
     */
    private ParticipantPresenter presenter;
    /**
     * Created in onViewCreated and set to null in onDestroy; view callbacks that arrive outside
     * that window skip their adapter work.
     */
    private BaseParticipantAdapter adapter;
    /**
     * Found by meet id in onCreate and may stay null; meetSessionConfig is then null as well, and
     * populateContextMenu treats a null config as allowing "Invite again".
     */
    protected MeetSessionControllerImpl meetSessionController;
    protected MeetSessionConfig meetSessionConfig;
    /**
     * A single KnockInDialog kept for its content to be updated in place; null when none has been
     * built or after dismissDialog.
     */
    private KnockInDialog dialog;
    /**
     * Waiting-room users still waiting for a decision. showParticipants and showJoinRequests
     * append without checking ids, so a user reported twice is listed twice; the removal loops
     * drop every entry with a matching id.
     */
    private List<AudioComponentEntity> pendingUsers = new ArrayList();
    /**
     * Set by cancelPendingRequests and reset only in onDestroy; while it is true, showApprovedList
     * and showWaitingList close the dialog instead of showing it again.
     */
    private boolean cancelled;

    /**
     * Stops at the first adapter item that has JOINED and is in telephony or a VoIP channel;
     * returns false when there is no adapter or the list is empty.
     */
    private boolean hasActiveVoip() {
        boolean has;
        if (adapter == null) {
            return false;
        }
        has = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            AudioComponentEntity roster = adapter.getItem(i);
            if (roster.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED &&
                    (roster.isInTelephonySession() || roster.isInVoipChannel())) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * dismissAllowingStateLoss lets this run after the fragment's state is saved. Exceptions are
     * only printed, and clearing the field makes the next showPendingDialog build a new dialog.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
     * Taking the host role back is done here only by asking the presenter to refresh participants.
     */
    private void reclaimHost() {
        LiveMeetManager.logToSessionTagged("User Action", "onReclaimHostPressed of ParticipantFragment");
        if (presenter != null)
            presenter.refreshParticipants();
    }

    /**
     * Picks the dialog content by how many users wait: more than two shows the first name plus a
     * count of the others (4 users gives the first name and 3), exactly two shows both names, and
     * one shows the name with an approve button. An existing dialog is updated in place; otherwise
     * a new one is built.
     */
    private void showPendingDialog(final List<AudioComponentEntity> users) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button first closes the dialog. Deny and approve act only on the first
                // waiting user; callers pass pendingUsers itself, so users reflects removals made
                // after the dialog was built.
                dismissDialog();
                if (v.getId() == R.id.btn_deny) {
                    if (presenter != null && users.size() > 0) {
                        presenter.revokePresenter(users.get(0));
                    }
                } else if (v.getId() == R.id.btn_approve) {
                    if (presenter != null && users.size() > 0) {
                        presenter.addParticipant(users.get(0));
                    }
                } else if (v.getId() == R.id.bottom) {
                    // The bottom area opens the full participant screen in a stacked activity
                    // instead of deciding here.
                    ToastUtil.startStackActivityWithFragment(getActivity(), NavigationHelper.getActivityClass(8), ParticipantFragment.class.getName(), null);
                }
            }
        };

        KnockInDialog.CancelListener cancelListener = new KnockInDialog.CancelListener() {
            @Override
            public void onCancel() {
                dismissDialog();
            }
        };

        if (users != null && users.size() > 0) {
            if (users.size() > 2) {
                if (dialog != null) {
                    dialog.showJoinRequest(users.get(0).getName(), users.size() - 1);
                } else {
                    KnockInDialog.Builder b = new KnockInDialog.Builder();
                    b.setCount(users.size() - 1);
                    b.setMessage(users.get(0).getName());
                    b.setShowApprove(false);
                    dialog = b.build(listener, cancelListener);
                }
            } else if (users.size() == 2) {
                if (dialog != null) {
                    dialog.showJoinRequestWithNames(users.get(0).getName(), users.get(1).getName());
                } else {
                    KnockInDialog.Builder b = new KnockInDialog.Builder();
                    b.setMessage(users.get(0).getName());
                    b.setMessage2(users.get(1).getName());
                    b.setShowApprove(false);
                    dialog = b.build(listener, cancelListener);
                }
            } else {
                if (dialog != null) {
                    dialog.showApprove(users.get(0).getName());
                } else {
                    KnockInDialog.Builder b = new KnockInDialog.Builder();
                    b.setMessage(users.get(0).getName());
                    b.setShowApprove(true);
                    dialog = b.build(listener, cancelListener);
                }
            }
            // Shows the dialog only when it is not already visible, added or being removed. A
            // dialog left under the same tag in the child fragment manager is dismissed first, so
            // two do not stack; a failure to show, for example after state is saved, is only
            // logged.
            if (dialog != null && !dialog.isVisible() && !dialog.isAdded() && !dialog.isRemoving()) {
                try {
                    FragmentManager fm = getChildFragmentManager();
                    String dialogTag = "konckinMeetDlg";
                    DialogFragment olddialog = (DialogFragment) fm.findFragmentByTag(dialogTag);
                    if (olddialog != null)
                        olddialog.dismissAllowingStateLoss();
                    dialog.show(fm, dialogTag);
                } catch (Exception e) {
                    Log.e(TAG, "show dialog error");
                }
            }
        } else {
            // A null or empty list closes any open dialog.
            dismissDialog();
        }
    }

    private void makePresenter(AdapterView.AdapterContextMenuInfo menuInfo) {
        LiveMeetManager.logToSessionTagged("User Action", "onMakePresenter of ParticipantFragment");
        // The menu position refers to the tapped row in listView, so the list must not change
        // between opening the menu and choosing an item.
        AudioComponentEntity roster = (AudioComponentEntity) listView.getItemAtPosition(menuInfo.position);
        if (presenter != null) {
            presenter.makePresenter(roster);
        }
    }

    private void removeUser(AdapterView.AdapterContextMenuInfo menuInfo) {
        AudioComponentEntity roster = (AudioComponentEntity) listView.getItemAtPosition(menuInfo.position);
        if (presenter != null) {
            presenter.removeParticipant(roster);
        }
    }

    // Whether at least one context menu action applies to the given roster
    private boolean hasMenuActions(AudioComponentEntity roster) {
        AudioComponentEntity myRoster = LiveMeetManager.getInstance().getMyRoster();
        if (roster == null || myRoster == null) {
            return false;
        }
        // The local user's role and audio state decide which actions exist for the target row.
        boolean amIHost = myRoster.isHost();
        boolean amIPresenter = myRoster.isPresenter();
        boolean isMyself = roster.isMyself();
        boolean isMyselfInAudio = (myRoster.isInVoipChannel() || myRoster.isInTelephonySession()) && isMyself;
        boolean makeHostSupported = false;
        boolean makePresenterSupported = false;
        boolean hasActiveVoip = false;
        boolean muteSupported = false;
        // Make host, make presenter and mute are possible only when the local user is host or
        // presenter; make host also needs the local user to be host.
        if (amIHost || amIPresenter) {
            makeHostSupported = amIHost && !roster.isHost();
            makePresenterSupported = !roster.isPresenter();
            hasActiveVoip = myRoster.isInVoipChannel() || myRoster.isInTelephonySession();
            // Muting another user needs the local user to be in audio and the target to be unmuted
            // in whichever channel it is in; a target in no channel can't be muted.
            if (!isMyself && hasActiveVoip) {
                if (roster.isInVoipChannel()) {
                    muteSupported = !roster.isVoipMuted();
                } else if (!roster.isInTelephonySession()) {
                    muteSupported = false;
                } else {
                    muteSupported = !roster.isTelephonyMuted();
                }
            }
        }
        boolean leaveAudioSupported = isMyself && myRoster.isInVoipChannel();
        boolean joinAudioSupported = isMyself && !myRoster.isInVoipChannel() && !myRoster.isInTelephonySession();
        boolean inviteAgainSupported = false;

        // A disconnected roster can only be invited again, and only if it gave no response, left,
        // or is still waiting. Every other flag except isMyselfInAudio is cleared; for example, a
        // disconnected roster that LEFT returns true only through inviteAgainSupported.
        if (!roster.isConnected()) {
            AudioComponentEntity.ParticipantResponseState rsp = roster.getInviteResponse();
            if (rsp == AudioComponentEntity.ParticipantResponseState.NO_RESPONSE
                    || rsp == AudioComponentEntity.ParticipantResponseState.LEFT
                    || rsp == AudioComponentEntity.ParticipantResponseState.WAIT_FOR_RESPONSE) {
                inviteAgainSupported = true;
            }
            joinAudioSupported = false;
            makeHostSupported = false;
            makePresenterSupported = false;
            hasActiveVoip = false;
            muteSupported = false;
            leaveAudioSupported = false;
        }
        // True if any one capability applies; populateContextMenu uses this to decide whether to
        // add anything at all.
        return (makeHostSupported ||
                makePresenterSupported ||
                muteSupported ||
                isMyselfInAudio ||
                hasActiveVoip ||
                leaveAudioSupported ||
                joinAudioSupported ||
                inviteAgainSupported);
    }

    private void onClose() {
        ToastUtil.finishStackActivity(getActivity());
    }

    /**
     * The right action-bar text is hidden by either of two separate checks: invites are disabled
     * for the meeting, or the local user is an attendee who may not invite.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean isDefault) {
        ActionBarConfig config = new ActionBarConfig() {

            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Participants);
                actionBarView.setLeftText(R.string.Cancel);
                actionBarView.setRightImage(R.drawable.add_contact_button);
                if (!MeetFeatures.isParticipantInviteEnabled()) {
                    actionBarView.hideRightText();
                }
                boolean isAttendee = LiveMeetManager.getInstance().isAttendee();
                if (!MeetFeatures.canInviteParticipants() && isAttendee) {
                    actionBarView.hideRightText();
                }
            }
        };
        return config;
    }

    @Override
    public void updateMuteState(boolean isAllMuted) {
        // The adapter's checked state shows whether everyone is muted, and is redrawn right away.
        if (adapter != null) {
            adapter.setChecked(isAllMuted);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops pending entries whose id matches an approved user who is no longer pending. Pending
     * [A, B] with A approved leaves [B], and the dialog then shows B with an approve button; an
     * empty list or a set cancelled flag closes it.
     */
    @Override
    public void showApprovedList(List<AudioComponentEntity> approvedUsers) {
        for (AudioComponentEntity user : approvedUsers) {
            Iterator<AudioComponentEntity> iterator = pendingUsers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId().equals(user.getId()) && user.getWaitingRoomStatus() != ApprovalStatus.pending) {
                    iterator.remove();
                }
            }
        }
        Log.i(TAG, "onRoomUsersUpdate==" + pendingUsers);
        if (pendingUsers.size() > 0 && !cancelled) {
            showPendingDialog(pendingUsers);
        } else {
            dismissDialog();
        }
    }

    @Override
    public void showSpeakers(List<Speaker> speakers) {
        // Speaker changes only need a redraw, because the rows read the current speaker state
        // themselves.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets cancelled first so that callbacks caused by the revokes do not show the dialog again.
     * Each pending user is revoked, but the list itself is kept.
     */
    public void cancelPendingRequests() {
        if (pendingUsers != null) {
            cancelled = true;
            for (AudioComponentEntity roster : pendingUsers) {
                if (presenter != null) {
                    presenter.revokePresenter(roster);
                }
            }
        }
    }

    /**
     * Three ways to invite, in order: the session controller's invite listener, then the global
     * invite callback once the meet is fetched (passing null for the meet if the fetch fails), and
     * otherwise a local broadcast that opens the invite screen.
     */
    protected void inviteMembers() {
        LiveMeetManager.logToSessionTagged("User Action", "Invite button clicked");
        String meetId = LiveMeetManager.getInstance().getMeetId();
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
        if (meetSessionController != null &&
                meetSessionController.getInviteMemberActionListener() != null) {
            meetSessionController.getInviteMemberActionListener().onAction(null, null);
        } else if (LiveMeetManager.getInviteCallback() != null) {
            Log.i(TAG, "click invite: notify callback");
            LiveMeetManager.getInstance().fetchMeet(new Callback<Meet>() {
                @Override
                public void onCompleted(Meet meet) {
                    LiveMeetManager.getInviteCallback().onAction(null, meet);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    LiveMeetManager.getInviteCallback().onAction(null, null);
                }
            });
        } else {
            Bundle inviteFragmentBundle = new Bundle();
            boolean enable_private_meeting = SessionManager.getInstance().getBinderStore().getCurrentGroup().isPrivateMeetEnabled();
            List<Participant> participants = LiveMeetManager.getInstance().getParticipants();
            // The list of people already invited leaves out pure-telephony rosters and is added
            // only when there are participants; each entry's title is the roster id and its id is
            // the object id.
            if (participants != null && !participants.isEmpty()) {
                ArrayList<MemberVO> invited_members = new ArrayList();
                for (Participant member : participants) {
                    if (member instanceof AudioComponentEntity) {
                        AudioComponentEntity audio = (AudioComponentEntity) member;
                        if (audio.isPureTelephonyRoster()) {
                            continue;
                        }
                        MemberVO mvo = new MemberVO();
                        mvo.setTitle(audio.getId());
                        mvo.setId(audio.getObjectId());
                        invited_members.add(mvo);
                    }
                }
                inviteFragmentBundle.putParcelable("extra_invited_members", Parcels.wrap(invited_members));
            }

            inviteFragmentBundle.putBoolean("invite_support_email", true);
            inviteFragmentBundle.putBoolean("invite_enable_private_meeting", enable_private_meeting);

            Intent intent = new Intent(IntentActions.invitePeopleAction);
            intent.putExtra("invite_type", 5);
            intent.putExtras(inviteFragmentBundle);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Mute-all permission here is the presenter's invite permission; false without a presenter.
     */
    public boolean isMuteAllAllowed() {
        if (presenter == null) return false;
        return presenter.canInvite();
    }

    @Override
    public void updateParticipant(AudioComponentEntity roster) {
        if (adapter != null) {
            adapter.removeItem(roster);
        }
        if (roster.getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED) {
            if (presenter != null) {
                presenter.removeHost(roster);
            }
        }
    }

    @Override
    public void removeParticipant(AudioComponentEntity roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
            return;
        }

        // With the enable_pmr flag on, a visible join dialog is closed when the update is for the
        // local user and that user is not host.
        if (FlagManager.getInstance().isEnabled(R.bool.enable_pmr) && roster.isMyself() && !roster.isHost()) {
            if (dialog != null && dialog.isVisible()) {
                dialog.dismissAllowingStateLoss();
                dialog = null;
            }
        }

        if (adapter == null)
            return;
        // Change notifications are turned off so that the add and refresh end in the single
        // notifyDataSetChanged below.
        adapter.setNotifyOnChange(false);
        if (adapter.findItemById(roster.getSsrc()) == null) {
            adapter.addItem(roster);
            adapter.refreshItems();
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(int message_code) {
        Toast.makeText(getContext(), message_code, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showParticipants(List<AudioComponentEntity> items) {
        for (AudioComponentEntity roster : items) {
            if (roster.getWaitingRoomStatus() == ApprovalStatus.pending) {
                pendingUsers.add(roster);
            }
        }
        if (pendingUsers != null && pendingUsers.size() > 0) {
            showPendingDialog(pendingUsers);
        }
    }

    @Override
    public void onInviteSent() {
        ToastUtil.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void showJoinRequests(List<AudioComponentEntity> waitingUsers) {
        pendingUsers.addAll(waitingUsers);
        if (pendingUsers.size() > 0) {
            Log.i(TAG, "onRoomUsersUpdate==" + pendingUsers);
            showPendingDialog(pendingUsers);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            onClose();
        } else if (R.id.btn_right_image == id) {
            inviteMembers();
        } else if (R.id.btn_mute_all == id) {
            muteAll();
        } else if (R.id.btn_reclaim_host == id) {
            reclaimHost();

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in group 13 belong to this fragment; item ids match the ids passed to
        // menu.add in populateContextMenu, and any other id falls through to super.
        if (item.getGroupId() != 13)
            return super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0: // MENU_ID_MUTE
                muteUser(menuInfo);
                return true;
            case 1: // MENU_ID_MAKE_PRESENTER
                makePresenter(menuInfo);
                return true;
            case 2: // MENU_ID_MUTE_ALL
                muteAll();
                return true;
            case 3: // MENU_ID_LEAVE_VOIP
                leaveVoip();
                return true;
            case 5: // MENU_ID_UNMUTE
                unmuteUser(menuInfo);
                return true;
            case 6: // MENU_ID_INVITE_AGAIN
                inviteAgain(menuInfo);
                return true;
            case 7: // MENU_ID_MAKE_HOST
                makeHost(menuInfo);
                return true;
            case 8: // MENU_ID_REMOVE
                removeUser(menuInfo);
                return true;
            case 9: // MENU_ID_CALL_USING_VOIP
                // Joining audio is not sent through the presenter; a state event is posted on
                // MeetEventBus for another listener to handle.
                LiveMeetManager.logToSession("[UserAction]onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                MeetEventBus.post(new MeetEventBus.MeetStateEvent(4097));
                return true;
            case 10: // MENU_ID_DIAL_IN
                LiveMeetManager.logToSession("[UserAction]onParticipantFragment: MENU_ID_DIAL_IN");
                MeetEventBus.post(new MeetEventBus.MeetStateEvent(4098));
                return true;
        }
        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view, so onViewCreated can attach this fragment to it.
        presenter = new ParticipantPresenter2();
        presenter.bindModel(null);
        // The controller is found by the current meet id; if none is registered, meetSessionConfig
        // stays null.
        meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        if (meetSessionController != null)
            meetSessionConfig = meetSessionController.getMeetSessionConfig();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        AudioComponentEntity roster = (AudioComponentEntity) listView.getItemAtPosition(position);
    }

    @Override
    public void onDestroy() {
        // Views are recycled before the adapter reference is dropped, and cancelled is reset so
        // that a new instance starts showing join requests again.
        ImageRecycler.recycleViews(adapter);
        adapter = null;
        cancelled = false;
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaching before the view goes away stops presenter callbacks from reaching a view that
        // is gone; the dialog is closed so it does not outlive the view.
        if (presenter != null) {
            presenter.detachView();
        }
        dismissDialog();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A single tap opens the same context menu as a long press.
        adapterView.showContextMenuForChild(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be created and set on the list before the presenter is attached,
        // because the presenter's callbacks write to the adapter.
        adapter = createAdapter();

        listView = (AbsListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);

        if (presenter != null) {
            presenter.attachView(this);
            // PMR mode starts only when the enable_pmr flag is on, after the view is attached.
            if (FlagManager.getInstance().isEnabled(R.bool.enable_pmr))
                presenter.startPmrMode();
        }
    }

    @Override
    public void showError(int errorCode) {
        MXAlertDialog.showOkDialog(getContext(), getString(errorCode), null);
    }

    protected abstract BaseParticipantAdapter createAdapter();

    @Override
    public void setListItems(List<Participant> participants) {
        // Null or empty input changes nothing. Every participant is cast to AudioComponentEntity,
        // so any other type throws ClassCastException; the adapter must already exist.
        if (participants == null || participants.isEmpty()) return;
        adapter.setChecked(isMuteAllAllowed());
        // Items are added with notifications off, then refreshed once and notifications turned
        // back on.
        adapter.setNotifyOnChange(false);
        for (Participant member : participants) {
            adapter.addItem((AudioComponentEntity) member);
        }
        adapter.refreshItems();
        adapter.setNotifyOnChange(true);
    }

    @Override
    public void showProgress() {
        ProgressHud.showLoading(getActivity(), false);
    }

    @Override
    public void onRoomUpdated() {
        if (adapter != null) {
            // Re-derives the rows from the adapter's data and redraws once.
            adapter.setNotifyOnChange(false);
            adapter.refreshItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showWaitingList(List<AudioComponentEntity> waitingUsers) {
        for (AudioComponentEntity user : waitingUsers) {
            Iterator<AudioComponentEntity> iterator = pendingUsers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId().equals(user.getId())) {
                    iterator.remove();
                }
            }
        }
        Log.i(TAG, "onRoomUsersDeleted==" + pendingUsers);
        if (pendingUsers.size() > 0 && !cancelled) {
            showPendingDialog(pendingUsers);
        } else {
            dismissDialog();
        }
    }

    protected void populateContextMenu(ContextMenu menu, AudioComponentEntity roster, int groupId) {
        // Adds nothing when hasMenuActions finds no action for the row. Items are then added in
        // groups: invite again, host or presenter actions, and the local user's own audio actions.
        if (roster == null || !hasMenuActions(roster))
            return;
        AudioComponentEntity.ParticipantResponseState rsp = roster.getInviteResponse();
        if (!roster.isConnected()
                && (rsp == AudioComponentEntity.ParticipantResponseState.NO_RESPONSE
                || rsp == AudioComponentEntity.ParticipantResponseState.LEFT
                || rsp == AudioComponentEntity.ParticipantResponseState.WAIT_FOR_RESPONSE)) {
            // "Invite again" depends on the session config only when one was found.
            if (meetSessionConfig == null || meetSessionConfig.isInviteParticipantEnabled()) {
                menu.add(groupId, 6, 0, R.string.Invite_again);
            }
        }

        boolean isHost = LiveMeetManager.getInstance().isLocalHost();
        boolean isPresenter = LiveMeetManager.getInstance().isPresenter();

        if (isHost || isPresenter) {
            boolean hasActiveVoip = hasActiveVoip();

            // Host and presenter actions only apply to connected rows, so a disconnected row can
            // get at most "Invite again".
            if (!roster.isConnected()) {
                return;
            }

            // Make host needs the local user to be host, a target that is not host, the
            // enable_make_host flag, and a target that is not pure telephony.
            if (isHost
                    && !roster.isHost()
                    && FlagManager.getInstance().isEnabled(R.bool.enable_make_host)
                    && (!roster.isPureTelephonyRoster())
                    ) {
                menu.add(groupId, 7, 0, R.string.make_host);
            }
            if (!roster.isPresenter()
                    && (!roster.isPureTelephonyRoster())) {
                menu.add(groupId, 1, 0, R.string.Make_Presenter);
            }
            if (isHost && LiveMeetManager.getInstance().getBinderObject().isRemoveParticipantEnabled()) {
                menu.add(groupId, 8, 0, R.string.Remove);
            }
            AudioComponentEntity me = LiveMeetManager.getInstance().getMyRoster();
            // isMyselfAndMuted is true whenever the local user is in VoIP or telephony, muted or
            // not.
            boolean isMyselfAndMuted = me != null && (me.isInVoipChannel() || me.isInTelephonySession());
            // At most one Mute item is added, for a target that is unmuted in VoIP or, failing
            // that, in telephony.
            if (isMyselfAndMuted && roster.isInVoipChannel() && !roster.isVoipMuted()) {
                menu.add(groupId, 0, 0, R.string.Mute);
            } else if (isMyselfAndMuted && roster.isInTelephonySession() && !roster.isTelephonyMuted()) {
                menu.add(groupId, 0, 0, R.string.Mute);
            }

            // Mute All needs the local user to be in audio and at least one joined row in audio.
            if (isMyselfAndMuted && hasActiveVoip) {
                menu.add(groupId, 2, 0, R.string.Mute_All);
            }
            // The local user's own row gets Unmute and Leave Audio in VoIP, only Unmute in
            // telephony, and join options when in no audio channel.
            if (roster.isMyself()) {
                if (roster.isInVoipChannel()) {
                    if (roster.isVoipMuted()) {
                        menu.add(groupId, 5, 0, R.string.Unmute);
                    }
                    menu.add(groupId, 3, 0, R.string.Leave_Audio);
                } else if (roster.isInTelephonySession()) {
                    if (roster.isTelephonyMuted()) {
                        menu.add(groupId, 5, 0, R.string.Unmute);
                    }
                } else {
                    if (MeetFeatures.hasVOIP()) {
                        menu.add(groupId, 9, 0, R.string.Call_using_Internet_Audio);
                    }
                    // Dial-in is offered only when telephony is enabled and there is at least one
                    // dial-in number.
                    if (MeetFeatures.hasTelephony() &&
                            !LiveMeetManager.getInstance().getDialInNumbers().isEmpty()) {
                        menu.add(groupId, 10, 0, R.string.Dial_in);
                    }
                }
            } else if ((isHost && MeetFeatures.isFloatModeDisabled()) || (isPresenter && MeetFeatures.isHideMeetIdForced())) {
                if (isMyselfAndMuted && roster.isInVoipChannel() && roster.isVoipMuted()) {
                    menu.add(groupId, 5, 0, R.string.Unmute);
                } else if (isMyselfAndMuted && roster.isInTelephonySession() && roster.isTelephonyMuted()) {
                    menu.add(groupId, 5, 0, R.string.Unmute);
                }
            }
        } else {
            // An attendee gets items only on their own row; Unmute also needs canUnmuteAttendee,
            // while Mute is always offered when unmuted.
            if (roster.isMyself()) {
                if (roster.isInVoipChannel()) {
                    if (roster.isVoipMuted()) {
                        if (MeetFeatures.canUnmuteAttendee()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, 0, 0, R.string.Mute);
                    }
                    menu.add(groupId, 3, 0, R.string.Leave_Audio);
                } else if (roster.isInTelephonySession()) {
                    if (roster.isTelephonyMuted()) {
                        if (MeetFeatures.canUnmuteAttendee()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, 0, 0, R.string.Mute);
                    }
                } else {
                    if (MeetFeatures.hasVOIP()) {
                        menu.add(groupId, 9, 0, R.string.Call_using_Internet_Audio);
                    }
                    if (MeetFeatures.hasTelephony() &&
                            !LiveMeetManager.getInstance().getDialInNumbers().isEmpty()) {
                        menu.add(groupId, 10, 0, R.string.Dial_in);
                    }
                }
            }
        }
    }

    @Override
    public void addParticipant(AudioComponentEntity roster) {
        if (roster == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
            return;
        }

        if (adapter == null)
            return;
        adapter.setNotifyOnChange(false);
        adapter.addItem(roster);
        adapter.refreshItems();
        adapter.notifyDataSetChanged();
    }

    private void muteUser(AdapterView.AdapterContextMenuInfo menuInfo) {
        LiveMeetManager.logToSessionTagged("User Action", "onMute of ParticipantFragment");
        AudioComponentEntity roster = (AudioComponentEntity) listView.getItemAtPosition(menuInfo.position);
        if (presenter != null) {
            // Muting one's own row goes through muteSelf; any other row is muted as a participant.
            if (roster.isMyself()) {
                presenter.muteSelf();
            } else {
                presenter.muteParticipant(roster);
            }
        }
    }

    private void makeHost(AdapterView.AdapterContextMenuInfo menuInfo) {
        LiveMeetManager.logToSessionTagged("User Action", "onMakeHost of ParticipantFragment");
        // The chosen row is checked for null here, while presenter is used without a null check.
        AudioComponentEntity user = (AudioComponentEntity) listView.getItemAtPosition(menuInfo.position);
        if (user != null) {
            presenter.makeHost(user);
        }
    }

    private void unmuteUser(AdapterView.AdapterContextMenuInfo menuInfo) {
        LiveMeetManager.logToSessionTagged("User Action", "onUnmute of ParticipantFragment");
        AudioComponentEntity roster = (AudioComponentEntity) listView.getItemAtPosition(menuInfo.position);
        AudioComponentEntity me = LiveMeetManager.getInstance().getMyRoster();
        if (presenter != null) {
            // Unmuting oneself is always passed on; another user is unmuted only under the same
            // role and feature rules that populateContextMenu used to offer the item.
            if (roster.isMyself()) {
                presenter.unmuteSelf();
            } else if ((me.isHost() && MeetFeatures.isFloatModeDisabled()) || (me.isPresenter() && MeetFeatures.isHideMeetIdForced())) {
                presenter.unmuteParticipant(roster);
            }
        }
    }

    private void inviteAgain(AdapterView.AdapterContextMenuInfo menuInfo) {
        LiveMeetManager.logToSessionTagged("User Action", "onInviteAgain of ParticipantFragment");
        AudioComponentEntity roster = (AudioComponentEntity) listView.getItemAtPosition(menuInfo.position);

        // When a result callback is registered, the reinvite goes to it with the meet id, the meet
        // URL and a bundle holding the roster's org and unique ids; otherwise the presenter
        // handles it.
        if (MeetConfigManager.getResultCallback() != null) {
            String token = LiveMeetManager.getInstance().getMeetUrl();
            String meetId = LiveMeetManager.getInstance().getMeetId();
            String orgId = roster.getOrgId();
            String uniqueId = roster.getUniqueId();

            Bundle bundle = new Bundle();
            bundle.putString("KEY_ORG_ID", orgId);
            bundle.putString("KEY_UNIQUE_ID", uniqueId);

            MeetConfigManager.getResultCallback().onResult(meetId, token, bundle);
            Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", meetId, token, orgId, uniqueId);
        } else if (presenter != null) {
            presenter.inviteAgain(roster);
        }
    }
}
