/*
 * Runs the sign-in screen. It builds the form from fragment arguments and feature flags, keeps the
 * login button enabled only while the email or phone number, password and optional site name pass
 * their checks, and passes credentials to a LoginPresenterImpl attached to this fragment. There
 * are three ways in: the typed form (attemptLogin), a stored biometric credential
 * (onAuthenticated), and SSO, whose link visibility and URL come from an activity-scoped
 * SSOViewModel and cached preferences. Outcomes arrive through overridden callbacks:
 * onResultReceived shows an inline error or a billing dialog, while onFinished, onAccountSelected
 * and onBiometricSwitched may offer biometric enrolment before finishLogin opens the main screen.
 * The ssoLoginPending flag is the state these callbacks share to tell whether the current attempt
 * began from biometrics.
 */
package com.belrazo.mepwl.login;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.internal.landing.BillingExpiredFragment;
import com.belrazo.mepsdk.util.GroupInviteLinkHandler;
import com.belrazo.mepsdk.util.PoweredByLogo;
import com.belrazo.mepsdk.util.SSOViewModel;
import com.belrazo.mepsdk.util.SsoHelper;
import com.belrazo.mepsdk.widget.EmailPhoneNumberSwitch;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.biometric.BiometricPromptHelper;
import com.belrazo.mepwl.launch.Navigator;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.onboarding.SignUpHelper;
import com.belrazo.mepwl.password.ForgotPasswordActivity;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.util.Log;

/**
 * A login screen for sign in Moxo service.
 */
