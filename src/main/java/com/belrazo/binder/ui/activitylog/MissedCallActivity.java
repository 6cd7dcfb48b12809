/*
 * Carries the caller, callee and session_key strings that Gson reads from JSON by the annotated
 * keys; any key absent from the input leaves its field null.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public class MissedCallActivity {

    @SerializedName("caller")
    private String caller;

    @SerializedName("callee")
    private String callee;

    @SerializedName("session_key")
    private String session_key;

    public String getCallee() {
        return callee;
    }

    public String getCaller() {
        return caller;
    }

    public String getSession_key() {
        return session_key;

    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setSession_key(String session_key) {
        this.session_key = session_key;
    }
}
