/*
 * Key/value entity: getName returns the stored "key" property and getValue the "value" property.
 */
package com.belrazo.binder.model.entity;

public class KeyValue2 extends EntityBase {

    public String getValue() {
        return getString("value");
    }

    public String getName() {
        return getString("key");
    }
}
