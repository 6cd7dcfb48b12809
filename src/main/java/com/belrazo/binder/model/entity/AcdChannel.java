package com.belrazo.binder.model.entity;

/**
 * A live-chat (ACD) channel that a conversation came in through, known by its id.
 */
public class AcdChannel {
    private final String id;

    public AcdChannel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
