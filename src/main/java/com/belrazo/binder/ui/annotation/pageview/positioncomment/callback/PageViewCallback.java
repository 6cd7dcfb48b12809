/*
 * Queries for readiness and scale, plus notifications for page rendering and for a view being
 * attached or detached.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment.callback;

public interface PageViewCallback {
    boolean isReady();

    void onPageRendered();

    float getScale();

    void onViewAttached();

    void onViewDetached();
}
