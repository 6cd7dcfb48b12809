package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.service.AccountService;
import com.belrazo.binder.service.Callback;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

/**
 * Asks for the code sent to an email address or a phone number, verifies it and hands the code
 * and the account's stage (null when the server names none) to the listener.
 */
public class VerifyCodeFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "VerifyCodeFragment";

    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_IS_PHONE = "is_phone";
    private static final String ARG_COUNTRY_CODE = "country_code";

    public interface VerifyCodeListener {
        void showAccount(String verificationCode, Stage stage);
    }

    private VerifyCodeListener listener;
    private String account;
    private boolean isPhone;
    private EditText codeEdit;
    private TextView errorView;

    public static VerifyCodeFragment newPhoneInstance(String phoneNumber, String countryCode, VerifyCodeListener listener) {
        return newInstance(phoneNumber, true, countryCode, listener);
    }

    public static VerifyCodeFragment newEmailInstance(String email, String countryCode, VerifyCodeListener listener) {
        return newInstance(email, false, countryCode, listener);
    }

    private static VerifyCodeFragment newInstance(String account, boolean isPhone, String countryCode,
                                                  VerifyCodeListener listener) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        args.putBoolean(ARG_IS_PHONE, isPhone);
        args.putString(ARG_COUNTRY_CODE, countryCode);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            if (getParentFragment() instanceof VerifyCodeListener) {
                listener = (VerifyCodeListener) getParentFragment();
            } else if (getActivity() instanceof VerifyCodeListener) {
                listener = (VerifyCodeListener) getActivity();
            }
        }
        if (getArguments() != null) {
            account = getArguments().getString(ARG_ACCOUNT);
            isPhone = getArguments().getBoolean(ARG_IS_PHONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_verify_code, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView accountView = (TextView) view.findViewById(R.id.verify_code_account);
        accountView.setText(account);
        codeEdit = (EditText) view.findViewById(R.id.verify_code_input);
        errorView = (TextView) view.findViewById(R.id.verify_code_error);
        view.findViewById(R.id.verify_code_submit).setOnClickListener(this);
        view.findViewById(R.id.verify_code_resend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.verify_code_submit) {
            verifyCode(codeEdit.getText().toString().trim());
        } else if (id == R.id.verify_code_resend) {
            resendCode();
        }
    }

    private void verifyCode(final String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        errorView.setVisibility(View.GONE);
        showProgress();
        Callback<Stage> callback = new Callback<Stage>() {
            @Override
            public void onCompleted(Stage stage) {
                hideProgress();
                if (listener != null) {
                    listener.showAccount(code, stage);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "verifyCode: errorCode={}, message={}", errorCode, message);
                hideProgress();
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        };
        AccountService accountService = InteractorFactory.getInstance().makeLoginInteractor();
        if (isPhone) {
            accountService.fetchAccountInfo(account, code, callback);
        } else {
            accountService.lookupAccount(account, code, callback);
        }
    }

    /**
     * Sends a new code to the same address and clears what was typed.
     */
    public void resendCode() {
        if (codeEdit != null) {
            codeEdit.setText(null);
        }
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "resendCode: sent");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "resendCode: errorCode={}, message={}", errorCode, message);
            }
        };
        AccountService accountService = InteractorFactory.getInstance().makeLoginInteractor();
        if (isPhone) {
            accountService.setAccountPriority(account, null, 2, callback);
        } else {
            accountService.setAccountStatus(account, null, 2, callback);
        }
    }
}
