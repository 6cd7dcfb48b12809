package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.core.adapter.MentionAdapter;
import android.net.Uri;

import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.todo.detail.assignee.AssigneeResultFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.IdTitlePairConverter;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.binder.ui.vo.ReminderVO;
import com.belrazo.binder.ui.vo.TodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Parent of the item detail screens (todo, file, message, position comment, signature,
 * approval...): the item on top (the flow view built by createFlowView), its activity feed
 * below, and an input bar to comment. The item comes as a flow VO in the arguments.
 */
public abstract class AbsFlowDetailsFragment<P extends BinderFlowPresenter, E extends EntityBase, H extends TodoViewHolder<E>>
        extends PresenterFragment<P> implements FeedListView, ChatInputBar.InputListener, FeedAdapter.OnActionListener,
        TodoViewHolder.TodoActionListener, AttachmentFlow.FlowCallback, AttachmentFlow.VisibilityListener {

    public static final String TAG = "AbsFlowDetailsFragment";

    /** editMode: no edit in progress. */
    protected static final int EDIT_MODE_NONE = 0;
    /** editMode: the next send replaces the text of editingMessage (replyTarget is its feed). */
    protected static final int EDIT_MODE_COMMENT = 4;
    /** editMode: the next send edits a reply in a todo thread. */
    protected static final int EDIT_MODE_TODO_REPLY = 5;

    protected ActionItem2 flow;
    protected E flowEntity;
    protected H flowView;
    protected Binder2 binder;
    protected ActionBarView actionBar;
    protected RecyclerView recyclerView;
    protected FeedAdapter feedAdapter;
    protected ChatInputBar inputBar;
    protected View inputBox;
    protected EditText msgInput;
    protected CompoundButton todoSwitch;
    protected View todoTitleView;
    protected View bookmarkIcon;
    protected View moreButton;
    protected Handler handler = new Handler();
    protected AttachmentFlow authHelper;
    protected PermissionHelper<BaseFragment> mPermissionHelper = PermissionHelper.create(this);
    protected ChatControllerImpl chatController;
    protected ChatConfig chatConfig;
    protected int editMode = EDIT_MODE_NONE;
    protected EntityBase editingMessage;
    protected Feed replyTarget;
    protected boolean showHalf;
    private Feed flowFeed;
    private MentionAdapter<User2> mentionAdapter;
    private final List<Feed> feeds = new ArrayList<>();
    private boolean todoEditMode;
    private AudioPlayer audioPlayer;

    protected abstract H createFlowView();

    protected abstract P createFlowController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TodoVO flowVO = args.containsKey("BinderFlowVO") ? (TodoVO) Parcels.unwrap(args.getParcelable("BinderFlowVO")) : null;
        if (flowVO != null) {
            flow = flowVO.getActionItem();
        }
        PageVO feedVO = args.containsKey("BinderFeedVO") ? (PageVO) Parcels.unwrap(args.getParcelable("BinderFeedVO")) : null;
        if (feedVO != null) {
            flowFeed = feedVO.toFeed();
        }
        if (args.containsKey("UserBinderVO")) {
            BinderVO binderVO = Parcels.unwrap(args.getParcelable("UserBinderVO"));
            UserBinder userBinder = binderVO != null ? binderVO.toBinder() : null;
            if (userBinder != null) {
                binder = new Binder2();
                binder.setObjectId(userBinder.getBoardId());
            }
        }
        showHalf = args.getBoolean("arg_flow_show_is_half", false);
        if (flow != null) {
            flowEntity = castEntity(flow.getBaseObject());
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }
        mentionAdapter = new MentionAdapter<>(getActivity(), new ArrayList<User2>());
        presenter = createFlowController();
        if (presenter != null) {
            if (flowEntity != null) {
                presenter.setBaseObject(flowEntity);
            }
            // with no flow too: the presenter's interactors come from bindModel
            presenter.bindModel(flow);
        }
    }

    @SuppressWarnings("unchecked")
    private E castEntity(EntityBase entity) {
        try {
            return (E) entity;
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mx_fragment_flow_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (ActionBarView) view.findViewById(R.id.flow_action_bar);
        if (actionBar != null) {
            onActionBarSetup();
            setupBackButton();
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.flow_feed_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        feedAdapter = new FeedAdapter(this, hasPostPermission());
        flowView = createFlowView();
        if (flowView != null) {
            // inflated with no parent: the list's header takes the list's width
            flowView.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            flowView.setActivity(getActivity());
            if (flowEntity != null) {
                flowView.setEntity(flowEntity);
            }
            if (flow != null) {
                flowView.setTodo(flow);
            }
            flowView.setMentionAdapter(mentionAdapter);
            flowView.setShowBinderName(getArguments() != null && getArguments().getBoolean("arg_flow_detail_show_binder_name"));
            feedAdapter.setHeaderViewHolder(flowView);
            feedAdapter.setHeaderEnabled(true);
        }
        recyclerView.setAdapter(feedAdapter);
        registerForContextMenu(recyclerView);

        inputBox = view.findViewById(R.id.flow_input_box);
        View bar = view.findViewById(R.id.flow_input_bar);
        if (bar != null) {
            inputBar = ChatInputBar.newInstance().init(getActivity(), bar)
                    .setListener(this)
                    .setMentionAdapter(mentionAdapter)
                    .setAttachable(shouldShowAttachButton());
            msgInput = (EditText) bar.findViewById(R.id.et_input);
        }
        View menu = view.findViewById(R.id.flow_action_menu);
        if (menu != null) {
            bindActionMenu(menu);
        }
        updateInputBoxVisibility();
        hideTodoViews();
        if (presenter != null) {
            presenter.attachView(this);
        }
        if (shouldShowKeyboard()) {
            setKeyboardVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionState();
    }

    @Override
    public void onDestroyView() {
        if (inputBar != null) {
            inputBar.setListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
        }
        super.onDestroy();
    }

    // ---- action bar and menu

    protected void onActionBarSetup() {
        if (actionBar != null && flow != null) {
            actionBar.setTitle(flow.getTitle());
        }
    }

    protected void setupBackButton() {
        if (actionBar != null) {
            actionBar.initLeftButton();
            actionBar.setLeftButton(android.R.drawable.ic_menu_close_clear_cancel);
            actionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_left_image || v.getId() == R.id.btn_left_text) {
                        onCloseClicked();
                    }
                }
            });
        }
    }

    protected boolean hasActionMenu() {
        return true;
    }

    /**
     * Binds the row under the item: the "to-do" switch, the bookmark and the more button.
     */
    protected void bindActionMenu(View actionBar) {
        todoTitleView = actionBar.findViewById(R.id.tv_flow_todo_title);
        todoSwitch = (CompoundButton) actionBar.findViewById(R.id.switch_flow_todo);
        bookmarkIcon = actionBar.findViewById(R.id.iv_flow_bookmark);
        moreButton = actionBar.findViewById(R.id.iv_flow_more);
        actionBar.setVisibility(hasActionMenu() ? View.VISIBLE : View.GONE);
        if (todoSwitch != null) {
            if (flow != null) {
                todoSwitch.setChecked(flow.isFlowTodo());
            }
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setTodoEditMode(isChecked);
                }
            });
        }
        if (bookmarkIcon != null) {
            bookmarkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBookmarkState(!v.isSelected());
                }
            });
        }
        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreClicked(v);
                }
            });
        }
    }

    protected void hideTodoViews() {
        boolean visible = presenter != null && presenter.isTodoVisible();
        if (todoTitleView != null) {
            todoTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (todoSwitch != null) {
            todoSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
            todoSwitch.setEnabled(isEditable());
        }
    }

    protected void hideMoreButton() {
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clicks on the item's own views that a subclass hands this screen as their listener.
     */
    public void onClick(View v) {
        if (v != null && v == moreButton) {
            onMoreClicked(v);
        }
    }

    protected void onMoreClicked(View view) {
        if (recyclerView != null) {
            recyclerView.showContextMenu();
        }
    }

    protected void setBookmarkState(boolean enabled) {
        if (bookmarkIcon != null) {
            bookmarkIcon.setSelected(enabled);
        }
        if (presenter != null) {
            presenter.setBookmark(enabled);
        }
    }

    /**
     * Makes the item a to-do (or not) of the conversation.
     */
    protected void setTodoEditMode(boolean enabled) {
        todoEditMode = enabled;
        if (presenter != null && flow != null && flow.isFlowTodo() != enabled) {
            presenter.flagTodo(enabled);
        }
    }

    protected boolean isTodoEditMode() {
        return todoEditMode;
    }

    // ---- permissions and state

    protected String getBinderId() {
        if (flow != null) {
            return flow.getObjectId();
        }
        return flowEntity != null ? flowEntity.getObjectId() : null;
    }

    protected boolean hasPostPermission() {
        return presenter == null || presenter.canManageFlow() || presenter.isAddFileVisible();
    }

    protected boolean isEditable() {
        return hasPostPermission();
    }

    protected boolean isAddFileAllowed() {
        return hasPostPermission() && presenter != null && presenter.isAddFileVisible();
    }

    protected boolean shouldShowBaseInfo() {
        Bundle args = getArguments();
        return args == null || args.getBoolean("arg_flow_show_base_info", true);
    }

    protected boolean shouldShowFiles() {
        return !showHalf;
    }

    protected boolean shouldShowKeyboard() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("arg_flow_detail_show_keyboard", false);
    }

    protected boolean shouldHideInput() {
        return !hasPostPermission();
    }

    protected boolean shouldShowAttachButton() {
        return isAddFileAllowed();
    }

    protected void updateInputBoxVisibility() {
        if (inputBox != null) {
            inputBox.setVisibility(shouldHideInput() ? View.GONE : View.VISIBLE);
        }
    }

    protected void showInputBar(boolean show) {
        if (inputBox != null) {
            inputBox.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void setKeyboardVisible(boolean visible) {
        if (msgInput == null) {
            return;
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                msgInput.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (visible) {
            msgInput.requestFocus();
            if (imm != null) {
                imm.showSoftInput(msgInput, 0);
            }
        } else if (imm != null) {
            imm.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
        }
    }

    protected Feed getFlowFeed() {
        if (flowFeed == null && flow != null) {
            flowFeed = flow.getBaseObjectFeed();
        }
        return flowFeed;
    }

    protected long getDueDate() {
        return flow != null ? flow.getDueTime() : 0;
    }

    protected long getDueDateMillis() {
        return getDueDate();
    }

    protected boolean isPriority() {
        return flow != null && flow.getPriority() > 0;
    }

    public MentionAdapter getMentionAdapter() {
        return mentionAdapter;
    }

    // ---- mentions

    /**
     * Ids of the members mentioned in text ("@Name"), as the server expects them.
     */
    protected List<String> extractMentions(String text) {
        List<String> ids = new ArrayList<>();
        if (TextUtils.isEmpty(text) || mentionAdapter == null) {
            return ids;
        }
        for (User2 member : mentionAdapter.getMembers()) {
            String name = MentionAdapter.getName(member);
            if (!TextUtils.isEmpty(name) && text.contains("@" + name) && !ids.contains(member.getId())) {
                ids.add(member.getId());
            }
        }
        return ids;
    }

    protected List<String> getMentionIds(String text) {
        return extractMentions(text);
    }

    @Override
    public void setMentionUsers(List<Bot> result) {
    }

    @Override
    public void setMentionUsers2(List<BoardMember> result) {
        if (mentionAdapter == null || result == null) {
            return;
        }
        mentionAdapter.clear();
        for (BoardMember member : result) {
            if (!member.isMyself()) {
                mentionAdapter.addMember(member);
            }
        }
    }

    // ---- sending and the feed

    @Override
    public void onSendText(String text) {
        if (msgInput != null && TextUtils.isEmpty(msgInput.getText())) {
            msgInput.setText(text);
        }
        sendMessageFromInput();
    }

    @Override
    public boolean isChatAvailable() {
        return hasPostPermission();
    }

    /**
     * Sends what is typed: as an edit while editMode is set, else as a comment on the item.
     */
    protected void sendMessageFromInput() {
        if (msgInput == null || presenter == null) {
            return;
        }
        String text = msgInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (editMode != EDIT_MODE_NONE && replyTarget != null) {
            presenter.updateCommentOffline(replyTarget, text, extractMentions(text));
            editMode = EDIT_MODE_NONE;
            replyTarget = null;
            editingMessage = null;
        } else {
            presenter.sendTextMessage(text, extractMentions(text));
        }
        msgInput.setText("");
    }

    /**
     * Sends the text edited on the full-screen edit page as the new text of the message being
     * edited.
     */
    public void sendEditedFeed(String text) {
        if (presenter == null || replyTarget == null || TextUtils.isEmpty(text)) {
            return;
        }
        presenter.updateCommentOffline(replyTarget, text, extractMentions(text));
        editMode = EDIT_MODE_NONE;
        replyTarget = null;
        editingMessage = null;
    }

    /**
     * Puts the text of the message being edited into the input.
     */
    protected void fillEditMessage() {
        if (msgInput == null || replyTarget == null) {
            return;
        }
        String text = replyTarget.getBoardComment() != null ? replyTarget.getBoardComment().getText() : null;
        msgInput.setText(text);
        if (text != null) {
            msgInput.setSelection(text.length());
        }
        setKeyboardVisible(true);
    }

    protected void deleteFeed(Feed feed) {
        if (presenter != null && feed != null) {
            presenter.deleteActivity(feed);
        }
    }

    protected void onDeleteBaseObject() {
        onClose();
    }

    protected boolean canCopyMessage() {
        return true;
    }

    protected boolean canForwardMessage() {
        return hasPostPermission();
    }

    protected boolean isMyMessage(EntityBase entity) {
        if (entity instanceof ActionItem2 && ((ActionItem2) entity).getCreator() != null) {
            return ((ActionItem2) entity).getCreator().isMyself();
        }
        Feed feed = getFlowFeed();
        return feed != null && feed.isActorMyself();
    }

    protected void showDeleteReplyDialog(Feed feed) {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.Delete_Reply));
        builder.setMessage(getString(R.string.Delete_your_reply));
        builder.setPositiveButton(getString(R.string.Delete), this);
        builder.setNegativeButton(getString(R.string.Cancel), this);
        Bundle data = new Bundle();
        data.putString("objectId", feed.getObjectId());
        data.putString("itemId", feed.getId());
        builder.setExtras(data);
        showDialog(builder.create(), "delete_reply_dlg");
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        if ("delete_reply_dlg".equals(dialog.getTag())) {
            Bundle args = dialog.getArguments();
            String itemId = args != null ? args.getString("itemId") : null;
            for (Feed f : feeds) {
                if (f.getId() != null && f.getId().equals(itemId)) {
                    deleteFeed(f);
                    break;
                }
            }
        }
    }

    // ---- the feed's context menu

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        onCreateFeedContextMenu(menu, v, menuInfo);
    }

    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    protected void onFeedMenuItem(MenuItem item, DecoratedFeed feed) {
    }

    // ---- FeedAdapter.OnActionListener, ChatInputBar.InputListener

    /**
     * A voice comment plays in place; an attachment opens.
     */
    @Override
    public void onFeedAction(FeedAdapter.ActionType type, DecoratedFeed feed, View view, Object tag) {
        if (feed == null || feed.getFeed() == null) {
            return;
        }
        if (type == FeedAdapter.ActionType.AUDIO) {
            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer(new AudioPlayer.PlaybackListener() {
                    @Override
                    public void onPlaybackStarted(DecoratedFeed item) {
                        notifyFeedDataChanged();
                    }

                    @Override
                    public void onPlaybackStopped(DecoratedFeed item) {
                        notifyFeedDataChanged();
                    }
                });
            }
            audioPlayer.play(feed);
        } else if (type == FeedAdapter.ActionType.ATTACHMENT) {
            BoardFile file = feed.getFeed().getFile();
            if (file != null) {
                onFileClicked(file);
            }
        }
    }

    public void onAttachmentClicked() {
        if (authHelper == null) {
            authHelper = new AttachmentFlow(this, mPermissionHelper, this, this);
            authHelper.setBinderId(getBinderId());
        }
        authHelper.showButtons(getChildFragmentManager(), getBinderId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && presenter != null) {
            // the picked assignee (a member or a team), or none
            Object picked = data == null ? null : Parcels.unwrap(data.getParcelableExtra("vo"));
            presenter.assignTo(picked instanceof ReminderVO ? ((ReminderVO) picked).toBoardMember()
                    : picked instanceof IdTitlePairConverter ? ((IdTitlePairConverter) picked).toEntity() : null);
            return;
        }
        if (authHelper != null) {
            authHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAddClicked(View v) {
        onAttachmentClicked();
    }

    @Override
    public void onInputFocused() {
        if (recyclerView != null && feedAdapter != null && feedAdapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(feedAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordTouchEnd() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onRecordCancel() {
        resetRecordingState();
    }

    @Override
    public void onRecordFinished(String recordPath, long recordDuration) {
        if (presenter != null && !TextUtils.isEmpty(recordPath)) {
            presenter.sendActivityComment(recordPath, recordDuration, null);
        }
        resetRecordingState();
    }

    /**
     * A recording starts into path: the presenter makes the voice comment's local feed for it.
     */
    @Override
    public void onSendRecording(String path) {
        if (presenter != null && !TextUtils.isEmpty(path)) {
            presenter.selectActivity(path);
        }
    }

    public void resetRecordingState() {
    }

    // ---- FeedListView

    @Override
    public void setFlow(ActionItem2 flow) {
        this.flow = flow;
        if (flow != null) {
            E entity = castEntity(flow.getBaseObject());
            if (entity != null) {
                flowEntity = entity;
                if (flowView != null) {
                    flowView.setEntity(entity);
                }
            }
            if (flowView != null) {
                flowView.setTodo(flow);
            }
            if (todoSwitch != null) {
                todoSwitch.setChecked(flow.isFlowTodo());
            }
            if (bookmarkIcon != null) {
                bookmarkIcon.setSelected(flow.isBookmarked());
            }
        }
        onActionBarSetup();
        updateActionState();
    }

    @Override
    public void setFeeds(List<Feed> list) {
        feeds.clear();
        if (list != null) {
            feeds.addAll(list);
        }
        if (feedAdapter != null) {
            feedAdapter.setDecoratedFeeds(null);
            feedAdapter.addAll(new ArrayList<>(feeds));
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeFeeds(List<Feed> list) {
        if (list == null) {
            return;
        }
        for (Feed f : list) {
            feeds.remove(f);
            if (feedAdapter != null) {
                feedAdapter.removeFeed(f);
            }
        }
    }

    @Override
    public void onFeedsInserted(List<Feed> list) {
        if (list == null) {
            return;
        }
        feeds.addAll(0, list);
        if (feedAdapter != null) {
            feedAdapter.addAll(list);
        }
    }

    @Override
    public void onFeedsAppended(List<Feed> list) {
        if (list == null) {
            return;
        }
        feeds.addAll(list);
        if (feedAdapter != null) {
            feedAdapter.addAll(list);
            if (recyclerView != null) {
                recyclerView.scrollToPosition(feedAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void notifyFeedDataChanged() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdapterRefresh() {
        notifyFeedDataChanged();
    }

    @Override
    public void updateActionState() {
        updateInputBoxVisibility();
        if (flowView != null) {
            flowView.setEditable(isEditable());
        }
    }

    @Override
    public void onFlowModeChanged() {
        hideTodoViews();
    }

    @Override
    public void onFlowPermissionChanged(boolean isOwner) {
        updateActionState();
    }

    @Override
    public void onBinderDeleted() {
        onDeleteBaseObject();
    }

    @Override
    public void onFileClicked(BoardFile file) {
        Log.d(TAG, "onFileClicked: {}", file);
    }

    @Override
    public void showToast(int resId, String message) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), resId != 0 ? getString(resId) : message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openUrl(String url) {
        if (getActivity() != null && !TextUtils.isEmpty(url)) {
            startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        }
    }

    @Override
    public void getInstance() {
    }

    @Override
    public void onClose() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showImportDialog() {
        showToast(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation, null);
    }

    @Override
    public void onCloseClicked() {
        setKeyboardVisible(false);
        onClose();
    }

    @Override
    public void onFlowLoaded(ActionItem2 flow) {
        hideProgress();
        setFlow(flow);
    }

    @Override
    public void setAccessRestricted(boolean restricted) {
        if (restricted) {
            showInputBar(false);
        } else {
            updateInputBoxVisibility();
        }
    }

    @Override
    public void showFileSizeWarning() {
        showToast(R.string.You_have_exceeded_the_limit_on_file_size, null);
    }

    @Override
    public void hideUploadProgress() {
        hideProgress();
    }

    @Override
    public void showError(int errorCode, String message) {
        Log.w(TAG, "showError: code={}, message={}", errorCode, message);
        showToast(TextUtils.isEmpty(message) ? R.string.Failed : 0, message);
    }

    @Override
    public void onWhiteboardCreated(BoardFile file) {
        hideProgress();
        onFileClicked(file);
    }

    @Override
    public void showRecentPages(List<BoardMember> members) {
        setMentionUsers2(members);
    }

    @Override
    public void showBots(List<Bot> bots) {
        setMentionUsers(bots);
    }

    @Override
    public void refreshFlowInfo() {
        if (flow != null) {
            setFlow(flow);
        }
    }

    @Override
    public void refreshFlowStatus() {
        updateActionState();
    }

    @Override
    public void refreshAttachments() {
        if (flowView != null) {
            flowView.onItemSelected(0);
        }
    }

    @Override
    public void onFlowRemoved() {
        onDeleteBaseObject();
    }

    @Override
    public void onFlowOpenFailed() {
        hideProgress();
        showToast(R.string.Failed, null);
    }

    @Override
    public void onSettingsLoaded() {
        updateActionState();
    }

    @Override
    public void addFeeds(List<Feed> list) {
        onFeedsAppended(list);
    }

    @Override
    public void updateFeeds(List<Feed> list) {
        if (list == null || feedAdapter == null) {
            return;
        }
        for (Feed f : list) {
            feedAdapter.updateFeed(f);
        }
    }

    // ---- TodoViewHolder.TodoActionListener: the item's own controls

    @Override
    public void onCompleteClick(boolean isCompleted) {
        if (presenter != null) {
            presenter.completeTodo(isCompleted);
        }
    }

    @Override
    public void onPriorityClick() {
        if (presenter != null) {
            presenter.flagTodo(!isPriority());
        }
    }

    @Override
    public void onAssignClick() {
        // the board's members to pick from; the pick comes back to onActivityResult (100)
        Bundle args = new Bundle();
        args.putString("binder_id", getBinderId());
        ToastUtil.startFragmentForResult(getActivity(), this, 100, NavigationHelper.getActivityClass(8), AssigneeResultFragment.class.getName(), args);
    }

    @Override
    public void onRemindMeClick() {
        // the day, then the time of day
        final Calendar calendar = Calendar.getInstance();
        if (flow != null && flow.getMyReminderTime() > 0) {
            calendar.setTimeInMillis(flow.getMyReminderTime());
        }
        DatePickerDialog datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                calendar.set(year, month, day);
                TimePickerDialog timePicker = TimePickerDialog.newInstance((TimePickerDialog.OnTimeSetListener) TimeSetListenerProxy.createProxy(new TimeSetListenerProxy.TimeSetCallback() {
                    @Override
                    public void onTimeSet(int hour, int minute, int second) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        if (presenter != null) {
                            presenter.setRemindMe(calendar.getTimeInMillis());
                        }
                    }
                }), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePicker.enableSeconds(false);
                AppUiUtils.showTimePicker(AbsFlowDetailsFragment.this, timePicker, "Timepickerdialog");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        AppUiUtils.showDatePicker(this, datePicker, "Datepickerdialog");
    }

    @Override
    public void onDueDateClick() {
        final Calendar calendar = Calendar.getInstance();
        if (flow != null && flow.getDueTime() > 0) {
            calendar.setTimeInMillis(flow.getDueTime());
        }
        DatePickerDialog datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                calendar.set(year, month, day);
                if (presenter != null) {
                    presenter.setDueDate(calendar.getTimeInMillis());
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        AppUiUtils.showDatePicker(this, datePicker, "Datepickerdialog");
    }

    @Override
    public void onChecklistClick() {
        ChecklistFragment fragment = new ChecklistFragment();
        // the checklist screen reads the item ("BinderFlowVO") and whether it may change it
        Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        args.putBoolean("editable", isEditable());
        fragment.setArguments(args);
        fragment.setTargetFragment(this, 0);
        if (getActivity() instanceof BaseActivity) {
            // on the host's stack, so that its action bar (Cancel, Create, Edit) is the checklist's
            ((BaseActivity) getActivity()).push(fragment, "checklist");
            return;
        }
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "checklist")
                .addToBackStack("checklist")
                .commitAllowingStateLoss();
    }

    @Override
    public void onAttachmentClick() {
        onAttachmentClicked();
    }

    @Override
    public void onDescriptionChanged(String description) {
        if (presenter != null) {
            presenter.sendFlowMessage(description);
        }
    }

    @Override
    public void onCreateTodo(String todoTitle) {
        if (presenter != null && !TextUtils.isEmpty(todoTitle)) {
            presenter.sendFlowMessage(todoTitle);
        }
    }

    @Override
    public void onTitleChanged(String todoTitle) {
        if (actionBar != null) {
            actionBar.setTitle(todoTitle);
        }
    }

    @Override
    public void onBinderNameClick(View view) {
        onCloseClicked();
    }

    // ---- AttachmentFlow.FlowCallback: what the attachment menu picked goes to the item

    @Override
    public void onFilesSelected(Folder3 group, List<String> files) {
        if (presenter != null && files != null && !files.isEmpty()) {
            presenter.uploadFile(group, files, false);
        }
    }

    @Override
    public void onFilesCreated(Folder3 group, List<String> files, boolean addToNote) {
        if (presenter != null && files != null && !files.isEmpty()) {
            presenter.uploadFile(group, files, false);
        }
    }

    @Override
    public void onUrisSelected(Folder3 group, List<Uri> files, boolean addToNote) {
        if (presenter != null && files != null && !files.isEmpty()) {
            presenter.uploadUriFiles(group, files, false);
        }
    }

    @Override
    public void onDeviceFolderSelected(Device device, Folder2 folder) {
        Log.d(TAG, "onDeviceFolderSelected: {}", device);
    }

    @Override
    public void onLocationPicked(MediaPickTask.ImageInfo info, String location) {
        if (presenter != null && info != null) {
            presenter.createLocationFile(info, location);
        }
    }

    @Override
    public void onPhotosSelected(List<MediaPickTask.ImageInfo> photos) {
        if (presenter == null || photos == null || photos.isEmpty()) {
            return;
        }
        if (photos.size() == 1) {
            presenter.createImageFile(photos.get(0));
        } else {
            presenter.createImageWithGroup(photos);
        }
    }

    @Override
    public void onWebUrl(String url, String name) {
        if (presenter != null && !TextUtils.isEmpty(url)) {
            presenter.createUrlFile(url, name);
        }
    }

    /**
     * The note is a local file (path) that the editor saved.
     */
    @Override
    public void onWebNoteCreated(String path, String name) {
        if (presenter != null && !TextUtils.isEmpty(path)) {
            presenter.uploadFile(null, Collections.singletonList(path), false);
        }
    }

    @Override
    public void onVideoSelected(MediaPickTask.VideoInfo info) {
        if (presenter != null && info != null) {
            presenter.createVideo(info);
        }
    }

    @Override
    public void onCreateNote() {
        setKeyboardVisible(true);
    }

    @Override
    public void onPagesImported(String sourceBinderId, List<BoardFile> pages) {
        if (presenter != null && pages != null && !pages.isEmpty()) {
            presenter.copyFiles(sourceBinderId, pages);
        }
    }

    @Override
    public void onHidden() {
        if (inputBar != null) {
            inputBar.setAddSelected(false);
        }
    }

    @Override
    public void onShown() {
        if (inputBar != null) {
            inputBar.setAddSelected(true);
        }
    }
}
