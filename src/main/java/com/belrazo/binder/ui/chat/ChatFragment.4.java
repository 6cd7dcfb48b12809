package com.belrazo.binder.ui.chat;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.event.ActionEvent;
import com.belrazo.binder.core.mention.MentionAdapter;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.SimpleAlertDialogBuilder;
import com.belrazo.binder.ui.emoji.EmojiFragment;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.flow.AudioPlayer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Chat screen: message list, input bar, voice recording and attachments. The presenter is replaced
 * every time a binder is bound, so never keep a reference to an old one.
 */
public class ChatFragment extends PresenterFragment<ChatView> implements ChatPanelView, View.OnClickListener,
        View.OnFocusChangeListener, ChatFeedAdapter2.OnItemActionListener, View.OnTouchListener, AudioPlayer.PlaybackListener, EmojiPicker.EmojiPickerListener, EmojiFragment.EmojiHelperListener, PendingClientBinder.ResendClickListener, AcdStatusPresenter.MentionListener {
    private final static String TAG = "chat_fragment";

    /**
     * Input modes; INPUT_MODE_NONE is the starting value and sendMessage restores it after every
     * send.
     */
    private static final int INPUT_MODE_TEXT = 0;
    private static final int INPUT_MODE_MEDIA = 1;
    private static final int INPUT_MODE_NONE = 2;

    /**
     * Record button states. updateRecordButton has no default case, so any other value leaves the
     * button unchanged.
     */
    private static final int RECORD_BUTTON_IDLE = 101;
    private static final int RECORD_BUTTON_START = 102;
    private static final int RECORD_BUTTON_LOCKED = 103;
    private static final int RECORD_BUTTON_STOP = 104;

    private AlertDialog activeDialog;
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private View headerView;
    private View emptyView;
    private View emptyView2;
    private FlexibleRichTextView flexibleTextView;
    private View footerView2;
    private TextView headerText;
    private SwipeRefreshLayout refreshLayout;
    ListView listView;
    private TextView dateText;

    private View divider;
    private BrandingImageButton brandingButton;
    private LinearLayout inputBar;

    private EmojiconAutoMentionedTextView inputEditText;
    private View inputDivider;
    private Button sendButton;
    private CheckableImageButton attachButton;
    private LinearLayout attachmentPanel;
    private BrandingImageButton addFileButton;
    private ImageButton voiceButton;
    private ImageView badgeImageView;
    private ImageView iconImageView;
    private TextView recordTimerText;

    private View activeTransactionsView;
    private FlexibleRichTextView activeTransactionsText;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;//You have {number} document to sign.
    private View dividerTop;
    ChatFeedAdapter messageAdapter;
    private View loadingView;
    private MentionAdapter binderSession;
    private ChatControllerImpl chatController;

    private int inputMode = INPUT_MODE_NONE;

    private long lastTimestamp = 0;
    private float downY;
    private AlphaAnimation fadeAnimation;
    private boolean editMode;

    private Page2 selectedAttachment = null;
    private Feed replyTarget = null;

    private ChatClientPendingViewModel pendingViewModel;

    private ChatConfig chatConfig;

    private float lastScrollY = 0;

    private int[] location = new int[2];
    private boolean isRecordLocked = false;
    private boolean isEditMode = false;
    private Feed focusedMessage = null;
    /**
     * When set, the next setListItems without a focused message scrolls to the newest item and
     * clears the flag, so it applies once.
     */
    private boolean isLocked = false;

    /**
     * Each ActionEvent rebinds to the event's binder, which tears down and replaces the presenter.
     */
    @Subscribe
    public void processEvents(ActionEvent events){
        UserBinder userBinder = events.getEntity();
        bindBinder(userBinder);
    }

    /**
     * Feeds are only replaced when a binder VO exists, but the adapter is notified either way. A
     * focused message wins over the scroll request, and openBinderFromArgs runs after every list
     * update.
     */
    @Override
    public void setListItems(List<Feed> data) {
        refreshLayout.setRefreshing(false);
        if (messageAdapter != null) {
            UserBinder vo = getBinderVO();
            if (vo != null) {
                messageAdapter.setFeeds(data, vo.getAccessedTime());
            }
            messageAdapter.notifyDataSetChanged();
        }

        // The unread indicator runs 1000 ms later, after this call has returned and the list has
        // had time to lay out the new rows.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator2();
            }
        }, 1000);

        // highlight focused message, else scroll to the newest one if requested
        if (focusedMessage != null) {
            highlightFeed(focusedMessage, false);
        }else if(isLocked) {
            clearList();
            isLocked = false;
        }

        openBinderFromArgs();
    }

    @Override
    public void clearList() {
        if (listView != null && messageAdapter != null) {
            int scrollPosition = getItemCount() - 1;
            listView.smoothScrollToPosition(scrollPosition);
        }
    }

    /**
     * 显示分享文件提示
     */
    private void showShareTip(View view) {
        try {
            View bubbleView = LayoutInflater.from(getContext()).inflate(R.layout.bubble_share_content, null);

            FteBubble bubbleLinearLayout = (FteBubble) bubbleView.findViewById(R.id.bubble_layout);
            BubblePopupWindow helper = new BubblePopupWindow(bubbleView, bubbleLinearLayout);
            helper.a(true);
            helper.b(true);
            helper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    PreferenceUtils.put(BinderSdkController.getAppContext(), "sharing_content_tips", false);
                }
            });
            RelativePos pos = new RelativePos(2, 1);
            // The -15dp and -30dp offsets are converted to pixels for the current screen density.
            helper.showArrowTo(view, pos, -ToastUtil.dpToPx(BinderSdkController.getAppContext(), 15), -ToastUtil.dpToPx(BinderSdkController.getAppContext(), 30));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative indexes are ignored. The listener is registered before notifyDataSetChanged so that
     * the forced layout pass triggers it; reversing the two lines can miss that pass.
     */
    private void scrollToPositionWhenLaidOut(int index) {
        if (index < 0) return;
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollOnLayoutListener(this, index));
        messageAdapter.notifyDataSetChanged(); // Force layout refresh so listener gets called
    }

    /**
     * IDLE and START look the same. Their tint depends on isEnabled() at call time, so change the
     * enabled state before calling this.
     */
    private void updateRecordButton(int state) {
        if (voiceButton == null) {
            return;
        }

        switch (state) {
            case RECORD_BUTTON_IDLE:
            case RECORD_BUTTON_START:
                voiceButton.setBackgroundDrawable(null);
                if (voiceButton.isEnabled()) {
                    voiceButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter2());
                } else {
                    voiceButton.setColorFilter(BrandingManager.getInstance().getDisableGreyColorFilter());
                }
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            case RECORD_BUTTON_LOCKED:
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter2());
                voiceButton.setBackgroundDrawable(drawable);
                voiceButton.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());

                break;
            case RECORD_BUTTON_STOP:
                // The color filter is cleared so the stop icon shows its own colors.
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);

                voiceButton.setColorFilter(null);

                break;
        }
    }

    /**
     * Switches the input bar between text and voice. The default style hides the whole input bar;
     * other styles only swap the divider, send button and icon.
     */
    private void setVoiceInputMode(boolean isVoice) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isVoice);

        if (voiceButton == null) {
            return;
        }
        if (!isVoice) {
            isEditMode = false;
            if (isDefaultInputStyle()) {
                inputBar.setVisibility(View.VISIBLE);
                // Cancels the delayed message 3 that a locked recording schedules, so it cannot
                // fire after voice mode is left.
                timerHandler.removeMessages(3);
                updateRecordButton(RECORD_BUTTON_IDLE);
            } else {
                inputDivider.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                voiceButton.setImageResource(R.drawable.chat_action_record);
            }
        } else {
            // voice input is not allowed while audio is shared in a meet
            if (LiveMeetManager.isMeetActive() && LiveMeetManager.getInstance().isAudioSharing()) {
                MXAlertDialog.showAlert(BinderSdkController.getAppContext(), BinderSdkController.getLocalizedString(R.string.Concurrent_Audio_Device), null);
                isRecordLocked = false;
                return;
            }
            isEditMode = true;
            if (isDefaultInputStyle()) {
                inputBar.setVisibility(View.INVISIBLE);
                updateRecordButton(RECORD_BUTTON_START);
                if (isRecordLocked) {
                    // Message 3 is posted 3000 ms later, and only while recording is locked.
                    timerHandler.sendEmptyMessageDelayed(3, 3000L);
                }
            } else {
                inputDivider.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                voiceButton.setImageResource(R.drawable.keyboard_emoji);
            }
            if(headerText!=null){
                headerText.setVisibility(isRecordLocked?View.VISIBLE:View.GONE);
            }
            if (attachmentPanel != null && attachButton != null && attachButton.isChecked()) {
                // Collapses the attachment panel through its normal click path, so the checked
                // state and panel stay in step.
                attachButton.performClick();
            }
        }
    }

    /**
     * Whitespace-only input is ignored, and the input is cleared even when there is no presenter.
     * When isInputMode is true, replyTarget must be set.
     */
    private void sendMessage(boolean isInputMode) {
        if (inputEditText == null) {
            return;
        }

        String data = inputEditText.getText().toString();
        if (TextUtils.isEmpty(data.trim())) {
            return;
        }
        String filterData = data;
        if (chatController != null && chatController.getChatMessageFilter() != null)
            filterData = chatController.getChatMessageFilter().filter(data);
        if (presenter != null) {
            if (isInputMode) {
                int feedType = replyTarget.getFeedType();
                // Feed type 260 goes to commentOnMeet, 605 goes to commentOnItem, and every other
                // type goes to commentOnFeed.
                if (feedType == 260) {
                    ((ChatView) presenter).commentOnMeet(replyTarget, filterData, MemberListHelper.extractMentions(filterData, binderSession.getMentionedMembers()));
                } else if (feedType == 605) {
                    ((ChatView) presenter).commentOnItem(replyTarget, filterData, MemberListHelper.extractMentions(filterData, binderSession.getMentionedMembers()));
                } else {
                    ((ChatView) presenter).commentOnFeed(replyTarget, filterData, MemberListHelper.extractMentions(filterData, binderSession.getMentionedMembers()));
                }
            } else {
                switch (inputMode) {
                    case INPUT_MODE_TEXT:
                        ((ChatView) presenter).sendText(filterData, MemberListHelper.extractMentions(filterData, binderSession.getMentionedMembers()));
                        break;
                    case INPUT_MODE_MEDIA:
                    case INPUT_MODE_NONE:
                        ((ChatView) presenter).sendTextMessage(filterData,  null, 0L, null, MemberListHelper.extractMentions(filterData, binderSession.getMentionedMembers()));
                        break;
                }
                // The typing flag is cleared only for plain sends, not for replies.
                notifyTyping(false);
            }
        }

        if (inputEditText != null) {
            inputEditText.setText("");
        }

        // reset default input mode to none
        inputMode = INPUT_MODE_NONE;
        updateInputHint();

        // clear recent timestamp
        lastTimestamp = 0;

        // Posted so the selection runs after the list has picked up the new item.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (messageAdapter != null) {
                    listView.setSelection(messageAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Entering edit mode forces text input first.
     */
    private void setEditingMode(boolean editing) {
        if (editing) {
            setVoiceInputMode(false);
            divider.setVisibility(View.VISIBLE);
            brandingButton.setVisibility(View.INVISIBLE);
            addFileButton.setVisibility(View.INVISIBLE);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.INVISIBLE);
            }
            voiceButton.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            addFileButton.setVisibility(canAddFile() ? View.VISIBLE : View.INVISIBLE);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            voiceButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
            // The 44dp margin goes on the right in the default layout and on the left otherwise.
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                params.setMargins(0, 0, ToastUtil.dpToPx(getActivity(), 44), 0);
            } else {
                params.setMargins(ToastUtil.dpToPx(getActivity(), 44), 0, 0, 0);
            }
            inputBar.setLayoutParams(params);
        }
    }

    private void notifyTyping(boolean isTyping) {
        if (presenter != null) {
            ((ChatView) presenter).setLoading(isTyping);
        }
    }

    /**
     * Type 200 is playable if any non-null attachment is playable, and null entries are skipped.
     * Type 260 needs a recording longer than zero. Every other type returns false.
     */
    private boolean hasPlayableContent(Feed feed) {
        if (feed == null) {
            return false;
        }
        int type = feed.getFeedType();
        if (type == 200) {
            List<Page2> attachments = feed.getPages();
            if (attachments != null) {
                for (Page2 attach : attachments) {
                    if (attach == null) {
                        continue;
                    }
                    if (attach.isPlayable()) {
                        return true;
                    }
                }
            }
        } else if (type == 260) {
            BinderItem2 audio = feed.getBinderItem();
            if (audio.hasRecording() && audio.getRecordingDuration() > 0) {
                return true;
            }
        }
        return false;
    }

    private void openRecordingPage(Feed feed) {
        if (feed == null) {
            return;
        }
        dispatchFeedAction(feed, PageType.RECORDING_PAGE);
    }

    /**
     * A local path is preferred. An empty local path falls back to the remote URL, and the method
     * returns if both are empty.
     */
    private void openAttachment(Feed feed) {
        if (feed == null || !hasPlayableContent(feed)) {
            return;
        }
        int type = feed.getFeedType();
        if (type == 200) {
            Page2 attach = findPlayableAttachment(feed);
            if (attach != null) {
                String file_path = attach.getLocalPath();
                Uri uri = null;
                if (TextUtils.isEmpty(file_path)) {
                    file_path = attach.getUrl();
                    uri = Uri.parse(file_path);
                } else {
                    File file = new File(file_path);
                    if (file.exists()) {
                        uri = FileUriHelper.getUriForFile(BinderSdkController.getAppContext(), file);
                    }
                }
                if (TextUtils.isEmpty(file_path)) {
                    return;
                }
                // Playback state is cleared before starting a new player.
                clearFlowState();
                int fileType = attach.getFileType();
                // File types 30 and 70 open the video player and 40 opens the audio player. Other
                // types do nothing.
                if (fileType == 30 || fileType == 70) {
                    ToastUtil.playVideo(BinderSdkController.getAppContext(), uri);
                } else if (fileType == 40) {
                    ToastUtil.playAudio(BinderSdkController.getAppContext(), uri);
                }
            }
        }
    }

    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE;
    }


    private void mentionUser(Feed feed) {
        if (inputEditText == null || feed == null || TextUtils.isEmpty(FeedMessageText.getActorName(feed))) {
            return;
        }
        // Clears any reply target so the mention goes into a plain message.
        clearReplyTarget();

        String data = String.format("@%s", FeedMessageText.getActorName(feed).trim());
        int position = inputEditText.getSelectionStart();
        Editable editable = inputEditText.getText();
        // A leading space is added only when the cursor is not at the start. "hi" with the cursor
        // at 2 becomes "hi @Ann ", with the cursor then moved to the end.
        String insertString = position > 0 ? String.format(" %s ", data) : String.format("%s ", data);
        editable.insert(position, insertString);

        if (!TextUtils.isEmpty(editable)) {
            Selection.setSelection(editable, editable.length());
        }

        // The focus and keyboard request is delayed 200 ms.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.requestFocus();
                ToastUtil.showSoftKeyboard(inputEditText.getContext(), inputEditText);
            }
        }, 200);
    }

    /**
     * Done stays disabled until the text has a non-whitespace character, and a to-do is only sent
     * with a presenter.
     */
    private void showAddToDoDialog(final Feed feed) {
        if (feed == null) {
            return;
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Add_a_To_Do_item);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLaout = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText input = (EditText) dialogLaout.findViewById(R.id.editText);
        builder.setView(dialogLaout);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.hideSoftKeyboard((Context) getActivity(), (View) input);
                String toDo = input.getText().toString();
                if (toDo.trim().length() > 0 && presenter!=null) {
                    ((ChatView) presenter).addTodo(feed, toDo, MemberListHelper.extractMentions(toDo, binderSession.getMentionedMembers()));
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //取消按钮隐藏软键盘
                ToastUtil.hideSoftKeyboard((Context) getActivity(), (View) input);
            }
        });
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // getButton only returns a button after show(), so this must stay below dialog.show().
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showCancelUploadDialog(Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String message = BinderSdkController.getLocalizedString(R.string.Msg_confirm_cancel_upload);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // objectId and itemId travel as extras so the shared click handler (this) can tell which
        // feed is meant.
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setExtras(args);
        activeDialog = builder.build();
        super.showDialog(activeDialog, "cancel_uploading_dlg");
    }

    /**
     * The old presenter is detached and cleaned up before the new one is created, so two
     * presenters never feed this view.
     */
    private void bindBinder(UserBinder binderVO) {
        if(presenter!=null){
            ((ChatView) presenter).detachView();
            presenter.cleanup();
            presenter = null;
        }

        if (getArguments() != null) {
            // The arguments are rewritten so that recreating the fragment restores the newly bound
            // binder.
            Parcelable wrapped = Parcels.wrap(BinderVO.fromBinder(binderVO));
            getArguments().putParcelable("UserBinderVO", wrapped);
        }

        presenter = new ChatPresenter();
        ((ChatView) presenter).bindModel(binderVO);
        presenter.setAutoMarkRead(true);
        // The controller is looked up by board id and may be null. In that case chatConfig keeps
        // its previous value.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderVO.getBoardId(), "ChatController");

        if(null != chatController)
        {
            chatConfig = chatController.getChatConfig();
        }

        ClientPendingViewModelFactory factory = new ClientPendingViewModelFactory(ChatClientPendingViewModel.fromBoard(binderVO.getBoard()));
        // The view model is scoped to the activity, so the provider returns an existing instance
        // if one was created before. refresh() is called on every bind.
        pendingViewModel = ViewModelProviders.of(getActivity(), factory).get(ChatClientPendingViewModel.class);
        pendingViewModel.refresh();
        ((ChatView) presenter).attachView(this);
    }

    private void showDeleteSignFileDialog(Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Dlg_title_delete_file);
        String message = BinderSdkController.getLocalizedString(R.string.Msg_delete_sign_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setExtras(args);
        super.showDialog(builder.build(), "delete_sign_file_dlg");
    }

    private void toggleFavorite(Feed feed) {
        if(presenter!=null){
            ((ChatView) presenter).setFavorite(feed, !feed.isFavorite());
        }
    }

    @Override
    public void showMemberCount(int error) {
        android.support.v7.app.AlertDialog.Builder builder = new SimpleAlertDialogBuilder(getActivity());
        // Only error 3000 gets a title and message. For any other code the dialog shows just
        // Dismiss and Retry.
        if (error == 3000) {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        }

        builder.setNegativeButton(R.string.Dismiss, null);
        builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter!=null) {
                    ((ChatView) presenter).refreshList();
                }
            }
        });
        builder.show();
    }

    @Override
    public void showUnreadCount(int unreadCount) {
        if (activeTransactionsView != null) {
            // With a count of 0 the view is hidden and the text is left as it was.
            activeTransactionsView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (activeTransactionsText !=null && unreadCount > 0) {
            if( unreadCount ==1) {
                // The branding color is passed as hex including alpha, e.g. 0xFF2196F3 becomes
                // "#ff2196f3". The plural string also takes the count as its second argument.
                String quantity = String.format(getResources().getString(R.string.you_have_one_active_transaction), "#"+ Integer.toHexString( BrandingManager.getInstance().getBrandingColor2()));
                activeTransactionsText.setText(quantity);
            }
            else {
                String quantity = String.format(getResources().getString(R.string.you_have_number_active_transaction), "#"+ Integer.toHexString(BrandingManager.getInstance().getBrandingColor2()), unreadCount);
                activeTransactionsText.setText(quantity);
            }
        }
    }

    @Override
    public void showEmptyState() {
        addFileButton.setSelected(false);
        toggleEmojiPanel();
    }

    public void showDescriptionEditor(final String defaultValue) {
        // Any previous editor with the same tag is removed in the same transaction, so only one is
        // ever shown. Adding to the back stack lets Back dismiss it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack((String) null);

        // Create and show the dialog.
        DescriptionEditorFragment newFragment = DescriptionEditorFragment.newInstance(defaultValue);
        newFragment.setPresenter(presenter);
        newFragment.show(ft, "descriptionEditor");
    }

    /**
     * Repeats the refresh steps of setListItems without touching the data. highlightFeed is called
     * even when focusedMessage is null.
     */
    @Override
    public void clearInput() {
        refreshLayout.setRefreshing(false);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator2();
            }
        }, 1000);
        highlightFeed(focusedMessage, false);
    }

    @Override
    public void scrollToBottom() {
        if (messageAdapter != null) {
            // Hidden items are dropped only while the network is available. presenter must be
            // non-null here.
            if(presenter.isNetworkAvailable())
                messageAdapter.removeHiddenItems();
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEmojiBackspace(View backspaceView) {
        if (inputEditText != null)
            EmojiFragment.backspace(inputEditText);
    }


    @Override
    public void setProgress(int pendingDocumentsCount) {
        Log.i(TAG, "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentsCount);
        if (dividerTop != null) {
            // The top divider follows the count: visible above 0, gone otherwise. The text is not
            // updated when the count is 0.
            dividerTop.setVisibility(pendingDocumentsCount>0 ? View.VISIBLE : View.GONE);
        }

        if (pendingDocumentsText !=null && pendingDocumentsCount>0) {
            if( pendingDocumentsCount ==1) {
                String quantity = String.format(getResources().getString(R.string.You_have_document_to_sign), "#"+ Integer.toHexString( BrandingManager.getInstance().getBrandingColor2()));
                pendingDocumentsText.setText(quantity);
            }
            else {
                String quantity = String.format(getResources().getString(R.string.You_have_documents_to_sign), "#"+ Integer.toHexString(BrandingManager.getInstance().getBrandingColor2()), pendingDocumentsCount);
                pendingDocumentsText.setText(quantity);
            }
        }
    }

}
