/*
 * Declares loading, attaching, renaming and removing Category2 items. One-off results come back
 * through a Callback, and pushed changes arrive through an ItemListener registered with
 * addListener; attachItem ties a category to a UserBinder, and loadItem fetches one category by
 * its id.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface ItemApi {

    interface ItemListener {
        void onItemsLoaded(List<Category2> categories);
        void onItemsChanged(List<Category2> categories);
        void onItemsRemoved(List<Category2> categories);
    }

    void loadItems(Callback<List<Category2>> callback);
    void addListener(ItemListener listener);
    void attachItem(UserBinder binder, Category2 category, Callback<Void> callback);
    void removeItem(Category2 category, Callback<Void> callback);
    void renameItem(Category2 category, String newName, Callback<Void> callback);
    void loadItem(String categoryId, Callback<Category2> callback);
    void cleanup();
}
