/*
 * Finishes a copy-or-move request once the copy itself has succeeded. If the presenter's isMove
 * flag is set, it chains a refreshBinders call whose reply MoveTodoCallback handles; otherwise it
 * records the copy in the activity log, hides progress and tells an attached view. A failure hides
 * progress and shows the server message.
 */
package com.belrazo.binder.ui.flow.attachments;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.util.Log;

class CopyTodoCallback implements Callback<Void> {
    final TodoDetailsPresenter presenter;
    final UserBinder targetBinder;

    CopyTodoCallback(TodoDetailsPresenter presenter, UserBinder targetBinder) {
        this.presenter = presenter;
        this.targetBinder = targetBinder;
    }

    @Override
    public void onCompleted(Void aVoid) {
        Log.i(TodoDetailsPresenter.TAG, "copyTodo: success");
        // isMove is read when the reply arrives, not when the request was sent.
        if (presenter.isMove) {
            presenter.todoInteractor.refreshBinders(new MoveTodoCallback(this));
        } else {
            ActivityLogReporter.sendTodoCopied(presenter.getFlow().getUserBoard(), targetBinder, presenter.getTask());
            presenter.hideProgress();
            if (presenter.getView() != null) {
                presenter.getView().onCopySuccess();
            }
        }

    }

    @Override
    public void onError(int i, String s) {
        Log.e(TodoDetailsPresenter.TAG, "copyTodo: errorCode = {}, message = {}", i, s);
        presenter.hideProgress();
        presenter.showError(s);
    }
}
