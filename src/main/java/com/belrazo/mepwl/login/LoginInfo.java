/*
 * Holds invitation relations, password and QR token as package-visible fields with no accessors.
 */
package com.belrazo.mepwl.login;

import com.belrazo.binder.model.entity.UserRelation;

public final class LoginInfo {
    UserRelation inviteRelation;
    UserRelation groupInviteRelation;
    String password;
    String qrToken;
}
