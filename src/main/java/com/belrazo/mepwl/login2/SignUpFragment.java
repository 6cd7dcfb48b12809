/*
 * Runs a sign-up screen as four pages in a ViewFlipper: account entry, code verification, name and
 * password submission, and an "account already exists" page. onCreate reads an argument Bundle
 * built by one of the static create*Args methods, decides whether those arguments are usable, and
 * builds the LoginPresenter. onViewCreated binds and wires the views, picks the first page, and
 * only then attaches itself to the presenter. The presenter replies through the LoginView
 * callbacks, which swap pages, often after a 1.5 second delay on the shared Handler. The resend
 * timer is held in resendRunnable, and final submission only happens after the user accepts a
 * terms dialog.
 */
package com.belrazo.mepwl.login2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.util.ActivityStack;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameFormatter;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.NamedCount;
import com.belrazo.binder.ui.widget.MXListView;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.widget.EmailPhoneNumberSwitch;
import com.belrazo.mepsdk.widget.MXCompoundedLogoView;
import com.belrazo.mepsdk.widget.MXVerifyCodeView;
import com.belrazo.mepsdk.widget.PasswordRuleAdapter;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.biometric.BiometricPromptHelper;
import com.belrazo.mepwl.launch.Navigator;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.util.Log;

import java.net.URL;
import java.util.List;

/**
 * Implementation for Email Sign Up screen
 */
public class SignUpFragment extends BaseFragment implements LoginView, BaseActivity.BackPressHandler {
    
    /**
     * Log tag used when onViewCreated rejects the arguments.
     */
    public static final String TAG = SignUpFragment.class.getSimpleName();
    
    /**
     * Bundle keys shared by the static create*Args builders, which write them, and onCreate, which
     * reads them back.
     */
    private static final String ARGS_KEY_SIGN_UP_TYPE = "type";
    private static final String ARGS_KEY_OBJECT_ID = "object_id";
    private static final String ARGS_KEY_ITEM_ID = "item_id";
    private static final String ARGS_KEY_SIGN_UP_TOKEN = "sign_up_token";
    private static final String ARGS_KEY_QR_TOKEN = "qr_token";
    private static final String ARGS_KEY_IS_NORMAL_USER = "is_normal_user";
    private static final String ARGS_KEY_ACCOUNT = "account";
    private static final String ARGS_KEY_CODE = "code";
    private static final String ARGS_KEY_IS_PHONE_NUMBER = "is_phone_number";
    
    /**
     * Values stored under ARGS_KEY_SIGN_UP_TYPE. isAccountSignUp tests for TYPE_INVITATION and
     * isInvitationSignUp tests for TYPE_ACCOUNT. createSignUpTokenArgs is the only builder that
     * stores TYPE_ACCOUNT.
     */
    private static final int TYPE_INVITATION = 100;
    private static final int TYPE_ACCOUNT = 200;
    
    private static final int RESULT_TYPE_INCORRECT = 100;
    private static final int RESULT_TYPE_EXPIRED = 200;
    
    /**
     * Child positions in viewFlipper. showPage passes these straight to setDisplayedChild, so they
     * must follow the order of the flipper's children in the layout.
     */
    private static final int PAGE_INDEX_EMAIL = 0;
    private static final int PAGE_INDEX_VERIFY = 1;
    private static final int PAGE_INDEX_SUBMIT = 2;
    private static final int PAGE_INDEX_EXISTED = 3;
    
    /**
     * Read once when the fragment is constructed. It decides backgrounds, logo visibility and the
     * wording of the email page title.
     */
    private boolean siteNameEnabled = FlagManager.getInstance().isEnabled(R.bool.enable_site_name);
    
    private LoginPresenter presenter;
    
    /**
     * Holds either the code from the arguments or the last complete code typed. It is null while
     * the typed code is incomplete or after a rejection. submitSignUp passes it on as is.
     */
    private String verificationCode = null;
    
    private Toolbar toolbar;
    // Page 1: Email Input
    private ViewFlipper viewFlipper;
    private TextView emailError;
    private TextView emailPageTitle;
    private EditText emailInput;
    private EditPhoneNumberView phoneInput;
    private EmailPhoneNumberSwitch emailPhoneSwitch;
    private View emailSendButton;
    // Page 2: Verification Input
    private MXVerifyCodeView verifyCodeView;
    private TextView verifySubtitle;
    private TextView verifyError;
    private TextView resendCountdownText;
    private TextView resendButton;
    private View confirmedView;
    private View codeSentView;
    // Page 3: Submit
    private TextView submitTitle;
    private TextView submitSubtitle;
    private EditText invitedIdInput;
    private BrandingTextInputLayout invitedIdLayout;
    private EditText passwordInput;
    private MXListView passwordRules;
    private PasswordRuleAdapter passwordRulesAdapter;
    private BrandingTextInputLayout firstNameLayout;
    private EditText firstNameInput;
    private BrandingTextInputLayout lastNameLayout;
    private EditText lastNameInput;
    private BrandingTextInputLayout jobTitleLayout;
    private EditText jobTitleInput;
    private View submitButton;
    // Page 4: Account already exists
    private View loginButton;
    
    /**
     * Runs the resend timers and the delayed page transitions posted by showUserError,
     * showEmailPrompt and showCreateAccount.
     */
    private Handler handler = new Handler();
    /**
     * The pending StopTimerRunnable or CountdownRunnable, or null when no timer is pending.
     * CountdownRunnable stops rescheduling itself once this is null.
     */
    private Runnable resendRunnable = null;
    
    /**
     * onCreate overwrites this with args.getInt, which gives 0 when the key is missing. Zero
     * matches neither type, so invalidArgs stays true.
     */
    private int signUpType = TYPE_INVITATION;
    private boolean normalUser = false;
    /**
     * When true, onViewCreated backs out before binding any view, so every view field stays null
     * and the presenter is never attached.
     */
    private boolean invalidArgs;

