package com.belrazo.binder.ui.vo;

/**
 * Base of the entity VOs: the object id is kept as the id and the item id as the title.
 */
public class EntityVO extends IdTitlePair {

    public String getItemId() {
        return getTitle();
    }

    public void setItemId(String itemId) {
        setTitle(itemId);
    }
}
