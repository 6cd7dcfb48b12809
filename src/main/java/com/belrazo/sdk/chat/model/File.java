package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

/**
 * A file of a chat.
 */
public interface File extends Parcelable {

    String getName();

    long getCreatedTime();

    long getUpdatedTime();

    Chat getChat();
}
