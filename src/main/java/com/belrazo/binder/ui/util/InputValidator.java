/*
 * Holds string helpers and regex checks for user input. isUrl accepts text matching a general URL
 * pattern unless it is also an email address or a view, meeting or room link on the app's own
 * server. The server patterns are compiled on each call from the domain that BinderSdkController
 * reports, with the scheme stripped by getServerHost.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkController;

import java.util.regex.Pattern;

public class InputValidator {
    private static final Pattern URL_PATTERN = Pattern
            .compile(
                    "^((https|http)?://)?(([0-9]{1,3}\\.){3}[0-9]{1,3}|([0-9a-z_!~*'()-]+\\.)*([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\.[a-z]{2,6})" +
                            "(:[0-9]{1,5})?((/?)|(/[0-9a-z_!~*'().;?:@&=+$,%#-]+)+/?)$",
                    Pattern.CASE_INSENSITIVE);
    public static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[_a-zA-Z0-9\\-']+(\\.[_a-zA-Z0-9\\-']+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,})$");

    public static String emptyIfBlank(String str) {
        if (isBlank(str)) {
            return "";
        }
        return str;
    }

    public static String getEmailPrefix(String email) {
        if (!TextUtils.isEmpty(email)) {
            // Exactly one @ is required: a@b gives a, while a@b@c splits into three parts and
            // gives an empty string.
            String[] split = email.split("@");
            if (split != null && split.length == 2) {
                return split[0];
            }
        }
        return "";
    }

    public static String getFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // With no slash, lastSlashIndex returns -1, so substring(0) returns the whole name;
        // dir/a.txt gives a.txt.
        return fileName.substring(lastSlashIndex(fileName)+1);
    }

    public static int lastSlashIndex(String fileName) {
        if (fileName == null) {
            return -1;
        }
        return fileName.lastIndexOf("/");
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Checks whether the url is a shared view link on the server host.
     */
    private static boolean isViewUrl(String url) {
        String baseMeetUrl = getServerHost();
        // The view link code must be 50 to 60 letters or digits after /#view, /#/view or /v.
        int max = 60;
        int min = 50;

        Pattern queryMeetPattern = Pattern.compile("^((https|http)://)?" + baseMeetUrl + "(/[a-zA-Z0-9]*)?" +
                "(/#view|/#/view|/v)/[a-zA-Z0-9]{" + min + "," + max + "}$");
        return queryMeetPattern.matcher(url).matches();
    }

    /**
     * Checks whether the url is a meeting or room link on the server host.
     */
    private static boolean isMeetingUrl(String url) {
        String baseMeetUrl = getServerHost();

        // Matches a numeric short code, a meet link or a room link.
        Pattern queryMeetPattern = Pattern.compile("^((https|http)://)?" + baseMeetUrl + "/\\d{9,15}$");
        // The meet form takes 23 to 40 letters or digits, while the room form accepts anything
        // after the room segment.
        Pattern queryMeetPattern2 = Pattern.compile("^((https|http)://)?" + baseMeetUrl + "(/[a-zA-Z0-9]*)?" +
                "(/#meet|/#/meet)/[a-zA-Z0-9]{23,40}$");
        Pattern queryMeetPattern3 = Pattern.compile("^((https|http)://)?" + baseMeetUrl + "(/[a-zA-Z0-9]*)?" +
                "(/#room|/#/room|/room)/.*");

        return queryMeetPattern.matcher(url).matches()
                || queryMeetPattern2.matcher(url).matches()
                || queryMeetPattern3.matcher(url).matches();
    }

    public static boolean isEmail(String email) {
        if (isBlank(email)) return false;
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isUrl(String url) {
        // Each exclusion runs only when the earlier checks pass, so the server host is looked up
        // only for text that already matches the URL pattern and is not an email.
        return URL_PATTERN.matcher(url).matches() && !isEmail(url) && !isViewUrl(url)
                && !isMeetingUrl(url);
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        if (a == null) {
            return b == null;
        } else {
            // Uses a's equals, so a String and a StringBuilder with the same characters compare
            // unequal.
            return a.equals(b);
        }
    }

    // Strips the scheme from the server domain url
    private static String getServerHost() {
        String host = BinderSdkController.getInstance().getDomainUrl();
        int protocolPos = host.indexOf("://");
        if (protocolPos >= 0) {
            host = host.substring(protocolPos + 3);
        }
        return host;
    }
}
