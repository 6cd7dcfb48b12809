package com.belrazo.binder.ui.chat;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.annotation.view.ContactDetailsFragment;
import com.belrazo.binder.fileopen.ShareController;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.selectfiles.SelectFilesFragment;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.MXAlertDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.conversation.ConversationDetailCallback;
import com.belrazo.binder.ui.emoji.EmojiFragment;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.flow.AudioPlayer;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.util.DownloadUtil;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.VCardUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import ezvcard.VCard;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.parceler.Parcels;

public class ChatFragment extends PresenterFragment<ChatView> implements ChatPanelView, View.OnClickListener, View.OnFocusChangeListener, ChatFeedAdapter2.OnItemActionListener, View.OnTouchListener, AudioPlayer.PlaybackListener, EmojiPicker.EmojiPickerListener, EmojiFragment.EmojiHelperListener, PendingClientBinder.ResendClickListener, AcdStatusPresenter.MentionListener {
    private View emptyView;
    private LinearLayout inputBar;
    private ConversationDetailCallback conversationAdapter;
    private TextView dateText;
    private TextView headerText;
    private FlexibleRichTextView richTextView;
    private TextView recordTimerText;
    private BrandingImageButton brandingButton;
    private View emptyView2;
    private View loadingView;
    private View footerView2;
    private View inputDivider;
    private Button sendButton;
    private ImageButton voiceButton;
    private EmojiconAutoMentionedTextView inputEditText;
    private UserBinder chatInfo;

    private boolean editMode;

    private int inputMode = 2;
    private boolean isRecording;
    private Feed replyTarget = null;
    private String draftText = null;
    private float lastScrollY = 0;

    private RelativeLayout rootLayout;

    ChatFeedAdapter messageAdapter;

