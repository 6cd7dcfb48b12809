/*
 * Receives batches of items created, deleted or updated in a list.
 */
package com.belrazo.core;

import java.util.Collection;

public interface ListListener<T> {
    void onItemsCreated(Collection<T> items);

    void onItemsDeleted(Collection<T> items);

    void onItemsUpdated(Collection<T> items);
}
