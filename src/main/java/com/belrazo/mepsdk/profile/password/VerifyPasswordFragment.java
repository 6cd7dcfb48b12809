package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.mepsdk.R;

/**
 * First step of changing the password: the user types the current password, or goes to reset it.
 */
public class VerifyPasswordFragment extends BaseFragment implements View.OnClickListener {

    public interface VerifyPasswordListener {
        void onVerifyPassword(String pwd);

        void onBack();

        void onForgotPassword();
    }

    private VerifyPasswordListener listener;
    private EditText passwordEdit;
    private TextView errorView;

    public void setListener6(VerifyPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_verify_password, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordEdit = (EditText) view.findViewById(R.id.verify_password_input);
        errorView = (TextView) view.findViewById(R.id.verify_password_error);
        view.findViewById(R.id.verify_password_next).setOnClickListener(this);
        view.findViewById(R.id.verify_password_forgot).setOnClickListener(this);
        view.findViewById(R.id.verify_password_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.verify_password_next) {
            errorView.setVisibility(View.GONE);
            listener.onVerifyPassword(passwordEdit.getText().toString());
        } else if (id == R.id.verify_password_forgot) {
            listener.onForgotPassword();
        } else if (id == R.id.verify_password_back) {
            listener.onBack();
        }
    }

    /**
     * The current password was wrong.
     */
    public void showPasswordError() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
