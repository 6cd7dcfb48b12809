/*
 * Declares account calls: token login, sending a verification code by email or otherwise, logout,
 * and a synchronous timestamp lookup.
 */
package com.belrazo.binder.service;

public interface AccountApi {
    void loginWithToken(String id, Callback<Void> callback);


    void sendVerificationCode(String destination, boolean isEmail, Callback<Void> callback);

    void logout(Callback<Void> callback);


    long getTimestamp(int page, String messageType, long baseTime);

}
