package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CollectionService;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoRepoImpl extends BaseToDoRepo implements TodoRepo {
    private static final String TAG = TodoRepoImpl.class.getSimpleName();

    private final Chat chat;
    /**
     * Created on first use. loadBinderTodos dereferences it without a null check, so a public
     * method must have set it first.
     */
    private CollectionService binderTodoListInteractor;
    /**
     * Read at event time by the list listener, so replacing or clearing it redirects or silences
     * events that are already subscribed.
     */
    private BaseRepo.OnRepoChangedListener<Todo> changedListener;
    /**
     * Becomes true after the first loadItems call and is reset whenever the interactor is cleaned
     * up.
     */
    private boolean listLoaded = false;

    public TodoRepoImpl(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (binderTodoListInteractor != null) {
            binderTodoListInteractor.cleanup();
        }
    }

    @Override
    public void fetchTodos(final ApiCallback<List<Todo>> callback) {
        Log.i(TAG, "fetchTodos() called");
        if (binderTodoListInteractor == null) {
            binderTodoListInteractor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
        }

        // A non-null callback always forces loadItems, even when a listener already loaded the
        // list.
        loadBinderTodos(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> binder_todos) {
                Log.i(getLogTag(), "fetchTodos() onCompleted called.");
                callback.onCompleted(toTodos(binder_todos));
            }

            @Override
            public void onError(int errorCode, String s) {
                Log.e(getLogTag(), "fetchTodos() onError called with: errorCode = {}, message = {}",
                        errorCode, s);
                // The SDK code is computed first, and the message is derived from it rather than
                // taken from the backend message.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMsg);
            }
        });
    }

    @Override
    public List<Todo> getList() {
        throw new UnsupportedOperationException("Use API fetchTodos() instead.");
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<Todo> listener) {
        Log.i(TAG, "setTodoEventListener() called with: eventListener = {}", listener);
        // Stored before branching, so a null listener detaches event delivery even when no
        // interactor exists.
        changedListener = listener;
        if (listener == null) {
            if (binderTodoListInteractor != null) {
                binderTodoListInteractor.cleanup();
                // Reset so that a later subscription passes the !listLoaded test and loads again.
                listLoaded = false;
            }
            return;
        }

        if (listener != null) {
            if (binderTodoListInteractor != null) {
                // The old interactor is cleaned and the flag reset before the reload below.
                binderTodoListInteractor.cleanup();
                listLoaded = false;
            } else {
                binderTodoListInteractor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
            }
            // A null callback marks a listener-only load, so errors are only logged and items are
            // loaded only while listLoaded is false.
            loadBinderTodos(null);
        }
    }

    private void loadBinderTodos(final Callback<List<TodoItem>> callback) {
        UserBinderUtils.loadBinder(getBinderInteractor(), chat.getId(), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                Log.e(getLogTag(), "initBinderTodoListInteractor: loadBinder onComplete()");
                // The listener is set again on every load, against the binder that was just
                // loaded.
                binderTodoListInteractor.setListener(binder, new CollectionService.ListListener() {
                    @Override
                    public void onItemsLoaded(List<TodoItem> list) {
                        if (changedListener != null) {
                            // The interactor passes added items here and changed ones to
                            // onItemsUpdated().
                            changedListener.onCreated(toTodos(list));
                        }
                    }

                    @Override
                    public void onItemsUpdated(List<TodoItem> list) {
                        if (changedListener != null) {
                            changedListener.onUpdated(toTodos(list));
                        }
                    }

                    @Override
                    public void onItemsRemoved(List<TodoItem> list) {
                        if (changedListener != null) {
                            changedListener.onDeleted(toTodos(list));
                        }
                    }
                });

                // the list is loaded once for listeners; a caller's callback always triggers a load
                if (callback != null || !listLoaded) {
                    // For example, the first subscription has a null callback and the flag false,
                    // so it loads and sets the flag. A later fetchTodos has a callback and loads
                    // again, while another null-callback load with the flag true skips loading.
                    binderTodoListInteractor.loadItems(callback);
                    listLoaded = true;
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(getLogTag(), "initBinderTodoListInteractor: loadBinder onError() called with: errorCode = {}, errorMsg = {}",
                        errorCode, errorMsg);
                // Without a caller callback, a binder load failure goes only to the log.
                if (callback != null) {
                    int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                    callback.onError(sdkErrorCode, sdkErrorMsg);
                }
            }
        });
    }

    private List<Todo> toTodos(List<TodoItem> list) {
        // Presized to the input size. The list must be non-null, since size() is called on it
        // directly.
        List<Todo> result = new ArrayList<>(list.size());
        for (TodoItem item : list) {
            result.add(new TodoImpl(item));
        }
        return result;
    }

    /**
     * Static, so the anonymous callbacks can log under this class's tag.
     */
    static String getLogTag() {
        return TAG;
    }
}
