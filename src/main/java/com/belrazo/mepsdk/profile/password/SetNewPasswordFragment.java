package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.service.AccountService;
import com.belrazo.binder.service.Callback;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

/**
 * Last step of a password reset: the new password, typed twice, is set with the verified code.
 * The listener learns whether it worked; false sends the user back for a new code.
 */
public class SetNewPasswordFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SetNewPasswordFragment";
    private static final String ARG_RESET_TOKEN = "reset_token";

    public interface OnPasswordResetListener {
        void onResult(boolean success);
    }

    private String account;
    private String verificationCode;
    private String resetToken;
    private boolean isPhone;
    private boolean changingPassword;
    private OnPasswordResetListener listener;

    private EditText passwordEdit;
    private EditText confirmEdit;
    private TextView errorView;

    /**
     * @param changingPassword true when a signed-in user changes the password from settings
     */
    public static SetNewPasswordFragment newInstanceWithAccount(String account, String verificationCode,
                                                                boolean isPhone, boolean changingPassword,
                                                                OnPasswordResetListener listener) {
        SetNewPasswordFragment fragment = new SetNewPasswordFragment();
        fragment.account = account;
        fragment.verificationCode = verificationCode;
        fragment.isPhone = isPhone;
        fragment.changingPassword = changingPassword;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * For the reset link from an email: the token from the link stands for the account and code.
     */
    public static SetNewPasswordFragment newInstanceWithToken(String token, OnPasswordResetListener listener) {
        SetNewPasswordFragment fragment = new SetNewPasswordFragment();
        fragment.resetToken = token;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putString(ARG_RESET_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_RESET_TOKEN)) {
            resetToken = args.getString(ARG_RESET_TOKEN);
        }
        if (listener == null && getActivity() instanceof OnPasswordResetListener) {
            listener = (OnPasswordResetListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_set_new_password, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = (TextView) view.findViewById(R.id.new_password_title);
        titleView.setText(changingPassword ? R.string.mep_change_password : R.string.mep_reset_password);
        passwordEdit = (EditText) view.findViewById(R.id.new_password_input);
        confirmEdit = (EditText) view.findViewById(R.id.new_password_confirm);
        errorView = (TextView) view.findViewById(R.id.new_password_error);
        view.findViewById(R.id.new_password_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password) || !password.equals(confirmEdit.getText().toString())) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        errorView.setVisibility(View.GONE);
        showProgress();
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "resetPassword: errorCode={}, message={}", errorCode, message);
                hideProgress();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        };
        AccountService accountService = InteractorFactory.getInstance().makeLoginInteractor();
        if (resetToken != null) {
            accountService.linkAccount(resetToken, password, callback);
        } else {
            accountService.updateAccountPhone(account, isPhone, verificationCode, password, callback);
        }
    }
}
