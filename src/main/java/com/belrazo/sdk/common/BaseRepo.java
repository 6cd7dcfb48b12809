package com.belrazo.sdk.common;

import java.util.List;

/**
 * A live list of items; the listener hears what was created, updated and deleted.
 */
public interface BaseRepo<T> {

    interface OnRepoChangedListener<T> {

        void onCreated(List<T> list);

        void onUpdated(List<T> list);

        void onDeleted(List<T> list);
    }

    List<T> getList();

    void setOnChangedListener(OnRepoChangedListener<T> listener);

    void cleanup();
}
