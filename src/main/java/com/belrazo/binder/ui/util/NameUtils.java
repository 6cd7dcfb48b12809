package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.User2;

/**
 * The names shown for users and members: the display name (a custom name, else the joined first
 * and last name, else the email), the short name and the initials drawn in avatars.
 */
public class NameUtils {

    /**
     * Never null: "" for a null user.
     */
    public static String getDisplayName(User2 user) {
        if (user == null) {
            return "";
        }
        String name = user.getCustomName();
        if (TextUtils.isEmpty(name)) {
            name = user.getName();
        }
        if (TextUtils.isEmpty(name)) {
            name = user.getEmail();
        }
        return name == null ? "" : name;
    }

    public static String getDisplayName(Feed feed) {
        return feed == null ? "" : getDisplayName(feed.getActor());
    }

    public static String getUserDisplayName(User2 user) {
        return getDisplayName(user);
    }

    public static String getName(User2 user) {
        return getDisplayName(user);
    }

    public static String getMemberName(User2 member) {
        return getDisplayName(member);
    }

    public static String getNameOrFallback(User2 member) {
        return getDisplayName(member);
    }

    /**
     * The first name alone when there is one, else the display name.
     */
    public static String getShortName(User2 user) {
        if (user == null) {
            return "";
        }
        if (!TextUtils.isEmpty(user.getFirstName())) {
            return user.getFirstName();
        }
        return getDisplayName(user);
    }

    public static String getActorName(Feed feed) {
        return getDisplayName(feed);
    }

    /**
     * A feed is tagged with the name of its author.
     */
    public static String getFeedTag(Feed feed) {
        return getDisplayName(feed);
    }

    /**
     * Up to two letters: the first letters of the first and last name, or of the first two words
     * of the display name; "" when there is no name at all.
     */
    public static String getInitials(User2 user) {
        if (user == null) {
            return "";
        }
        if (!TextUtils.isEmpty(user.getFirstName()) || !TextUtils.isEmpty(user.getLastName())) {
            return getInitials(user.getFirstName(), user.getLastName());
        }
        return initialsOfWords(getDisplayName(user));
    }

    public static String getInitials(String firstName, String lastName) {
        StringBuilder sb = new StringBuilder();
        appendFirstLetter(sb, firstName);
        appendFirstLetter(sb, lastName);
        return sb.toString();
    }

    public static String getAvatarName(User2 user) {
        return getInitials(user);
    }

    public static String getInitialsName(User2 user) {
        return getInitials(user);
    }

    public static String getInitialsUri(User2 user) {
        return getInitials(user);
    }

    public static String getUserInitials(User2 user) {
        return getInitials(user);
    }

    public static String getEntityAvatarName(User2 entity) {
        return getInitials(entity);
    }

    /**
     * First and last name in the order of the name's script (family name first for CJK names).
     */
    public static String formatFullName(String firstName, String lastName) {
        return com.belrazo.binder.util.NameUtils.joinName(firstName, lastName, null, "");
    }

    public static String formatName(String firstName, String lastName) {
        return formatFullName(firstName, lastName);
    }

    public static String buildName(String firstName, String lastName) {
        return formatFullName(firstName, lastName);
    }

    public static String combineNames(String firstName, String lastName) {
        return formatFullName(firstName, lastName);
    }

    /**
     * The index letter a name is listed under: its upper-cased first letter, or "#" when that is
     * not a Latin letter.
     */
    public static String toSectionTitle(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String first = name.substring(0, 1).toUpperCase();
        return first.matches("[A-Z]") ? first : "#";
    }

    private static String initialsOfWords(String name) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            for (String word : name.trim().split("\\s+")) {
                if (sb.length() >= 2) {
                    break;
                }
                appendFirstLetter(sb, word);
            }
        }
        return sb.toString();
    }

    private static void appendFirstLetter(StringBuilder sb, String word) {
        if (word != null) {
            String trimmed = word.trim();
            if (!trimmed.isEmpty()) {
                sb.appendCodePoint(Character.toUpperCase(trimmed.codePointAt(0)));
            }
        }
    }
}
