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
    }

    /**
     * Loads recent chat messages.
     *
     * @param callback The callback will be invoked when the history loaded successfully or failed.
     *
     */
    void loadHistory(Callback<Void> callback);

    /**
     * Gets the chat chatPanel fragment.
     *
     * @return The function returns chatPanel fragment
     */
    Fragment getFragment();

    /**
     * Clears the chat chatPanel.
     *
     * @param callback The callback will be invoked when the panel is cleared successfully or failed.
     *
     */
    void clearHistory(Callback<Void> callback);

}
