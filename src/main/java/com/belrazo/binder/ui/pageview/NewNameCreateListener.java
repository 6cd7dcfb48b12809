/*
 * Handles the result of a first asynchronous step in creating a signature file and starts the next
 * one. On success, the returned string is passed as the name argument of
 * pageController.createSignatureFile, and a SignatureFileCreateListener linked to this object
 * handles that result. On failure, it logs and, if a view is attached, hides progress and shows an
 * error.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.util.Log;

class NewNameCreateListener implements Callback<String> {

    final SignaturePagePresenter presenter;
    final BoardFile file;
    final User2 signee;
    /**
     * Held only for later callbacks: SignatureFileCreateListener and SigneeCreateListener read it
     * to choose onSignatureReady over onSignatureCreated.
     */
    final boolean ready;

    NewNameCreateListener(SignaturePagePresenter p, BoardFile file, User2 signee, boolean ready) {
        this.presenter = p;
        this.file = file;
        this.signee = signee;
        this.ready = ready;
    }

    @Override
    public void onCompleted(String s) {
        // Hands this listener to the next callback so it can reach the presenter, signee and ready
        // flag.
        presenter.pageController.createSignatureFile(file, presenter.withAnnotation, s, new SignatureFileCreateListener(NewNameCreateListener.this));
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(SignaturePagePresenter.TAG, "createSignatureFile() - find new name failed: errorCode = {}, message = {}", errorCode, errorMsg);
        if (presenter.view != null) {
            presenter.view.hideProgress();
            presenter.view.showError();
        }
    }
}
