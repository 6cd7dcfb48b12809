package com.belrazo.mepwl.umeng;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.core.GroupManager;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.shadows.StandInServer;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The manifest's Application as each Robolectric test gets it: Robolectric takes "Test" + its
 * name from the test class path. On a device each start is a new process; here statics outlive a
 * test. So after each test the user is signed out, the program's own SDK is put back where a test
 * set up its own, a group load whose answer was lost with the test's main looper is forgotten,
 * and the stand-ins forget what they were sent.
 */
public class TestUmWLApp extends UmWLApp implements TestLifecycleApplication {
    private static BinderSdkApi programSdk;

    @Override
    public void onCreate() {
        super.onCreate();
        if (programSdk == null) {
            programSdk = SdkHolder.getSdk();
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Field held = SdkHolder.class.getDeclaredField("sdk");
            held.setAccessible(true);
            held.set(null, programSdk);
            if (MEPClient.isLinked()) {
                MEPClient.localUnlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
                shadowOf(Looper.getMainLooper()).idle();
            }
            GroupManager groups = SessionManager.getInstance().getBinderStore();
            if (groups != null) {
                Field requesting = GroupManager.class.getDeclaredField("requesting");
                requesting.setAccessible(true);
                requesting.setBoolean(groups, false);
                Field pending = GroupManager.class.getDeclaredField("pendingCallbacks");
                pending.setAccessible(true);
                ((List<?>) pending.get(groups)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowMxBinderSdkCoreWrapper.reset();
        StandInServer.reset();
    }
}
