package com.belrazo.mepsdk;

import android.content.Context;

import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.sdk.common.model.User;

/**
 * It provides the methods to control the MEP SDK.
 */
public interface ClientDelegate {
    /**
     * Called when MEP SDK is ready.
     *
     * @param callback The callback to notify.
     */
    void onClientReady(FinishCallback callback);

    /**
     * Used where an operation reports only that it ended, with no result or error.
     */
    interface FinishCallback {
        /**
         * It will be called when the execution of operation is finished.
         */
        void onFinished();
    }

    interface ErrorCodeCallback {
        /**
         * It will be called when the execution of operation has error.
         *
         * @param errorCode Error code.
         */
        void onErrorCode(final int errorCode);
    }

    /**
     * Receives the context to start screens from along with the chosen chat.
     */
    interface ChatContextCallback {
        /**
         * It will be called after a chat context is selected.
         */
        void onChatOpen(Context context, MEPChat chatObj);
    }

    interface ChatTimeCallback {
        /**
         * It will be called after getting timestamp of the given chat.
         *
         * @param chatObj   The chat object.
         * @param timestamp The timestamp.
         */
        void onChatTimestamp(MEPChat chatObj, long timestamp);
    }

    interface ChatUserCallback {
        /**
         * It will be called after getting the user of the given chat.
         *
         * @param chatObj The chat object.
         * @param user    The user object.
         */
        void onChatUser(MEPChat chatObj, User user);
    }

    interface DoneCallback {
        /**
         * The operation has already been done.
         */
        void onDone();
    }
}
