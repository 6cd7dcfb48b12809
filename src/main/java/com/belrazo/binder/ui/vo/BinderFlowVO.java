package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * Entity VO of a flow; TodoVO is the one that is parcelled (through TodoVO$$Parcelable).
 */
public class BinderFlowVO extends EntityVO {

    public void setFlow(EntityBase flow) {
        setObjectId(flow.getObjectId());
        setItemId(flow.getId());
    }
}
