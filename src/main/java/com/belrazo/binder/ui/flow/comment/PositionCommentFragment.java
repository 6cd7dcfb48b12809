/*
 * Shows one position comment with its replies. A context menu lets the user copy, edit or delete
 * the comment, and the feed menu does the same for replies. Typed text is sent to
 * PositionCommentPresenter. The menu handlers set editMode and editingMessage, and
 * sendMessageFromInput uses editMode to decide whether the text updates the position comment
 * itself (mode 3) or goes to the reply target. The title shows the comment's index once it has an
 * id, or a new-comment state with the input bar open. Results come back through
 * notifyFeedsChanged, which refreshes the list.
 */
package com.belrazo.binder.ui.flow.comment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.common.framework.R;

import java.util.List;

public class PositionCommentFragment extends AbsFlowDetailsFragment<PositionCommentPresenter, CommentPosition, PageCommentHolder> implements PositionCommentView {

    public static final String TAG = PositionCommentFragment.class.getSimpleName();

    /**
     * The dialog tag is the same string onClickPositive matches, so confirming this dialog deletes
     * the whole position comment; the message warns that its replies go with it.
     */
    private void showDeleteDialog() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(getResources().getString(R.string.Delete_Comment));
        builder.setMessage(getResources().getString(R.string.All_the_replies_to_this_comment_will_be_deleted_as_well));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        showDialog(builder.build(), "tag_delete_position_comment");
    }

    /**
     * Does nothing before the action bar exists. A comment with an id is titled by its index, so
     * index 3 gives "3". One without an id is treated as new, so the input bar is shown with a
     * comment hint.
     */
    private void updateTitle() {
        if (actionBar != null) {
            if (flowEntity != null && !TextUtils.isEmpty(flowEntity.getId())) {
                String title = String.valueOf(flowEntity.getCommentIndex());
                actionBar.setTitle(title);
            } else {
                actionBar.setTitle(R.string.new_comment);
                if (inputBar != null) {
                    inputBar.setHintRes(R.string.Add_a_comment);
                }
                showInputBar(true);
            }
        }
    }

    /**
     * The text is applied to the page comment of replyTarget, with the mention ids found in it;
     * the presenter does nothing when replyTarget is null. The target is then cleared, so the next
     * send starts without one.
     */
    public void submitComment(String text) {
        presenter.editComment(replyTarget, text, getMentionIds(text));
        replyTarget = null;
    }

    public void updateComment(String text) {
        presenter.updatePositionComment(text);
    }


    /**
     * Group 20 holds the actions on the position comment itself and is routed back through
     * onContextItemSelected. Edit needs the user's own comment, post permission, isValidEntity
     * false and creation within the modify retention time. Delete needs only ownership, permission
     * and creation within the delete retention time.
     */
    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (canCopyMessage()) {
            menu.add(20, 1014, 0, getString(R.string.Copy));
        }

        if (isOwnComment(flowEntity) && hasPostPermission()) {
            if (!EntityUtils.isValidEntity(flowEntity) &&
                    EntityUtils.isCreatedWithin(flowEntity, ConversationUtils.getModifyRetentionTime(chatConfig))) {
                menu.add(20, 1015, 0, getString(R.string.Edit));
            }

            if (EntityUtils.isCreatedWithin(flowEntity, ConversationUtils.getDeleteRetentionTime(chatConfig))) {
                menu.add(20, 1016, 0, getString(R.string.Delete));
            }
        }
    }

    @Override
    protected void deleteFeed(Feed feed) {
        presenter.deleteFeedComment(feed);
    }

    @Override
    public void setFeeds(List<Feed> feeds) {
        super.setFeeds(feeds);
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        // Runs after the base handling; only the position-comment delete dialog leads to
        // deletePositionComment, and other dialog tags are left to the base class.
        if ("tag_delete_position_comment".equals(dialog.getTag())) {
            presenter.deletePositionComment();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        // Group 20 items are handled here, yet the base class is still called and its result
        // returned.
        if (groupId == 20) {
            onContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (feedAdapter != null) {
            feedAdapter.setEnabled(false);
        }
    }

    @Override
    protected void sendMessageFromInput() {
        // Mode 3 comes from the Edit item of the context menu and updates the position comment
        // itself; any other mode submits to the reply target.
        if (editMode == 3) {
            if (msgInput == null) {
                return;
            }
            String text = msgInput.getText().toString();
            updateComment(text);
        } else {
            String text = msgInput.getText().toString();
            submitComment(text);
        }
    }

    @Override
    protected void onActionBarSetup() {
        updateTitle();
    }

    @Override
    protected PageCommentHolder createFlowView() {
        // Inflated without a parent, so RecyclerView layout params are set by hand to fill the
        // width and wrap the height.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_position_details, null, false);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        PageCommentHolder flowView = new PageCommentHolder(getContext(), v, this);
        flowView.setArguments(getArguments());
        // getArguments() is dereferenced here, so arguments must be set. The "x" key makes the
        // holder start on an empty CommentPosition.
        if (getArguments().containsKey("x")) {
            flowView.setEntity(new CommentPosition());
        }
        return flowView;
    }

    @Override
    protected PositionCommentPresenter createFlowController() {
        return new PositionCommentPresenter();
    }

    @Override
    public void setFlow(ActionItem2 flow) {
        super.setFlow(flow);
        // The title is refreshed whenever the flow is set, since the index or the new-comment
        // state may have changed.
        updateTitle();
    }

    @Override
    protected boolean shouldShowAttachButton() {
        return false;
    }

    private void onContextMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1014:
                String copyMessage = EntityUtils.getDisplayName(flowEntity);
                ClipboardUtils.copyText(getActivity(), copyMessage);
                break;

            case 1015:
                this.editingMessage = flowEntity;
                this.editMode = 3;
                fillEditMessage();
                break;

            case 1016:
                showDeleteDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean hasActionMenu() {
        return false;
    }

    private boolean isOwnComment(BinderItem2 comment) {
        // A null comment is never counted as the user's own; a non-null one must have an actor.
        return comment != null && comment.getActor().isMyself();
    }

    @Override
    protected void onFeedMenuItem(MenuItem item, DecoratedFeed feed) {
        // Reply menu items act on the reply's page comment. Edit (1018) also records the reply
        // feed as replyTarget and uses mode 4, so the next send goes through submitComment.
        BinderItem2 msg = feed.getFeed().getPageComment();
        switch (item.getItemId()) {
            case 1017:
                String copyMessage = EntityUtils.getDisplayName(msg);
                ClipboardUtils.copyText(getActivity(), copyMessage);
                break;

            case 1018:
                this.replyTarget = feed.getFeed();
                this.editingMessage = msg;
                this.editMode = 4;
                fillEditMessage();
                break;

            case 1019:
                FlagManager flagManager = FlagManager.getInstance();
                // With enable_show_delete_message on, a confirmation dialog is shown first;
                // otherwise the reply is deleted straight away through the presenter.
                if (flagManager.isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed.getFeed());
                } else {
                    deleteFeed(feed.getFeed());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void notifyFeedsChanged(List<Feed> feeds) {
        // A null list, as sent after a position-comment update, skips updateFeeds but still
        // refreshes the adapter.
        if (feeds != null) {
            updateFeeds(feeds);
        }
        notifyFeedDataChanged();
    }
}
