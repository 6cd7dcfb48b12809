package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Feed;

/**
 * Stores a Feed with object id as id and feed id as title.
 */
public class PageVO extends BinderFeedVO {

    public void setFeed(Feed feed) {
        setId(feed.getObjectId());
        setTitle(feed.getId());
    }

    /**
     * The title is written back as the entity id.
     */
    public Feed toFeed() {
        Feed feed = new Feed();
        feed.setObjectId(getId());
        feed.setEntityId(getTitle());
        return feed;
    }
}
