/*
 * Mutable holder for a chat content's type, size and extension, filled through setters and read
 * through the ChatContent getters. Fields start as null, zero and null until set.
 */
package com.belrazo.sdk.chat.model;

public class ChatContentImpl implements ChatContent, Cloneable {

    private ChatContentType type;
    private long size;
    private String extension;

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public ChatContentType getType() {
        return type;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(ChatContentType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ChatContentImpl{" + "type=" + type + ", size=" + size + ", extension='"
                + extension + '\'' + '}';
    }

    /**
     * Object.clone copies the three fields as they are. Because the class implements Cloneable,
     * the declared exception is not thrown here.
     */
    @Override
    public ChatContent clone() throws CloneNotSupportedException {
        return (ChatContent) super.clone();
    }
}
