package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * Presenter for the initials and signature screen. bindModel must be called before the
 * other methods.
 */
public interface SignatureInitialsPresenter extends Presenter<SignatureInitialsView, SignatureFile> {
    void setBinderObject(Binder2 binderObject);
    void acceptSignature(String initialsText, boolean anonymous);
    void getSignaturePath();
    String getInitialsText();
}
