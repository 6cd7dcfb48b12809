/*
 * Screen that takes an email address and asks the view model to resend the confirmation email. The
 * send button is enabled only while the field holds a valid email. Submitting checks the
 * connection, then calls resendConfirmationEmail; the resend status, watched from onCreate to
 * onDestroy, either shows EmailSentFragment on SUCCESS or an error dialog. The client session is
 * cleared on creation.
 */
package com.belrazo.mepwl.onboarding.unlocking;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.util.Log;

public class ConfirmInvitationFragment extends Fragment implements View.OnClickListener {

    private OnBoardingViewModel viewModel;

    private EditText emailField;

    private Button sendButton;

    /**
     * Without a connection the error dialog shows and no request is made.
     */
    private void submitEmail() {
        AppUiUtils.hideSoftKeyboard(getContext(), emailField);
        if (SdkHolder.getSdk().getConnectionState() != BinderSdkApi.ConnectionState.CONNECTED) {
            showError();
            return;
        }
        viewModel.resendConfirmationEmail(emailField.getText().toString());
    }

    /**
     * While this fragment stays registered, a resend from EmailSentFragment on the same view model
     * also lands here; the tag lookup then stops a second copy being added.
     */
    private void showEmailSentFragment() {
        FragmentManager fm = getFragmentManager();
        final String tag = "email_sent_fragment";
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new EmailSentFragment();
            Bundle arg = new Bundle();
            // Reads the field when the status arrives, and passes it under the "email" key that
            // EmailSentFragment reads.
            arg.putString("email", emailField.getText().toString());
            fragment.setArguments(arg);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, fragment, tag);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } else {
            Log.i("ConfirmInvitationFragment", "showEmailSentFragment: already attached");
        }
    }

    private Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Only a sent email moves on; a failed resend shows the error.
            if (sender == viewModel.getResendStatus()) {
                // Every status other than SUCCESS, null included, takes the error branch.
                if (viewModel.getResendStatus().get() == OnBoardingViewModel.OperationStatus.SUCCESS) {
                    showEmailSentFragment();
                } else {
                    showError();
                }
            }
        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checked on every edit, so clearing or breaking the address disables the button
            // again.
            sendButton.setEnabled(InputValidator.isEmail(s.toString()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void showError() {
        MXAlertDialog.showTitledMessageDialog(getActivity(),
                getString(R.string.Something_went_wrong),
                getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue),
                R.string.OK,
                new MXAlertDialog.ActionCallback() {
                    @Override
                    public void onAction() {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_link) {
            AppUiUtils.hideSoftKeyboard(getContext(), emailField);
            submitEmail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_confirm_invitation, container, false);
        // The background takes the branding color.
        rootView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendButton = view.findViewById(R.id.btn_send_link);
        sendButton.setOnClickListener(this);
        // Starts disabled; only a valid edit enables it.
        sendButton.setEnabled(false);
        emailField = view.findViewById(R.id.et_email);
        emailField.addTextChangedListener(emailWatcher);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope shares the resend status with EmailSentFragment.
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.getResendStatus().addOnPropertyChangedCallback(propertyCallback);
        MEPClientInternal.clearSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached because the view model outlives this fragment.
        viewModel.getResendStatus().removeOnPropertyChangedCallback(propertyCallback);
    }
}
