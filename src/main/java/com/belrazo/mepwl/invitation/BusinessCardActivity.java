/*
 * Hosts the business card screen for an invitation token. createIntent packs the token, the
 * stage's group and member ids and a QR flag into extras; handleIntent, run on both create and new
 * intents, rebuilds an optional Stage and replaces the container's fragment with a fresh
 * BusinessCardFragment. Back presses go to that fragment first when it handles them.
 */
package com.belrazo.mepwl.invitation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.mepwl.R;

public class BusinessCardActivity extends AppCompatActivity {

    public static Intent createIntent(final Context context, final String token, final Stage entity, boolean isQrCode) {
        Intent intent = new Intent(context, BusinessCardActivity.class);
        intent.putExtra("token", token);
        // With no stage only the token and flag are stored, so the screen later shows the
        // invalid-link page.
        if (entity != null) {
            intent.putExtra("group_id", entity.getGroupId());
            intent.putExtra("member_id", entity.getId());
        }
        intent.putExtra("is_qr_code", isQrCode);
        return intent;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseActivity.BackPressHandler) {
            // handleBackPress returning true means the fragment consumed the press by showing its
            // leave dialog, so the activity stays.
            if (!((BaseActivity.BackPressHandler) fragment).handleBackPress()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_activity_business_card);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        String token = intent.getStringExtra("token");
        // A missing or empty token closes the screen at once, before any fragment is added.
        if (TextUtils.isEmpty(token)) {
            finish();
            return;
        }
        String group_id = intent.getStringExtra("group_id");
        String member_id = intent.getStringExtra("member_id");
        boolean isQrCode = intent.getBooleanExtra("is_qr_code", false);
        // Both ids must be non-empty to rebuild the stage; one without the other yields null.
        showBusinessCard(token, !TextUtils.isEmpty(group_id) && !TextUtils.isEmpty(member_id)
                ? new Stage(group_id, member_id) : null, isQrCode);
    }

    private void showBusinessCard(final String token, final Stage entity, boolean isQrCode) {
        BusinessCardFragment fragment = BusinessCardFragment.newInstance(token, entity, isQrCode);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops any earlier card, so a new intent shows only the newest token.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }
}
