/*
 * Builds display names from first and last name parts and orders them by whether the last name
 * starts with a character in one of several CJK-related Unicode blocks. When no name results, it
 * falls back to other supplied strings.
 */
package com.belrazo.binder.util;

import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

public class NameUtils {
    public static boolean isCjkChar(final char ch) {
        boolean result = false;

        final Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(ch);

        // The block list also covers general punctuation and halfwidth/fullwidth forms, so a last
        // name starting with such a character is treated as CJK too.
        if ((unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) ||
                (unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) ||
                (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) ||
                (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) ||
                (unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) ||
                (unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION)) {
            result = true;
        }

        return result;
    }

    public static String joinName(String firstName, String lastName, String fallback, String fullName) {
        boolean isCjk;
        firstName = firstName != null ? firstName : "";
        lastName = lastName != null ? lastName : "";

        // Only the first character of the last name decides the order.
        if (!StringUtils.isEmpty(lastName)) {
            final char ch = lastName.charAt(0);
            isCjk = isCjkChar(ch);
        } else {
            isCjk = false;
        }

        // The built name replaces the fullName argument whenever either part is non-empty. The
        // argument is used only when both parts are empty.
        if (StringUtils.isNotEmpty(firstName) || StringUtils.isNotEmpty(lastName)) {
            // CJK names join as last name then first name, with no space. Others join as "first
            // last", trimmed on return, so first name "Ann" with an empty last name gives "Ann".
            if (isCjk) {
                fullName = String.format("%s%s", lastName, firstName);
            } else {
                fullName = String.format("%s %s", firstName, lastName);
            }
        }

        if (StringUtils.isEmpty(fullName)) {
            // Returns "" unless fallback passes StringUtils.isNotEmpty.
            return !StringUtils.isNotEmpty(fallback) ? "" : fallback;
        }

        return fullName.trim();
    }

    public static String joinNameWithFallback(String firstName, String lastName, String fallback, String fallback2, String fullName) {
        boolean isCjk;
        // Unlike joinName, a non-empty fullName argument wins here and the name parts are ignored.
        // The parts are joined only when fullName is empty.
        if (TextUtils.isEmpty(fullName)) {
            firstName = firstName != null ? firstName : "";
            lastName = lastName != null ? lastName : "";

            if (!TextUtils.isEmpty(lastName)) {
                final char ch = lastName.charAt(0);
                isCjk = NameUtils.isCjkChar(ch);
            } else {
                isCjk = false;
            }

            if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                if (isCjk) {
                    fullName = String.format("%s%s", lastName, firstName);
                } else {
                    fullName = String.format("%s %s", firstName, lastName);
                }
            }
        }

        // The fallbacks are tried in order, and the chosen one is returned untrimmed.
        if (TextUtils.isEmpty(fullName)) {
            if (!TextUtils.isEmpty(fallback)) {
                return fallback;
            } else if (!TextUtils.isEmpty(fallback2)) {
                return fallback2;
            } else {
                return "";
            }
        }


        return fullName.trim();
    }
}
