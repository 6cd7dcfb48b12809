/*
 * isNullOrEmpty is true for null or a zero-length string; a whitespace-only string counts as
 * non-empty.
 */
package com.belrazo.isdk.util;

public class StringUtil {

    public static boolean isNullOrEmpty(String str) {
        boolean result = false;

        if (str == null) {
            result = true;
        } else if (str.isEmpty()) {
            result = true;
        }

        return result;
    }
}
