/*
 * Converts a Binder2 into an id/title pair and back, also keeping its object id in a separate
 * objectId field.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Binder2;

public class TaskVO extends IdTitlePair {
    /**
     * setBinder fills this with the same value it puts into id, so the two match unless setId or
     * setObjectId later changes one.
     */
    private String objectId;

    public void setBinder(Binder2 binder) {
        setId(binder.getObjectId());
        setTitle(binder.getId());
        setObjectId(binder.getObjectId());
    }

    public String getObjectId() {
        return objectId;
    }

    public Binder2 toBinder() {
        // Reads id, not objectId, for the binder's object id.
        Binder2 binder = new Binder2();
        binder.setObjectId(getId());
        binder.setEntityId(getTitle());
        return binder;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
