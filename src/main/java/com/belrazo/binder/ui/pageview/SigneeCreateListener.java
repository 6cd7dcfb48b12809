/*
 * Final step of the create path, run after the signee request returns. Whatever the result, it
 * does nothing visible unless the presenter still has a view. On success it hides progress and
 * reports the stored signature file as ready or created. On failure it hides progress and shows an
 * error. It reaches the presenter and the ready flag through two parent links.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.util.Log;

class SigneeCreateListener implements Callback<SignatureRequest> {

    final SignatureFileCreateListener parent;

    SigneeCreateListener(SignatureFileCreateListener parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(SignatureRequest signatureRequest) {
        Log.i(SignaturePagePresenter.TAG, "createSignee - onCompleted() called with: response = {}", signatureRequest);
        if (parent.parent.presenter.view != null) {
            parent.parent.presenter.view.hideProgress();
            // The ready flag comes from NewNameCreateListener, two links up the chain.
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