public class LoginFragment extends Fragment implements LoginListener, View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, BiometricPromptHelper.Callback,
        EditPhoneNumberView.PhoneNumberListener {
    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read once in onCreate.
     */
    private final static String TAG_DOMAIN = "domain";
    private final static String TAG_EMAIL = "email";
    private final static String TAG_PHONE = "phone";
    private final static String TAG_QR_TOKEN = "qr_token";

    /**
     * Saved-state keys used only by onSaveInstanceState and onCreateView, separate from the
     * argument keys above.
     */
    private final static String TAG_SITE_NAME = "siteName";
    private final static String TAG_USER_NAME = "userName";

    private Button loginButton;
    private TextView forgotPasswordText;
    private TextView ssoLoginText;

    private BrandingTextInputEditText emailEditText;
    private BrandingTextInputEditText passwordEditText;
    private BrandingTextInputEditText siteNameEditText;

    private TextView errorMessageText;
    private Group errorGroup;

    /**
     * Created once in onCreate, so it outlives view recreation; initViews attaches it to each new
     * view and onDestroyView calls cleanup.
     */
    private LoginPresenterImpl presenter;

    private ImageButton fingerprintButton;
    /**
     * Created in onCreate from the host activity; its availability decides whether the fingerprint
     * button is shown.
     */
    private BiometricPromptHelper fingerprintHelper;

    /**
     * Prefill values from the arguments, null when absent; only initViews reads them.
     */
    private String initialDomain;
    private String initialEmail;
    private String initialPhone;

    /**
     * Set only in onAuthenticated. It is cleared by openSsoUrl, by onResultReceived after
     * disabling biometrics, and on the finishing paths of onAccountSelected and
     * onBiometricSwitched.
     */
    private boolean ssoLoginPending;

    private ImageView poweredByLogo;

    private TextInputLayout emailLayout;

    private EmailPhoneNumberSwitch emailPhoneSwitch;
    private EditPhoneNumberView phoneNumberView;

    /**
     * Obtained per activity, so this fragment sees the same SSO option state as anything else in
     * the activity that asks for SSOViewModel.
     */
    private SSOViewModel ssoViewModel;

    /**
     * It is invoked while calling from external method to create a new instance with prefill user input
     * @param domain - site url
     * @param email - email address to prefill
     * @param phone - phone number to prefill
     * @param qrLoginToken - qr token to invoke login
     * @return the new fragment
     */
    public static LoginFragment newInstance(String domain, String email, String phone, String qrLoginToken) {
        LoginFragment f = new LoginFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(domain)) {
            args.putString(TAG_DOMAIN, domain);
        }
        if (!TextUtils.isEmpty(email)) {
            args.putString(TAG_EMAIL, email);
        }
        if (!TextUtils.isEmpty(phone)) {
            args.putString(TAG_PHONE, phone);
        }
        if (!TextUtils.isEmpty(qrLoginToken)) {
            args.putString(TAG_QR_TOKEN, qrLoginToken);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The QR token is not kept in a field; only the presenter receives it.
        String qrLoginToken = null;
        Bundle args = getArguments();
        if (null != args) {
            qrLoginToken = args.getString(TAG_QR_TOKEN);
            initialEmail = args.getString(TAG_EMAIL);
            initialPhone = args.getString(TAG_PHONE);
            initialDomain = args.getString(TAG_DOMAIN);
        }

        // ViewModelProviders.of(getActivity()) scopes the model to the host activity, so it
        // survives this fragment's view being rebuilt.
        ssoViewModel = ViewModelProviders.of(getActivity()).get(SSOViewModel.class);
        // The presenter is built before any view exists; initViews later attaches the view, so
        // onCreate must run before onCreateView.
        presenter = new LoginPresenterImpl(qrLoginToken);

        // Set default domain.
        presenter.setDefaultDomain(getString(R.string.moxo_base_domain));

        fingerprintHelper = new BiometricPromptHelper(getActivity());
    }

    // Login activity view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(view);

        // Restoring after initViews lets saved text override the prefill taken from the arguments,
        // so a user's edits survive recreation.
        if (savedInstanceState != null) {
            // The site is only restored when the site-name flag is on, matching the condition
            // under which onSaveInstanceState stored it.
            String site = isSiteNameEnabled() ? savedInstanceState.getString(TAG_SITE_NAME) : null;
            if (site != null && null != siteNameEditText) {
                siteNameEditText.setText(site);
            }

            String user = savedInstanceState.getString(TAG_USER_NAME);
            if (user != null && null != emailEditText) {
                emailEditText.setText(user);
            }
        }

        return view;
    }

    private void initViews(View view) {
        // Toolbar
        Toolbar toolbar = view.findViewById(R.id.login_toolbar);
        // The navigation icon behaves like the back key. The null check covers a click arriving
        // after the fragment has left its activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        errorMessageText = view.findViewById(R.id.text_error_msg);
        errorGroup = view.findViewById(R.id.group_error_msg);

        // The field is looked up even when site names are off, because updateLoginButton reads its
        // text on the phone path regardless of the flag.
        siteNameEditText = view.findViewById(R.id.login_site_name);
        if (isSiteNameEnabled()) {
            // Prefill order: an explicit domain wins; otherwise a prefilled email or phone brings
            // in the base domain currently held by the chat client delegate; otherwise the field
            // stays empty.
            if (!TextUtils.isEmpty(initialDomain)) {
                siteNameEditText.setText(initialDomain);
            } else if (!TextUtils.isEmpty(initialEmail) || !TextUtils.isEmpty(initialPhone)) {
                // If initial email/phone exists, prefill logged domain
                siteNameEditText.setText(ChatClientDelegateImpl.getInstance().getBaseDomain());
            }

            siteNameEditText.addTextChangedListener(this);
        }

        emailLayout = view.findViewById(R.id.layout_email_login);
        emailEditText = view.findViewById(R.id.login_email);
        // Watchers and the Next action are attached only when no email is prefilled. A prefilled
        // address is just set as text.
        if (TextUtils.isEmpty(initialEmail)) {
            emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            emailEditText.setOnEditorActionListener(this);
            emailEditText.addTextChangedListener(this);
        } else {
            emailEditText.setText(initialEmail);
        }

        passwordEditText = view.findViewById(R.id.login_password);
        // The password is always watched, and Done on it submits through onEditorAction.
        passwordEditText.addTextChangedListener(this);
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEditText.setOnEditorActionListener(this);

        forgotPasswordText = view.findViewById(R.id.text_forget_password);
        forgotPasswordText.setOnClickListener(this);

        ssoLoginText = view.findViewById(R.id.sso_login);
        ssoLoginText.setOnClickListener(this);
        // Initial visibility comes from whatever SSO data is cached now. The observer registered
        // at the end of initViews refreshes it when the view model publishes a new option.
        ssoLoginText.setVisibility(shouldShowSsoLogin() ? View.VISIBLE : View.GONE);

        poweredByLogo = view.findViewById(R.id.powered_by_belrazo);
        poweredByLogo.setOnClickListener(this);
        // The flag hides the logo outright. When shown, a tap is routed through onClick to the
        // powered-by URL.
        poweredByLogo.setVisibility(FlagManager.getInstance().isEnabled(R.bool.hide_belrazo_logo) ? View.GONE : View.VISIBLE);
        Context context = getContext();
        // The white variant is used only on API 29 and above in night mode; other setups keep the
        // layout's default image.
        if (null != context &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                AppUiUtils.isNightMode(context)) {
            poweredByLogo.setImageResource(R.drawable.powered_by_belrazo_white);
        }

        loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        emailPhoneSwitch = view.findViewById(R.id.switch_email_or_phone);
        emailPhoneSwitch.setOnClickListener(this);
        emailPhoneSwitch.setOnSelectedListener(new EmailPhoneNumberSwitch.OnSelectedListener() {
            @Override
            public void onSwitched(boolean selectPhone) {
                // Selecting phone hides the whole email input layout rather than just the text
                // field, and the button state is recomputed for the new mode.
                if (selectPhone) {
                    emailLayout.setVisibility(View.GONE);
                    phoneNumberView.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberView.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                }
                updateLoginButton(selectPhone);
            }
        });

        phoneNumberView = view.findViewById(R.id.phone_number_view_login);
        phoneNumberView.setFragmentManager(getFragmentManager());
        phoneNumberView.setPhoneNumberWatcher(this);
        // The prefilled phone is passed as an E.164 string, the same format getE164Number returns
        // at login.
        if (!TextUtils.isEmpty(initialPhone)) {
            phoneNumberView.setE164PhoneNumber(initialPhone);
        }

        // The whole site input container is hidden when the flag is off, while siteNameEditText
        // stays referenced.
        view.findViewById(R.id.input_site_name).setVisibility(isSiteNameEnabled() ? View.VISIBLE : View.GONE);

        fingerprintButton = view.findViewById(R.id.login_fingerprint);
        fingerprintButton.setOnClickListener(this);
        updateFingerprintVisibility();

        // presenter is already set because onCreate ran first. The check guards only against a
        // null from construction.
        if (null != presenter) {
            presenter.attachView(this);
        }

        // Show build version
        TextView versionView = view.findViewById(R.id.tv_version);
        // Builds a "name (code)" label from a fixed version name and the code reported by
        // AppUiUtils.getVersionCode.
        String versionInfo = String.format("%s (%s)",
                "6.13.7.1", AppUiUtils.getVersionCode(getContext(), 20110609));
        versionView.setText(versionInfo);

        // Initial mode when phone login is on: a prefilled email forces email mode, else a
        // prefilled phone forces phone mode, else the presenter's stored preference decides.
        // Calling setPhoneSelected is expected to fire onSwitched, which sets visibility and
        // button state.
        if (presenter.isPhoneNumberLoginEnabled()) {
            emailPhoneSwitch.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(initialEmail)) {
                emailPhoneSwitch.setPhoneSelected(false);
            } else if (!TextUtils.isEmpty(initialPhone)) {
                emailPhoneSwitch.setPhoneSelected(true);
            } else {
                emailPhoneSwitch.setPhoneSelected(presenter.isPhoneNumberPreferred());
            }
        } else {
            emailPhoneSwitch.setVisibility(View.GONE);
        }

        // Observed with the fragment as lifecycle owner and removed again in onDestroyView, so
        // each view creation registers exactly once.
        ssoViewModel.getSsoOptionLiveData().observe(this, mSsoOptionObserver);
    }

    private void showLandingDialog(int errCode) {

        // Shows the billing dialog only when landing is enabled and the current group's
        // subscription status is 200 or 300. In every other case nothing is shown, and because
        // onResultReceived has already returned, no inline error appears either.
        if (AppUiUtils.isLandingEnabled(getContext())) {
            int planRole = SessionManager.getInstance().getGroupManager().getCurrentGroup().getSubscriptionStatus();
            if (planRole == 200 || planRole == 300) {
                BillingExpiredFragment f = BillingExpiredFragment.newInstance(errCode);
                // Dismissing the dialog starts the logout intent from OnBoardingActivity instead
                // of returning to the form.
                f.setOnDismissListener(new BillingExpiredFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Intent i = OnBoardingActivity.createLogoutIntent(getContext(), true);
                        startActivity(i);
                    }
                });
                f.show(getActivity().getSupportFragmentManager());
            }
        }
    }

    // Site name is enabled
    private boolean isSiteNameEnabled() {
        // Read from FlagManager on every call rather than cached, so all callers see the same
        // current value.
        return FlagManager.getInstance().isEnabled(R.bool.enable_site_name);
    }

    /**
     * Phone mode enables the button only for a valid number, a non-empty password and a valid
     * site. Email mode needs the trimmed text to pass InputValidator.isEmail, a non-empty password
     * and, with site names on, the same site rule. A site counts as valid when site names are off,
     * or when the field is non-empty and not equal to the custom suffix alone. For example, with
     * the flag on and the field holding only the suffix, a valid email and password still leave
     * the button disabled.
     */
    private void updateLoginButton(boolean usePhone) {
        if (usePhone) {
            boolean isSiteNameValid = !isSiteNameEnabled();
            if (!TextUtils.isEmpty(siteNameEditText.getText().toString()) &&
                    !TextUtils.equals(siteNameEditText.getText().toString(),
                            siteNameEditText.getCustomSuffix())) {
                isSiteNameValid = true;
            }
            if (null != phoneNumberView && phoneNumberView.isValidNumber() &&
                    !TextUtils.isEmpty(passwordEditText.getText()) &&
                    isSiteNameValid) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        } else {
            boolean  isValidEmail = false;
            if (emailEditText.getText() != null) {
                isValidEmail = InputValidator.isEmail(emailEditText.getText().toString().trim());
            }
            if (isValidEmail && !TextUtils.isEmpty(passwordEditText.getText())) {
                if (isSiteNameEnabled()) {
                    if (!TextUtils.equals(siteNameEditText.getText().toString(),
                            siteNameEditText.getCustomSuffix()) &&
                            !TextUtils.isEmpty(siteNameEditText.getText().toString())) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    loginButton.setEnabled(true);
                }
            } else {
                loginButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onPhoneNumberChanged(com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber) {
        // Only the phone view reports through this listener, so phone mode is assumed.
        updateLoginButton(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != presenter) {
            presenter.cleanup();
        }
        ssoViewModel.getSsoOptionLiveData().removeObserver(mSsoOptionObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume as well as in initViews, so a biometric change made while the
        // screen was paused is picked up.
        updateFingerprintVisibility();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shared by the site, email and password watchers; the button is recomputed for whichever
        // mode the switch currently shows.
        updateLoginButton(emailPhoneSwitch.isPhoneSelected());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    // Save input to handle app in background
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (isSiteNameEnabled() && siteNameEditText != null) {
            if (null != siteNameEditText.getText()) {
                String site = siteNameEditText.getText().toString();
                if (!TextUtils.isEmpty(site)) {
                    outState.putString(TAG_SITE_NAME, site);
                }
            }
        }

        if (emailEditText != null) {
            if (null != emailEditText.getText()) {
                String user = emailEditText.getText().toString();
                if (!TextUtils.isEmpty(user)) {
                    outState.putString(TAG_USER_NAME, user);
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done submits. Returning false leaves the default handling in place, so Next on the
        // email field still moves focus.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                attemptLogin();
                break;
            case R.id.sso_login:
                // checkSsoOptions first makes sure both the SSO option and the group are loaded,
                // so buildSsoUrl can read the option and the group id; any fetch failure shows the
                // connection dialog instead.
                checkSsoOptions(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        openSsoUrl(buildSsoUrl());
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        showConnectionError();
                    }
                });
                break;
            case R.id.text_forget_password:
                openForgotPassword();
                break;
            case R.id.login_fingerprint:
                if (null != fingerprintHelper) {
                    fingerprintHelper.loginWithFingerprint(getActivity(), this);
                }
                break;
            case R.id.switch_email_or_phone:
                // Toggles the mode: if the email layout is on screen the phone number is selected,
                // otherwise email is.
                emailPhoneSwitch.setPhoneSelected(emailLayout.isShown());
                break;
            case R.id.powered_by_belrazo:
                PoweredByLogo.openPoweredByUrl(getContext(), false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinished() {
        // Delegates to finishLogin, which does nothing if the fragment has no activity.
        finishLogin();
    }

    @Override
    public void onLoginCancelled() {
        // Reopens the SSO URL last stored under "key_sso_login_url" rather than rebuilding it from
        // the view model.
        String url = (String)PreferenceUtils.get(getContext(), "key_sso_login_url", "");
        openSsoUrl(url);
    }

    @Override
    public void showProgress() {
        ProgressHud.show(getActivity(), null, false);
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss();
    }

    @Override
    public void onAuthenticated(String username, String password, int type) {
        // Marks that the credentials came from a stored biometric login rather than the form. If
        // this login then fails, onResultReceived uses the flag to turn biometric login off, and
        // onAccountSelected and onBiometricSwitched use it to skip asking to enable biometrics
        // again.
        ssoLoginPending = true;
        if (null != presenter) {
            // The type selects the login route: 100 is email and 300 is phone, matching what
            // onBiometricSwitched passes to enableBiometricLogin, and 200 is SSO, matching
            // onAccountSelected. The site comes from the preference that resolveSiteDomain writes,
            // not from the form.
            switch (type) {
                case 100:
                    presenter.loginWithEmail((String)PreferenceUtils.get(getContext(), "key_pref_app_base_domain", ""), username, password, getString(R.string.moxo_client_id), true, true);
                    break;
                case 200:
                    loginWithSso(username, password);
                    break;
                case 300:
                    String site = (String)PreferenceUtils.get(getContext(),
                            "key_pref_app_base_domain", "");
                    presenter.loginWithPhoneNumber(site, username, password, getString(R.string.moxo_client_id), true);
                    break;
                default:
                    // For any other type, two marker user ids route to SSO and every other name is
                    // treated as an email login.
                    if ("hybrid_sso_login_user_id".equals(username) || "pure_sso_login_user_id".equals(username)) {
                        loginWithSso(username, password);
                    } else {
                        presenter.loginWithEmail((String)PreferenceUtils.get(getContext(), "key_pref_app_base_domain", ""),
                                username, password, getString(R.string.moxo_client_id), true, true);
                    }
                    break;
            }
        }
    }

    private void openSsoUrl(String url) {
        // Clearing the flag first means a failure reported later for this SSO attempt will not
        // disable biometrics.
        ssoLoginPending = false;

        Uri uri = Uri.parse(url);
        FragmentActivity activity = getActivity();
        // The URL is only opened when the host is an OnBoardingActivity; any other host ignores
        // it.
        if (activity instanceof OnBoardingActivity) {
            ((OnBoardingActivity)activity).openSsoLoginUrl(uri);
        }
    }

    private void openForgotPassword() {
        startActivity(ForgotPasswordActivity.newIntent(getActivity()));
    }

    private void attemptLogin() {
        // When offline, showNoInternetWithRetry returns false, and the retry callback re-enters
        // attemptLogin from the top, so all checks run again.
        if (!AppUiUtils.showNoInternetWithRetry(getContext(), new AppUiUtils.RetryCallback() {
            @Override
            public void onRetry() { attemptLogin(); }
        })) {
            return;
        }
        AppUiUtils.hideSoftKeyboard(getActivity(), getView());

        // Resolved, and stored when site names are on, before any validation, so it is computed
        // identically for both email and phone logins.
        String site = resolveSiteDomain();
        boolean loginWithPhoneNumber = presenter.isPhoneNumberLoginEnabled() && emailPhoneSwitch.isPhoneSelected();
        if (!TextUtils.isEmpty(site)) {
            // A site is only checked when present; null (site names off) skips the check. A value
            // that fails Patterns.WEB_URL is reported as 3000, the incorrect-site-name message.
            if (!Patterns.WEB_URL.matcher(site).matches()) {
                onResultReceived(3000, loginWithPhoneNumber);
                return;
            }
        }

        if (loginWithPhoneNumber) {
            // The phone path sends the E.164 number and the password untrimmed, with no local
            // format check beyond what enabled the button.
            String phone = phoneNumberView.getE164Number();
            String pwd = passwordEditText.getText().toString();
            if (null != presenter) {
                presenter.loginWithPhoneNumber(site, phone, pwd, getString(R.string.moxo_client_id), true);
            }
        } else {
            String user = emailEditText.getText().toString();
            if (!TextUtils.isEmpty(user)) {
                user = user.replaceAll(" ", "");
            }
            if (!InputValidator.isEmail(user)) {
                // User entered email address is invalid
                onResultReceived(1234, false);
                return;
            }

            if (null != presenter) {
                presenter.loginWithEmail(site, user, passwordEditText.getText().toString(),
                        getString(R.string.moxo_client_id), true, true);
            }
        }
    }

    /**
     * Returns null when site names are disabled, so the presenter's default domain applies.
     * Otherwise an empty field becomes the base domain and a bare name gets a suffix; for example
     * "acme" becomes "acme.belrazo.com". The result is stored, and biometric and SSO logins later
     * read it back from "key_pref_app_base_domain".
     */
    private String resolveSiteDomain() {
        String site = null;
        if (isSiteNameEnabled()) {
            site = siteNameEditText.getText().toString();
            if (!TextUtils.isEmpty(site)) {
                site = site.trim();
            }
            if (TextUtils.isEmpty(site)) {
                site = getString(R.string.moxo_base_domain);
            } else {
                if (!AppUiUtils.isFullDomain(site)) {
                    site = String.format("%s.belrazo.com", site);
                }
            }
            PreferenceUtils.put(getContext(), "key_pref_app_base_domain", site);
        }
        return site;
    }

    private boolean shouldShowSsoLogin() {
        int ssoOptionType = getSsoOptionType();
        // The link appears only when the SSO flag is on and the sign-up type computed from the
        // current SSO option is 1.
        return isSsoEnabled() && ssoOptionType == 1;
    }

    private void showConnectionError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.Unable_to_connect);
        builder.setMessage(R.string.This_was_likely_caused_by_a_temporary_network_issue);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    private void updateFingerprintVisibility() {
        // Hidden when the helper is missing or reports that biometrics are unavailable.
        fingerprintButton.setVisibility(fingerprintHelper != null && fingerprintHelper.isBiometricAvailable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResultReceived(int resultCode, boolean isPhoneNumberLogin) {
        Log.d(TAG, "showLoginError(), errorCode={}", resultCode);
        // 80000 and 80010 map to billing dialog modes 1 and 2 and return early, before biometric
        // handling and the inline error.
        if (resultCode == 80000) {
            showLandingDialog(1);
            return;
        } else if (resultCode == 80010) {
            showLandingDialog(2);
            return;
        }

        // Biometric login failed, disable it.
        if (ssoLoginPending) {
            // The flag is cleared only when a helper exists, because there is nothing to disable
            // otherwise.
            if (null != fingerprintHelper) {
                fingerprintHelper.disableBiometric();
                ssoLoginPending = false;
            }
        }

        // The error group stays visible from the first error onward; later calls only replace the
        // text.
        if (errorGroup.getVisibility() != View.VISIBLE) {
            errorGroup.setVisibility(View.VISIBLE);
        }

        // Codes are matched exactly; 2000 and the fallback pick phone or email wording from
        // isPhoneNumberLogin.
        if (resultCode == 3000) {
            errorMessageText.setText(getResources().getString(R.string.Incorrect_site_name));
        } else if (resultCode == 2010) {
            errorMessageText.setText(getResources().getString(R.string.Msg_org_expired));
        } else if (resultCode == 2080) {
            errorMessageText.setText(getString(R.string.The_account_has_been_locked_please_try_again_later));
        } else if (resultCode == 2083) {
            errorMessageText.setText(getResources().getString(R.string.invalid_account_type_for_this_app_please_contact_your_administrator));
        } else if (resultCode == 2000) {
            if (isPhoneNumberLogin) {
                errorMessageText.setText(getResources().getString(R.string.The_account_associated_with_this_phone_number_is_no_longer_active));
            } else {
                errorMessageText.setText(getResources().getString(R.string.The_account_associated_with_this_email_address_is_no_longer_active));
            }
        } else if (resultCode == 403) {
            errorMessageText.setText(getString(R.string.Access_denied));
        } else {
            // Every unlisted code, including 1234 from attemptLogin, shows the
            // incorrect-credentials text for the current login mode.
            if (isPhoneNumberLogin) {
                errorMessageText.setText(getResources().getString(R.string.Incorrect_phone_number_or_password));
            } else {
                errorMessageText.setText(getResources().getString(R.string.Incorrect_Email_Or_Password));
            }
        }
    }

    @Override
    public void showError(String error) {
    }

    private boolean isSsoEnabled() {
        // Read from FlagManager on each call, like isSiteNameEnabled.
        return  FlagManager.getInstance().isEnabled(R.bool.enable_sso);
    }

    private int getSsoOptionType() {
        int ssoOptionType;
        // Once the view model has fetched, its option is used and treated as valid. Otherwise the
        // type comes from the cached "moxo_idps" string, parsed by SsoHelper, with "idps_valid"
        // (default false) as the validity flag.
        if (ssoViewModel.isSsoFetched()) {
            SsoOption ssoOption = ssoViewModel.getSsoOption();
            ssoOptionType = SignUpHelper.getSignUpType(ssoOption,true);
        } else {
            boolean idpValid = (Boolean)PreferenceUtils.get(getContext(), "idps_valid", Boolean.valueOf(false));
            String idpsString = (String)PreferenceUtils.get(getContext(), "moxo_idps", "");
            SsoOption ssoOption = SsoHelper.parseSsoOptions(idpsString);
            ssoOptionType = SignUpHelper.getSignUpType(ssoOption, idpValid);
        }
        return ssoOptionType;
    }

    private String buildSsoUrl() {
        // When the current option has no internal IdP id, the saved option is tried. If neither
        // has one, the fixed SSO URL resource is returned and no group id is read.
        SsoOption ssoOption = ssoViewModel.getSsoOption();
        String idpId = ssoOption.internalIdpId;
        if (TextUtils.isEmpty(idpId)) {
            ssoOption = ssoViewModel.loadSavedSsoOption();
            idpId = ssoOption.internalIdpId;
        }
        if (TextUtils.isEmpty(idpId)) {
            return getString(R.string.moxo_sso_url);
        }
        String orgId = SessionManager.getInstance().getGroupManager().getCurrentGroup().getGroupId();
        Uri uri = buildSsoUri(orgId, idpId);
        return uri.toString();
    }

    private Uri buildSsoUri(String orgId, String idpId) {
        // Builds domain/sp/startSSO with type, target, idpid and orgid query parameters on the
        // SDK's domain URL; appendQueryParameter percent-encodes each value, including the target
        // URI.
        String domain = BinderSdkController.getInstance().getDomainUrl();
        Uri.Builder builder = Uri.parse(domain).buildUpon();
        builder.appendPath("sp").appendPath("startSSO").appendQueryParameter("type", "android").
                appendQueryParameter("target", "moxo://?action=login").
                appendQueryParameter("idpid", idpId).appendQueryParameter("orgid", orgId);
        return builder.build();
    }



    private void loginWithSso(String username, String password) {
        if (null != presenter) {

            // The domain is the preference written by resolveSiteDomain, so an SSO login reuses
            // the site of the last form submission.
            String baseDomain = (String) PreferenceUtils.get(getContext(),
                    "key_pref_app_base_domain", "");
            presenter.loginWithSso(baseDomain, username, password, true);
        }
    }

    @Override
    public void onCredentialsEntered(String userName, String password) {
        // Typed credentials replace any stored biometric login: it is disabled and the button
        // hidden before the SSO login starts. ssoLoginPending is left unset, so a later
        // onAccountSelected may offer enrolment.
        if (null != fingerprintHelper) {
            fingerprintHelper.disableBiometric();
        }
        updateFingerprintVisibility();

        loginWithSso(userName, password);
    }

    @Override
    public void onAccountSelected(String userName, String password) {
        // Marks the session as an SSO login. A non-empty name from a form attempt leads to an
        // offer to store it for biometric login with type 200; otherwise the flag is reset and the
        // login finishes.
        PreferenceUtils.put(getContext(), "tag_sso_login", Boolean.valueOf(true));
        if (!ssoLoginPending && !TextUtils.isEmpty(userName)) {
            fingerprintHelper.enableBiometricLogin(userName, password, 200, this);
        } else {
            ssoLoginPending = false;
            onFinished();
        }
    }

    @Override
    public void onBiometricSwitched(boolean beginAuthentication) {
        // A call with beginAuthentication false records the session as an SSO login and never
        // enrols, falling through to finishLogin.
        if (!beginAuthentication) {
            PreferenceUtils.put(getContext(), "tag_sso_login", Boolean.valueOf(true));
        }

        String username;
        String password;
        // The mode is read from the switch at callback time, so the phone number or email shown on
        // screen is what gets enrolled, with type 300 for phone or 100 for email.
        if (presenter.isPhoneNumberLoginEnabled() && emailPhoneSwitch.isPhoneSelected()) {
            if (!ssoLoginPending && beginAuthentication) {
                username = phoneNumberView.getE164Number();
                if (!TextUtils.isEmpty(username)) {
                    username = username.trim();
                }
                if (!TextUtils.isEmpty(username)) {
                    password = passwordEditText.getText().toString();
                    // The password is trimmed before it is handed to the helper, and this path
                    // returns, so finishLogin is not called here.
                    fingerprintHelper.enableBiometricLogin(username, password.trim(),
                            300, this);
                    return;
                }
            }
        } else {
            if (null != emailEditText && !ssoLoginPending && beginAuthentication) {
                username = emailEditText.getText().toString();
                if (!TextUtils.isEmpty(username)) {
                    username = username.trim();
                }
                if (!TextUtils.isEmpty(username)) {
                    password = passwordEditText.getText().toString();
                    fingerprintHelper.enableBiometricLogin(username, password.trim(),
                            100, this);
                    return;
                }
            }
        }

        // Reached when enrolment is not offered: a biometric-started attempt, no authentication
        // requested, or an empty username. The flag is reset before finishing.
        if (ssoLoginPending) {
            ssoLoginPending = false;
        }
        finishLogin();
    }

    private void finishLogin() {
        FragmentActivity activity = getActivity();
        // Without an activity there is nothing to launch or finish, so the pending invite or QR
        // token is not acted on.
        if (activity == null)
            return;

        Navigator.launchMain(activity);
        LoginInfo loginInfo = presenter.getLoginInfo();
        // Only the first present item is handled, in this order: invite relation, group invite
        // relation, then QR token.
        if (null != loginInfo.inviteRelation) {
            GroupInviteLinkHandler.openBinder(loginInfo.inviteRelation);
        } else if (null != loginInfo.groupInviteRelation) {
            GroupInviteLinkHandler.openJoinedBinder(loginInfo.groupInviteRelation);
        } else if (!TextUtils.isEmpty(loginInfo.qrToken)) {
            MEPClient.joinByQrToken(loginInfo.qrToken,  0L, null);
        }

        // Closes the login activity after the main screen has been launched.
        getActivity().finish();

    }

    private void checkSsoOptions(final Callback<Void> callback) {
        // Four cases by two booleans: both loaded completes at once; only the group missing
        // fetches the group; only the SSO option missing fetches it; neither loaded fetches the
        // option and then the group, one after the other. The progress HUD is hidden on every
        // completion and error path.
        boolean hasValidOrgId = SessionManager.getInstance().getGroupManager().hasGroup();
        boolean hasRetrievedSsoOption = ssoViewModel.isSsoFetched();
        Log.d(TAG, "checkSsoOptions() hasValidOrgId={}, hasRetrievedSsoOption={}", hasValidOrgId, hasRetrievedSsoOption);
        if (hasRetrievedSsoOption && hasValidOrgId) {
            callback.onCompleted(null);
        } else if (hasRetrievedSsoOption && !hasValidOrgId) {
            showProgress();
            fetchSsoOptions(new Callback<GroupEntity>() {
                @Override
                public void onCompleted(GroupEntity groupEntity) {
                    hideProgress();
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                    callback.onError(errorCode, errorMsg);
                }
            });
        } else if (!hasRetrievedSsoOption && hasValidOrgId) {
            showProgress();
            ssoViewModel.fetchSsoOption(new Callback<SsoOption>() {
                @Override
                public void onCompleted(SsoOption ssoOption) {
                    hideProgress();
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                    callback.onError(errorCode, errorMsg);
                }
            });
        } else {
            showProgress();
            ssoViewModel.fetchSsoOption(new Callback<SsoOption>() {
                @Override
                public void onCompleted(SsoOption ssoOption) {
                    // The group is only requested after the option fetch succeeds, so a failure in
                    // the first step skips the second.
                    fetchSsoOptions(new Callback<GroupEntity>() {
                        @Override
                        public void onCompleted(GroupEntity groupEntity) {
                            hideProgress();
                            callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            hideProgress();
                            callback.onError(errorCode, errorMsg);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                    callback.onError(errorCode, errorMsg);
                }
            });
        }
    }

    private void fetchSsoOptions(final Callback<GroupEntity> callback) {
        // Fetches the current group through the group manager and reports the GroupEntity or error
        // straight to the caller.
        SessionManager.getInstance().getGroupManager().fetchGroup(callback);
    }

    /**
     * Recomputes SSO link visibility on each new option; shouldShowSsoLogin reads the view model,
     * not the passed value.
     */
    private Observer<SsoOption> mSsoOptionObserver = new Observer<SsoOption>() {
        @Override
        public void onChanged(@Nullable SsoOption ssoOption) {
            ssoLoginText.setVisibility(shouldShowSsoLogin() ? View.VISIBLE : View.GONE);
        }
    };
}
