package com.belrazo.binder.model.entity;

/**
 *
 * An {@link EntityBase} which represents with a name.
 */
public class NamedEntity extends EntityBase {

    /**
     * Returns the stored "name" field.
     */
    public String getName() {
        return  super.getString("name");
    }
}
