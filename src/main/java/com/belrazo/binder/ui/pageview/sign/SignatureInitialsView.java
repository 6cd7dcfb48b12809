/*
 * Callbacks the initials presenter uses to drive the screen: show a signature path, or report a
 * save, a deletion or a retry error.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.base.BaseView;

public interface SignatureInitialsView extends BaseView {
    void showSignatureImage(String path);
    void onSignatureSaved();
    void showFileDeleted(String userName);
    void showRetryError();
}
