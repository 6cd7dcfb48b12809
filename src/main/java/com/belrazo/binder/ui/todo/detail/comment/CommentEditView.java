/*
 * View side of the note editor; the presenter calls close after a successful update.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.base.BaseView;

public interface CommentEditView extends BaseView {
    void close();
}
