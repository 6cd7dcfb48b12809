/*
 * Runs in one of two modes, chosen by bindBinder before attachView. With a binder, a
 * RemoteTodoRepository streams that board's items to this object as its ListListener, and a
 * BinderServiceImpl reports member and online changes as read-only updates. With no binder, a
 * PendingTaskProvider loads every pending item, and posts on the DefaultHolders bus with id 171
 * trigger a reload that excludes one item. Completing and flagging build a short-lived model per
 * item type. Opening either posts a PayloadHolder with id 108 or hands the item to a registered
 * chat controller.
 */
package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CollectionService;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.service.FlowServiceImpl;
import com.belrazo.binder.service.ListLoader;
import com.belrazo.binder.service.PendingTaskProvider;
import com.belrazo.binder.service.RemoteTodoRepository;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * Presenter for managing To-dos such as: load, complete, flag and open. Bound to a binder it
 * drives that binder's list; bound to no binder it drives the pending to-dos of all binders.
 */
public class TodoListPresenterImpl extends com.belrazo.binder.base.BasePresenter<TodoListView, UserBinder> implements TodoListPresenter, CollectionService.ListListener {

    /**
     * Tag passed to every Log call in this class.
     */
    private static final String TAG = "a";

    /**
     * Set only in all-binders mode, by bindModel. processEvent uses a null value here to ignore
     * bus events in binder mode.
     */
    ListLoader dataModel;
    /**
     * A null value selects the all-binders mode in attachView, openTodo and reorderTodo.
     */
    private UserBinder binder;
    /**
     * Set only in binder mode. It reports binder membership and connectivity changes.
     */
    private BinderApi eventManager;
    /**
     * Set only in binder mode. It loads, streams and reorders the items of one board.
     */
    private CollectionService todoController;

    @Override
    public void onItemsLoaded(List<TodoItem> todoList) {
        Log.i(TAG, "onTodoListUpdated called with: todoList = {}", todoList);
        if (this.view != null) {
            this.view.onTodoListUpdated(todoList);
        }

    }

    /**
     * Unregisters from the bus and releases any models that exist. Models are nulled so a second
     * cleanup does nothing more.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        DefaultHolders.getDefaultHolder().unregister(this);
        dataModel = null;
        if (this.todoController != null) {
            this.todoController.cleanup();
            this.todoController = null;
        }

        if (this.eventManager != null) {
            this.eventManager.cleanup();
            this.eventManager = null;
        }
    }

    /**
     * Package-private factories, so a subclass in this package can supply other models.
     */
    ListLoader createTodoDataModel() {
        return new PendingTaskProvider();
    }

    BinderRepository createTodoActionModel() {
        return new TodoManager();
    }

    CollectionService createRequester() {
        return new RemoteTodoRepository();
    }

    /**
     * Forwards to onTodoListCreated, not onTodoListUpdated.
     */
    @Override
    public void onItemsUpdated(List<TodoItem> todoList) {
        Log.i(TAG, "onTodoListCreated called with: todoList = {}", todoList);
        if (this.view != null) {
            this.view.onTodoListCreated(todoList);
        }

    }

    /**
     * Removals are forwarded as deleted items while a view is attached.
     */
    @Override
    public void onItemsRemoved(List<TodoItem> todoList) {
        Log.i(TAG, "onTodoListDeleted called with: todoList = {}", todoList);
        if (this.view != null) {
            this.view.onTodoListDeleted(todoList);
        }

    }

    /**
     * The argument is ignored. This only prepares the all-binders loader and starts listening for
     * bus events.
     */
    @Override
    public void bindModel(UserBinder binder) {
        dataModel = createTodoDataModel();
        DefaultHolders.getDefaultHolder().register(this);
    }

