package com.belrazo.binder.ui.flow.signature;

import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.flow.BinderFlowPresenter;
import com.belrazo.util.Log;

import java.util.List;

public class SignaturePresenter extends BinderFlowPresenter<SignatureView, SignatureFile> implements SignatureService.SignatureListener {

    private final static String TAG = "b";
    private SignatureService signatureService;

    void declineSign(String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", baseObject, reason);
        showProgress();
        if (infoInteractor != null) {
            infoInteractor.declineSignatureFile(baseObject, reason, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}",
                            errorCode, errorMsg);
                    hideProgress();
                    if (view != null) {
                        if (errorCode == 400 && "item object not found".equals(errorMsg)) {
                            view.showFileDeletedError();
                        } else {
                            view.showGenericError();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSignaturesCreated(List<SignatureFile> signatureFiles) {

    }

    @Override
    public void onSignaturesUpdated(List<SignatureFile> signatureFiles) {
        if (signatureFiles != null && signatureFiles.size() > 0) {
            SignatureFile signatureFile = signatureFiles.get(0);
            if (baseObject != null && baseObject.equals(signatureFile)) {
                Log.i(TAG, "onSignatureFilesUpdated: the signature file is updated.");
                if (view != null) {
                    view.refresh();
                }
            }
        }
    }

    @Override
    public void onSignaturesDeleted(List<SignatureFile> signatureFiles) {
        if (signatureFiles != null && signatureFiles.size() > 0) {
            SignatureFile signatureFile = signatureFiles.get(0);
            if (view != null && baseObject != null && baseObject.equals(signatureFile)) {
                Log.w(TAG, "onSignatureFilesDeleted: the signature file is deleted!");
                view.onClose();
            }
        }
    }

    public void deleteSignatureFile(SignatureFile signatureFile) {
        if (signatureFile != null && infoInteractor != null) {
            infoInteractor.deleteSignatureFile(signatureFile, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}",
                            errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void bindModel(ActionItem2 item) {
        super.bindModel(item);
        signatureService = initFlowInteractor();
        signatureService.requestSignature(flow, null, this);
    }

    SignatureService initFlowInteractor() {
        return new BinderFileServiceImpl();
    }

    @Override
    public void attachView(SignatureView signatureView) {
        super.attachView(signatureView);
    }

    @Override
    public void onOnlineChanged(boolean onLine) {
        super.onOnlineChanged(onLine);
        if(signatureService != null){
            signatureService.listSignatureFiles(null);
        }
    }
}
