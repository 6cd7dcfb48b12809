/*
 * Holds per-user feature switches, the binder ids, an update time and a maximum file size, exposed
 * only through getters. Every enable flag starts as true, so a feature stays on unless something
 * sets its flag. maxFileSize defaults to 2 * 1024 * 1024 = 2,097,152 bytes, and binderIds stays
 * null until it is assigned.
 */
package com.belrazo.mepsdk.data;

import java.util.List;

/**
 * The Settings
 */
public class MEPSettings {

    private  List<String> binderIds;
    private long updatedTime;
    private boolean enableChat = true;
    private boolean enableMeet = true;
    private boolean enableSchedule = true;
    private boolean enableFiles = true;
    private boolean enableVoice = true;
    private boolean enableVideo = true;

    private boolean enableNotes = true;
    private boolean enableShare = true;
    // the upload limit that FileUtils enforces, 2 MB
    private long maxFileSize = 2 * 1024 * 1024;

    public List<String> getBinderIds() {
        // Returns the list itself, so a caller that changes it changes these settings too.
        return binderIds;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public boolean getEnableNotes() {
        return enableNotes;
    }

    public boolean getEnableVoice() {
        return enableVoice;
    }

    public boolean getEnableShare() {
        return enableShare;
    }

    public boolean getEnableVideo() {
        return enableVideo;
    }

    public boolean getEnableChat() {
        return enableChat;
    }

    public boolean getEnableSchedule() {
        return enableSchedule;
    }

    public boolean getEnableMeet() {
        return enableMeet;
    }

    public boolean getEnableFiles() {
        return enableFiles;
    }
}