    /**
     * Without a binder the presenter loads the pending to-dos of all binders (bindModel).
     */
    @Override
    public void bindBinder(UserBinder binder) {
        // Stored before branching, so a null binder also selects all-binders mode for later calls.
        this.binder = binder;
        if (binder == null) {
            bindModel(null);
            return;
        }
        // Only models for binder mode are created here. dataModel stays null, so processEvent
        // ignores bus events.
        this.todoController = this.createRequester();
        this.eventManager = new BinderServiceImpl();
    }

    @Subscribe
    public void processEvent(PayloadHolder holder) {
        // Acts only in all-binders mode and only for holder id 171. A null holder is ignored.
        if (dataModel != null && holder != null && holder.getId() == 171) {
            // Loaders that are also a CollectionService are not reloaded here.
            if (dataModel instanceof CollectionService) {
                return;
            }

            // The extras must be present. Their "ItemId" and "BinderId" values become the
            // exclusion pair for loadTodos.
            Bundle bundle = holder.getExtras();
            String itemId = bundle.getString("ItemId");
            String workflowId = bundle.getString("BinderId");
            loadTodos(itemId, workflowId);
        }
    }

    @Override
    public void attachView(TodoListView view) {
        super.attachView(view);
        // Binder mode starts streaming and returns early; it skips the reset and the full load
        // below.
        if (this.binder != null) {
            attachBinderView();
            return;
        }
        // Clears the loader's state before every full load, so each newly attached view gets a
        // fresh list.
        dataModel.reset();
        loadAllTodos();
    }

