/*
 * Declares a callback that reports whether a page view became visible.
 */
package com.belrazo.binder.ui.pageview;

public interface PageViewListener {
    void onVisibilityChanged(boolean isVisible);
}
