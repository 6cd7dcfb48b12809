/*
 * Handles the result of createSignatureFile for the upload path. The new SignatureFile is stored
 * on the presenter first. If the chain carries a non-empty name, that name becomes the
 * AnnotationStyle title and a signee is created from it by email on the first page, with
 * SigneeUploadListener finishing the work. With no name, it hides progress here and reports ready
 * or created according to the ready flag.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.util.Log;

class SignatureFileUploadListener implements Callback<SignatureFile> {

    final NewNameUploadListener parent;

    SignatureFileUploadListener(NewNameUploadListener parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(SignatureFile signatureFile) {
        Log.i(SignaturePagePresenter.TAG, "createSignatureFile() - onCompleted() called with: response = {}", signatureFile);
        // Assigned before the view check, so the file is kept even when no view is attached.
        parent.presenter.signatureFile = signatureFile;
        if (parent.presenter.view == null) {
            return;
        }
        // TextUtils.isEmpty is true for both null and "", so either value skips the signee
        // request.
        if (!TextUtils.isEmpty(parent.name)) {
            AnnotationStyle.getInstance().setTitle(parent.name);

            // create signee
            CommentService s = new PageRepository();
            // Attaching to the first page must come before createSigneeByEmail, which creates the
            // signee on that page.
            s.attach(parent.presenter.signatureFile.getFirstPage(), null);
            s.createSigneeByEmail(parent.name, new SigneeUploadListener(SignatureFileUploadListener.this));
        } else {
            parent.presenter.view.hideProgress();
            if (parent.ready) {
                parent.presenter.view.onSignatureReady(parent.presenter.signatureFile);
            } else {
                parent.presenter.view.onSignatureCreated(parent.presenter.signatureFile);
            }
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
