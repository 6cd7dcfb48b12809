package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

public class BaseToDoRepo {
    /**
     * The tag is the simple name of MyTodoRepoImpl, not of this class, so log lines from here
     * appear under that name.
     */
    private final static String logTag = MyTodoRepoImpl.class.getSimpleName();

    /**
     * Package-visible accessor that the anonymous callbacks below use for the shared tag.
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * Binder API used to load the chat's binder and to delete action items; null after cleanup.
     */
    private BinderApi binderInteractor;
    /**
     * File service that opens an action item in a session before completion or tag updates;
     * protected so subclasses can reach it, and null after cleanup.
     */
    protected FileService binderFlowInteractor;

    public BaseToDoRepo() {
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFlowInteractor = InteractorFactory.getInstance().makeBinderFlowInteractor();
    }

    /**
     * Cleanup resource when no longer needed
     */
    public void cleanup() {
        // Each interactor is cleaned up and then nulled, so a second cleanup call does nothing.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (binderFlowInteractor != null) {
            binderFlowInteractor.cleanup();
            binderFlowInteractor = null;
        }
    }

    public void completeTodo(Todo todo, final boolean isCompleted, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "completeTodo() called with: isCompleted = {}, apiCallback = {}", isCompleted, apiCallback);

        final BinderRepository todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        final TodoItem absTodo = ((TodoImpl)todo).getAbsTodo();

        // The update runs only after the binder behind the chat id loads; if that load fails, no
        // update is attempted and the mapped error goes to apiCallback.
        UserBinderUtils.loadBinder(binderInteractor, (todo.getChat().getId()), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                // Shared by both branches: success reports null, and failure maps the raw code to
                // an SDK code and builds the message from that SDK code, so the raw message only
                // reaches the log.
                Callback<Void> callback = new Callback<Void>() {
                    @Override
                    public void onCompleted(Void helper) {
                        Log.i(getLogTag(), "completeTodo success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(getLogTag(), "completeTodo: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkErrorMsg);
                    }
                };

                if(absTodo instanceof Task) {
                    todoProfileInteractor.registerListener((Task)absTodo, null);
                    todoProfileInteractor.setEnabled(isCompleted, callback);

                } else {
                    binderFlowInteractor.openFileSession((ActionItem2) absTodo, null, null, null, null);
                    binderFlowInteractor.setAutoSync(isCompleted, callback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(getLogTag(), "completeTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMsg);
            }
        });
    }

    public void deleteTodo(Todo todo, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "deleteTodo() called with apiCallback = {}", apiCallback);

        final BinderRepository todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        final TodoItem absTodo = ((TodoImpl)todo).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, (todo.getChat().getId()), new ApiCallback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {

                Callback<Void> callback = new Callback<Void>() {
                    @Override
                    public void onCompleted(Void helper) {
                        Log.i(getLogTag(), "deleteTodo success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(getLogTag(), "deleteTodo: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkErrorMsg);
                    }
                };

                // For a Task, the bound profile interactor is asked to refreshBinders with the
                // shared callback, rather than a delete call on the item itself.
                if(absTodo instanceof Task) {
                    todoProfileInteractor.registerListener((Task)absTodo, null);
                    todoProfileInteractor.refreshBinders(callback);

                } else {
                    // Once cleanup has nulled binderInteractor, an action item is not deleted and
                    // apiCallback receives neither success nor error.
                    if (binderInteractor != null) {
                        binderInteractor.deleteTodo((ActionItem2) absTodo, callback);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(getLogTag(), "deleteTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMsg);
            }
        });
    }

    public void flagTodo(Todo todo, final boolean isFlagged, final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "flagTodo() called with: isFlagged = {}, apiCallback = {}", isFlagged, apiCallback);

        final BinderRepository todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        final TodoItem absTodo = ((TodoImpl)todo).getAbsTodo();

        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(), new ApiCallback<Binder2>() {

            @Override
            public void onCompleted(Binder2 binder) {
                final Callback<Void> callback = new Callback<Void>() {
                    @Override
                    public void onCompleted(Void helper) {
                        Log.i(getLogTag(), "flagTodo: success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(getLogTag(), "flagTodo: marFlagged onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkErrorMsg);
                    }
                };

                // For a Task, setMuted on the bound profile interactor carries the flag; for an
                // action item, after its session is opened, updateFileTags receives the item's
                // name, a null second argument, its object id and the flag.
                if(absTodo instanceof Task) {
                    todoProfileInteractor.registerListener((Task)absTodo, null);
                    todoProfileInteractor.setMuted(isFlagged, callback);

                } else {
                    binderFlowInteractor.openFileSession((ActionItem2) absTodo, null, null, null, null);
                    binderFlowInteractor.updateFileTags(((ActionItem2)absTodo).getName(), null, ((ActionItem2)absTodo).getObjectId(), isFlagged, callback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(getLogTag(), "flagTodo: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMsg);
            }
        });
    }

    /**
     * Package-visible access to the binder API for code in this package; returns null once cleanup
     * has run.
     */
    BinderApi getBinderInteractor() {
        return binderInteractor;
    }
}
