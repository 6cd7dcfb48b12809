package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CollectionService;
import com.belrazo.binder.service.RemoteTodoRepository;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AddTodoPresenterImpl extends BasePresenter<AddTodoView, UserBinder> implements AddTodoPresenter {
    private static final String TAG = "c";
    private UserBinder binder;

    private CollectionService todoLoader;
    private BinderApi memberLoader;
    private BinderRepository todoService;
    /**
     * Counts requests still in flight for one addTodo call; the screen closes only when it reaches
     * zero.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(0);

    @Override
    public void bindModel(UserBinder binder) {
        this.binder = binder;
        this.todoLoader = createTodoLoader();
        Binder2 b = new Binder2();
        // The to-do loader is pointed at a Binder2 that carries only this binder's board id.
        b.setObjectId(this.binder.getBoardId());
        todoLoader.setListener(b, null);

        this.memberLoader = createMemberLoader();
    }

    @Override
    public void addTodo(final String name, final String description, final boolean important,
                        long dueDate, final User2 assignee,
                        long remindAt, List<String> uids) {
        Log.i(TAG, "addTodo called with: name = {}", name);
        showProgress();
        // This count holds the create call; it is only released by the onRequestFinished at the
        // end of onCompleted or by the decrement in onError.
        pendingRequests.incrementAndGet();
        todoLoader.createItem(name, null, uids, new Callback<Task>() {

            @Override
            public void onCompleted(Task response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                todoService = new TodoManager();
                todoService.registerListener(response, null);
                // Each helper raises the count before it starts its request, and the create call's
                // own count is released only after all of them have started, so an early callback
                // cannot drop the count to zero. Example: important plus a due date gives 1, then
                // 2, then 3, then back to 2 here, and the two callbacks bring it to 0 and close
                // the view.
                addMember(description);
                setFlagged(important);
                setDueDate(dueDate);
                setRemindTime(remindAt);
                addAssignee(assignee);
                onRequestFinished();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                // On a create failure no follow-up request has started; the count is undone,
                // progress is hidden and the message is shown while the screen stays open.
                pendingRequests.decrementAndGet();
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Loaders are nulled after cleanup, so the memberLoader check in onOnlineChanged skips
        // reloading for events that arrive later.
        if (this.todoLoader != null) {
            this.todoLoader.cleanup();
            this.todoLoader = null;
        }

        if (this.memberLoader != null) {
            this.memberLoader.cleanup();
            this.memberLoader = null;
        }
    }

    @Override
    public void attachView(final AddTodoView addTodoView) {
        super.attachView(addTodoView);
        // The listener is installed before subscribeUserBinder below, so it is already in place
        // when the subscription starts.
        this.memberLoader.setBinderListener(new BinderApi.BinderListener() {
            @Override
            public void onOnlineChanged(boolean online) {
                // Every online-state change, whether online or offline, reloads both visible
                // members and bots; errors from either request are ignored and the previous
                // candidates remain.
                if (memberLoader != null) {
                    memberLoader.retrieveVisibleMembers(new Callback<List<BoardMember>>() {
                        @Override
                        public void onCompleted(List<BoardMember> memberList) {
                            if (view != null) {
                                view.showMentionCandidates(memberList);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {

                        }
                    });

                    memberLoader.fetchBots(new Callback<List<Bot>>() {
                        @Override
                        public void onCompleted(List<Bot> orgList) {
                            if (view != null) {
                                view.showAssignCandidates(orgList);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {

                        }
                    });
                }
                if (view != null) {
                    // Re-checked here because canSubmit depends on the binder, which the
                    // subscription may have updated.
                    view.updateSubmitButton();
                }
            }

            @Override
            public void onSynced() {

            }

            @Override
            public void onReady() {

            }

            @Override
            public void onWarning(int warnCode, String warnMsg) {

            }

            @Override
            public void onError2(int errCode, String errMsg) {

            }

            @Override
            public void onDeclined() {

            }

            @Override
            public void onCleared() {

            }

            @Override
            public void onPagesAdded2(List<BoardMember> memberList) {
                // When new members are added, the view is asked to re-evaluate the Add button.
                if (view != null) {
                    view.refreshSubmitButton();
                }
            }

            @Override
            public void onPagesRemoved2(List<BoardMember> memberList) {

            }

            @Override
            public void onPagesChanged(List<BoardMember> memberList) {

            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {

            }

            @Override
            public void onFailed(int errorCode, String message) {

            }

            @Override
            public void onCompleted2() {

            }

            @Override
            public void onPageProgress(BoardMember page, long progress) {

            }
        });
        this.memberLoader.subscribeUserBinder(this.binder, null);
    }

    @Override
    public boolean canSubmit() {
        // Submitting is blocked only for conversations that ConversationUtils reports as access
        // restricted.
        return !ConversationUtils.isAccessRestrictedConversation(binder);
    }

    /**
     * Package-private factories, so code in this package can override them to supply other loader
     * implementations.
     */
    CollectionService createTodoLoader() {
        return new RemoteTodoRepository();
    }

    BinderApi createMemberLoader() {
        return new BinderServiceImpl();
    }

    /**
     * private functions
     */
    private void addAssignee(User2 contact) {
        // A null assignee adds no request; otherwise the contact is passed to setUserFlag with
        // true.
        if (contact != null) {
            pendingRequests.incrementAndGet();
            todoService.setUserFlag(contact, true, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onRequestFinished();
                }

                @Override
                public void onError(int errorCode, String message) {
                    onRequestFinished();
                }
            });
        }
    }

    private void addMember(final String description) {
        // A null or empty description adds no request; otherwise the text is passed to
        // setBinderFlag with true.
        if (!StringUtil.isNullOrEmpty(description)) {
            pendingRequests.incrementAndGet();
            todoService.setBinderFlag(description, true, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onRequestFinished();
                }

                @Override
                public void onError(int errorCode, String message) {
                    onRequestFinished();
                }
            });
        }
    }

    private void setFlagged(boolean important) {
        // Only an important to-do adds a request; in that case true is passed to setMuted.
        if (important) {
            pendingRequests.incrementAndGet();
            todoService.setMuted(important, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onRequestFinished();
                }

                @Override
                public void onError(int errorCode, String message) {
                    onRequestFinished();
                }
            });
        }
    }

    private void setDueDate(long dueDate) {
        // Only a positive due date adds a request; it is passed to setItemState with true.
        if (dueDate > 0) {
            pendingRequests.incrementAndGet();
            todoService.setItemState(dueDate, true, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onRequestFinished();
                }

                @Override
                public void onError(int errorCode, String message) {
                    onRequestFinished();
                }
            });
        }
    }

    private void setRemindTime(long remindTime) {
        // Only a positive reminder time adds a request; it is passed to restoreItem.
        if (remindTime > 0) {
            pendingRequests.incrementAndGet();
            todoService.restoreItem(remindTime, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onRequestFinished();
                }

                @Override
                public void onError(int errorCode, String message) {
                    onRequestFinished();
                }
            });
        }
    }

    // Closes the view once every pending request has finished
    private void onRequestFinished() {
        // Uses <= 0 rather than == 0, so an extra decrement still closes the view; with no
        // attached view nothing is closed.
        if (pendingRequests.decrementAndGet() <= 0) {
            if (view != null) {
                view.hideProgress();
                view.onClose();
            }
        }
    }
}
