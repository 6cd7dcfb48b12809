package com.belrazo.binder.annotation.view;

import com.belrazo.binder.model.entity.Page2;

/**
 * A data access interface to the page data
 */
public interface PageDataSink<T> {
    /**
     * Gives the sink the page it works on.
     */
    void setPageEntity(Page2 entity);

    void setData(T data);

    /**
     * After this call no further data is delivered.
     */
    void detachListener();

    void cleanup();
}
