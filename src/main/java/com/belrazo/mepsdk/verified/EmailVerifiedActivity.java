package com.belrazo.mepsdk.verified;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

/**
 * Shows a user's email address and that it has been verified.
 */
public class EmailVerifiedActivity extends BaseActivity {
    private static final String EXTRA_USER = "extra_user";

    public static void start(Activity activity, User2 user) {
        if (activity == null || user == null) {
            return;
        }
        Intent intent = new Intent(activity, EmailVerifiedActivity.class);
        intent.putExtra(EXTRA_USER, Parcels.wrap(MemberVO.fromUser(user)));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_email_verified);
        MemberVO memberVO = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_USER));
        User2 user = memberVO != null ? memberVO.toUser() : null;
        TextView emailView = (TextView) findViewById(R.id.email_verified_address);
        emailView.setText(user != null ? user.getEmail() : null);
    }
}
