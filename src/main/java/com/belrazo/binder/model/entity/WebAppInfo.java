package com.belrazo.binder.model.entity;

/**
 * A web app's configuration as the server reads it back: client id, app id, name and whether it
 * is a universal (M0) app.
 */
public class WebAppInfo {
    private final String clientId;
    private final String appId;
    private final String name;
    private final boolean universal;

    public WebAppInfo(String clientId, String appId, String name, boolean universal) {
        this.clientId = clientId;
        this.appId = appId;
        this.name = name;
        this.universal = universal;
    }

    public boolean isM0App() {
        return universal;
    }

    @Override
    public String toString() {
        return "WebAppInfo{clientId='" + clientId + "', appId='" + appId + "', name='" + name
                + "', universal=" + universal + "}";
    }
}
