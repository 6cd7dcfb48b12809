package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ActionItem2;

/**
 * Wraps a flow by object id (id) and item id (title).
 */
public class FlowVO extends EntityVO {

    public void setFlow(ActionItem2 flow) {
        setId(flow.getObjectId());
        setTitle(flow.getId());
    }

    public ActionItem2 getFlow() {
        ActionItem2 flow = new ActionItem2();
        flow.setObjectId(getId());
        flow.setEntityId(getTitle());
        return flow;
    }
}
