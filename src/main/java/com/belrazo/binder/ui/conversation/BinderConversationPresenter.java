/*
 * Runs the conversation screen for one binder. bindModel builds a loading service, a chat content
 * sender and a file service around a Binder2 keyed by the board id. attachView then shows progress
 * and asks for the load, and the BinderListener callbacks fill in the title, the member list, the
 * peer and the call button. Actions from the view (calls, meets, invitations, whiteboards, and
 * uploads of files, URIs, images, video and locations) become service calls whose async callbacks
 * touch the view only while it is non-null. Batch uploads share the pendingUploads counter. When a
 * ChatControllerImpl is registered for the binder, member changes, filtered content, uploads and
 * the more-files action go to it instead.
 */
package com.belrazo.binder.ui.conversation;

import com.squareup.otto.Subscribe;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.ActionEvent;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.service.AgentService;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderItemService;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.util.EntityFilterUtils;
import com.belrazo.binder.util.LocalBoardUtils;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.CallStarter;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConnectionStatusHelper;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.FileNameUtils;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.ReminderVO;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * The view field used throughout comes from BasePresenter. ConversationListener supplies the
 * actions the view triggers, and BinderApi.BinderListener supplies the load and member callbacks
 * that the service sends after setBinderListener in bindModel.
 */
public class BinderConversationPresenter extends BasePresenter<ConversationView, UserBinder> implements ConversationListener, BinderApi.BinderListener {
    /**
     * Log tag shared by the Log calls in this class.
     */
    private static final String TAG;
    /**
     * The UserBinder passed to bindModel. Its board id keys binderModel and the chat controller
     * lookup, and its meet state decides isBinderStarted. Methods that read it assume bindModel
     * has run.
     */
    private UserBinder binder;
    /**
     * Starts with only the object id set in bindModel. The loading requested by attachView fills
     * it. It is then read for the direct-conversation flag, the members, the read-only state and
     * the updated time passed to the chat controller.
     */
    private Binder2 binderModel;
    /**
     * Created by createConversationService in bindModel and nulled in cleanup. Most callers check
     * it for null, so calls made after cleanup do nothing.
     */
    private BinderApi service;
    /**
     * Sends the file, URI, image and page-range content. cleanup nulls it, so a name lookup that
     * completes after teardown skips the send.
     */
    private ChatSender chatContentCreator;
    /**
     * Lists a folder's files for findNextFileName. When it is null, a name resolves to null, and
     * callers that need a non-empty name send nothing.
     */
    private SignatureService subFileSubscriber;
    /**
     * The other member in a direct conversation, or the member found by startAudioCall.
     * onPagesChanged clears it when a direct chat drops below two members, and cleanup clears it
     * too.
     */
    private BoardMember peerMember;
    /**
     * Local member list. subscribeAllMembers replaces it, onPagesRemoved2 appends to it, and
     * onPagesChanged prunes it. Its size feeds updateMemberCount and the one-visible-member check
     * in updateCallButton.
     */
    private List<BoardMember> members;
    /**
     * Files of the current batch still outstanding. Each success, failure or missing file
     * decrements it, and onFilesUploaded fires once it is zero or less. Example: three paths with
     * one missing start at 3, drop to 2 at once, and reach 0 after the other two callbacks.
     */
    private int pendingUploads = 0;
    /**
     * Optional controller looked up in attachView. When present it gets the member-change events,
     * the filtered content, the upload batches and the more-files action.
     */
    private ChatControllerImpl chatController;
    /**
     * Present only while waiting for the connection after load error 3000. The listener clears it
     * after its refresh, and cleanup clears it too.
     */
    private ConnectionStatusHelper retryTask;
    /**
     * Read only by the two setting flags. When the map is null or lacks a key, the matching flag
     * is true.
     */
    private Map<String, String> settings;

    static {
        TAG = "c";
    }

    /**
     * Decides whether the call button is shown. The checks run in priority order. A started binder
     * hides it. A member list with exactly one visible member hides it. A direct conversation
     * shows it only if a peer with a non-empty user id is known and the setting allows it. Any
     * other conversation needs both ConversationUtils.isCallEnabled and the setting. The method
     * does nothing until bindModel and attachView have run.
     */
    private void updateCallButton() {
        // Checking service as well as binderModel matters because cleanup nulls service but not
        // binderModel, so this check stops button updates after teardown.
        if (this.binderModel == null || this.service == null) {
            Log.w(TAG, "checkCallButton: no binder object!");
            return;
        }

        if (this.view == null) {
            Log.w(TAG, "checkCallButton: mView is null!");
            return;
        }

        if (this.isBinderStarted()) {
            this.view.setCallButtonVisible(false);
        } else if (this.members != null && EntityFilterUtils.filterVisible(this.members).size() == 1) {
            this.view.setCallButtonVisible(false);
        } else if (this.binderModel.isDirectConversation()) {
            if (this.peerMember != null && !StringUtils.isEmpty(this.peerMember.getUserId())) {
                this.view.setCallButtonVisible(this.isStartMeetFromBinderEnabled());
            } else {
                this.view.setCallButtonVisible(false);
            }
        } else {
            this.view.setCallButtonVisible(ConversationUtils.isCallEnabled(this.binderModel) && this.isStartMeetFromBinderEnabled() ? true : false);
        }

    }

    /**
     * The flag is false only when the key is present with a value other than "1". Example: "0"
     * hides the options, while a missing map or key shows them.
     */
    private boolean isBinderOptionsShown() {
        return this.settings != null && this.settings.containsKey("Show_Binder_Options") ? (this.settings.get("Show_Binder_Options").equals("1") ? true : false) : true;
    }

    private boolean isStartMeetFromBinderEnabled() {
        // Same rule for "Start_Meet_From_Binder": absent means enabled and "1" means enabled.
        // updateCallButton consults it for direct conversations and for group conversations alike.
        return this.settings != null && this.settings.containsKey("Start_Meet_From_Binder") ? (this.settings.get("Start_Meet_From_Binder").equals("1") ? true : false) : true;
    }

    /**
     * Asks the service to reload the binder. The result arrives through the BinderListener
     * callbacks: onOnlineChanged, onWarning and onSynced.
     */
    private void refreshConversation() {
        if(this.service != null) {
            // Called from attachView for the first load and again by the reconnect listener set up
            // in onError2 after error 3000.
            this.service.subscribeUserBinder(this.binder, null);
        }

    }

    /**
     * The service reports that the binder is up to date. The view navigates with no feed and
     * sequence -1. File sharing is recomputed from the loaded model's read-only state, which can
     * differ from the UserBinder check made in attachView.
     */
    @Override
    public void onSynced() {
        Log.d(TAG, "onBinderUpToDate");
        if (this.view != null) {
            this.view.navigateToFeed(null, -1L);
            this.view.setFileSharingEnabled(SessionManager.getInstance().getSessionCallback().isFileSharingEnabled() && !ConversationUtils.isReadOnly(this.binderModel));
        }

    }

