/*
 * Recognises password-change links and hands their token to a callback: canHandle accepts only the
 * exact action "changepass" with a non-empty token, and handle forwards that token.
 */
package com.belrazo.mepwl.integration;

import android.net.Uri;
import android.text.TextUtils;

public class ChangePasswordLinkHandler extends app.link.core.LinkHandler {

    private ChangePasswordCallback callback;

    public interface ChangePasswordCallback {
        void onToken(String s);
    }

    public ChangePasswordLinkHandler(Uri uri, ChangePasswordCallback callback) {
        super(uri);
        this.callback = callback;
    }

    @Override
    public void handle() {
        // With no callback the link is still accepted but nothing happens; the token is read again
        // here rather than kept from canHandle.
        if(callback != null){
            String token = uri.getQueryParameter("token");
            callback.onToken(token);
        }

    }

    @Override
    public boolean canHandle() {
        String action = uri.getQueryParameter("action");
        String token = uri.getQueryParameter("token");
        if( "changepass".equals(action) && !TextUtils.isEmpty(token)){
            return true;
        }

        return false;
    }
}
