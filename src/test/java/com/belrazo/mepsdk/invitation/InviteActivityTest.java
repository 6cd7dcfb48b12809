package com.belrazo.mepsdk.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.chat.ContactPickerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void pickedInviteesGoBackToTheMeetEditor() throws Exception {
        TestSession.signIn();
        // as the meet editor opens it
        InviteActivity invite = TestSession.start(Robolectric.buildActivity(InviteActivity.class,
                InviteActivity.createIntent(RuntimeEnvironment.getApplication(), null, true, false)));
        TestSession.settle(1);
        ContactPickerFragment picker = TestSession.find(invite, ContactPickerFragment.class);
        assertNotNull(picker);
        assertNotNull(picker.getView());
        assertTrue(picker.getArguments().getBoolean("invite_support_email"));

        List<ContactInfo> picked = new ArrayList<>();
        picked.add(new ContactInfo<>("ann@example.com"));
        invite.onContactsSelected(picked);
        assertTrue(invite.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        Intent result = shadowOf(invite).getResultIntent();
        assertEquals(1, result.getParcelableArrayListExtra("contacts").size());
    }
}
