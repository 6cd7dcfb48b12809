/*
 * Builds a link carrying a server-issued token. It fetches the user's access token, trades it for
 * a link token at the link's own host, and substitutes that token into the link URL. Errors reach
 * the callback as 401 for an empty access token, a failed request, an empty token or unparseable
 * JSON. A missing URL gives 400, and the access-token fetch's own code is passed through. Results
 * from the exchange arrive on OkHttp's callback thread, not the main thread.
 */
package com.belrazo.mepwl.quicklink;

import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerTokenQuickLinkHandler implements QuickLinkHandler {

    @Override
    public void generateLink(QuickLinkData data, ApiCallback<String> callback) {
        MyProfileInteractorImpl.getAccessToken(
                new Callback<String>() {
                    @Override
                    public void onCompleted(String token) {
                        if (!TextUtils.isEmpty(token)) {
                            resolveServerLink(data, token, callback);
                        } else {
                            if (callback != null) {
                                callback.onError(401, "invalid access token");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }
                });
    }

    private void resolveServerLink(
            final QuickLinkData linkData, String token, final ApiCallback<String> callback) {
        // Checked after the token fetch, so a missing URL still costs one access-token request.
        if (linkData == null || TextUtils.isEmpty(linkData.getUrl())) {
            if (callback != null) {
                callback.onError(400, "invalid request");
            }
            return;
        }
        try {
            URL url = new URL(linkData.getUrl());
            // Only the host is kept, so the exchange request always uses https on the default
            // port, whatever the link's scheme or port.
            String host = url.getHost();

            // exchange the access token for a link token on the link's host
            final OkHttpClient client = new OkHttpClient.Builder().build();
            // Fills the two placeholders by plain string replacement, with the token inserted as
            // is.
            final Request request = new Request.Builder()
                    .url("https://{{host}}/srltoken?moxtratoken={{token}}"
                            .replace("{{host}}", host).replace("{{token}}", token))
                    .build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call httpCall, IOException e) {
                    if (callback != null) {
                        callback.onError(401, "invalid access token");
                    }
                }

                @Override
                public void onResponse(Call httpCall, Response response) throws IOException {
                    if (callback != null) {
                        boolean success = false;
                        try {
                            // Reads the token field; optString gives an empty string when it is
                            // missing, which falls through to the error below.
                            String serverToken = new JSONObject(response.body().string()).optString("token");
                            if (!TextUtils.isEmpty(serverToken)) {
                                // Every "$srltoken" in the URL is replaced. For example, a URL
                                // ending "?t=$srltoken" with server token "abc" comes back ending
                                // "?t=abc". A URL without the placeholder comes back unchanged.
                                callback.onCompleted(linkData.getUrl().replace("$srltoken", serverToken));
                                success = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // success stays false for an empty token or bad JSON, so each such
                        // response yields exactly one onError.
                        if (!success) {
                            callback.onError(401, "invalid access token");
                        }
                    }
                }
            });
        } catch (MalformedURLException e) {
            // A malformed link URL is only printed here; the callback receives neither a result
            // nor an error.
            e.printStackTrace();
        }
    }
}
