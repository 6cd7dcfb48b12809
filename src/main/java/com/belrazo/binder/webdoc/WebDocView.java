/*
 * Display contract the presenter drives: load a source or web doc, and show progress.
 */
package com.belrazo.binder.webdoc;

import com.belrazo.binder.annotation.view.ProgressCallback;

public interface WebDocView extends ProgressCallback {
    void loadSource(String url, boolean isUrl);

    void loadWebDoc(String url);
}
