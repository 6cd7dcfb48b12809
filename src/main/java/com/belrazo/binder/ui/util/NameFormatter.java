package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * Phone numbers and names as they are displayed; the digit grouping is the one of
 * ConversationUtils.formatPhoneNumber.
 */
public class NameFormatter {

    public static String formatPhoneNumber(String phoneNumber) {
        return ConversationUtils.formatPhoneNumber(phoneNumber);
    }

    public static String format(String phoneNumber) {
        return formatPhoneNumber(phoneNumber);
    }

    /**
     * A contact's name, or its grouped phone number when it has no name.
     */
    public static String format(ContactInfo contact) {
        if (contact == null) {
            return "";
        }
        String name = contact.getDisplayName();
        return TextUtils.isEmpty(name) ? formatPhoneNumber(contact.getAlias()) : name;
    }

    /**
     * The user's phone number, grouped.
     */
    public static String formatName(User2 user) {
        return user == null ? "" : formatPhoneNumber(user.getPhoneNumber());
    }

    public static String getFormattedPhoneNumber(User2 user) {
        return formatName(user);
    }

    public static String joinName(String firstName, String lastName, String fallback, String fullName) {
        return com.belrazo.binder.util.NameUtils.joinName(firstName, lastName, fallback, fullName);
    }
}
