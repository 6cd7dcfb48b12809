package com.belrazo.binder.model.entity;

/**
 * The content item of a feed, such as a shared link and its preview card.
 */
public class FeedContent extends EntityBase {

    public boolean hasPreview() {
        return getBoolean("has_preview");
    }
}
