/*
 * Fills this BinderFeedVO from a Page2, storing object id as id and getId() as title.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Page2;

public class PageVO extends BinderFeedVO {

    public void setPage(Page2 page) {
        setId(page.getObjectId());
        setTitle(page.getId());
    }
}
