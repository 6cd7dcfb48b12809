/*
 * Data holder that Gson fills from the annotated JSON keys, setting fields directly without the
 * setters. A missing signature_sequence leaves the value 0, and any missing text key leaves its
 * field null.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public class SignatureCreatedActivity {

    //The signature sequence
    @SerializedName("signature_sequence")
    private long signatureSequence;

    //The document name
    @SerializedName("document_name")
    private String documentName;

    //The url
    @SerializedName("url")
    private String url;

    //The assignees
    @SerializedName("assignees")
    private String assignees;

    //The board id
    @SerializedName("board_id")
    private String boardId;

    /**
     * Returns the assignees exactly as the single JSON string held them; nothing here splits them
     * into a list.
     */
    public String getAssignees() {
        return assignees;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public long getSignatureSequence() {
        return signatureSequence;
    }

    public String getUrl() {
        return url;
    }

    public void setAssignees(String assignees) {
        this.assignees = assignees;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setSignatureSequence(long signatureSequence) {
        this.signatureSequence = signatureSequence;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
