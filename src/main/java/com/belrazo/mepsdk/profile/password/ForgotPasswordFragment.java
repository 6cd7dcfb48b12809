/*
 * Lets the user choose whether a reset code goes to their email or their phone, then asks
 * ForgotPasswordPresenterImpl to send it. The presenter is created in onCreate and attached in
 * onViewCreated. refreshView then reads the user and the group settings from it to decide which
 * options to show and which to preselect. The two radio buttons are kept mutually exclusive by
 * their listeners. Results come back through ForgotPasswordView: a sent code forwards to the host
 * activity's showVerificationFragment, and an error code is mapped to an alert.
 */
package com.belrazo.mepsdk.profile.password;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.NameFormatter;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MiscUtils;

public class ForgotPasswordFragment extends BaseFragment implements ForgotPasswordView {
    private RadioButton emailRadioButton;
    private RadioButton phoneRadioButton;

    private TextView emailTextView;
    private TextView phoneTextView;

    private Button continueButton;

    /**
     * Cached by refreshView and read again when Continue sends a phone request.
     */
    private OrgMember user;
    private ForgotPasswordPresenter presenter;

    /**
     * Must run after attachView, because that is where the presenter obtains its session and login
     * services.
     */
    private void refreshView() {

        user = presenter.getUser();
        String email = user.getEmail();
        String phoneNumber = user.getPhoneNumber();
        boolean canSendMsg = MiscUtils.sendMessage(phoneNumber);

        // Phone is offered only if phone sign-up is enabled for the current group and
        // MiscUtils.sendMessage accepts the number; email is offered whenever the address is
        // non-empty.
        boolean showPhone = presenter.hasPhoneNumber() && canSendMsg;
        phoneRadioButton.setVisibility(showPhone ? View.VISIBLE : View.GONE);
        phoneTextView.setVisibility(showPhone ? View.VISIBLE : View.GONE);

        boolean showMail = !StringUtil.isNullOrEmpty(email);
        emailRadioButton.setVisibility(showMail ? View.VISIBLE : View.GONE);
        emailTextView.setVisibility(showMail ? View.VISIBLE : View.GONE);

        emailTextView.setText(email);
        phoneTextView.setText(NameFormatter.formatName(user));

        // With both options visible, the group's primary sign-up setting picks the default; with
        // one, that one is checked; with none, nothing is checked and Continue sends nothing.
        if (showPhone && showMail) {
            //select default verify mode
            if (presenter.isPhoneDefault()) {
                phoneRadioButton.setChecked(true);
            } else {
                emailRadioButton.setChecked(true);
            }

        } else if (showMail) { //only display email, set it be checked
            emailRadioButton.setChecked(true);
        } else if (showPhone) { //only display mobile number, set it be checked
            phoneRadioButton.setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ForgotPasswordPresenterImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaching also obtains the services the presenter needs, so it must come before
        // refreshView.
        presenter.attachView(this);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_forgot_password);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        toolbar.setTitle(R.string.Forgot_password);
        // The back arrow goes through the activity's onBackPressed, which pops this screen off the
        // stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        emailRadioButton = (RadioButton) view.findViewById(R.id.radio_btn_forgot_password_email);
        emailTextView = (TextView) view.findViewById(R.id.tv_forgot_password_email);
        phoneRadioButton = (RadioButton) view.findViewById(R.id.radio_btn_forgot_password_phone_num);
        phoneTextView = (TextView) view.findViewById(R.id.tv_forgot_password_phone_num);
        continueButton = (Button) view.findViewById(R.id.btn_forgot_password_continue);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone request sends the cached user's phone number, or an empty string if no
                // user was cached; the email request sends the text shown in the email row.
                if (phoneRadioButton.isChecked()) {
                    String phoneNum = user != null ? user.getPhoneNumber() : "";
                    presenter.requestVerificationCode(null, phoneNum);
                } else if (emailRadioButton.isChecked()) {
                    String email = emailTextView.getText().toString();
                    presenter.requestVerificationCode(email, null);
                }
            }
        });
        // Together with the phone listener, keeps at most one option checked.
        emailRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phoneRadioButton.setChecked(false);
                }
            }
        });
        phoneRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    emailRadioButton.setChecked(false);
                }
            }
        });

        refreshView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attachView call in onViewCreated.
        presenter.detachView();
    }

    @Override
    public void showRequestError(int errCode) {
        Activity activity = getActivity();
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        int resTitle;
        int resMsg;
        int resBtn;
        // Example: code 413 shows the too-many-requests message with a Dismiss button; 3000 shows
        // a no-connection alert when offline and a generic one otherwise; every other code shows
        // the generic alert.
        switch (errCode) {
            case 3000:
                if (!AppUiUtils.isNetworkConnected(getActivity())) {
                    resTitle = R.string.No_Internet_Connection;
                    resMsg = R.string.Please_try_again_once_you_have_a_network_connection;
                    resBtn = R.string.OK;
                } else {
                    resTitle = R.string.Something_went_wrong;
                    resMsg = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
                    resBtn = R.string.OK;
                }
                break;
            case 413: //Repeated Requests within Short time
                resTitle = R.string.Too_Many_Requests;
                resMsg = R.string.Please_wait_60_seconds_before_requesting_a_new_verification_code;
                resBtn = R.string.Dismiss;
                break;
            default:
                resTitle = R.string.Something_went_wrong;
                resMsg = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
                resBtn = R.string.OK;
                break;
        }

        builder.setTitle(resTitle);
        builder.setMessage(resMsg);
        builder.setPositiveButton(resBtn, null);
        builder.show();
    }

    @Override
    public void onCodeSent(String account, boolean isPhone) {
        // Only a host that implements ChangePasswordView is told; resend is false because a code
        // was just sent.
        if (getActivity() instanceof ChangePasswordView) { //show verification fragment
            ((ChangePasswordView) getActivity()).showVerificationFragment(account, isPhone, false);
        }
    }
}
