package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK core's database password, kept through the device's keystore, as the app hands the core its key chain. */
@RunWith(RobolectricTestRunner.class)
public class DbPassKeyChainTest {

    @Test
    public void aStoredDatabasePasswordIsReadBackOnTheNextStart() {
        assertTrue(new DbPassKeyChain(RuntimeEnvironment.getApplication()).setDbPass("user1.db", "s3cret"));
        assertEquals("s3cret", new DbPassKeyChain(RuntimeEnvironment.getApplication()).getDbPass("user1.db"));
    }
}
