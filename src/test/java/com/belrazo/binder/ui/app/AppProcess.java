package com.belrazo.binder.ui.app;

import android.app.Application;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.sdk.common.SDKBizServerFactory;

import java.lang.reflect.Field;

/**
 * Starts the app controller as the SDK's start does (application, flags, servers, then the
 * controller's initialization), in a fresh process: the process-wide controller and foreground
 * tracker of an earlier test are dropped first, so each test's application gets its own.
 */
public final class AppProcess {
    /** The stand-in server on this machine, as the application itself is set up. */
    public static final String SERVER = "127.0.0.1:18443";

    private AppProcess() {
    }

    public static void resetSingletons() {
        clearStatic(BinderSdkController.class, "instance");
        clearStatic(ForegroundTracker.class, "instance");
    }

    public static BinderSdkController start(Application app) {
        resetSingletons();
        BinderSdkController controller = BinderSdkController.getInstance();
        controller.setApplication(app);
        FlagManager.getInstance().setContext(app);
        controller.setBizServerFactory(new SDKBizServerFactory(SERVER));
        controller.initializeWithApplication();
        return controller;
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
