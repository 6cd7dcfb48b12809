package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * <p> SDK UCC (Universal chat client) controller</p>
 * <p> Chat controller controls the chat client in SDK, displays chat screen (input, dialogue,
 * file list)</p>
 * <p>
 * Use {@link #createChatFragment()} for the created {@link Fragment} to add it to your
 * UI/Activity
 * </p>
 */
public interface ChatController extends BaseController {
    /**
     * Chat tab constants
     */
    interface TabConstants {
        /**
         * These match the tab positions used by switchTab.
         */
        int CHAT = 0; //chat tab
        int FILE = 1; //file tab
        int TODO = 2; //todo tab
    }

    /**
     * Extra tab data
     */
    class ChatTab {
        /**
         * Both fields start as null and 0 until they are set.
         */
        private Fragment fragment;
        private int titleResId;

        public Fragment getFragment() {
            return fragment;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public void setTitleResId(int titleResId) {
            this.titleResId = titleResId;
        }
    }

    /**
     * Set the configuration for this chat session
     *
     * @param config the configurations of the UCC.
     *               Check {@link ChatConfig} for more details about it.
     * @see {@link ChatConfig}
     */
    void setChatConfig(ChatConfig config);

    /**
     * Creates a chat fragment instance to display the chat interface
     *
     * @return
     */
    Fragment createChatFragment();

    /**
     * Add extra tabs for this {@link ChatController}
     *
     * @param extraTabs
     */
    void setExtraTabs(List<ChatTab> extraTabs);

    /**
     * open page with attachment id
     *
     * @param attachmentId
     */
    void openPage(String attachmentId);

    /**
     * switch current tab
     *
     * @param index
     */
    void switchTab(int index);

    /**
     * open todo with todo id.
     *
     * @param id the id of a todo item.
     */
    void openTodo(String id);

    /**
     * Scrolls the chat list to the chat message with the given message id
     *
     * @param messageId message id
     */
    void scrollToFeed(String messageId);

    /**
     * Closes todo detail fragment or activity
     *
     * @return <code>true</code> if it is closed, or return <code>false</code> if the fragment/activity is not opened.
     */
    boolean closeTodoDetail();

    /**
     * <p> Set listener for joining meet button.<p>
     * <P> you can customized your join meet event,such as display a customized UI for join meet,or
     * do other things about join meet.
     * The UI on this button is a meet join button <p/>
     *
     * @param joinMeetActionListener, bring the {@link Meet} instance to this ActionListener
     */
    void setJoinMeetActionListener(ActionListener<Meet> joinMeetActionListener);

    /**
     * <p> Set listener for open todo item Event by clicking it in list.<p>
     *
     * @param openTodoActionListener to customized your open todo actions.
     */
    void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener);

    /**
     * Set the event listener for on chat deleted event
     *
     * @param listener
     */
    void setOnChatDeletedEventListener(EventListener<Void> listener);

    /**
     * Set the event listener for on members changed event
     *
     * @param listener
     */
    void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> listener);

    /**
     * Set the {@link OnResendRelationInviteListener} listener.
     * <p>
     * Customized api to let user to override the resend invitation action.
     * It is called when user clicks the resend relationship button in the chat list
     * <p/>
     *
     * @param listener
     */
    void setOnResendRelationInviteListener(OnResendRelationInviteListener listener);

    /**
     * Set the {@link OnResendRelationInviteCallback} listener.
     * <p>
     * It decides whether the resend invitation view can be shown.
     * <p/>
     *
     * @param callback
     */
    void setOnResendRelationInviteCallback(OnResendRelationInviteCallback callback);

    /**
     * Set the {@link OnCallTappedListener} listener.
     *
     * @param listener to customized calltoapp popup window.
     */
    void setOnCallButtonListener(OnCallTappedListener listener);

    /**
     * Set the {@link EventListener<Chat>} listener for copy file click event.
     *
     * @param listener for copy file event.
     */
    void setCopyFileEventListener(EventListener<Chat> listener);

    /**
     * Set the {@link EventListener<Chat>} listener for move file click event.
     *
     * @param listener for move file event.
     */
    void setMoveFileEventListener(EventListener<Chat> listener);

    /**
     * Set the {@link EventListener<UploadFilesData>} listener for Upload File
     *
     * @param listener
     */
    void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener);


    /**
     * set 2FA actionListener to confirm for 2FA
     *
     * @param actionListener
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener);

    /**
     * set chat message text filter.
     *
     * @param chatMessageTextFilter
     */
    void setChatMessageTextFilter(ChatMessageTextFilter chatMessageTextFilter);

    /**
     * Set the {@link ActionListener} listener for add button click event.
     *
     * @param listener for add button click event.
     */
    void setAddFilesActionListener(ActionListener<Void> listener);

    /**
     * Set the {@link ActionListener} listener for more files click event.
     *
     * @param listener for more files click event.
     */
    void setMoreFilesActionListener(ActionListener<Void> listener);

    /**
     * Set listener for message share command
     *
     * @param actionListener
     */
    void setShareActionListener(ActionListener<ShareData> actionListener);

    /**
     * Set listener for updating member information by clicking avatar.
     *
     * @param actionListener
     */
    void setMemberAvatarClickedActionListener(ActionListener<User> actionListener);

    /**
     * Set listener for updating member information by long clicking avatar.
     *
     * @param actionListener
     */
    void setMemberAvatarLongClickedActionListener(ActionListener<User> actionListener);

    /**
     * Set listener for missed call message click.
     *
     * @param listener
     */
    void setOnMissedCallClickedActionListener(ActionListener<User> listener);

    /**
     * Set listener for transaction button click.
     *
     * @param listener
     */
    void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData>
                                                             listener);

    /**
     * Set the {@link EventListener <java.lang.Void>} listener for user storage
     * exceeded.
     *
     * @param listener
     */
    void setOnUserStorageExceededEventListener(EventListener<Void> listener);

    /**
     * Set the {@link EventListener <java.lang.Long>} listener for before message history
     * start.
     *
     * @param listener
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    /**
     * set listener when chat content has been filtered.
     *
     * @param l
     */
    void setChatContentFilteredListener(OnChatContentFilteredListener l);

    /**
     * Filter for chat messages.
     */
    interface ChatMessageTextFilter {

        /**
         * Filters the text body of a chat message before it is rendered into the chat list view.
         *
         * @param msg
         *      Text message body as it is received.
         * @return filtered
         *      <code>null</code> if the text message needs to be discarded entirely
         *      or a formatted replacement text if the text message is kept.
         */
        String filter(String msg);
    }

    /**
     * Customized api to let user to override the resend invitation action.
     * It is called when user clicks the resend relationship button in the chat list
     */
    interface OnResendRelationInviteListener {

        /**
         * @param chat
         * @param user
         * @return
         * <code>true</code> will override the default action for resending delegation connect.
         * <code>false</code> will not override the default action for resending delegation connect.
         * @see OnResendRelationInviteCallback
         */
        boolean onResendRelationInvite(Chat chat, User2 user);
    }

    /**
     * Decides whether the resend invitation view can be shown.
     */
    interface OnResendRelationInviteCallback {

        /**
         * @return <code>true</code> if the resend invitation view can be shown, <code>false</code> otherwise.
         */
        boolean canShowResendInviteView();
    }

    /**
     * Customized callback for call button on call icon in message feed.
     */
    interface OnCallTappedListener {
        /**
         * if returns <code>true</code>,will not call the default popup calltoapp call button.
         * It's up to the customer to handle the Visibility and state of the view.
         * if returns <code>false</code>,will call the default popup calltoapp call button.
         *
         * @param viewClicked  the view is clicked by customer.
         * @param currentChat The Chat entity which the view belongs to.
         */
        boolean onCallTapped(View viewClicked, Chat currentChat);
    }
}
