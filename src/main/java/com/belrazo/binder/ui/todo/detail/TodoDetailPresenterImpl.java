package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CollectionService;
import com.belrazo.binder.service.RemoteTodoRepository;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailPresenterImpl extends BasePresenter<TodoDetailView, Task>
        implements TodoDetailPresenterView, BinderRepository.BinderEventListener {

    private static final String TAG = "c";
    private String todoId;
    private String binderId;
    /**
     * Set by setPendingUpdate. When it is true, a successful save in event 110 also runs
     * refreshBinders and closes the page instead of reporting onSaveSucceeded.
     */
    private boolean pendingUpdate;
    private Task todo;
    /**
     * Recreated by rebindController on every reloadAll. The action methods use it without a null
     * check, so reloadAll must have run before any of them is called.
     */
    private BinderRepository todoController;
    private BinderApi binderLoader;
    /**
     * Compared with arg_start_from_tag in processEvent, and 2 unless setStartFromTag changes it.
     */
    private int startFromTag = 2;

    private void rebindController() {
        if (todoController != null) {
            todoController.cleanup();
        }
        todoController = createTodoController();
        todoController.registerListener(todo, this);
    }

    private void loadBinder() {
        binderId = todo.getTitle();
        todoId = todo.getId();
        binderLoader = createBinderLoader();
        binderLoader.setBinderListener(new BinderLoadListener());
        binderLoader.subscribeBinder(binderId, null);
    }

    private void subscribeActivities() {
        if (todo.isDeleted()) {
            return;
        }

        if (view != null) {
            todoController.fetchMembers(new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> response) {
                    Log.d(TAG, "subscribeActivities - onCompleted called with: response = {}", response);
                    // The latest activity is the last element of the list, and the list size is
                    // passed as the total. For 5 feeds, the view gets the feed at index 4 and the
                    // count 5. The view is checked again because it may have been detached before
                    // the callback arrives.
                    if (response != null && !response.isEmpty() && view != null) {
                        view.showLatestActivity(response.get(response.size() - 1), response.size());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribeActivities - onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    showError(errorMsg);
                }
            });
        }
    }

    private void subscribeAttachments() {
        if (view != null) {
            todoController.fetchFeedItems(new Callback<List<FileList>>() {
                @Override
                public void onCompleted(List<FileList> response) {
                    Log.d(TAG, "onCompleted called with: response = {}", response);
                    if (view != null) {
                        // The response is passed to the view as it is, null included.
                        view.showAttachments(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    showError(errorMsg);
                }
            });
        }
    }

    private void refreshView() {
        if (view != null) {
            view.showTodo(todo);
        }
    }

    private void reloadAll() {
        // The controller is rebuilt first because both fetches go through it, and showTodo is
        // called before either fetch starts.
        rebindController();
        refreshView();
        subscribeAttachments();
        subscribeActivities();
    }

    @Override
    public void onConnected() {
        Log.d(TAG, "onTodoDeleted");
        if (view != null) {
            view.closePage();
        }
        final PayloadHolder holder = new PayloadHolder(171);
        if (todo != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("ItemId", todoId);
            bundle.putString("BinderId", binderId);
            holder.setExtras(bundle);
        }
        DefaultHolders.getDefaultHolder().post(holder);
    }

    @Override
    public void deleteTodo() {
        showProgress();
        // showProgress comes first, and the outcome is left to the callback from newCallback.
        todoController.refreshBinders(newCallback(Void.class, TAG));
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "onTodoReminderUpdated");
        refreshView();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (todoController != null) {
            todoController.cleanup();
            todoController = null;
        }
        if (binderLoader != null) {
            binderLoader.cleanup();
            binderLoader = null;
        }
        // Matches the register call in bindModel, so the bus stops delivering events to this
        // presenter after cleanup.
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    BinderApi createBinderLoader() {
        return new BinderServiceImpl();
    }

    CollectionService createTodoService() {
        return new RemoteTodoRepository();
    }

    @Override
    public void onReset() {
        Log.d(TAG, "onTodoUpdated");
        refreshView();
    }

    BinderRepository createTodoController() {
        return new TodoManager();
    }

    /**
     * Of all the binder callbacks, only onOnlineChanged does any work.
     */
    private class BinderLoadListener implements BinderApi.BinderListener {

        @Override
        public void onDeclined() {

        }

        @Override
        public void onOnlineChanged(final boolean upToDate) {
            Log.d(TAG, "onBinderLoadSuccess called with: upToDate = {}, binderId = {}", upToDate, todo.getTitle());
            if (!todo.getObjectId().equals(todo.getTitle())) {
                Log.d(TAG, "Get the real binder todo now.");
                final CollectionService service = createTodoService();
                final Binder2 binder = new Binder2();
                binder.setObjectId(todo.getTitle());
                service.setListener(binder, null);
                service.refreshItems(new Callback<List<TodoItem>>() {
                    @Override
                    public void onCompleted(List<TodoItem> response) {
                        Log.d(TAG, "onCompleted called with: response = {}", response);
                        boolean isTodoFound = false;
                        for (TodoItem todoItem : response) {
                            if (todoItem instanceof Task && todoItem.getSequence() == todo.getSequence()) {
                                todo = (Task) todoItem;
                                isTodoFound = true;
                                break;
                            }
                        }
                        if (isTodoFound) {
                            reloadAll();
                        } else {
                            Log.e(TAG, "Can't find the real BinderTodo");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A failed fetch is only logged, and the screen is not reloaded.
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    }
                });
            } else {
                reloadAll();
            }
        }

        @Override
        public void onItemUpdate(BinderApi.ItemUpdate update) {

        }

        @Override
        public void onSynced() {

        }

        @Override
        public void onError2(int errorCode, String errorMessage) {

        }

        @Override
        public void onWarning(int warningCode, String warningMessage) {

        }

        @Override
        public void onCompleted2() {

        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {

        }

        @Override
        public void onCleared() {

        }

        @Override
        public void onReady() {

        }

        @Override
        public void onPagesAdded2(List<BoardMember> pages) {

        }

        @Override
        public void onPagesRemoved2(List<BoardMember> pages) {

        }

        @Override
        public void onPageProgress(BoardMember page, long progress) {

        }

        @Override
        public void onPagesChanged(List<BoardMember> pages) {

        }
    }

    @Override
    public void onMembersAdded(List<Feed> response) {
        // Every activity change, whether an add, an update or a remove, refetches the whole
        // activity list; the passed feeds are only logged.
        Log.d(TAG, "onActivitiesCreated called with: feeds = {}", response);
        subscribeActivities();
    }

    @Override
    public void bindModel(Task task) {
        // Registration happens whether or not task is null, matching the unregister in cleanup.
        todo = task;
        if (task != null) {
            loadBinder();
        }
        DefaultHolders.getDefaultHolder().register(this);
    }

    @Override
    public void attachView(TodoDetailView view) {
        super.attachView(view);
        // Handles a view attached after bindModel. onOnlineChanged also calls reloadAll, so both
        // can run, and the later call rebuilds the controller.
        if (todo != null) {
            reloadAll();
        }
    }

    @Override
    public void onItemsAdded(List<FileList> response) {
        // Attachment adds, updates and removes all refetch the full attachment list; the passed
        // response is only logged.
        Log.d(TAG, "onFlowAttachmentsCreated called with: attachments = {}", response);
        subscribeAttachments();
    }

    @Override
    public void onItemsRemoved(List<FileList> response) {
        Log.d(TAG, "onFlowAttachmentsUpdated called with: attachments = {}", response);
        subscribeAttachments();
    }

    @Override
    public void onMembersUpdated(List<Feed> response) {
        Log.d(TAG, "onActivitiesDeleted called with: feeds = {}", response);
        subscribeActivities();
    }

    @Override
    public void onMembersRemoved(List<Feed> response) {
        Log.d(TAG, "onActivitiesUpdated called with: feeds = {}", response);
        subscribeActivities();
    }

    @Override
    public void setRemindMe(final long remindTimeInSeconds) {
        Log.d(TAG, "setRemindMe called with: time = {}", remindTimeInSeconds);
        // A reminder equal to the current one returns before showProgress, so no request is made.
        if (remindTimeInSeconds == todo.getMyReminderTime()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }
        showProgress();
        // The new reminder time is sent through the controller's restoreItem.
        todoController.restoreItem(remindTimeInSeconds, newCallback(Void.class, TAG));
    }

    @Override
    public void setDueDate(final long dueDateInSeconds) {
        Log.d(TAG, "setDueDate called with: time = {}", dueDateInSeconds);
        if (dueDateInSeconds == todo.getDueTime()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }
        showProgress();
        // The new due date is sent through the controller's deleteItem.
        todoController.deleteItem(dueDateInSeconds, newCallback(Void.class, TAG));
    }

    @Override
    public void deleteAttachment(FileList attachment) {
        showProgress();
        // Removing an attachment is sent through the controller's updateFeedItem.
        todoController.updateFeedItem(attachment, newCallback(Void.class, TAG));
    }

    @Override
    public void setStartFromTag(int startFromTag) {
        this.startFromTag = startFromTag;
    }

    @Subscribe
    public void processEvent(final PayloadHolder holder) {
        final Bundle bundle = holder.getExtras();
        // Events whose extras name a different arg_start_from_tag are dropped, and events without
        // that key are always handled. Example: with startFromTag 2, an event tagged 3 returns
        // here and one tagged 2 reaches the switch.
        if (bundle != null && bundle.containsKey("arg_start_from_tag")) {
            final int tag = bundle.getInt("arg_start_from_tag");
            if (tag != startFromTag) {
                return;
            }
        }

        switch (holder.getId()) {
            case 113: {
                // Event 113 carries FileItems in its tag. Their wrapped entities are added in one
                // addEntities call, and nothing is sent for a null or empty list.
                List<FileItem> todoAttachments = (List<FileItem>) holder.getTag();
                if (todoAttachments != null && !todoAttachments.isEmpty()) {
                    List<EntityBase> entities = new ArrayList<EntityBase>(todoAttachments.size());
                    for (FileItem attachment : todoAttachments) {
                        entities.add(attachment.getItem());
                    }
                    todoController.addEntities(entities, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "onCompleted called with: response = {}", response);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                            showError(errorMsg);
                        }
                    });
                }
                break;
            }
            case 110: {
                showProgress();
                UserBinder tempTodo = (UserBinder) holder.getTag();
                // Event 110 saves the UserBinder in its tag. On success, pendingUpdate chooses
                // between refreshBinders followed by closePage and onAttachmentsSaved, or a plain
                // onSaveSucceeded. Every success and error path hides the progress shown above.
                todoController.updateBoard(tempTodo, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.d(TAG, "onCompleted called with: response = {}", response);
                        if (pendingUpdate) {
                            todoController.refreshBinders(new Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.d(TAG, "onCompleted called with: response = {}", response);
                                    hideProgress();
                                    if (view != null) {
                                        view.closePage();
                                        view.onAttachmentsSaved();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                                    hideProgress();
                                    showError(errorMsg);
                                }
                            });
                        } else {
                            hideProgress();
                            if (view != null) {
                                view.onSaveSucceeded();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                        hideProgress();
                        showError(errorMsg);
                    }
                });
                break;
            }
            case 108: {
                todo = (Task) holder.getPayload();
                loadBinder();
                break;
            }
            case 109: {
                // Event 109 cleans up the binder loader and tells the view that the binder was
                // removed.
                if (binderLoader != null) {
                    binderLoader.cleanup();
                }
                if (view != null) {
                    view.onBinderRemoved();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void flagTodo(boolean flag) {
        Log.d(TAG, "flagTodo called with: isFlag = {}", flag);
        showProgress();
        // Flagging is sent through the controller's setMuted.
        todoController.setMuted(flag, newCallback(Void.class, TAG));
    }

    @Override
    public void completeTodo(boolean complete) {
        Log.d(TAG, "completeTodo called with: isCompleted = {}", complete);
        showProgress();
        // Completing is sent through the controller's setEnabled.
        todoController.setEnabled(complete, newCallback(Void.class, TAG));
    }

    @Override
    public void setPendingUpdate(boolean pendingUpdate) {
        // The flag is kept for the event 110 save path, and the view is asked to refresh what is
        // editable.
        this.pendingUpdate = pendingUpdate;
        if (view != null) {
            view.updateEditable();
        }
    }

    @Override
    public void onItemsUpdated(List<FileList> response) {
        Log.d(TAG, "onFlowAttachmentsDeleted called with: attachments = {}", response);
        subscribeAttachments();
    }

    @Override
    public void updateName(String newName) {
        Log.d(TAG, "updateName called with: name = {}", newName);
        showProgress();
        // Renaming is sent through leaveBinder. Progress is hidden on both outcomes, and only an
        // error reaches the view.
        todoController.leaveBinder(newName, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                showError(errorMsg);
            }
        });
    }

    @Override
    public void requestDelete() {
        Log.d(TAG, "onDeleteClick");
        // Only asks the view for confirmation; the delete itself is done by deleteTodo.
        if (view != null) {
            view.showDeleteConfirm();
        }
    }
}
