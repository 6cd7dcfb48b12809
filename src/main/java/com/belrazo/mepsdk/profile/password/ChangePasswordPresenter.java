package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.base.Presenter;
import com.belrazo.isdk.model.JsonWrapper;

/**
 * this mvp presenter is used for changing current password.
 */
interface ChangePasswordPresenter extends Presenter<ChangePasswordView, Void> {
    //verify the password is current login password
    void verifyPassword(String oldPassword);

    //fetch the password rules defined in the server
    void loadPasswordRules(Callback<JsonWrapper> callback);

    //change the current logged in user's password
    void changePassword(String oldPassword, String newPassword);
}
