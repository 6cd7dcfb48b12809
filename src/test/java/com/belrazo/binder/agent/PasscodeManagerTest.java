package com.belrazo.binder.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.service.BinderItemService;
import com.belrazo.binder.service.Callback;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.shadows.ShadowJniUiThreadUtil;
import com.belrazo.shadows.ShadowJniUiTimer;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A desktop agent's files sit behind its passcode: a passcode the user typed is kept for five
 * minutes and applied to the desktop, after that (or without one) the desktop's passcode is
 * cleared so the user is asked again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMxBinderSdkCoreWrapper.class, ShadowJniUiThreadUtil.class, ShadowJniUiTimer.class},
        instrumentedPackages = {"com.belrazo.isdk", "com.belrazo.binder.agent"})
public class PasscodeManagerTest {
    private final List<String> applied = new ArrayList<>();
    private final List<Device> cleared = new ArrayList<>();

    private final BinderItemService service = new BinderItemService() {
        @Override
        public String getName() {
            return "agents";
        }

        @Override
        public void loadItems(Callback<List<Device>> callback) {
        }

        @Override
        public void fetchFolder(Folder2 folder2, FolderCallback callback) {
        }

        @Override
        public void fetchItems(User2 user2, ItemListCallback callback) {
        }

        @Override
        public void delete(Device device) {
            cleared.add(device);
        }

        @Override
        public void rename(Device device, String newName) {
            applied.add(newName);
        }

        @Override
        public void moveItem(Device item, Folder2 source, String newName, Callback<Void> callback) {
        }

        @Override
        public void refresh(Device device, ItemCallback callback) {
        }

        @Override
        public void cleanup() {
        }
    };

    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkHolder.createSdk().initialize(RuntimeEnvironment.getApplication(), config);
    }

    @After
    public void tearDown() {
        SdkHolder.getSdk().cleanup();
    }

    private Device desktop(String id, String name, boolean hasPasscode) {
        ShadowMxBinderSdkCoreWrapper.putProperty("A1", id, "name", name);
        ShadowMxBinderSdkCoreWrapper.putProperty("A1", id, "has_passcode", hasPasscode);
        Device device = new Device();
        device.setObjectId("A1");
        device.setEntityId(id);
        return device;
    }

    @Test
    public void typedPasscodeUnlocksTheDesktopUntilItExpires() {
        Device desktop = desktop("D1", "Office PC", true);
        PasscodeManager manager = new PasscodeManager(desktop, service);

        // nothing typed yet: the desktop's passcode is cleared and the user is asked
        assertTrue(manager.tryUnlock());
        assertEquals(1, cleared.size());

        manager.savePasscode("1234");
        assertFalse(manager.isUnlocked());
        manager.updateVerified(true);
        assertTrue(manager.isUnlocked());
        assertFalse(manager.tryUnlock());
        assertEquals("1234", applied.get(0));

        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        assertNull(manager.getCachedPasscode());
        assertTrue(manager.tryUnlock());
        assertEquals(2, cleared.size());
        assertEquals(1, applied.size());
    }

    @Test
    public void rejectedPasscodeLocksAndOpenDesktopsNeedNone() {
        PasscodeManager manager = new PasscodeManager(desktop("D2", "Laptop", true), service);
        manager.savePasscode("0000");
        manager.updateVerified(false);
        assertFalse(manager.isUnlocked());
        // the cache is shared by desktop name
        assertEquals("0000", new PasscodeManager(desktop("D3", "Laptop", true), service).getCachedPasscode());

        PasscodeManager open = new PasscodeManager(desktop("D4", "Kiosk", false), service);
        assertTrue(open.isUnlocked());
        assertFalse(open.tryUnlock());
        assertTrue(cleared.isEmpty());
        assertTrue(applied.isEmpty());
    }
}
