/*
 * Presenter contract for the note editor: one call that submits the new note text.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Task;

public interface CommentEditPresenter extends Presenter<CommentEditView, Task> {
    void updateNote(String note);
}
