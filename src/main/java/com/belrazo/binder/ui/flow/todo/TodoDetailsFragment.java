package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

public class TodoDetailsFragment extends AbsFlowDetailsFragment<TodoPresenter, Task, TodoDetailsHolder> implements TodoView {

    @Override
    protected TodoPresenter createFlowController() {
        return new TodoPresenter();
    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    // menu ids: 1002 delete, 1004 copy to, 1008 move
    private void onMenuAction(int actionId) {
        // Unknown ids match no case and do nothing.
        switch (actionId) {
            case 1002:
                onDeleteClicked();
                break;
            case 1004:
                onCopyToClicked();
                break;
            case 1008:
                onMoveClicked();
                break;
        }

    }

    /**
     * Copy keeps the original (move false); the presenter records this flag and then opens the
     * binder picker.
     */
    private void onCopyToClicked() {
        Log.i(TAG, "clickOnCopyTo");
        if (presenter != null) {
            presenter.copyOrMoveTo(false);
        }
    }

    /**
     * Move passes true, which the presenter keeps so that it deletes the original after a
     * successful copy.
     */
    private void onMoveClicked() {
        Log.i(TAG, "clickOnMove");
        if (presenter != null) {
            presenter.copyOrMoveTo(true);
        }
    }

    @Override
    protected void onMoreClicked(View v) {
        // Copy to is offered by default and hidden only when a session callback exists and reports
        // copying disabled; Delete is always added after it.
        boolean showMove = true;
        final List<ActionItem> actionItems = new ArrayList<>();
        if (SessionManager.getInstance().getSessionCallback() != null) {
            showMove = SessionManager.getInstance().getSessionCallback().isCopyToEnabled();
        }
        if (showMove) {
            actionItems.add(new ActionItem(1004, R.string.Copy_to));
        }
        actionItems.add(new ActionItem(1002, R.string.Delete));
        PopupMenu menu = new PopupMenu(getActivity(), v);
        // Each ActionItem's id becomes the menu item id, so onMenuAction can switch on it.
        for (int i = 0; i < actionItems.size(); i++) {
            ActionItem actionItem = actionItems.get(i);
            menu.getMenu().add(0, actionItem.getActionId(), 0, actionItem.getTitle());
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onMenuAction(item.getItemId());
                return false;
            }
        });
        menu.show();

    }

    @Override
    protected boolean isEditable() {
        // Editable only when a flow is loaded, not completed, and the user may post.
        return flow != null && !flow.isCompleted() && super.hasPostPermission();
    }

    @Override
    protected void hideMoreButton() {
        if (moreButton != null) {
            // The button's visibility follows isEditable: visible when editable, gone otherwise.
            moreButton.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void openBinderPicker(boolean showHome) {
        Bundle bundle = new Bundle();
        bundle.putInt("action_id", 192);
        bundle.putInt("arg_start_from_tag", 3);
        // The presenter passes its move flag as showHome, so a move hides the current binder from
        // the picker and a copy shows it.
        bundle.putBoolean("show_current_binder", !showHome);
        if (flowEntity != null) {
            bundle.putString("sourceBoardId", flowEntity.getTitle());
        }
        ViewUtils.startStackActivityWithFragmentClass(getActivity(),
                NavigationHelper.getActivityClass(8),
                ForwardBinderFragment.class, bundle);
    }

    @Override
    public void onCopySucceeded() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    protected boolean isAddFileAllowed() {
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        boolean add = true;
        // Adding files is allowed by default. A chat controller registered under this binder id,
        // with a config, can turn it off, and the presenter must also allow it.
        if (chatController != null && chatController.getChatConfig() != null) {
            add = chatController.getChatConfig().isAddFileEnabled();
        }
        return presenter != null && presenter.isAddFileVisible() && add;

    }

    @Override
    public void onMoveSucceeded() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    protected TodoDetailsHolder createFlowView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View itemView;
        // Inflated with no parent and not attached; the holder receives the detached view.
        itemView = inflater.inflate(R.layout.layout_flow_todo_details, null, false);
        return new TodoDetailsHolder(getContext(), itemView, this);
    }

    public void onDeleteClicked() {
        // Delete goes through initFlowInteractor, which asks the interactor to delete the to-do.
        if (presenter != null) {
            presenter.initFlowInteractor();
        }
    }
}
