package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.fileopen.TextShareUtils;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.common.AlertDialogFragment.AlertDialogBuilder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.emoji.EmojiHelper.EmojiHelperListener;
import com.belrazo.binder.ui.emoji.EmojiPicker.EmojiPickerListener;
import com.belrazo.binder.ui.flow.AudioPlayer;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.DocumentUtils;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.MediaMode;
import com.belrazo.common.framework.R;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.SessionManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to chat in a binder.
 */
public class ChatFragment extends PresenterFragment<ChatView>
        implements ChatPanelView,
        View.OnClickListener,
        View.OnFocusChangeListener,
        ChatFeedAdapter2.OnItemActionListener,
        View.OnTouchListener,
        AudioPlayer.PlaybackListener,
        EmojiPickerListener,
        EmojiHelperListener,
        ResendHelper.ResendClickListener,
        AcdStatusPresenter.MentionListener {
    private RelativeLayout rootLayout;
    private TextView inactivatedOrPendingText;
    private View chatControlLayout;
    private BrandingImageView logoView;
    private TextView recordTimerText;
    private LinearLayout actionLayout;
    private BrandingImageButton brandingButton;
    private BrandingImageButton addFileButton;
    private View emptyView2;
    private View loadingView;
    ListView listView;
    private ImageView attachmentIcon;
    private View footerView2;
    private FlexibleRichTextView richTextView;
    private DecoratedFeed editingMessage;
    private Handler handler;
    private boolean isRecording;
    private boolean editMode;
    ChatFeedAdapter messageAdapter;
    private DecoratedFeed pendingFile = null;
    private BoardFile pendingDocument = null;
    private Page2 selectedAttachment = null;
    private AudioPlayer flowController;
    private MentionAdapter binderSession;
    private TextView headerText;
    private long focusedId = 0L;

    @Override
    public void setControlsState(boolean inGroup, boolean isDeactivated, boolean isTempInactivated) {
        if (isDeactivated || isTempInactivated) {
            if (footerView2 != null) {
                footerView2.setVisibility(View.VISIBLE);
            }

            if (isDeactivated) {
                if (inactivatedOrPendingText != null) {
                    inactivatedOrPendingText.setGravity(Gravity.CENTER);
                    inactivatedOrPendingText.setText(BinderSdkController.getLocalizedString(R.string.This_conversation_was_deactivated));
                }
                if (logoView != null) {
                    logoView.setVisibility(View.GONE);
                }
            } else {
                if (inactivatedOrPendingText != null) {
                    inactivatedOrPendingText.setGravity(Gravity.CENTER_VERTICAL);
                    inactivatedOrPendingText.setText(BinderSdkController.getLocalizedString(R.string.Messaging_temporarily_inactive));
                }
                if (logoView != null) {
                    logoView.setVisibility(View.VISIBLE);
                }

            }
            if (chatControlLayout != null) {
                chatControlLayout.setVisibility(View.GONE);
            }
        } else {
            if (footerView2 != null) {
                footerView2.setVisibility(View.GONE);
            }
            if (chatControlLayout != null) {
                AccountFeatures features = SessionManager.getInstance().getSessionCallback();
                // In an active conversation, the input controls are shown only to group members,
                // and only when the account is online or allowed to share.
                boolean bVisible = inGroup && (features.isOnline() || features.canShare());
                chatControlLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
            }
        }

        // The visibility is read before the layout may be hidden below, so the add-file button's
        // selected state reflects the layout as it was when this method was entered.
        boolean isActionVisible = false;
        if (actionLayout != null) {
            isActionVisible = (actionLayout.getVisibility() == View.VISIBLE);
            // This block only ever hides the action layout, when the user is not in the group. It
            // never shows a layout that was already hidden.
            if (isActionVisible) {
                actionLayout.setVisibility(inGroup ? View.VISIBLE : View.GONE);
            }
        }
        if (addFileButton != null) {
            addFileButton.setEnabled(true);
            addFileButton.setSelected(isActionVisible);
        }

        // A user who is no longer in the group must not keep a pending reply target.
        if (!inGroup) {
            clearReplyTarget();
        }
        // Runs on every path, so the input panel is refreshed after any state change.
        updateInputPanel(false);
    }

    @Override
    public void updateProgress(BoardMember boardMember, long timestamp) {
        if (boardMember != null && !boardMember.isMyself()
                && (presenter == null || !presenter.isNetworkAvailable())) {
            List<BoardMember> members = new ArrayList<>();
            members.add(boardMember);
            Message msg = handler.obtainMessage(1, 2, 0, members);
            Bundle data = new Bundle();
            data.putLong("chat_feed_timestamp", timestamp);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * A null feed shows no dialog. The object and item ids travel as dialog extras so the click
     * callback on this fragment can find the feed, and the tag tells the different delete dialogs
     * apart.
     */
    private void showDeleteItemDialog(Feed f, String tag) {
        if (f == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Confirm);
        String text = BinderSdkController.getLocalizedString(R.string.Do_you_want_to_delete_the_to_do_item);

        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle data = new Bundle();
        data.putString("objectId", f.getObjectId());
        data.putString("itemId", f.getId());
        builder.setExtras(data);
        super.showDialog(builder.create(), tag);
    }

    /**
     * The same offset is applied to both arguments of moveVoiceAndLayout.
     */
    private void setPanelOffset(float offset) {
        moveVoiceAndLayout(offset, offset);
        centerFlyingIcon();
        attachmentIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Items without a media state are left unchanged. The adapter is notified so the new mode is
     * redrawn.
     */
    private void applyItemOption(DecoratedFeed item, MediaMode option) {
        if (item == null || item.getMediaState() == null) {
            return;
        }
        item.getMediaState().setMode(option);
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * No call-back dialog is offered for a null member or an external member.
     */
    private void showCallBackDialog(BoardMember member) {
        if (member == null) {
            return;
        }
        if (member.isExternal()) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.You_are_about_to_make_a_call);
        String text = BinderSdkController.getFormattedString(R.string.You_are_about_to_call_back,
                new Object[]{NameUtils.getDisplayName(member)});
        builder.setTitle(title);
        builder.setMessage(text);
        Bundle data = new Bundle();
        data.putString("objectId", member.getObjectId());
        data.putString("itemId", member.getId());
        builder.setExtras(data);
        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "dial_missed_call_dlg");
    }

    /**
     * Handle the menu item selected event for the item context menu
     *
     * @param item the menu item selected
     */
    private void handleContextMenu(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Bounds-checks the context-menu position against the item count before asking the list
        // for the item at that position.
        if (info.position < 0 || info.position >= getItemCount()) {
            Log.i("chat_fragment", "java.lang.IndexOutOfBoundsException  return");
            return;
        }
        DecoratedFeed di =
                (DecoratedFeed) listView.getItemAtPosition(info.position);

        if (di == null) {
            return;
        }
        Feed feed = di.getFeed();

        switch (item.getItemId()) {
            case 100:
                // For type 7 items the file name is copied. For all other items the content is
                // copied as plain text.
                if (di.getType() == 7) {
                    String copyText = FeedMessageText.getFileName(feed);
                    ClipboardUtils.copyText(getActivity(), copyText);
                } else {
                    String copyText = EntityUtils.toPlainText(FeedMessageText.getContent(feed));
                    ClipboardUtils.copyText(getActivity(), copyText);
                }
                break;
            case 101:
                // When the delete-message flag is on, every delete goes through confirmation.
                // Otherwise a confirmation is shown only when the feed has replies (for example, a
                // reply count of 1 or more).
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    confirmDeleteMessage(feed);
                } else {
                    int replyCount = FeedMessageText.getReplyCount(feed);
                    if (replyCount > 0) {
                        confirmDeleteItem(feed);
                    } else if (presenter != null) {
                        presenter.setFeedSelected(feed, false);
                    }
                }
                break;
            case 102:
                openFeedItem(di, true);
                break;
            case 103: {
                BinderItem2 textItem = feed.getTextItem();
                if (null == textItem) {
                    break;
                }
                // The formatted text is preferred, and the raw text is used only when the
                // formatted text is empty.
                String text = !TextUtils.isEmpty(textItem.getFormattedText()) ? textItem.getFormattedText() : textItem.getText();
                Bundle bundle = new Bundle();
                bundle.putBoolean("show_create_binder",
                        FlagManager.getInstance().isEnabled(R.bool.enable_create_binder));
                bundle.putBoolean("show_current_binder", false);
                bundle.putString("data", text);
                bundle.putInt("action_id", 114);
                FragmentLauncher.showNavigationFragment(getActivity(), NavigationHelper.getActivityClass(8),
                        ForwardBinderFragment.class.getName(), bundle, "forward_binder_fragment");
                break;
            }
            case 104: {
                BinderItem2 foundMentionText = feed.getTextItem();
                if (null == foundMentionText) {
                    break;
                }
                String editText = foundMentionText.getText();
                if (!TextUtils.isEmpty(editText) && presenter != null) {
                    // Mentions are recomputed from the text against the current member list, so
                    // binderSession must be set before this menu can fire.
                    presenter.sendTextMessage(editText, null, MemberListHelper.findMentions(editText, binderSession.getMembers()));
                }
                break;
            }
            case 105:
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    confirmDeleteMessage(feed);
                } else {
                    if (null != feed && presenter != null) {
                        presenter.setFeedSelected(feed, false);
                    }
                    if (flowController != null && flowController.isCurrent(di)) {
                        clearFlowState();
                    }
                }
                break;
            case 106: {
                if (feed == null) {
                    break;
                }
                NamedEntity namedEntity = feed.getTask();
                if (namedEntity == null) {
                    break;
                }
                String name = namedEntity.getName();
                ClipboardUtils.copyText(getActivity(), name);
                break;
            }
            case 107: {
                if (feed == null) {
                    break;
                }
                Task task = feed.getTask();
                if (task == null) {
                    break;
                }
                forwardBinder(task);
                break;
            }
            case 108:
                showDeleteItemDialog(feed, "delete_todo_dlg");
                break;
            case 110:
                if (null == feed) {
                    break;
                }
                toggleFavorite(feed);
                break;
            case 111:
                startTextEdit(di, feed.getTextItem());
                break;
            case 112:
                if (presenter != null) {
                    presenter.showComment(feed.getComment(), true);
                }
                break;
            case 113:
                if (di.getType() == 9) {
                    UserBinder meet = feed.getMeet();
                    // Feed type 804 joins the meeting. Any other meeting feed shares the meeting
                    // URL, and only when that URL is non-empty.
                    if (di.getFeed().getFeedType() == 804) {
                        presenter.joinMeet(di.getFeed(), meet, feed.getMeetInfo());
                    } else if (meet != null) {
                        String shareUrl = meet.getMeetUrl();
                        if (!TextUtils.isEmpty(shareUrl)) {
                            TextShareUtils.shareText(shareUrl);
                        }
                    }
                } else if (di.isFileResource()) {
                    onResourceAction(feed, feed.getResource());
                } else {
                    viewPage(feed.getPage());
                }
                break;
            case 114:
                // Exactly one share source is kept: the decorated feed. The document and
                // attachment sources are cleared before the share picker opens.
                pendingFile = di;
                pendingDocument = null;
                selectedAttachment = null;
                showSharePicker();
                break;
            case 115:
                DocumentUtils.openDocument(feed.getDocument());
                break;
            case 116:
                if (presenter != null) {
                    presenter.showComment(feed.getComment(), false);
                }
                break;
            case 117: {
                List<BoardFile> files = new ArrayList<>();
                List<Page2> pages = feed.getPages();
                // With pages present, only the first page's file is used. With no pages, the
                // resource's file is used, or else all of the feed's files.
                if (CollectionUtils.isEmpty(pages)) {
                    BinderFileResource resource = feed.getResource();
                    if (resource != null) {
                        files.add(resource.getFile());
                    } else {
                        files.addAll(feed.getFiles());
                    }
                } else {
                    files.add(pages.get(0).getFile());
                }
                openBinderSelector(feed, files, pages);
                break;
            }
            case 118:
                openAttachment(feed);
                break;
            case 119:
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_chat_reply_dlg");
                } else {
                    if (null != feed && presenter != null) {
                        presenter.onFeedUpdated(feed);
                    }
                }
                break;
            case 120:
                showDeleteFileDialog(feed, "delete_flow_attachment_dlg");
                break;
            case 121:
                addComment(di, FeedMessageText.getContent(feed));
                break;
            case 122:
                addComment(di, feed.getImageItem());
                break;
            case 123:
                addComment(di, feed.getDrawingItem());
                break;
            case 124:
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_page_reply_dlg");
                } else {
                    if (null != feed && presenter != null) {
                        presenter.openAttachment(feed);
                    }
                }
                break;
            case 125:
                addComment(di, feed.getFileItem());
                break;
            case 126:
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_todo_reply_dlg");
                } else {
                    if (null != feed && presenter != null) {
                        presenter.deleteTodoReply(feed);
                    }
                }
                break;
            case 127:
                showDeleteFileDialog(feed, "delete_todo_attachment_dlg");
                break;
            case 128: {
                List<BoardFile> files = new ArrayList<>();
                ArrayList<Page2> replyPages = new ArrayList<>();
                // Pages are reduced to their files here, and the page list handed to the selector
                // stays empty.
                for (EntityBase entity : feed.getReplyOperation().getObjects()) {
                    if (entity instanceof BoardFile) {
                        files.add((BoardFile) entity);
                    } else if (entity instanceof Page2) {
                        files.add(((Page2) entity).getFile());
                    }
                }
                openBinderSelector(feed, files, replyPages);
                break;
            }
            case 129: {
                List<BoardFile> files = new ArrayList<>();
                List<Page2> pageList = new ArrayList<>();
                // Unlike the reply variant above, pages are kept in their own list rather than
                // converted to files.
                for (EntityBase entity : feed.getOperation().getObjects()) {
                    if (entity instanceof BoardFile) {
                        files.add((BoardFile) entity);
                    } else if (entity instanceof Page2) {
                        pageList.add((Page2) entity);
                    }
                }
                openBinderSelector(feed, files, pageList);
                break;
            }
            case 130: {
                List<BoardFile> files = new ArrayList<>();
                for (EntityBase entity : feed.getReplyOperation().getObjects()) {
                    if (entity instanceof BoardFile) {
                        files.add((BoardFile) entity);
                    } else if (entity instanceof Page2) {
                        files.add(((Page2) entity).getFile());
                    }
                }
                // The first collected file is opened. An empty list throws
                // IndexOutOfBoundsException.
                openFolder(files.get(0));
                break;
            }
            case 131: {
                List<BoardFile> files = new ArrayList<>();
                // Only BoardFile objects are collected here, and pages are ignored. An empty
                // result throws at files.get(0).
                for (EntityBase entity : feed.getOperation().getObjects()) {
                    if (entity instanceof BoardFile) {
                        files.add((BoardFile) entity);
                    }
                }
                openFolder(files.get(0));
                break;
            }
            case 132: {
                List<BoardFile> replyFiles = new ArrayList<>();
                List<Page2> replyToPages = new ArrayList<>();
                for (EntityBase entity : feed.getReplyOperation().getObjects()) {
                    if (entity instanceof BoardFile) {
                        replyFiles.add((BoardFile) entity);
                    } else if (entity instanceof Page2) {
                        replyToPages.add((Page2) entity);
                    }
                }
                // A file takes precedence over a page, and only the first of either is used.
                // pendingFile is cleared so the picker shares the operation's object rather than
                // the feed.
                if (!replyFiles.isEmpty()) {
                    pendingDocument = replyFiles.get(0);
                } else if (!replyToPages.isEmpty()) {
                    selectedAttachment = replyToPages.get(0);
                }
                pendingFile = null;
                showSharePicker();
                break;
            }
            case 133: {
                List<BoardFile> annoFiles = new ArrayList<>();
                List<Page2> annoPages = new ArrayList<>();
                for (EntityBase entity : feed.getOperation().getObjects()) {
                    if (entity instanceof BoardFile) {
                        annoFiles.add((BoardFile) entity);
                    } else if (entity instanceof Page2) {
                        annoPages.add((Page2) entity);
                    }
                }
                // Same precedence as the reply case: the first file, or else the first page.
                if (!annoFiles.isEmpty()) {
                    pendingDocument = annoFiles.get(0);
                } else if (!annoPages.isEmpty()) {
                    selectedAttachment = annoPages.get(0);
                }
                pendingFile = null;
                showSharePicker();
                break;
            }
            case 134:
                showAddToDoDialog(feed);
                break;
            case 135:
                showDeleteSignFileDialog(feed);
                break;
            case 136:
                showDeleteFileDialog(feed, "delete_pages_dlg");
                break;
            case 137:
                showDeleteItemDialog(feed, "delete_pure_todo_dlg");
                break;
            case 138:
                openTodoDetail(feed.getTask());
                break;
            case 139:
                editMeet(feed);
                break;
            case 140: {
                List<Page2> pages = feed.getPages();
                BoardFile boardFile;
                // Uses the same selection order as the copy-to-binder case, but moves a single
                // file. With no pages and no resource, the first entry of getFiles() is cast to
                // BoardFile.
                if (CollectionUtils.isEmpty(pages)) {
                    BinderFileResource resource = feed.getResource();
                    if (resource != null) {
                        boardFile = resource.getFile();
                    } else {
                        boardFile = (BoardFile) feed.getFiles().get(0);
                    }
                } else {
                    boardFile = pages.get(0).getFile();
                }
                moveFiles(boardFile);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showMembers(List<Bot> bots) {
        MemberListHelper.updateBots(binderSession, bots);
    }

    @Override
    public void showItemMenu(Feed feed) {
        Log.d("chat_fragment", "startRecording");
        if (feed == null) {
            Log.e("chat_fragment", "startRecording recordingFeed = null");
            return;
        }
        editingMessage = DecoratedFeed.create(feed);
        if (editingMessage == null) {
            return;
        }
        isRecording = true;
        // Playback is stopped before the recorder starts, so only one of them runs at a time.
        if (flowController != null) {
            flowController.stop();
        }
        AppUiUtils.setRecordingMode(true, getActivity());
        VoiceRecorder.getInstance().start();
        // focusedId is reset before the first timer tick is posted to timerHandler.
        focusedId = 0L;
        timerHandler.sendEmptyMessage(0);
        if (isBlinkEnabled()) {
            startBlinkAnimation();
        }
    }

    /**
     * Picks the page to open in a fixed order: the drawing item's page, then the page of a comment
     * anchored by a CommentPosition, then the feed's own page when there is no document, otherwise
     * the first non-null page that is not deleted. A null feed opens nothing.
     */
    private void dispatchFeedAction(Feed feed, PageType pageType) {
        if (feed == null) {
            return;
        }
        Page2 page_work = null;

        if (feed.getDrawingItem() != null) {
            page_work = feed.getDrawingItem().getPage();
            if (page_work != null) {
                openPage(feed, pageType, page_work);
                return;
            }
        }

        if (feed.getComment() != null
                && feed.getComment().getPosition() != null
                && feed.getComment().getPosition() instanceof CommentPosition) {
            page_work = ((CommentPosition) feed.getComment().getPosition()).getPage();
            if (page_work != null) {
                openPage(feed, pageType, page_work);
                return;
            }
        }

        if (feed.getDocument() == null) {
            openPage(feed, pageType, feed.getPage());
        } else {
            List<Page2> pages = feed.getPages();
            if (pages != null) {
                // If every page is deleted, the loop ends on the last entry, so that deleted page
                // (or null, if the last entry is null) is passed to openPage. A null page list
                // passes null.
                for (int i = 0; i < pages.size(); i++) {
                    page_work = pages.get(i);
                    if (page_work == null) {
                        continue;
                    }
                    if (!page_work.isDeleted()) {
                        break;
                    }
                }
            }
            openPage(feed, pageType, page_work);
        }
    }

    /**
     * Same extras contract as the other delete dialogs. The button labels are localized strings
     * here rather than resource ids.
     */
    private void showDeleteReplyDialog(Feed feed, String tag) {
        if (feed == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Delete_Reply);
        String text = BinderSdkController.getLocalizedString(R.string.Delete_your_reply);

        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(BinderSdkController.getLocalizedString(R.string.Delete), this);
        builder.setNegativeButton(BinderSdkController.getLocalizedString(R.string.Cancel), this);
        Bundle data = new Bundle();
        data.putString("objectId", feed.getObjectId());
        data.putString("itemId", feed.getId());
        builder.setExtras(data);
        super.showDialog(builder.create(), tag);
    }

    /**
     * Tells openPage in what mode the page is being opened.
     */
    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

}