    /**
     * Releases everything bindModel created and resets the upload counter. It also stops any
     * pending reconnect retry so that refreshConversation cannot fire after teardown. Fields are
     * nulled, so late callbacks that check them do nothing.
     */
    @Override
    public void cleanup() {
        // Base presenter state is released first. The rest of this method then tears down what
        // bindModel and onError2 created.
        super.cleanup();
        this.peerMember = null;
        if (this.service != null) {
            // The service is cleaned up before its reference is dropped, so it stops delivering
            // BinderListener callbacks to this presenter.
            this.service.cleanup();
            this.service = null;
        }

        this.chatContentCreator = null;
        if (this.subFileSubscriber != null) {
            this.subFileSubscriber.cleanup();
            this.subFileSubscriber = null;
        }

        // Reset so that a batch started after the presenter is reused counts from zero.
        this.pendingUploads = 0;
        if (this.retryTask != null) {
            this.retryTask.removeConnectionStateListener();
            this.retryTask = null;
        }

        // Undoes the register call in bindModel. Without it, the @Subscribe handlers for ids 123,
        // 129 and 145 would keep receiving events.
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * Returns null before bindModel has run. Otherwise it returns one ReminderVO per member from
     * listMembers(true), with the display name as title and the member id as id.
     */
    public ArrayList<IdTitlePair> getMemberVOs() {
        if (this.binderModel != null) {
            List<BoardMember> members = this.binderModel.loadMembers(true);
            ArrayList<IdTitlePair> result = new ArrayList<IdTitlePair>();
            Iterator<BoardMember> memberIterator = members.iterator();

            while (memberIterator.hasNext()) {
                BoardMember member = memberIterator.next();
                // ReminderVO serves as the IdTitlePair implementation, and showMembersToCall
                // receives this list as the member picker.
                IdTitlePair vo = new ReminderVO();
                vo.setTitle(member.getName());
                vo.setId(member.getId());
                result.add(vo);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Package-private factory, and bindModel is its only caller. A subclass in this package can
     * override it to change which BinderApi the presenter drives.
     */
    BinderApi createConversationService() {
        return new BinderServiceImpl();
    }

    /**
     * Starts a one-to-one call only when the binder has exactly two members, neither one pending,
     * and a peer other than the current user is found. Every other case opens the member picker
     * from getMemberVOs. With VoIP the call goes through startCall, and without VoIP a meet is
     * started and the peer invited. Nothing happens before bindModel.
     */
    public void startAudioCall() {
        Log.d(TAG, "startAudioCall: begin");
        if (this.binderModel != null) {
            // Example: a count of 2 where the other member is still pending sets hasMoreMember, so
            // the picker is shown instead of a call.
            if (this.binderModel.getMembersCount() == 2) {
                boolean hasMoreMember = false;
                List<BoardMember> users = this.binderModel.loadMembers(true);
                if (users != null) {
                    Iterator<BoardMember> userIterator = users.iterator();

                    while (userIterator.hasNext()) {
                        BoardMember user = userIterator.next();
                        // A pending member is never chosen as the peer. It marks the conversation
                        // as not ready for a direct call.
                        if (user.isPending()) {
                            hasMoreMember = true;
                        } else if (!user.isMyself()) {
                            this.peerMember = user;
                        }
                    }
                }

                Log.d(TAG, "startAudioCall: mPeerMember={}", this.peerMember);
                if (this.peerMember != null && !hasMoreMember) {
                    if (MeetFeatures.hasVOIP()) {
                        this.view.showCallProgress();
                        CallStarter.CallOptions options = new CallStarter.CallOptions();
                        options.binder = this.binder;
                        LiveMeetManager.getInstance().startCall(null, new UserImpl(this.peerMember), options, new ApiCallback<CallSession>() {
                            @Override
                            public void onCompleted(CallSession session) {
                                // The session goes into the shared CallSessionHolder before the
                                // view is told. It is stored even when the view has already
                                // detached.
                                CallSessionHolder.getInstance().setSession(session);
                                if (BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.onCallStarted(BinderConversationPresenter.this.peerMember);
                                    BinderConversationPresenter.this.view.hideProgress();
                                }

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.onCallFailed();
                                    BinderConversationPresenter.this.view.hideProgress();
                                }

                            }
                        });
                    } else {
                        if (this.view != null) {
                            this.view.showMeetProgress();
                        }

                        // The meet title is the R.string._Meet format filled with the current
                        // user's name from the profile settings.
                        String meetName = BinderSdkController.getFormattedString(R.string._Meet, new Object[]{MyProfileInteractorImpl.getInstance().getSettings().getName()});
                        LiveMeetManager.getInstance().startMeet(meetName, null, new LiveMeetManager.MeetCreateCallback() {
                            @Override
                            public void onMeetStarted(String meetId) {
                                InviteesVO invitees = new InviteesVO();
                                List<String> emails = new ArrayList<String>();
                                // The peer's email is added only when it is present; otherwise
                                // the user-id branch below invites the peer by user id.
                                String peerEmail = BinderConversationPresenter.this.peerMember.getEmail();
                                if (!TextUtils.isEmpty(peerEmail)) {
                                    emails.add(peerEmail);
                                }
                                invitees.setEmails(emails);
                                if (emails.isEmpty()) {
                                    List<String> userids = new ArrayList<String>();
                                    userids.add(BinderConversationPresenter.this.peerMember.getUserId());
                                    invitees.setUserIds(userids);
                                }

                                // The invitation is sent whether or not the view is still
                                // attached. Only the view updates after it depend on the view.
                                LiveMeetManager.getInstance().inviteFromVo(invitees, null, null);
                                if (BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.onMeetStarted(meetId);
                                    BinderConversationPresenter.this.view.hideProgress();
                                }

                            }

                            @Override
                            public void onMeetStartFailed(int errorCode, String errorMsg) {
                                // A failed meet start only clears the progress indicator. No error
                                // is shown here.
                                if (BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.hideProgress();
                                }

                            }
                        });
                    }
                } else {
                    this.view.showMembersToCall(this.getMemberVOs());
                }
            } else {
                this.view.showMembersToCall(this.getMemberVOs());
            }
        }

        Log.d(TAG, "startAudioCall: end");
    }

    /**
     * This listener callback only asks the view to refresh its binder info.
     */
    @Override
    public void onCleared() {
        Log.d(TAG, "onBinderUpdated");
        if (this.view != null) {
            this.view.refreshBinderInfo();
        }

    }

    /**
     * Calls one chosen member with the same options and callback handling as the VoIP branch of
     * startAudioCall. It skips the member-count, pending and VoIP checks, and the callback reports
     * this member rather than peerMember.
     */
    private void startCallWithMember(final BoardMember member) {
        if (this.view != null) {
            this.view.showCallProgress();
        }

        CallStarter.CallOptions options = new CallStarter.CallOptions();
        options.binder = this.binder;
        LiveMeetManager.getInstance().startCall(null, new UserImpl(member), options, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                CallSessionHolder.getInstance().setSession(session);
                if (BinderConversationPresenter.this.view != null) {
                    BinderConversationPresenter.this.view.onCallStarted(member);
                    BinderConversationPresenter.this.view.hideProgress();
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (BinderConversationPresenter.this.view != null) {
                    BinderConversationPresenter.this.view.onCallFailed();
                    BinderConversationPresenter.this.view.hideProgress();
                }

            }
        });
    }

    /**
     * Starts a meet attached to the binder itself. startScheduledMeet uses it when the binder's
     * meet is not running yet. A failure only hides the progress indicator.
     */
    private void startMeetForBinder(UserBinder binder) {
        if (this.view != null) {
            this.view.showMeetProgress();
        }

        LiveMeetManager.getInstance().startMeetWithBinder(binder, null, new LiveMeetManager.MeetCreateCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                if (BinderConversationPresenter.this.view != null) {
                    BinderConversationPresenter.this.view.onMeetStarted(meetId);
                    BinderConversationPresenter.this.view.hideProgress();
                }

            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMsg) {
                if (BinderConversationPresenter.this.view != null) {
                    BinderConversationPresenter.this.view.hideProgress();
                }

            }
        });
    }

