package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The app controller starts only once it knows its servers, then starts the SDK against them; the
 * app coming to the foreground reconnects the SDK and going to the background parks it; its
 * strings come from the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderSdkControllerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppProcess.resetSingletons();
        ShadowMxBinderSdkCoreWrapper.reset();
        SdkHolder.createSdk();
    }

    @After
    public void tearDown() {
        SdkHolder.getSdk().cleanup();
    }

    @Test
    public void startsWithServersAndReconnectsOnForeground() {
        BinderSdkController controller = BinderSdkController.getInstance();
        controller.initialize2(app);
        assertFalse(BinderSdkController.isInitialized());

        controller = AppProcess.start(app);
        assertTrue(BinderSdkController.isInitialized());
        assertEquals("OK", BinderSdkController.getLocalizedString(R.string.OK));
        assertEquals("ORIGINAL SIZE 2", BinderSdkController.getFormattedString(R.string.ORIGINAL_SIZE_x, "2"));

        controller.initInternalSdk(new BinderSdkCertConfig());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isSdkInitialized());
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequestTypes().contains("SUBSCRIBE_USER_STATE"));

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        assertTrue(types.contains("enter_foreground"));
        assertFalse(types.contains("app_background"));

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        types = ShadowMxBinderSdkCoreWrapper.getRequestTypes();
        assertTrue(types.contains("app_background"));
        assertEquals("SAVE_CACHE", types.get(types.size() - 1));
    }
}
