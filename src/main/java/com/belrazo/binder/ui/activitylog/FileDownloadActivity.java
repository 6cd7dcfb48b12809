/*
 * Data holder that Gson fills from JSON by the keys in the SerializedName annotations, setting the
 * fields directly instead of calling the setters. A key absent from the input leaves a String
 * field null, fileSequence 0 and isSignature false. The same board, conversation, file name, type
 * and URL keys appear in the neighbouring holders, but the field types here differ for
 * resource_sequence.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public class FileDownloadActivity {

    @SerializedName("conversation_name")
    private String conversationName;

    @SerializedName("board_id")
    private String boardId;

    @SerializedName("file_name")
    private String file_name;

    @SerializedName("type")
    private String type;

    /**
     * Kept as a String here while file_sequence is a long, so Gson accepts a JSON number for this
     * key and keeps it as text; comparing it with the long sequences of other holders needs a
     * conversion.
     */
    @SerializedName("resource_sequence")
    private String resourceSequence;

    @SerializedName("file_sequence")
    private long fileSequence;

    @SerializedName("page_type")
    private String pageType;

    /**
     * Gson binds is_signature to this field by its annotation, so the getter isSignature and
     * setter setSignature leaving out the word "is" has no effect on the JSON mapping.
     */
    @SerializedName("is_signature")
    private boolean isSignature;

    @SerializedName("url")
    private String url;

    public String getBoardId() {
        return boardId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public long getFileSequence() {
        return fileSequence;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getPageType() {
        return pageType;
    }

    public String getResourceSequence() {
        return resourceSequence;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSignature() {
        return isSignature;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public void setFileSequence(long fileSequence) {
        this.fileSequence = fileSequence;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setResourceSequence(String resourceSequence) {
        this.resourceSequence = resourceSequence;
    }

    public void setSignature(boolean signature) {
        isSignature = signature;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
