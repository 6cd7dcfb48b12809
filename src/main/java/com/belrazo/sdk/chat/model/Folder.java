package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.chat.model.Chat;

/**
 * A folder of files in a chat.
 */
public interface Folder {

    Chat getChat();

    long getCreatedTime();

    String getName();

    Folder getParentFolder();

    long getUpdatedTime();
}
