/*
 * Joins contact lookup and call operations into one client type, adding cleanup.
 */
package com.belrazo.sdk2.chat;

public interface ChatClient extends ChatClientContactEx, ChatClientUCCallEx {
    void cleanup();
}