    private Feed focusedMessage = null;
    private ChatControllerImpl chatController;

    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    @Override
    public void onAction(ChatFeedAdapter2.ActionType type, DecoratedFeed feed, View view, Object obj) {
        switch (type) {
            case AUDIO:
                sendToFlow(feed);
                break;
            case AVATAR:
                openMemberProfile(feed);
                break;
            case AVATAR_LONG:
                handleAvatarLongClick(feed, view);
                break;
            case PAGE:
                dispatchFeedAction(feed.getFeed(), PageType.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                dispatchFeedAction(feed.getFeed(), PageType.EDIT_PAGE);
                break;
            case VIDEO:
                openAttachment(feed.getFeed());
                break;
            case EMAIL_RESOURCE:
                // obj must be a non-null Integer here, because both handlers turn it into an int
                // index.
                openEmailResource(feed.getFeed(), (Integer) obj);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareEmailResource(feed.getFeed(), (Integer) obj);
                break;
            case TODO:
                openTodoDetail(obj);
                break;

            case TODO_ACTIVITIES:
                showTodoActivities(obj);
                break;
            case ALL_PINNED_ITEMS:
                onViewReady();
                break;
            case NOTE:
                openRecordingPage(feed.getFeed());
                break;
            case CONTAINER_LONG:
                showContextMenuWith2FA(feed, view);
                break;
            case BEGINNING_ADD_MEMBERS:
                //Beginning message: Add people to board
                if (conversationAdapter != null) {
                    // The fragment arguments must hold a "UserBinderVO" parcel.
                    BinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                    conversationAdapter.addMembers(binderVO.getUserBinder().getBinder());
                }
                break;
            case BEGINNING_ADD_SERVICE:
                //Beginning message: open the service website
                URL website = null;
                try {
                    website = new URL("http://www.chatapp.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                ToastUtil.openUrl(BinderSdkController.getAppContext(), website);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (presenter != null) {
                    presenter.scrollToBottom();
                }
                break;
            case BEGINNING_EDIT:
                //Beginning message: edit description
                showDescriptionEditor((String) obj);
                break;
            case PLAY_MEET_RECORDING: {
                String uri = feed.getFeed().getSessionRecordingUrl();
                if (uri != null) {
                    ToastUtil.openFileChecked(BinderSdkController.getAppContext(), uri);
                } else {
                    Log.e("chat_fragment", "PLAY_MEET_RECORDING, uri is null");
                }
                break;
            }
            case JOIN_MEET: {
                if (feed == null) {
                    Log.e("chat_fragment", "JOIN_MEET, feed is null");
                    break;
                }
                Feed f = feed.getFeed();
                if (f == null) {
                    Log.e("chat_fragment", "JOIN_MEET, originalFeed is null");
                    break;
                }
                UserBinder chat = f.getMeet();
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    MeetImpl meet = new MeetImpl(chat);
                    chatController.getJoinMeetActionListener().onAction(null, meet);
                    // The host listener fully takes over joining. Returning here leaves the
                    // keyboard as it is. Without a listener this case does nothing except hide the
                    // keyboard.
                    return;
                }
                break;
            }
            case CANCEL_UPLOADING: {
                if (feed == null) {
                    break;
                }
                showCancelUploadDialog(feed.getFeed());
                break;
            }
            case MXBUTTON: {
                if (feed == null) {
                    break;
                }

                // MX buttons must carry String tags, or these casts throw. tag_key_1 selects the
                // behaviour, and the other three are passed on to postComment in the order key 3,
                // key 2, key 4.
                String tag2 = (String) view.getTag(R.id.tag_key_1);
                String tag3 = (String) view.getTag(R.id.tag_key_2);
                String tag4 = (String) view.getTag(R.id.tag_key_3);
                String tag5 = (String) view.getTag(R.id.tag_key_4);
                Log.e("chat_fragment", "MxButton:" + tag2 + " -- " + tag3);
                if ("bot_account_link".equals(tag2)) {
                    // account_link
                    if (presenter != null) {
                        presenter.onFeedReplyClicked(feed.getFeed());
                    }
                } else if ("bot_postback".equals(tag2)) {
                    // postback
                    if (presenter != null) {
                        presenter.postComment(feed.getFeed(), tag4, tag3, tag5, BinderSdkController.getInstance().getDomainUrl());
                    }
                } else if ("callback".equals(tag2)) {
                    // no action for callback buttons
                }
                break;
            }
            case SIGN: {
                SignatureFile file = feed.getFeed().getOriginalSignatureFile();

                // Deleted signature files are not opened, and the keyboard is left as is.
                if (file.isDeleted()) {
                    return;
                }

                Binder2 binderInfo = feed.getFeed().getUserInfo();
                NavigationHelper.navigateToSignFileFromSdk(getContext(), binderInfo, file, false);
                break;
            }
            case FLOW_ATTACHMENT:
                openPageForEntity(feed.getFeed(), PageType.NORMAL_PAGE);
                break;
            case TODO_ATTACHMENT:
                openPage(feed.getFeed(), PageType.NORMAL_PAGE);
                break;
            case FLOW:
                openFlow(feed, false);
                break;
            case FLOW_SHOW_KEYBOARD:
                openFlow(feed, true);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openFeedResource(feed.getFeed(), PageType.NORMAL_PAGE);
                break;
            case SHOW_CONTACT_DETAILS:
                BoardFile contact = feed.getFeed().getFile();
                if (contact != null) {
                    Bundle bundle = new Bundle();
                    BinderFileVO binderFileVO = new BinderFileVO();
                    binderFileVO.setBinderFile(contact);
                    bundle.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
                    ToastUtil.startStackActivityWithFragment(getContext(), MXStackActivity.class, ContactDetailsFragment.class.getName(), bundle);
                }
                break;
            case SAVE_CONTACT:
                VCard vCard = (VCard) view.getTag(R.id.tag_key_2);
                VCardUtil.shareVCard(getActivity(), vCard);
                break;
            case INITIATE_AUDIO_CALL: {
                // Missed call icon tapped
                if (feed.getFeed().getUserInfo().isAcd()) {
                    return;
                }
                BoardMember boardMember = feed.getFeed().getMeet().getOwner();

                // Missed Call Button
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(boardMember));
                    break;
                }
                boolean isHandled = false;
                if (chatController != null && chatController.getCallButtonListener() != null) {
                    Log.i("chat_fragment", "click miss call button: notify callback");
                    isHandled = chatController.getCallButtonListener().onCallTapped(view, new ChatImpl(chatInfo));
                }

                // Offer to call back when no listener handled the tap
                if (SessionManager.getInstance().getSessionCallback().isCallEnabled() && !isHandled) {
                    showCallBackDialog(boardMember);
                }
                break;
            }
            default:
                break;
        }
        // Hide the keyboard after any item action
        ToastUtil.hideKeyboardForView(getActivity(), (View) inputEditText);
    }

    /**
     * Ignored while a voice message is recording. A host avatar listener replaces the built-in
     * behaviour entirely. Otherwise the author is mentioned unless the feed is hidden, and the
     * input bar is shown either way.
     */
    private void handleAvatarLongClick(DecoratedFeed feed, View anchor) {
        if (feed == null || isRecording) {
            return;
        }
        if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
            BoardMember boardMember = feed.getFeed().getActor2();
            chatController.getMemberAvatarLongClickedActionListener().onAction(anchor, new UserImpl(boardMember));
            return;
        }
        if (!feed.isHidden()) {
            mentionUser(feed.getFeed());
        }
        inputBar.setVisibility(View.VISIBLE);
        if (!isDefaultInputStyle() && canRecordVoice()) {
            inputDivider.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the send button's space in the layout while the
            // record button is shown.
            sendButton.setVisibility(View.INVISIBLE);
            voiceButton.setImageResource(R.drawable.chat_action_record);
        }
    }

    private void shareEmailResource(Feed feed, int fileIndex) {
        if (feed == null) {
            Log.e("chat_fragment", "onEmailResourceShareClick(), feed is null");
            return;
        }
        // getEmailResource reads the list size without a null check, so a null attachment list
        // must be caught before calling it.
        if (feed.getEmailAttachmentFiles() == null) {
            return;
        }

        BinderFileResource resource = getEmailResource(feed, fileIndex);
        onResourceAction(feed, resource);
    }

    private void showTodoActivities(Object obj) {
        if (conversationAdapter != null) {
            Task task = (Task) obj;
            conversationAdapter.showTodoActivities(task);
        }
    }

    /**
     * Returns null for a null feed or an index outside 0..size-1. For example, with 3 attachments,
     * index 3 or -1 gives null. When the feed is non-null, its attachment list must be non-null.
     */
    private BinderFileResource getEmailResource(Feed feed, int index) {
        BinderFileResource resource = null;
        if (feed != null && index >= 0) {
            List<BinderFileResource> resources = feed.getEmailAttachmentFiles();
            if (index < resources.size()) {
                resource = resources.get(index);
            }
        }
        return resource;
    }

    /**
     * Opens the flow's base object. Deleted pages and deleted signature files are ignored, while a
     * BoardFile is opened without a deletion check. Any other entity type does nothing.
     */
    private void openFeedResource(Feed feed, PageType pageType) {
        if (feed == null) return;
        ActionItem2 item2 = feed.getFlow();
        if (item2 == null) return;
        EntityBase item = item2.getBaseObject();
        if (null == item) return;

        if (item instanceof Page2) {
            if (!((Page2) item).isDeleted()) {
                openPage(feed, pageType, item);
            }
        } else if (item instanceof SignatureFile) {
            SignatureFile file = (SignatureFile) item;

            if (file.isDeleted()) {
                return;
            }
            Binder2 binderInfo = feed.getUserInfo();
            NavigationHelper.navigateToSignFileFromSdk(getContext(), binderInfo, file, false);
        } else if (item instanceof BoardFile) {
            openPage(feed, pageType, item);
        }
    }

    /**
     * Only pages and board files with a known binder are opened. clearFlowState runs only once
     * every check has passed, so a rejected call leaves the flow state intact.
     */
    private void openPage(Feed feed, PageType pageType, EntityBase file) {
        if (feed == null || pageType == null || file == null) {
            return;
        }
        if (!(file instanceof Page2 || file instanceof BoardFile)) {
            return;
        }
        Binder2 binderInfo = feed.getUserInfo();
        if (binderInfo == null) {
            return;
        }

        clearFlowState();
        switch (pageType) {
            case NORMAL_PAGE:
                NavigationHelper.navigateToPageView2(getActivity(), binderInfo, file);

                break;
            case COMMENT_PAGE:
                NavigationHelper.navigateToCommentAtPageView2(getActivity(), binderInfo, null, file);
                break;
            case ANNOTATE_PAGE:
                NavigationHelper.navigateToAnnotationAtPageView2(getActivity(), binderInfo, file, false);
                break;
            case EDIT_PAGE:
                NavigationHelper.navigateToEditAtPageView2(getActivity(), binderInfo, file, false);
                break;
            case RECORDING_PAGE:
                NavigationHelper.navigateToAutoRecordingAtPageView2(getActivity(), binderInfo, file);
                break;
            default:
                break;
        }
    }

    /**
     * clearReplyTarget must run before replyTarget is assigned, because clearing afterwards would
     * wipe the feed being edited. Editing mode is switched on even when the checks below then
     * return early, leaving the input untouched.
     */
    private void startTextEdit(final DecoratedFeed feed, final BinderItem2 target) {
        clearReplyTarget();
        Feed editedFeed = replyTarget = feed.getFeed();
        if (inputMode == 0) {
            resetChatOption();
        }
        setEditingMode(true);

        if (editedFeed == null || inputEditText == null || target == null) {
            return;
        }
        draftText = EntityUtils.getDisplayName(target);
        updateInputVisibility(true);
        inputEditText.setText(draftText);
        // The cursor goes to the end of the text, e.g. position 5 for "hello".
        inputEditText.setSelection(draftText.length());
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.requestFocus();
                ToastUtil.showKeyboard(inputEditText.getContext(), inputEditText);
            }
        }, 200);
    }

    /**
     * Long press on a message opens the context menu, but first asks the board's 2FA listener when
     * one exists and the feed passes isSuccessStatus. If 2FA reports false or fails, no menu is
     * shown. A null feed skips the check and opens the menu directly.
     */
    private void showContextMenuWith2FA(final DecoratedFeed feed, final View view) {
        Log.i("chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", feed, view);

        if (feed == null) {
            getActivity().openContextMenu(view);
            return;
        }
        //On long press check whether 2FA (Two Factor Authentication) is required on this board
        //if yes, dont popup context menu till 2FA is successfully completed
        //if no, open context menu right away
        String boardId = feed.getFeed().getBoardId();
        // The controller is looked up by the message's own board id rather than using
        // chatController, so the 2FA listener is the one registered for the board that owns the
        // message.
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(boardId, "ChatController");
        if (controller != null && controller.get2FAActionListener() != null && isSuccessStatus(feed)) {
            controller.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i("chat_fragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result);
                    //2FA is successful, open context menu as on long press
                    if (result) {
                        getActivity().openContextMenu(view);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("chat_fragment", "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i("chat_fragment", "check2FABeforeShowContextMenu: No 2FA required");
            //2FA is not required on this board, open context menu as on long press
            getActivity().openContextMenu(view);
        }
    }

    /**
     * Both buttons report to this fragment. The object and item ids travel in the dialog extras so
     * the click handler can tell which feed to delete, and the tag tells the dialogs apart.
     */
    private void showDeleteFileDialog(Feed feed, String tag) {
        if (feed == null) {
            return;
        }

        MXAlertDialog.Builder builder = new MXAlertDialog.Builder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Dlg_title_delete_file);
        String message = BinderSdkController.getLocalizedString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(BinderSdkController.getLocalizedString(R.string.Delete), this);
        builder.setNegativeButton(BinderSdkController.getLocalizedString(R.string.Cancel), this);

        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);

        super.showDialog(builder.create(), tag);
    }

    @Override
    public void showChatDetails(BoardFile binderFile, List<Page2> selectedPages, String binderId, String subjectLine, String msgBody) {
        // The share flow starts only when validateInput returns false. The presenter must also be
        // an ItemLoader, given the casts below.
        if (presenter != null) {
            if (!presenter.validateInput(binderId, subjectLine, msgBody)) {
                // release() comes first so state from an earlier share does not carry over into
                // this one.
                ShareController.getInstance().release();
                ShareController.getInstance().setFileBrowser((ItemLoader) presenter);
                ShareController.getInstance().setActivity(getActivity());
                FileInfoUtils.sendFileEvent((ItemLoader) presenter, binderFile, binderId);
            }
        }
    }

    @Override
    public void showInviteDialog(Feed feed, String summary, String email, String binderId) {
        if (presenter != null) {
            if (!presenter.validateInput(summary, email, binderId)) {
                ShareController.getInstance().release();
                ShareController.getInstance().setFileBrowser((ItemLoader) presenter);
                ShareController.getInstance().setActivity(getActivity());
                ShareController.getInstance().setTarget(feed.getResource());
                // The first flag is false for meet feeds.
                ShareController.getInstance().showShareOptions(!feed.isMeetFeed(), false, summary, 2);
            }
        }
    }

    @Override
    public void showAttachment(String id, String text, BoardFile childFile) {
        DownloadUtil.downloadFile(getActivity(), Uri.parse(id.toString()), text);

        ActivityLogReporter.sendFileDownloaded(childFile);
    }

    /**
     * Scrolls to the message if the adapter already holds it. A position of -1 means it is not
     * loaded yet. In that case, and only for file actions, the feed is remembered and the
     * presenter is asked for the timestamp around its sequence. focusedMessage is cleared once the
     * message is found.
     */
    @Override
    public void updateStatus(EntityBase file, boolean fileAction) {
        if (file == null) {
            return;
        }

        String binderId = "";

        int index = 0;

        if (file instanceof Feed) {
            Feed bFile = (Feed) file;
            binderId = bFile.getBoardId();
            index = messageAdapter.findPositionById(bFile.getId());
        }

        // Updates for another binder are dropped, so this chat never scrolls to a foreign message.
        if (!binderId.equals(getBinderVO().getBinderId())) {
            Log.w("chat_fragment", "scrollToFeed: not this binder, skip!");
            return;
        }

        if (index != -1) {
            scrollToPositionWhenLaidOut(index);
            focusedMessage = null;
        } else if (fileAction) {
            focusedMessage = (Feed) file;
            presenter.updateTimestamp(null, focusedMessage.getFeedSequence());
            presenter.dismissLoading();
        }
    }

    private void openFlow(DecoratedFeed feed, boolean openKeyboard) {
        // Document-image feeds never open a flow.
        if (feed == null || feed.isDocumentImage()) {
            return;
        }
        Feed f = feed.getFeed();
        NavigationHelper.navigateToFeedFlow(getActivity(), f, openKeyboard);
    }

    @Override
    public void showPopup(View view) {
        if (chatController != null && chatController.getResendInvitationActionListener() != null) {
            BinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            view.setTag(this);
            chatController.getResendInvitationActionListener().onAction(view, binderVO.getUserBinder());
        }
    }

    @Override
    public void onTimeChanged(long timeInMilli) {
        if (presenter != null) {
            presenter.showHistoryLimit(timeInMilli);
        }
    }

    /**
     * A copy action is added only when there are attachments. Logged-in users get the binder
     * picker. Others get the file selector, told to jump straight to folder selection. The same
     * UserBinderVO parcel is forwarded in both cases.
     */
    private void openBinderSelector(Feed itemObject, List<BoardFile> attachments, List<Page2> pages) {
        if (itemObject == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getBinderId());
        bundle.putInt("action_module", 2);
        if (attachments != null && !attachments.isEmpty()) {
            bundle.putString("action_type", "action_copy_feed_resource");
            bundle.putInt("action_id", 124);

            if (this.presenter != null) {
                presenter.showFiles(attachments);
            }
        }

        bundle.putBoolean("only_show_folders", true);
        bundle.putBoolean("show_create_binder", FlagManager.getInstance().isEnabled(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", hasPendingAction());
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));

        if ((presenter != null && presenter.isLoggedIn())) {
            ToastUtil.startStackActivityWithTag(getActivity(), NavigationHelper
                    .getActivityClass(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            ToastUtil.startStackActivityWithTag(getActivity(), NavigationHelper
                    .getActivityClass(8), SelectFilesFragment.class.getName(), bundle, SelectFilesFragment.TAG);
        }
    }

    private void openEmailResource(Feed feed, Integer fileIndex) {
        // A null feed comes back as a null resource, so feed.getUserInfo() below is only reached
        // with a non-null feed.
        BinderFileResource resource = getEmailResource(feed, fileIndex);
        if (resource == null) {
            Log.e("chat_fragment", "No resource");
            return;
        }
        BoardFile childFile = resource.getResourceFile();
        if (childFile != null)
            NavigationHelper.navigateToPageView2(getActivity(), feed.getUserInfo(), childFile);
    }

    private void onResourceAction(Feed feed, BinderFileResource resource) {
        if (presenter != null) {
            presenter.showOwnerInfo(feed, resource);
        }
    }

}
