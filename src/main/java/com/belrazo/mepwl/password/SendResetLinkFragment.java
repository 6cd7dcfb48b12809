/*
 * First step of the flow. It collects an optional site name plus an email or phone number, enables
 * sending only for valid input, and asks the presenter to send a reset code. The presenter is
 * created in onCreate, attached in onViewCreated and detached in onDestroyView. Results come back
 * through the ForgotPasswordView methods: success passes the account to the host's
 * showPasswordStep, and errors show an inline message or a dialog. Each text, phone or switch
 * change re-runs updateSendButton and hides the inline error.
 */
package com.belrazo.mepwl.password;

import android.os.Bundle;
import android.support.constraint.Group;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.mepsdk.widget.EmailPhoneNumberSwitch;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.mepwl.R;

public class SendResetLinkFragment extends BaseFragment implements ForgotPasswordView, View.OnClickListener,
        TextWatcher, EditPhoneNumberView.PhoneNumberListener {

    private BrandingTextInputEditText siteNameInput;
    private BrandingTextInputEditText emailInput;
    private Button sendButton;
    private TextView errorMessage;
    private TextView hintText;
    private Group errorGroup;
    private EditPhoneNumberView phoneNumberView;
    private EmailPhoneNumberSwitch emailPhoneSwitch;
    private TextInputLayout emailInputLayout;

    /**
     * Created in onCreate, so it outlives a view recreation. It is attached and detached with each
     * view.
     */
    private ForgotPasswordPresenter presenter;

    /**
     * The site-name part passes when the flag is off. With the flag on, it passes only when the
     * text is non-empty and not just the custom suffix. For example, text equal to the suffix
     * alone keeps the button disabled even if the email is valid.
     */
    private void updateSendButton(boolean isPhoneSelected) {
        boolean isSiteNameNotEmpty = !TextUtils.isEmpty(siteNameInput.getText().toString());
        isSiteNameNotEmpty = isSiteNameNotEmpty && !TextUtils.equals(siteNameInput.getText().toString(), siteNameInput.getCustomSuffix());
        isSiteNameNotEmpty = !FlagManager.getInstance().isEnabled(R.bool.enable_site_name) || isSiteNameNotEmpty;
        if (isPhoneSelected) {
            sendButton.setEnabled(isSiteNameNotEmpty && phoneNumberView.isValidNumber());
        } else {
            String email = emailInput.getText().toString().trim();
            // The email is trimmed the same way before validation as before sending.
            sendButton.setEnabled(isSiteNameNotEmpty && InputValidator.isEmail(email));
        }
    }

    private void hideErrorGroup(boolean isNeedHide) {
        if (isNeedHide) {
            // Changes visibility only when the group is currently shown.
            if (errorGroup.isShown()) {
                errorGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when site names are disabled. Empty input falls back to the base domain. As on
     * the login page, input that is not a full domain gets the suffix: "acme" becomes
     * "acme.belrazo.com".
     */
    private String getSiteName() {
        String siteUrl = null;
        if (FlagManager.getInstance().isEnabled(R.bool.enable_site_name)) {
            siteUrl = siteNameInput.getText().toString().trim();
            if (TextUtils.isEmpty(siteUrl)) {
                siteUrl = getString(R.string.moxo_base_domain);
            } else if (!AppUiUtils.isFullDomain(siteUrl)) {
                siteUrl = String.format("%s.belrazo.com", siteUrl);
            }
        }
        return siteUrl;
    }

    /**
     * Takes no arguments; all input comes from the user.
     */
    public static SendResetLinkFragment newInstance() {
        SendResetLinkFragment fragment = new SendResetLinkFragment();
        return fragment;
    }

    private void sendResetLink() {
        // check connection firstly
        if (!AppUiUtils.showNoInternetWithRetry(getContext(), () -> sendResetLink())) {
            return;
        }

        // Passed to the presenter as is, null included.
        final String siteName = getSiteName();

        // The switch's isEmailSelected result picks the branch. True sends the E.164 phone number
        // with a null email. False sends the trimmed email with a null phone.
        if (emailPhoneSwitch.isEmailSelected()) {
            String phoneNumberE164 = phoneNumberView.getE164Number();
            presenter.sendResetLink(siteName, null, phoneNumberE164);
        } else {
            String email = emailInput.getText().toString().trim();
            presenter.sendResetLink(siteName, email, null);
        }
        // Runs after the request is handed to the presenter, before any result arrives.
        AppUiUtils.hideSoftKeyboard(getActivity(), emailInput);
    }

    /**
     * Code 2000 picks its text using the same switch result that chose the sending branch. Code
     * 3000 maps to the site-name message, and every other code to the email message.
     */
    private void showRequestError(int errorCode, String errorMsg) {
        boolean isPhoneSelected = emailPhoneSwitch.isEmailSelected();
        String message = "";
        switch (errorCode) {
            case 2000:
                if (isPhoneSelected) {
                    message = getResources().getString(R.string.The_account_associated_with_this_phone_number_is_no_longer_active);
                } else {
                    message = getResources().getString(R.string.The_account_associated_with_this_email_address_is_no_longer_active);
                }
                break;
            case 3000:
                message = BinderSdkController.getLocalizedString(R.string.Incorrect_site_name);
                break;
            default:
                message = BinderSdkController.getLocalizedString(R.string.Incorrect_email);
                break;
        }

        // Stays visible until the next text, phone or switch change calls hideErrorGroup.
        errorGroup.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }

    @Override
    public void showRetryDialog(int errorCode, String errorMsg) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        int title = R.string.Something_went_wrong;
        int detail = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
        int btnStr = R.string.OK;
        switch (errorCode) {
            // too many requests
            case 413:
                title = R.string.Too_Many_Requests;
                detail = R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code;
                btnStr = R.string.Dismiss;
                break;
            case 3000:
                if (!AppUiUtils.isNetworkConnected(getActivity())) {
                    title = R.string.No_Internet_Connection;
                    detail = R.string.Please_try_again_once_you_have_a_network_connection;
                }
                break;
            default:
                break;
        }

        builder.setTitle(title);
        builder.setMessage(detail);
        // The button has no listener, so pressing it runs no extra action.
        builder.setPositiveButton(btnStr, null);
        builder.show();
    }

    @Override
    public void onRequestError(int errorCode, String errorMsg) {
        showRequestError(errorCode, errorMsg);
    }

    @Override
    public void onClick(View view) {
        // The send button and the switch share this listener and are told apart by view id.
        int id = view.getId();
        if (id == R.id.btn_forgot_password_send) {
            sendResetLink();
        } else if (id == R.id.email_phone_number_switch_forgot_password) {
            // Passes whether the email layout is currently shown to setUseEmail.
            boolean isEmailSelected = emailInputLayout.isShown();
            emailPhoneSwitch.setUseEmail(isEmailSelected);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SendResetLinkPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_reset_link, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachView in onViewCreated, so the presenter is not bound to a destroyed
        // view.
        presenter.detachView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shared by the site-name and email fields; the switch result is passed straight to
        // updateSendButton.
        updateSendButton(emailPhoneSwitch.isEmailSelected());
        hideErrorGroup(true);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached before any presenter query later in this method.
        presenter.attachView(this);
        siteNameInput = (BrandingTextInputEditText) view.findViewById(R.id.et_forgot_password_site_name);
        boolean isEnableSiteName = FlagManager.getInstance().isEnabled(R.bool.enable_site_name);
        if (isEnableSiteName) {
            // The site-name watcher is added only when the flag is on; otherwise the field is
            // hidden below.
            siteNameInput.addTextChangedListener(this);
        }
        emailInputLayout = (TextInputLayout) view.findViewById(R.id.layout_forgot_password_email);
        emailInput = (BrandingTextInputEditText) view.findViewById(R.id.et_forgot_password_email);
        sendButton = (Button) view.findViewById(R.id.btn_forgot_password_send);
        hintText = (TextView) view.findViewById(R.id.tv_forgot_password_hint);
        errorMessage = (TextView) view.findViewById(R.id.tv_forgot_password_error_msg);
        errorGroup = (Group) view.findViewById(R.id.group_forgot_password_error_msg);
        phoneNumberView = (EditPhoneNumberView) view.findViewById(R.id.edit_phone_number_view_forgot_password);
        emailPhoneSwitch = (EmailPhoneNumberSwitch) view.findViewById(R.id.email_phone_number_switch_forgot_password);

        View siteNameLayout = view.findViewById(R.id.layout_forgot_password_site_name);
        siteNameLayout.setVisibility(FlagManager.getInstance().isEnabled(R.bool.enable_site_name) ? View.VISIBLE : View.GONE);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_forgot_password);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setTitle(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        sendButton.setOnClickListener(this);
        // Starts disabled until a change reports valid input.
        sendButton.setEnabled(false);
        emailInput.addTextChangedListener(this);
        // The switch gets both this click listener and the selection listener below.
        emailPhoneSwitch.setOnClickListener(this);
        emailPhoneSwitch.setOnSelectedListener(new EmailPhoneNumberSwitch.OnSelectedListener() {
            @Override
            public void onSwitched(boolean isPhoneSelected) {
                // Shows only the input for the chosen mode, then re-validates against that input,
                // since the button state depended on the other one.
                if (isPhoneSelected) {
                    emailInputLayout.setVisibility(View.GONE);
                    phoneNumberView.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberView.setVisibility(View.GONE);
                    emailInputLayout.setVisibility(View.VISIBLE);
                }
                updateSendButton(isPhoneSelected);
                hideErrorGroup(true);
            }
        });

        // Hidden when phone numbers are not supported.
        emailPhoneSwitch.setVisibility(presenter.supportsPhoneNumber() ? View.VISIBLE : View.GONE);
        // When phone is the default, setUseEmail(true) is applied before any user input.
        if (presenter.isPhoneDefault()) {
            emailPhoneSwitch.setUseEmail(true);
        }
        // Two flags give four hint texts: with or without the site-name field, and with or without
        // phone numbers.
        if (isEnableSiteName) {
            if (presenter.supportsPhoneNumber()) {
                hintText.setText(R.string.Enter_the_Belrazo_URL_and_email_or_phone_number_associated_with_your_account_to_continue);
            } else {
                hintText.setText(R.string.Enter_the_Belrazo_URL_and_email_associated_with_your_account_to_continue);
            }
        } else {
            if (presenter.supportsPhoneNumber()) {
                hintText.setText(R.string.Enter_the_email_or_phone_number_associated_with_your_account_to_continue);
            } else {
                hintText.setText(R.string.Enter_the_email_associated_with_your_account_to_continue);
            }
        }

        // The watcher is this fragment, so phone edits reach onPhoneNumberChanged.
        phoneNumberView.setFragmentManager(getFragmentManager());
        phoneNumberView.setPhoneNumberWatcher(this);
    }

    @Override
    public void onPhoneNumberChanged(PhoneNumber phoneNumber) {
        // Passes true directly because only the phone input changed.
        updateSendButton(true);
        hideErrorGroup(true);
    }

    @Override
    public void onResetLinkSent(final String account, boolean isPhone) {
        // Clears any stale error. resendCode is false because a code was just sent.
        errorGroup.setVisibility(View.GONE);
        AppUiUtils.hideSoftKeyboard(getActivity(), emailInput);
        if (getActivity() instanceof ForgotPasswordListener) {
            ((ForgotPasswordListener) getActivity()).showPasswordStep(account, isPhone, false);
        }
    }
}
