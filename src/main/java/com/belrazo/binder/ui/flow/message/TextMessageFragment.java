/*
 * Shows the details of one text message and its replies, driving a TextMessagePresenter. onCreate
 * stores the flow feed and hands it to presenter.setBinder, which lets the presenter's feed update
 * and removal callbacks reach notifyFeedUpdated and notifyFeedDeleted here. Buttons inside the
 * message carry their action in view tags, and onContentClick turns them into account link or
 * postback requests on the presenter. The long-press menu adds entries in group 20 with ids 1001
 * to 1004, which onContextMenuItem maps to editing, deleting, copying to the clipboard and
 * forwarding; forwarding sets action_id 179, the id the presenter's onSubscribeEvent handles.
 */
package com.belrazo.binder.ui.flow.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.util.Log;

public class TextMessageFragment extends AbsFlowDetailsFragment<TextMessagePresenter, BinderItem2, MessageFlowItemView> implements TextMessageView, MessageFlowItemView.ContentClickListener, MessageFlowItemView.TodoCheckedListener {
    public static final String TAG10 = TextMessageFragment.class.getSimpleName();
    /**
     * The message this screen shows; also the target of replies, account link requests and
     * postbacks.
     */
    private Feed currentMessage;

    public TextMessageFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.inputBar != null) {
            this.inputBar.setHintRes(R.string.Write_a_reply);
        }

    }

    @Override
    protected void bindActionMenu(View view) {
        super.bindActionMenu(view);
        if (this.todoTitleView != null) {
            this.todoTitleView.setVisibility(8);
        }

        if (this.todoSwitch != null) {
            this.todoSwitch.setVisibility(8);
        }

    }

    @Override
    public void resetRecordingState() {
        super.resetRecordingState();
        // Only the holder at adapter position 0 is refreshed; if it is not laid out the lookup
        // returns null and nothing happens.
        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null && holder instanceof MessageFlowItemView) {
            ((MessageFlowItemView)holder).updateTodoFields();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Feed feed = this.getFlowFeed();
        this.currentMessage = feed;
        // Without a feed the presenter has no id to match, and its update and removal callbacks do
        // nothing.
        if (this.presenter != null && feed != null) {
            this.presenter.setBinder(feed);
        }

    }

    @Override
    protected MessageFlowItemView createFlowView() {
        View itemView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_text_message_details, null, false);
        MessageFlowItemView feedView = new MessageFlowItemView(this.getContext(), itemView, this, this, null, null);
        feedView.setTodo(this);
        return feedView;
    }

    @Override
    protected TextMessagePresenter createFlowController() {
        return new TextMessagePresenter();
    }

    @Override
    public void setFlow(ActionItem2 flow) {
        super.setFlow(flow);
        if (this.presenter != null) {
            this.presenter.postFlowRefreshEvent();
        }

    }

    public void postReply(String content) {
        if (this.presenter != null) {
            this.presenter.updateCommentOffline(this.currentMessage, content, this.extractMentions(content));
        }

    }

    @Override
    protected void updateInputBoxVisibility() {
        // With the workflow flag off the input box is hidden instead of following the base rules.
        if (FlagManager.getInstance().isEnabled(R.bool.enable_work_flow)) {
            super.updateInputBoxVisibility();
        } else if (this.inputBox != null) {
            this.inputBox.setVisibility(8);
        }

    }

    @Override
    protected void hideTodoViews() {
    }

    @Override
    public void onRecordCancel() {
        Log.i(TAG10, "onDiscardRecording");
        if (this.presenter != null) {
            this.presenter.clearCurrentActivity();
        }

    }

    @Override
    public void onTodoToggled(CompoundButton buttonView, boolean isChecked) {
        this.setTodoEditMode(isChecked);
    }

    @Override
    public void onContentClick(View view) {
        if (this.currentMessage != null) {
            Log.e(TAG10, "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
            // Four view tags carry title, user id, token and input; the title selects the action,
            // and each tag must be a String or the cast throws.
            String title = (String)view.getTag(R.id.tag_key_1);
            String user_id = (String)view.getTag(R.id.tag_key_2);
            String token = (String)view.getTag(R.id.tag_key_3);
            String input = (String)view.getTag(R.id.tag_key_4);
            if ("bot_account_link".equals(title)) {
                if (this.presenter != null) {
                    this.presenter.requestAccountLink(this.currentMessage);
                }
            } else if ("bot_postback".equals(title)) {
                if (this.presenter != null) {
                    // The controller's domain URL is passed as the postback's redirect_url.
                    this.presenter.sendPostback(this.currentMessage, token, user_id, input, BinderSdkController.getInstance().getDomainUrl());
                }
            } else if ("callback".equals(title)) {
            }
        }

    }

    @Override
    protected void onDeleteBaseObject() {
        if (this.presenter != null) {
            this.presenter.initFlowInteractor();
        }

    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Copy to and Copy are offered only when isValidEntity returns false for flowEntity.
        if (!EntityUtils.isValidEntity(this.flowEntity)) {
            boolean disabledForwarding = false;
            // With no session callback the flag is true; otherwise it takes the callback's
            // isCopyToEnabled result, and Copy to also needs canForwardMessage.
            if (SessionManager.getInstance().getSessionCallback() != null) {
                disabledForwarding = SessionManager.getInstance().getSessionCallback().isCopyToEnabled();
            } else {
                disabledForwarding = true;
            }

            if (disabledForwarding && this.canForwardMessage()) {
                menu.add(20, 1004, 0, this.getString(R.string.Copy_to));
            }

            if (this.canCopyMessage()) {
                menu.add(20, 1003, 0, this.getString(R.string.Copy));
            }
        }

        // Edit and Delete each require the message to fall inside its own retention window from
        // chatConfig, and both require post permission and a message sent by the current user.
        boolean canModify = EntityUtils.isCreatedWithin(this.flowEntity, ConversationUtils.getModifyRetentionTime(this.chatConfig));
        boolean canDelete = EntityUtils.isCreatedWithin(this.flowEntity, ConversationUtils.getDeleteRetentionTime(this.chatConfig));
        if (this.hasPostPermission() && this.isMyMessage(this.flowEntity)) {
            if (!EntityUtils.isValidEntity(this.flowEntity) && canModify) {
                menu.add(20, 1001, 0, this.getString(R.string.Edit));
            }

            if (canDelete) {
                menu.add(20, 1002, 0, this.getString(R.string.Delete));
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 20 items are handled here; super runs for every item and its result is
        // returned.
        if (item.getGroupId() == 20) {
            this.onContextMenuItem(item);
        }

        return super.onContextItemSelected(item);
    }

    private void onContextMenuItem(MenuItem item) {
        switch(item.getItemId()) {
            case 1001:
                if (this.flowEntity != null) {
                    BinderItem2 message = this.flowEntity;
                    Fragment fragment = new TextMessageEditFragment();
                    // The target fragment lets the edit screen send its result back here; it
                    // receives the message's display name as the text to edit.
                    fragment.setTargetFragment(this, 0);
                    Bundle data = new Bundle();
                    data.putString("flow_text_message", EntityUtils.getDisplayName(message));
                    data.putInt("flow_edit_type", 2);
                    ViewUtils.pushFragmentToStack(this.getActivity(), fragment, data, true, TextMessageEditFragment.TAG);
                }
                break;
            case 1002:
                // With the flag on, a confirmation dialog comes first; otherwise the delete
                // request goes straight to the presenter.
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    this.showDeleteConfirmDialog();
                } else {
                    this.onDeleteBaseObject();
                }
                break;
            case 1003:
                if (this.flowEntity == null) {
                    return;
                }

                // Copy puts the name, or an empty string, on the clipboard, while Copy to below
                // prefers rich text and falls back to plain text.
                String text = EntityUtils.getNameOrEmpty(this.flowEntity);
                ClipboardUtils.copyText(this.getActivity(), text);
                break;
            case 1004:
                if (this.flowEntity == null) {
                    return;
                }

                text = this.flowEntity.getRichText();
                if (TextUtils.isEmpty(text)) {
                    text = this.flowEntity.getText();
                }

                Bundle args = new Bundle();
                args.putBoolean("show_create_binder", FlagManager.getInstance().isEnabled(R.bool.enable_create_binder));
                args.putBoolean("show_current_binder", false);
                args.putString("data", text);
                // action_id 179 is the id TextMessagePresenter.onSubscribeEvent checks before
                // forwarding the data text.
                args.putInt("action_id", 179);
                ViewUtils.startStackActivityWithTag(this.getActivity(), NavigationHelper.getActivityClass(8), ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
        }

    }

    private boolean isMyMessage(BinderItem2 message) {
        // The actor must be set, since it is dereferenced for any non-null message.
        return message != null && message.getActor().isMyself();
    }

    private void showDeleteConfirmDialog() {
        if (this.flowEntity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            String title = BinderSdkController.getLocalizedString(R.string.Delete_Message);
            String message = BinderSdkController.getLocalizedString(R.string.Delete_this_message_and_any_associated_replies);
            builder.setTitle(title);
            builder.setMessage(message);
            // This fragment handles both buttons; the extras carry the objectId and itemId of the
            // message being deleted.
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle bundle = new Bundle();
            bundle.putString("objectId", this.flowEntity.getObjectId());
            bundle.putString("itemId", this.flowEntity.getId());
            builder.setExtras(bundle);
            super.showDialog(builder.create(), "delete_base_obj_dlg");
        }

    }

    @Override
    public void notifyFeedUpdated() {
        // Flow info is refreshed before the adapter is told its data changed.
        refreshFlowInfo();
        notifyFeedDataChanged();
    }

    @Override
    public void notifyFeedDeleted() {
        // When the message is removed elsewhere the screen closes.
        onClose();
    }

    @Override
    public void openAccountLink(String url) {
        openUrl(url);
    }
}
