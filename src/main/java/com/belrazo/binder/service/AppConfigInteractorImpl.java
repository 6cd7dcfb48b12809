/*
 * Wraps SDK requests for web app configuration. fetchAppConfig sends a READ_APP_CONFIG request for
 * a web app id and builds a WebAppInfo from the reply. checkExists reuses that fetch and reduces
 * the answer to a Boolean from isM0App. getSessionId reads the "webapp_id" value for the current
 * org, taken from MyProfileInteractorImpl's instance, and keeps it in a per-instance map. The SDK
 * is taken from SdkHolder once, when the object is created. If it was null, fetchAppConfig throws,
 * while getSessionId returns null and stores nothing.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.WebAppInfo;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppConfigInteractorImpl implements SessionStore {
    private BinderSdkApi sdk = SdkHolder.getSdk();
    /**
     * Holds only the "webapp_id" key. Once an entry exists, later calls return it without asking
     * the SDK again, so a changed value is not seen by this instance.
     */
    private Map<String, Object> cache = new HashMap();

    @Override
    public void checkExists(String sessionId, final Callback<Boolean> callback) {
        Log.d("AppConfigInteractorImpl", "isM0App(), webAppId={}", sessionId);
        fetchAppConfig(sessionId, new Callback<WebAppInfo>() {
            @Override
            public void onCompleted(WebAppInfo response) {
                Log.d("AppConfigInteractorImpl", "isM0App() onCompleted, resposne={}", response.toString());
                Callback<Boolean> listener = callback;
                if (listener != null) {
                    // True only when a WebAppInfo arrived and its isM0App flag is set.
                    listener.onCompleted(Boolean.valueOf(response != null && response.isM0App()));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w("AppConfigInteractorImpl", "isM0App() onError, errorCode={}, message={}", errorCode, errorMsg);
                Callback<Boolean> listener = callback;
                if (listener != null) {
                    // Fetch errors reach the caller with the code and message unchanged.
                    listener.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Returns null when MyProfileInteractorImpl has no instance, and that null is then passed to
     * the SDK as the org argument.
     */
    private String getCurrentOrgId() {
        BinderService service = MyProfileInteractorImpl.getInstance();
        if (service != null) {
            return service.getOrgId();
        }
        return null;
    }

    /**
     * Asynchronous: the callback later gets either onCompleted with a WebAppInfo or onError with
     * the response's code and description. A null callback is allowed and the result is then
     * dropped. A null SDK makes this throw IllegalStateException at once, before anything is sent.
     */
    public void fetchAppConfig(String webAppId, final Callback<WebAppInfo> callback) {
        Log.d("AppConfigInteractorImpl", "fetchAppConfig(), webAppId={}", webAppId);
        if (this.sdk != null) {
            SdkRequest reqFetchApp = new SdkRequest("READ_APP_CONFIG");
            // Each fetch gets a fresh random UUID as its request id, so concurrent fetches do not
            // share an id.
            reqFetchApp.setRequestId(UUID.randomUUID().toString());
            reqFetchApp.putData("webapp_id", webAppId);
            this.sdk.sendRequest(reqFetchApp, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String believeId) {
                    Log.d("AppConfigInteractorImpl", "fetchAppConfig, response={}", response.toString());
                    if (response.isSuccess()) {
                        JsonWrapper data = response.getData();
                        // Client id, id, name and the "is_universal" flag all come from the
                        // response data, not from the webAppId argument.
                        WebAppInfo meet = new WebAppInfo(data.getString("webapp_client_id"), data.getString("webapp_id"), data.getString("webapp_name"), data.getBoolean("is_universal"));
                        Callback<WebAppInfo> listener = callback;
                        if (listener != null) {
                            listener.onCompleted(meet);
                            return;
                        }
                        return;
                    }
                    Callback<WebAppInfo> listener2 = callback;
                    if (listener2 != null) {
                        listener2.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
            return;
        }
        throw new IllegalStateException("The SDK must not be null");
    }

    @Override
    public String getSessionId() {
        String webAppId;
        // containsKey is used rather than a null check on get, so a stored null is returned
        // without querying the SDK again.
        if (this.cache.containsKey("webapp_id")) {
            webAppId = (String) this.cache.get("webapp_id");
        } else {
            webAppId = null;
            if (this.sdk != null) {
                webAppId = this.sdk.getStringValue(getCurrentOrgId(), "", "webapp_id");
                // The value is stored even when it is null, which ends further SDK lookups for
                // this instance.
                this.cache.put("webapp_id", webAppId);
            }
        }
        Log.d("AppConfigInteractorImpl", "getWebAppId(), return {}", webAppId);
        return webAppId;
    }
}
