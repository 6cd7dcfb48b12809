/*
 * Submits an edited task note through a BinderRepository and reports the outcome to the attached
 * CommentEditView. bindModel stores the task, then creates and registers the service, so it must
 * run before updateNote. cleanup releases the service and nulls it.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.util.Log;

public class CommentEditPresenterImpl extends BasePresenter<CommentEditView, Task> implements CommentEditPresenter {
    private static final String TAG = "c";
    private Task task;
    private BinderRepository noteService;

    @Override
    public void cleanup() {
        super.cleanup();

        if (noteService != null) {
            noteService.cleanup();
            noteService = null;
        }
    }

    /**
     * bindModel gets its service only through this method, so a subclass can return a different
     * BinderRepository.
     */
    BinderRepository createNoteService() {
        return new TodoManager();
    }

    @Override
    public void updateNote(String note) {
        Log.i(TAG, "updateNote called with: note = {}", note);
        showProgress();
        // The note is passed to removeBinder on the service, and progress stays visible until one
        // of the two callbacks arrives.
        noteService.removeBinder(note, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                // The view may be detached before the reply comes, so close is skipped when it is
                // null.
                if (null != view) {
                    view.close();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                // On failure the editor stays open and shows the message, so the user can submit
                // again.
                showError(errorMessage);
            }
        });
    }

    @Override
    public void bindModel(Task task) {
        this.task = task;
        noteService = createNoteService();
        noteService.registerListener(this.task, null);
    }
}
