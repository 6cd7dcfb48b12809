package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CollectionService;
import com.belrazo.binder.service.RemoteTodoRepository;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.List;

public class TodoListPresenterImpl extends BasePresenter implements TodoListPresenter, CollectionService.ListListener {
    private static final String TAG = "e";
    private UserBinder binder;
    private BinderApi eventManager;
    private CollectionService todoController;

    /**
     * Item changes from the collection are passed to the view as updates, not as a full reload.
     */
    @Override
    public void onItemsLoaded(List<TodoItem> todoList) {
        Log.i(TAG, "onTodoListUpdated called with: todoList = {}", todoList);
        if (this.view != null) {
            ((TodoListView)this.view).onTodoListUpdated(todoList);
        }

    }

    @Override
    public void cleanup() {
        // The view is cleared first, so callbacks that are still pending become no-ops.
        this.view = null;
        if (this.todoController != null) {
            this.todoController.cleanup();
            this.todoController = null;
        }

        if (this.eventManager != null) {
            this.eventManager.cleanup();
            this.eventManager = null;
        }

    }

    @Override
    BinderRepository createLoader() {
        return new TodoManager();
    }

    CollectionService createRequester() {
        return new RemoteTodoRepository();
    }

    /**
     * The collection's "updated" callback is delivered to the view as created items.
     */
    @Override
    public void onItemsUpdated(List<TodoItem> todoList) {
        Log.i(TAG, "onTodoListCreated called with: todoList = {}", todoList);
        if (this.view != null) {
            ((TodoListView)this.view).onTodoListCreated(todoList);
        }

    }

    @Override
    public void onItemsRemoved(List<TodoItem> todoList) {
        Log.i(TAG, "onTodoListDeleted called with: todoList = {}", todoList);
        if (this.view != null) {
            ((TodoListView)this.view).onTodoListDeleted(todoList);
        }

    }

    @Override
    public void bindBinder(UserBinder binder) {
        this.binder = binder;
        this.todoController = this.createRequester();
        this.eventManager = new BinderServiceImpl();
    }

    @Override
    public void attachView(TodoListView todoView) {
        this.view = todoView;
        Binder2 model = new Binder2();
        // Needs a non-null binder. With a null binder this line throws.
        model.setBoardId(this.binder.getBoardId());
        this.todoController.setListener(model, this);
        this.showProgress();
        // The progress indicator is hidden on both success and error.
        this.todoController.loadItems(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                TodoListPresenterImpl.this.hideProgress();
                if (view != null) {
                    ((TodoListView)view).onTodoListLoaded(response);
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                TodoListPresenterImpl.this.hideProgress();
                TodoListPresenterImpl.this.showError(message);
            }
        });
        this.eventManager.addListener(new BinderApi.BinderListener() {
            @Override
            public void onPagesChanged(List<BoardMember> memberList) {
            }

            @Override
            public void onPagesAdded2(List<BoardMember> memberList) {
                if (view != null) {
                    ((TodoListView)view).onReadOnlyChanged(isEditable());
                }

            }

            @Override
            public void onPagesRemoved2(List<BoardMember> memberList) {
            }

            // Connectivity changes re-push the read-only state and reload recent pages.
            @Override
            public void onOnlineChanged(boolean isOnline) {
                if (view != null) {
                    ((TodoListView)view).onReadOnlyChanged(TodoListPresenterImpl.this.isEditable());
                }

                eventManager.loadRecentPages(null);
            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {
            }

            @Override
            public void onPageProgress(BoardMember page, long percentage) {
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onUpdated() {
            }

            @Override
            public void onSynced() {
            }

            @Override
            public void onCompleted2() {
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
            }

            @Override
            public void onWarning(int errorCode, String errorMsg) {
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }

            @Override
            public void onCleared() {
            }
        });
        this.eventManager.loadSession(this.binder, null);
    }

    @Override
    public void reorderTodo(TodoItem moveTodo, TodoItem nextTodo) {
        Log.i(TAG, "reorderTodo called with: moveTodo = {}, nextTodo = {}", moveTodo, nextTodo);
        this.todoController.moveItem(moveTodo, nextTodo, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void openTodo(TodoItem todo) {
        ChatControllerImpl controller1 = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(this.binder.getBoardId(), "ChatController");
        if (controller1 != null && controller1.getOpenTodoActionListener() != null) {
            controller1.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            PayloadHolder holder = new PayloadHolder(108);
            holder.setPayload(todo);
            Bundle extras = new Bundle();
            // Marks the open request with the start tag 2, which is passed in the holder's extras.
            extras.putInt("arg_start_from_tag", 2);
            holder.setExtras(extras);
            DefaultHolders.getDefaultHolder().post(holder);
            if (view != null)
                ((TodoListView) view).onTodoOpened(todo);
        }
    }

    /**
     * Returns the read-only flag under this name. The view's onReadOnlyChanged receives it as
     * readOnly.
     */
    public boolean isEditable() {
        return ConversationUtils.isReadOnly(this.binder);
    }
}
