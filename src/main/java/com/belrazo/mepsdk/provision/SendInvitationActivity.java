package com.belrazo.mepsdk.provision;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.util.Log;

/**
 * Invites one user by email or phone number: a client, a client from the timeline, an internal
 * user, or a client whose new chat opens once the invitation is sent.
 */
public class SendInvitationActivity extends BaseActivity {
    private static final String TAG = "SendInvitationActivity";
    private static final String EXTRA_MODE = "extra_send_invitation_mode";
    private static final String EXTRA_ADDRESS = "extra_send_invitation_address";
    private static final int MODE_CLIENT = 0;
    private static final int MODE_CLIENT_FROM_TIMELINE = 1;
    private static final int MODE_INTERNAL = 2;
    private static final int MODE_OPEN_RELATION_CHAT = 3;

    private int mode;
    private UserProvisionViewModel viewModel;

    public static Intent createClientIntent(Context context) {
        return createIntent(context, MODE_CLIENT);
    }

    /** Invites a client at the given email address or phone number, which the form shows filled in. */
    public static Intent createClientIntent(Context context, String address) {
        return createIntent(context, MODE_CLIENT).putExtra(EXTRA_ADDRESS, address);
    }

    public static Intent createClientFromTimelineIntent(Context context) {
        return createIntent(context, MODE_CLIENT_FROM_TIMELINE);
    }

    public static Intent createInternalUserIntent(Context context) {
        return createIntent(context, MODE_INTERNAL);
    }

    public static Intent createOpenRelationChatIntent(Context context) {
        return createIntent(context, MODE_OPEN_RELATION_CHAT);
    }

    private static Intent createIntent(Context context, int mode) {
        Intent intent = new Intent(context, SendInvitationActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        return intent;
    }

    private final Observable.OnPropertyChangedCallback statusCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            UserProvisionViewModel.InviteStatus status = viewModel.getStatus().get();
            if (status == UserProvisionViewModel.InviteStatus.SUCCESS) {
                onInvitationSent();
            } else if (status == UserProvisionViewModel.InviteStatus.FAILED) {
                Toast.makeText(SendInvitationActivity.this, R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_send_invitation);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_CLIENT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewModel = ViewModelProviders.of(this).get(UserProvisionViewModel.class);
        viewModel.getStatus().addOnPropertyChangedCallback(statusCallback);
        String address = getIntent().getStringExtra(EXTRA_ADDRESS);
        if (savedInstanceState == null) {
            if (ContactsFragment.isPhoneNumber(address)) {
                try {
                    viewModel.getPhoneNumber().setValue(PhoneNumberUtil.getInstance().parse(address, null));
                } catch (NumberParseException e) {
                    Log.w(TAG, "not a phone number: {}", address);
                }
            } else {
                viewModel.getEmail().set(address);
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, InputUserInfoFragment.newInstance(address == null, mode == MODE_INTERNAL))
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.getStatus().removeOnPropertyChangedCallback(statusCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mep_menu_send_invitation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send_invitation) {
            if (!viewModel.isFormValid()) {
                Toast.makeText(this, viewModel.getPhoneMode().getValue() ? R.string.phone_number_is_required : R.string.Incorrect_email,
                        Toast.LENGTH_SHORT).show();
            } else if (mode == MODE_INTERNAL) {
                viewModel.onNextInternal();
            } else {
                viewModel.onNext();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onInvitationSent() {
        Toast.makeText(this, R.string.Sent, Toast.LENGTH_SHORT).show();
        if (mode == MODE_OPEN_RELATION_CHAT || mode == MODE_CLIENT_FROM_TIMELINE) {
            String chatId = viewModel.getChatId();
            if (chatId != null) {
                MEPClient.openChat(chatId, 0, null);
            }
        }
        finish();
    }
}
