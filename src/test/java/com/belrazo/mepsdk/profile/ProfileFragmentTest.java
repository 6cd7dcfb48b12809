package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.core.SdkHolder;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.password.ChangePasswordFragment;
import com.belrazo.mepsdk.profile.presence.EditOooFragment;
import com.belrazo.mepsdk.profile.presence.EditPresenceActivity;
import com.belrazo.testing.Tap;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void changePasswordVerifiesTheCurrentPasswordFirst() throws Exception {
        MainActivity home = TestSession.startHome();
        View root = TestSession.openSettingsTab(home);

        // a password sign-in (no SSO) offers to change the password
        Tap.tap(root.findViewById(R.id.profile_change_password));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        ChangePasswordActivity password = TestSession.start(Robolectric.buildActivity(ChangePasswordActivity.class, next));
        TestSession.settle(1);
        // the current password goes to the server, which accepts it, and the new one is asked
        EditText current = password.findViewById(R.id.verify_password_input);
        Tap.assertShows(current);
        current.setText("Secret-1");
        Tap.tap(password.findViewById(R.id.verify_password_next));
        TestSession.settle(1);
        String requests = ShadowMxBinderSdkCoreWrapper.getRequests().toString();
        assertTrue(requests, requests.contains("\"type\":\"VERIFY_PASSWORD\"") && requests.contains("\"password\":\"Secret-1\""));
        Tap.assertShows(TestSession.find(password, ChangePasswordFragment.class).getView());
    }

    @Test
    public void outOfOfficeShowsThatIAmAway() throws Exception {
        TestSession.signIn();
        String me = SdkHolder.getSdk().getUserId();
        // the server holds me out of office for the next day
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "presence_status", 400);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "ooo_start_time", System.currentTimeMillis() - 60000);
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "ooo_end_time", System.currentTimeMillis() + 86400000);
        MainActivity home = TestSession.start(Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())));
        TestSession.settle(2);
        shadowOf(home).clearNextStartedActivities();

        Tap.tap(TestSession.openSettingsTab(home).findViewById(R.id.profile_presence_ooo_group));
        EditPresenceActivity presence = TestSession.start(Robolectric.buildActivity(EditPresenceActivity.class,
                shadowOf(home).getNextStartedActivity()));
        TestSession.settle(1);
        SwitchCompat away = TestSession.find(presence, EditOooFragment.class).getView().findViewById(R.id.edit_ooo_status_switch);
        assertTrue(away.isChecked());
    }
}
