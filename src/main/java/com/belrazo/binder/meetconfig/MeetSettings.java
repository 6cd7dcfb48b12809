/*
 * Holds one lazily created MeetSettings whose MeetFeatureFlags object stores feature switches as
 * public booleans. getFlags returns that same live object each time, so a write to a flag field is
 * seen by every later reader, such as the MeetFeatures checks. The flags start with the
 * constructor defaults, and toString renders them all on one line.
 */
package com.belrazo.binder.meetconfig;

public class MeetSettings {
    /**
     * Created once per MeetSettings; getFlags hands out this object itself, not a copy.
     */
    private MeetSettings.MeetFeatureFlags flags = new MeetSettings.MeetFeatureFlags();
    private static MeetSettings instance = null;

    /**
     * Public, so a caller can build a separate MeetSettings whose flags are independent of the
     * shared instance.
     */
    public MeetSettings() {
    }

    /**
     * Creates the shared instance on first use; MeetConfigManager.getSettings caches the result of
     * this call.
     */
    public static MeetSettings getInstance() {
        if(instance == null) {
            instance = new MeetSettings();
        }

        return instance;
    }

    public MeetSettings.MeetFeatureFlags getFlags() {
        return this.flags;
    }

    /**
     * MeetFeatures reads annotateByParticipants, inviteForAttendee, inviteViaSms, meetLinkEnabled,
     * participantPanelDisabled, shareScreenEnabled and shareDocumentEnabled, so changing any of
     * these changes its answers.
     */
    public static class MeetFeatureFlags {
        public boolean telephonyEnabled;
        public boolean voiceIpEnabled;
        public boolean videoEnabled;
        public boolean shareScreenEnabled;
        public boolean shareDocumentEnabled;
        public boolean meetRecordingEnabled;
        /**
         * Private with no accessor; it is set in the constructor and read only by toString.
         */
        private boolean scheduleMeetEnabled;
        public boolean autoJoinVoip;
        public boolean autoStartVideo;
        public boolean inviteParticipants;
        public boolean inviteForAttendee;
        public boolean inviteViaSms;
        /**
         * Like scheduleMeetEnabled, this is private and is reached only through the constructor
         * and toString.
         */
        private boolean inviteViaEmail;
        public boolean meetLinkEnabled;
        public boolean annotateByParticipants;

        @Deprecated
        public boolean hasParticipantsList;
        public boolean attendeeJoinMuted;
        public boolean unmuteForAttendee;
        public boolean videoForAttendee;
        public boolean unmuteAttendeeForHost;
        public boolean unmuteAttendeeForPresenter;
        public boolean floatModeSupported;
        public boolean clipMeetScreenEnabled;
        public boolean saveMeetFileEnabled;
        public boolean chatDisabled;
        public boolean participantPanelDisabled;
        public boolean ringCallEnabled;
        public boolean hideMeetId;

        /**
         * On by default: telephony, VoIP, video, both sharing kinds, recording, all invite
         * options, meet link, annotation, participants list, attendee unmute and video, float
         * mode, clip screen, save file and ring call. Off by default: scheduling, auto-join VoIP,
         * auto-start video, join muted, host and presenter unmute, chat disabled, participant
         * panel disabled and hide meet ID.
         */
        public MeetFeatureFlags() {
            this.telephonyEnabled = true;
            this.voiceIpEnabled = true;
            this.videoEnabled = true;
            this.shareScreenEnabled = true;
            this.shareDocumentEnabled = true;
            this.meetRecordingEnabled = true;
            this.scheduleMeetEnabled = false;
            this.autoJoinVoip = false;
            this.autoStartVideo = false;
            this.inviteParticipants = true;
            this.inviteForAttendee = true;
            this.inviteViaSms = true;
            this.inviteViaEmail = true;
            this.meetLinkEnabled = true;
            this.annotateByParticipants = true;
            this.hasParticipantsList = true;
            this.attendeeJoinMuted = false;
            this.unmuteForAttendee = true;
            this.videoForAttendee = true;
            this.unmuteAttendeeForHost = false;
            this.unmuteAttendeeForPresenter = false;
            this.floatModeSupported = true;
            this.clipMeetScreenEnabled = true;
            this.saveMeetFileEnabled = true;
            this.chatDisabled = false;
            this.participantPanelDisabled = false;
            this.ringCallEnabled = true;
            this.hideMeetId = false;
        }

