/*
 * Turns quick link data into a link string delivered through an ApiCallback.
 */
package com.belrazo.mepwl.quicklink;

import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;

public interface QuickLinkHandler {

    void generateLink(QuickLinkData data, ApiCallback<String> callback);
}
