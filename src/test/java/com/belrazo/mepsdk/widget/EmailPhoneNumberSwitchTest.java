package com.belrazo.mepsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailPhoneNumberSwitchTest {

    @Test
    public void settingTheStateTellsTheListenerAndTheLinkOffersTheOtherField() {
        EmailPhoneNumberSwitch emailPhoneSwitch = new EmailPhoneNumberSwitch(RuntimeEnvironment.application);
        final List<Boolean> reported = new ArrayList<>();
        emailPhoneSwitch.setOnSelectedListener(new EmailPhoneNumberSwitch.OnSelectedListener() {
            @Override
            public void onSwitched(boolean phoneSelected) {
                reported.add(phoneSelected);
            }
        });

        emailPhoneSwitch.setUseEmail(true);
        assertTrue(emailPhoneSwitch.isPhoneSelected());
        assertTrue(emailPhoneSwitch.isEmailSelected());
        assertEquals(RuntimeEnvironment.application.getString(R.string.mep_use_email), emailPhoneSwitch.getText().toString());

        emailPhoneSwitch.setPhoneSelected(false);
        assertFalse(emailPhoneSwitch.isEmailSelected());
        assertEquals(RuntimeEnvironment.application.getString(R.string.mep_use_phone_number), emailPhoneSwitch.getText().toString());
        assertEquals(2, reported.size());
        assertTrue(reported.get(0));
        assertFalse(reported.get(1));
    }

    @Test
    public void visibleRowsOfAGroupGetOuterBordersAndInnerDividers() {
        MXCommonItemLayout first = new MXCommonItemLayout(RuntimeEnvironment.application);
        MXCommonItemLayout hidden = new MXCommonItemLayout(RuntimeEnvironment.application);
        MXCommonItemLayout last = new MXCommonItemLayout(RuntimeEnvironment.application);
        hidden.setVisibility(View.GONE);

        MiscUtils.updateItemCorners(first, hidden, last);
        assertEquals(View.VISIBLE, first.topBorder.getVisibility());
        assertEquals(View.VISIBLE, first.divider.getVisibility());
        assertEquals(View.GONE, first.bottomBorder.getVisibility());
        assertEquals(View.GONE, last.topBorder.getVisibility());
        assertEquals(View.VISIBLE, last.bottomBorder.getVisibility());
        assertEquals(View.GONE, hidden.topBorder.getVisibility());

        // a single visible row is framed on both sides
        last.setVisibility(View.GONE);
        MiscUtils.updateItemCorners(first, hidden, last);
        assertEquals(View.VISIBLE, first.topBorder.getVisibility());
        assertEquals(View.VISIBLE, first.bottomBorder.getVisibility());
    }
}
