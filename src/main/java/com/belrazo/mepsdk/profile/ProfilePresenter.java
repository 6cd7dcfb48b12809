/*
 * Presenter contract for both profile fragments, adding logout and the current member.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.OrgMember;

public interface ProfilePresenter extends Presenter<ProfileView, Void> {
    void logout();
    OrgMember getUser();
}
