/*
 * Wraps a single UserBinder reference that is set once at construction and has no setter.
 */
package com.belrazo.binder.event;

import com.belrazo.binder.model.entity.UserBinder;

public class EntityHolder {

    private UserBinder entity;

    public EntityHolder(UserBinder entity) {
        this.entity = entity;
    }

    public UserBinder getEntity() {
        return entity;
    }
}
