/*
 * Subclass of User2 that adds nothing; both constructors forward to User2's.
 */
package com.belrazo.binder.model.entity;

public class BasicUser extends User2 {

    public BasicUser() {
        super();
    }

    public BasicUser(String objectId, String entityId) {
        super(objectId, entityId);
    }

}
