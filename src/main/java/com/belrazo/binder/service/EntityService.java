/*
 * Declares user-relation operations that report through Callback. They cover creating a relation
 * from a QR token (yielding the relation paired with a string), confirming one with optional email
 * resend, inviting or creating users by name, email and phone, and resending a verification email.
 * Observer2 declares no methods.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.BinderSdkApi;

import java.util.Map;

public interface EntityService {
    void setSdkListener(BinderSdkApi sdk, Observer2 observer);

    void createRelationViaQrToken(String token, Callback<Map.Entry<UserRelation, String>> callback);

    void confirmRelation(UserRelation relation, boolean resendEmail, Callback<String> callback);

    void inviteInternalUser(String firstName, String lastName, String email, String phoneNumber, Callback<Void> callback);

    void createRelation(String firstName, String lastName, String email, String uniqueId, String phoneNumber, Callback<UserRelation> callback);

    void resendVerifyEmail(String clientUserId, Callback<Void> callback);

    void cleanup();

    public interface Observer2 {

    }
}
