package com.belrazo.mepsdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Test
    public void supportMessageGoesOutByMailWithTheChosenCategory() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ViewGroup categories = support.findViewById(R.id.support_categories);
        assertEquals(3, categories.getChildCount());
        categories.getChildAt(1).performClick();
        assertTrue(categories.getChildAt(1).isSelected());
        ((EditText) support.findViewById(R.id.support_message)).setText("The list is empty");
        support.findViewById(R.id.support_send).performClick();

        Intent chooser = shadowOf(support).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(support.getString(R.string.mep_support_problem), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The list is empty"));
        assertTrue(support.isFinishing());
    }
}
