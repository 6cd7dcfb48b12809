/*
 * Works out where a user's avatar comes from and returns it as a URL string, a Uri, or an
 * asynchronous load through an EntityCallback. Each size-specific entry point passes a scale code:
 * 1 for large, 2 for small, 4 for medium. The shared helpers use the user's custom picture at that
 * scale when one exists. Otherwise they fall back to an avatar keyed by the user's lowercased
 * initials. External users get no avatar on any path.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;

import com.belrazo.binder.model.entity.EntityBase.EntityCallback;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.isdk.util.StringUtil;

import java.util.Locale;

public class AvatarUtils {

    /**
     * Builds a member link from the app id, organisation id, member id and revision, with the
     * encoded team id as query parameter t. It yields null for any stage that is not a group
     * member, so callers must handle null.
     */
    public static Uri buildMemberUri(Stage stage, String encodedTeamId) {
        if (stage.isGroupMember()) {
            return Uri.parse(String.format(Locale.getDefault(), "%s/group/%s/member/%d/%d?t=%s",
                    BinderSdkController.getInstance().getBizServerFactory().getProvider().getAppId(),
                    stage.getOrgId(),
                    stage.getMemberId(),
                    stage.getRevision(),
                    encodedTeamId));

        }
        return null;
    }

    public static String getSmallAvatar(User2 user) {
        return getAvatarForSize(user, 2);
    }

    public static String getMediumAvatar(User2 user) {
        return getAvatarForSize(user, 4);
    }

    /**
     * Gives an empty string, not null, when there are no initials; otherwise asks the user for the
     * initials avatar under the lowercased key.
     */
    private static String getAvatarUrl(User2 user){
        String initialsKey = getInitialsKey(user);
        if(StringUtil.isNullOrEmpty(initialsKey)){
            return "";
        }
        return user.fetchInitialsAvatar(initialsKey);
    }

    /**
     * All initials-based lookups go through this one key, so the URL, the Uri and the loader agree
     * on case.
     */
    private static String getInitialsKey(User2 user){
        return NameUtils.getInitials(user).toLowerCase();
    }

    /**
     * For initials "JD" the key is "jd" and the result is "<appId>/web/assets/initials/jd.png";
     * with no initials it returns null rather than a Uri.
     */
    public static Uri getInitialsUri(User2 user) {
        String initialsKey = getInitialsKey(user);
        if (StringUtil.isNullOrEmpty(initialsKey)) {
            return null;
        }
        return Uri.parse(String.format(Locale.getDefault(), "%s/web/assets/initials/%s.png",
                BinderSdkController.getInstance().getBizServerFactory().getProvider().getAppId(), initialsKey));
    }

    /**
     * An external user counts as having no avatar even when a picture or initials exist.
     */
    public static boolean hasAvatar(User2 user) {
        return !user.isExternal() && (hasCustomAvatar(user) || hasInitials(user));
    }

    private static boolean hasInitials(User2 user){
        String initialsKey = getInitialsKey(user);
        return !StringUtil.isNullOrEmpty(initialsKey);
    }

    private static boolean hasCustomAvatar(User2 user){
        return user.hasPicture();
    }

    public static void loadSmallAvatar(User2 user, EntityCallback callback) {
        loadAvatar(user, callback, 2);
    }

    public static void loadMediumAvatar(User2 user, EntityCallback callback) {
        loadAvatar(user, callback, 4);
    }

    public static String getLargeAvatar(User2 user) {
        return getAvatarForSize(user, 1);
    }

    public static void loadLargeAvatar(User2 user, EntityCallback callback) {
        loadAvatar(user, callback, 1);
    }

    /**
     * Tries the external check first, then the custom picture, then initials. Any size other than
     * 2 or 4 falls back to the base picture, and a user with nothing yields "".
     */
    private static String getAvatarForSize(User2 user, int size) {
        if (user.isExternal()) {
            return "";
        }
        if (hasCustomAvatar(user)) {
            switch (size) {
                case 1:
                    return user.getPicture();
                case 2:
                    return user.getPicture2x();
                case 4:
                    return user.getPicture4x();
                default:
                    return user.getPicture();
            }

        } else {
            return getAvatarUrl(user);
        }
    }


    /**
     * Checks run in the same order as the string lookup. When callback is null the no-avatar cases
     * finish silently, and the picture loaders get the null callback as is.
     */
    private static void loadAvatar(User2 user, EntityCallback callback, int size) {
        if (user.isExternal()) {
            if (callback != null) {
                callback.onError("", -1, "deleted user has no avatar");
            }
        } else if (hasCustomAvatar(user)) {
            switch (size) {
                case 1:
                    user.loadPicture(callback);
                    break;
                case 2:
                    user.loadPicture2x(callback);
                    break;
                case 4:
                    user.loadPicture4x(callback);
                    break;
                default:
                    user.loadPicture(callback);
                    break;
            }

        } else if (hasInitials(user)) {
            // This path uses fetchDefaultAvatar, while the string lookup uses fetchInitialsAvatar;
            // both take the same lowercased key.
            String key = getInitialsKey(user);
            user.fetchDefaultAvatar(key, callback);
        } else if (callback != null) {
            callback.onError("", -1, "user has no avatar");
        }
    }
}
