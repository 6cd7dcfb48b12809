package com.belrazo.mepsdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepsdk.internal.landing.MainActivity;

import com.belrazo.testing.Tap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    @Test
    public void supportMessageGoesOutByMailWithTheChosenCategory() throws Exception {
        // the profile's contact support
        MainActivity home = TestSession.startHome();
        shadowOf(home).clearNextStartedActivities();
        Tap.tap(TestSession.openSettingsTab(home).findViewById(R.id.profile_contact_support));
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup categories = support.findViewById(R.id.support_categories);
        assertEquals(3, categories.getChildCount());
        Tap.tap(categories.getChildAt(1));
        assertTrue(categories.getChildAt(1).isSelected());
        ((EditText) support.findViewById(R.id.support_message)).setText("The list is empty");
        Tap.tap(support.findViewById(R.id.support_send));

        Intent chooser = shadowOf(support).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(support.getString(R.string.mep_support_problem), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The list is empty"));
        assertTrue(support.isFinishing());
    }
}
