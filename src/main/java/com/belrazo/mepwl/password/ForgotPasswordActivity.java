/*
 * Runs the forgot-password flow inside one fragment container. It starts with
 * SendResetLinkFragment, then adds each later step as a fragment whose tag also names its
 * back-stack entry, so popToFragment can return to an existing step. Fragments drive the flow
 * through the ForgotPasswordListener methods. The verify-code listener chooses between setting a
 * new password, a sign-up guide or a contact-us guide. onBackPressed looks at the fragment on top
 * of the container to decide whether to finish, hand the press to the fragment, or pop.
 */
package com.belrazo.mepwl.password;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.ui.util.ActivityCallbackQueue;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepsdk.profile.password.SetNewPasswordFragment;
import com.belrazo.mepsdk.profile.password.VerifyCodeFragment;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.contactus.ContactUsActivity;
import com.belrazo.mepwl.login2.SignUpFragment;
import com.belrazo.mepwl.onboarding.SignUpHelper;

public class ForgotPasswordActivity extends BaseActivity implements ForgotPasswordListener {

    /**
     * Carries no extras; the activity always begins at the send-reset-link step.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ForgotPasswordActivity.class);
    }

    @Override
    public void openContactUs() {
        // Starts contact-us on top of this activity without finishing it.
        startActivity(ContactUsActivity.createIntent(this));
    }

    /**
     * Reuses a fragment already registered under the tag, otherwise creates one, then pushes a
     * back-stack entry named by the same tag.
     */
    public void showContactUsGuide() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("GuideToContactUsFragment");
        if (fragment == null) {
            fragment = GuideToContactUsFragment.newInstance();
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, "GuideToContactUsFragment");
        transaction.addToBackStack("GuideToContactUsFragment");
        transaction.commit();
    }

    @Override
    protected int getTargetStatusBarColor() {
        return Color.parseColor("#1A000000");
    }

    @Override
    public void onBackPressed() {
        // Order of checks matters. SetNewPasswordFragment is tested first, so back from that step
        // ends the whole activity instead of returning to code entry.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment instanceof SetNewPasswordFragment) {
            finish();
        } else if (fragment instanceof BackPressHandler) {
            // The fragment gets the press first. When it declines, only a SignUpFragment falls
            // through to the default pop.
            if (!((BackPressHandler) fragment).handleBackPress()) {
                if (fragment instanceof SignUpFragment) {
                    super.onBackPressed();
                }
            }
        } else if (fragment instanceof GuideToSignUpFragment
                || fragment instanceof GuideToContactUsFragment) {
            // popBackStack with flag 0 removes every entry above the first step's entry and keeps
            // that entry, so both guides go straight back to the first screen.
            popToFragment("SendResetLinkFragment");
        } else {
            // The first step is itself a back-stack entry, so a count of 1 means only that screen
            // remains. Finishing here avoids popping it and leaving an empty container.
            if (fm.getBackStackEntryCount() <= 1) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wl_activity_forgot_password);

        FragmentManager fm = getSupportFragmentManager();
        // Runs only when the container is empty. After recreation the FragmentManager restores the
        // fragment, and adding another would stack a duplicate.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            Fragment fragment = SendResetLinkFragment.newInstance();

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, fragment, "SendResetLinkFragment");
            transaction.addToBackStack("SendResetLinkFragment");
            transaction.commit();
        }
    }

    @Override
    public void showPasswordStep(final String account, final boolean isPhoneNum, boolean resendCode) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(VerifyCodeFragment.TAG);
        if (fragment == null) {
            // VerifyCodeFragment calls this with the entered code and an optional Stage. A null or
            // completed Stage leads to a guide, and any other Stage leads to setting a new
            // password. For example, a null Stage with a default RM opens the sign-up guide with
            // the account, and a null Stage with no RM opens contact-us.
            VerifyCodeFragment.VerifyCodeListener listener = ((code, entity) -> {
                // Read on each callback, so it reflects the value at verification time rather than
                // at fragment creation.
                final boolean isDefaultRmExisted = !StringUtil.isNullOrEmpty(SignUpHelper.getDefaultRm(this));
                if (entity == null || entity.isCompleted()) {
                    if (entity != null) {
                        showSignUpGuide(entity, isPhoneNum, code);
                    } else if (isDefaultRmExisted) {
                        showSignUpGuide(account, isPhoneNum, code);
                    } else {
                        showContactUsGuide();
                    }
                } else {
                    showSetNewPassword(account, code, isPhoneNum);
                }
            });
            if (isPhoneNum) {
                fragment = VerifyCodeFragment.newPhoneInstance(account, null, listener);
            } else {
                fragment = VerifyCodeFragment.newEmailInstance(account, null, listener);
            }

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, fragment, VerifyCodeFragment.TAG);
            transaction.addToBackStack(VerifyCodeFragment.TAG);
            transaction.commit();
        } else {
            // A reused step keeps the listener from its first creation, so that listener still
            // holds the account and phone flag captured then.
            popToFragment(VerifyCodeFragment.TAG);
        }

        // True when the new password was rejected. The cast relies on VerifyCodeFragment.TAG only
        // ever being used for VerifyCodeFragment.
        if (resendCode) {
            ((VerifyCodeFragment) fragment).resendCode();
        }
    }

    /**
     * The Stage variant: the guide stores the Stage's two ids and rebuilds it, which selects its
     * completed-account text and button.
     */
    public void showSignUpGuide(Stage entity, boolean isPhone, String verificationCode) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("GuideToSignUpFragment");
        if (fragment == null) {
            fragment = GuideToSignUpFragment.newInstance(entity, isPhone, verificationCode);
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, "GuideToSignUpFragment");
        transaction.addToBackStack("GuideToSignUpFragment");
        transaction.commit();
    }

    /**
     * The account variant: the guide gets no Stage, so its text and button depend only on whether
     * a default RM exists.
     */
    public void showSignUpGuide(String account, boolean isPhone, String verificationCode) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("GuideToSignUpFragment");
        if (fragment == null) {
            fragment = GuideToSignUpFragment.newInstance(account, isPhone, verificationCode);
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, "GuideToSignUpFragment");
        transaction.addToBackStack("GuideToSignUpFragment");
        transaction.commit();
    }

    private void popToFragment(String tag) {
        // Flag 0 keeps the named entry on top and pops only the entries above it.
        getSupportFragmentManager().popBackStack(tag, 0);
    }

    public void showSetNewPassword(String account, String verificationCode, boolean isPhone) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("SetNewPasswordFragment");
        if (fragment == null) {
            // When the result is valid, a PasswordUpdatedCallback is handed to
            // ActivityCallbackQueue before finish(), which lets the success message appear outside
            // this activity. When it is invalid, the user returns to code entry and a new code is
            // requested.
            fragment = SetNewPasswordFragment.newInstanceWithAccount(account, verificationCode, isPhone, false, isValid -> {
                if (isValid) {
                    ActivityCallbackQueue.getInstance().enqueue(new PasswordUpdatedCallback(ForgotPasswordActivity.this));
                    finish();
                } else {
                    showPasswordStep(account, isPhone, true);
                }
            });

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, fragment, "SetNewPasswordFragment");
            transaction.addToBackStack("SetNewPasswordFragment");
            transaction.commit();
        } else {
            popToFragment("SetNewPasswordFragment");
        }
    }

    /**
     * Redirect to sign up page with account, phone/email
     */
    @Override
    public void showUnverifiedAccount(Stage entity, boolean isPhone, String verificationCode) {
        // Shares SignUpFragment.TAG with showAccountGuide. If a SignUpFragment already exists, it
        // is reused and these invitation arguments are not applied.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(SignUpFragment.TAG);
        if (fragment == null) {
            Bundle args = SignUpFragment.createInvitationArgs(entity, isPhone, verificationCode);
            fragment = SignUpFragment.newInstance(args);
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, SignUpFragment.TAG);
        transaction.addToBackStack(SignUpFragment.TAG);
        transaction.commit();
    }

    @Override
    public void showAccountGuide(String account, boolean isPhone, String verificationCode) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(SignUpFragment.TAG);
        if (fragment == null) {
            // Builds account-based arguments, as opposed to the Stage-based invitation arguments
            // above. The same tag-sharing reuse applies.
            Bundle args = SignUpFragment.createAccountArgs(account, isPhone, false, verificationCode);
            fragment = SignUpFragment.newInstance(args);
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, SignUpFragment.TAG);
        transaction.addToBackStack(SignUpFragment.TAG);
        transaction.commit();
    }
}
