package com.belrazo.mepsdk.profile.edit;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.OrgMember;

/**
 * A generic view for edit user profile
 */
public interface EditProfileView extends BaseView {
    /**
     * Load the user profile
     *
     * @param user The user to load
     */
    void showProfile(OrgMember user);

    /**
     * Show error
     *
     * @param status The error status
     */
    void showError(int status);

    /**
     * back
     */
    void onBack();
}
