package com.belrazo.sdk.chat.model;

/**
 * A category that chats are sorted into.
 */
public interface Category {

    String getId();

    String getName();

    boolean isDefault();
}
