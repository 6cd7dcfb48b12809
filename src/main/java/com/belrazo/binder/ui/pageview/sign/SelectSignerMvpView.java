/*
 * Presenter contract over a Binder2 model and a SelectSignerListView. It adds three calls: one
 * sends the chosen signers, one switches signing on or off, and one supplies the signature file
 * that the other two need.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.User2;

import java.util.List;

public interface SelectSignerMvpView extends Presenter<SelectSignerListView, Binder2> {
    public void showSigners(List<User2> signers);

    public void setSignatureEnabled(boolean enable);

    public void setSignatureFile(SignatureFile signatureFile);
}