        /**
         * Output looks like MeetFeatureFlags[telephonyEnabled=true,...,hideMeetID=false,]. Each
         * entry ends with a comma, the last one too, and several keys differ from the field names,
         * such as voiceIPEnabled, autoJoinVOIP, inviteViaSMS and enableAnnotateOfPartcipants.
         */
        @Override
        public String toString() {
            StringBuilder sbBuilder = new StringBuilder();
            sbBuilder.append(MeetSettings.MeetFeatureFlags.class.getSimpleName());
            sbBuilder.append("[");
            sbBuilder.append("telephonyEnabled=").append(this.telephonyEnabled).append(",");
            sbBuilder.append("voiceIPEnabled=").append(this.voiceIpEnabled).append(",");
            sbBuilder.append("videoEnabled=").append(this.videoEnabled).append(",");
            sbBuilder.append("shareScreenEnabled=").append(this.shareScreenEnabled).append(",");
            sbBuilder.append("shareDocumentEnabled=").append(this.shareDocumentEnabled).append(",");
            sbBuilder.append("meetRecordingEnabled=").append(this.meetRecordingEnabled).append(",");
            sbBuilder.append("scheduleMeetEnabled=").append(this.scheduleMeetEnabled).append(",");
            sbBuilder.append("autoJoinVOIP=").append(this.autoJoinVoip).append(",");
            sbBuilder.append("autoStartVideo=").append(this.autoStartVideo).append(",");
            sbBuilder.append("inviteParticipants=").append(this.inviteParticipants).append(",");
            sbBuilder.append("inviteForAttendee=").append(this.inviteForAttendee).append(",");
            sbBuilder.append("inviteViaSMS=").append(this.inviteViaSms).append(",");
            sbBuilder.append("inviteViaEmail=").append(this.inviteViaEmail).append(",");
            sbBuilder.append("meetLinkEnabled=").append(this.meetLinkEnabled).append(",");
            sbBuilder.append("enableAnnotateOfPartcipants=").append(this.annotateByParticipants).append(",");
            sbBuilder.append("hasParticipantsList=").append(this.hasParticipantsList).append(",");
            sbBuilder.append("attendeeJoinMeetMuted=").append(this.attendeeJoinMuted).append(",");
            sbBuilder.append("hasUnmuteForAttendee=").append(this.unmuteForAttendee).append(",");
            sbBuilder.append("hasVideoForAttendee=").append(this.videoForAttendee).append(",");
            sbBuilder.append("unMuteAttendeeForHostEnabled=").append(this.unmuteAttendeeForHost).append(",");
            sbBuilder.append("unMuteAttendeeForPresenter=").append(this.unmuteAttendeeForPresenter).append(",");
            sbBuilder.append("supportMeetFloatMode=").append(this.floatModeSupported).append(",");
            sbBuilder.append("clipMeetScreenEnabled=").append(this.clipMeetScreenEnabled).append(",");
            sbBuilder.append("saveMeetFileEnabled=").append(this.saveMeetFileEnabled).append(",");
            sbBuilder.append("chatDisabled=").append(this.chatDisabled).append(",");
            sbBuilder.append("participantPanelDisabled=").append(this.participantPanelDisabled).append(",");
            sbBuilder.append("ringCallEnabled=").append(this.ringCallEnabled).append(",");
            sbBuilder.append("hideMeetID=").append(this.hideMeetId).append(",");
            sbBuilder.append("]");
            return sbBuilder.toString();
        }
    }
}
