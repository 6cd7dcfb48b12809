/*
 * Reads a to-do item's name and completion flag by key.
 */
package com.belrazo.binder.model.entity;

public class TodoItem2 extends EntityBase {

    public String getName() {
        return super.getString("name");
    }

    public boolean isCompleted() {
        return super.getBoolean("is_completed");
    }

}
