/*
 * Stores the callbacks and settings a host app attaches to one chat, and builds the chat screen
 * fragment for that chat. The constructor registers the controller with ActionListenerManager,
 * keyed by the chat id and the ChatController simple name, so other code can look it up by chat.
 * cleanup clears most listeners, removes that registration and drops the fragment and extra tabs.
 * createChatFragment creates a BinderFragment whose arguments hold the chat's UserBinder and the
 * tab index chosen earlier through switchTab. openPage, openTodo, scrollToFeed and closeTodoDetail
 * forward to the last fragment created, and do nothing when there is none.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class ChatControllerImpl implements ChatController {
    /**
     * Log tag taken from the simple class name, so renaming the class changes the tag seen in
     * logs.
     */
    private static final String TAG = ChatControllerImpl.class.getSimpleName();

    /**
     * Fixed for the controller's lifetime; its id is the registration key used in both the
     * constructor and cleanup, and createChatFragment casts it to ChatImpl to reach the
     * UserBinder.
     */
    private final Chat chat;

    /**
     * Most recently created fragment; null before createChatFragment runs and after cleanup, which
     * is why every navigation method checks it first.
     */
    private BinderFragment chatFragment;
    private ChatController.OnCallTappedListener callButtonListener;

    private OnChatContentFilteredListener chatContentFilteredListener;

    private EventListener<Chat> copyFileEventListener;

    private EventListener<Chat> moveFileEventListener;

    private EventListener<Void> onChatDeletedEventListener;

    private EventListener<Long> onMessageHistoryBeyondPermissionEventListener;

    private EventListener<Void> onUserStorageExceededEventListener;

    private EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener;

    private EventListener<UploadFilesData> uploadFilesDataEventListener;

    private OnResendRelationInviteListener resendRelationInvitationListener;

    private OnResendRelationInviteCallback resendInviteCallback;

    private ChatConfig chatConfig;

    private ActionListener<User> memberAvatarClickedActionListener;

    private ActionListener<User> memberAvatarLongClickedActionListener;

    private ActionListener<Void> moreFilesActionListener;

    private ActionListener<Void> addFilesActionListener;

    private ActionListener<TransactionData> onTransactionButtonClickedActionListener;

    private ActionListener<User> onMissedCallClickedActionListener;

    private ActionListener<ShareData> shareActionListener;

    private ActionListener<Todo> openTodoActionListener;

    private ActionListener<Meet> joinMeetActionListener;

    private ActionListener<Meet> editMeetActionListener;

    private ActionListener<ApiCallback<Boolean>> twoFactorAuthActionListener;

    private ChatMessageTextFilter chatMessageTextFilter;

    /**
     * The list reference is kept as passed to setExtraTabs and handed back by getExtraTabs; it is
     * null until set and again after cleanup.
     */
    private List<ChatTab> extraTabs;

    private ActionListener<UserBinder> resendInvitationActionListener;

    // the selected tab index
    private int selectedTabIndex = 0;

    public ChatControllerImpl(final Chat chatVO) {
        // The id of the chat passed in is read right away for registration, so the chat must not
        // be null here.
        this.chat = chatVO;

        // register ChatController to each object
        ActionListenerManager.getInstance().putObject(chatVO.getId(), ChatController.class.getSimpleName(), this);
    }

    /**
     * clean up the chat controller
     */
    @Override
    public void cleanup() {
        // Passing null to each setter resets that field; the same setters used by the host app are
        // reused so cleanup follows the same path as a normal unset.
        setChatConfig(null);

        setCopyFileEventListener(null);
        setMoveFileEventListener(null);
        setAddFilesActionListener(null);
        setMemberAvatarClickedActionListener(null);
        setMemberAvatarLongClickedActionListener(null);
        setMoreFilesActionListener(null);
        setShareActionListener(null);
        setOnChatDeletedEventListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOnUserStorageExceededEventListener(null);

        setOpenTodoActionListener(null);
        setJoinMeetActionListener(null);
        setChatMessageTextFilter(null);
        setUploadFilesDataEventListener(null);
        set2FAActionListener(null);
        setOnMembersChangedEventListener(null);
        setOnTransactionButtonClickedActionListener(null);
        setOnMissedCallClickedActionListener(null);

        // unregister me from each object
        ActionListenerManager.getInstance().removeObject(chat.getId(), ChatController.class.getSimpleName());
        // With the reference dropped, later openPage, openTodo, scrollToFeed and closeTodoDetail
        // calls log or return false instead of reaching a fragment that is gone.
        chatFragment = null;

        // Extra tabs are cleared here as well, so a caller reading getExtraTabs after cleanup gets
        // null.
        extraTabs = null;
    }

    @Override
    public boolean closeTodoDetail() {
        // Returns false when no fragment exists; otherwise the result is whatever the fragment's
        // dismissTodoDetail reports.
        if (chatFragment != null) {
            return chatFragment.dismissTodoDetail();
        }
        return false;
    }

    @Override
    public Fragment createChatFragment() {
        Log.i(TAG, "createChatFragment() called");
        // Both failure paths return null instead of throwing, so callers must handle a null
        // fragment.
        if (chat == null) {
            Log.i(TAG, "Chat item is null!");
            return null;
        }
        // The cast requires the chat to be a ChatImpl; any other Chat implementation makes this
        // line throw ClassCastException.
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        if (userBinder == null) {
            Log.e(TAG, "createChatFragment: can't find UserBinder.");
            return null;
        }
        Bundle bundle = new Bundle();
        BinderVO vo = new BinderVO();
        vo.setBinder(userBinder);
        // Parcels.wrap from Parceler turns the BinderVO into a Parcelable so it can be stored in
        // the Bundle.
        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        // The tab index is copied into the arguments at creation time, so a switchTab call made
        // afterward does not affect a fragment that already exists.
        bundle.putInt("arg_jump_to_tab", selectedTabIndex);
        // Each call builds a new fragment and overwrites the stored reference; navigation calls
        // then reach only the newest one.
        chatFragment = new BinderFragment();
        chatFragment.setArguments(bundle);
        Log.i(TAG, "createChatFragment() returned: " + chatFragment);
        return chatFragment;
    }

    /**
     * The getters below return the stored callbacks as they are, which is null when never set or
     * after cleanup.
     */
    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFactorAuthActionListener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    public OnCallTappedListener getCallButtonListener() {
        return callButtonListener;
    }

    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    public OnChatContentFilteredListener getChatContentFilteredListener() {
        return chatContentFilteredListener;
    }

    public ChatMessageTextFilter getChatMessageFilter() {
        return chatMessageTextFilter;
    }

    public EventListener<Chat> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    public ActionListener<Meet> getEditMeetActionListener() {
        return editMeetActionListener;
    }

    public List<ChatTab> getExtraTabs() {
        return extraTabs;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    public ActionListener<User> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public EventListener<Chat> getMoveFileEventListener() {
        return moveFileEventListener;
    }

    public EventListener<Void> getOnChatDeleteEventListener() {
        return onChatDeletedEventListener;
    }

    public EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener() {
        return onMembersChangedEventListener;
    }

    public EventListener<Long> getOnMessageHistoryBeyondPermissionEventListener() {
        return onMessageHistoryBeyondPermissionEventListener;
    }

    public ActionListener<User> getOnMissedCallClickedListener() {
        return onMissedCallClickedActionListener;
    }

    /**
     * Paired with the deprecated setter below; both still read and write the same field.
     */
    @Deprecated
    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return onTransactionButtonClickedActionListener;
    }

    public EventListener<Void> getOnUserStorageExceededEventListener() {
        return onUserStorageExceededEventListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public ActionListener<UserBinder> getResendInvitationActionListener() {
        return resendInvitationActionListener;
    }

    public OnResendRelationInviteCallback getResendInviteCallback() {
        return resendInviteCallback;
    }

    public OnResendRelationInviteListener getResendRelationInvitationListener() {
        return resendRelationInvitationListener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    @Override
    public void openPage(String pageId) {
        Log.i(TAG, "openPage() called with: pageId = {}", pageId);
        if (chatFragment == null) {
            Log.i(TAG, "openPage(), BinderFragment is null");
            return;
        }
        chatFragment.openPage(pageId);
    }

    @Override
    public void openTodo(String todoId) {
        Log.i(TAG, "openTodo() called with: todoId = {}", todoId);
        if (chatFragment == null) {
            Log.i(TAG, "openTodo(), BinderFragment is null");
            return;
        }
        chatFragment.openTodo(todoId);
    }

    @Override
    public void scrollToFeed(String feedId) {
        Log.i(TAG, "scrollToFeed() called with: feedId = {}", feedId);
        if (chatFragment == null) {
            Log.i(TAG, "scrollToFeed(), BinderFragment is null");
            return;
        }
        chatFragment.openFeed(feedId);

    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener) {
        this.twoFactorAuthActionListener = actionListener;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> addFilesActionListener) {
        this.addFilesActionListener = addFilesActionListener;
    }

    @Override
    public void setChatConfig(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    @Override
    public void setChatContentFilteredListener(OnChatContentFilteredListener listener) {
        this.chatContentFilteredListener = listener;
    }

    @Override
    public void setChatMessageTextFilter(ChatMessageTextFilter filter) {
        this.chatMessageTextFilter = filter;
    }

    @Override
    public void setCopyFileEventListener(EventListener<Chat> copyFileEventListener) {
        this.copyFileEventListener = copyFileEventListener;
    }

    /**
     * cleanup does not call this setter, so an edit-meet listener stays set until replaced.
     */
    public void setEditMeetActionListener(ActionListener<Meet> editMeetActionListener) {
        this.editMeetActionListener = editMeetActionListener;
    }

    @Override
    public void setExtraTabs(List<ChatTab> tabs) {
        extraTabs = tabs;
    }

    @Override
    public void setJoinMeetActionListener(ActionListener<Meet> joinMeetActionListener) {
        this.joinMeetActionListener = joinMeetActionListener;
    }

    @Override
    public void setMemberAvatarClickedActionListener(
            ActionListener<User> memberAvatarClickedActionListener) {
        this.memberAvatarClickedActionListener = memberAvatarClickedActionListener;
    }

    @Override
    public void setMemberAvatarLongClickedActionListener(
            ActionListener<User> memberAvatarLongClickedActionListener) {
        this.memberAvatarLongClickedActionListener = memberAvatarLongClickedActionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener) {
        this.moreFilesActionListener = moreFilesActionListener;
    }

    @Override
    public void setMoveFileEventListener(EventListener<Chat> moveFileEventListener) {
        this.moveFileEventListener = moveFileEventListener;
    }

    @Override
    public void setOnCallButtonListener(OnCallTappedListener onCallTappedListener) {
        this.callButtonListener = onCallTappedListener;
    }

    @Override
    public void setOnChatDeletedEventListener(EventListener<Void> onChatDeletedEventListener) {
        this.onChatDeletedEventListener = onChatDeletedEventListener;
    }

    @Override
    public void setOnMembersChangedEventListener(
            EventListener<List<ChangedChatMemberInfo>> listener) {
        this.onMembersChangedEventListener = listener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(
            EventListener<Long> onMessageHistoryBeyondPermissionEventListener) {
        this.onMessageHistoryBeyondPermissionEventListener =
                onMessageHistoryBeyondPermissionEventListener;
    }

    @Override
    public void setOnMissedCallClickedActionListener(ActionListener<User> actionListener) {
        this.onMissedCallClickedActionListener = actionListener;
    }

    @Override
    public void setOnResendRelationInviteCallback(OnResendRelationInviteCallback callback) {
        this.resendInviteCallback = callback;
    }

    @Override
    public void setOnResendRelationInviteListener(OnResendRelationInviteListener listener) {
        this.resendRelationInvitationListener = listener;
    }

    @Override
    @Deprecated
    public void setOnTransactionButtonClickedActionListener(
            ActionListener<TransactionData> onTransactionButtonClickedActionListener) {
        this.onTransactionButtonClickedActionListener = onTransactionButtonClickedActionListener;
    }

    @Override
    public void setOnUserStorageExceededEventListener(
            EventListener<Void> onUserStorageExceededEventListener) {
        this.onUserStorageExceededEventListener = onUserStorageExceededEventListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener) {
        this.openTodoActionListener = openTodoActionListener;
    }

    /**
     * This resend-invitation listener is not reset in cleanup either.
     */
    public void setResendInvitationActionListener(
            ActionListener<UserBinder> resendInvitationActionListener) {
        this.resendInvitationActionListener = resendInvitationActionListener;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> shareActionListener) {
        this.shareActionListener = shareActionListener;
    }

    @Override
    public void setUploadFilesDataEventListener(
            EventListener<UploadFilesData> uploadFilesDataEventListener) {
        this.uploadFilesDataEventListener = uploadFilesDataEventListener;
    }

    @Override
    public void switchTab(int tabIndex) {
        Log.i(TAG, "switchTab() called with: tabIndex = {}", tabIndex);
        // Values outside 0 to 2 are ignored and the previous index kept: after switchTab(2) then
        // switchTab(5), the index stays 2, and switchTab(-1) likewise leaves it unchanged.
        if (tabIndex <= 2 && tabIndex >= 0) {
            selectedTabIndex = tabIndex;
        }
    }
}
