/*
 * Produces a RestrictionState of integer codes that MeetFeatures combines with its flags. Before
 * the meet starts, getRestrictions builds a fresh state from the meet session config, mapping
 * enabled to 0 and disabled to 1. Once the meet has started, it refreshes one cached state from
 * roster tags that evaluateRestriction looks up by name. There, each code is 2 when the tag is
 * missing or empty, 0 when the tag equals the given value, and 1 otherwise.
 */
package com.belrazo.binder.meetconfig;

import android.text.TextUtils;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

public class MeetRestrictionProvider {
    /**
     * Used only once the meet has started. Each such call refreshes it in place, so references
     * taken earlier see the new values.
     */
    private MeetRestrictionProvider.RestrictionState restrictions;
    private static MeetRestrictionProvider instance;

    public static MeetRestrictionProvider getInstance() {
        if(instance == null) {
            instance = new MeetRestrictionProvider();
        }

        return instance;
    }

    /**
     * Clears the shared instance, so the next getInstance builds a new provider without the cached
     * state; references already held still point to the old one.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Starts from all-2 defaults. With a controller and config present, eight fields become 0 when
     * the matching feature is on and 1 when it is off; audio is 0 if either telephony or VoIP is
     * on. Sharing, shareFile, attendeeInvite, attendeeAnnotate, attendeeVideo and participant stay
     * at 2.
     */
    public RestrictionState buildRestrictionsFromSession() {
        MeetRestrictionProvider.RestrictionState result = new MeetRestrictionProvider.RestrictionState();
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        if (controller != null && controller.getMeetSessionConfig() != null) {
            MeetSessionConfig meetSessionConfig = controller.getMeetSessionConfig();
            result.audio = meetSessionConfig.isTelephonyEnabled()||meetSessionConfig.isVoIPEnabled()?0:1;
            result.video = meetSessionConfig.isVideoEnabled()?0:1;
            result.invite = meetSessionConfig.isInviteParticipantEnabled()?0:1;
            result.autoJoinAudio = meetSessionConfig.isAutoJoinVoIPEnabled()?0:1;
            result.attendeeUnmute = meetSessionConfig.isUnmuteByAttendeeEnabled()?0:1;
            result.attendeeMuteOnEntry = meetSessionConfig.isAttendeeJoinVoIPMutedEnabled()?0:1;
            result.hostUnmuteAll = meetSessionConfig.isUnmuteByHostEnabled()?0:1;
            result.presenterUnmuteAll = meetSessionConfig.isUnmuteByPresenterEnabled()?0:1;
        }

        return result;
    }

    /**
     * Before the start this returns a new object on each call and leaves the cache untouched.
     */
    public RestrictionState getRestrictions() {
        LiveMeetManager.getInstance();
        boolean isMeetStarted = LiveMeetManager.isMeetStarted();
        if(!isMeetStarted) {
            return this.buildRestrictionsFromSession();
        } else {
            if(this.restrictions == null) {
                this.restrictions = new MeetRestrictionProvider.RestrictionState();
            }

            // Audio, participant and every getRestrictionState call treat tag "0" as code 0. The
            // auto-join, mute-on-entry and both unmute-all entries treat "1" as code 0 instead.
            this.restrictions.audio = this.evaluateRestriction("MEET_WITHOUT_AUDIO", "0");
            this.restrictions.video = this.getRestrictionState("MEET_WITHOUT_VIDEO");
            this.restrictions.sharing = this.getRestrictionState("MEET_WITHOUT_SHARING");
            this.restrictions.shareFile = this.getRestrictionState("MEET_WITHOUT_SHARE_FILE");
            this.restrictions.invite = this.getRestrictionState("MEET_WITHOUT_INVITE");
            this.restrictions.attendeeAnnotate = this.getRestrictionState("MEET_ATTENDEE_WITHOUT_ANNOTATE");
            this.restrictions.attendeeInvite = this.getRestrictionState("MEET_ATTENDEE_WITHOUT_INVITE");
            this.restrictions.participant = this.evaluateRestriction("MEET_WITHOUT_PARTICIPANT", "0");
            this.restrictions.autoJoinAudio = this.evaluateRestriction("MEET_AUTO_JOIN_AUDIO", "1");
            this.restrictions.attendeeUnmute = this.getRestrictionState("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE");
            this.restrictions.attendeeMuteOnEntry = this.evaluateRestriction("MEET_ATTENDEE_AUDIO_MUTEONENTRY", "1");
            this.restrictions.attendeeVideo = this.getRestrictionState("MEET_ATTENDEE_WITHOUT_VIDEO");
            this.restrictions.hostUnmuteAll = this.evaluateRestriction("MEET_HOST_ENABLE_UNMUTE_ALL", "1");
            this.restrictions.presenterUnmuteAll = this.evaluateRestriction("MEET_PRESENTER_ENABLE_UNMUTE_ALL", "1");
            return this.restrictions;
        }
    }

    /**
     * Shorthand for evaluateRestriction with "0" as the value that yields 0.
     */
    public int getRestrictionState(String restrictionName) {
        return this.evaluateRestriction(restrictionName, "0");
    }

    /**
     * Example: with nonMatchValue "1", tag "1" gives 0, tag "0" gives 1, and a null or empty tag
     * gives 2, because TextUtils.isEmpty treats both as empty.
     */
    public int evaluateRestriction(String restrictionName, String nonMatchValue) {
        String tagValue = LiveMeetManager.getInstance().getRosterIdByName(restrictionName, (String)null);
        return TextUtils.isEmpty(tagValue)?2:(nonMatchValue.equals(tagValue)?0:1);
    }

    /**
     * Every field starts at 2, the code for an absent tag, so any field a builder leaves alone
     * reads as unset.
     */
    public static class RestrictionState {
        public int audio = 2;
        public int video = 2;
        public int sharing = 2;
        public int shareFile = 2;
        public int invite = 2;
        public int attendeeInvite = 2;
        public int attendeeAnnotate = 2;
        public int participant = 2;
        public int autoJoinAudio = 2;
        public int attendeeMuteOnEntry = 2;
        public int attendeeUnmute = 2;
        public int attendeeVideo = 2;
        public int hostUnmuteAll = 2;
        public int presenterUnmuteAll = 2;

        public RestrictionState() {
        }
    }
}
