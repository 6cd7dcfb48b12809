/*
 * Exposes a binder item's stored fields through the typed getters of EntityBase, each keyed by a
 * property name.
 */
package com.belrazo.binder.model.entity;

public class BinderItem extends EntityBase {
    /**
     * Held in memory only and set by callers; it is not read from the stored properties.
     */
    private UserBinder binderRef;

    public void setBinderRef(UserBinder binderRef) {
        this.binderRef = binderRef;
    }

    public UserBinder getBinderRef() {
        return binderRef;
    }

    public String getBinder() {
        return super.getString("binder");
    }

    public String getName() {
        return super.getString("name");
    }

    public String getOrderNum() {
        return super.getString("order_num");
    }

    public long getPictureSequence() {
        return super.getLong("picture_sequence");
    }

    public long getSequence() {
        return super.getLong("sequence");
    }
}
