/*
 * Returns the link's URL unchanged through the callback before generateLink returns, and does
 * nothing when the callback is null.
 */
package com.belrazo.mepwl.quicklink;

import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;

public class PlainQuickLinkHandler implements QuickLinkHandler {

    @Override
    public void generateLink(QuickLinkData data, ApiCallback<String> callback) {
        if (callback != null) {
            callback.onCompleted(data.getUrl());
        }
    }
}
