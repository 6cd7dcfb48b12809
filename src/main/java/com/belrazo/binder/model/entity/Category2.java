/*
 * Reads a category's sequence, name and type from the inherited property getters.
 */
package com.belrazo.binder.model.entity;

public class Category2 extends EntityBase {
    public long getSequence() {
        return super.getLong("sequence");
    }

    public void setOrder(int order){

    }

    public boolean isDefaultType() {
        // Only a category_type of 0 counts as the default type.
        return super.getInt("category_type") == 0;
    }

    public String getName() {
        return super.getString("name");
    }
}
