/*
 * Shows a new-password field and a change button; the MXPasswordView reports whether the entry
 * meets the current rules, which enables or disables the button. When the view is created, the
 * fragment asks its listener for password rules, and the host later pushes them in through
 * setPasswordRules. On click it hands the old password, taken from the "pwd" argument, and the
 * typed new password to the listener. setPresenter must be called before the view is created,
 * because onViewCreated calls the listener without a null check.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXPasswordView;

/**
 * The UI component to let user enter a new password to replace the current password.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener,
        MXPasswordView.OnPasswordVerifyListener {
    private MXPasswordView passwordView;
    private Button changeButton;

    private ChangePasswordListener listener;

    /**
     * Package-private; the hosting activity sets it for new fragments and again after recreation.
     */
    void setPresenter(ChangePasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_change_password, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow goes through the activity's back handling, so it follows the same
        // back-stack rules as the Back key.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.changePasswordToolbar);
            // The fragment's own toolbar replaces the activity's action bar, and the options menu
            // is enabled only when that action bar exists.
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar ab = appCompatActivity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        passwordView = (MXPasswordView) view.findViewById(R.id.password_view);
        passwordView.setHintText(BinderSdkController.getLocalizedString(R.string.Hint_New_Password));
        passwordView.setOnPasswordVerifyListener(this);

        changeButton = (Button) view.findViewById(R.id.changePasswordButton);
        changeButton.setOnClickListener(this);

        TextView changePasswordTextView2 = (TextView) view.findViewById(R.id.changePasswordTextView2);

        // Rules are requested on every view creation; until they arrive, the password view keeps
        // the rules it already has.
        listener.onPasswordRulesRequested();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.changePasswordButton) {
            // Without a server connection the click is ignored.
            if (!AppUiUtils.isConnectedToServer(getContext())) {
                return;
            }
            ToastUtil.hideKeyboardForView(getActivity(), passwordView);
            // The old password is the one verified earlier, placed in the arguments by the
            // activity.
            String oldPwd = getArguments().getString("pwd");
            listener.onPasswordChangeRequested(oldPwd, passwordView.getPassword());
        }
    }

    @Override
    public void onPasswordValid() {
        if (changeButton != null) {
            changeButton.setEnabled(true);
        }
    }

    @Override
    public void onPasswordInvalid() {
        if (changeButton != null) {
            changeButton.setEnabled(false);
        }
    }

    public void setPasswordRules(JsonWrapper passwordRules) {
        // Ignored when the view has not been created yet.
        if (passwordView != null) {
            passwordView.setPasswordRuleVos(passwordRules);
        }
    }

    interface ChangePasswordListener {
        void onPasswordChangeRequested(String oldPassword, String newPassword);

        void onPasswordRulesRequested();
    }
}
