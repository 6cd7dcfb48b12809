package com.belrazo.binder.ui.flow.attachments;

import android.text.TextUtils;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CollectionService;
import com.belrazo.binder.service.ProgressCallback;
import com.belrazo.binder.service.RemoteTodoRepository;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.flow.BinderFlowPresenter;
import com.belrazo.util.Log;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TodoDetailsPresenter extends BinderFlowPresenter<TodoDetailsContract, Task> implements BinderRepository.BinderEventListener {
    static final String TAG = "g";
    /**
     * Null until the first refreshTodoAttachments. Methods that check it do nothing before then,
     * while updateComment and deleteComment assume it is set.
     */
    BinderRepository todoInteractor;
    /**
     * Written by copyOrMoveTo and read by CopyTodoCallback when the copy reply arrives, to choose
     * between finishing a copy and continuing with a move.
     */
    boolean isMove;
    private boolean needsBinderSync = false;

    // CopyTodoCallback and MoveTodoCallback reach the presenter's state through these.
    Binder2 getFlow() {
        return flow;
    }

    Task getTask() {
        return baseObject;
    }

    TodoDetailsContract getView() {
        return view;
    }

    /**
     * These overrides only delegate, but declaring them in this package makes the protected
     * methods callable from CopyTodoCallback and MoveTodoCallback.
     */
    @Override
    protected void hideProgress() {
        super.hideProgress();
    }

    @Override
    protected void showError(String errorMsg) {
        super.showError(errorMsg);
    }

    private void refreshTodoAttachments() {
        if (baseObject != null) {
            if (todoInteractor != null) {
                todoInteractor.cleanup();
            }

            todoInteractor = initFlowInteractor();
            todoInteractor.registerListener(baseObject, this);
            todoInteractor.fetchFeedItems(null);
        } else {
            Log.w(TAG, "initTodoInteractor: no base object!");
        }

    }

    private void refreshFlowEnabled() {
        if (view != null) {
            view.showTodo(baseObject);
        }
        refreshTodoAttachments();
        loadComments();
    }

    /**
     * The fetchMembers reply is handed to the view as its feed list. Errors are ignored without
     * even a log entry, and nothing is requested while the interactor is null.
     */
    private void loadComments() {
        if (todoInteractor != null) {
            todoInteractor.fetchMembers(new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> response) {
                    if (view != null) {
                        view.setFeeds(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }

            });
        }
    }

    @Override
    public void onConnected() {
        if (view != null) {
            view.onTodoChanged();
        }

    }

    @Override
    public void onDisconnected() {
        if (view != null) {
            view.setDueDate(baseObject.getMyReminderTime());
        }

    }

    /**
     * The interactor is cleaned up but kept in the field, so a later refresh calls cleanup on it
     * again before replacing it.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (todoInteractor != null) {
            todoInteractor.cleanup();
        }
    }

    @Override
    public void onReset() {
        if (view != null) {
            view.clearCurrentActivity();
            view.reloadAttachments();
        }
    }

    /**
     * Called on every refresh. Because it is package-private and non-final, code in this package
     * can override it to supply another BinderRepository.
     */
    BinderRepository initFlowInteractor() {
        return new TodoManager();
    }

    /**
     * Forwards boardId to the interactor's leaveBinder. The reply is never shown to the user; only
     * a failure is logged.
     */
    @Override
    public void addFlowFilesByIds(String boardId, List<String> files) {
        if (todoInteractor != null) {
            todoInteractor.leaveBinder(boardId, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateName errorCode = {}, message = {}", errorCode, message);

                }
            });
        }
    }

    /**
     * The text is passed to removeBinder; success is silent and failure is only logged.
     */
    @Override
    public void sendFlowMessage(String text) {
        if (todoInteractor != null) {
            todoInteractor.removeBinder(text, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateNote errorCode = {}, message = {}", errorCode, message);
                }

            });
        }
    }

    /**
     * Progress is shown only when an interactor exists, so before the first refresh the call
     * neither shows progress nor sends anything. The reply goes to the base class's newCallback.
     */
    public void deleteTodo() {
        Log.i(TAG, "delete");
        if (todoInteractor != null) {
            showProgress();
            todoInteractor.refreshBinders(newCallback(Void.class, TAG));
        }
    }

    @Override
    public void attachView(TodoDetailsContract view) {
        super.attachView(view);
    }

    /**
     * Otto calls this for each PayloadHolder posted on a bus this presenter is registered with;
     * every id other than 180 is ignored.
     */
    @Subscribe
    public void processEvent(PayloadHolder holder) {
        int action = holder.getId();
        // 180: copy or move the todo to the binder carried by the event
        if (action == 180) {
            showProgress();
            // The event's tag must be a UserBinder, or this cast throws ClassCastException.
            UserBinder targetBinder = (UserBinder) holder.getTag();
            Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if (todoInteractor != null) {
                // updateBoard performs the copy; CopyTodoCallback then either finishes or, with
                // isMove set, chains the move.
                todoInteractor.updateBoard(targetBinder, new CopyTodoCallback(this, targetBinder));
            }
        }
    }

    /**
     * Only records the mode and updates the view. No request starts here, so this must run before
     * the copy reply reaches CopyTodoCallback for the chosen mode to apply.
     */
    public void copyOrMoveTo(boolean isMove) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMove);
        this.isMove = isMove;
        if (view != null) {
            view.showMoveMode(isMove);
        }
    }

    /**
     * Sends dueTime through deleteItem. Success hides progress even though this method never shows
     * it, and failure is only logged.
     */
    @Override
    public void setDueDate(long dueTime) {
        if (todoInteractor != null) {
            todoInteractor.deleteItem(dueTime, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                }

            });
        }
    }

    @Override
    public void sendTextMessage(String message, List<String> fileIds) {
        if (todoInteractor != null) {
            // A null activity type and a zero timestamp mark a plain comment.
            // sendActivityComment passes null text and files instead.
            todoInteractor.createBinder(message, fileIds, null, 0, new Callback<BinderItem2>() {
                @Override
                public void onCompleted(BinderItem2 response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Posts an activity entry that carries only its type and timestamp, through the same
     * createBinder call that sendTextMessage uses for plain comments.
     */
    @Override
    public void sendActivityComment(String type, long timestamp, String msg) {
        if (todoInteractor != null) {
            todoInteractor.createBinder(null, null, type, timestamp, new Callback<BinderItem2>() {
                @Override
                public void onCompleted(BinderItem2 response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Sends typed text: it replaces the text of the given comment, or, with none, posts a new one.
     */
    public void sendComment(Feed editTarget, String text, List<String> fileIds) {
        if (editTarget != null) {
            updateComment(editTarget, text, fileIds);
        } else {
            sendTextMessage(text, fileIds);
        }
    }

    public void updateComment(Feed feed, String updatedText, List<String> fileIds) {
        if (feed == null) {
            return;
        }

        todoInteractor.inviteMembers(feed.getBoardComment(), updatedText, fileIds, new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public void deleteComment(Feed feed) {
        if (feed == null) {
            return;
        }

        todoInteractor.updateBinder(feed.getBoardComment(), new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void uploadResourceFile(com.belrazo.binder.model.entity.Folder3 resourceFolder, FileInfo fileInfo, String fileName, boolean needAttachToComment) {
        if (fileInfo == null) {
            Log.e(TAG, "uploadResourceFile fileInfo is null");
            return;
        }

        if (fileImportInteractor != null) {
            ProgressCallback<BoardFile> progressCallback = new ProgressCallback<BoardFile>() {
                @Override
                public void onProgress(String requestId) {
                    Log.d(TAG, "uploadResourceFile onFileDescriptorCompleted(), requestId={}", requestId);
                    // The entry is removed after createReferences, so a repeated progress report
                    // for the same request attaches nothing more.
                    BoardFile boardFile = pendingFiles.get(requestId);
                    if (boardFile != null) {
                        createReferences(Arrays.asList(boardFile), null);
                        pendingFiles.remove(requestId);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideUploadProgress();
                    }
                    if (view != null) {
                        view.showError(errorCode, message);
                    }
                }

                @Override
                public void onCompleted(BoardFile boardFile) {
                    Log.i(TAG, "uploadResourceFile onCompleted");
                    if (view != null) {
                        view.hideUploadProgress();
                    }

                    if (needAttachToComment) {
                        // The file name from fileInfo is used here, not the fileName passed for
                        // the upload.
                        showFileAsPdf(fileInfo.getName(), boardFile);
                    }
                }
            };

            // A uri takes precedence when both are set, and each route passes its response to its
            // own handler.
            if (fileInfo.getUri() != null) {
                handleCreateFileResponseForUriFile(fileImportInteractor.sendFileFromUri(null, fileInfo.getUri(), fileName, true, null, progressCallback));
            } else if (!TextUtils.isEmpty(fileInfo.getPath())) {
                handleCreateFileResponse(fileImportInteractor.sendContentMessage(null, fileInfo.getPath(), fileName, true, null, progressCallback));
            }
        }

    }

    /**
     * Merges files and pages into one list, files first, and sends it in a single addEntities
     * call. Null or empty lists add nothing, and if both are empty the call is skipped with an
     * error log. Example: two files and one page give a request with three entries.
     */
    @Override
    protected void createReferences(List<BoardFile> attachmentList, List<Page2> vectorList) {
        Log.d(TAG, "createAttachments()");
        if (todoInteractor != null) {
            List<EntityBase> refs = new ArrayList<>();
            if (attachmentList != null && !attachmentList.isEmpty()) {
                for (BoardFile bf : attachmentList) {
                    refs.add(bf);
                }
            }
            if (vectorList != null && !vectorList.isEmpty()) {
                for (Page2 page : vectorList) {
                    refs.add(page);
                }
            }

            if (refs.isEmpty()) {
                Log.e(TAG, "Todo createAttachments refs can not be null");
                return;
            }

            todoInteractor.addEntities(refs, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "Todo createAttachments onCompleted called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createAttachments onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Only affects loads started afterwards, since the flag is read in onOnlineChanged.
     */
    public void setNeedsBinderSync(boolean needsBinderSync) {
        this.needsBinderSync = needsBinderSync;
    }

    @Override
    public void onOnlineChanged(boolean isOnline) {
        super.onOnlineChanged(isOnline);
        if (needsBinderSync) {
            CollectionService service = new RemoteTodoRepository();
            Binder2 binder = new Binder2();
            binder.setObjectId(baseObject.getObjectId());
            service.setListener(binder, null);
            service.refreshItems(new Callback<List<TodoItem>>() {
                @Override
                public void onCompleted(List<TodoItem> response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                    boolean receivedTodoReal = false;
                    // Matches by sequence, skips items that are not a Task, and keeps the first
                    // hit. Example: items with sequences 3 and 7 and a current sequence of 7 make
                    // the second item the new baseObject.
                    for (TodoItem todo : response) {
                        if (todo instanceof Task && todo.getSequence() == baseObject.getSequence()) {
                            baseObject = (Task) todo;
                            receivedTodoReal = true;
                            break;
                        }
                    }

                    if (receivedTodoReal) {
                        refreshFlowEnabled();
                    } else {
                        Log.e(TAG, "Can't find the real BinderTodo");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            refreshFlowEnabled();
        }
    }

    /**
     * Shows progress on the view directly and sends the attachment to updateFeedItem, with the
     * reply going to the base class's newCallback.
     */
    public void deleteTodoAttachment(FileList attachment) {
        Log.i(TAG, "deleteTodoAttachment: attachment={}", attachment);
        if (view != null) {
            view.showProgress();
        }
        if (todoInteractor != null) {
            todoInteractor.updateFeedItem(attachment, newCallback(Void.class, TAG));
        }

    }

    /**
     * The three item callbacks all just reload attachments in the view; the item lists are only
     * logged.
     */
    @Override
    public void onItemsAdded(List<FileList> items) {
        Log.i(TAG, "onAttachmentsCreated: attachments={}", items);
        if (view != null) {
            view.reloadAttachments();
        }
    }

    @Override
    public void onItemsRemoved(List<FileList> items) {
        Log.i(TAG, "onAttachmentsUpdated: attachments={}", items);
        if (view != null) {
            view.reloadAttachments();
        }
    }

    @Override
    public void onItemsUpdated(List<FileList> items) {
        Log.i(TAG, "onAttachmentsDeleted: attachments={}", items);
        if (view != null) {
            view.reloadAttachments();
        }
    }

    /**
     * isFlag goes to setMuted, and the reply is handled by the base class's newCallback.
     */
    @Override
    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        showProgress();
        if (todoInteractor != null) {
            todoInteractor.setMuted(isFlag, newCallback(Void.class, TAG));
        }
    }

    @Override
    public void completeTodo(boolean isCompleted) {
        Log.i(TAG, "completeTodo: isCompleted={}", isCompleted);
        showProgress();
        if (todoInteractor != null) {
            todoInteractor.setEnabled(isCompleted, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }

                    // 188 when the todo was completed, 189 otherwise
                    PayloadHolder event = new PayloadHolder(isCompleted ? 188 : 189);
                    event.setPayload(baseObject);
                    DefaultHolders.getDefaultHolder().post(event);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "completeTodo: errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Sends an update only when the assignee changes. Null counts as a change when someone is
     * assigned, and a non-null user counts as one unless equals matches the current assignee.
     * Example: with current assignee A, passing A sends nothing, while passing null sends null to
     * updateUser.
     */
    @Override
    public void assignTo(User2 an) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", an, baseObject);
        if (todoInteractor != null && baseObject != null) {
            boolean changed = false;
            if (an == null && baseObject.getAssignee() != null) {
                changed = true;
            }
            if (!changed && an != null && !an.equals(baseObject.getAssignee())) {
                changed = true;
            }
            Log.i(TAG, "assignTo: changed={}", changed);
            if (changed) {
                todoInteractor.updateUser(an, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "assignTo: success");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "assignTo: errorCode={}, message={}", i, s);
                    }
                });
            }
        } else {
            Log.i(TAG, "assignTo: assignee is not changed!");
        }
    }

    /**
     * timeInMillis goes to restoreItem; without an interactor only a warning is logged and nothing
     * is sent.
     */
    @Override
    public void setRemindMe(long timeInMillis) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", timeInMillis);
        if (todoInteractor != null) {
            todoInteractor.restoreItem(timeInMillis, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "setRemindMe: success");
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "setRemindMe: errorCode={}, message={}", i, s);
                }
            });
        } else {
            Log.w(TAG, "setRemindMe: remind date is not changed!");
        }
    }

}
