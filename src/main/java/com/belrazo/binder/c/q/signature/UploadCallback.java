/*
 * Runs when the request it was passed to succeeds. It records callback.assignee in AnnotationStyle
 * under id, adds the element to the view, and then either uploads the first resource or completes
 * the caller's callback at once. When ids is null or empty, nothing is uploaded. Failures go to
 * the presenter's handleError with the caller's callback.
 */
package com.belrazo.binder.c.q.signature;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.SignatureField;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.util.Log;

class UploadCallback implements Callback<Void> {
    final SignatureCallback callback;
    final String id;
    final PageElement element;
    final SignatureField signatureField;

    UploadCallback(SignatureCallback callback, String id,
                   PageElement element, SignatureField signatureField) {
        this.callback = callback;
        this.id = id;
        this.element = element;
        this.signatureField = signatureField;
    }

    @Override
    public void onCompleted(Void response) {
        // The assignee is recorded before the view check, so it is stored even when no view is
        // attached.
        AnnotationStyle.getInstance().putEntity(id, callback.assignee);
        if (callback.presenter.view != null) {
            callback.presenter.view.addSignature(element);
        }
        Log.i(PageElementPresenter.TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", element);
        // Only the first entries are uploaded, so otherIds must hold an entry whenever ids does.
        // The caller's callback is passed straight to the upload, which then completes or fails
        // it.
        if (callback.ids != null && !callback.ids.isEmpty()) {
            callback.presenter.elementService.uploadSignatureElementResource(signatureField, callback.elementKey,
                    (String) callback.ids.get(0), (String) callback.otherIds.get(0),
                    false, callback.callback);
        } else {
            if (callback.callback != null) {
                callback.callback.onCompleted(null);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(PageElementPresenter.TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
        callback.presenter.handleError(errorCode, errorMessage, callback.callback);
    }
}
