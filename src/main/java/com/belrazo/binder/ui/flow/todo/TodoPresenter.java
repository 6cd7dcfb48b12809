/*
 * Runs delete, copy and move for a to-do in the current binder through the info interactor.
 * copyOrMoveTo stores whether the action is a move and asks the view to open the binder picker.
 * The chosen binder arrives later as an Otto PayloadHolder event with id 192, which starts the
 * copy. A move is a copy followed by deleting the original, so the flag set in copyOrMoveTo must
 * be in place before the event arrives.
 */
package com.belrazo.binder.ui.flow.todo;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.flow.BinderFlowPresenter;
import com.belrazo.util.Log;

public class TodoPresenter extends BinderFlowPresenter<TodoView, Task> {
    private static final String TAG = "b";

    /**
     * Set by copyOrMoveTo and read when the picker's event arrives.
     */
    private boolean isMove;

    public void initFlowInteractor() {
        // Without an interactor there is no progress indicator and no delete.
        if (infoInteractor != null) {
            showProgress();
            infoInteractor.deleteTodo(binder, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }

            });
        }
    }

    @Subscribe
    public void processEvent(PayloadHolder e) {
        // 192: a target binder was picked for copying or moving the to-do
        if (e.getId() == 192) {
            showProgress();
            // The event tag must be the picked UserBinder.
            UserBinder targetBinder = (UserBinder) e.getTag();
            Log.i(TAG, "ACTION_BINDER_PURE_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if (infoInteractor != null) {
                infoInteractor.copyTodo(binder, targetBinder, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "copyTodo: success");
                        if (isMove) {
                            // A move deletes the source only after the copy succeeded, so a failed
                            // copy leaves the original in place; a failed delete after the copy
                            // shows the error.
                            infoInteractor.deleteTodo(binder, new Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "deletePureTodo onCompleted called with: response = {}", response);
                                    hideProgress();
                                    if (view != null) {
                                        view.onMoveSucceeded();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, errorMessage);
                                    hideProgress();
                                    showError(errorMessage);
                                }

                            });
                        } else {
                            hideProgress();
                            if (view != null) {
                                view.onCopySucceeded();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "copyTodo: errorCode = {}, message = {}", errorCode, errorMessage);
                        hideProgress();
                        showError(errorMessage);
                    }
                });
            }
        }
    }

    /**
     * The move flag doubles as showHome for the picker.
     */
    public void copyOrMoveTo(boolean move) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", move);
        this.isMove = move;
        if (view != null) {
            view.openBinderPicker(move);
        }
    }
}
