/*
 * Read-only view of chat content: its kind, size and file extension.
 */
package com.belrazo.sdk.chat.model;

public interface ChatContent {

    public enum ChatContentType {
        TextMessage, VoiceMessage, File, DocScan
    }

    String getExtension();

    long getSize();

    ChatContentType getType();
}
