package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

/**
 * View of the list of files awaiting a signature, driven by SignFileListPresenter.
 */
public interface SignatureFilesView extends BaseView {
    void setListItems(List<SignatureFile> items);

    void viewFile(Binder2 binder, SignatureFile file);

    void signFile(Binder2 binder, SignatureFile file);

    void showFileNotFound();

    void onDeclineFailed();
}
