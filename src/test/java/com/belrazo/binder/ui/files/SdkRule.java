package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the binder SDK against the native stand-in for one test and stops it afterwards; reads
 * back the requests the stand-in received and the holders posted on the default event bus, and
 * makes views that note the calls they get.
 */
public class SdkRule extends ExternalResource {

    /** The payload holders posted on the default event bus while the test runs. */
    public final List<PayloadHolder> posted = new ArrayList<>();

    private final Object receiver = new Object() {
        @Subscribe
        public void onHolder(PayloadHolder holder) {
            posted.add(holder);
        }
    };

    @Override
    protected void before() {
        ShadowMxBinderSdkCoreWrapper.reset();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkHolder.createSdk().initialize(RuntimeEnvironment.getApplication(), config);
        shadowOf(Looper.getMainLooper()).idle();
        DefaultHolders.getDefaultHolder().register(receiver);
    }

    @Override
    protected void after() {
        DefaultHolders.getDefaultHolder().unregister(receiver);
        SdkHolder.getSdk().cleanup();
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    /** Every request of the type that the stand-in received, oldest first. */
    public static List<JSONObject> requests(String type) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String request : ShadowMxBinderSdkCoreWrapper.getRequests()) {
            JSONObject json = new JSONObject(request);
            if (type == null || type.equals(json.optString("type"))) {
                found.add(json);
            }
        }
        return found;
    }

    /** The latest request of the type (any type for null); fails when there is none. */
    public static JSONObject last(String type) throws JSONException {
        List<JSONObject> found = requests(type);
        assertFalse(type + " not sent: " + ShadowMxBinderSdkCoreWrapper.getRequestTypes(), found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** A view of the interface that notes the name of each call made on it and answers null. */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    /** As recorder, and keeps the arguments of each call under its name (the latest call's). */
    public static <T> T recorder(Class<T> type, List<String> calls, Map<String, Object[]> args) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            calls.add(method.getName());
            args.put(method.getName(), a);
            return null;
        }));
    }
}
