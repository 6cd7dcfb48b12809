package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.adapter.MentionAdapter;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.fileopen.ShareController;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.emoji.EmojiFragment;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.flow.AudioPlayer;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

/**
 * Chat screen fragment. It owns the input bar, the attachment and toolbar panels and the
 * confirmation dialogs, and forwards user actions to the ChatPresenter created in onCreate.
 */
public class ChatFragment extends PresenterFragment<ChatView> implements ChatPanelView, View.OnClickListener,
        View.OnFocusChangeListener,
        ChatFeedAdapter2.OnItemActionListener, View.OnTouchListener,
        AudioPlayer.PlaybackListener, EmojiPicker.EmojiPickerListener, EmojiFragment.EmojiHelperListener,
        PendingClientBinder.ResendClickListener, AcdStatusPresenter.MentionListener  {

    private static final String ARG_CHAT_OPTION = "chat_option";
    private static int PAGE_SIZE = 20;

    private static final String TAG_DELETE_PAGES = "delete_pages_dlg";
    private static final String TAG_DELETE_FLOW_ATTACHMENT = "delete_flow_attachment_dlg";
    private static final String TAG_DELETE_TODO_ATTACHMENT = "delete_todo_attachment_dlg";
    private static final String TAG_DELETE_TODO = "delete_todo_dlg";
    private static final String TAG_DELETE_CHAT_MESSAGE = "delete_chat_message_dlg";
    private static final String TAG_DELETE_CHAT_REPLY = "delete_chat_reply_dlg";
    private static final String TAG_DELETE_PAGE_REPLY = "delete_page_reply_dlg";
    private static final String TAG_DELETE_TODO_REPLY = "delete_todo_reply_dlg";
    private static final String TAG_DELETE_PURE_TODO = "delete_pure_todo_dlg";
    private static final String TAG_CANCEL_UPLOADING = "cancel_uploading_dlg";
    private static final String TAG_DELETE_POSITION_COMMENT = "tag_delete_position_comment";
    private static final String TAG_DELETE_SIGN_FILE = "delete_sign_file_dlg";
    private static final String TAG_DIAL_MISSED_CALL = "dial_missed_call_dlg";

    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private View footerView2;
    private View emptyView2;
    /**
     * Inflated in onCreateView; loadingView lives inside it, so both are null before then.
     */
    private View headerView;             // load-more header
    private View emptyView;
    private View loadingView;
    private PendingClientBinder attachmentMenu;
    ListView listView;
    private Handler handler;

    private MentionAdapter binderSession;
    private AudioPlayer flowController;

    private LinearLayout attachmentPanel;
    private RelativeLayout rootLayout;
    private LinearLayout actionLayout;

    private BrandingImageButton addFileButton;
    private BrandingImageButton brandingButton;

    ChatFeedAdapter messageAdapter;
    // Current chat input option
    private int inputMode = 2;

    private AlertDialog activeDialog;
    /**
     * Cleared in onDestroy under the fragment's own lock, together with the handler callbacks.
     */
    private Map<BoardMember, Long> entityTimestamps = new HashMap<BoardMember, Long>();
    private long lastTimestamp = 0;

    private Feed replyTarget = null;
    private Feed focusedMessage = null;
    private String draftText = null;
    private float lastScrollY = 0;
    /**
     * Set only in onCreate, and only when the arguments carry neither a focused feed nor a
     * sequence pair.
     */
    private int query = 0; // unread feed count
    private FlexibleRichTextView richTextView;

    private ChatClientPendingViewModel pendingViewModel;
    private CheckableImageButton attachButton;
    private EmojiconAutoMentionedTextView inputEditText;

    private TextView recordTimerText;
    private boolean isRecording = false;
    private UserBinder chatInfo;
    private boolean editMode;
    private float downX;
    private float downY;

    /**
     * Resets the chat input option to its default.
     */
    public void resetChatOption() {
        inputMode = 2;
        updateInputHint();
    }

    /* Toggles the selected state of the toolbar button.
     */
    public void toggleToolbar() {
        // Null before the view is built, so the call is a no-op then.
        if (addFileButton != null) {
            addFileButton.setSelected(!addFileButton.isSelected());
        }
    }


    @Override
    public void scrollToTop() {
        // Only hides the load-more spinner inside the header, and does nothing before onCreateView
        // has run.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCopyFailed() {
        ViewUtils.showMessage(BinderSdkController.getAppContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created anew in onCreate, so an editor already held by the fragment
        // manager, such as one restored after recreation, is handed this instance.
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("descriptionEditor");
        if (fragment instanceof DescriptionEditorFragment) {
            ((DescriptionEditorFragment) fragment).setPresenter(presenter);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 141 with RESULT_OK is handled. data must be non-null here; a missing
        // "isSuccess" extra counts as false and gives state 0.
        if (requestCode == 141
                && resultCode == Activity.RESULT_OK) {
            if (attachmentMenu != null) {
                boolean success = data.getBooleanExtra("isSuccess", false);
                attachmentMenu.setState(success ? 200 : 0);
                attachmentMenu.updateViews();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            clearReplyTarget();
        } else if (id == R.id.tv_save) {
            String text = "";
            if (inputEditText != null) {
                text = inputEditText.getText().toString();
            }
            // Whitespace-only input is ignored, and the reply target and draft stay as they are.
            if (TextUtils.isEmpty(text.trim())) { // ignore
                return;
            } else {
                if (inputEditText != null && d.a.a.a.a.e_2.b(text, draftText)) {
                    // no changes made
                    clearReplyTarget();
                    return;
                }

                // Input state is switched over before the reply target and draft are dropped. Both
                // are null afterwards, so a second tap takes the same path from a clean state.
                setSending(true);
                setEditingMode(false);
                updateInputVisibility(false);
                replyTarget = null;
                draftText = null;
                // Uses the content view's window token, so the keyboard hides whichever view has
                // focus. Requires an attached activity.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
            }

        } else if (id == R.id.btn_close_notification) {
            hideEmptyState();
        } else if (id == R.id.pending_invites_holder) {
            openMemberList();
        } else if (id == R.id.btn_close_doc_notification) {
            hideRecordingPanel();
        } else if (id == R.id.pending_documents_holder) {
            openFilePicker();
        } else if (id == R.id.et_input) {
            // Tapping the input collapses the attachment panel and the toolbar action row, so only
            // the keyboard stays open.
            if (attachmentPanel != null && attachButton != null && attachButton.isChecked()) {
                attachButton.setChecked(false);
                attachmentPanel.setVisibility(View.GONE);
            }
            if (addFileButton.isSelected()) {
                addFileButton.setSelected(false);
                actionLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_close_transaction) {
            hideSharePanel();
        } else if (id == R.id.transaction_holder) {
            openBinderInfo();
        } else if (id == R.id.iv_pending_icon) {
            showMessagingInactiveDialog();
        }
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();

        // Dispatches on the dialog tag. Except for the position-comment case, each branch rebuilds
        // a bare Feed from the dialog's "objectId" and "itemId" arguments, so any dialog shown
        // with one of these tags must carry both keys.
        if (TAG_DELETE_PAGES.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.onFeedLongClicked(feed);
            }
        } else if (TAG_DELETE_FLOW_ATTACHMENT.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deleteFlowAttachment(feed);
            }
        } else if (TAG_DELETE_TODO_ATTACHMENT.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deleteTodoAttachment(feed);
            }
        } else if (TAG_DELETE_TODO.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.setFeedSelected(feed, false);
                // Player state is cleared only when it refers to the message being deleted;
                // playback of other messages is left alone.
                if (flowController != null && flowController.isSameMessage(feed)) {
                    clearFlowState();
                }
            }
        } else if (TAG_DELETE_CHAT_MESSAGE.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.setFeedSelected(feed, false);
                if (flowController != null && flowController.isSameMessage(feed)) {
                    clearFlowState();
                }
            }
        } else if (TAG_DELETE_CHAT_REPLY.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deleteChatReply(feed);
            }
        } else if (TAG_DELETE_PAGE_REPLY.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deletePageReply(feed);
            }
        } else if (TAG_DELETE_TODO_REPLY.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deleteTodoReply(feed);
            }
        } else if (TAG_DELETE_PURE_TODO.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deletePureTodo(feed);
            }
        } else if (TAG_CANCEL_UPLOADING.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.cancelUploading(feed);
            }
        } else if (TAG_DELETE_POSITION_COMMENT.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                // This dialog carries a wrapped PageVO under "BinderFeedVO" instead of the id
                // pair.
                PageVO feed = Parcels.unwrap(args
                        .getParcelable("BinderFeedVO"));
                presenter.deletePageReply(feed.getFeed());
            }
        } else if (TAG_DELETE_SIGN_FILE.equals(tag)) {
            // Here the feed is built before the presenter check; if the presenter is null nothing
            // is deleted.
            Bundle args = dialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            Feed feed = new Feed();
            feed.setObjectId(objectId);
            feed.setEntityId(itemId);

            if (presenter != null) {
                presenter.deleteSignatureFile(feed);
            }
        } else if (TAG_DIAL_MISSED_CALL.equals(tag)) {
            Bundle args = dialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            // Final so the permission callback can capture it. If mPermissionHelper is null the
            // dialog's confirm does nothing.
            final BoardMember boardMember = new BoardMember();
            boardMember.setObjectId(objectId);
            boardMember.setEntityId(itemId);
            if (mPermissionHelper != null) {
                mPermissionHelper.requestPermission(getActivity(), 20190, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode) {
                        // The callback can run after the permission prompt, so the presenter is
                        // checked again at that point.
                        if (presenter != null) {
                            presenter.showAttachment(boardMember);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int gid = item.getGroupId();
           // Only group 1 items are handled here; every item still goes on to super, and super's
           // result is returned.
           if (gid == 1) {
               handleContextMenu(item);
           }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("chat_fragment", "onCreate()");
        super.onCreate(savedInstanceState);
        Bundle args = super.getArguments();
        // Arguments must contain "UserBinderVO"; chatInfo comes from it and is bound before
        // anything else reads it.
        BinderVO binderVo = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        presenter = new ChatPresenter();
        chatInfo = binderVo.getUserBinder();
        presenter.bindBinder(chatInfo);
        DefaultHolders.getDefaultHolder().register(this);

        // Create pending view model from Binder
        Binder2 binder = new Binder2();
        binder.setBoardId(chatInfo.getBoardId());
        ChatClientPendingViewModelFactory factory = new ChatClientPendingViewModelFactory(
                ChatClientPendingViewModel.fromBinder(binder));
        // Scoped to the activity, so the view model is shared with other fragments of that
        // activity and survives recreation. The factory, and with it this Binder2, is used only
        // when no instance exists yet.
        pendingViewModel = ViewModelProviders.of(getActivity(), factory)
                .get(ChatClientPendingViewModel.class);
        pendingViewModel.load();

        if (savedInstanceState != null) {
            // restore the saved input option
            inputMode = savedInstanceState.getInt(ARG_CHAT_OPTION, 2);
        } else {
            inputMode = 2;
        }

        binderSession = new MentionAdapter(getActivity(), new ArrayList<>());

        // May be null here; onCreateView tries the lookup again.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // Precedence: a focused feed wins over a sequence type/value pair. Only when both are
        // absent is the unread count read from the binder.
        if (args.containsKey("BinderFeedVO")) {
            PageVO feed = Parcels.unwrap(args
                    .getParcelable("BinderFeedVO"));
            focusedMessage = feed.getFeed();
            presenter.updateTimestamp(null, focusedMessage.getFeedSequence());
        } else if (args.containsKey("sequence_type") && args.containsKey("entity_sequence")) {
            String type = args.getString("sequence_type");
            long seq = args.getLong("entity_sequence");
            presenter.updateTimestamp(type, seq);
        } else {
            UserBinder binder2 = getBinderVO();
            query = binder2.getUnreadFeedCount();
        }
        // Paired with the unregister in onDestroy, as is the DefaultHolders registration above.
        EventBus.getDefault().register(this);
        Log.d("chat_fragment", "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (chatController == null) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }

        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // Inflated without a parent, so it stays detached until it is added to the list.
        headerView = inflater.inflate(R.layout.mx_chat_load_more, null);
        loadingView = headerView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        DefaultHolders.getDefaultHolder().unregister(this);
        // The adapter is released and nulled; posted callbacks such as the one in onFocusChange
        // check for null because they may run after this.
        if (messageAdapter != null) {
            ImageRecycler.recycleViews(messageAdapter);
            messageAdapter.clearListener();
            messageAdapter.releaseResources();
            messageAdapter = null;
        }
        focusedMessage = null;
        ShareController.getInstance().release();
        if (flowController != null) {
            flowController.release();
            flowController = null;
        }
        synchronized (this) {
            if (handler != null) {
                // A null token removes every pending callback and message on this handler.
                handler.removeCallbacksAndMessages(null);
            }
            if (entityTimestamps != null) {
                entityTimestamps.clear();
            }
        }
        activeDialog = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.dismissLoading();
        }

        super.onDestroyView();
        // Only message 2 is removed here; onPause removes message 0 when a recording is discarded.
        if (timerHandler != null) {
            timerHandler.removeMessages(2);
        }
        saveDraft();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.et_input) {
            if (hasFocus) {
                // Posted so the jump to the last row happens after the pending layout pass. With
                // an empty adapter the selection passed is -1.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageAdapter != null) {
                            listView.setSelection(messageAdapter.getCount() - 1);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            // Re-enabled in onResume.
            presenter.setScrollEnabled(false);
        }
        // Only a paused playback is cleared; one still playing is left running.
        if (flowController != null && flowController.isPaused()) {
            clearFlowState();
        }
        // An unfinished recording does not survive a pause; it is discarded and its timer message
        // removed.
        if (isRecording) {
            discardRecording();
            if (timerHandler != null) {
                timerHandler.removeMessages(0);
            }
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        toggleEmojiPanel();
        if (presenter != null) {
            presenter.setScrollEnabled(true);
        }

        Log.d("chat_fragment", "onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // need to save toolbar status if the activity is recreated
        if (addFileButton != null) {
            // Saved only when the button exists; inputMode is saved in every case.
            boolean buttonChecked = addFileButton.isSelected();
            outState.putBoolean("ToolbarState", buttonChecked);
        }

        outState.putInt(ARG_CHAT_OPTION, inputMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // editMode marks a drag. It is reset on DOWN and UP, and once set it stays set for the
        // rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editMode = false;
            downX = event.getX();
            downY = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && !editMode) {
            float x = Math.abs(event.getX() - downX);
            float y = Math.abs(event.getY() - downY);
            // PAGE_SIZE is used here as a movement threshold in pixels. For example, down at
            // (100,100) and move to (115,125) gives dx 15 and dy 25; 25 > 20, so the gesture
            // counts as a drag.
            if (x > PAGE_SIZE || y > PAGE_SIZE) {
                editMode = true;
            }
        }
        
        if(event.getAction()== MotionEvent.ACTION_UP){
            editMode = false;
        }

        // The event is still passed to the view's own handling, so clicks and scrolling keep
        // working.
        return v.onTouchEvent(event);
    }
}
