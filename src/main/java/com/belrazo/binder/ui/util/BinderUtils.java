package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;

import java.util.List;

/**
 * Binder checks for list rows.
 */
public class BinderUtils {

    /**
     * A binder is external when any of its members is an external user.
     */
    public static boolean isExternal(Binder2 binder) {
        if (binder == null) {
            return false;
        }
        List<BoardMember> members = binder.getMembers();
        if (members != null) {
            for (BoardMember member : members) {
                if (member != null && member.isExternal()) {
                    return true;
                }
            }
        }
        return false;
    }
}
