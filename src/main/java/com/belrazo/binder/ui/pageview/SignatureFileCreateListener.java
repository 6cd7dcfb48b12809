/*
 * Handles the result of createSignatureFile for the create path. The new SignatureFile is always
 * stored on the presenter first. If the chain carries a signee, it sets that signee on
 * AnnotationStyle and creates a signee on the file's first page; SigneeCreateListener then
 * finishes. Otherwise it ends here: progress is hidden and onSignatureReady or onSignatureCreated
 * is called depending on the ready flag.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.util.Log;

class SignatureFileCreateListener implements Callback<SignatureFile> {

    final NewNameCreateListener parent;

    SignatureFileCreateListener(NewNameCreateListener parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(SignatureFile signatureFile) {
        Log.i(SignaturePagePresenter.TAG, "createSignatureFile() - onCompleted() called with: response = {}", signatureFile);
        // Stored before the view check, so the presenter keeps the file even if the view has gone
        // in the meantime.
        parent.presenter.signatureFile = signatureFile;
        if (parent.presenter.view == null)
            return;
        // A null signee skips the signee request entirely and ends the chain.
        if (parent.signee != null) {
            AnnotationStyle.getInstance().setEntity(parent.signee);

            // create signee
            CommentService s = new PageRepository();
            // The repository must be attached to the first page before createSignee, so the signee
            // belongs to that page.
            s.attach(parent.presenter.signatureFile.getFirstPage(), null);
            s.createSignee(parent.signee, new SigneeCreateListener(SignatureFileCreateListener.this));
        } else {
            parent.presenter.view.hideProgress();
            if (parent.ready)
                parent.presenter.view.onSignatureReady(parent.presenter.signatureFile);
            else
                parent.presenter.view.onSignatureCreated(parent.presenter.signatureFile);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(SignaturePagePresenter.TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
        if (parent.presenter.view != null) {
            parent.presenter.view.hideProgress();
            parent.presenter.view.showError();
        }
    }
}
