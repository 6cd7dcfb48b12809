package com.belrazo.mepsdk.helper;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.List;

/**
 * The avatar and cover calls of lists and profiles; CoverViewHelper loads the covers.
 */
public final class AvatarHelper {

    private AvatarHelper() {
    }

    public static void setUser(MXCoverView view, User2 user, boolean showPresence) {
        CoverViewHelper.showUser(view, user, showPresence);
    }

    public static void bindAvatar(MXCoverView view, User2 user, boolean showPresence) {
        CoverViewHelper.showUser(view, user, showPresence);
    }

    public static void setRelation(MXCoverView view, User2 relation, boolean showPresence) {
        CoverViewHelper.showUser(view, relation, showPresence);
    }

    public static void setUsers(MXCoverView view, List<User2> users) {
        CoverViewHelper.showUsers(view, users);
    }

    public static void setIds(MXCoverView view, int[] iconResIds) {
        CoverViewHelper.showIcons(view, iconResIds);
    }

    public static void setBinder(MXCoverView view, UserBinder binder) {
        CoverViewHelper.showBinder(view, binder);
    }

    public static void setBinderWithFlag(MXCoverView view, UserBinder binder, boolean showOverflow) {
        CoverViewHelper.showBinderWithMemberCount(view, binder, showOverflow);
    }

    public static void setBinderWithUser(MXCoverView view, UserBinder binder, User2 presenceUser) {
        CoverViewHelper.showBinderWithPresence(view, binder, presenceUser);
    }

    public static void setChat(MXCoverView view, Binder2 chat) {
        CoverViewHelper.showChat(view, chat);
    }

    public static void setChatWithFlag(MXCoverView view, Binder2 chat, boolean showOverflow) {
        CoverViewHelper.showChatWithMemberCount(view, chat, showOverflow);
    }
}
