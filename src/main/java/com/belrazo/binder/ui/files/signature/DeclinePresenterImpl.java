/*
 * Watches the binder behind a decline screen so the screen can react when the file being declined
 * goes away. bindModel builds the binder from the TaskVO, starts a SignatureService request with
 * this object as listener, and subscribes a BinderApi to the binder. attachView then asks for the
 * signature file list, so bindModel must run before attachView. Only the updated and deleted
 * signature callbacks act, and both tell the view to show the deleted-file message; cleanup
 * releases both services.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.ui.vo.TaskVO;

import java.util.List;

public class DeclinePresenterImpl extends BasePresenter<DeclineView, TaskVO>
        implements DeclinePresenter, SignatureService.SignatureListener, BinderApi.BinderListener {

    /**
     * Created in bindModel, released and nulled in cleanup.
     */
    private SignatureService listPresenter;

    private Binder2 binder;

    private BinderApi signerSelector;
    /**
     * Matched by equality against the file lists the service reports.
     */
    private SignatureFile signFile;

    @Override
    public void cleanup() {
        // Each service is cleaned up and nulled, so a second cleanup skips them.
        super.cleanup();
        if (listPresenter != null) {
            listPresenter.cleanup();
            listPresenter = null;
        }

        if (signerSelector != null) {
            signerSelector.cleanup();
            signerSelector = null;
        }
    }

    /**
     * Package-private factory; bindModel gets its signature service only through this method.
     */
    SignatureService createListPresenter() {
        return new BinderFileServiceImpl();
    }

    @Override
    public void setSignFile(SignatureFile signFile) {
        this.signFile = signFile;
    }

    /**
     * Package-private factory for the binder subscription used by bindModel.
     */
    BinderApi createSelector() {
        return new BinderServiceImpl();
    }

    @Override
    public void onSignaturesCreated(List<SignatureFile> files) {

    }

    @Override
    public void onSignaturesUpdated(List<SignatureFile> files) {
        // Depends on SignatureFile equality; only an update that marks the current file deleted
        // shows the deleted message.
        if (files.contains(signFile) && signFile.isDeleted()) {
            view.showFileDeleted();
        }
    }

    @Override
    public void onSignaturesDeleted(List<SignatureFile> files) {
        // Any deletion list containing the file shows the message, whatever the file's flags.
        if (files.contains(signFile)) {
            view.showFileDeleted();
        }
    }

    @Override
    public void bindModel(TaskVO boVO) {
        this.binder = boVO.toBinder();
        listPresenter = createListPresenter();
        listPresenter.requestSignature(binder, null, this);

        signerSelector = createSelector();
        signerSelector.setBinderListener(this);
        signerSelector.subscribeBinder(binder.getObjectId(), null);
    }

    @Override
    public void attachView(DeclineView view) {
        super.attachView(view);
        // Relies on listPresenter from bindModel; a null reference here throws.
        listPresenter.listSignatureFiles(null);
    }

    @Override
    public void onCompleted2() {

    }

    @Override
    public void onWarning(int error, String message) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onPagesAdded2(List<BoardMember> addedPages) {

    }

    @Override
    public void onOnlineChanged(boolean online) {

    }

    @Override
    public void onError2(int error, String message) {

    }

    @Override
    public void onFailed(int error, String message) {

    }

    @Override
    public void onPagesRemoved2(List<BoardMember> removedPages) {

    }

    @Override
    public void onPagesChanged(List<BoardMember> pages) {

    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {

    }

    @Override
    public void onPageProgress(BoardMember page, long progress) {

    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onSynced() {

    }

    @Override
    public void onReady() {

    }

}
