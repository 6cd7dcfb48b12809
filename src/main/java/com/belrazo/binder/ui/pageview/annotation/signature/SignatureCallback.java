/*
 * View side of the signature presenter, which receives the text to show, possibly null.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.base.BaseView;

public interface SignatureCallback extends BaseView {

    void onSignatureSaved(String signature);
}
