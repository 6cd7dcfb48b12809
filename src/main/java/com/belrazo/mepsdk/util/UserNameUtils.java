/*
 * Chooses names, emails and phone labels for users, and checks permissions based on the signed-in
 * user's profile from MyProfileInteractorImpl. The name helpers try user fields in a fixed order
 * and fall back to a constant when all are empty. isCurrentUserAdmin controls whether the display
 * id is considered.
 */
package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.NameFormatter;

public final class UserNameUtils {
    /**
     * True only when the user is not external, has the isBot flag, and the signed-in profile is
     * internal.
     */
    public static boolean canSendInvite(User2 user) {
        User2 myProfile = MyProfileInteractorImpl.getInstance().getSettings();
        if (!user.isExternal() && myProfile.isInternal() && user.isBot()) {
            return true;
        }
        return false;
    }

    /**
     * The display email is preferred, and the plain email is used when it is empty.
     */
    public static String getPreferredEmail(User2 member) {
        String email = member.getDisplayEmail();
        if (TextUtils.isEmpty(email)) {
            email = member.getEmail();
        }

        return email;
    }

    /**
     * Returns the display phone number, or the plain phone number when that is empty. It is not
     * formatted.
     */
    public static String getPreferredLabel(User2 member) {
        String phone = member.getDisplayPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            phone = member.getPhoneNumber();
        }
        return phone;
    }

    /**
     * Allowed only when the signed-in user is internal and the meet is external.
     */
    public static boolean canManageMeet(UserBinder meet) {
        boolean canManage = false;
        User2 me = MyProfileInteractorImpl.getInstance().getSettings();
        if (me.isInternal() && (meet.isExternal())) {
            canManage = true;
        }
        return canManage;
    }

    /**
     * Admin here means exactly that the signed-in profile is internal.
     */
    public static boolean isCurrentUserAdmin() {
        User2 me = MyProfileInteractorImpl.getInstance().getSettings();
        if (me.isInternal()) {
            return true;
        }
        return false;
    }

    /**
     * For an internal signed-in user, a non-empty display id wins. Otherwise the order is email,
     * formatted phone number, display email, formatted display phone number, then title, and
     * finally an empty string.
     */
    public static String getDisplayName(User2 member) {
        String name = null;
        if (isCurrentUserAdmin()) {
            name = member.getDisplayId();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }

        name = member.getEmail();
        if (TextUtils.isEmpty(name)) {
            name = NameFormatter.formatPhoneNumber(member.getPhoneNumber());
            if (TextUtils.isEmpty(name)) {
                name = member.getDisplayEmail();
                if (TextUtils.isEmpty(name)) {
                    name = NameFormatter.formatPhoneNumber(member.getDisplayPhoneNumber());
                    if (TextUtils.isEmpty(name)) {
                        name = member.getTitle();
                        if (TextUtils.isEmpty(name)) {
                            name = "";
                        }
                    }
                }
            }
        }
        return name;
    }

    /**
     * The title comes first here, then email, the two formatted phone numbers and display email in
     * the same order as getDisplayName. The display id is tried last and only for internal users,
     * and "-" is used when every field is empty.
     */
    public static String getFallbackName(User2 member) {
        String name = member.getTitle();
        if (TextUtils.isEmpty(name)) {
            name = member.getEmail();
            if (TextUtils.isEmpty(name)) {
                name = NameFormatter.formatPhoneNumber(member.getPhoneNumber());
                if (TextUtils.isEmpty(name)) {
                    name = member.getDisplayEmail();
                    if (TextUtils.isEmpty(name)) {
                        name = NameFormatter.formatPhoneNumber(member.getDisplayPhoneNumber());
                        if (TextUtils.isEmpty(name)) {
                            if (isCurrentUserAdmin()) {
                                name = member.getDisplayId();
                                if (!TextUtils.isEmpty(name)) {
                                    return name;
                                }
                            }
                            name = "-";
                        }
                    }
                }
            }
        }
        return name;
    }
}
