/*
 * Contract for logging in by phone, by email and password or by access token, and for fetching the
 * organization id, bound to an UnlockingView.
 */
package com.belrazo.mepwl.onboarding.unlocking;

import com.belrazo.binder.base.Presenter;

public interface UnlockingPresenter extends Presenter<UnlockingView, String> {

    void loginWithPhoneNumber(String baseDomain, String phone, String countryIso, String code, boolean needSendCode);

    void login(String baseDomain, String email, String pwd, String tenantId, boolean attachDefTenant, boolean isBiometric);

    void loginWithAccessToken(String baseDomain, String email, String accessToken, boolean attachDefTenant);

    void fetchOrgId();
}
