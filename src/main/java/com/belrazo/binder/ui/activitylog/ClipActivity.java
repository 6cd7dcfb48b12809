/*
 * Plain data holder that Gson fills from JSON, matching each field to the key named in its
 * SerializedName annotation. Because of this, renaming a Java field keeps the mapping, while
 * changing an annotation changes which key is read. Gson sets the fields directly, so a key
 * missing from the JSON leaves a String null and the number 0.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public class ClipActivity {
    @SerializedName("board_id")
    private String boardId;

    /**
     * The field name starts with a capital letter, but only the annotation decides the JSON key,
     * so it still maps to conversation_name.
     */
    @SerializedName("conversation_name")
    private String ConversationName;

    @SerializedName("file_name")
    private String fileName;

    /**
     * Held as a long here, so resource_sequence must arrive as a JSON number.
     */
    @SerializedName("resource_sequence")
    private long resourceSequence;

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;

    public String getBoardId() {
        return boardId;
    }

    public String getConversationName() {
        return ConversationName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getResourceSequence() {
        return resourceSequence;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setConversationName(String conversationName) {
        ConversationName = conversationName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setResourceSequence(long resourceSequence) {
        this.resourceSequence = resourceSequence;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
