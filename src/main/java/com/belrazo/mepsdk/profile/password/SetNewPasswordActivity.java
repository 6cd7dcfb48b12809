package com.belrazo.mepsdk.profile.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.mepsdk.R;

/**
 * Sets a new password from a reset link: the link's token authorises the change.
 */
public class SetNewPasswordActivity extends BaseActivity implements SetNewPasswordFragment.OnPasswordResetListener {
    private static final String EXTRA_TOKEN = "extra_reset_token";

    public static void start(Activity activity, String token) {
        Intent intent = new Intent(activity, SetNewPasswordActivity.class);
        intent.putExtra(EXTRA_TOKEN, token);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        if (savedInstanceState == null) {
            SetNewPasswordFragment fragment = SetNewPasswordFragment.newInstanceWithToken(
                    getIntent().getStringExtra(EXTRA_TOKEN), this);
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment).commit();
        }
    }

    @Override
    public void onResult(boolean success) {
        Toast.makeText(SetNewPasswordActivity.this, success
                ? R.string.Your_password_was_successfully_updated
                : R.string.Code_is_no_longer_valid_Please_request_a_new_code_to_continue,
                Toast.LENGTH_LONG).show();
        finish();
    }
}
