/*
 * Renders avatars and covers for users, conversations and member groups into an MXCoverView. The
 * public show methods choose what to draw from the entity's state (hidden, custom cover, ACD,
 * social peer, direct chat or group) and hand the work to one of the loader classes. Each loader
 * tags the view in its constructor and draws a local file or a placeholder at once. When a file
 * still has to be fetched, the loader registers itself as the download callback, and on completion
 * it redraws only if the view still carries its tag. EntityCover adds a template for single-file
 * covers that subclasses fill with path, download and default hooks.
 */
package com.belrazo.mepsdk.helper;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.common.file.FileManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.AcdChannel;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.AcdUtil;
import com.belrazo.binder.ui.util.AvatarUtil;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public final class CoverViewHelper {
    private static final String TAG = "b";

    /**
     * Orders members by ascending creation time, so the sorted list starts with the earliest
     * members and those are the ones pickDisplayMembers keeps.
     */
    private static final Comparator<BoardMember> MEMBER_COMPARATOR = new Comparator<BoardMember>() {
        @Override
        public int compare(BoardMember lhs, BoardMember rhs) {
            return Long.compare(lhs.getCreatedTime(), rhs.getCreatedTime());
        }
    };

    /**
     * Maps a presence status to an indicator drawable: 100 gives the available one, 200 busy, and
     * 300 or 400 offline. Any other value gives 0, the same value passed when no presence user is
     * given.
     */
    private static int getPresenceIndicator(int status) {
        if (status != 100) {
            if (status != 200) {
                if (status != 300 && status != 400) {
                    return 0;
                }
                return R.drawable.ic_presence_offline_indicator;
            }
            return R.drawable.ic_presence_busy_indicator;
        }
        return R.drawable.ic_presence_available_indicator;
    }

    /**
     * Maps the three known social types to badge drawables; any other type gives 0, which callers
     * test to fall back to a cover without a badge.
     */
    private static int getSocialIcon(int socialType) {
        if (socialType != 10) {
            if (socialType != 20) {
                if (socialType != 30) {
                    return 0;
                }
                return R.drawable.ic_social_whatsapp;
            }
            return R.drawable.ic_social_line;
        }
        return R.drawable.ic_social_wechat;
    }

    /**
     * Draws up to three resource icons and ignores the rest, so with ids {a, b, c, d} only a, b
     * and c appear. A single icon uses the single-avatar layout with no indicator or badge, and an
     * empty array leaves the view as it was.
     */
    public static void showIcons(MXCoverView view, int[] iconResIds) {
        if (iconResIds.length == 0) {
            return;
        }
        int count = Math.min(3, iconResIds.length);
        List<MXCoverView.Avatar> covers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            MXCoverView.AvatarBuilder builder = new MXCoverView.AvatarBuilder();
            builder.setResId(iconResIds[i]);
            covers.add(builder.build());
        }
        if (count == 1) {
            view.showSingleAvatar(covers.get(0), 0, 0);
        } else {
            view.setAvatars(covers, 0);
        }
    }

    /**
     * The user is its own presence source, so the indicator shows that user's status, and only
     * when showPresence is true.
     */
    public static void showUser(MXCoverView view, User2 user, boolean showPresence) {
        new UserCover(user, view, showPresence ? user : null).load();
    }

    /**
     * Chooses in order: nothing for a hidden binder, then its own cover. For group chats it shows
     * the social peer with its badge, or else up to three members plus an overflow count. Direct
     * chats and note-to-self show the peer, or the current user's profile when no peer is found.
     */
    public static void showBinderWithMemberCount(MXCoverView view, UserBinder binder, boolean showOverflow) {
        if (binder.isHidden()) {
            return;
        }
        if (binder.hasCover()) {
            new BinderCover(binder, view, null).load();
            return;
        }
        if (!binder.isDirectChat() && !binder.isNoteToSelf()) {
            if (ConversationUtils.isSocialChat(binder)) {
                User2 peer = ConversationUtils.findPeerMember(binder);
                // A social chat without a found peer falls through to the member layout below.
                if (peer != null) {
                    int socialIcon = getSocialIcon(binder.getSocialType());
                    if (socialIcon != 0) {
                        new UserCover(peer, view, socialIcon).load();
                    } else {
                        new UserCover(peer, view, null).load();
                    }
                    return;
                }
            }
            List members = binder.getBoard().getMembers();
            Collections.sort(members, MEMBER_COMPARATOR);
            // The total member count, not the picked list, drives the overflow badge, so members
            // that are not drawn are counted there.
            MembersCover.createWithCount(view, pickDisplayMembers(members), binder.getTotalMembers(), showOverflow).load();
            return;
        }
        User2 peer = ConversationUtils.findPrivateChatPeer(binder);
        // When no peer is found, the current user's profile from MyProfileInteractorImpl is drawn
        // instead.
        User2 user = peer == null ? MyProfileInteractorImpl.getInstance().getSettings() : peer;
        new UserCover(user, view, null).load();
    }

    /**
     * Same choice as showBinderWithMemberCount, for a Binder2 and without a hidden check, using
     * the chat's own member list and member count.
     */
    public static void showChatWithMemberCount(MXCoverView view, Binder2 chat, boolean showOverflow) {
        if (chat.hasCover()) {
            new ObjectCover(chat, view, null).load();
            return;
        }
        if (!chat.isDirectChat() && !chat.isNoteToSelf()) {
            if (ConversationUtils.hasSocialType(chat)) {
                User2 peer = ConversationUtils.findBinderPeer(chat);
                if (peer != null) {
                    int socialIcon = getSocialIcon(chat.getSocialType());
                    if (socialIcon != 0) {
                        new UserCover(peer, view, socialIcon).load();
                    } else {
                        new UserCover(peer, view, null).load();
                    }
                    return;
                }
            }
            List members = chat.getMembers();
            Collections.sort(members, MEMBER_COMPARATOR);
            MembersCover.createWithCount(view, pickDisplayMembers(members), chat.getMembersCount(), showOverflow).load();
            return;
        }
        User2 peer = ConversationUtils.findPrivateBinderPeer(chat);
        User2 user = peer == null ? MyProfileInteractorImpl.getInstance().getSettings() : peer;
        new UserCover(user, view, null).load();
    }

    /**
     * ACD binders are checked before the custom cover, so an ACD binder that is not hidden uses
     * AcdCover even when it has a cover. For a social peer, a given presence user wins over the
     * social badge, since the badge is only used when presenceUser is null.
     */
    public static void showBinderWithPresence(MXCoverView view, UserBinder binder, User2 presenceUser) {
        if (binder.isHidden()) {
            return;
        }
        if (binder.isAcd()) {
            new AcdCover(binder, view, presenceUser).load();
            return;
        }
        if (binder.hasCover()) {
            new BinderCover(binder, view, presenceUser).load();
            return;
        }
        if (!binder.isDirectChat() && !binder.isNoteToSelf()) {
            // The badge is computed before the social check, so the member layout below also gets
            // it when the chat has a social type but no peer.
            int socialIcon = getSocialIcon(binder.getSocialType());
            if (ConversationUtils.isSocialChat(binder)) {
                User2 peer = ConversationUtils.findPeerMember(binder);
                if (peer != null) {
                    if (presenceUser == null && socialIcon != 0) {
                        new UserCover(peer, view, socialIcon).load();
                    } else {
                        new UserCover(peer, view, presenceUser).load();
                    }
                    return;
                }
            }
            List members = binder.getBoard().getMembers();
            Collections.sort(members, MEMBER_COMPARATOR);
            MembersCover.create(view, pickDisplayMembers(members), socialIcon).load();
            return;
        }
        User2 peer = ConversationUtils.findPrivateChatPeer(binder);
        User2 user = peer == null ? MyProfileInteractorImpl.getInstance().getSettings() : peer;
        new UserCover(user, view, presenceUser).load();
    }

    /**
     * Same as showBinderWithPresence with no presence indicator.
     */
    public static void showBinder(MXCoverView view, UserBinder binder) {
        showBinderWithPresence(view, binder, null);
    }

    /**
     * Like showBinder for a Binder2, but without the hidden or ACD checks.
     */
    public static void showChat(MXCoverView view, Binder2 chat) {
        if (chat.hasCover()) {
            new ObjectCover(chat, view, null).load();
            return;
        }
        if (!chat.isDirectChat() && !chat.isNoteToSelf()) {
            int socialIcon = getSocialIcon(chat.getSocialType());
            if (ConversationUtils.hasSocialType(chat)) {
                User2 peer = ConversationUtils.findBinderPeer(chat);
                if (peer != null) {
                    if (socialIcon != 0) {
                        new UserCover(peer, view, socialIcon).load();
                    } else {
                        new UserCover(peer, view, null).load();
                    }
                    return;
                }
            }
            List members = chat.getMembers();
            Collections.sort(members, MEMBER_COMPARATOR);
            MembersCover.create(view, pickDisplayMembers(members), socialIcon).load();
            return;
        }
        User2 peer = ConversationUtils.findPrivateBinderPeer(chat);
        User2 user = peer == null ? MyProfileInteractorImpl.getInstance().getSettings() : peer;
        new UserCover(user, view, null).load();
    }

    /**
     * Takes the first three users in the given order, without sorting or moving the current user,
     * and with no badge.
     */
    public static void showUsers(MXCoverView view, List<User2> users) {
        MembersCover.create(view, users.size() > 3 ? users.subList(0, 3) : users, 0).load();
    }

    // up to three members, the current user only fills a remaining slot
    private static List<User2> pickDisplayMembers(List<? extends User2> members) {
        List<User2> result = new ArrayList<>(3);
        User2 myself = null;
        for (User2 member : members) {
            if (member.isMyself()) {
                myself = member;
                continue;
            }
            result.add(member);
            if (result.size() == 3) {
                break;
            }
        }
        // The current user is appended last, and only when fewer than three others were found:
        // [me, A, B, C] gives [A, B, C], while [me, A] gives [A, me].
        if (result.size() < 3 && myself != null) {
            result.add(myself);
        }
        return result;
    }

    /**
     * Draws up to three member avatars, plus a text badge for the remaining count when built with
     * createWithCount and showOverflow. Both factories feed the private constructor: create uses
     * the list size as the total and no count, and createWithCount passes no social badge.
     */
    private static final class MembersCover extends CoverLoader {
        final List<User2> members;
        final boolean withCount;
        final int totalCount;
        final boolean showOverflow;
        final int socialIcon;

        private MembersCover(MXCoverView view, List<User2> members, boolean withCount, int totalCount,
                             boolean showOverflow, int socialIcon) {
            super(view);
            this.members = members;
            this.withCount = withCount;
            this.totalCount = totalCount;
            this.showOverflow = showOverflow;
            this.socialIcon = socialIcon;
            // Tagging here claims the view for this loader. A later loader for other content
            // overwrites the tag, and onCompleted then ignores this loader's downloads.
            view.setTag(buildTag());
        }

        static MembersCover create(MXCoverView view, List<User2> members, int socialIcon) {
            return new MembersCover(view, members, false, members.size(), false, socialIcon);
        }

        @Override
        void load() {
            // Capacity four covers three avatars and the optional overflow badge.
            List<MXCoverView.Avatar> covers = new ArrayList<>(4);
            for (User2 member : members) {
                String key = member.getUniqueId();
                MXCoverView.AvatarBuilder builder = new MXCoverView.AvatarBuilder();
                if (AvatarUtil.hasAvatar(member)) {
                    String path = AvatarUtil.getSmallAvatar(member);
                    if (TextUtils.isEmpty(path)) {
                        markDownloading(key);
                        AvatarUtil.loadSmallAvatar(member, this);
                        // If the download finished synchronously, onCompleted has already rerun
                        // load, which cleared the key and drew the full cover, so this pass stops.
                        if (isDownloaded(key)) {
                            return;
                        }
                        // Placeholder until the pending download calls onCompleted, which reruns
                        // load with the file present.
                        builder.setResId(R.drawable.user_default_avatar);
                    } else {
                        markDownloaded(key);
                        builder.setFile(new File(path));
                    }
                } else {
                    builder.setResId(R.drawable.user_default_avatar);
                }
                covers.add(builder.build());
                if (covers.size() == 3) {
                    break;
                }
            }
            if (withCount) {
                if (showOverflow) {
                    // Counts members left out of the drawn list. With totalCount 15 and three
                    // members, more is 12 and the label is "9+"; with a total of 5 the label is
                    // "+2".
                    int more = totalCount - members.size();
                    if (more > 0) {
                        String label = more > 9 ? "9+" : "+" + more;
                        MXCoverView.AvatarBuilder builder = new MXCoverView.AvatarBuilder();
                        builder.setText(label);
                        builder.setUseBackground(false);
                        covers.add(builder.build());
                    }
                }
                coverView.setAvatars(covers, socialIcon);
            } else {
                coverView.setAvatars(covers, socialIcon);
            }
        }

        static MembersCover createWithCount(MXCoverView view, List<User2> members, int totalCount, boolean showOverflow) {
            return new MembersCover(view, members, true, totalCount, showOverflow, 0);
        }

        /**
         * Concatenated unique ids, so the tag changes whenever the set or order of drawn members
         * does.
         */
        @Override
        String buildTag() {
            StringBuilder builder = new StringBuilder();
            for (User2 member : members) {
                builder.append(member.getUniqueId());
            }
            return builder.toString();
        }
    }

    /**
     * Draws the ACD channel's organisation resource as the cover. The fetched path lives only in
     * this loader's avatarPath, so each new AcdCover starts with no path and fetches it again.
     */
    private static final class AcdCover extends EntityCover {
        private String avatarPath;
        final UserBinder binder;

        AcdCover(UserBinder binder, MXCoverView view, User2 presenceUser) {
            super(view, presenceUser);
            this.binder = binder;
            view.setTag(buildTag());
        }

        @Override
        void startDownload() {
            AcdChannel channel = AcdUtil.getChannel(binder.getChannelSource());
            // Without a channel no request is made, and the default ACD icon stays.
            if (channel != null) {
                MyProfileInteractorImpl.getInstance().getOrgResource("" + channel.getId(), new Callback<String>() {
                    @Override
                    public void onCompleted(String path) {
                        // Checks the tag because the view may have been claimed by another loader
                        // while the resource was being fetched.
                        if (AcdCover.this.buildTag().equals(AcdCover.this.coverView.getTag())) {
                            AcdCover.this.avatarPath = path;
                            AcdCover.this.load();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {}
                });
            }
        }

        @Override
        String getCoverPath() {
            return avatarPath;
        }

        @Override
        MXCoverView.Avatar getDefaultCover() {
            MXCoverView.AvatarBuilder builder = new MXCoverView.AvatarBuilder();
            builder.setResId(R.drawable.ic_acd_connect_normal);
            return builder.build();
        }

        @Override
        String buildTag() {
            return binder.getId();
        }
    }

    /**
     * Cover of a UserBinder. The path comes from the binder, and a missing file is requested with
     * this loader as the EntityCallback, whose onCompleted redraws.
     */
    private static final class BinderCover extends EntityCover {
        final UserBinder binder;

        BinderCover(UserBinder binder, MXCoverView view, User2 presenceUser) {
            super(view, presenceUser);
            this.binder = binder;
            view.setTag(buildTag());
        }

        @Override
        String buildTag() {
            return binder.getId();
        }

        @Override
        void startDownload() {
            binder.uploadCoverPath(this);
        }

        @Override
        String getCoverPath() {
            return binder.getCoverPath();
        }

        @Override
        MXCoverView.Avatar getDefaultCover() {
            MXCoverView.AvatarBuilder builder = new MXCoverView.AvatarBuilder();
            // Falls back to the shared default cover file from FileManager.
            builder.setFile(new File(FileManager.getInstance().getDefaultCoverPath()));
            return builder.build();
        }
    }

    /**
     * Same as BinderCover, for a Binder2 chat.
     */
    private static final class ObjectCover extends EntityCover {
        final Binder2 chat;

        ObjectCover(Binder2 chat, MXCoverView view, User2 presenceUser) {
            super(view, presenceUser);
            this.chat = chat;
            view.setTag(buildTag());
        }

        @Override
        String buildTag() {
            return chat.getId();
        }

        @Override
        void startDownload() {
            chat.uploadCover(this);
        }

        @Override
        String getCoverPath() {
            return chat.getCoverPath();
        }

        @Override
        MXCoverView.Avatar getDefaultCover() {
            MXCoverView.AvatarBuilder builder = new MXCoverView.AvatarBuilder();
            builder.setFile(new File(FileManager.getInstance().getDefaultCoverPath()));
            return builder.build();
        }
    }

    /**
     * Single avatar of one user, with an optional presence indicator taken from presenceUser
     * (which may be a different user) and an optional social badge. The two package constructors
     * set one or the other, never both.
     */
    private static final class UserCover extends CoverLoader {
        final User2 user;
        final User2 presenceUser;
        final int socialIcon;

        private UserCover(User2 user, MXCoverView view, User2 presenceUser, int socialIcon) {
            super(view);
            this.user = user;
            this.presenceUser = presenceUser;
            this.socialIcon = socialIcon;
            view.setTag(buildTag());
        }

        @Override
        String buildTag() {
            return user.getUniqueId();
        }

        @Override
        void load() {
            String key = buildTag();
            MXCoverView.AvatarBuilder builder = new MXCoverView.AvatarBuilder();
            if (AvatarUtil.hasAvatar(user)) {
                String path = AvatarUtil.getSmallAvatar(user);
                if (TextUtils.isEmpty(path)) {
                    markDownloading(key);
                    AvatarUtil.loadSmallAvatar(user, this);
                    // Same re-entry check as MembersCover: a synchronous download has already
                    // redrawn the view.
                    if (isDownloaded(key)) {
                        return;
                    }
                    builder.setResId(R.drawable.user_default_avatar);
                } else {
                    markDownloaded(key);
                    builder.setFile(new File(path));
                }
            } else {
                builder.setResId(R.drawable.user_default_avatar);
            }
            User2 presence = presenceUser;
            int indicator = presence != null ? CoverViewHelper.getPresenceIndicator(presence.getPresenceStatus()) : 0;
            coverView.showSingleAvatar(builder.build(), indicator, socialIcon);
        }

        UserCover(User2 user, MXCoverView view, User2 presenceUser) {
            this(user, view, presenceUser, 0);
        }

        UserCover(User2 user, MXCoverView view, int socialIcon) {
            this(user, view, null, socialIcon);
        }
    }

    /**
     * Template for single-file covers. load draws the path from getCoverPath when present;
     * otherwise it calls startDownload and shows getDefaultCover until onCompleted reruns load.
     * Entity covers never pass a social badge.
     */
    private abstract static class EntityCover extends CoverLoader {
        final User2 presenceUser;

        EntityCover(MXCoverView view, User2 presenceUser) {
            super(view);
            this.presenceUser = presenceUser;
        }

        @Override
        void load() {
            String key = buildTag();
            String path = getCoverPath();
            MXCoverView.Avatar cover;
            if (!TextUtils.isEmpty(path)) {
                markDownloaded(key);
                MXCoverView.AvatarBuilder builder = new MXCoverView.AvatarBuilder();
                builder.setFile(new File(path));
                cover = builder.build();
            } else {
                markDownloading(key);
                startDownload();
                // A synchronous completion has already redrawn the view through onCompleted, so
                // drawing the default now would overwrite it.
                if (isDownloaded(key)) {
                    return;
                }
                cover = getDefaultCover();
            }
            User2 presence = presenceUser;
            int indicator = presence != null ? CoverViewHelper.getPresenceIndicator(presence.getPresenceStatus()) : 0;
            coverView.showSingleAvatar(cover, indicator, 0);
        }

        abstract void startDownload();

        abstract String getCoverPath();

        abstract MXCoverView.Avatar getDefaultCover();
    }

    /**
     * Base of all loaders: holds the target view and the keys of its pending downloads, and serves
     * as the download callback. Each subclass sets the view tag from buildTag in its constructor,
     * and onCompleted compares against that tag.
     */
    private abstract static class CoverLoader implements EntityBase.EntityCallback {
        // keys whose download has been started but not finished yet
        final Set<String> pendingDownloads = new ArraySet<>(3);
        final MXCoverView coverView;

        CoverLoader(MXCoverView coverView) {
            this.coverView = coverView;
        }

        void markDownloaded(String key) {
            pendingDownloads.remove(key);
        }

        /**
         * Also true for a key that was never marked, so only a key still pending makes load fall
         * through to the placeholder.
         */
        boolean isDownloaded(String key) {
            return !pendingDownloads.contains(key);
        }

        void markDownloading(String key) {
            pendingDownloads.add(key);
        }

        @Override
        public void onCompleted(String requestId, String path) {
            // Reloads only while the view still carries this loader's tag; otherwise the result is
            // dropped.
            if (buildTag().equals(coverView.getTag())) {
                load();
            }
        }

        @Override
        public void onError(String requestId, int errorCode, String message) {
            // Failures are only logged, so the placeholder drawn earlier stays and the key stays
            // pending.
            Log.d(CoverViewHelper.TAG, "Download(tag={}) failed(code={}, msg={})!", buildTag(), errorCode, message);
        }

        abstract String buildTag();

        @Override
        public void onProgress(String requestId, long bytes, long total) {}

        abstract void load();
    }
}
