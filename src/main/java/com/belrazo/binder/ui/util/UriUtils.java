/*
 * Converts a java.net.URL to an Android Uri by parsing its string form, returning null for a null
 * URL.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;

import java.net.URL;

public class UriUtils {

    public static Uri toUri(URL url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url.toString());
    }

}
