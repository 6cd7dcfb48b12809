package com.belrazo.binder.ui.flow.attachments;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.util.Log;

class MoveTodoCallback implements Callback<Void> {
    final CopyTodoCallback copyCallback;

    MoveTodoCallback(CopyTodoCallback copyTodoCallback) {
        this.copyCallback = copyTodoCallback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoDetailsPresenter.TAG, "onCompleted called with: response = {}", response);
        UserBinder binder = copyCallback.presenter.getFlow().getUserBoard();
        ActivityLogReporter.sendTodoForwarded(binder, copyCallback.targetBinder, copyCallback.presenter.getTask());
        copyCallback.presenter.hideProgress();
        // The view may have been detached while the request ran.
        if (copyCallback.presenter.getView() != null) {
            copyCallback.presenter.getView().onTodoChanged();
            copyCallback.presenter.getView().onTodoMoved();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailsPresenter.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
        copyCallback.presenter.hideProgress();
        copyCallback.presenter.showError(message);
    }
}
