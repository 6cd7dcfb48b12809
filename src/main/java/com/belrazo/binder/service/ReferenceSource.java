/*
 * Declares fetching and refreshing a BinderItem list through a Callback, subscribing a
 * ChangeListener to one folder id's added, updated and removed items, and cleanup.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BinderItem;

import java.util.List;

public interface ReferenceSource {
    void fetchAll(Callback<List<BinderItem>> callback);

    void subscribe(String folderId, ChangeListener listener);

    void refresh(Callback<List<BinderItem>> callback);

    void cleanup();

    public interface ChangeListener {
        void onAdded(List<BinderItem> added);

        void onUpdated(List<BinderItem> updated);

        void onRemoved(List<BinderItem> removed);
    }
}
