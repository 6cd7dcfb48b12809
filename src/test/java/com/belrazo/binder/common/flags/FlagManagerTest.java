package com.belrazo.binder.common.flags;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrazo.common.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feature flags come from the boolean resources and can be switched off for the rest of the
 * process.
 */
@RunWith(RobolectricTestRunner.class)
public class FlagManagerTest {

    @Test
    public void flagsFollowTheirBooleanResourceUntilSwitchedOff() {
        Context context = RuntimeEnvironment.getApplication();
        FlagManager flags = FlagManager.getInstance();
        flags.setContext(context);

        assertTrue(context.getResources().getBoolean(R.bool.enable_action_sheet));
        assertFalse(context.getResources().getBoolean(R.bool.disable_telephony));
        assertTrue(flags.isEnabled(R.bool.enable_action_sheet));
        assertFalse(flags.isEnabled(R.bool.disable_telephony));

        flags.markOverridden(R.bool.enable_action_sheet);
        assertFalse(flags.isEnabled(R.bool.enable_action_sheet));
        // Switching one flag off leaves the others as their resources say.
        assertTrue(flags.isEnabled(R.bool.enable_bookmark));
        assertFalse(FlagManager.getInstance().isEnabled(R.bool.enable_action_sheet));
    }
}
