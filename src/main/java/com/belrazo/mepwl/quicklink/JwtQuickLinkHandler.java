/*
 * Gets a JWT for a quick link by passing the data's label as the message content to createJwt,
 * together with the fixed value 900000L. It then relays the token or the error to the callback, if
 * one is given. QuickLinkActionListener fills the label with a JSON payload before this runs.
 */
package com.belrazo.mepwl.quicklink;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class JwtQuickLinkHandler implements QuickLinkHandler {

    @Override
    public void generateLink(QuickLinkData data, final ApiCallback<String> callback) {
        String messageContent = data.getLabel();
        Log.i("JwtServiceProvider", "generateLink: {}", messageContent);
        MyProfileInteractorImpl.createJwt(
                900000L, messageContent,
                new Callback<String>() {

                    @Override
                    public void onCompleted(String jwtToken) {
                        if (callback != null) {
                            callback.onCompleted(jwtToken);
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
}