    private String qrToken;
    /**
     * Built from the object and item ids in the arguments, or replaced later by showUserError.
     * showPage uses it to prefill the submit page.
     */
    private Stage invitation;
    private String email;
    private String phoneNumber;

    /**
     * Pages get the onboarding drawable when the site-name flag is on, and plain white otherwise.
     */
    private void setContentBackground(View contentView) {
        if (siteNameEnabled) {
            contentView.setBackgroundResource(R.drawable.on_boarding_bg);
        } else {
            contentView.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
    
    /**
     * Switches the flipper to one page and then prepares that page's state. The email and verify
     * pages show the back arrow; the submit page hides it, so the user can't leave it through the
     * toolbar. The email title is only rewritten for normal users, and the site-name variant also
     * needs a current group in the session.
     */
    private void showPage(int index) {
        viewFlipper.setDisplayedChild(index);
        if (index == PAGE_INDEX_EMAIL) {
            setBackButtonVisible(true);
            if (normalUser) {
                if (siteNameEnabled) {
                    String string = BinderSdkController.getLocalizedString(R.string.Join_your_team_at_x1_on_the_x2_app);
                    emailPageTitle.setText(String.format(string,
                            SessionManager.getInstance().getBinderStore().getCurrentGroup().getName(),
                            BinderSdkController.getLocalizedString(R.string.app_name)));
                } else {
                    String string = BinderSdkController.getLocalizedString(R.string.Join_your_team_on_the_x_app);
                    emailPageTitle.setText(String.format(string,
                            BinderSdkController.getLocalizedString(R.string.app_name)));
                }
            }
        } else if (index == PAGE_INDEX_VERIFY) {
            setBackButtonVisible(true);
            // Picks the account shown in the subtitle. In sign-up mode an invited phone number is
            // formatted, for example "+15550100" with phoneNumber set; with no invited number, the
            // phone input's international form is used. Outside sign-up mode the result is the
            // invited email or the typed email.
            String account = presenter.isSignUpMode() ? TextUtils.isEmpty(phoneNumber) ?
                    phoneInput.getInternationalNumber() : NameFormatter.formatPhoneNumber(phoneNumber) : getVerifyAccount();
            String subtitleText = getResources()
                .getString(R.string.We_just_sent_a_verification_code_to_your_email, account);
            verifySubtitle.setText(subtitleText);
            // Clears any earlier code, error or confirmation mark, so returning to this page
            // always starts with an empty code.
            showVerificationDone();
        } else if (index == PAGE_INDEX_SUBMIT) {
            setBackButtonVisible(false);
            // Clears any error left on the invited-id field from an earlier visit.
            setInputError(false, null);
            if (isInvitationSignUp()) {
                if (normalUser) {
                    String appName = getResources().getString(R.string.app_name);
                    submitTitle.setText(getResources().getString(R.string.Join_your_team_on_the_x_app, appName));
                } else {
                    submitTitle.setText(R.string.Create_your_account);
                }

                submitSubtitle.setText(R.string.Add_the_information_below_to_get_started);
                invitedIdLayout.setVisibility(View.VISIBLE);

                // The invited email takes priority over the phone number. If both are empty, the
                // field is shown with whatever hint and text it already had.
                if (!TextUtils.isEmpty(email)) {
                    invitedIdLayout.setHint(getResources().getString(R.string.Email_Address));
                    invitedIdInput.setText(email);
                } else if (!TextUtils.isEmpty(phoneNumber)) {
                    invitedIdLayout.setHint(getResources().getString(R.string.Phone_Number));
                    invitedIdInput.setText(NameFormatter.getFormattedPhoneNumber(invitation));
                }
            } else {
                if (invitation == null) {
                    submitTitle.setText(R.string.Finish_creating_your_account);
                    submitSubtitle.setText(R.string.Add_the_information_below_to_get_started);
                } else {
                    submitTitle.setText(R.string.We_found_an_invitation_that_was_sent_to_you_previously);
                    submitSubtitle.setText(R.string.We_will_use_information_from_that_invitation_to_prefill_some_fields_for_you);
                }
                invitedIdLayout.setVisibility(View.GONE);
            }

            if (invitation != null) {
                firstNameInput.setText(invitation.getFirstName());
                lastNameInput.setText(invitation.getLastName());
                jobTitleInput.setText(invitation.getJobTitle());
                // A locked name only disables the two layouts. Nothing in this class enables them
                // again.
                if (invitation.isNameLocked()) {
                    firstNameLayout.setEnabled(false);
                    lastNameLayout.setEnabled(false);
                }
            } else {
                // Without an invitation, values from an earlier visit are wiped.
                firstNameInput.setText("");
                lastNameInput.setText("");
                jobTitleInput.setText("");
            }
            // The job title field is only shown to normal users, but submitSignUp reads it in
            // every case.
            jobTitleLayout.setVisibility(normalUser ? View.VISIBLE : View.GONE);

            // setText(null) fires submitInputWatcher, which may enable the button. The
            // setEnabled(false) that follows runs afterwards, so the page always opens with submit
            // disabled.
            passwordInput.requestFocus();
            passwordInput.setText(null);
            passwordRules.setVisibility(View.VISIBLE);

            submitButton.setEnabled(false);
        } else if (index == PAGE_INDEX_EXISTED) {
            setBackButtonVisible(true);
        }
    }
    
    /**
     * Clearing the icon hides the toolbar's navigation button, whose click calls
     * activity.onBackPressed.
     */
    private void setBackButtonVisible(boolean visible) {
        if (visible) {
            toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }
    
    /**
     * Returns the invitation's email when one is known. Otherwise it returns the trimmed text of
     * the email field.
     */
    private String getVerifyAccount() {
        return TextUtils.isEmpty(email) ? getTrimmedText(emailInput) : email;
    }

    /**
     * Returns the invitation's phone number as stored when one is known. Otherwise it returns the
     * E.164 form from the phone input.
     */
    private String getE164Account() {
        return TextUtils.isEmpty(phoneNumber) ? phoneInput.getE164Number() : phoneNumber;
    }
    
    private boolean hasVerificationCode() {
        // Only the TYPE_INVITATION flow counts a preset code. It reads the original arguments, not
        // the field that showVerifyCodeResult clears.
        return isAccountSignUp() && !TextUtils.isEmpty(getArguments().getString(ARGS_KEY_CODE));
    }
    
    /**
     * True for arguments from createQrTokenArgs, createInvitationArgs and createAccountArgs, which
     * all store TYPE_INVITATION.
     */
    private boolean isAccountSignUp() {
        return signUpType == TYPE_INVITATION;
    }
    
    /**
     * True only for arguments from createSignUpTokenArgs.
     */
    private boolean isInvitationSignUp() {
        return signUpType == TYPE_ACCOUNT;
    }
    
    /**
     * This fragment is both listeners, and the dialog tag "terms_of_service" is what
     * onClickNegative and onClickPositive match on. The keyboard is hidden first so it doesn't
     * cover the dialog.
     */
    private void showTermsDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewUtils.hideSoftKeyboard(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Terms_of_Service);
        builder.setMessage(R.string.By_creating_an_account_you_agree);
        builder.setNegativeButton(R.string.View_terms_policies, this);
        builder.setPositiveButton(getString(R.string.I_agree).toUpperCase(), this);
        super.showDialog(builder.create(), "terms_of_service");
    }
    
    /**
     * Sends the trimmed form values to the presenter. The TYPE_ACCOUNT flow creates the account.
     * The other flow signs in with the stored verification code, and only the normal-user call
     * includes the job title. If showVerifyCodeResult cleared the code, it is passed as null.
     */
    private void submitSignUp() {
        String password = getTrimmedText(passwordInput);
        String firstName = getTrimmedText(firstNameInput);
        String lastName = getTrimmedText(lastNameInput);
        String siteId = getString(R.string.moxo_client_id);
        String jobTitle = getTrimmedText(jobTitleInput);

        if (isInvitationSignUp()) {
            presenter.createAccount(password, firstName, lastName, jobTitle, siteId);
        } else {
            if (normalUser) {
                presenter.signInWithEmailCode(verificationCode, firstName, lastName, jobTitle, password, siteId);
            } else {
                presenter.signInWithEmail(verificationCode, firstName, lastName, password, siteId);
            }
        }
    }
    
    /**
     * Opens the onboarding login for an account that already exists. Nothing happens once the
     * fragment is detached from its activity.
     */
    private void startOnBoarding(String email, String phone) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        String reviewToken = this.qrToken;
        // The QR token is dropped for normal users. The stored argument wins; the current
        // normalUser field only counts when the key is absent, as with createSignUpTokenArgs. For
        // example, createQrTokenArgs("Q", true) gives a null token here.
        if (!TextUtils.isEmpty(reviewToken) && getArguments().getBoolean(ARGS_KEY_IS_NORMAL_USER, normalUser)) {
            reviewToken = null;
        }

        Intent signInIntent = OnBoardingActivity.createLoginIntent(activity, null, email, phone, reviewToken, true);
        startActivity(signInIntent);
    }
    
    /**
     * A conflict reuses the onboarding redirect with the invited email and phone, either of which
     * may be null.
     */
    @Override
    public void showConflictError() {

        startOnBoarding(email, phoneNumber);
    }
    
    /**
     * The positive button requests a new code through the same presenter call as the
     * session-expiry flow, then returns to the verify page through showWelcome.
     */
    @Override
    public void showAccessDenied() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Session_Expired);
        builder.setMessage(R.string.Your_session_expired_due_to_inactivity_You_ll_have_to_verify_your_account_again);
        builder.setPositiveButton(R.string.Send_New_Verification_Code, (dialog, which) -> {
            if (presenter.isSignUpMode()) {
                presenter.registerWithPassword(getE164Account());
            } else {
                presenter.loginWithPassword(getVerifyAccount());
            }
            showWelcome();
        });
        builder.show();
    }
    
    /**
     * Re-enables the code input and the resend button so the user can retry. The error styling set
     * here is cleared by showVerificationDone once a code cell gains focus.
     */
    @Override
    public void showVerifyCodeResult(int resultCode) {

        // 100 means an incorrect code and 200 means an expired code. Any other value only resets
        // the input. The stored code is cleared so a stale code is never submitted.
        verificationCode = null;
        if (resultCode == RESULT_TYPE_INCORRECT) {
            verifyError.setText(R.string.Incorrect_verification_code_Please_try_again);
            verifyError.setVisibility(View.VISIBLE);
        } else if (resultCode == RESULT_TYPE_EXPIRED) {
            verifyError.setText(R.string.Code_is_no_longer_valid_Please_request_a_new_code_to_continue);
            verifyError.setVisibility(View.VISIBLE);
        }
        verifyCodeView.setErrorEnabled(true);
        verifyCodeView.setEnabled(true);
        resendButton.setEnabled(true);
    }
    
    /**
     * Only the TYPE_INVITATION flow without a preset code handles back here. On the email page it
     * returns false so the activity handles back. On the verify page it first stops the resend
     * timer. Every other page returns to the email page and consumes the press. All other flows
     * return false.
     */
    @Override
    public boolean handleBackPress() {
        if (isAccountSignUp() && !hasVerificationCode()) {
            int child = viewFlipper.getDisplayedChild();
            if (child == PAGE_INDEX_EMAIL) {
                return false;
            } else if (child == PAGE_INDEX_VERIFY) {
                closeLoginFlow();
            }
            showPage(PAGE_INDEX_EMAIL);
            return true;
        }
        return false;
    }
    
    /**
     * Cancels any pending resend timer and brings the resend button back. It also runs before each
     * delayed page transition, so no timer survives a page change.
     */
    @Override
    public void closeLoginFlow() {
        if (resendRunnable != null) {
            handler.removeCallbacks(resendRunnable);
            resendRunnable = null;
        }
        resendCountdownText.setVisibility(View.GONE);
        codeSentView.setVisibility(View.GONE);
        resendButton.setVisibility(View.VISIBLE);
        resendButton.setEnabled(true);
    }
    
    /**
     * Shows the "code sent" notice for 2 seconds. StopTimerRunnable then calls closeLoginFlow,
     * which swaps the notice back for the resend button.
     */
    @Override
    public void showVerifyCodeInput() {
        resendRunnable = new StopTimerRunnable();
        handler.postDelayed(resendRunnable, 2000);
        resendCountdownText.setVisibility(View.GONE);
        codeSentView.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.GONE);
    }
    
    /**
     * After setup, offers biometric login for the new account. When the prompt finishes, it opens
     * home, opens the presenter's chat if there is one, and finishes this activity and any
     * OnBoardingActivity still on the stack.
     */
    @Override
    public void showSetupComplete() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        
        BiometricPromptHelper biometricPromptHelper = new BiometricPromptHelper(activity);
        // Read before the callback is built, so the helper gets the password field's text at setup
        // time.
        final String password = passwordInput.getText().toString();
        BiometricPromptHelper.Callback callback = new BiometricPromptHelper.Callback() {
            
            @Override
            public void onAuthenticated(String username, String password, int type) {
                //ignore
            }
            
            @Override
            public void onFinished() {
                Navigator.startHomeWithUri(activity, null, "signup");
                String chatId = presenter.getChatId();
                if (!TextUtils.isEmpty(chatId)) {
                    MEPClient.openChat(chatId, 0, null);
                }
                activity.finish();
                if (!(activity instanceof OnBoardingActivity)) {
                    ActivityStack.getInstance().finishMatching(OnBoardingActivity.class);
                }
            }
        };

        // Matches the send button, where isEmailSelected() routes to phone-number registration. An
        // invited phone number also chooses the phone path. Only that path passes the E.164
        // account.
        boolean isPhoneSignUp = false;
        if ((isAccountSignUp() && emailPhoneSwitch.isEmailSelected()) || !TextUtils.isEmpty(phoneNumber)) {
            isPhoneSignUp = true;
        }

        if (isPhoneSignUp) {
            biometricPromptHelper.enableBiometricLogin(getE164Account(), password,
                    300, callback);
        } else {
            biometricPromptHelper.enableBiometricLogin(getVerifyAccount(), password,
                    100, callback);
        }
    }
    
    /**
     * Informational only; the Dismiss button has no action.
     */
    @Override
    public void showTooManyAttempts() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Too_Many_Requests);
        builder.setMessage(R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code);
        builder.setNegativeButton(R.string.Dismiss, null);
        builder.show();
    }

    /**
     * Called when a code is accepted for a user, with or without an invitation. It shows the
     * confirmation mark, locks the input, and opens the submit page 1.5 seconds later. A non-null
     * invitation replaces the stored one and sets normalUser from its internal flag before the
     * page is built.
     */
    @Override
    public void showUserError(Stage invitation) {
        if (invitation != null) {
            normalUser = invitation.isInternal();
            this.invitation = invitation;
        }

        confirmedView.setVisibility(View.VISIBLE);

        Runnable action = () -> {
            closeLoginFlow();

            showPage(PAGE_INDEX_SUBMIT);
            // Uses the callback's own invitation argument. When that is null, the names come only
            // from the invitation stored by onCreate, which showPage has already applied.
            if (isAccountSignUp() && (invitation != null)) {
                firstNameInput.setText(invitation.getFirstName());
                lastNameInput.setText(invitation.getLastName());
            }
        };

        handler.postDelayed(action, 1500);

        verifyCodeView.setEnabled(false);
        resendButton.setEnabled(false);
    }

    /**
     * Reports an existing account. After the 1.5 second confirmation the existing-account page
     * opens, and its login button is bound to the email and phone given here.
     */
    @Override
    public void showEmailPrompt(String email, String phone) {
        confirmedView.setVisibility(View.VISIBLE);

        Runnable action = () -> {
            closeLoginFlow();

            loginButton.setOnClickListener(v -> startOnBoarding(email, phone));
            showPage(PAGE_INDEX_EXISTED);
        };

        handler.postDelayed(action, 1500);

        verifyCodeView.setEnabled(false);
        resendButton.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        invalidArgs = true;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        signUpType = args.getInt(ARGS_KEY_SIGN_UP_TYPE);

        String qrToken = args.getString(ARGS_KEY_QR_TOKEN);
        String invitationToken = args.getString(ARGS_KEY_SIGN_UP_TOKEN);

        // The field keeps the token from the arguments. Only the local copy is altered below.
        this.qrToken = qrToken;

        verificationCode = args.getString(ARGS_KEY_CODE);
        normalUser = args.getBoolean(ARGS_KEY_IS_NORMAL_USER, false);

        String account = args.getString(ARGS_KEY_ACCOUNT);
        boolean isPhoneNumber = args.getBoolean(ARGS_KEY_IS_PHONE_NUMBER, false);

        String objectId = args.getString(ARGS_KEY_OBJECT_ID);
        String itemId = args.getString(ARGS_KEY_ITEM_ID);
        // Both ids are needed to rebuild the invitation. Its email, phone and internal flag then
        // replace the account and normal-user values from the arguments.
        if (!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(itemId)) {
            invitation = new Stage(objectId, itemId);
            email = invitation.getEmail();
            phoneNumber = invitation.getPhoneNumber();

            normalUser = invitation.isInternal();
        }

        if (signUpType == TYPE_INVITATION) {
            if (!TextUtils.isEmpty(verificationCode)) {
                if (invitation == null) {
                    if (TextUtils.isEmpty(account) || TextUtils.isEmpty(qrToken)) {
                        invalidArgs = true;
                    } else {
                        invalidArgs = false;
                        // The plain account string is stored as the phone number or the email,
                        // depending on the argument flag.
                        if (isPhoneNumber) {
                            phoneNumber = account;
                        } else {
                            email = account;
                        }
                    }
                } else {
                    invalidArgs = false;
                }
            } else {
                invalidArgs = TextUtils.isEmpty(qrToken);
            }
        } else if (signUpType == TYPE_ACCOUNT) {
            if ((invitation != null)) {
                normalUser = invitation.isInternal();
            }

            invalidArgs = TextUtils.isEmpty(invitationToken) || (invitation == null);
        }
        
        // In the TYPE_INVITATION flow, the sign-up token from the arguments is discarded. The QR
        // token goes in as the invitation token for normal users and as the QR token otherwise;
        // for example normalUser true and "Q" give (null, "Q"). The target account is the phone
        // number or the email, depending on the argument flag.
        if (isAccountSignUp()) {
            invitationToken = normalUser ? qrToken : null;
            qrToken = normalUser ? null : qrToken;
            String targetAccount = isPhoneNumber ? phoneNumber : email;
            presenter = new LoginPresenterImpl(qrToken, invitationToken, targetAccount, isPhoneNumber);
        } else {
            // Also used when the type is unknown; onViewCreated then exits before the presenter is
            // attached.
            presenter = new LoginPresenterImpl(invitationToken, invitation, qrToken);
        }
        // Created before the views exist, so showPasswordRules has an adapter as soon as the
        // presenter is attached.
        passwordRulesAdapter = new PasswordRuleAdapter(getContext());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is inherited from BaseFragment. Each page also sets its own background through
        // setContentBackground.
        mRootView = inflater.inflate(R.layout.fragment_signup, container, false);

        int backgroundColor = getResources().getColor(siteNameEnabled ? R.color.clr_m0_onboarding_background : R.color.white);
        mRootView.setBackgroundColor(backgroundColor);

        return mRootView;
    }

    /**
     * Removes the resend timer so CountdownRunnable and StopTimerRunnable stop touching views from
     * the destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resendRunnable != null) {
            handler.removeCallbacks(resendRunnable);
            resendRunnable = null;
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentActivity activity = getActivity();
        // Leaves the screen without binding views or attaching the presenter, so no presenter
        // callback reaches this instance.
        if (invalidArgs) {
            Log.w(TAG, "Illegal arguments, exit this page!");
            if (activity != null) {
                activity.onBackPressed();
            }
            return;
        }

        toolbar = (Toolbar) view.findViewById(R.id.signup_toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        int toolbarBackgroundColor = getResources().getColor(siteNameEnabled ?
                R.color.clr_m0_onboarding_background : R.color.white);
        toolbar.setBackgroundColor(toolbarBackgroundColor);

        ImageView belrazo_logo = (ImageView) view.findViewById(R.id.iv_belrazo_logo);
        belrazo_logo.setVisibility((siteNameEnabled) ? View.VISIBLE : View.GONE);
        
        viewFlipper = (ViewFlipper) view.findViewById(R.id.signup_viewflipper);

        View emailContentView = view.findViewById(R.id.email_content_view);
        setContentBackground(emailContentView);

        MXCompoundedLogoView signUpEmailPageLogo = (MXCompoundedLogoView) view.findViewById(R.id.signup_email_page_logo);
        setupLogo(signUpEmailPageLogo);

        emailError = (TextView) view.findViewById(R.id.signup_email_page_error);
        View emailInputGroup = view.findViewById(R.id.signup_email_page_email_group);
        emailInput = (EditText) view.findViewById(R.id.signup_email_page_email);
        // Hides any earlier error and enables send only for a well-formed trimmed email.
        emailInput.addTextChangedListener(new SimpleTextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailError.setVisibility(View.GONE);
                String text = s.toString().trim();
                emailSendButton.setEnabled(InputValidator.isEmail(text));
            }
            
        
        });
        // When verification is required, the phone input is shown instead of the email group. This
        // matches the switch listener with useEmail set to true.
        emailInputGroup.setVisibility(presenter.isVerificationRequired() ? View.GONE : View.VISIBLE);
        emailPageTitle = (TextView) view.findViewById(R.id.signup_email_page_title);

        phoneInput = (EditPhoneNumberView) view.findViewById(R.id.signup_email_page_edit_phone_number);
        phoneInput.setFragmentManager(getFragmentManager());
        // Same as the email watcher, but validity comes from the phone view.
        phoneInput.setPhoneNumberWatcher(s -> {
            emailError.setVisibility(View.GONE);
            emailSendButton.setEnabled(phoneInput.isValidNumber());
        });
        phoneInput.setVisibility(presenter.isVerificationRequired() ? View.VISIBLE : View.GONE);

        emailPhoneSwitch = (EmailPhoneNumberSwitch) view.findViewById(R.id.signup_email_page_switch);
        emailSendButton = view.findViewById(R.id.signup_email_page_send);
        emailSendButton.setEnabled(false);
        // The send button follows the switch: when isEmailSelected() is true it registers the
        // E.164 phone number; otherwise it logs in with the trimmed email.
        emailSendButton.setOnClickListener(v -> {
            if (emailPhoneSwitch.isEmailSelected()) {
                presenter.registerWithPassword(phoneInput.getE164Number());
            } else {
                presenter.loginWithPassword(getTrimmedText(emailInput));
            }
        });

        // Swaps which input is visible and recomputes the send button from the input now shown, so
        // a valid entry in the hidden field can't leave it enabled.
        EmailPhoneNumberSwitch.OnSelectedListener listener = useEmail -> {
            if (useEmail) {
                emailInputGroup.setVisibility(View.GONE);
                phoneInput.setVisibility(View.VISIBLE);
                emailSendButton.setEnabled(phoneInput.isValidNumber());
            } else {
                emailInputGroup.setVisibility(View.VISIBLE);
                phoneInput.setVisibility(View.GONE);
                emailSendButton.setEnabled(InputValidator.isEmail(getTrimmedText(emailInput)));
            }
        };
        emailPhoneSwitch.setOnSelectedListener(listener);
        // The switch is shown only when presenter.hasPassword() is true. Its initial side follows
        // isVerificationRequired, like the inputs above.
        emailPhoneSwitch.setVisibility(presenter.hasPassword() ? View.VISIBLE : View.GONE);
        emailPhoneSwitch.setUseEmail(presenter.isVerificationRequired());

        View verifyContentView = view.findViewById(R.id.verification_content_view);
        setContentBackground(verifyContentView);

        MXCompoundedLogoView verifyPageLogo = (MXCompoundedLogoView) view.findViewById(R.id.signup_verify_page_logo);
        setupLogo(verifyPageLogo);

        resendCountdownText = (TextView) view.findViewById(R.id.signup_verify_page_count);
        verifySubtitle = (TextView) view.findViewById(R.id.signup_verify_page_subtitle);
        verifyCodeView = (MXVerifyCodeView) view.findViewById(R.id.signup_verify_page_code);
        verifyCodeView.setFocusable(true);
        // Focusing a cell after an error resets the whole code view, which also clears the code
        // typed before.
        verifyCodeView.setOnChildFocusChangeListener(hasFocus -> {
            if (hasFocus && verifyCodeView.isErrorEnabled()) {
                showVerificationDone();
            }
        });
        // getmEtNumber is the number of code cells. A partial code clears the stored code and the
        // error styling; a full code is stored and sent to checkAccount.
        verifyCodeView.setOnCodeChangeListener((name, code) -> {
            verifyError.setVisibility(View.GONE);
            if (code.length() != verifyCodeView.getmEtNumber()) {
                verificationCode = null;
                verifyCodeView.setErrorEnabled(false);
            } else {
                verificationCode = code;
                // Input is locked until the presenter reports back through showVerifyCodeResult,
                // showUserError, showEmailPrompt or showCreateAccount.
                verifyCodeView.setEnabled(false);
                resendButton.setEnabled(false);
                presenter.checkAccount(code);
            }
        });
        confirmedView = view.findViewById(R.id.signup_verify_page_confirmed);
        verifyError = (TextView) view.findViewById(R.id.signup_verify_page_error);
        resendButton = (TextView) view.findViewById(R.id.signup_verify_page_send);
        // The button stays disabled until closeLoginFlow or showVerifyCodeResult enables it again.
        resendButton.setOnClickListener(v -> {
            resendButton.setEnabled(false);
            presenter.sendVerificationCode();
        });
        codeSentView = view.findViewById(R.id.signup_verify_page_code_sent);

        View submitContentView = view.findViewById(R.id.submit_content_view);
        setContentBackground(submitContentView);

        MXCompoundedLogoView submitPageLogo = (MXCompoundedLogoView) view.findViewById(R.id.signup_submit_page_logo);
        setupLogo(submitPageLogo);

        // Moves focus forward on IME "next", from invited id to password to first name to last
        // name. Any other action, or any other field, returns false so the default handling
        // applies.
        final TextView.OnEditorActionListener actionListener = (v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_NEXT) {
                return false;
            }

            int id = v.getId();
            if (id == R.id.signup_submit_page_first_name) {
                lastNameInput.requestFocus();
                return true;
            } else if (id == R.id.signup_submit_page_invited_id) {
                passwordInput.requestFocus();
                return true;
            } else if (id == R.id.signup_submit_page_password) {
                firstNameInput.requestFocus();
                return true;
            }
            return false;
        };
        // Attached to the password and both name fields; job title is not required. Submit is
        // enabled only when the adapter accepts the password and both trimmed names are non-empty.
        final TextWatcher submitInputWatcher = new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = passwordInput.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    passwordRules.setVisibility(View.VISIBLE);
                }
                boolean isEnabled = passwordRulesAdapter.validatePassword(password);
                isEnabled = isEnabled && !TextUtils.isEmpty(getTrimmedText(firstNameInput));
                isEnabled = isEnabled && !TextUtils.isEmpty(getTrimmedText(lastNameInput));
                submitButton.setEnabled(isEnabled);
            }
        };
        submitTitle = (TextView) view.findViewById(R.id.signup_submit_page_title);
        submitSubtitle = (TextView) view.findViewById(R.id.signup_submit_page_subtitle);
        invitedIdLayout = (BrandingTextInputLayout) view.findViewById(R.id.signup_submit_page_invited_id_group);
        invitedIdLayout.setHintDisabledColorEnabled(false);
        invitedIdLayout.setCustomErrorColor(getResources().getColor(R.color.warning_red));

        invitedIdInput = (EditText) view.findViewById(R.id.signup_submit_page_invited_id);
        passwordInput = (EditText) view.findViewById(R.id.signup_submit_page_password);
        passwordInput.setOnEditorActionListener(actionListener);
        passwordInput.addTextChangedListener(submitInputWatcher);
        // The early return only skips a redundant call, so after any focus change the rules end up
        // visible. passwordRules is bound a few lines later, and this listener only reads it when
        // it fires.
        passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && (passwordRules.getVisibility() == View.VISIBLE)) {
                return;
            }
            passwordRules.setVisibility(View.VISIBLE);
        });
        passwordRules = (MXListView) view.findViewById(R.id.signup_submit_page_password_rules);
        passwordRules.setAdapter(passwordRulesAdapter);
        firstNameLayout = (BrandingTextInputLayout) view.findViewById(R.id.signup_submit_page_first_name_group);
        firstNameInput = (EditText) view.findViewById(R.id.signup_submit_page_first_name);
        firstNameInput.setOnEditorActionListener(actionListener);
        firstNameInput.addTextChangedListener(submitInputWatcher);
        lastNameLayout = (BrandingTextInputLayout) view.findViewById(R.id.signup_submit_page_last_name_group);
        lastNameInput = (EditText) view.findViewById(R.id.signup_submit_page_last_name);
        lastNameInput.addTextChangedListener(submitInputWatcher);

        jobTitleLayout = (BrandingTextInputLayout) view.findViewById(R.id.signup_submit_page_job_title_group);
        jobTitleInput = (EditText) view.findViewById(R.id.signup_submit_page_job_title);
        submitButton = view.findViewById(R.id.signup_submit_page_submit);
        // Submission itself waits for onClickPositive on the terms dialog.
        submitButton.setOnClickListener(v -> {
            setInputError(false, null);
            showTermsDialog();
        });

        View existedContentView = view.findViewById(R.id.existed_content_view);
        setContentBackground(existedContentView);

        MXCompoundedLogoView existedPageLogo = (MXCompoundedLogoView) view.findViewById(R.id.signup_existed_page_logo);
        setupLogo(existedPageLogo);

        String appName = getResources().getString(R.string.app_name);
        TextView subtitleView = (TextView) view.findViewById(R.id.signup_existed_page_subtitle);
        subtitleView.setText(getResources().getString(R.string.Welcome_back_to_x_Please_log_in_to_continue, appName));
        loginButton = view.findViewById(R.id.signup_existed_page_login);

        // The TYPE_ACCOUNT flow and a preset code both open on the submit page, where the code is
        // already known. Everything else starts on the email page.
        if (isInvitationSignUp()) {
            showPage(PAGE_INDEX_SUBMIT);
        } else if (hasVerificationCode()) {
            showPage(PAGE_INDEX_SUBMIT);
        } else {
            showPage(PAGE_INDEX_EMAIL);
        }

        // Attached last so every presenter callback finds its views bound.
        presenter.attachView(this);
    }
    
    /**
     * The presenter supplies the rules. validatePassword in submitInputWatcher checks against this
     * same adapter.
     */
    @Override
    public void showPasswordRules(List<NamedCount> data) {

        passwordRulesAdapter.setRules(data);
        passwordRulesAdapter.notifyDataSetChanged();
    }
    
    /**
     * Reports an inactive account. After 1.5 seconds the TYPE_INVITATION flow goes back to the
     * email page with an error that matches the account kind, and send is disabled until the input
     * changes. In the other flow only the resend controls are restored.
     */
    @Override
    public void showCreateAccount(final boolean verifyByPhone) {
        confirmedView.setVisibility(View.VISIBLE);

        Runnable action = () -> {
            closeLoginFlow();
            if (isAccountSignUp()) {
                emailSendButton.setEnabled(false);
                emailError.setText(verifyByPhone ? R.string.The_account_associated_with_this_phone_number_is_no_longer_active
                        : R.string.The_account_associated_with_this_email_address_is_no_longer_active);
                emailError.setVisibility(View.VISIBLE);
                showPage(PAGE_INDEX_EMAIL);
            }
        };
        
        handler.postDelayed(action, 1500);
        verifyCodeView.setEnabled(false);
        resendButton.setEnabled(false);
    }
    
    /**
     * Starts the 60 second resend countdown at once and hides the resend button. It shows 60 to 1,
     * one second apart, and at 60 seconds closeLoginFlow brings the button back.
     */
    @Override
    public void showSignUpSuccess() {

        resendRunnable = new CountdownRunnable();
        handler.post(resendRunnable);
        resendCountdownText.setVisibility(View.VISIBLE);
        codeSentView.setVisibility(View.GONE);
        resendButton.setVisibility(View.GONE);
    }
    
    @Override
    public void showWelcome() {
        showPage(PAGE_INDEX_VERIFY);
    }
    
    /**
     * Resets the code input to an empty, enabled, error-free state and hides the confirmation
     * mark.
     */
    @Override
    public void showVerificationDone() {
        verifyCodeView.clear();
        verifyCodeView.setEnabled(true);
        verifyCodeView.setErrorEnabled(false);
        verifyError.setVisibility(View.GONE);
        confirmedView.setVisibility(View.GONE);
    }
    
    /**
     * Expects a Bundle from one of the create*Args methods. Any other Bundle is judged by the
     * rules in onCreate.
     */
    public static SignUpFragment newInstance(Bundle args) {
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Has no code, so onCreate accepts it only when qrToken is non-empty.
     */
    public static Bundle createQrTokenArgs(String qrToken, boolean normalUser) {

        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_SIGN_UP_TYPE, TYPE_INVITATION);
        args.putString(ARGS_KEY_QR_TOKEN, qrToken);
        args.putBoolean(ARGS_KEY_IS_NORMAL_USER, normalUser);
        return args;
    }

    /**
     * Carries the invitation as its two ids, and onCreate rebuilds the Stage from them. The code
     * must be non-empty: without a code and with no QR token stored, onCreate marks the arguments
     * invalid.
     */
    public static Bundle createInvitationArgs(Stage invitation, boolean isPhoneNumber, String code) {

        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_SIGN_UP_TYPE, TYPE_INVITATION);
        args.putString(ARGS_KEY_OBJECT_ID, invitation.getObjectId());
        args.putString(ARGS_KEY_ITEM_ID, invitation.getId());
        args.putBoolean(ARGS_KEY_IS_PHONE_NUMBER, isPhoneNumber);
        args.putString(ARGS_KEY_CODE, code);
        return args;
    }

    /**
     * Reads the QR token from the session's current group when the Bundle is built, not when the
     * fragment is created.
     */
    public static Bundle createAccountArgs(String account, boolean isPhoneNumber,
            boolean normalUser, String code) {

        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_SIGN_UP_TYPE, TYPE_INVITATION);
        args.putString(ARGS_KEY_ACCOUNT, account);
        args.putBoolean(ARGS_KEY_IS_PHONE_NUMBER, isPhoneNumber);
        args.putBoolean(ARGS_KEY_IS_NORMAL_USER, normalUser);
        args.putString(ARGS_KEY_QR_TOKEN,
                SessionManager.getInstance().getBinderStore().getCurrentGroup().getQrToken());
        args.putString(ARGS_KEY_CODE, code);
        return args;
    }

    /**
     * The only builder for the TYPE_ACCOUNT flow. onCreate requires a non-empty signUpToken. The
     * QR token is stored only when non-empty, and startOnBoarding forwards it.
     */
    public static Bundle createSignUpTokenArgs(String signUpToken, Stage invitation, String qrToken) {

        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_SIGN_UP_TYPE, TYPE_ACCOUNT);
        args.putString(ARGS_KEY_SIGN_UP_TOKEN, signUpToken);
        args.putString(ARGS_KEY_OBJECT_ID, invitation.getObjectId());
        args.putString(ARGS_KEY_ITEM_ID, invitation.getId());
        
        if (!TextUtils.isEmpty(qrToken)) {
            args.putString(ARGS_KEY_QR_TOKEN, qrToken);
        }
        return args;
    }
    
    /**
     * Returns "" for a null Editable, so callers can use TextUtils.isEmpty without a null check.
     */
    private static String getTrimmedText(EditText editText) {

        Editable content = editText.getText();
        if (content == null) {
            return "";
        }
        return content.toString().trim();
    }
    
    /**
     * Does nothing when the layout's error state already equals the request, so repeated calls
     * don't rebuild the icon.
     */
    private void setInputError(boolean enabled, String error) {
        if (invitedIdLayout.isErrorEnabled() == enabled) {
            return;
        }
        
        if (enabled) {
            invitedIdLayout.setErrorEnabled(true);
            invitedIdLayout.setError(error);
            Drawable warningIcon = getResources()
                .getDrawable(R.drawable.ic_meet_warning).mutate();
            warningIcon.setBounds(0, 0, warningIcon.getIntrinsicWidth(), warningIcon.getIntrinsicHeight());
            // LightingColorFilter computes color * mul + add per channel. A black multiplier
            // zeroes every channel, so the icon becomes warning_red with its alpha kept.
            LightingColorFilter colorFilter = new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.warning_red));
            warningIcon.setColorFilter(colorFilter);
            invitedIdInput.setCompoundDrawables(null, null, warningIcon, null);
        } else {
            invitedIdLayout.setErrorEnabled(false);
            invitedIdInput.setCompoundDrawables(null, null, null, null);
        }
    }
    
    /**
     * Shows a no-connection dialog. Dismiss does nothing.
     */
    @Override
    public void showErrorWithRetry(final Runnable runnable) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        
        String title = getResources().getString(R.string.No_Internet_Connection);
        String message = getResources().getString(R.string.Please_try_again_once_you_have_a_network_connection);
        MXAlertDialog.showConfirm(
                activity,
                title,
                message,
                R.string.Retry,
                R.string.Dismiss,
                new MXAlertDialog.ConfirmCallback() {

                    @Override
                    public void onAction() {
                        // ignore
                    }

                    @Override
                    public void onConfirm() {
                        // Retry posts the presenter's runnable rather than calling it, so it runs
                        // after the dialog's click callback returns.
                        Handler handler = new Handler();
                        handler.post(runnable);
                    }
                });
    }
    
    @Override
    public void showGenericError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AppUiUtils.showUnexpectedErrorDialog(activity, null);
        }
    }
    
    /**
     * Only the terms dialog opens the policies page. Nothing opens when no URL is configured.
     */
    @Override
    public void onClickNegative(AlertDialog dialog) {
        super.onClickNegative(dialog);
        if ("terms_of_service".equals(dialog.getTag())) {
            URL url = BinderSdkController.getInstance().getPoliciesUrl();
            if (url != null) {
                ViewUtils.openUrl(getActivity(), url);
            }
        }
    }
    
    /**
     * Accepting the terms is the only path that calls submitSignUp.
     */
    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        if ("terms_of_service".equals(dialog.getTag())) {
            submitSignUp();
        }
    }

    /**
     * With the site-name flag off, the logo is hidden instead of styled.
     */
    private void setupLogo(MXCompoundedLogoView logoView) {
        if (siteNameEnabled) {
            logoView.setLogoStyle(Gravity.START | Gravity.CENTER_VERTICAL, false);
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the watchers above override only onTextChanged.
     */
    private abstract static class SimpleTextWatcher implements TextWatcher {
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // ignore
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // ignore
        }
        
    }

    /**
     * Single shot: it ends the 2 second "code sent" notice from showVerifyCodeInput.
     */
    private final class StopTimerRunnable implements Runnable {
        
        @Override
        public void run() {
            closeLoginFlow();
        }
        
    }
    
    /**
     * Reschedules itself every second, counting down from 60. It stops without restoring the
     * button once resendRunnable is null or the fragment has no context.
     */
    private final class CountdownRunnable implements Runnable {
        
        private int second = 60;
        
        @Override
        public void run() {
            // Checked before the null test, so the final tick restores the resend controls through
            // closeLoginFlow.
            if (second <= 0) {
                closeLoginFlow();
                return;
            }
            if (resendRunnable == null || getContext() == null) {
                return;
            }
            String text = getResources().getString(R.string.Resend_in_xs, second);
            resendCountdownText.setText(text);
            second -= 1;
            handler.postDelayed(this, 1000);
        }
        
    }
    
}
