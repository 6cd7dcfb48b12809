/*
 * Picks a handler by the data's identity string: "app", "JWT" and "stonehage" get dedicated
 * handlers, and any other value gets the plain one. Matching is case-sensitive, and a null
 * identity makes the string switch throw.
 */
package com.belrazo.mepwl.quicklink;

import com.belrazo.mepsdk.dashboard.QuickLinkData;

public class QuickLinkHandlerFactory {

    public static QuickLinkHandler createHandler(QuickLinkData data) {
        switch (data.getIdentity()) {
            case "app":
                return new AppSchemeQuickLinkHandler();
            case "JWT":
                return new JwtQuickLinkHandler();
            case "stonehage":
                return new ServerTokenQuickLinkHandler();
            default:
                return new PlainQuickLinkHandler();
        }
    }
}
