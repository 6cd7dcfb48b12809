package com.belrazo.mepsdk.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

/**
 * Hosts the channel picker (SelectChannelFragment) for inviting a client over a social channel.
 * The send action appears once the fragment reports valid input, and is disabled while sending.
 */
public class CreateSocialChannelActivity extends BaseActivity implements SocialContract.Listener {
    private static final String EXTRA_CLIENT = "extra_client";
    private static final String EXTRA_SHOW_CHANNEL = "extra_show_belrazo_channel";

    private SocialContract channelPicker;
    private boolean sendVisible;
    private boolean sending;

    public static Intent createIntent(Context context, User2 client, boolean showBelrazoChannel) {
        Intent intent = new Intent(context, CreateSocialChannelActivity.class);
        if (client != null) {
            MemberVO memberVO = new MemberVO();
            memberVO.setUser(client);
            intent.putExtra(EXTRA_CLIENT, Parcels.wrap(memberVO));
        }
        intent.putExtra(EXTRA_SHOW_CHANNEL, showBelrazoChannel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_send_invitation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        if (fragment == null) {
            MemberVO memberVO = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_CLIENT));
            fragment = SelectChannelFragment.newInstance(memberVO != null ? memberVO.toUser() : null,
                    getIntent().getBooleanExtra(EXTRA_SHOW_CHANNEL, false));
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment).commit();
        }
        channelPicker = (SocialContract) fragment;
        channelPicker.setListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mep_menu_send_invitation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_send_invitation);
        item.setVisible(sendVisible);
        item.setEnabled(!sending);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send_invitation) {
            channelPicker.close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(ChannelAdapter.ChannelItem channelItem) {
        invalidateOptionsMenu();
    }

    // true while the invitation is being sent
    @Override
    public void setChecked(boolean checked) {
        sending = checked;
        invalidateOptionsMenu();
    }

    @Override
    public void setVisible(boolean visible) {
        sendVisible = visible;
        invalidateOptionsMenu();
    }
}
