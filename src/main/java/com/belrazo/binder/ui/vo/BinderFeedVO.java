package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Feed;

/**
 * Entity VO of a feed; PageVO is the one that is parcelled (through PageVO$$Parcelable).
 */
public class BinderFeedVO extends EntityVO {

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
