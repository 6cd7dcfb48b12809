/*
 * Data holder that Gson fills directly from the JSON keys named in its SerializedName annotations.
 * The keys match the board, conversation, file name, type and URL keys used elsewhere. A missing
 * key leaves a String field null and resourceSequence 0.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public class FileScanActivity {

    @SerializedName("board_id")
    private String boardId;

    @SerializedName("conversation_name")
    private String conversationName;

    @SerializedName("file_name")
    private String file_name;

    @SerializedName("type")
    private String type;

    /**
     * Declared as a long, so resource_sequence must be numeric in the JSON; the download holder
     * keeps the same key as a String.
     */
    @SerializedName("resource_sequence")
    private long resourceSequence;

    @SerializedName("url")
    private String url;


    public String getBoardId() {
        return boardId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public String getFile_name() {
        return file_name;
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
        this.conversationName = conversationName;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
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