    /**
     * Treats the received list as members who left. Every local member with a matching id is
     * removed, the list is sent to the chat controller as LEFT, and the call button and member
     * count are refreshed. Example: local [A, B, C] and received [B] leave [A, C] and a count of
     * 2.
     */
    @Override
    public void onPagesChanged(List<BoardMember> members) {
        Log.d(TAG, "onBinderMembersDeleted");
        if (this.members == null) {
            // An empty list is created so the size update below works even if this arrives before
            // subscribeAllMembers has completed.
            this.members = new ArrayList();
        }

        Iterator<BoardMember> oldIterator = this.members.iterator();

        while (oldIterator.hasNext()) {
            BoardMember old = oldIterator.next();
            Iterator<BoardMember> deletedIterator = members.iterator();

            while (deletedIterator.hasNext()) {
                BoardMember current = deletedIterator.next();
                if (old.getId().equals(current.getId())) {
                    // Removing through the outer iterator keeps the iteration valid. Calling
                    // this.members.remove inside the loop would break the iterator.
                    oldIterator.remove();
                }
            }
        }

        if (this.chatController != null && this.chatController.getOnMembersChangedEventListener() != null) {
            // The controller gets the full received list, including ids that were not in the local
            // list.
            this.chatController.getOnMembersChangedEventListener().onEvent(this.toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.LEFT));
        }

        // A direct chat left with fewer than two members has no peer. Clearing it before
        // updateCallButton hides the call button through the direct-conversation branch.
        if (this.binder != null && this.binder.isDirectChat() && this.members.size() < 2) {
            this.peerMember = null;
        }

