/*
 * Decline-screen presenter, which also receives the signature file under decline through
 * setSignFile.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.vo.TaskVO;

public interface DeclinePresenter extends Presenter<DeclineView, TaskVO> {
    void setSignFile(SignatureFile signFile);
}
