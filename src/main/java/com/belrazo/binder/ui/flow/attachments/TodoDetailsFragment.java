package com.belrazo.binder.ui.flow.attachments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.AttachmentFlow;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.SessionVO;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * flowEntity holds the current task and is replaced whenever the presenter calls showTodo.
 */
public class TodoDetailsFragment extends AbsFlowDetailsFragment<TodoDetailsPresenter, Task, TodoDetailsView> implements TodoDetailsContract {
    public static final String TAG = TodoDetailsFragment.class.getSimpleName();
    public static final int REQ_CODE_TODO_DETAILS = 1101;

    /** The feed list, whose first row is the to-do's header view. */
    android.support.v7.widget.RecyclerView scrollView;

    private void clickOnMove() {
        Log.i(TAG, "clickOnMove");
        if (this.presenter != null) {
            this.presenter.copyOrMoveTo(true);
        }
    }

    /**
     * Dispatches the ids that onMoreClicked gives its popup items. Any id not listed here is
     * ignored.
     */
    private void onActionItemClick(int actionId) {
        switch (actionId) {
            //click on Copy To
            case 1004:
                clickOnCopyTo();
                break;
            case 1002:
                clickOnDelete();
                break;

            case 1008:
                clickOnMove();
                break;
            default:
                break;
        }
    }

    private void clickOnCopyTo() {
        Log.i(TAG, "clickOnCopyTo");
        if (this.presenter != null) {
            // Passing false makes showMoveMode also show the current binder. clickOnMove
            // passes true, so a move hides it.
            this.presenter.copyOrMoveTo(false);
        }
    }

    /**
     * Nothing is deleted until the user confirms. onAction is empty, so any other dialog outcome
     * leaves the to-do in place.
     */
    private void clickOnDelete() {
        Log.i(TAG, "clickOnDelete");
        MXAlertDialog.showConfirmDialog(BinderSdkController.getAppContext(), null, BinderSdkController.getLocalizedString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete, new MXAlertDialog.ConfirmCallback() {

            @Override
            public void onConfirm() {
                // The presenter is checked again here because this callback runs later, when the
                // user answers, not when the dialog opens.
                if (TodoDetailsFragment.this.presenter != null) {
                    TodoDetailsFragment.this.presenter.deleteTodo();
                }
            }

            @Override
            public void onAction() {
            }
        });
    }

