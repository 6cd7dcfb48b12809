/*
 * Continues a quality-level signing chain once the request it was passed to succeeds. The
 * SignatureField is then signed through the presenter's elementService. Its inner ResultCallback
 * maps callback.tempId to the element's id in the view, removes the signatureId entry when a name
 * and path were given, and completes the original caller's callback. Errors at either step go to
 * the presenter's handleError with that same caller callback, so the view is reset the same way as
 * for the presenter's own requests.
 */
package com.belrazo.binder.c.q.signature;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.SignatureField;
import com.belrazo.util.Log;

class SignCallback implements Callback<Void> {
    final SignatureCallback callback;
    final SignatureField signatureField;
    final String name;
    final String path;
    final PageElement element;
    /**
     * Entry removed from the view after signing, but only when name and path are both non-null.
     */
    final String signatureId;

    SignCallback(SignatureCallback callback, SignatureField signatureField, String name,
                 String path, PageElement element, String signatureId) {
        this.callback = callback;
        this.signatureField = signatureField;
        this.name = name;
        this.path = path;
        this.element = element;
        this.signatureId = signatureId;
    }
    @Override
    public void onCompleted(Void response) {
        Log.i(PageElementPresenter.TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", response);
        // callback.elementKey goes in the same argument position as the svg path in the
        // presenter's own signElement calls.
        callback.presenter.elementService.signElement(signatureField, callback.elementKey, name, path,
                new ResultCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(PageElementPresenter.TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
        callback.presenter.handleError(errorCode, errorMessage, callback.callback);
    }

    class ResultCallback implements Callback<Void> {
        final SignCallback parent;
        ResultCallback(SignCallback parent) {
            this.parent = parent;
        }

        @Override
        public void onCompleted(Void response) {
            Log.i(PageElementPresenter.TAG, "signElementOffline - onCompleted() called with: response = {}", response);
            if (parent.callback.presenter.view != null) {
                parent.callback.presenter.view.updateSignature(parent.callback.tempId, parent.element.getId());
            }
            // A resource was attached only when name and path are both set, matching the
            // presenter's signing branches, which remove the entry only when a name was given.
            if (parent.callback.presenter.view != null && parent.name != null && parent.path != null) {
                parent.callback.presenter.view.removeSignature(parent.signatureId);
            }
            if (parent.callback.callback != null) {
                parent.callback.callback.onCompleted(null);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.e(PageElementPresenter.TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
            parent.callback.presenter.handleError(errorCode, errorMessage, parent.callback.callback);
        }
    }
}
