package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import com.belrazo.sdk.chat.model.Chat;

/**
 * A folder of files in a chat.
 */
public interface Folder extends Parcelable {

    Chat getChat();

    long getCreatedTime();

    String getName();

    Folder getParentFolder();

    long getUpdatedTime();
}
