/*
 * Answers whether the current meet allows features such as audio, video, sharing, invites,
 * recording, annotation and chat. Many checks combine an integer code from
 * MeetRestrictionProvider, a MeetSettings flag, switches from AppConfig and UsageLimits, and the
 * MeetSessionConfig of the controller found for the current meet ID. In the usual rule a code of 2
 * or 0 leaves the decision to the other sources, and 1 turns the feature off; isAttendeeJoinMuted
 * and isChatDisabled read codes differently. When no controller is found, each method falls back
 * to its own default, and a few methods return fixed values or static state.
 */
package com.belrazo.binder.meetconfig;

import android.databinding.ObservableField;

import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.data.MEPSettings;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

public class MeetFeatures {
    private static final String TAG = "c";
    private static boolean sharingAllowed = true;
    private static boolean allowed = true;
    /**
     * Written by setActive and read by isActive; the static block starts it at false.
     */
    private static boolean active;
    /**
     * Created on demand by getMepSdkData and then shared.
     */
    private static MEPSettings mepSdkData = null;
    /**
     * Both observable fields are set in the static block. Their getters unbox the stored value, so
     * they must not hold null, since unboxing null throws.
     */
    public static ObservableField<Boolean> userPresenceEnabled;
    public static ObservableField<Boolean> showOOOOnly;

    public MeetFeatures() {
    }

    /**
     * Requires hasVideo first. The attendee-video code blocks only at 1, so 0 and 2 both allow,
     * and a controller, when present, must also allow camera activation by attendees.
     */
    public static boolean canAttendeeActivateCamera() {
        if (!hasVideo()) {
            return false;
        } else {
            boolean canAttendee = MeetRestrictionProvider.getInstance().getRestrictions().attendeeVideo != 1;
            // The controller is looked up again on every call using the current meet ID, so a
            // controller that appears or disappears changes later answers. The cast requires that
            // the object stored under this key be a MeetSessionControllerImpl.
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
            return controller != null?canAttendee && controller.getMeetSessionConfig().isActivateCameraByAttendeeEnabled():canAttendee;
        }
    }

