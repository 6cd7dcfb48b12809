/*
 * Callback for a page data source to push loaded or changed feed lists.
 */
package com.belrazo.binder.annotation.view;

import com.belrazo.binder.model.entity.Feed;

import java.util.List;

/**
 * Data listener
 */

public interface DataListener {

    void onPageItemsLoaded(List<Feed> newList);

    void onPageItemsUpdated(List<Feed> feeds);
}
