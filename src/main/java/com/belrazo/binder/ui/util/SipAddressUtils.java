package com.belrazo.binder.ui.util;

import android.text.TextUtils;

/**
 * Reads SIP addresses such as {@code "Jane Doe" <sip:+15550100@pbx.example>}: the display name,
 * the user part (the number) and the address itself.
 */
public class SipAddressUtils {

    public static class SipInfo {
        public String name;
        public String number;
        String address;

        public String getAddress() {
            return address;
        }
    }

    static <T extends SipInfo> T parse(String sipAddress, T info) {
        if (TextUtils.isEmpty(sipAddress)) {
            return info;
        }
        String text = sipAddress.trim();
        String uri = text;
        int open = text.indexOf('<');
        int close = text.lastIndexOf('>');
        if (open >= 0 && close > open) {
            String display = text.substring(0, open).trim();
            if (display.length() >= 2 && display.startsWith("\"") && display.endsWith("\"")) {
                display = display.substring(1, display.length() - 1);
            }
            info.name = display.trim();
            uri = text.substring(open + 1, close).trim();
        }
        info.address = uri;
        String user = uri;
        int colon = user.indexOf(':');
        if (colon >= 0 && (user.startsWith("sip") || user.startsWith("tel"))) {
            user = user.substring(colon + 1);
        }
        int at = user.indexOf('@');
        if (at >= 0) {
            user = user.substring(0, at);
        }
        int param = user.indexOf(';');
        if (param >= 0) {
            user = user.substring(0, param);
        }
        info.number = user;
        return info;
    }

    public static SipInfo parseSipInfo(String sipAddress) {
        return parse(sipAddress, new SipInfo());
    }

    /**
     * The number of the address, grouped for display when it is a phone number.
     */
    public static String getDisplayName(SipInfo info) {
        if (info == null || TextUtils.isEmpty(info.number)) {
            return "";
        }
        return isPhoneNumber(info.number) ? ConversationUtils.formatPhoneNumber(info.number) : info.number;
    }

    /**
     * True for digits with an optional leading "+" and the usual separators, at least three
     * digits in all.
     */
    public static boolean isPhoneNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int digits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                digits++;
            } else if (!(c == '+' && i == 0) && c != ' ' && c != '-' && c != '(' && c != ')' && c != '.') {
                return false;
            }
        }
        return digits >= 3;
    }
}
