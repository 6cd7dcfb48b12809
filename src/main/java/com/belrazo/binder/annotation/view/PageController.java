/*
 * Lifecycle of a page data source: give it an entity, attach one listener, detach it, then release
 * everything.
 */
package com.belrazo.binder.annotation.view;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * Page data access controller
 */

public interface PageController {
    void attachListener(DataListener listener);

    void setEntity(EntityBase entity);

    void detachListener();

    void cleanup();

}
