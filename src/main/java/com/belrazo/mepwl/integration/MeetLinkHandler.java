/*
 * Recognises meet links by path and query, then passes the session code to a callback. isMeetLink
 * checks the path alone, canHandle checks action and session code, and handle forwards the code
 * without checking it again.
 */
package com.belrazo.mepwl.integration;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.util.Log;

/**
 * Handles meet links: action "join" or "view" with a session code.
 */
public final class MeetLinkHandler extends app.link.core.LinkHandler {

    private static final String TAG = "g";
    private final MeetCallback callback;

    public MeetLinkHandler(Uri uri, MeetCallback callback) {
        super(uri);
        this.callback = callback;
    }

    public static boolean isMeetLink(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path))
            return false;
        if (path.startsWith("/universal")) {
            // Drops the 10-character "/universal" prefix, so "/universal/meet" becomes "/meet";
            // the comparison below ignores case, so "/MEET" also matches.
            path = path.substring(10);
        }
        if (!"/meet".equalsIgnoreCase(path)) {
            Log.d(TAG, "This is not meet link, path[{}] not matched!", path);
            return false;
        }
        return true;
    }

    @Override
    public boolean canHandle() {
        String action = uri.getQueryParameter("action");
        // "join" must match exactly while "view" matches in any case; either one still needs a
        // non-empty session code.
        if ("join".equals(action) || "view".equalsIgnoreCase(action)) {
            String sessionCode = uri.getQueryParameter("sessioncode");
            return !TextUtils.isEmpty(sessionCode);
        } else {
            return false;
        }
    }

    @Override
    public void handle() {
        String sessionCode = uri.getQueryParameter("sessioncode");
        callback.onSession(sessionCode);
    }

    interface MeetCallback {
        void onSession(String s);
    }
}
