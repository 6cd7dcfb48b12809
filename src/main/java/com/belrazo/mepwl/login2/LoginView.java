package com.belrazo.mepwl.login2;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.ui.vo.NamedCount;

import java.util.List;

/**
 * Callbacks can arrive after cleanup, so the presenter calls into this view only while it holds a
 * reference.
 */
public interface LoginView extends BaseView {
    /**
     * Close the login views.
     */
    void closeLoginFlow();

    /**
     * Show an error with a retry button.
     * @param error the action to be run upon clicking the retry button
     */
    void showErrorWithRetry(Runnable error);

    /**
     * Show the error for the given stage object.
     * @param user the stage object, may be null
     */
    void showUserError(Stage user);

    /**
     * Show the access denied error.
     */
    void showAccessDenied();

    /**
     * Show the account conflict error.
     */
    void showConflictError();

    /**
     * Show a generic error.
     */
    void showGenericError();

    /**
     * Show the outcome of a verification code check and re-enable the code input.
     * @param resultCode 100 for an incorrect code, 200 for an expired code; any other value only
     *                   resets the input
     */
    void showVerifyCodeResult(int resultCode);

    /**
     * Show the prompt to enter the email or phone.
     */
    void showEmailPrompt(String password, String confirm);

    /**
     * Show the page to input the verification code.
     */
    void showVerifyCodeInput();

    /**
     * Show the create account page.
     */
    void showCreateAccount(boolean signUp);

    /**
     * Show the welcome page.
     */
    void showWelcome();

    /**
     * Show the signup success page.
     */
    void showSignUpSuccess();

    /**
     * Show the setup complete page.
     */
    void showSetupComplete();

    /**
     * Show the verification completed page.
     */
    void showVerificationDone();

    /**
     * Show the password rules.
     */
    void showPasswordRules(List<NamedCount> rules);

    /**
     * Show a page when the too many attempts error occurs.
     */
    void showTooManyAttempts();
}
