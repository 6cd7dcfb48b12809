/*
 * Holds the host app's listeners, UI callbacks and config for one meet session, and picks the
 * fragment that shows it. The constructor registers the instance with ActionListenerManager under
 * key "MeetSessionController" and the meet id LiveMeetManager holds at that moment. cleanup
 * removes that entry using the session's own meet ID, after setting every listener, callback and
 * the config to null, unless LiveMeetManager is deferring cleanup. Getters return whatever was
 * last set, including null; only the config getter substitutes a default. createMeetFragment
 * returns a CallFragment when CallManager has a call session, otherwise a MeetFragment.
 */
package com.belrazo.sdk.meet.impl;

import android.support.v4.app.Fragment;
import android.widget.ImageButton;

import com.belrazo.binder.ui.call.session.CallFragment;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.meet.MeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

public class MeetSessionControllerImpl implements MeetSessionController {
    private final static String logTag = MeetSessionControllerImpl.class.getSimpleName();
    private MeetSessionConfig meetSessionConfig;
    /**
     * May be null. The constructor, checkup, cleanup and createMeetFragment each test it before
     * use, so a null session yields a controller that registers nothing and creates no fragment.
     */
    private final MeetSession meetSession;

    /**
     * Each listener and callback stays null until the host sets it, and cleanup returns it to
     * null. Its getter then returns null, so callers must check before invoking it.
     */
    private ActionListener<Void> endOrLeaveMeetActionListener;
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<User> memberProfileActionListener;
    private ActionListener<Void> switchToFloatingViewActionListener;
    private ActionListener<Void> switchToNormalViewActionListener;
    private ActionListener<Void> addSharingFilesActionListener;
    private ActionListener<ApiCallback<Boolean>> twoFactorAuthActionListener;
    private ApiCallback<ImageButton> onAudioButtonCreatedCallback;
    private ApiCallback<ImageButton> onSpeakerButtonCreatedCallback;
    private ActionListener<Void> moreFilesActionListener;

    public MeetSessionControllerImpl(MeetSession meetSession) {
        this.meetSession = meetSession;
        // Registration happens only for a non-null session. The key comes from LiveMeetManager's
        // current meet id, not from meetSession itself.
        if (null != meetSession)
            ActionListenerManager.getInstance().putObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController", this);
    }

    public void checkup() {
        if (null != meetSession) {
            ((MeetSessionImpl)meetSession).checkup();
        }
    }

    @Override
    public void cleanup() {
        // While cleanup is deferred, this call changes nothing: every listener stays set and the
        // manager registration remains.
        if (LiveMeetManager.isCleanupDeferred()) {
            // The controller must stay alive while the meet manager defers cleanup
            return;
        }
        // Setters are reused so that clearing follows the same path as host assignment. After
        // this, getters return null and getMeetSessionConfig falls back to a default.
        setEndOrLeaveMeetActionListener(null);
        setInviteMemberActionListener(null);
        setMemberProfileActionListener(null);
        setSwitchToNormalViewActionListener(null);
        setSwitchToFloatingViewActionListener(null);
        setMeetSessionConfig(null);
        setAddSharingFilesActionListener(null);
        set2FAActionListener(null);
        setOnAudioButtonCreatedCallback(null);
        setOnSpeakerButtonCreatedCallback(null);
        setMoreFilesActionListener(null);

        if (null != meetSession) {
            // Removal uses the ID from meetSession.getMeet(), while registration used
            // LiveMeetManager's meet id at construction.
            ActionListenerManager.getInstance().removeObject(meetSession.getMeet().getID(), "MeetSessionController");
        }
    }

    @Override
    public Fragment createMeetFragment() {
        Log.i(logTag, "createMeetFragment() called");
        // Returning null rather than throwing means callers must handle a missing fragment.
        if(null == meetSession) {
            Log.e(logTag, "meetSession can not be null, maybe you create MeetSessionController with null!!!");
            return null;
        }

        Fragment fragment = null;

        // An active call session takes precedence. For example, if CallManager still holds a call
        // when a meet opens, the user gets a CallFragment, not a MeetFragment.
        if (CallManager.getInstance().getCallSession() != null) {
            Log.i(logTag, "createMeetFragment: it is audio call");
            fragment = new CallFragment();
        } else {
            fragment = new MeetFragment();
        }
        return fragment;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFactorAuthActionListener;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesActionListener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    public MeetSessionConfig getMeetSessionConfig() {
        // When nothing is set, each call builds a new default MeetSessionConfig. Edits to that
        // returned object are lost unless it is passed back through setMeetSessionConfig.
        return meetSessionConfig != null ? meetSessionConfig : new MeetSessionConfig();
    }

    public ActionListener<User> getMemberProfileActionListener() {
        return memberProfileActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public ApiCallback<ImageButton> getOnAudioButtonCreatedCallback() {
        return onAudioButtonCreatedCallback;
    }

    public ApiCallback<ImageButton> getOnSpeakerButtonCreatedCallback() {
        return onSpeakerButtonCreatedCallback;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    public ActionListener<Void> getSwitchToNormalViewActionListener() {
        return switchToNormalViewActionListener;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> twoFactorAuthActionListener) {
        this.twoFactorAuthActionListener = twoFactorAuthActionListener;
    }

    @Override
    public void setAddSharingFilesActionListener(ActionListener<Void> addSharingFilesActionListener) {
        this.addSharingFilesActionListener = addSharingFilesActionListener;
    }

    @Override
    public void setEndOrLeaveMeetActionListener(ActionListener<Void> endOrLeaveMeetActionListener) {
        this.endOrLeaveMeetActionListener = endOrLeaveMeetActionListener;
    }

    @Override
    public void setInviteMemberActionListener(ActionListener<Void> inviteMemberActionListener) {
        this.inviteMemberActionListener = inviteMemberActionListener;
    }

    @Override
    public void setMeetSessionConfig(MeetSessionConfig meetSessionConfig) {
        // Passing null restores default behaviour through getMeetSessionConfig, not a null config.
        this.meetSessionConfig = meetSessionConfig;
    }

    @Override
    public void setMemberProfileActionListener(ActionListener<User> memberProfileActionListener) {
        this.memberProfileActionListener = memberProfileActionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> moreFilesActionListener) {
        this.moreFilesActionListener = moreFilesActionListener;
    }

    @Override
    public void setOnAudioButtonCreatedCallback(ApiCallback<ImageButton> onAudioButtonCreatedCallback) {
        // The ImageButton callbacks are held until UI code reads them through their getters;
        // nothing in this class invokes them.
        this.onAudioButtonCreatedCallback = onAudioButtonCreatedCallback;
    }

    @Override
    public void setOnSpeakerButtonCreatedCallback(ApiCallback<ImageButton> onSpeakerButtonCreatedCallback) {
        this.onSpeakerButtonCreatedCallback = onSpeakerButtonCreatedCallback;
    }

    @Override
    public void setSwitchToFloatingViewActionListener(ActionListener<Void> switchToFloatingViewActionListener) {
        this.switchToFloatingViewActionListener = switchToFloatingViewActionListener;
    }

    @Override
    public void setSwitchToNormalViewActionListener(ActionListener<Void> switchToNormalViewActionListener) {
        // Like every setter here, this replaces any earlier listener without notifying it.
        this.switchToNormalViewActionListener = switchToNormalViewActionListener;
    }
}
