package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void myProfileOpensDetailsAndChangePassword() throws Exception {
        MainActivity home = TestSession.startHome();
        ProfileFragment profile = TestSession.find(home, ProfileFragment.class);
        assertNotNull(profile);
        View root = profile.getView();

        // a password sign-in (no SSO) offers to change the password
        View changePassword = root.findViewById(R.id.profile_change_password);
        assertEquals(View.VISIBLE, changePassword.getVisibility());
        changePassword.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        ChangePasswordActivity password = TestSession.start(Robolectric.buildActivity(ChangePasswordActivity.class, next));
        assertNotNull(password.getSupportFragmentManager().getFragments());

        root.findViewById(R.id.profile_abstract_group).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileDetailsActivity.class.getName(), next.getComponent().getClassName());
        ProfileDetailsActivity details = TestSession.start(Robolectric.buildActivity(ProfileDetailsActivity.class, next));
        TestSession.settle(1);
        assertNotNull(TestSession.find(details, ProfileDetailFragment.class));
    }
}
