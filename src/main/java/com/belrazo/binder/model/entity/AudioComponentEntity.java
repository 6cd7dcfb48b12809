/*
 * Presents one meeting roster participant as a typed view over keys read through the inherited
 * getters, and implements Participant on top of them. Most getters read one key each, but some
 * combine keys into one state: getState uses the video-session and broadcast flags, and
 * getAudioStatus uses the telephony flags. A status set through setAudioComponentStatus overrides
 * the stored mute flag in getVideoStatus and changes how isInVoipChannel decides. isVoipMuted,
 * isAudioEnabled and toString all follow that status once it is set. getTeam keeps a cached Team2
 * wrapper that is rebuilt only when the stored team id changes.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.core.ApprovalStatus;
import com.belrazo.binder.util.NameUtils;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.meetsdk.Participant;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class AudioComponentEntity extends User2 implements Participant {
    private static final String TAG = "k0";
    /**
     * Cached wrapper returned by getTeam; replaced when the stored team id differs and set to null
     * when that id is empty.
     */
    private              Team2  team;

    public enum ParticipantResponseState {
        WAIT_FOR_RESPONSE(0),
        NO_RESPONSE(1),
        JOINED(2),
        LEFT(3);

        int code;

        ParticipantResponseState(int code) {
            this.code = code;
        }

        /**
         * Linear search over the four constants. Any code without a match, for example 7 or -1,
         * falls back to WAIT_FOR_RESPONSE, so this never returns null.
         */
        public static ParticipantResponseState fromCode(int code) {
            for (ParticipantResponseState state : ParticipantResponseState.values()) {
                if (state.getCode() == code) {
                    return state;
                }
            }
            return ParticipantResponseState.WAIT_FOR_RESPONSE;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Local status override. While it is null, getVideoStatus and isInVoipChannel use the stored
     * flags. Passing null to setAudioComponentStatus brings that fallback back.
     */
    private VideoStatus audioComponentStatus = null;

    public AudioComponentEntity(BinderSdkApi api, String entityId, String objectId) {
        super(entityId, objectId);
    }

    @Override
    public boolean isOnline() {
        return getBoolean("isonline");
    }

    /**
     * To identify this roster unique.
     */
    public String getUniqueId() {
        return getString("unique_id");
    }

    public ParticipantResponseState getInviteResponse() {
        return ParticipantResponseState.fromCode(getInt("invite_response"));
    }

    public long getParticipantNumber() {
        return super.getLong("participant_number");
    }

    public long getSsrc() {
        return getLong("ssrc");
    }

    /**
     * The wrapper takes the team id as its entity id and the store's user id as its object id. It
     * is reused while its id still matches the stored one, so repeated calls return the same
     * instance. A null or empty team id clears the cache and returns null.
     */
    public Team2 getTeam() {
        String team = super.getString("team");
        if (StringUtil.isNullOrEmpty(team)) {
            this.team = null;
        } else {
            if (this.team == null || !team.equals(this.team.getId())) {
                this.team = new Team2();
                this.team.setEntityId(team);
                this.team.setObjectId(store.getUserId());
            }
        }
        return this.team;
    }

    public String getTimeZone() {
        return getString("time_zone");
    }

    /**
     * Sets the audio component status and logs it.
     * @param status mute/unmute
     */
    public void setAudioComponentStatus(VideoStatus status) {
        audioComponentStatus = status;
        Log.d("SessionRoster", "updateAudioComponentStatus mAudioComponentStatus="
                + audioComponentStatus);
    }

    /**
     * update_types is read as bit flags, but only one type is returned: bits are tested from 0x01
     * upward and the lowest set one wins. For example 0x06 has 0x02 and 0x04 set and yields
     * Telephony. Both 0 and values with none of the four low bits, such as 0x10, yield None.
     */
    public UpdateType getUpdateType() {
        int updateType = getInt("update_types");
        if (updateType == 0) {
            return UpdateType.None;
        } else if ((updateType & 0x01) == 0x01) {
            return UpdateType.Voip;
        } else if ((updateType & 0x02) == 0x02) {
            return UpdateType.Telephony;
        } else if ((updateType & 0x04) == 0x04) {
            return UpdateType.Video;
        } else if ((updateType & 0x08) == 0x08) {
            return UpdateType.Tag;
        }
        return UpdateType.None;
    }

    @Override
    public ParticipantState getState() {
        // InCameraOn needs both the video-session flag and the broadcast flag; a broadcasting
        // participant outside the video session still reports NotIn.
        if (isInVideoSession()) {
            return isBroadcast() ? ParticipantState.InCameraOn : ParticipantState.InCameraOff;
        } else {
            return ParticipantState.NotIn;
        }

    }

    public ApprovalStatus getWaitingRoomStatus() {
        return ApprovalStatus.fromValue(super.getInt("waiting_room_status"));
    }

    @Override
    public AudioStatus getAudioStatus() {
        // The telephony mute flag is consulted only inside a telephony session; outside it None is
        // returned whatever that flag holds.
        if (!isInTelephonySession()) {
            return AudioStatus.None;
        }
        if (isTelephonyMuted()) {
            return AudioStatus.Mute;
        }
        return AudioStatus.Unmute;
    }

    /**
     * True when the inherited user id is null or empty, since TextUtils.isEmpty treats both alike.
     */
    public boolean hasNoTelephony() {
        return TextUtils.isEmpty(getUserId());
    }

    @Override
    public VideoStatus getVideoStatus() {
        // Priority order: a local override first, then None for the current user, then the stored
        // is_voip_muted flag for everyone else. The stored flag is never read for the current
        // user.
        if (audioComponentStatus != null) {
            return audioComponentStatus;
        } else if (isMyself()) {
            return VideoStatus.None;
        } else {
            return getBoolean("is_voip_muted") ? VideoStatus.Mute : VideoStatus.Unmute;
        }

    }

    /**
     * Because getUpdateType keeps only the lowest set bit, a value with 0x01 and 0x04 set counts
     * here as Voip, while 0x04 alone does not count.
     */
    public boolean isVoipOrTelephony() {
        UpdateType type = getUpdateType();
        return type == UpdateType.Voip || type == UpdateType.Telephony;
    }

    public boolean isHost() {
        return getBoolean("is_host");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact runtime class must match, so an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass())
            return false;

        AudioComponentEntity that = (AudioComponentEntity) o;
        // Equality rests only on the participant id read from the id key. Two instances whose
        // stored ids match are equal whatever their other fields, and two with null ids are equal
        // too, as StringUtils.equals treats two nulls as equal.
        return StringUtils.equals(that.getParticipantId(), getParticipantId());
    }

    public boolean isInTelephonySession() {
        return getBoolean("is_in_telephony_session");
    }

    public boolean isInVideoSession() {
        return getBoolean("is_in_video_session");
    }

    @Override
    public String getEmail() {
        return getString("email");
    }

    @Override
    public String getFirstName() {
        return getString("first_name");
    }

    @Override
    public String getLastName() {
        return getString("last_name");
    }

    @Override
    public String getName() {
        // Passes first name, last name, email, phone number and raw name to
        // NameUtils.joinNameWithFallback in that order. An empty string replaces the raw name when
        // entityId is null or empty.
        return NameUtils.joinNameWithFallback(
                getFirstName(), getLastName(), getEmail(), getPhoneNumber(),
                TextUtils.isEmpty(entityId) ? "" : getRawName());
    }

    @Override
    public String getOrgId() {
        return getString("org_id");
    }

    @Override
    public String getParticipantId() {
        return getString("id");
    }

    @Override
    public String getDisplayEmail() {
        // Prefers the email key and reads display_email only when that email is null or empty.
        String email = getEmail();
        if (!StringUtil.isNullOrEmpty(email)) {
            return email;
        }

        return super.getString("display_email");
    }

    public boolean isInVoipChannel() {
        // With an override set, a participant other than the current user who is in a telephony
        // session is reported outside VoIP. Otherwise any override except None counts as in the
        // channel; for example an override of Mute gives true.
        if (audioComponentStatus != null) {
            Log.d(TAG, "isInVoipChannel: isInTelephonyChannel() = " + isInTelephonySession()
                    + " isMyself() = " + isMyself());
            if (!isMyself()) {
                if (isInTelephonySession()) {
                    return false;
                }
            }
            return (audioComponentStatus != VideoStatus.None);

        } else {
            // Without an override, other participants use the stored is_in_voip_session flag, and
            // the current user is always reported outside VoIP.
            if (!isMyself()) {
                boolean isInvoip = getBoolean("is_in_voip_session");
                Log.i(TAG, "isInVoipChannel is_in_voip_session: " + isInvoip);
                return isInvoip;
            }
            Log.i(TAG, "isInVoipChannel: false");
            return false;
        }
    }

    public boolean isPresenter() {
        return getBoolean("is_presenter");
    }

    @Override
    public boolean isMyself() {
        return getBoolean("is_myself");
    }

    public boolean isTelephonyMuted() {
        return getBoolean("is_telephone_muted");
    }

    public boolean isVoipMuted() {
        // Follows getVideoStatus, so the override decides it first. For the current user with no
        // override that gives None, so this is false and isAudioEnabled is true.
        return getVideoStatus() == VideoStatus.Mute;
    }

    @Override
    public String getDisplayPhoneNumber() {
        // Same fallback shape as getDisplayEmail: phone_number first, display_phone_number only
        // when it is null or empty.
        String number = getPhoneNumber();
        if (!StringUtil.isNullOrEmpty(number)) {
            return number;
        }
        return super.getString("display_phone_number");
    }

    public boolean isPureTelephonyRoster() {
        return getBoolean("is_pure_telephony_roster");
    }

    public boolean isConnected() {
        // Reads the same isonline key as isOnline, so the two always agree.
        return getBoolean("isonline");
    }

    public boolean isTeam() {
        return getBoolean("is_team");
    }

    /**
     * Is this participant broadcasting audio/video?
     */
    public boolean isBroadcast() {
        return getBoolean("is_broadcast");
    }

    @Override
    public String getPhoneNumber() {
        return getString("phone_number");
    }

    @Override
    public String toString() {
        // Calls isInVoipChannel, so building this string also writes that method's log lines.
        return "[RosterId=" + getParticipantId() + ", identityId=" + getUniqueId()
                + ", email=" + getEmail() + ", isPresenter=" + isPresenter() + ", isHost="
                + isHost() + ", inviteState=" + getInviteResponse() + ", orgId=" + getOrgId()
                + ", ssrc=" + getSsrc() + ",isInVoip=" + isInVoipChannel() + ", audioStatus="
                + getVideoStatus() + "]";
    }

    /**
     * One value for each flag tested in getUpdateType, plus None when no tested bit is set.
     */
    public enum UpdateType {
        None,
        Voip,
        Telephony,
        Video,
        Tag;
    }

    @Override
    public String getRawName() {
        return getString("name");
    }

    public static String findParticipantId(BinderSdkApi api, String useId, String email) {
        // Returns null unless api, user id and email are all non-null; empty strings still reach
        // the api lookup of the id value.
        if (api != null && useId != null && email != null) {
            return api.getStringValue(useId, email, "id");
        }
        return null;
    }

    public boolean isLocked() {
        return super.getBoolean("is_locked");
    }

    public boolean isDialIn() {
        return super.getBoolean("is_dial_in");
    }

    public boolean isJoined() {
        // Matches only JOINED. An unknown stored code maps to WAIT_FOR_RESPONSE and so counts as
        // not joined.
        return getInviteResponse() == ParticipantResponseState.JOINED;
    }

    public boolean isAudioEnabled() {
        return !isVoipMuted();
    }
}
