package com.belrazo.sdk.meet.controller;

import android.support.v4.app.Fragment;
import android.widget.ImageButton;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetSession;

/***
 * MeetSessionController is used to control the meet session behaviors.
 */
public interface MeetSessionController extends BaseController {

    /**
     * Set the listener of add sharing files action for the meet session.
     * @param listener the listener of add sharing files action
     *                 Entity type: null
     */
    void setAddSharingFilesActionListener(ActionListener<Void> listener);

    /**
     * Set the listener of end meet action for the meet session.
     * @param listener the listener of end meet action.
     *                 Entity type: null
     */
    void setEndOrLeaveMeetActionListener(ActionListener<Void> listener);

    /**
     * Set meet user profile action listener.
     * @param listener the listener of meet user profile action
     *                 Entity type: User
     */
    void setMemberProfileActionListener(ActionListener<User> listener);

    /**
     * Set the listener of more files action for the meet session.
     * @param listener the listener of more files action
     *                 Entity type: null
     */
    void setMoreFilesActionListener(ActionListener<Void> listener);

    /**
     * Set the listener of switching to floating view action for the meet session.
     * @param listener the listener of switching to floating view action
     *                 Entity type: null
     */
    void setSwitchToFloatingViewActionListener(ActionListener<Void> listener);

    /**
     * Set meet session configuration.
     */
    void setMeetSessionConfig(MeetSessionConfig meetConfig);

    /**
     * Set API callback that will be called when the audio button has been created.
     * @param callback the targeted API callback.
     *                 Entity type: ImageButton
     */
    void setOnAudioButtonCreatedCallback(ApiCallback<ImageButton> callback);

    /**
     * Set API callback that will be called when the speaker button has been created.
     * @param callback the targeted API callback.
     *                 Entity type: ImageButton
     */
    void setOnSpeakerButtonCreatedCallback(ApiCallback<ImageButton> callback);

    /**
     * Set Invite Member action listener.
     * @param listener the listener of meet Invite Member action.
     *                 Entity type: null
     */
    void setInviteMemberActionListener(ActionListener<Void> listener);

    /**
     * Set the listener of switching back to normal view action for the meet session. Entity type:
     * null
     */
    void setSwitchToNormalViewActionListener(ActionListener<Void> listener);


    /**
     * Set the two factor action listener; the entity handed to the listener is an ApiCallback
     * carrying a Boolean result.
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener);

    /**
     * Get the corresponding {@link MeetSession} instance.
     * @return the corresponding {@link MeetSession} instance
     */
    MeetSession getMeetSession();

    /**
     * Create new {@link Fragment} instance.
     * @return one new {@link Fragment} instance.
     */
    Fragment createMeetFragment();
}
