/*
 * Static, stateless helpers for signature files. One adds a .png extension when it is missing, one
 * picks a display name from a feed's signature files with a fallback, and one checks an int
 * against a fixed set of quality levels.
 */
package com.belrazo.binder.c.sign;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.SignatureFile;

public class SignatureUtils {

    /**
     * The check ignores case, so "sign.PNG" is returned unchanged and "sign" becomes "sign.png".
     * Null or empty input is returned as it is.
     */
    public static String appendPngExtension(String filename) {
        String result = filename;
        if (!TextUtils.isEmpty(filename)) {
            String lowerCaseFilename = filename.toLowerCase();
            if (!lowerCaseFilename.endsWith(".png")) {
                result = result + ".png";
            }
        }
        return result;
    }

    /**
     * Uses the feed signature file's own name first. Only when that name is empty does it fall
     * back to the original file's first-page name. A null feed, a null feed signature file or a
     * null final name all give "".
     */
    public static String getSignatureName(Feed feed) {
        String result = "";
        if (feed == null) {
            return result;
        }
        SignatureFile feedSignatureFile = feed.getFeedSignatureFile();
        if (feedSignatureFile == null) {
            return result;
        }
        result = feedSignatureFile.getName();
        if (TextUtils.isEmpty(result)) {
            SignatureFile originalSignatureFile = feed.getOriginalSignatureFile();
            if (originalSignatureFile != null && originalSignatureFile.getFirstPage() != null) {
                result = originalSignatureFile.getFirstPage().getName();
            }
        }
        return result == null ? "" : result;
    }

    /**
     * True only for 60, 70, 80, 90 or 100, so a value in between such as 75 is rejected.
     */
    public static boolean isQualityLevel(int qualityLevel) {
        return (qualityLevel == 60) ||
                (qualityLevel == 70) ||
                (qualityLevel == 80) ||
                (qualityLevel == 90) ||
                (qualityLevel == 100);
    }
}
