package com.belrazo.sdk.chat.controller;

/**
 * A filter which can be used to handle filtered result of unsupported chat content types.
 */
public interface ChatContentFilter {
    /**
     * Handle unsupported chat message content types.
     * @param unsupported
     *      true if and only if the chat message is not supported.
     */
    void handle(boolean unsupported);
}
