// Stand-in for Umeng push's PushAgent (not served): no push service is reachable, so registering,
// enabling and disabling report failure and no message is ever delivered.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final String UNAVAILABLE = "push service unavailable";
    private static PushAgent instance;

    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;
    private String resourcePackageName;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", UNAVAILABLE);
    }

    public void enable(IUmengCallback callback) {
        callback.onFailure("-1", UNAVAILABLE);
    }

    public void disable(IUmengCallback callback) {
        callback.onFailure("-1", UNAVAILABLE);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }
}
