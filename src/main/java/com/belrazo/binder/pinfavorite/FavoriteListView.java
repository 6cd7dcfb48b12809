/*
 * Callbacks the favorites presenter drives: deliver the loaded feeds, open one feed, or close the
 * screen.
 */
package com.belrazo.binder.pinfavorite;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface FavoriteListView extends BaseView {
    void setListItems(List<Feed> items);
    void jumpToFeed(Feed data);
    void close();
}
