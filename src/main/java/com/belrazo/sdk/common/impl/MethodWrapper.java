/*
 * Helpers that sit between the public SDK model types and the internal binder services: each
 * starts a service call, logs it and turns the outcome into an ApiCallback result. A service error
 * code is mapped by ErrorCodeUtils.convertToSDKErrorCode, and the message the caller sees is then
 * built from that SDK code, so the service's own text is only logged. getTransactionData makes no
 * service call: it copies fields from a transaction and one of its steps into a TransactionData,
 * or returns null when input is missing.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FolderImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class MethodWrapper {

    private static final String TAG = MethodWrapper.class.getSimpleName();

    /**
     * Builds a throwaway User2 from the two ids and asks AvatarUtils for the small avatar. On
     * success the callback receives the avatar path. Progress events are dropped, so the caller
     * hears only of completion or error.
     */
    public static void fetchAvatar(String orgId, String userId, final ApiCallback<String> callback) {
        Log.i(TAG, "fetchAvatar() called");

        User2 contact = new User2(orgId, userId);
        AvatarUtils.loadSmallAvatar(contact, new EntityBase.EntityCallback() {
            @Override
            public void onProgress(String name, long currProgress, long totalProgress) {

            }

            @Override
            public void onCompleted(String avatarType, String avatarPath) {
                Log.i(TAG, "fetchAvatar() onComplete(): path = {}", avatarPath);
                callback.onCompleted(avatarPath);
            }

            @Override
            public void onError(String name, int errorCode, String errorMsg) {
                Log.e(TAG, "fetchAvatar(): onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String finalErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, finalErrorMsg);
            }
        });
    }

    /***
     * Builds a TransactionData for a button of a transaction step.
     * @param binderTransaction the transaction;
     * @param step the step of the transaction;
     * @param buttonId button id of the step;
     * @param payload the data carried with the request, can be null
     * @return the data, or null when a required value is missing
     */
    public static TransactionData getTransactionData(Task2 binderTransaction, Task2.Step step, String buttonId, String payload) {
        Log.i(TAG, "getTransactionData() called with binderTransaction = {}, step = {}, buttonId = {}, , payload = {}.",
                binderTransaction, step, buttonId, payload);

        // A blank buttonId counts as missing, just like a null transaction or step. The caller
        // gets null back rather than an exception and must check for it.
        if (binderTransaction == null || step == null || InputValidator.isBlank(buttonId)) {
            Log.e(TAG, "getTransactionData() error with unsatisfied data.");
            return null;
        }

        // Only the step's sequence is converted, to a String. The transaction's sequence, callback
        // URL and step timeout are passed on as read.
        return new TransactionData(binderTransaction.getObjectId(), binderTransaction.getSequence(), String.valueOf(step.getSequence()),
                buttonId, payload, binderTransaction.getCallbackUrl(), binderTransaction.getStepTimeout());
    }

    /**
     * The chat must be a ChatImpl, and the folder, when given, a FolderImpl, because both are cast
     * to reach their underlying binder objects. A null folder is passed to the service as null.
     */
    public void importFileToChat(Chat chat, Folder folder, String filePath, String fileName, final ApiCallback<Void> callback) {
        Log.i(TAG, "importFile() called with filePath = {}, to folder = {}, callback = {}.", filePath, folder, callback);
        // The size check runs before any service object is made. When it trips, the callback gets
        // error code 4 with a localized alert text and nothing is sent. On this path a null
        // callback just means the error goes unreported.
        if (UsageLimits.checkFileSizeLimit(filePath)) {
            if (callback != null) {
                callback.onError(4, BinderSdkController.getLocalizedString(R.string.Upload_file_size_limitation_alert_info));
            }
            return;
        }

        // A fresh interactor is made for each call. It is pointed at the chat's board through a
        // Binder2 whose only field set is the board id, used as its object id.
        ChatSender fileImportInteractor = InteractorFactory.getInstance().makeFileImportInteractor();

        Binder2 temp = new Binder2();
        temp.setObjectId(((ChatImpl)chat).getUserBinder().getBoardId());
        fileImportInteractor.resendMessage(temp);

        // If a controller is registered under this chat id, its content-filter listener is
        // attached, so filtered-content events from the upload reach the controller.
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(chat.getId(), "ChatController");
        if (controller != null) {
            fileImportInteractor.setChatContentFilteredListener(controller.getChatContentFilteredListener());
        }

        fileImportInteractor.sendContentMessage(folder != null ? ((FolderImpl)folder).getBinderFolder() : null, filePath, fileName, false, null, new Callback<BoardFile>() {
            @Override
            public void onCompleted(BoardFile object) {
                Log.i(TAG, "importFile() onCompleted with file name = {}", object.getName());
                // The result type is Void, so success reports null. The uploaded file's name is
                // only logged.
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "importFile() onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String finalErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, finalErrorMsg);
            }
        });
    }
}
