package com.belrazo.mepsdk.profile.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.ProfileDetailFragment;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.testing.Tap;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void editMyProfileSavesTheNameToTheServer() throws Exception {
        MainActivity home = TestSession.startHome();
        // the SDK marks the signed-in user as myself
        User2 me = MyProfileInteractorImpl.getInstance().getSettings();
        ShadowMxBinderSdkCoreWrapper.putProperty(me.getObjectId(), me.getId(), "is_myself", true);
        Tap.tap(TestSession.openSettingsTab(home).findViewById(R.id.profile_abstract_group));
        ProfileDetailsActivity details = TestSession.start(Robolectric.buildActivity(ProfileDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()));
        TestSession.settle(1);
        ProfileDetailFragment detail = TestSession.find(details, ProfileDetailFragment.class);
        View editButton = detail.getView().findViewById(R.id.profile_detail_edit);
        assertEquals(View.VISIBLE, editButton.getVisibility());
        Tap.tap(editButton);
        details.getSupportFragmentManager().executePendingTransactions();
        TestSession.settle(1);
        EditProfileFragment edit = TestSession.find(details, EditProfileFragment.class);
        assertNotNull(edit);

        View root = edit.getView();
        // with a name emptied, Save is off; with both names typed, it saves them
        View save = root.findViewById(R.id.btn_right_custom);
        EditText first = root.findViewById(R.id.edit_profile_first_name);
        Tap.assertShows(first);
        first.setText("");
        assertFalse(save.isEnabled());
        first.setText("Ann");
        EditText last = root.findViewById(R.id.edit_profile_last_name);
        Tap.assertShows(last);
        last.setText("Lee");
        Tap.tap(save);
        TestSession.settle(2);
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString(),
                ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("\"first_name\":\"Ann\""));
    }
}
