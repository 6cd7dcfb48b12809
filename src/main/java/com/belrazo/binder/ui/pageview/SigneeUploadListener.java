/*
 * Final step of the upload path. On success it first sets the returned request's actor as the
 * AnnotationStyle entity, then, if a view is attached, hides progress and reports the signature
 * file as ready or created. On failure it only hides progress and shows an error.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.util.Log;

class SigneeUploadListener implements Callback<SignatureRequest> {

    final SignatureFileUploadListener parent;

    SigneeUploadListener(SignatureFileUploadListener parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(SignatureRequest signatureRequest) {
        AnnotationStyle instance = AnnotationStyle.getInstance();
        // Runs before the view check, so the style is updated even when the view is gone. The
        // create path sets its entity before the request; this path sets it from the response.
        instance.setEntity(signatureRequest.getActor());
        Log.i(SignaturePagePresenter.TAG, "createSignee - onCompleted() called with: response = {}", signatureRequest);
        if (parent.parent.presenter.view != null) {
            parent.parent.presenter.view.hideProgress();
            // The ready flag is read from NewNameUploadListener, two parents up.
            if (parent.parent.ready)
                parent.parent.presenter.view.onSignatureReady(parent.parent.presenter.signatureFile);
            else
                parent.parent.presenter.view.onSignatureCreated(parent.parent.presenter.signatureFile);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.i(SignaturePagePresenter.TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
        if (parent.parent.presenter.view != null) {
            parent.parent.presenter.view.hideProgress();
            parent.parent.presenter.view.showError();
        }
    }

}
