/*
 * Operations the signature file list calls on its presenter: submitting a decline reason, signing,
 * previewing or confirming a file, and exposing the binder that rows and navigation use.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.vo.BinderVO;

public interface SignFileListPresenter extends Presenter<SignatureFilesView, BinderVO> {
    void submitDecline(SignatureFile file, String declineReason);

    void signFile(SignatureFile file);

    void previewFile(SignatureFile file);

    void confirmFile(SignatureFile file);

    Binder2 getBinder();
}
