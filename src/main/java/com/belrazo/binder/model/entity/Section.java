/*
 * Reads a section's name, and its order number with Float.MAX_VALUE passed as fallback.
 */
package com.belrazo.binder.model.entity;

public class Section extends EntityBase {
    public float getOrderNumber() {
        return super.getFloat("order_number", Float.MAX_VALUE);
    }

    public String getName() {
        return super.getString("name");
    }
}
