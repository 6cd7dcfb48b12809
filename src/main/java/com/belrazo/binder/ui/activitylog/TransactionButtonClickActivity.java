/*
 * Holds the title, subtitle and assignee strings that Gson reads from JSON by the annotated keys;
 * any absent key leaves its field null.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public class TransactionButtonClickActivity {

    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("assignee")
    private String assignee;

    public String getAssignee() {
        return assignee;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
