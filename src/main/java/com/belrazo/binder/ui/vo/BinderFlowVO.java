package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * Entity VO of a flow; TodoVO is the one that is parcelled (through TodoVO$$Parcelable).
 */
public class BinderFlowVO extends EntityVO {

    public void setFlow(EntityBase flow) {
        setObjectId(flow.getObjectId());
        setItemId(flow.getId());
    }

    public void setActionItem(ActionItem2 actionItem) {
        setId(actionItem.getObjectId());
        setTitle(actionItem.getId());
    }

    /**
     * Rebuilds an item whose entity id is taken from the title.
     */
    public ActionItem2 getActionItem() {
        ActionItem2 actionItem = new ActionItem2();
        actionItem.setObjectId(getId());
        actionItem.setEntityId(getTitle());
        return actionItem;
    }
}
