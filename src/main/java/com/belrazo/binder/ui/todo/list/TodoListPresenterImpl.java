package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.text.TextUtils;

import c.h.a.h_2;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CollectionService;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.service.FlowServiceImpl;
import com.belrazo.binder.service.ListLoader;
import com.belrazo.binder.service.PendingTaskProvider;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * Presenter for managing To-dos such as: load, complete, flag and open.
 */
public class TodoListPresenterImpl extends com.belrazo.binder.base.BasePresenter<TodoListView, UserBinder> implements TodoListPresenter {

    private static final String TAG = "a";

    ListLoader dataModel;

    @Override
    public void cleanup() {
        // Once unregistered and with dataModel null, posted holders no longer trigger loads.
        super.cleanup();
        DefaultHolders.getInstance().unregister(this);
        dataModel = null;
    }

    ListLoader createTodoDataModel() {
        return new PendingTaskProvider();
    }

    BinderRepository createTodoActionModel() {
        return new TodoManager();
    }

    @Override
    public void bindModel(UserBinder binder) {
        // dataModel is created before registering, so a holder delivered right away finds it set.
        dataModel = createTodoDataModel();
        DefaultHolders.getInstance().register(this);
    }

    /**
     * Handles only holders with id 171, which must carry extras. It reloads while leaving out the
     * item named by "ItemId" and "BinderId".
     */
    @h_2
    public void processEvent(PayloadHolder holder) {
        if (dataModel != null && holder != null && holder.getId() == 171) {
            // Loaders that are also a CollectionService are not reloaded here.
            if (dataModel instanceof CollectionService) {
                return;
            }

            Bundle bundle = holder.getExtras();
            String itemId = bundle.getString("ItemId");
            String workflowId = bundle.getString("BinderId");
            loadTodos(itemId, workflowId);
        }
    }

    @Override
    public void attachView(TodoListView view) {
        super.attachView(view);
        // The loader is initialised before the first load.
        dataModel.init();
        loadAllTodos();
    }

    @Override
    public void setTodoCompleted(TodoItem todoItem, boolean isCompleted) {
        Log.i(TAG, "completeTodo called with: binderTodo = {}, isCompleted = {}", todoItem, isCompleted);

        // Progress is shown first. For item types that match neither branch it is hidden again at
        // once, because no request is sent.
        if (view != null) {
            view.showProgress();
        }
        if (todoItem instanceof Task) {
            // A new model is made for each call and bound to this item before the change.
            BinderRepository todoModel = createTodoActionModel();
            todoModel.registerListener((Task) todoItem, null);
            todoModel.setMuted(isCompleted, newCallback(Void.class, TAG));
        } else if (todoItem instanceof ActionItem2) {
            FileService actionItemModel = new FlowServiceImpl();
            actionItemModel.openFileSession((ActionItem2) todoItem, null, null, null, null);
            actionItemModel.setOfflineMode(isCompleted, newCallback(Void.class, TAG));
        } else {
            if (view != null) {
                view.hideProgress();
            }
        }
    }

    @Override
    public void setTodoStarred(TodoItem todoItem, boolean isStarred) {
        Log.i(TAG, "flagTodo called with: binderTodo = {}, isFlag = {}", todoItem, isStarred);

        if (view != null) {
            view.showProgress();
        }

        if (todoItem instanceof Task) {
            BinderRepository todoModel = createTodoActionModel();
            todoModel.registerListener((Task) todoItem, null);
            todoModel.setEnabled(isStarred, newCallback(Void.class, TAG));
        } else if (todoItem instanceof ActionItem2) {
            FileService actionItemModel = new FlowServiceImpl();
            actionItemModel.openFileSession((ActionItem2) todoItem, null, null, null, null);
            actionItemModel.setAutoSync(isStarred, newCallback(Void.class, TAG));
        } else {
            if (view != null) {
                view.hideProgress();
            }
        }
    }

    @Override
    public void openTodo(TodoItem todoItem) {
        // Posts holder 108 with the item and a start tag of 1, then tells the view.
        PayloadHolder holder = new PayloadHolder(108);
        holder.setPayload(todoItem);
        Bundle params = new Bundle();
        params.putInt("arg_start_from_tag", 1);
        holder.setExtras(params);
        DefaultHolders.getInstance().post(holder);

        if (view != null) {
            view.onTodoOpened(todoItem);
        }
    }

    @Override
    public void reorderTodo(TodoItem draggingTodo, TodoItem targetTodo) {
        // Reordering does nothing.
    }

    private void loadAllTodos() {
        loadTodos(null, null);
    }

    /**
     * Exclusion needs both ids to be non-empty. The item id is compared to nonItemId and the item
     * title to nonBinderId.
     */
    private void loadTodos(final String nonItemId, final String nonBinderId) {
        showProgress();
        dataModel.load(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                // Items are removed from the response in place, so the list must support
                // Iterator.remove, and the view receives the filtered list.
                Iterator<TodoItem> it = response.iterator();
                while (it.hasNext()) {
                    TodoItem item = it.next();
                    // Drop the item matching the excluded ids.
                    if (!TextUtils.isEmpty(nonItemId) && !TextUtils.isEmpty(nonBinderId) &&
                            TextUtils.equals(item.getId(), nonItemId) && TextUtils.equals(item.getTitle(), nonBinderId)) {
                        it.remove();
                    } else if (!item.getTodoType().equals("old_todo")) {
                        it.remove();
                    }
                }
                hideProgress();

                if (view != null) {
                    view.onTodoListLoaded(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);

                // Progress is hidden before the error is shown.
                hideProgress();
                showError(errorMsg);
            }
        });
    }
}
