package com.belrazo.binder.ui.chat;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.fileimport.FileImportFragment;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.selectfiles.SelectFilesFragment;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.conversation.ConversationDetailCallback;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.emoji.EmojiFragment;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.flow.AudioPlayer;
import com.belrazo.binder.ui.flow.AudioViewHolder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.binder.ui.vo.ReminderVO;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ChatFragment extends PresenterFragment<ChatView> implements ChatPanelView, View.OnClickListener,
        View.OnFocusChangeListener, ChatFeedAdapter2.ItemActionListener, View.OnTouchListener, AudioPlayer.PlaybackListener,
        EmojiPicker.EmojiPickerListener, EmojiFragment.OnEmojiEventsListener, PendingClientBinder.ResendClickListener,
        AcdStatusPresenter.MentionListener {

    ChatFeedAdapter messageAdapter;
    private ConversationDetailCallback conversationAdapter;

    private BrandingImageButton brandingButton;

    private FileImportFragment bindingHelper;

    private int inputMode = 2;

    private ImageButton voiceButton;
    private Button sendButton;
    private TextView headerText;
    private EmojiconAutoMentionedTextView inputEditText;
    private FlexibleRichTextView richTextView;
    private LinearLayout inputContainer;

    private TextView recordTimerText;

    private RelativeLayout rootLayout;

    private View headerView;
    private View footerView;
    ListView listView;
    private View emptyStateView;
    private View emptyView2;
    private View emptyHeaderView;
    private FlexibleRichTextView activeTransactionsView;
    private boolean emptyHeaderAdded = false;
    private View loadingView;
    private SwipeRefreshLayout refreshLayout;
    private View inputDivider;

    private boolean isRecording;
    private boolean holdTalkActive;
    private boolean editMode;

    private View footerView2;
    private boolean hasPendingUpdate = false;

    private Handler handler;

    private ChatControllerImpl chatController;

    private int[] location = new int[2];

    private DecoratedFeed editingMessage;

    private PendingClientBinder attachmentMenu;

    private AudioPlayer flowController;

    private Feed focusedMessage = null;

    private ChatClientPendingViewModel pendingViewModel;

    private UserBinder chatInfo;

    private boolean isScrollEnabled = false;

    private void sendToFlow(DecoratedFeed decoratedFeed) {
        // ensureFlowController may still leave the player null, hence the second check.
        if (flowController == null) {
            ensureFlowController();
        }
        if (flowController != null) {
            flowController.play(decoratedFeed);
        }
    }

    private void openMemberProfile(DecoratedFeed decoratedFeed) {
        if (decoratedFeed == null) {
            return;
        }
        final Feed feed = decoratedFeed.getFeed();
        BoardMember member = feed.getActor2();
        if (member == null || member.isMyself() || member.isBoardUserDeleted()) {
            Log.w("chat_fragment", "openMemberProfile: invalid member!");
            return;
        }
        if (!FlagManager.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }

        // When the presenter's canShowAttachment returns true for this member, no profile
        // broadcast is sent.
        if (presenter != null && ((ChatView) presenter).canShowAttachment(member)) {
            return;
        }

        Intent intent = new Intent(IntentActions.showUserProfileAction);
        ReminderVO vo = new ReminderVO();
        vo.copyFrom(member);
        intent.putExtra("BinderMemberVO", Parcels.wrap(vo));
        // A local broadcast reaches only receivers inside this app process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Only feeds of type 200 are searched. The first non-null document page is returned. Every
     * other type, and a feed with no pages, yields null.
     */
    private Page2 findPlayableAttachment(Feed feed) {
        if (feed == null) {
            return null;
        }
        List<Page2> pages;
        switch (feed.getType()) {
            case 200:
                pages = feed.getPages();
                if (pages != null) {
                    for (Page2 page : pages) {
                        if (page == null) {
                            continue;
                        }
                        if (page.isDocumentPage()) {
                            return page;
                        }
                    }
                }
                break;
            default:
                break;
        }

        return null;
    }

    private void moveFiles(BoardFile file) {
        if (file == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getBinderId());
        // Only folders are offered as move targets.
        bundle.putBoolean("only_show_folders", true);
        bundle.putInt("action_module", 2);
        bundle.putString("action_type", "action_move_files");
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        IdTitlePair vo = new SignatureVO();
        vo.setTitle(file.getId());
        vo.setId(file.getObjectId());
        bundle.putParcelable("entity", Parcels.wrap(vo));
        bundle.putInt("action_id", 126);
        bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
        ToastUtil.startStackActivityWithTag(getActivity(),
                NavigationHelper.getActivityClass(8),
                SelectFilesFragment.class.getName(), bundle, SelectFilesFragment.TAG);
    }

    /**
     * Updates the progress bar of the row showing this feed, but only while that row is on screen.
     * Off-screen rows pick up progress when they are next bound. A position of -1 or an off-screen
     * one fails the range check, so nothing happens.
     */
    public void updateProgress(Feed feed) {
        ProgressBar progressBar = null;
        if (listView != null && messageAdapter != null) {
            int position = messageAdapter.findItemPositionById(feed.getId());
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                // ListView children cover only the visible rows, so the adapter position is
                // shifted by the first visible position. For example, position 12 with first
                // visible 9 is child 3.
                View convertView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                ChatFeedAdapter2.ChatItemViewHolder holder =
                        (ChatFeedAdapter2.ChatItemViewHolder) convertView.getTag(R.id.tag_key_2);
                progressBar = holder != null ? holder.loadingProgress : null;
            }
        }
        // Rows are recycled, so the bar may already belong to another feed. The identity check on
        // the tagged DecoratedFeed stops progress from being drawn on the wrong message. Progress
        // is truncated to int, so 42.9 shows as 42.
        if (progressBar != null && ((DecoratedFeed) progressBar.getTag()).getFeed() == feed) {
            progressBar.setProgress((int) feed.getProgress());
        }
    }

    private void setPlaceholderVisible(boolean visible) {
        if (headerText != null) {
            // The header text and the root layout are always toggled opposite to each other.
            headerText.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (rootLayout != null) {
            rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void confirmDeleteMessage(Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Delete_Message);
        String msg = BinderSdkController.getLocalizedString(R.string.Delete_this_message_and_any_associated_replies);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(BinderSdkController.getLocalizedString(R.string.Delete),
                this);
        builder.setNegativeButton(BinderSdkController.getLocalizedString(R.string.Cancel), this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setExtras(args);
        AlertDialog dlg = builder.create();
        // Uses the same dialog tag and extras as confirmDeleteItem, so one click handler serves
        // both dialogs.
        super.showDialog(dlg, "delete_chat_message_dlg");
    }

    /**
     * This method is called on user relation action.
     *
     * @param pending True if the user relation is in pending
     */
    @Override
    public void setRefreshing(boolean pending) {
        if (footerView != null) {
            boolean canShow = true;
            // With no resend-invite callback, the footer is shown whenever the relation is
            // pending.
            if (chatController != null && chatController.getResendInviteCallback() != null) {
                canShow = chatController.getResendInviteCallback().canShowResendInviteView();
            }
            Log.i("chat_fragment", "onUserRelationPending: canShow={}", canShow);
            footerView.setVisibility(pending && canShow ? View.VISIBLE : View.GONE);
        }

        if (pending) {
            if (!presenter.isInEditMode()) {
                if (emptyHeaderView == null) {
                    emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
                }
                if (!emptyHeaderAdded) {
                    listView.addHeaderView(emptyHeaderView);
                    emptyHeaderAdded = true;
                }
            } else if (emptyView2 != null) {
                emptyView2.setVisibility(View.VISIBLE);
            }
        } else {
            if (!presenter.isInEditMode()) {
                if (emptyHeaderView != null) {
                    listView.removeHeaderView(emptyHeaderView);
                    emptyHeaderAdded = false;
                }
            } else if (emptyView2 != null && !chatInfo.isAcd()) {
                emptyView2.setVisibility(View.GONE);
            }
        }

        if (pending) {
            if (attachmentMenu != null) {
                attachmentMenu.updateViews();
            }
        } else {
            // Leaving the pending state always resets the observed pending-client count to 0.
            pendingViewModel.getPendingClientCount().setValue(0);
        }
    }

    @Override
    public void updateItems(final List<Feed> feed, boolean isNew) {
        if (messageAdapter == null) {
            return;
        }

        if (feed != null && !feed.isEmpty()) {
            for (Feed o : feed) {
                // Matching is by identity with the edited feed. The check is posted to
                // timerHandler, and editingMessage is cleared so it fires once per edit.
                if (editingMessage != null && editingMessage.getFeed() == o) {
                    if (timerHandler != null) {
                        timerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (holdTalkActive || hasPendingUpdate) {
                                    preStartRecording();
                                }
                            }
                        });
                    }

                    editingMessage = null;
                }
            }
            if (isNew) {
                // When the presenter reports no more feeds, the batch is appended. Otherwise it
                // goes through addAllFeeds.
                if (presenter != null && !((ChatView) presenter).hasMoreFeeds()) {
                    messageAdapter.appendFeeds(feed);
                } else {
                    messageAdapter.addAllFeeds(feed);
                }

                messageAdapter.notifyDataSetChanged();
            }

            // Holds one actor per feed, duplicates included, so it is non-empty whenever the batch
            // is. The message is sent only when there is no presenter or the network is
            // unavailable.
            final List<BoardMember> members = new ArrayList<>();
            for (Feed o : feed) {
                members.add(o.getActor2());
            }

            if (!members.isEmpty() && (presenter == null || !((ChatView) presenter).isNetworkAvailable())) {
                Message msg = handler.obtainMessage(1, 1, (0), members);
                msg.setData(new Bundle());
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void showText(String eid) {
        Bundle bundle = new Bundle();
        bundle.putString("binder_email", eid);
        ToastUtil.startStackActivityWithFragment(
                getActivity(),
                NavigationHelper.getActivityClass(8),
                ChatInfoFragment.class.getName(),
                bundle);
    }

    @Override
    public void onPlaybackStarted(DecoratedFeed decoratedFeed) {
        AudioViewHolder holder = null;
        if (listView != null && messageAdapter != null && decoratedFeed.getFeed() != null) {
            int position = messageAdapter.findItemPositionById(decoratedFeed.getFeed().getId());
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                View convertView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                ChatFeedAdapter2.ChatItemViewHolder itemHolder =
                        (ChatFeedAdapter2.ChatItemViewHolder) convertView.getTag(R.id.tag_key_2);
                holder = itemHolder != null ? itemHolder.flowCard : null;
            }
        }

        if (holder != null) {
            final DecoratedFeed df = (DecoratedFeed) holder.playButton.getTag();
            if (df == decoratedFeed && decoratedFeed.getFeed() != null) {
                holder.bind(decoratedFeed);
            }
        }
    }

    @Override
    public void onPlaybackStopped(final DecoratedFeed decoratedFeed) {
        Log.i("chat_fragment", "onPlayCompleted: feed={}");
        openMatchingItem(decoratedFeed);
    }

    /**
     * Opens the binder picker to forward the given item.
     *
     * @param binder The item to be forwarded.
     */
    public void forwardBinder(Task binder) {
        // The item is handed to the presenter before the picker opens. The current binder is left
        // out of the choices.
        if (binder != null && presenter != null) {
            ((ChatView) presenter).showInfo(binder);

            Bundle bundle = new Bundle();
            bundle.putInt("page_choice_mode", 1);
            bundle.putBoolean("show_create_binder", FlagManager.getInstance().isEnabled(R.bool.enable_create_binder));
            bundle.putBoolean("show_current_binder", false);
            bundle.putInt("action_id", 115);
            ToastUtil.startStackActivityWithTag(
                    getActivity(),
                    NavigationHelper.getActivityClass(8),
                    ForwardBinderFragment.class.getName(), bundle, "forward_binder_fragment");
        }
    }

    private void confirmDeleteComment(Feed data) {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(getResources().getString(R.string.Delete_Conversation));
        builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
        builder.setPositiveButton(R.string.Delete, this);
        // Unlike the other delete dialogs, Cancel here has no listener attached.
        builder.setNegativeButton(R.string.Cancel);
        Bundle args = new Bundle();
        PageVO page = new PageVO();
        page.copyFrom(data);
        args.putParcelable("BinderFeedVO", Parcels.wrap(page));
        builder.setExtras(args);
        AlertDialog dlg = builder.create();
        super.showDialog(dlg, "tag_delete_position_comment");
    }

    /**
     * Plays the following feed when it comes from the same actor; otherwise
     * unlocks the screen orientation unless recording.
     *
     * @param decoratedFeed feed
     */
    private void openMatchingItem(DecoratedFeed decoratedFeed) {
        // Playback continues with the next feed only when it has the same actor as the one just
        // played. Otherwise, orientation is unlocked unless a recording is in progress.
        // messageAdapter must be set.
        DecoratedFeed target = messageAdapter.findNextFeed(decoratedFeed);
        if (target != null && decoratedFeed != null) {
            Feed feed = target.getFeed();
            Feed playFeed = decoratedFeed.getFeed();
            if (TextUtils.equals(feed.getActorId(), playFeed.getActorId())) {
                sendToFlow(target);
                return;
            }
        }

        if (!isRecording) {
            AppUiUtils.lockOrientation(false, getActivity());
        }
    }

    @Override
    public void insertEmoji(Emojicon emoji) {
        if (inputEditText != null) {
            EmojiFragment.input(inputEditText, emoji);
        }
    }

    /**
     * Sets the chat conversation callback delegate.
     *
     * @param delegate The conversation callback delegate
     */
    public void setDelegate(ConversationDetailCallback delegate) {
        Log.i("chat_fragment", "setDelegate delegate={}", delegate);
        conversationAdapter = delegate;
    }

    public void editMeet(Feed feed) {
        if (feed == null) {
            return;
        }

        ActionItem2 act = feed.getFlow();
        if (act == null) {
            return;
        }

        EntityBase entity = act.getBaseObject();
        // Acts only when the flow's base object is a UserBinder and an edit-meet listener is
        // registered.
        if (!(entity instanceof UserBinder)) {
            return;
        }

        if (chatController != null && chatController.getEditMeetActionListener() != null) {
            chatController.getEditMeetActionListener().onAction(null, new MeetImpl((UserBinder) entity));
        }
    }

    @Override
    public void setUnreadCount(int count) {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        // A count of 0 or less hides the view and leaves its text unchanged. The branding color is
        // passed as hex, e.g. 0xFF2196F3 becomes "#ff2196f3". Integer.toHexString drops leading
        // zeros.
        if (activeTransactionsView != null && count > 0) {
            if (count == 1) {
                String text = String.format(getResources().getString(R.string.you_have_one_pending_invites_to_approve),
                        "#" + Integer.toHexString(BrandingManager.getInstance().getBrandingColor2()));
                activeTransactionsView.setText(text);
            } else {
                String text = String.format(getResources().getString(R.string.you_have_number_pending_invites_to_approve),
                        "#" + Integer.toHexString(BrandingManager.getInstance().getBrandingColor2()), count);
                activeTransactionsView.setText(text);
            }
        }
    }

    /**
     * A non-null bundle means the fragment is being recreated. Any restored child at the container
     * is removed and a fresh one is added, so its listener is the current parent. The parent
     * fragment must implement OnFileImportListener or the cast throws.
     */
    private void setupButtonsFragment(final Bundle bundle) {
        if (bundle != null) {
            bindingHelper = (FileImportFragment) FragmentUtils.findFragmentById(
                    getChildFragmentManager(),
                    R.id.layout_chat_buttons);

            if (bindingHelper != null) {
                FragmentUtils.removeFragmentById(
                        getChildFragmentManager(),
                        R.id.layout_chat_buttons);
            }

            bindingHelper = FileImportFragment.newInstance(
                    (FileImportFragment.OnFileImportListener) getParentFragment(), getBinderId(), false);
            Bundle args = bindingHelper.getArguments();
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtils.addFragmentWithBundle(
                    getChildFragmentManager(),
                    bindingHelper,
                    args,
                    R.id.layout_chat_buttons);
        } else {
            // On a normal start, the child is created once. Later calls only look it up again and
            // rebind the parent as listener.
            if (bindingHelper == null) {
                bindingHelper = FileImportFragment.newInstance(
                        (FileImportFragment.OnFileImportListener) getParentFragment(), getBinderId(), false);
                Bundle args = bindingHelper.getArguments();
                args.putString("REQUEST_FROM", "CHAT");
                FragmentUtils.addFragmentWithBundle(
                        getChildFragmentManager(),
                        bindingHelper,
                        args,
                        R.id.layout_chat_buttons);
            } else {
                bindingHelper = (FileImportFragment) FragmentUtils.findFragmentById(
                        getChildFragmentManager(),
                        R.id.layout_chat_buttons);
                if (bindingHelper != null) {
                    bindingHelper.setListener((FileImportFragment.OnFileImportListener) getParentFragment());
                }
            }
        }
    }

    @Override
    public void removeItem(Feed feed) {
        // Only records the feed. The list is not changed here.
        focusedMessage = feed;
    }

    private void updateInputVisibility(boolean disableNewMessage) {
        // A true flag shows the input row and skips the permission checks.
        if (disableNewMessage) {
            if (inputEditText != null) {
                inputEditText.setVisibility(View.VISIBLE);
            }
            if (inputContainer != null) {
                inputContainer.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (presenter == null) {
            return;
        }

        boolean hasPermission = true;
        // Without a session callback, sharing and posting both default to allowed.
        // MeetFeatures.isAllowed is consulted only when a callback exists.
        AccountFeatures sessionCallBack = SessionManager.getInstance().getSessionCallback();
        if (sessionCallBack != null) {
            hasPermission = SessionManager.getInstance().getSessionCallback().canShare();
        }
        if (inputEditText != null) {
            inputEditText.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        }
        if (inputDivider != null) {
            inputDivider.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        }
        if (inputContainer != null) {
            inputContainer.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        }
        boolean canPostMessage = true;
        if (SessionManager.getInstance().getSessionCallback() != null) {
            canPostMessage = SessionManager.getInstance().getSessionCallback().canPostMessage() && MeetFeatures.isAllowed();
        }
        if (voiceButton != null) {
            voiceButton.setVisibility(canPostMessage ? View.VISIBLE : View.GONE);
        }
    }

    private void openFolder(BoardFile folder) {
        if (presenter != null) {
            ((ChatView) presenter).showFileList(folder, null);
        }
    }

    private void confirmDeleteItem(Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Delete_Item_);
        String msg = BinderSdkController.getLocalizedString(R.string.confirm_delete_position_comment);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete,
                this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setExtras(args);
        AlertDialog dlg = builder.create();
        super.showDialog(dlg, "delete_chat_message_dlg");
    }

    /**
     * An empty or null batch only stops the pull-to-refresh spinner.
     */
    @Override
    public void refreshItems(List<Feed> feed, boolean addToTop, boolean keepLast) {
        if (feed == null || feed.isEmpty()) {
            refreshLayout.setRefreshing(false);
            return;
        }

        if (messageAdapter != null) {
            if (addToTop) {
                // The count is read before inserting so the earlier top row stays in place
                // afterwards. For example, 30 rows plus 20 older ones gives 50, and selecting 50 -
                // 30 = 20 keeps the first old row where it was. Header views count in both reads
                // and cancel out.
                int currentCount = listView.getCount();
                messageAdapter.addFeedsAtTop(feed);
                messageAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // isScrollEnabled is one-shot and is cleared before use, so only the first top
                // insert after it is set jumps to the applyChatColors position.
                if (isScrollEnabled) {
                    isScrollEnabled = false;
                    final int topPosition = messageAdapter.applyChatColors();
                    if (topPosition != -1) {
                        // Posted so the selection runs after the list has laid out the rows added
                        // by notifyDataSetChanged. -1 means there is no position to jump to. 50 is
                        // the pixel offset from the top.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(topPosition, 50);
                            }
                        });
                    }
                } else listView.setSelection(listView.getCount() - currentCount);
            } else {
                // AbsListView.scrollListBy exists only from API 19. Older devices skip the nudge
                // before appending.
                if (!keepLast && Build.VERSION.SDK_INT >= 19) {
                    listView.scrollListBy(-1);
                }
                messageAdapter.appendFeeds(feed);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showAlert(int e, String eid) {
        if (presenter != null) {
            // A toast is shown only when the permission check fails. Without a presenter nothing
            // happens.
            if (!((ChatView) presenter).checkPermission(e, eid)) {
                ToastUtil.showLongToastRes(BinderSdkController.getAppContext(),
                        R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void showToast(int e, String eid) {
        if (presenter != null) {
            if (!((ChatView) presenter).checkPermission(e, eid)) {
                ToastUtil.showLongToastRes(BinderSdkController.getAppContext(),
                        R.string.Pages_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void showTitle(String url) {
        if (!TextUtils.isEmpty(url)) {
            // If parsing fails, u stays null and is still passed to openUrl.
            URL u = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
            ToastUtil.openUrl(getActivity(), u);
        }
    }

    @Override
    public void refresh() {
        ToastUtil.showShortToast(BinderSdkController.getAppContext(), R.string.Failed_to_move);
    }
}
