package com.belrazo.mepsdk.profile.edit;

import com.belrazo.binder.base.Presenter;

/**
 * The presenter interface for managing edit profile
 */
public interface EditProfilePresenter extends Presenter<EditProfileView, Void> {
    /**
     * Save user profile
     *
     * @param firstName     The first name of the user
     * @param lastName      The last name of the user
     * @param title         The job title
     * @param phone         The phone number
     * @param phoneExt      The phone extension
     * @param avatarUrl     The Avatar URL
     * @param mAvatarUrl    The Medium Avatar URL
     * @param spAvatarUrl   The small Avatar URL
     */
    void saveProfile(String firstName, String lastName, String title, String phone, String phoneExt, String avatarUrl, String mAvatarUrl, String spAvatarUrl);
}
