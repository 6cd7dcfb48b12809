/*
 * Gives access to the sign files of one chat through a SignatureService that InteractorFactory
 * creates when the repo is built. fetchSignFiles lists the files once and hands them to the
 * caller's callback as SignFileImpl objects, with errors turned into SDK codes.
 * setOnChangedListener subscribes on the chat's binder board and forwards created, updated and
 * deleted batches, each converted the same way. getList is not supported. cleanup releases the
 * service and clears the field, so it has to be the last call made on the repo.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignFileRepoImpl implements SignFileRepo {

    private static final String TAG = SignFileRepoImpl.class.getSimpleName();

    private final Chat chat;
    /**
     * Not final because cleanup sets it to null.
     */
    private SignatureService fileFolderInteractor;

    public SignFileRepoImpl(Chat chat) {
        this.chat = chat;
        fileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void cleanup() {
        // The null check lets cleanup be called more than once without touching a released
        // service.
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
    }

    @Override
    public void fetchSignFiles(final ApiCallback<List<SignFile>> callback) {
        Log.i(TAG, "getList() called with apiCallback = {}", callback);
        // The list reaches the caller only through the callback. The method itself returns
        // nothing.
        fileFolderInteractor.listSignatureFiles(
                new Callback<List<SignatureFile>>() {
                    @Override
                    public void onCompleted(List<SignatureFile> signatureFiles) {
                        // Calls size() on the delivered list directly, so this log line expects a
                        // non-null list even though toSignFiles accepts null.
                        Log.i(TAG, "getList() onCompleted with signatureFiles size = {}",
                                signatureFiles.size());
                        callback.onCompleted(toSignFiles(signatureFiles));
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "getList() onError() with errorCode={}, message={}", errorCode,
                                message);
                        // The backend code is mapped to an SDK code first. The message is then
                        // derived from that SDK code, and the backend's own message goes only to
                        // the log.
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMsg);
                    }
                });
    }

    public Chat getChat() {
        return chat;
    }

    @Override
    public List<SignFile> getList() {
        throw new UnsupportedOperationException("Use API fetchSignFiles() instead.");
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<SignFile> changedListener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", changedListener);
        // Requires the chat to be a ChatImpl, or the cast throws ClassCastException. A null
        // changedListener still subscribes, but every event is then dropped by the null checks
        // below.
        fileFolderInteractor.requestSignature(((ChatImpl) chat).getUserBinder().getBoard(), null,
                new SignatureService.SignatureListener() {
                    @Override
                    public void onSignaturesCreated(List<SignatureFile> signatureFiles) {
                        Log.i(TAG, "onSignatureFilesCreated() with size = {}",
                                signatureFiles.size());
                        if (changedListener != null) {
                            changedListener.onCreated(toSignFiles(signatureFiles));
                        }
                    }

                    @Override
                    public void onSignaturesUpdated(List<SignatureFile> signatureFiles) {
                        Log.i(TAG, "onSignatureFilesUpdated() with size = {}",
                                signatureFiles.size());
                        if (changedListener != null) {
                            changedListener.onUpdated(toSignFiles(signatureFiles));
                        }
                    }

                    @Override
                    public void onSignaturesDeleted(List<SignatureFile> signatureFiles) {
                        Log.i(TAG, "onSignatureFilesDeleted() with size = {}",
                                signatureFiles.size());
                        if (changedListener != null) {
                            changedListener.onDeleted(toSignFiles(signatureFiles));
                        }
                    }
                });
    }

    /**
     * A null list yields an empty list. Every event builds new SignFileImpl wrappers rather than
     * reusing earlier ones.
     */
    private List<SignFile> toSignFiles(List<SignatureFile> sigFiles) {
        List<SignFile> result = new ArrayList<>();
        if (sigFiles != null) {
            for (SignatureFile sigFile : sigFiles) {
                result.add(new SignFileImpl(sigFile));
            }
        }
        return result;
    }

}