    /**
     * Builds the overflow popup. isOwner stays true when there is no session callback, so Copy to
     * is shown in that case. Delete is always added, so a non-owner sees only Delete.
     */
    @Override
    protected void onMoreClicked(View view) {
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        boolean isOwner = true;

        if (SessionManager.getInstance().getSessionCallback() != null) {
            isOwner = SessionManager.getInstance().getSessionCallback().isOwner();
        }

        if (isOwner) {
            actions.add(new ActionItem(1004, R.string.Copy_to));
        }
        actions.add(new ActionItem(1002, R.string.Delete));

        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        for (int i = 0; i < actions.size(); i++) {
            ActionItem actionItem = actions.get(i);
            Menu menu = popupMenu.getMenu();
            // The action id becomes the menu item id, so onActionItemClick can switch on
            // getItemId().
            menu.add(Menu.NONE, actionItem.a(), Menu.NONE, actionItem.b());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onActionItemClick(menuItem.getItemId());
                // Returning false reports the click as not consumed, but the chosen action has
                // already run by then.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    protected void setBookmarkState(boolean enabled) {
        // The enabled flag is ignored, and the bookmark icon is always hidden when it exists.
        if (bookmarkIcon != null) {
            bookmarkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachmentClicked() {
        // Request code 256 on the target fragment lets the attachments screen report back to this
        // fragment. The task travels wrapped in a SessionVO under "arg_todo".
        Fragment f = new TodoAttachmentsFragment();
        f.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        SessionVO todo = new SessionVO();
        todo.setTask(flowEntity);
        args.putParcelable("arg_todo", Parcels.wrap(todo));
        ViewUtils.pushFragmentToStack(getActivity(), f, args, true, TodoAttachmentsFragment.TAG);
    }

    /**
     * The reply target is cleared after sending, so the next message is a plain comment unless the
     * user picks Reply again.
     */
    public void submitText(String msg) {
        this.presenter.sendComment(this.replyTarget, msg, extractMentions(msg));
        this.replyTarget = null;
    }

    @Override
    protected boolean isEditable() {
        // A completed to-do is read-only even for a user with post permission.
        return flowEntity != null && !flowEntity.isCompleted() && super.hasPostPermission();
    }

    @Override
    protected void hideMoreButton() {
        if (moreButton != null) {
            // The more button follows isEditable, so the menu disappears once the to-do is
            // completed or post permission is lost.
            moreButton.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showTodo(final Task todo) {
        // A placeholder Binder2 is created only when none exists yet, and its id comes from the
        // task title, so later code that reads binder gets an id.
        flowEntity = todo;

        if (binder == null) {
            binder = new Binder2();
            binder.setEntityId(flowEntity.getTitle());
        }
        if (flowView != null) {
            flowView.setTodo(flowEntity);
            flowView.setEditable(hasPostPermission());
            flowView.setActivity(getActivity());
        }

        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        updateInputBoxVisibility();

        // The keyboard opens after a 1000 ms delay, and only when the user may post and
        // shouldShowKeyboard agrees.
        if (hasPostPermission() && shouldShowKeyboard()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setKeyboardVisible(true);
                }
            }, 1000);
        }
    }

    @Override
    protected String getBinderId() {
        if (flowEntity != null)
            return flowEntity.getTitle();
        else
            return "";
    }

    @Override
    public void showMoveMode(boolean onlyShowAvailableBinders) {
        Bundle arg = new Bundle();
        arg.putInt("action_id", 180);
        arg.putInt("arg_start_from_tag", 3);
        arg.putBoolean("show_current_binder", !onlyShowAvailableBinders);
        if (flowEntity != null) {
            arg.putString("sourceBoardId", flowEntity.getTitle());
        }
        ViewUtils.startStackActivityWithFragmentClass(getActivity(), NavigationHelper.getActivityClass(8),
                ForwardBinderFragment.class, arg);
    }

    @Override
    protected long getDueDateMillis() {
        // A super value of 0 counts as unset, and the task's own due time is used in its place.
        long due = super.getDueDateMillis();
        if (due == 0 && flowEntity != null) {
            due = flowEntity.getDueTime();
        }

        return due;
    }

    /**
     * These getters read flowEntity directly and expect a task to be loaded already.
     */
    @Override
    protected Feed getFlowFeed() {
        return flowEntity.getBaseObjectFeed();
    }

    @Override
    protected boolean isPriority() {
        return flowEntity.isMarked();
    }

    @Override
    protected long getDueDate() {
        return flowEntity.getMyReminderTime();
    }

    @Override
    public void onCopySuccess() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    protected boolean shouldHideInput() {
        // Adding files counts as allowed when there is no chat controller or config. The result is
        // true only if a presenter exists, the presenter reports add-file as visible, and the
        // config allows it.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        boolean isAddFileEnable = true;
        if (chatController == null || chatController.getChatConfig() == null) {
            isAddFileEnable = true;
        } else {
            isAddFileEnable = chatController.getChatConfig().isAddFileEnabled();
        }

        return presenter != null && this.presenter.isAddFileVisible() && isAddFileEnable;
    }

    @Override
    public void closeView() {
        Log.i(TAG, "closeView");
        super.onClose();
    }

    @Override
    public void onClickPositive(AlertDialog dlg) {
        // Only the delete-attachment dialog is handled here. A FileList is rebuilt from the ids
        // that showDeleteAttachmentDialog stored, with itemId set as its entity id. Every other
        // dialog goes to the superclass.
        if ("delete_todo_attachment_dlg".equals(dlg.getTag())) {
            if (presenter != null) {
                Bundle args = dlg.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                FileList attachment = new FileList();
                attachment.setObjectId(objectId);
                attachment.setEntityId(itemId);
                deleteAttachment(attachment);
            }
        } else {
            super.onClickPositive(dlg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // "BinderTodoVO" is optional. When it is absent, flowEntity keeps its current value, the
        // helper and chat setup are skipped, and the presenter still receives that value.
        super.onCreate(savedInstanceState);

        SessionVO todoVO = null;
        if (super.getArguments().containsKey("BinderTodoVO")) {
            Parcelable parcelable = super.getArguments().getParcelable("BinderTodoVO");
            todoVO = (SessionVO) Parcels.unwrap(parcelable);
            flowEntity = todoVO.toTask();
        }
        if (flowEntity != null) {
            authHelper = new AttachmentFlow(this, mPermissionHelper, this, this);
            authHelper.setBinderId(flowEntity.getTitle());
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(flowEntity.getTitle(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }
        presenter.setBaseObject(flowEntity);
        // A start value of exactly 1 suppresses notifications in the presenter. Any other value,
        // or no value, leaves the presenter's setting unchanged.
        if (super.getArguments().containsKey("arg_start_from_tag")) {
            int startFrom = super.getArguments().getInt("arg_start_from_tag");
            presenter.setNotificationsSuppressed(startFrom == 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This alias can only be taken after super.onViewCreated, which is where recyclerView
        // becomes available.
        scrollView = recyclerView;
        if (authHelper != null) {
            // The attachment buttons are bound only when onCreate created the helper, which
            // requires a loaded task.
            authHelper.bindButtons(getChildFragmentManager());
        }
    }

    @Override
    public void reloadAttachments() {
        refreshAttachments();
    }

    @Override
    public void clearCurrentActivity() {
        // Resets all reply and edit state so the next input is sent as a new comment.
        editMode = EDIT_MODE_NONE;
        editingMessage = null;
        replyTarget = null;
    }

    @Override
    public void onTodoChanged() {
        Log.i(TAG, "onTodoChanged");
        if (flowView != null) {
            flowView.setTodo(flowEntity);
        }
    }

    @Override
    protected void sendMessageFromInput() {
        // Without an input view nothing is sent. Otherwise the text goes to submitText as typed,
        // even when it is empty.
        if (msgInput == null)
            return;
        String text = msgInput.getText().toString();
        submitText(text);
    }

    @Override
    public void onTodoMoved() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setDueDate(long date) {
        Log.i(TAG, "setDueDate: time={}", date);
        if (flowView != null) {
            flowView.setRemindTime(date);
        }
    }

    @Override
    protected TodoDetailsView createFlowView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.layout_todo_details, null, false);
        return new TodoDetailsView(getContext(), root, this);
    }

    @Override
    protected TodoDetailsPresenter createFlowController() {
        return new TodoDetailsPresenter();
    }

    public void deleteAttachment(FileList attachment) {
        if (presenter != null)
            presenter.deleteTodoAttachment(attachment);
    }

    /**
     * The attachment's object id and item id are stored in the dialog arguments under the tag
     * "delete_todo_attachment_dlg", so onClickPositive can rebuild the attachment when Delete is
     * pressed.
     */
    protected void showDeleteAttachmentDialog(FileList attachment) {
        if (attachment == null)
            return;
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(BinderSdkController.getLocalizedString(R.string.Are_you_sure_to_remove_this_attachment));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", attachment.getObjectId());
        args.putString("itemId", attachment.getId());
        builder.setArguments(args);
        showDialog(builder.create(), "delete_todo_attachment_dlg");
    }

    @Override
    protected void onFeedMenuItem(MenuItem item, DecoratedFeed feedVO) {
        if (feedVO == null)
            return;
        Feed feed = feedVO.getFeed();
        // The feed's to-do comment is the object that Copy reads its text from and that Reply
        // edits against.
        BinderItem2 objectToAction = feed.getTodoComment();
        switch (item.getItemId()) {
            // copy
            case 1020:
                String text = EntityUtils.getDisplayName(objectToAction);
                ClipboardUtils.copyText(getActivity(), text);
                break;
            // reply
            case 1021:
                // Reply stores the target that submitText will use, marks the comment as the
                // message being edited in mode 5, and then fills the input.
                this.replyTarget = feedVO.getFeed();
                editingMessage = objectToAction;
                editMode = 5;
                fillEditMessage();
                break;
            // delete
            case 1022:
                // A feature flag decides between asking for confirmation first and deleting the
                // feed at once.
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feedVO.getFeed());
                } else {
                    deleteFeed(feedVO.getFeed());
                }
                break;

            // delete attachment
            case 1013:
                // The feed's to-do reference is the attachment to delete, and the dialog does
                // nothing when that reference is null.
                showDeleteAttachmentDialog(feedVO.getFeed().getTodoReference());
                break;
            default:
                break;
        }
    }

    @Override
    protected void deleteFeed(Feed feed) {
        // Deletes the feed through the presenter without any confirmation of its own; the
        // confirmation step, when enabled, happens before this call.
        presenter.deleteActivity(feed);
    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
