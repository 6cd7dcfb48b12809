/*
 * Holds three strings that Gson reads from JSON by the keys in the annotations: title,
 * conversation_name and original_conversation_name.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public class TodoActivity {
    @SerializedName("title")
    private String title;

    @SerializedName("conversation_name")
    private String conversation_name;

    /**
     * This key is read separately from conversation_name, so either field can be null while the
     * other is set.
     */
    @SerializedName("original_conversation_name")
    private String original_conversation_name;

    public String getConversation_name() {
        return conversation_name;
    }

    public String getOriginal_conversation_name() {
        return original_conversation_name;
    }

    public String getTitle() {
        return title;
    }

    public void setConversation_name(String conversation_name) {
        this.conversation_name = conversation_name;
    }

    public void setOriginal_conversation_name(String original_conversation_name) {
        this.original_conversation_name = original_conversation_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
