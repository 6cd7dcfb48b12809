/*
 * Upload-side counterpart of NewNameCreateListener. The string delivered on success becomes the
 * name for pageController.createSignatureFile, and a SignatureFileUploadListener linked to this
 * object carries the flow on. Failures are logged and shown on the view if one is attached.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.util.Log;

class NewNameUploadListener implements Callback<String> {

    final SignaturePagePresenter presenter;
    final BoardFile file;
    /**
     * Not the string used to create the file: SignatureFileUploadListener passes it to
     * createSigneeByEmail and sets it as the annotation title, and skips that step if it is null
     * or empty.
     */
    final String name;
    final boolean ready;

    NewNameUploadListener(SignaturePagePresenter p, BoardFile file, String name, boolean ready) {
        this.presenter = p;
        this.file = file;
        this.name = name;
        this.ready = ready;
    }

    @Override
    public void onCompleted(String s) {
        presenter.pageController.createSignatureFile(file, presenter.withAnnotation, s, new SignatureFileUploadListener(NewNameUploadListener.this));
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
