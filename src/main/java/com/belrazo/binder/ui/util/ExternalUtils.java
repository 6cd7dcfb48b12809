package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.User2;

/**
 * Whether a member is from outside the user's organisation.
 */
public class ExternalUtils {

    public static boolean isExternalMember(User2 member) {
        return member != null && member.isExternal();
    }
}
