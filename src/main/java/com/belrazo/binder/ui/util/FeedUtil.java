package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Feed;

/**
 * The name of the member a feed is from, as NameUtils shows it.
 */
public class FeedUtil {

    public static String getActorName(Feed feed) {
        return NameUtils.getActorName(feed);
    }

    public static String getActorDisplayName(Feed feed) {
        return NameUtils.getActorName(feed);
    }
}
