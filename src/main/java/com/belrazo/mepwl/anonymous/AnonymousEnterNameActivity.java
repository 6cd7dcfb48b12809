package com.belrazo.mepwl.anonymous;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Joins a meeting as a guest: the user gives the name (and email) that the meeting shows.
 */
public class AnonymousEnterNameActivity extends AppCompatActivity {
    private static final String EXTRA_MEET_ID = "meet_id";

    private EditText nameView;
    private EditText emailView;

    public static void start(Context context, String meetId, UserBinder userBinder) {
        Intent intent = new Intent(context, AnonymousEnterNameActivity.class);
        intent.putExtra(EXTRA_MEET_ID, meetId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_activity_anonymous_enter_name);
        nameView = findViewById(R.id.anonymous_name);
        emailView = findViewById(R.id.anonymous_email);
        findViewById(R.id.anonymous_join).setOnClickListener(v -> join());
    }

    private void join() {
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameView.setError(getString(R.string.Your_name));
            return;
        }
        ProgressHud.show(this, getString(R.string.Joining));
        MEPClient.joinMeetAnonymously(getIntent().getStringExtra(EXTRA_MEET_ID), name,
                emailView.getText().toString().trim(), null, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        ProgressHud.dismiss();
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ProgressHud.dismiss();
                        MXAlertDialog.showMessageDialog(AnonymousEnterNameActivity.this,
                                getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
                    }
                });
    }
}