    /**
     * With no controller this returns true, so adding files is allowed until a session config says
     * otherwise.
     */
    public static boolean canAddFile() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        return controller != null ? controller.getMeetSessionConfig().isAddFileEnabled():true;
    }

    /**
     * Unlike canAddFile, having no controller gives false here. Auto-recording needs both
     * recording rights and an explicit session setting.
     */
    public static boolean canAutoRecord() {
        if(!canRecordMeeting()) {
            return false;
        } else {
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
            return controller != null ? controller.getMeetSessionConfig().isAutoRecordingEnabled():false;
        }
    }

    public static boolean isDefaultEnabled() {
        return sharingAllowed;
    }

    public static boolean isShowOOOOnly() {
        boolean enabled = showOOOOnly.get().booleanValue();
        Log.d(TAG, "isShowOOOOnly: {}", enabled);
        return enabled;
    }

    public static boolean isUserPresenceEnabled() {
        boolean enabled = userPresenceEnabled.get().booleanValue();
        Log.d(TAG, "isUserPresenceEnabled: {}", enabled);
        return enabled;
    }

    public static boolean isLegacyMode() {
        return false;
    }

    public static boolean isAllowed() {
        return allowed;
    }

    /**
     * Only code 0 counts as muted, so an unset code of 2 gives false. Before the meet starts, the
     * code comes from isAttendeeJoinVoIPMutedEnabled, which the controller check then reads again.
     * After the start, a roster tag of "1" yields code 0.
     */
    public static boolean isAttendeeJoinMuted() {
        boolean attendeeJoinMute = MeetRestrictionProvider.getInstance().getRestrictions().attendeeMuteOnEntry == 0;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        return controller != null?attendeeJoinMute && controller.getMeetSessionConfig().isAttendeeJoinVoIPMutedEnabled():attendeeJoinMute;
    }

    public static void setActive(boolean flag) {
        active = flag;
    }

    /**
     * With code 2 the annotateByParticipants flag decides alone; otherwise the flag and code 0 are
     * both needed. For example, flag true with code 1 gives false. Before the meet starts this
     * code is always 2.
     */
    public static boolean canAnnotate() {
        int restrictions = MeetRestrictionProvider.getInstance().getRestrictions().attendeeAnnotate;
        boolean annotateFlag = MeetSettings.getInstance().getFlags().annotateByParticipants;
        return restrictions == 2?annotateFlag:annotateFlag && restrictions == 0;
    }

    /**
     * Requires hasVOIP first. It then starts from the AppConfig auto-join switch, narrows that by
     * the session config when a controller exists, and finally applies the usual code rule.
     */
    public static boolean canAutoJoinVoIP() {
        if(!hasVOIP()) {
            return false;
        } else {
            boolean canAutoJoin = !AppConfig.getInstance().isAutoJoinVoIPDisabled();
            int tagIntVal = MeetRestrictionProvider.getInstance().getRestrictions().autoJoinAudio;
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
            if (controller != null) {
                canAutoJoin = canAutoJoin && controller.getMeetSessionConfig().isAutoJoinVoIPEnabled();
            }

            return tagIntVal == 2?canAutoJoin:canAutoJoin && tagIntVal == 0;
        }
    }

    public static boolean isPhoneOnly() {
        return false;
    }

    public static boolean isSharingDisabled() {
        if (!canShareDocument()) {
        }
        return false;
    }

    public static boolean canAutoStartVideo() {
        if(!hasVideo()) {
            return false;
        } else {
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
            return controller != null?controller.getMeetSessionConfig().isAutoStartVideoEnabled():false;
        }
    }

    public static boolean isClipMeetScreenEnabled() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        return controller != null?controller.getMeetSessionConfig().isClipMeetScreenEnabled():true;
    }

    public static boolean isTablet() {
        return true;
    }

    /**
     * Both branches need isParticipantInviteEnabled and the inviteForAttendee flag. The
     * attendee-invite code then passes at 2 or 0 and fails at 1; before the start it is always 2.
     */
    public static boolean canInviteParticipants() {
        int restrictionState = MeetRestrictionProvider.getInstance().getRestrictions().attendeeInvite;
        if(restrictionState == 2) {
            return !isParticipantInviteEnabled()?false:MeetSettings.getInstance().getFlags().inviteForAttendee;
        } else {
            return !isParticipantInviteEnabled()?false:(!MeetSettings.getInstance().getFlags().inviteForAttendee?false:restrictionState == 0);
        }
    }

    /**
     * The session invite setting counts as true when there is no controller. The invite code then
     * applies: 2 and 0 keep that value, and 1 turns invites off.
     */
    public static boolean isParticipantInviteEnabled() {
        int restrictionState = MeetRestrictionProvider.getInstance().getRestrictions().invite;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        boolean inviteByEmailEnabled = false;
        inviteByEmailEnabled = controller != null?controller.getMeetSessionConfig().isInviteParticipantEnabled():true;
        return restrictionState == 2?inviteByEmailEnabled:(!inviteByEmailEnabled?false:restrictionState == 0);
    }

    /**
     * Returns the inviteViaSms flag, but only after participant invites and meet links are both
     * enabled.
     */
    public static boolean canInviteViaEmail() {
        if(!isParticipantInviteEnabled()) {
            return false;
        } else {
            return !isMeetLinkEnabled()?false:MeetSettings.getInstance().getFlags().inviteViaSms;
        }
    }

    public static boolean isMeetIdEnabled() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        return controller != null?controller.getMeetSessionConfig().isMeetIDEnabled():true;
    }

    /**
     * Without a controller the meetLinkEnabled flag decides. With one, only the session config
     * counts and the flag is not read.
     */
    public static boolean isMeetLinkEnabled() {
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        return controller != null?controller.getMeetSessionConfig().isMeetLinkEnabled():MeetSettings.getInstance().getFlags().meetLinkEnabled;
    }

    /**
     * The recording usage limit always applies. The per-meet limit is added only once the meet has
     * started, and the session config is checked last.
     */
    public static boolean canRecordMeeting() {
        boolean tagIntVal = UsageLimits.isRecordingAllowed();
        if(LiveMeetManager.isMeetStarted()) {
            tagIntVal = tagIntVal && UsageLimits.isMeetRecordingAllowed();
        }

        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        return controller != null?tagIntVal && controller.getMeetSessionConfig().isRecordingEnabled():tagIntVal;
    }

    public static boolean isBrandingEnabled() {
        return AppConfig.getInstance().isBrandingEnabled();
    }

    /**
     * Before the meet starts the participant code is 2, so the participantPanelDisabled flag alone
     * decides.
     */
    public static boolean isChatDisabled() {
        int tagIntVal = MeetRestrictionProvider.getInstance().getRestrictions().participant;
        boolean chatDisabled = MeetSettings.getInstance().getFlags().participantPanelDisabled;
        // Returns true when the panel flag is on or the restriction state is not 0 or unset.
        return !(tagIntVal == 2?!chatDisabled:!chatDisabled && tagIntVal == 0);
    }

    public static boolean isFloatModeDisabled() {
        return false;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Voice messages need the microphone, which a meeting in progress holds.
     */
    public static boolean isVoiceMessageSupported() {
        return !LiveMeetManager.isMeetInProgress();
    }

    /**
     * The AppConfig screen-share switch is needed in every branch. At code 2 the
     * shareScreenEnabled flag decides; otherwise code 0 is also needed, so code 1 turns sharing
     * off even with the flag on. Before the start the sharing code is always 2.
     */
    public static boolean canShareScreen() {
        int screenShareSetting = MeetRestrictionProvider.getInstance().getRestrictions().sharing;
        boolean branding = AppConfig.getInstance().isScreenShareEnabled();
        return screenShareSetting == 2?branding && MeetSettings.getInstance().getFlags().shareScreenEnabled:(!branding?false:(screenShareSetting != 0?false:MeetSettings.getInstance().getFlags().shareScreenEnabled));
    }

    /**
     * Before the meet starts the share-file code is 2, so only the flag and canAddFile decide.
     */
    public static boolean canShareDocument() {
        int shareFileSetting = MeetRestrictionProvider.getInstance().getRestrictions().shareFile;
        // Reads the share-file restriction and share-document flag; canAddFile must also hold.
        return shareFileSetting == 2?MeetSettings.getInstance().getFlags().shareDocumentEnabled && canAddFile():shareFileSetting == 0 && MeetSettings.getInstance().getFlags().shareDocumentEnabled && canAddFile();
    }

    /**
     * The disable_telephony resource flag returns false before any other source is read.
     */
    public static boolean hasTelephony() {
        if(FlagManager.getInstance().isEnabled(R.bool.disable_telephony)) {
            return false;
        } else {
            boolean branding = AppConfig.getInstance().isTelephonyEnabled();
            int tagIntVal = MeetRestrictionProvider.getInstance().getRestrictions().audio;
            boolean bizPkg = UsageLimits.isTelephonyAllowed();
            // The meet-specific usage limit is only consulted once the meet has started.
            if(LiveMeetManager.isMeetStarted()) {
                bizPkg = bizPkg && UsageLimits.isMeetTelephonyAllowed();
            }

            // Example: bizPkg true and branding true, with session telephony off, give a result of
            // false, and the method then returns false whatever the code.
            boolean result = bizPkg && branding;
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
            if (controller != null) {
                result = result && controller.getMeetSessionConfig().isTelephonyEnabled();
            }

            Log.i(TAG, "hasTelephony bizPkg = " + bizPkg + " branding = " + branding + " tagSetting = " + tagIntVal + " result = " + result);
            // When the state is not 2 the combined result must hold and the state must be 0.
            return tagIntVal == 2?result:(!result?false:tagIntVal == 0);
        }
    }

    public static boolean isHideMeetIdForced() {
        return false;
    }

    /**
     * Code 1 blocks, while 0 and 2 allow. Before the start the code is 0 or 1, taken from
     * isUnmuteByAttendeeEnabled, or 2 when there is no controller; the controller check reads that
     * same setting again.
     */
    public static boolean canUnmuteAttendee() {
        int unmuteForAttendeeRestrictionState = MeetRestrictionProvider.getInstance().getRestrictions().attendeeUnmute;
        boolean unmuteAllowed = unmuteForAttendeeRestrictionState != 1;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        if (controller != null) {
            unmuteAllowed = unmuteAllowed && controller.getMeetSessionConfig().isUnmuteByAttendeeEnabled();
        }

        return unmuteAllowed;
    }

    /**
     * Uses the same audio code as hasTelephony. Before the start that code is 0 when either
     * telephony or VoIP is on in the session config, so the code alone does not tell the two
     * apart.
     */
    public static boolean hasVOIP() {
        boolean branding = AppConfig.getInstance().isVoIPEnabled();
        int tagIntVal = MeetRestrictionProvider.getInstance().getRestrictions().audio;
        boolean bizPkg = UsageLimits.isVoipAllowedByServer();
        if(LiveMeetManager.isMeetStarted()) {
            bizPkg = bizPkg && UsageLimits.isMeetVoipAllowed();
        }

        boolean result = bizPkg && branding;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        if (controller != null) {
            result = result && controller.getMeetSessionConfig().isVoIPEnabled();
        }

        Log.i(TAG, "hasVOIP bizPkg = " + bizPkg + " branding = " + branding + " tagSetting = " + tagIntVal + " result = " + result);
        // As in hasTelephony, every branch here honours the session config result.
        return tagIntVal == 2?result:(!result?false:tagIntVal == 0);
    }

    /**
     * No usage limit is checked here. AppConfig and the session config combine, then the video
     * code applies; for example, both true with code 1 gives false, and with code 2 gives true.
     */
    public static boolean hasVideo() {
        boolean branding = AppConfig.getInstance().isVideoEnabled();
        int tagIntVal = MeetRestrictionProvider.getInstance().getRestrictions().video;
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
        if (controller != null) {
            branding = branding && controller.getMeetSessionConfig().isVideoEnabled();
        }

        return tagIntVal == 2?branding:branding && tagIntVal == 0;
    }

    /**
     * Created on the first call and returned on every later call.
     */
    public static MEPSettings getMepSdkData() {
        if(mepSdkData == null) {
            mepSdkData = new MEPSettings();
        }

        return mepSdkData;
    }

    static {
        // userPresenceEnabled starts true and showOOOOnly starts false, so both getters have a
        // value before anything else assigns one.
        active = false;
        userPresenceEnabled = new ObservableField(Boolean.valueOf(true));
        showOOOOnly = new ObservableField(Boolean.valueOf(false));
    }
}
