package com.belrazo.mepsdk.chat;

import android.support.v7.widget.PopupMenu;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;

/**
 * Fills the long-press menu of a chat member. Item id 2 removes the member; no entry is added
 * when members cannot be managed, or for myself or the owner, so the caller shows no popup.
 */
final class MemberMenuHelper {

    private MemberMenuHelper() {
    }

    static void setupMenu(PopupMenu popup, BoardMember member, UserBinder binder, boolean canManage) {
        if (!canManage || member == null || binder == null) {
            return;
        }
        if (member.isMyself() || member.isOwnerRole()) {
            return;
        }
        popup.getMenu().add(0, 2, 0, R.string.Remove);
    }
}
