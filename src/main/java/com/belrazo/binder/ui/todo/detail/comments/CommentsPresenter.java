/*
 * Declares the comment create, edit and delete actions a comments screen sends to its presenter,
 * on top of binding a Task and attaching a CommentsView.
 */
package com.belrazo.binder.ui.todo.detail.comments;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Task;

public interface CommentsPresenter extends Presenter<CommentsView, Task> {

    void createComment(String comment);

    void updateComment(BinderItem2 comment, String editComment);

    void deleteComment(BinderItem2 comment);

}
