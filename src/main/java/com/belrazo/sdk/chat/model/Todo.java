package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.model.User;

/**
 * A to-do of a chat.
 */
public interface Todo extends Parcelable {

    User getAssignee();

    Chat getChat();

    long getCreatedTime();

    User getCreator();

    long getDueTime();

    String getTitle();

    boolean isCompleted();

    boolean isFlagged();
}
