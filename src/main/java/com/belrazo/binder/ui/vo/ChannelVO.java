/*
 * Converts between a Page2 entity and an id/title pair, mapping object id to id and getId() to
 * title.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Page2;

public class ChannelVO extends IdTitlePair {

    public void setPage(Page2 page) {
        setId(page.getObjectId());
        setTitle(page.getId());
    }

    public Page2 toPage() {
        Page2 page2 = new Page2();
        page2.setObjectId(getId());
        page2.setEntityId(getTitle());
        return page2;
    }
}
