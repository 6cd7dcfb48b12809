/*
 * Declares the calls the checklist screen makes on its presenter, which is bound to an ActionItem2
 * model and reports back through ChecklistView.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.ui.vo.ChecklistVO;

import java.util.List;

public interface ChecklistPresenter extends Presenter<ChecklistView, ActionItem2> {

    void setItemChecked(ChecklistVO item, boolean isChecked);

    void updateItem(ChecklistVO item);

    void deleteItem(NamedEntity checklist, ChecklistVO item);

    void addTask(NamedEntity checklist, String summary, List<String> tags);

    void deleteChecklist(NamedEntity checklist);

    void createChecklist(String name, List<String> tags, List<ChecklistVO> items);

    void cancelEdit();

    /**
     * ChecklistFragment passes the adapter's selected rows as deleteItems and the rows removed
     * through the context menu while editing as newDeleteItems; empty item lists arrive as null.
     */
    void saveChecklist(NamedEntity checklist, String checklistName, List<String> tags, List<ChecklistVO> newItems, List<ChecklistVO> deleteItems,
                       List<ChecklistVO> newDeleteItems);

}
