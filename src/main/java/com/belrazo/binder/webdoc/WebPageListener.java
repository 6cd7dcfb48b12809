/*
 * Presenter contract: bind a page, attach a view, reload, release.
 */
package com.belrazo.binder.webdoc;

import com.belrazo.binder.model.entity.Page2;

public interface WebPageListener {
    void bindPage(Page2 page);

    void attachView(WebDocView view);

    void release();

    void reload();
}
