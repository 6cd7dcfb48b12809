package com.belrazo.mepwl.quicklink;

import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;

import h.a0;
import h.e_2;
import h.f_2;
import h.v;
import h.y;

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
        if (linkData == null || TextUtils.isEmpty(linkData.getUrl())) {
            if (callback != null) {
                callback.onError(400, "invalid request");
            }
            return;
        }
        try {
            URL url = new URL(linkData.getUrl());
            String host = url.getHost();

            // exchange the access token for a link token on the link's host
            final v client = new v.b_2().a();
            final y request = new y.a_2()
                    .b("https://{{host}}/srltoken?moxtratoken={{token}}"
                            .replace("{{host}}", host).replace("{{token}}", token))
                    .a();
            client.a(request).a(new f_2() {
                @Override
                public void a(e_2 httpCall, IOException e) {
                    if (callback != null) {
                        callback.onError(401, "invalid access token");
                    }
                }

                @Override
                public void a(e_2 httpCall, a0 response) throws IOException {
                    if (callback != null) {
                        boolean success = false;
                        try {
                            String serverToken = new JSONObject(response.a().d()).optString("token");
                            if (!TextUtils.isEmpty(serverToken)) {
                                callback.onCompleted(linkData.getUrl().replace("$srltoken", serverToken));
                                success = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!success) {
                            callback.onError(401, "invalid access token");
                        }
                    }
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
