package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ActionItem2;

/**
 * Wraps an ActionItem2 by object id (id) and item id (title).
 */
public class TodoVO extends BinderFlowVO {

    public void setActionItem(ActionItem2 actionItem) {
        setId(actionItem.getObjectId());
        setTitle(actionItem.getId());
    }

    /**
     * Rebuilds an item whose entity id is taken from the title.
     */
    public ActionItem2 toActionItem() {
        ActionItem2 actionItem = new ActionItem2();
        actionItem.setObjectId(getId());
        actionItem.setEntityId(getTitle());
        return actionItem;
    }
}
