/*
 * Callbacks the presenter uses to supply mention and bot candidates, to re-evaluate the Add button
 * and to close the screen.
 */
package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;

import java.util.List;

public interface AddTodoView extends BaseView {
    void showMentionCandidates(List<BoardMember> memberList);

    void showAssignCandidates(List<Bot> orgList);

    void refreshSubmitButton();

    void updateSubmitButton();

    void onClose();
}