        if (this.view != null) {
            this.updateCallButton();
            this.view.updateMemberCount(this.members.size());
        }

    }

    /**
     * Only refreshes the binder info shown by the view.
     */
    @Override
    public void onCompleted2() {
        Log.d(TAG, "onBinderThumbnailUpdated");
        if (this.view != null) {
            this.view.refreshBinderInfo();
        }

    }

    /**
     * The view is told the binder can no longer be shown.
     */
    @Override
    public void onDeclined() {
        Log.d(TAG, "onBinderUpdated");
        if (this.view != null) {
            this.view.onBinderUnavailable();
        }

    }

    @Override
    public void onWarning(int errorCode, String errorMessage) {
        Log.d(TAG, "onBinderLoadError, code={}, msg={}", new Object[]{errorCode, errorMessage});
        // Only code 406 marks the binder unavailable. Every other warning code is only logged.
        if (errorCode == 406) {
            if (this.view != null) {
                this.view.onBinderUnavailable();
            }

        }
    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {
        // Load failures are only logged, so the progress shown by attachView stays until another
        // callback hides it.
        Log.d(TAG, "onBinderLoadFailed, code={}, msg={}", errorCode, errorMessage);
    }

    @Subscribe
    public void onImportDesktopFiles(PayloadHolder holder) {
        // The desktop list opened from this conversation (entry mode 145) posts the folder picked.
        if (holder.getId() == 145) {
            // The tag must be a Device and the payload a Folder2. Other types make these casts
            // throw ClassCastException.
            this.importDesktopFiles((Device) holder.getTag(), (Folder2) holder.getPayload());
        }
    }

    /**
     * Does nothing while any meet is running. For a meet binder it joins the meet if it is already
     * running, or otherwise starts one bound to the binder. Any other binder is only logged.
     */
    @Override
    public void startScheduledMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetStarted()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
        } else if (binder != null && binder.isMeet()) {
            if (binder.isMeetStarted()) {
                this.joinMeet(binder);
            } else {
                // The member found here appears only in the log line. The meet is started for the
                // whole binder.
                BoardMember user = ConversationUtils.findOtherMember(binder);
                Log.d(TAG, "startScheduledMeet: peer={}", user);
                this.startMeetForBinder(binder);
            }

        } else {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
        }
    }

    /**
     * Must be called before attachView. It registers for holder events, resets the shared
     * ConversationState, and builds the service, the chat file creator and the file service around
     * a Binder2 that carries only the binder id. That model is filled in later by loading.
     */
    @Override
    public void bindModel(UserBinder binder) {
        DefaultHolders.getDefaultHolder().register(this);
        // The shared ConversationState is reset before the new binder's objects are built.
        ConversationState.reset();
        this.binder = binder;
        this.binderModel = new Binder2();
        this.binderModel.setObjectId(this.binder.getBoardId());
        this.service = this.createConversationService();
        // The listener is set before attachView requests the load, so the load callbacks have a
        // target.
        this.service.setBinderListener(this);
        this.chatContentCreator = new ChatFileCreator();
        this.chatContentCreator.resendMessage(this.binderModel);
        this.subFileSubscriber = new BinderFileServiceImpl();
        this.subFileSubscriber.requestSignature(this.binderModel, null, null);
    }

    /**
     * Called when loading finishes, and its parameter is not read. In a direct conversation the
     * first member other than the current user becomes peerMember. The view is then filled in and
     * the progress from attachView hidden. Finally all members are subscribed, and their arrival
     * replaces the local list and recomputes the call button.
     */
    @Override
    public void onOnlineChanged(boolean loaded) {
        Log.d(TAG, "The binder was loaded: {}" + this.binder.getBoardId());
        if (this.binderModel.isDirectConversation()) {
            Iterator<BoardMember> memberIterator = this.binderModel.getMembers().iterator();

            while (memberIterator.hasNext()) {
                BoardMember member = memberIterator.next();
                if (!member.isMyself()) {
                    this.peerMember = member;
                    break;
                }
            }
        }

        if (this.view != null) {
            this.view.setTitle(ConversationUtils.getBinderDisplayName(this.binderModel));
            this.view.showBinderContent();
            this.view.refreshBinderInfo();
            this.view.updateToolbar();
            this.view.setBinderOptionsVisible(this.isBinderOptionsShown());
            this.view.hideProgress();
            // members may still be null here, so the one-visible-member check is skipped until
            // subscribeAllMembers completes and calls updateCallButton again.
            this.updateCallButton();
            this.view.setFileSharingEnabled(SessionManager.getInstance().getSessionCallback().isFileSharingEnabled() && !ConversationUtils.isReadOnly(this.binderModel));
        }

        this.service.subscribeAllMembers(new Callback<List<BoardMember>>() {
            @Override
            public void onCompleted(List<BoardMember> boardMembers) {
                BinderConversationPresenter.this.members = boardMembers;
                BinderConversationPresenter.this.updateCallButton();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Treats the list as updated members. The call button is recomputed, at most once because of
     * the break, only when the current user is among them. The list goes to the chat controller as
     * UPDATED, and the local members list is not changed.
     */
    @Override
    public void onPagesAdded2(List<BoardMember> members) {
        Log.d(TAG, "onBinderMembersUpdated");
        if (members != null) {
            Iterator<BoardMember> memberIterator = members.iterator();

            while (memberIterator.hasNext()) {
                BoardMember member = memberIterator.next();
                if (member.isMyself()) {
                    this.updateCallButton();
                    break;
                }
            }
        }

        if (this.chatController != null && this.chatController.getOnMembersChangedEventListener() != null) {
            // A null list reaches the controller as an empty list through toChangedMemberInfos.
            this.chatController.getOnMembersChangedEventListener().onEvent(this.toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.UPDATED));
        }

    }

    /**
     * Treats the list as joined members. They are appended to the local list as given, reported to
     * the chat controller as JOINED, and the call button and count are refreshed. Example: a local
     * list of 2 plus 1 received gives a count of 3.
     */
    @Override
    public void onPagesRemoved2(List<BoardMember> members) {
        Log.d(TAG, "onBinderMembersCreated");
        if (this.members == null) {
            this.members = new ArrayList();
        }

        this.members.addAll(members);
        if (this.chatController != null && this.chatController.getOnMembersChangedEventListener() != null) {
            this.chatController.getOnMembersChangedEventListener().onEvent(this.toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.JOINED));
        }

        if (this.view != null) {
            this.updateCallButton();
            this.view.updateMemberCount(this.members.size());
        }

    }

    @Override
    public void onError2(int errorCode, String errorMessage) {
        Log.d(TAG, "onBinderUpToDateFailed, code={}, msg={}", new Object[]{errorCode, errorMessage});
        // Only error 3000 sets up a wait for the connection. Every other code is only logged.
        if (errorCode == 3000) {
            this.retryTask = new ConnectionStatusHelper();
            this.retryTask.addConnectionStateListener(new Callback<Integer>() {
                @Override
                public void onCompleted(Integer state) {
                    // State 1 triggers a single reload. Other states are ignored and the listener
                    // stays registered.
                    if (state == 1) {
                        BinderConversationPresenter.this.refreshConversation();
                        // The helper is removed after the reload, so a later state 1 does not
                        // reload again. The null check allows for cleanup having already cleared
                        // it.
                        if (BinderConversationPresenter.this.retryTask != null) {
                            BinderConversationPresenter.this.retryTask.removeConnectionStateListener();
                            BinderConversationPresenter.this.retryTask = null;
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }

    }

    /**
     * Forwards to the view when one is attached.
     */
    public void onPendingCleared(PayloadHolder holder) {
        if (this.view != null) {
            this.view.onPendingCleared();
        }

    }

    // An explicit name wins; otherwise the last path segment of the file path is used.
    private static String resolveFileName(String filePath, String fileName) {
        String name = "";
        if (!TextUtils.isEmpty(fileName)) {
            name = fileName;
        } else if (!TextUtils.isEmpty(filePath)) {
            // Example: an empty fileName with "docs/report.pdf" gives "report.pdf". A path without
            // a separator is used whole, and both empty give "".
            int idx = filePath.lastIndexOf(File.separator);
            if (idx >= 0) {
                name = filePath.substring(idx + 1);
            } else {
                name = filePath;
            }
        }

        return name;
    }

    /**
     * Requires bindModel to have run first, because this.binder and chatContentCreator are
     * dereferenced. Until loading finishes, file sharing is judged from the UserBinder's read-only
     * flag. The chat controller registered under this binder id is optional; when present, it
     * receives filtered-content events and takes over uploads.
     */
    @Override
    public void attachView(ConversationView conversationView) {
        // super.attachView runs first because it sets this.view, which the next lines use.
        super.attachView(conversationView);
        this.view.setFileSharingEnabled(SessionManager.getInstance().getSessionCallback().isFileSharingEnabled() && !ConversationUtils.isReadOnlyBinder(this.binder));
        this.view.showProgress();
        // The object registered under this binder id and the "ChatController" key is cast to
        // ChatControllerImpl. When none is registered, chatController stays null and the presenter
        // handles uploads itself.
        this.chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(this.binder.getBoardId(), "ChatController");
        if (this.chatController != null) {
            this.chatContentCreator.setChatContentFilteredListener(this.chatController.getChatContentFilteredListener());
        }

        // The load is requested last, after the view and the optional controller are hooked up, so
        // the callbacks find both ready.
        this.refreshConversation();
    }

    /**
     * Forwards to the view when one is attached.
     */
    public void onShowProgress(PayloadHolder holder) {
        if (this.view != null) {
            this.view.onShowProgress();
        }

    }

    /**
     * Requires both a device and a folder. It moves items from the device into the folder of the
     * binder the service currently holds, with progress shown while this runs. A fresh
     * AgentService is used for each import and cleaned up in both callbacks.
     */
    public void importDesktopFiles(Device srcDevice, Folder2 destFolder) {
        if (srcDevice != null && destFolder != null) {
            if (this.view != null) {
                this.view.showProgress();
            }

            OrgMember orgMember = MyProfileInteractorImpl.getInstance().getSettings();
            final BinderItemService itemService = new AgentService();
            // The current user's settings are passed to fetchItems before the move. The callback
            // is null, so its result is not waited for.
            itemService.fetchItems(orgMember, null);
            if (this.service != null) {
                UserBinder binder = this.service.getUserBinder();
                if (binder != null) {
                    itemService.moveItem(srcDevice, destFolder, binder.getBoardId(), new Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.d(TAG, "import desktop files - import files successfully!");
                            if (BinderConversationPresenter.this.view != null) {
                                BinderConversationPresenter.this.view.hideProgress();
                            }

                            if (itemService != null) {
                                itemService.cleanup();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + errorMessage);
                            if (BinderConversationPresenter.this.view != null) {
                                BinderConversationPresenter.this.view.hideProgress();
                            }

                            if (BinderConversationPresenter.this.view != null) {
                                BinderConversationPresenter.this.view.showError(errorCode, errorMessage);
                            }

                            if (itemService != null) {
                                itemService.cleanup();
                            }
                        }
                    });
                }
            }
        }
    }

    public void onEventHidden(PayloadHolder holder) {
        // The tag must be a non-null Boolean, because unboxing null throws. The value sets events
        // hidden, and the view gets its opposite.
        boolean hidden = (Boolean) holder.getTag();
        if (this.view != null) {
            this.view.setEventsVisible(!hidden);
        }

    }

    @Subscribe
    public void onUploadFiles(PayloadHolder holder) {
        // The file browser posts the downloaded paths and their folder as 123.
        if (holder.getId() != 123) {
            return;
        }
        // The tag is the target folder and the payload the list of file paths.
        Folder3 folder = (Folder3)holder.getTag();
        List<String> filePaths = (List)holder.getPayload();
        // When the controller has an upload listener, it receives the paths together with the
        // model's updated time, and nothing is uploaded here. Otherwise the presenter uploads them
        // itself.
        if (null != this.chatController && null != this.chatController.getUploadFilesDataEventListener()) {
            // The model and folder are bound to the session before the controller takes over, so
            // it knows where the files go.
            MeetConfigManager.bindSession(this.binderModel, folder);
            long timeStamp = this.binderModel.getUpdatedTime();
            this.chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(timeStamp, filePaths));
        } else {
            this.createFilesFromPaths(folder, filePaths);
        }

    }

    /**
     * Local binders are synced first. The resulting board's UserBinder is then fetched, and a
     * CREATE_WHITEBOARD ActionEvent carrying the folder and title is posted on EventBus; the page
     * range is not used on this path. Any other binder gets a free name from the title and sends
     * the page range into the folder.
     */
    @Override
    public void onCreateWhiteboard(final Folder3 folder, final int pageStart, final int pageEnd, final String boardTitle) {
        if (this.binder != null && this.binder.isLocal()) {
            LocalBoardUtils.syncLocalBoard(this.binder.getBoardId(), new Callback<String>() {
                @Override
                public void onCompleted(String boardId) {
                    Log.i(TAG, "syncLocalBoard: response={}", boardId);
                    InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeById(boardId, new Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder binder) {
                            Log.i(TAG, "queryBinder: success==" + binder);
                            // The event is keyed by the original binder's id and carries the
                            // synced binder returned by the lookup.
                            ActionEvent event = new ActionEvent(ActionEvent.EventType.CREATE_WHITEBOARD, BinderConversationPresenter.this.binder.getBoardId(), binder);
                            event.setDetail(folder);
                            event.setSubtitle(boardTitle);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "queryBinder: errorCode={}, message={}", errorCode, errorMessage);
                        }
                    });
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(TAG, "syncLocalBoard: errorCode={}, message={}", code, msg);
                }
            });
        } else {
            this.findNextFileName(folder, boardTitle, new Callback<String>() {
                @Override
                public void onCompleted(String url) {
                    // Skipped when cleanup has run before the name lookup finished.
                    if (BinderConversationPresenter.this.chatContentCreator != null) {
                        BinderConversationPresenter.this.chatContentCreator.sendPageRange(folder, pageStart, pageEnd, url, false, new Callback<BoardFile>() {
                            @Override
                            public void onCompleted(BoardFile file) {
                                if (BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.onWhiteboardCreated(file);
                                }

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "createWhiteboardFile, errorCode={}, message={}", errorCode, errorMessage);
                            }
                        });
                    }

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createWhiteboardFile, errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }

    }

    /**
     * True only when a binder is bound and its meet has started. updateCallButton checks this
     * first.
     */
    public boolean isBinderStarted() {
        return this.binder != null && this.binder.isMeetStarted();
    }

    /**
     * A null tag means no member was picked, so startAudioCall decides between a call and the
     * picker. Otherwise that member is called directly.
     */
    public void onStartCall(PayloadHolder holder) {
        BoardMember member = (BoardMember)holder.getTag();
        if (member == null) {
            this.startAudioCall();
        } else {
            this.startCallWithMember(member);
        }

    }

    @Subscribe
    public void onTaskEvent(PayloadHolder holder) {
        // 129: a to-do opened from search
        if (holder.getId() != 129) {
            return;
        }
        Task task = (Task)holder.getTag();
        // A null task or a detached view is ignored.
        if (task != null && this.view != null) {
            this.view.showTask(task);
        }

    }

    /**
     * Wraps each BoardMember in a ChatMemberImpl with the same status. A null or empty list gives
     * an empty list rather than null, so the controller's listener always receives a list.
     */
    private List<ChangedChatMemberInfo> toChangedMemberInfos(List<BoardMember> members, ChangedChatMemberInfo.ChangedStatus status) {
        List<ChangedChatMemberInfo> memberInfos = new ArrayList<ChangedChatMemberInfo>();
        if (members != null && !members.isEmpty()) {
            Iterator<BoardMember> memberIterator = members.iterator();

            while (memberIterator.hasNext()) {
                BoardMember entry = memberIterator.next();
                ChangedChatMemberInfo memberInfo = new ChangedChatMemberInfo(status, new ChatMemberImpl(entry));
                memberInfos.add(memberInfo);
            }
        }

        return memberInfos;
    }

    /**
     * Returns false without uploading when checkFilesQuota reports true. Otherwise an oversize
     * batch shows a warning but still uploads. The counter is set to the path count and one upload
     * starts per path. onUploadFiles ignores the result.
     */
    private boolean createFilesFromPaths(Folder3 folder, List<String> filePaths) {
        if (UsageLimits.checkFilesQuota(filePaths)) {
            return false;
        } else {
            if (FileUtils.isOverFileSizeLimit(filePaths) && this.view != null) {
                this.view.showLargeFileWarning();
            }

            // Set before the loop because missing files decrement it synchronously. Example: two
            // missing paths take it from 2 to 1 to 0, and onFilesUploaded fires inside the loop.
            this.pendingUploads = filePaths.size();

            for (int i = 0; i < filePaths.size(); ++i) {
                String filePath = filePaths.get(i);
                this.createResourceFileFromPath(folder, filePath);
            }

            return true;
        }
    }

    /**
     * Uploads like any single file and then logs a "PDF" scan activity on success.
     * uploadResourceFile already shows any error to the view, so onError here is empty.
     */
    @Override
    public void createPdfFile(Folder3 folder, String filePath, String fileName) {
        this.uploadResourceFile(folder, filePath, fileName, null, new Callback<BoardFile>() {
            @Override
            public void onCompleted(BoardFile boardFile) {
                ActivityLogReporter.sendFileScanned(boardFile, "PDF");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Resolves a free name, then sends the local path as a content message. Each outcome
     * decrements pendingUploads once and notifies the view at zero or below, failures also show
     * the error, and the result is passed on to callback. Outside a batch the counter is 0, so it
     * goes to -1 and onFilesUploaded still fires.
     */
    private void uploadResourceFile(final Folder3 folder, final String filePath, final String fileName, final ChatContent chatContent, final Callback<BoardFile> callback) {
        Log.d(TAG, "uploadResourceFile: content={}", chatContent);
        this.findNextFileName(folder, resolveFileName(filePath, fileName), new Callback<String>() {
            @Override
            public void onCompleted(String url) {
                // A null or empty name, as findNextFileName gives without a file service, sends
                // nothing.
                if (!TextUtils.isEmpty(url)) {
                    if (BinderConversationPresenter.this.chatContentCreator != null) {
                        BinderConversationPresenter.this.chatContentCreator.sendContentMessage(folder, filePath, url, false, chatContent, new Callback<BoardFile>() {
                            @Override
                            public void onCompleted(BoardFile boardFile) {
                                Log.d(TAG, "uploadResourceFile onCompleted");
                                --BinderConversationPresenter.this.pendingUploads;
                                if (BinderConversationPresenter.this.pendingUploads <= 0 && BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.onFilesUploaded();
                                }

                                if (callback != null) {
                                    callback.onCompleted(boardFile);
                                }

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                                --BinderConversationPresenter.this.pendingUploads;
                                if (BinderConversationPresenter.this.pendingUploads <= 0 && BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.onFilesUploaded();
                                }

                                if (BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.showError(errorCode, errorMessage);
                                }

                                if (callback != null) {
                                    callback.onError(errorCode, errorMessage);
                                }

                            }
                        });
                    }

                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                // A failed name lookup counts as a finished file, so the rest of the batch can
                // still complete.
                --BinderConversationPresenter.this.pendingUploads;
                if (BinderConversationPresenter.this.pendingUploads <= 0 && BinderConversationPresenter.this.view != null) {
                    BinderConversationPresenter.this.view.onFilesUploaded();
                }

                if (BinderConversationPresenter.this.view != null) {
                    BinderConversationPresenter.this.view.showError(errorCode, errorMessage);
                }

            }
        });
    }

    private void createResourceFileFromPath(Folder3 folder, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            // A path with no file behind it counts as done at once. Otherwise the batch could
            // never reach zero.
            --this.pendingUploads;
            if (this.pendingUploads <= 0 && this.view != null) {
                this.view.onFilesUploaded();
            }
        } else {
            this.createResourceFile(folder, filePath, file.getName());
        }

    }

    /**
     * Only logs and stops when checkStorageLimit reports true. Oversize video shows a warning but
     * continues. The name comes from info.name. This path does not touch pendingUploads and calls
     * onFilesUploaded directly on success and on failure.
     */
    @Override
    public void createVideoFile(final MediaPickTask.VideoInfo info, final Folder3 folder) {
        if (info != null && info.uri != null) {
            if (UsageLimits.checkStorageLimit(info.getSize())) {
                Log.w(TAG, "createVideoFile: exceed max file size!");
            } else {
                // The single size is wrapped in an array to use the array-based limit check.
                long[] sizes = new long[]{info.getSize()};
                if (FileUtils.isOverSizeLimitBytes(sizes) && this.view != null) {
                    this.view.showLargeFileWarning();
                }

                this.findNextFileName(folder, info.name, new Callback<String>() {
                    @Override
                    public void onCompleted(String url) {
                        if (!TextUtils.isEmpty(url)) {
                            if (BinderConversationPresenter.this.chatContentCreator != null) {
                                Callback<BoardFile> callback = new Callback<BoardFile>() {
                                    @Override
                                    public void onCompleted(BoardFile boardFile) {
                                        if (BinderConversationPresenter.this.view != null) {
                                            BinderConversationPresenter.this.view.onFilesUploaded();
                                        }

                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMessage);
                                        if (BinderConversationPresenter.this.view != null) {
                                            BinderConversationPresenter.this.view.onFilesUploaded();
                                            BinderConversationPresenter.this.view.showError(errorCode, errorMessage);
                                        }

                                    }
                                };
                                if (info.uri != null) {
                                    // The URI is used when present. A plain path is the fallback.
                                    BinderConversationPresenter.this.chatContentCreator.sendFileFromUri(folder, info.uri, url, false, null, callback);
                                } else if (!TextUtils.isEmpty(info.path)) {
                                    BinderConversationPresenter.this.chatContentCreator.sendContentMessage(folder, info.path, url, false, null, callback);
                                }

                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMessage);
                        if (BinderConversationPresenter.this.view != null) {
                            BinderConversationPresenter.this.view.onFilesUploaded();
                            BinderConversationPresenter.this.view.showError(errorCode, errorMessage);
                        }

                    }
                });
            }
        } else {
            Log.e(TAG, "createVideo(), info is null");
        }

    }

    /**
     * A single upload with no extra callback. It shares pendingUploads with batches.
     */
    @Override
    public void createResourceFile(Folder3 folder, String filePath, String fileName) {
        this.uploadResourceFile(folder, filePath, fileName, null, null);
    }

    @Override
    public void createFilesFromUris(List<Uri> uris, Folder3 folder) {
        // Mirrors onUploadFiles for URIs: with a controller upload listener, the URIs go there
        // with no path list. Otherwise importUris resolves and uploads them here.
        if (null != this.chatController && null != this.chatController.getUploadFilesDataEventListener()) {
            MeetConfigManager.bindSession(this.binderModel, folder);
            long timeStamp = this.binderModel.getUpdatedTime();
            this.chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(timeStamp, null, uris));
        } else {
            this.importUris(folder, uris);
        }

    }

    /**
     * Stops silently when checkFileSizeLimit reports true. The name is the last segment of
     * info.path, so info must be non-null. The original URL is passed only when it is non-empty
     * and valid. The counter is not touched, and errors are shown by both callbacks.
     */
    @Override
    public void createImageFile(final MediaPickTask.ImageInfo info, final Folder3 folder) {
        Log.d(TAG, "createImageFile(), path={}", info.path);
        if (UsageLimits.checkFileSizeLimit(info.path)) {
            return;
        }

        this.findNextFileName(folder, resolveFileName(info.path, (String)null), new Callback<String>() {
            @Override
            public void onCompleted(String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (BinderConversationPresenter.this.chatContentCreator != null) {
                        if (!TextUtils.isEmpty(info.originalUrl) && AppUiUtils.isValidUrl(info.originalUrl)) {
                            // The flag is set on the caller's ImageInfo itself, so it stays true
                            // if that object is used again.
                            info.useOriginalUrl = true;
                        }

                        BinderConversationPresenter.this.chatContentCreator.createImageFile(folder, info.path, url, info.width, info.height, info.rotation, info.useOriginalUrl ? info.originalUrl : null, false, null, new Callback<BoardFile>() {
                            @Override
                            public void onCompleted(BoardFile boardFile) {
                                Log.d(TAG, "createImageFile() onCompleted");
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "createImageFile() onError, errorCode={}, message={}", errorCode, errorMessage);
                                if (BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.showError(errorCode, errorMessage);
                                }

                            }
                        });
                    }

                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "findNextFileName() onError, errorCode={}, message={}", errorCode, errorMessage);
                if (BinderConversationPresenter.this.view != null) {
                    BinderConversationPresenter.this.view.showError(errorCode, errorMessage);
                }

            }
        });
    }

    @Override
    public void createImageFiles(List<MediaPickTask.ImageInfo> list, Folder3 folder) {
        Log.d(TAG, "createImageFiles()");
        if (list == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
        } else {
            // Each image is uploaded on its own, so the view gets no onFilesUploaded from this
            // path. An empty list does nothing, and a null list is only logged.
            if (list.size() > 0) {
                Iterator<MediaPickTask.ImageInfo> infoIterator = list.iterator();

                while (infoIterator.hasNext()) {
                    MediaPickTask.ImageInfo info = infoIterator.next();
                    this.createImageFile(info, folder);
                }
            }

        }
    }

    public void onBinderTitleChanged(PayloadHolder holder) {
        UserBinder updated = (UserBinder)holder.getTag();
        // The title changes only when the holder's binder is the same conversation as this one.
        // The payload must be a String.
        if (updated != null && this.binder != null && ConversationUtils.isSameConversationId(updated, this.binder)) {
            String title = (String)holder.getPayload();
            if (this.view != null) {
                this.view.setTitle(title);
            }
        }

    }

    @Override
    public boolean handleMoreFiles(Context context, Folder3 folder) {
        boolean handled = false;
        if (this.chatController != null && this.chatController.getMoreFilesActionListener() != null) {
            MeetConfigManager.bindSession(this.binderModel, folder);
            this.chatController.getMoreFilesActionListener().onAction(null, null);
            handled = true;
        }

        return handled;
    }

    @Override
    public void createLocationFile(final MediaPickTask.ImageInfo info, final Folder3 folder, String filePath) {
        // filePath is used whole as the name to de-duplicate, not reduced to its last segment. The
        // image is created with info.description where createImageFile passes the original URL.
        // Errors are only logged, and the counter is not touched.
        this.findNextFileName(folder, filePath, new Callback<String>() {
            @Override
            public void onCompleted(String url) {
                if (BinderConversationPresenter.this.chatContentCreator != null) {
                    BinderConversationPresenter.this.chatContentCreator.createImageFile(folder, info.path, url, info.width, info.height, info.rotation, info.description, false, null, new Callback<BoardFile>() {
                        @Override
                        public void onCompleted(BoardFile file) {
                            Log.d(TAG, "createLocationFile onCompleted(),getName {}", file.getName());
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                        }
                    });
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void inviteMembers(InviteesVO inviteesVO) {
        // Does nothing after cleanup. A failure passes its code to UsageLimits before the view
        // reports it.
        if (this.service != null) {
            this.service.inviteMembers(inviteesVO, 200, null, true, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "inviteMembers onCompleted");
                    // The owner-delegate capability is fetched only when the model allows
                    // delegation. The service is checked again because cleanup may have run before
                    // this callback. Every other path ends in onMembersInvited.
                    if (BinderConversationPresenter.this.service != null && ConversationUtils.canDelegateOwner(BinderConversationPresenter.this.binderModel)) {
                        BinderConversationPresenter.this.service.fetchOwnerCap(new Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> args) {
                                boolean value;
                                if (args.containsKey("has_board_owner_delegate")) {
                                    value = (Boolean)args.get("has_board_owner_delegate");
                                    Log.d(TAG, "fetchOwnerCap: value={}", value);
                                    if (BinderConversationPresenter.this.view != null) {
                                        // true offers the owner-delegate option instead of
                                        // completing the invite. A missing key or a failed fetch
                                        // also ends in onMembersInvited.
                                        if (value) {
                                            BinderConversationPresenter.this.view.showOwnerDelegateOption();
                                        } else {
                                            BinderConversationPresenter.this.view.onMembersInvited();
                                        }
                                    }
                                } else if (BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.onMembersInvited();
                                }

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (BinderConversationPresenter.this.view != null) {
                                    BinderConversationPresenter.this.view.onMembersInvited();
                                }

                            }
                        });
                    } else if (BinderConversationPresenter.this.view != null) {
                        BinderConversationPresenter.this.view.onMembersInvited();
                    }

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    UsageLimits.handleErrorCode(errorCode);
                    if (BinderConversationPresenter.this.view != null) {
                        BinderConversationPresenter.this.view.onInviteFailed(errorCode, errorMessage);
                    }

                }
            });
        }

    }

    /**
     * While a meet runs, the floating meet is brought to full screen only if it is this binder's
     * meet; any other running meet is only logged. Otherwise the meet is joined by id, and an
     * empty id does nothing.
     */
    @Override
    public void joinMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetStarted()) {
            if (LiveMeetManager.isCurrentMeet(binder.getMeetId())) {
                MeetFloatManager.getInstance().switchToFullScreen();
            } else {
                Log.w(TAG, "startScheduledMeet(), meet already started!");
            }

        } else {
            Log.d("CalendarPresenterImpl", "joinMeet meetId" + binder.getMeetId());
            if (!TextUtils.isEmpty(binder.getMeetId())) {
                if (this.view != null) {
                    this.view.showProgress();
                }

                LiveMeetManager.getInstance().joinMeetById(binder.getMeetId(), new LiveMeetManager.MeetStartCallback() {
                    @Override
                    public void onMeetJoined(String meetId) {
                        if (BinderConversationPresenter.this.view != null) {
                            BinderConversationPresenter.this.view.onMeetStarted(meetId);
                            BinderConversationPresenter.this.view.hideProgress();
                        }

                    }

                    @Override
                    public void onMeetJoinFailed(int errorCode, String errorMsg) {
                        // A failed join only hides progress. Waiting-state changes below are
                        // ignored.
                        if (BinderConversationPresenter.this.view != null) {
                            BinderConversationPresenter.this.view.hideProgress();
                        }

                    }

                    @Override
                    public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState meetWaitingState) {
                    }
                }, null);
            }

        }
    }

    @Override
    public void fetchEntity(String feedId, long sequence) {
        if (this.service != null) {
            this.service.fetchEntityBySequence(feedId, sequence, new Callback<EntityBase>() {
                @Override
                public void onCompleted(EntityBase result) {
                    if (BinderConversationPresenter.this.view != null && result != null) {
                        if (result instanceof Feed) {
                            Feed item = (Feed) result;
                            BinderConversationPresenter.this.view.openFeed(item);
                        } else if (result instanceof ActionItem2) {
                            ActionItem2 item = (ActionItem2) result;
                            BinderConversationPresenter.this.view.openActionItem(item);
                        } else if (result instanceof TodoItem) {
                            TodoItem item = (TodoItem) result;
                            BinderConversationPresenter.this.view.openTodoItem(item);
                        } else if (result instanceof Page2) {
                            Page2 item = (Page2) result;
                            BinderConversationPresenter.this.view.openPage(item);
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }

    }

    // Resolves a name that does not clash with the folder's files; delivers null without a file
    // service, and reports a failed listing through onError.
    private void findNextFileName(Folder3 folder, final String fileName, final Callback<String> callback) {
        if (this.subFileSubscriber == null) {
            callback.onCompleted(null);
        } else {
            this.subFileSubscriber.listFolderFiles(folder, new Callback<List<BoardFile>>() {
                @Override
                public void onCompleted(List<BoardFile> files) {
                    // The free name is computed from the complete file listing returned for the
                    // folder.
                    callback.onCompleted(FileNameUtils.getNextFileName(fileName, files));
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
                    callback.onError(errorCode, errorMessage);
                }
            });
        }

    }

    /**
     * Resolves each non-null URI to a FileInfo and drops URIs that cannot be resolved. Nameless
     * files get a random UUID name so findNextFileName has a name to start from. Returns false
     * without uploading when the cloud quota is exceeded. Otherwise it warns on oversize, sets the
     * counter and uploads each file.
     */
    private boolean importUris(final Folder3 folder, List<Uri> uris) {
        List<FileInfo> filePaths = new ArrayList<>(uris.size());
        Iterator<Uri> uriIterator = uris.iterator();

        FileInfo file;
        while (uriIterator.hasNext()) {
            Uri uri = uriIterator.next();
            if (uri != null) {
                file = FileUriHelper.getFileInfo(BinderSdkController.getContext(), uri);
                if (file != null && TextUtils.isEmpty(file.getName())) {
                    file.setName(UUID.randomUUID().toString());
                }

                if (file != null) {
                    filePaths.add(file);
                }
            }
        }

        if (UsageLimits.isCloudQuotaExceeded(filePaths)) {
            return false;
        }

        if (FileUtils.isOverSizeLimit(filePaths) && this.view != null) {
            this.view.showLargeFileWarning();
        }

        // The counter uses the number of resolved files, not uris.size(). Example: three URIs with
        // one null and one unresolvable give 1.
        this.pendingUploads = filePaths.size();
        Iterator<FileInfo> fileIterator = filePaths.iterator();

        while (fileIterator.hasNext()) {
            file = fileIterator.next();
            this.uploadFile(folder, file, null);
        }

        return true;
    }

    /**
     * A file without content is reported only through callback, as 404 "invalid file". Otherwise a
     * free name is resolved and the file sent from its URI or its path. The counter and view
     * handling match uploadResourceFile.
     */
    private void uploadFile(final Folder3 folder, final FileInfo file, final Callback<BoardFile> callback) {
        Log.d(TAG, "uploadFile(), file={}", file);
        if (!FileUtils.hasFileContent(file)) {
            Log.w(TAG, "uploadFile: invalid path");
            if (callback != null) {
                callback.onError(404, "invalid file");
            }

        } else {
            this.findNextFileName(folder, file.getName(), new Callback<String>() {
                @Override
                public void onCompleted(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        if (BinderConversationPresenter.this.chatContentCreator != null) {
                            // When both are set, the URI takes priority over the path.
                            if (file.getUri() != null) {
                                BinderConversationPresenter.this.chatContentCreator.sendFileFromUri(folder, file.getUri(), url, false, null, new Callback<BoardFile>() {
                                    @Override
                                    public void onCompleted(BoardFile boardFile) {
                                        Log.d(TAG, "uploadMXFile onCompleted");
                                        --BinderConversationPresenter.this.pendingUploads;
                                        if (BinderConversationPresenter.this.pendingUploads <= 0 && BinderConversationPresenter.this.view != null) {
                                            BinderConversationPresenter.this.view.onFilesUploaded();
                                        }

                                        if (callback != null) {
                                            callback.onCompleted(boardFile);
                                        }

                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        Log.e(TAG, "uploadMXFile() onError, errorCode={}, message={}", errorCode, errorMessage);
                                        --BinderConversationPresenter.this.pendingUploads;
                                        if (BinderConversationPresenter.this.pendingUploads <= 0 && BinderConversationPresenter.this.view != null) {
                                            BinderConversationPresenter.this.view.onFilesUploaded();
                                        }

                                        if (BinderConversationPresenter.this.view != null) {
                                            BinderConversationPresenter.this.view.showError(errorCode, errorMessage);
                                        }

                                        if (callback != null) {
                                            callback.onError(errorCode, errorMessage);
                                        }

                                    }
                                });
                            } else if (!TextUtils.isEmpty(file.getPath())) {
                                BinderConversationPresenter.this.chatContentCreator.sendContentMessage(folder, file.getPath(), url, false, null, new Callback<BoardFile>() {
                                    @Override
                                    public void onCompleted(BoardFile boardFile) {
                                        Log.d(TAG, "uploadMXFile onCompleted");
                                        --BinderConversationPresenter.this.pendingUploads;
                                        if (BinderConversationPresenter.this.pendingUploads <= 0 && BinderConversationPresenter.this.view != null) {
                                            BinderConversationPresenter.this.view.onFilesUploaded();
                                        }

                                        if (callback != null) {
                                            callback.onCompleted(boardFile);
                                        }

                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        Log.e(TAG, "uploadMXFile() onError, errorCode={}, message={}", errorCode, errorMessage);
                                        --BinderConversationPresenter.this.pendingUploads;
                                        if (BinderConversationPresenter.this.pendingUploads <= 0 && BinderConversationPresenter.this.view != null) {
                                            BinderConversationPresenter.this.view.onFilesUploaded();
                                        }

                                        if (BinderConversationPresenter.this.view != null) {
                                            BinderConversationPresenter.this.view.showError(errorCode, errorMessage);
                                        }

                                        if (callback != null) {
                                            callback.onError(errorCode, errorMessage);
                                        }

                                    }
                                });
                            }

                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "findNextFileName() onError, errorCode={}, message={}", errorCode, errorMessage);
                    // A failed name lookup counts toward the batch, so the remaining files can
                    // still complete it.
                    --BinderConversationPresenter.this.pendingUploads;
                    if (BinderConversationPresenter.this.pendingUploads <= 0 && BinderConversationPresenter.this.view != null) {
                        BinderConversationPresenter.this.view.onFilesUploaded();
                    }

                    if (BinderConversationPresenter.this.view != null) {
                        BinderConversationPresenter.this.view.showError(errorCode, errorMessage);
                    }

                }
            });
        }
    }

    /**
     * Same check and effect as onBinderTitleChanged: the title changes only for the same
     * conversation id.
     */
    public void onBinderTitleChangedForTitle(PayloadHolder holder) {
        UserBinder updated = (UserBinder)holder.getTag();
        if (updated != null && this.binder != null && ConversationUtils.isSameConversationId(updated, this.binder)) {
            String title = (String)holder.getPayload();
            if (this.view != null) {
                this.view.setTitle(title);
            }
        }

    }

    /**
     * Required by the listener and deliberately empty, so this callback changes no state.
     */
    @Override
    public void onReady() {
    }

    /**
     * Item updates are ignored by this presenter.
     */
    @Override
    public void onItemUpdate(BinderApi.ItemUpdate items) {
    }

    /**
     * Per-member progress is ignored by this presenter.
     */
    @Override
    public void onPageProgress(BoardMember member, long value) {
    }
}
