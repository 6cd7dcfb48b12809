/*
 * Top-level card: a type string plus an ordered list of components, both set and returned as given
 * without copying.
 */
package com.belrazo.cards.entity;

import java.util.List;

public class CardsEntity extends EntityBase {
    private List<ComponentEntity> data;
    private String type;

    public List<ComponentEntity> getData() {
        return this.data;
    }

    public String getType() {
        return this.type;
    }

    public void setData(List<ComponentEntity> data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

}
