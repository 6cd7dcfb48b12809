package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

/**
 * This is the interface of chat panel.
 *
 * Application can use this API to access the basic operation of chat panel
 * such as load the history or clear the history message.
 */
public interface ChatPanel {

    /**
     * Defines an object that is notified of events raised by
     * ChatPanel.
     */
    public interface ChatPanelListener {

        /**
         * This is invoked to notify the ChatPanel is ready to use.
         */
        void onChatReady(ChatPanel chatPanel);

        /**
         * Receives notification that an error has occurred.
         *
         * @param error The {@link MeetError} class that provides error code of the error.
         */
        void onChatError(ChatPanel chatPanel, MeetError error);

        /**
         * This is invoked to notify the ChatPanel has stopped.
         */
        void onChatStopped(ChatPanel chatPanel);
    }

    /**
     * Ends the sharing for everyone; only the host may do it.
     *
     * @param callback The callback will be invoked when the sharing ended successfully or failed.
     *
     */
    void forceEndShareByHost(Callback<Void> callback);

    /**
     * Creates the chatPanel fragment.
     *
     * @return The function returns chatPanel fragment
     */
    Fragment createScreenShareFragment();

    /**
     * Leaves the chatPanel.
     *
     * @param callback The callback will be invoked when the panel is left successfully or failed.
     *
     */
    void quitShare(Callback<Void> callback);

}
