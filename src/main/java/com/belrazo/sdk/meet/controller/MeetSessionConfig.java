package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app allows in its meets. Every option is on until the app turns it off; the meet's own
 * settings still apply on top.
 */
public class MeetSessionConfig {
    private boolean activateCameraByAttendeeEnabled = true;
    private boolean addFileEnabled = true;
    private boolean annotationEnabled = true;
    private boolean attendeeJoinVoIPMutedEnabled = true;
    private boolean autoJoinVoIPEnabled = true;
    private boolean autoRecordingEnabled = true;
    private boolean autoStartVideoEnabled = true;
    private boolean chatEnabled = true;
    private boolean clipMeetScreenEnabled = true;
    private boolean inviteParticipantEnabled = true;
    private boolean meetIDEnabled = true;
    private boolean meetLinkEnabled = true;
    private boolean recordingEnabled = true;
    private boolean telephonyEnabled = true;
    private boolean unmuteByAttendeeEnabled = true;
    private boolean unmuteByHostEnabled = true;
    private boolean unmuteByPresenterEnabled = true;
    private boolean videoEnabled = true;
    private boolean voIPEnabled = true;
    private int annotationToolsConfig = -1; //-1 means ALL.
    private List<ChatConfig.AddFileEntry> extraAddFileEntries;

    public boolean isActivateCameraByAttendeeEnabled() {
        return activateCameraByAttendeeEnabled;
    }

    public void setActivateCameraByAttendeeEnabled(boolean enabled) {
        this.activateCameraByAttendeeEnabled = enabled;
    }

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public void setAddFileEnabled(boolean enabled) {
        this.addFileEnabled = enabled;
    }

    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    public void setAnnotationEnabled(boolean enabled) {
        this.annotationEnabled = enabled;
    }

    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return attendeeJoinVoIPMutedEnabled;
    }

    public void setAttendeeJoinVoIPMutedEnabled(boolean enabled) {
        this.attendeeJoinVoIPMutedEnabled = enabled;
    }

    public boolean isAutoJoinVoIPEnabled() {
        return autoJoinVoIPEnabled;
    }

    public void setAutoJoinVoIPEnabled(boolean enabled) {
        this.autoJoinVoIPEnabled = enabled;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public void setAutoRecordingEnabled(boolean enabled) {
        this.autoRecordingEnabled = enabled;
    }

    public boolean isAutoStartVideoEnabled() {
        return autoStartVideoEnabled;
    }

    public void setAutoStartVideoEnabled(boolean enabled) {
        this.autoStartVideoEnabled = enabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(boolean enabled) {
        this.chatEnabled = enabled;
    }

    public boolean isClipMeetScreenEnabled() {
        return clipMeetScreenEnabled;
    }

    public void setClipMeetScreenEnabled(boolean enabled) {
        this.clipMeetScreenEnabled = enabled;
    }

    public boolean isInviteParticipantEnabled() {
        return inviteParticipantEnabled;
    }

    public void setInviteParticipantEnabled(boolean enabled) {
        this.inviteParticipantEnabled = enabled;
    }

    public boolean isMeetIDEnabled() {
        return meetIDEnabled;
    }

    public void setMeetIDEnabled(boolean enabled) {
        this.meetIDEnabled = enabled;
    }

    public boolean isMeetLinkEnabled() {
        return meetLinkEnabled;
    }

    public void setMeetLinkEnabled(boolean enabled) {
        this.meetLinkEnabled = enabled;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public void setRecordingEnabled(boolean enabled) {
        this.recordingEnabled = enabled;
    }

    public boolean isTelephonyEnabled() {
        return telephonyEnabled;
    }

    public void setTelephonyEnabled(boolean enabled) {
        this.telephonyEnabled = enabled;
    }

    public boolean isUnmuteByAttendeeEnabled() {
        return unmuteByAttendeeEnabled;
    }

    public void setUnmuteByAttendeeEnabled(boolean enabled) {
        this.unmuteByAttendeeEnabled = enabled;
    }

    public boolean isUnmuteByHostEnabled() {
        return unmuteByHostEnabled;
    }

    public void setUnmuteByHostEnabled(boolean enabled) {
        this.unmuteByHostEnabled = enabled;
    }

    public boolean isUnmuteByPresenterEnabled() {
        return unmuteByPresenterEnabled;
    }

    public void setUnmuteByPresenterEnabled(boolean enabled) {
        this.unmuteByPresenterEnabled = enabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

    public boolean isVoIPEnabled() {
        return voIPEnabled;
    }

    public void setVoIPEnabled(boolean enabled) {
        this.voIPEnabled = enabled;
    }

    public int getAnnotationToolsConfig() {
        return annotationToolsConfig;
    }

    public void setAnnotationToolsConfig(int config) {
        this.annotationToolsConfig = config;
    }

    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    public void setExtraAddFileEntries(ArrayList<ChatConfig.AddFileEntry> extraAddFileEntries) {
        this.extraAddFileEntries = extraAddFileEntries;
    }
}
