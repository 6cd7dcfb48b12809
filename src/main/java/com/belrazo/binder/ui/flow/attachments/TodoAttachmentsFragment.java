package com.belrazo.binder.ui.flow.attachments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.SessionVO;
import com.belrazo.binder.ui.vo.TodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.common.framework.R;

import java.util.List;

import org.parceler.Parcels;

public class TodoAttachmentsFragment extends PresenterFragment<TodoAttachmentsPresenter> implements
        TodoAttachmentsView, View.OnClickListener, ActionBarProvider {
    public static final String TAG = TodoAttachmentsFragment.class.getSimpleName();

    private ContextMenuRecyclerView recyclerView;

    private RecyclerView.AdapterDataObserver adapterObserver;

    private AttachmentsAdapter adapter;

    /**
     * Written only inside getBaseObject, so it stays false until that has run, and it is true only
     * when the item came from "arg_todo".
     */
    private boolean isTodo = false;

    /**
     * Unwraps the arguments again on every call, so each caller gets its own entity.
     * "arg_base_object" wins when both keys are present. With no arguments or neither key, the
     * result is null and isTodo is left unchanged.
     */
    private TodoItem getBaseObject() {
        if (super.getArguments() == null) return null;
        TodoItem entity = null;
        if (super.getArguments().containsKey("arg_base_object")) {
            TodoVO vo = Parcels.unwrap(super.getArguments().getParcelable("arg_base_object"));
            if (vo != null) {
                entity = vo.getTodo();
            }
            isTodo = false;
        } else if (super.getArguments().containsKey("arg_todo")) {
            SessionVO vo = (Parcels.unwrap(super.getArguments().getParcelable("arg_todo")));
            if (vo != null) {
                entity = vo.toTask();
            }
            isTodo = true;
        }
        return entity;
    }

    private void onRightButtonClick() {
    }

    /**
     * The row is removed from the adapter first, and the presenter is asked to delete only when an
     * adapter exists.
     */
    private void removeAttachmentItem(EntityBase ent) {
        if (adapter != null) {
            adapter.removeAttachment(ent);
            if (null != presenter) {
                presenter.deleteAttachment(ent);
            }
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean animate) {
        // Left back button with no title text, no right button, and the localized "Attachments"
        // title.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView view) {
                view.setLeftBackTitle(0);
                view.hideRightButton();
                view.setTitle(getString(R.string.Attachments));
            }
        };
    }

    @Override
    public void showAttachments(List<EntityBase> result) {
        if (adapter != null) {
            adapter.setData(result);
        }
    }

    /**
     * Only the entity's object id and item id go into the dialog arguments, so onClickPositive
     * must rebuild an entity from them. The dialog tag links this dialog to that handler.
     */
    protected void confirmDelete(EntityBase ent) {
        if (ent != null) {
            AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
            builder.setMessage(BinderSdkController.getLocalizedString(
                    R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle args = new Bundle();
            args.putString("objectId", ent.getObjectId());
            args.putString("itemId", ent.getId());
            builder.setArguments(args);
            super.showDialog(builder.create(), "delete_flow_attachment_dlg");
        }
    }

    @Override
    public void onClick(View v) {
        int cmdId = v.getId();
        if (cmdId == R.id.btn_right_image) {
            onRightButtonClick();
        } else if (cmdId == R.id.btn_left_text) {
            onClose();
        }
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        String tag = dialog.getTag();
        // Positive clicks from other dialogs, or any click while there is no presenter, are
        // ignored.
        if ("delete_flow_attachment_dlg".equals(tag) && presenter != null) {
            Bundle args = dialog.getArguments();
            String objId = args.getString("objectId");
            String entityId = args.getString("itemId");

            if (isTodo) {
                FileList entity = new FileList();
                entity.setObjectId(objId);
                entity.setEntityId(entityId);
                removeAttachmentItem(entity);
            } else {
                ReferenceFiles ent = new ReferenceFiles();
                ent.setObjectId(objId);
                ent.setEntityId(entityId);
                removeAttachmentItem(ent);
            }

        }
    }

    protected void onClose() {
        ViewUtils.popActivity(getActivity());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // 256 is the id given to the Delete item in onCreateContextMenu.
            case 256: {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    EntityBase ent = adapter.getAttachment(info.position);
                    confirmDelete(ent);
                }
                break;
            }
        }
        // Returns true for every item, so context menu selections are consumed here.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter exists and is bound before any view exists; attachView follows later in
        // onViewCreated.
        presenter = new TodoAttachmentsPresenter();

        TodoItem entity = getBaseObject();
        presenter.bindModel(entity);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        TodoItem entity = getBaseObject();
        Binder2 binder = new Binder2();
        binder.setObjectId(entity.getTitle());
        // Delete is offered only when the binder, identified by the item's title, is
        // access-restricted and the item is not yet completed.
        if (ConversationUtils.isAccessRestrictedBinder(binder) && !entity.isCompleted()) {
            menu.add(0, 256, 0, R.string.Delete);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_attachments, container, false);
    }

    @Override
    public void onDestroyView() {
        // Reverses the observer and context menu registration made in onViewCreated.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.unregisterForContextMenu(recyclerView);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        super.registerForContextMenu(recyclerView);

        // The adapter gets its own copy of the base object from the arguments, separate from the
        // presenter's copy.
        adapter = new AttachmentsAdapter(getBaseObject());
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
            }
        };

        adapter.registerAdapterDataObserver(adapterObserver);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Attaching comes last, after the adapter is set, because it starts a refresh whose result
        // is passed to showAttachments.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }
}
