package com.belrazo.mepwl.login2;

import com.belrazo.binder.base.Presenter;

/**
 * Drives the login and sign-up screens and reports each outcome back to LoginView.
 */
public interface LoginPresenter extends Presenter<LoginView, Void> {
    /**
     * Checks a setting of the current group.
     */
    boolean hasPassword();

    /**
     * Check if the login flow is in signup mode or not.
     * @return true if signup mode is turned on
     */
    boolean isSignUpMode();

    /**
     * Submits the account details.
     */
    void signInWithEmail(String accountName, String countryCode, String city, String accountType, String state);

    /**
     * Submits the account details including the first name.
     */
    void signInWithEmailCode(String accountName, String countryCode, String city, String first, String last, String state);

    /**
     * Updates the account profile of the current user.
     */
    void createAccount(String first, String last, String country, String state, String city);

    /**
     * Checks the state of the account.
     * @param accountName the account name to be checked
     */
    void checkAccount(String accountName);

    /**
     * Retrieves the chat ID received from the invite link.
     * @return the chat ID
     */
    String getChatId();

    /**
     * Register the account with a password.
     */
    void registerWithPassword(String password);

    /**
     * Checks a setting of the current group.
     */
    boolean isVerificationRequired();

    /**
     * Sign in to the account with a password.
     * @param password the password to be used
     */
    void loginWithPassword(String password);

    /**
     * Send a verification code.
     */
    void sendVerificationCode();
}
