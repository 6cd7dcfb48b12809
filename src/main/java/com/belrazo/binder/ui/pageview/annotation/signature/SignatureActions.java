/*
 * Presenter contract bound to a SignatureCallback view with a Boolean model, with text updates and
 * delete calls that report back through a Callback.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.base.Presenter;

public interface SignatureActions extends Presenter<SignatureCallback, Boolean> {

    void updateSignature(String signature);
    void updateInitials(String initials);
    void deleteSignature(Callback<Void> callback);
    void deleteInitials(Callback<Void> callback);
}
