package com.belrazo.binder.common.flags;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.belrazo.common.framework.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Feature flags come from the boolean resources of the context that the program's start hands the
 * flag manager, and can be switched off for the rest of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class FlagManagerTest {

    @After
    public void forgetTheOverride() throws Exception {
        // The manager outlives this test: later tests must see the flag as its resource says.
        Field overrides = FlagManager.class.getDeclaredField("overrides");
        overrides.setAccessible(true);
        ((SparseArray<?>) overrides.get(FlagManager.getInstance())).remove(R.bool.enable_action_sheet);
    }

    @Test
    public void flagsFollowTheirBooleanResourceUntilSwitchedOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FlagManager flags = FlagManager.getInstance();
        // The program's start (MEPClient.initialize) hands the manager this run's application.
        Field held = FlagManager.class.getDeclaredField("context");
        held.setAccessible(true);
        assertSame(context, held.get(flags));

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
