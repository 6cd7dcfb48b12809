package com.belrazo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Results of SDK callbacks, and linking through the embeddable ChatClient, for the sdk part's tests. */
public final class SdkTestSupport {
    public static final String DOMAIN = "127.0.0.1:18443";

    public final List<Object> results = new ArrayList<>();

    /** A callback that adds its result ("done" for none) or "error:code" to results. */
    public <T> ApiCallback<T> record() {
        return new ApiCallback<T>() {
            @Override
            public void onCompleted(T result) {
                results.add(result == null ? "done" : result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                results.add("error:" + errorCode);
            }
        };
    }

    public void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 80 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }

    /** Links with an access token as an embedding app does; results are left empty. */
    public ChatClientDelegate link() throws InterruptedException {
        ShadowMxBinderSdkCoreWrapper.reset();
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.linkWithAccessToken("tok", DOMAIN, this.<ChatClientDelegate>record());
        waitFor(1);
        ChatClientDelegate delegate = (ChatClientDelegate) results.get(0);
        results.clear();
        return delegate;
    }

    public static void unlink() {
        if (ChatClient.isLinked()) {
            ChatClientInternal.localUnlink(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    /** The last request of that type that the SDK stand-in received, or null. */
    public static JSONObject lastRequest(String type) throws Exception {
        List<String> requests = ShadowMxBinderSdkCoreWrapper.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            JSONObject json = new JSONObject(requests.get(i));
            if (type.equals(json.optString("type"))) {
                return json;
            }
        }
        return null;
    }
}