    private void attachBinderView() {
        // The repository is keyed by a Binder2 carrying only the board id, and this presenter
        // receives its list callbacks.
        Binder2 model = new Binder2();
        model.setObjectId(this.binder.getBoardId());
        this.todoController.setListener(model, this);
        this.showProgress();
        // Progress shown just above is hidden on both success and error.
        this.todoController.loadItems(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                TodoListPresenterImpl.this.hideProgress();
                if (view != null) {
                    view.onTodoListLoaded(response);
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                TodoListPresenterImpl.this.hideProgress();
                TodoListPresenterImpl.this.showError(message);
            }
        });
        // Only added members and online changes are handled; every other event is ignored.
        this.eventManager.setBinderListener(new BinderApi.BinderListener() {
            @Override
            public void onPagesChanged(List<BoardMember> memberList) {
            }

            @Override
            public void onPagesAdded2(List<BoardMember> memberList) {
                if (view != null) {
                    // Pushes isEditable as the read-only state, so a member change can switch the
                    // list between editable and read-only.
                    view.onReadOnlyChanged(isEditable());
                }

            }

            @Override
            public void onPagesRemoved2(List<BoardMember> memberList) {
            }

            // Connectivity changes re-push the read-only state and reload the members.
            @Override
            public void onOnlineChanged(boolean isOnline) {
                if (view != null) {
                    view.onReadOnlyChanged(TodoListPresenterImpl.this.isEditable());
                }

                if (eventManager != null) {
                    eventManager.retrieveVisibleMembers(null);
                }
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
            public void onDeclined() {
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
        // Subscribing comes after the listener is set, so any update the subscription delivers has
        // a receiver.
        this.eventManager.subscribeUserBinder(this.binder, null);
    }

    @Override
    public void setTodoCompleted(TodoItem todoItem, boolean isCompleted) {
        Log.i(TAG, "completeTodo called with: binderTodo = {}, isCompleted = {}", todoItem, isCompleted);

        if (view != null) {
            view.showProgress();
        }
        if (todoItem instanceof Task) {
            BinderRepository todoModel = createTodoActionModel();
            todoModel.registerListener((Task) todoItem, null);
            todoModel.setEnabled(isCompleted, newCallback(Void.class, TAG));
        } else if (todoItem instanceof ActionItem2) {
            FileService actionItemModel = new FlowServiceImpl();
            // The session must be opened on the item before the flag can be changed on it.
            actionItemModel.openFileSession((ActionItem2) todoItem, null, null, null, null);
            actionItemModel.setAutoSync(isCompleted, newCallback(Void.class, TAG));
        } else {
            // Any other item type sends no request, so the progress shown above is hidden at once.
            if (view != null) {
                view.hideProgress();
            }
        }
    }

    /**
     * Mirrors setTodoCompleted. Task uses setMuted and ActionItem2 uses setOfflineMode; any other
     * type only hides the progress.
     */
    @Override
    public void setTodoStarred(TodoItem todoItem, boolean isStarred) {
        Log.i(TAG, "flagTodo called with: binderTodo = {}, isFlag = {}", todoItem, isStarred);

        if (view != null) {
            view.showProgress();
        }

        if (todoItem instanceof Task) {
            BinderRepository todoModel = createTodoActionModel();
            todoModel.registerListener((Task) todoItem, null);
            todoModel.setMuted(isStarred, newCallback(Void.class, TAG));
        } else if (todoItem instanceof ActionItem2) {
            FileService actionItemModel = new FlowServiceImpl();
            actionItemModel.openFileSession((ActionItem2) todoItem, null, null, null, null);
            actionItemModel.setOfflineMode(isStarred, newCallback(Void.class, TAG));
        } else {
            if (view != null) {
                view.hideProgress();
            }
        }
    }

    /**
     * In all-binders mode the item is always posted on the bus with id 108 and start tag 1, and
     * the view is told it was opened.
     */
    @Override
    public void openTodo(TodoItem todoItem) {
        if (this.binder != null) {
            openBinderTodo(todoItem);
            return;
        }
        PayloadHolder holder = new PayloadHolder(108);
        holder.setPayload(todoItem);
        Bundle params = new Bundle();
        params.putInt("arg_start_from_tag", 1);
        holder.setExtras(params);
        DefaultHolders.getDefaultHolder().post(holder);

        if (view != null) {
            view.onTodoOpened(todoItem);
        }
    }

    private void openBinderTodo(TodoItem todo) {
        // Looks up a controller registered for this board under the key "ChatController". The cast
        // assumes any object stored under that key is a ChatControllerImpl.
        ChatControllerImpl controller1 = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(this.binder.getBoardId(), "ChatController");
        if (controller1 != null && controller1.getOpenTodoActionListener() != null) {
            controller1.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            PayloadHolder holder = new PayloadHolder(108);
            holder.setPayload(todo);
            Bundle extras = new Bundle();
            // The fallback uses start tag 2, which tells it apart from the all-binders path that
            // uses 1.
            extras.putInt("arg_start_from_tag", 2);
            holder.setExtras(extras);
            DefaultHolders.getDefaultHolder().post(holder);
            if (view != null)
                view.onTodoOpened(todo);
        }
    }

    /**
     * Reordering applies to a binder's list only; the list of all binders keeps its order.
     */
    @Override
    public void reorderTodo(TodoItem draggingTodo, TodoItem targetTodo) {
        if (this.binder == null) {
            return;
        }
        Log.i(TAG, "reorderTodo called with: moveTodo = {}, nextTodo = {}", draggingTodo, targetTodo);
        // The outcome of the move is only logged. The view is neither updated nor shown an error.
        this.todoController.moveItem(draggingTodo, targetTodo, new Callback<Void>() {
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

    /**
     * Returns the result of ConversationUtils.isAccessRestrictedConversation for the bound binder.
     * Both read-only updates pass this value.
     */
    public boolean isEditable() {
        return ConversationUtils.isAccessRestrictedConversation(this.binder);
    }

    private void loadAllTodos() {
        loadTodos(null, null);
    }

    /**
     * Both ids must be non-empty for the exclusion to apply; loadAllTodos passes nulls. The
     * loader's list is filtered in place through its iterator, so it must support removal.
     */
    private void loadTodos(final String nonItemId, final String nonBinderId) {
        showProgress();
        dataModel.loadItems(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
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
                // Progress is hidden only after filtering, and the view then receives the filtered
                // list.
                hideProgress();

                if (view != null) {
                    view.onTodoListLoaded(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);

                hideProgress();
                showError(errorMsg);
            }
        });
    }
}
