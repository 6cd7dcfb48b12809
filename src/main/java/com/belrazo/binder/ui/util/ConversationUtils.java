/*
 * Static helpers that classify conversations and binders for the chat UI and work out what it
 * shows for them. Most predicates read flags and times from a UserBinder or Binder2 and compare
 * scheduled end times with the current clock, so their answers change as time passes. Display
 * names and peers come from SessionManager's contact manager and relation cache, falling back to
 * member lists that joinMemberNames orders with MEMBER_ORDER. Retention times combine a server
 * value from the session callback with a ChatConfig value, and downloadBinderResource sends an
 * asynchronous SDK request and answers through a Callback. Many methods come in pairs that repeat
 * the same logic, one for UserBinder and one for Binder2.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.common.framework.R;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Conversation utility
 */
public class ConversationUtils {
    /**
     * Log tag passed to every Log call in this class.
     */
    private static final String TAG = "k";

    /**
     * For an owner both checks reduce to isTimedActive. For anyone else only isTimedConversation
     * can be true, and it also needs a self member or a schedule on the board and excludes
     * recurring meets.
     */
    public static boolean hasPendingState(UserBinder channel) {
        return isTimedPending(channel) || isTimedConversation(channel);
    }

    /**
     * check whether the channel is  SNS chat
     */
    public static boolean isSocialChat(UserBinder channel) {
        // Any non-zero social type counts; the channel must not be null because it is read
        // directly.
        return channel.getSocialType() != 0;
    }

    /**
     * Checks if the channel has status 10 and its scheduled end time is still in the future
     */
    public static boolean isPendingWechat(UserBinder channel) {
        if (channel == null) {
            return false;
        }
        if (channel.isExceptionMeet()) {
            return false;
        }
        // The status must be exactly 10; any other value, including 0, rejects the channel before
        // the time is checked.
        if (channel.getStatus() != 10)
        {
            return false;
        }
        // hasFutureExpiry also returns false for an ended recurring meet, so such a channel is
        // never pending here.
        return hasFutureExpiry(channel);
    }

    /**
     * Checks if this is in a pending invitation state. Applies for Single One shot
     */
    public static boolean isPendingInvitation(UserBinder channel) {
        if (channel == null) {
            return false;
        }
        if (channel.isExceptionMeet()) {
            return false;
        }
        // Only the owner of a meet that has not started counts. No time is checked, so an
        // unstarted meet whose scheduled end has passed still returns true.
        return channel.isOwner() && !channel.isMeetStarted();
    }

    /**
     * Shared core of the timed checks. It is true only for a meet that has not started, is not an
     * exception meet, is not an ended recurring meet, and has a scheduled end strictly after now.
     * A scheduled end of 0 is never in the future, so a channel without one is never active.
     */
    private static boolean isTimedActive(UserBinder channel) {
        if (channel == null) {
            return false;
        }
        if (channel.isMeetStarted()) {
            return false;
        }
        if (channel.isExceptionMeet()) {
            return false;
        }
        if (channel.isRecurringMeet() && channel.isMeetEnded()) {
            return false;
        }
        return channel.getScheduledEndTime() > System.currentTimeMillis();
    }

    /**
     * check that my member of the binder is neither deleted nor deactivated
     */
    public static boolean isUnlinkedBinder(Binder2 binder) {
        // Both flags start false, so a null binder or a binder without a self member counts as
        // linked and returns true.
        boolean isDeActivated = false;
        boolean isDeleted = false;
        if (binder != null) {
            // getSelfMember gives my own member entry; only its deleted and disabled flags are
            // read.
            final BoardMember me = binder.getSelfMember();
            if (me != null) {
                isDeleted = me.isBoardUserDeleted();
                isDeActivated = me.isDisabled();
            }
        }
        return !isDeleted && !isDeActivated;
    }

    /**
     * get the binder display name
     */
    public static String getBinderDisplayName(Binder2 binder) {
        // A null binder yields an empty name and skips the social suffix.
        if (binder == null) {
            return "";
        }

        String name = "";
        SessionManager session = SessionManager.getInstance();
        // The contact manager decides whether this is a one-to-one channel. Local ones look for
        // the peer among members and invitees, and others go through the relation cache in
        // findBinderPeer. If no peer is found the name stays empty before the suffix is added.
        if (session.getContactManager().isMatchingEntity(binder)) {
            // 1-1 channels.
            User2 peer = null;
            if (binder.isLocal()) {
                peer = findPrivateBinderPeer(binder);
            } else {
                peer = findBinderPeer(binder);
            }
            if (peer != null) {
                name = NameUtils.getDisplayName(peer);
            }
        } else if (binder.isConversation()) {
            // Private channel. Use peer name or self name
            User2 peer = findPrivateBinderPeer(binder);
            // With no peer found, the current user's own settings supply the name, so a private
            // channel holding only me shows my name.
            name = NameUtils.getDisplayName(peer == null ? MyProfileInteractorImpl.getInstance().getSettings() : peer);
        } else {
            // Relation binders start with an empty name, which the check below replaces with
            // joined member names; other binders use their stored name.
            if (binder.isConversation() || binder.isRelation()) {
                name = "";
            } else {
                name = binder.getName();
            }
            // The literal titles Conversation, Chat and New Chat, compared ignoring case, count as
            // placeholders rather than real names.
            boolean pseudoTitle = "Conversation".equalsIgnoreCase(name)
                    || "Chat".equalsIgnoreCase(name)
                    || "New Chat".equalsIgnoreCase(name);
            // Example: a binder named Project with three members keeps Project, while a binder
            // with an empty name falls to joinMemberNames, which lists up to three member names or
            // the localized Group_Chat text.
            if (StringUtils.isEmpty(name)
                    || (binder.isConversation() && (pseudoTitle || binder.getMembersCount() <= 2))) {
                // Multi-party channel. Can still use peer name if only has two members.
                name = joinMemberNames(binder.getMembers());
            }
        }
        // Social types 10, 30 and 20 each append a localized label in parentheses, so Alice
        // becomes Alice followed by that label. Any other type, including 0, leaves the name
        // unchanged.
        if (binder.getSocialType() == 10) {
            name = name + " (" + BinderSdkController.getLocalizedString(R.string.social_wechat) + ")";
        } else if (binder.getSocialType() == 30) {
            name = name + " (" + BinderSdkController.getLocalizedString(R.string.social_whatsapp) + ")";
        } else if (binder.getSocialType() == 20) {
            name = name + " (" + BinderSdkController.getLocalizedString(R.string.social_line) + ")";
        }
        return name;
    }

    /**
     * Checks if this is a timed conversation
     */
    public static boolean isTimedConversation(UserBinder channel) {
        if (channel == null) {
            return false;
        }
        // Owners take the plain timed check; non-owners are considered only when the board has a
        // self member or a schedule, and getBoard() must then be non-null.
        if (channel.isOwner()) {
            return isTimedActive(channel);
        } else {
            if (channel.getBoard().getSelfMember() != null || channel.getBoard().getSchedule() != null) {
                if (channel.isRecurringMeet()) {
                    // Exclude recurring meets
                    return false;
                } else {
                    return isTimedActive(channel);
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Checks if this is in a timed state for a owner who scheduled it.
     *
     * @param channel UserBinderImpl
     * @return true if is in a timed state
     */
    public static boolean isTimedOpen(UserBinder channel) {
        // owner returns true otherwise false
        return channel != null && channel.isOwner() && isTimedActive(channel);
    }

    /**
     * Checks if this is in a pending state for the owner of a timed conversation.
     */
    public static boolean isTimedPending(UserBinder channel) {
        // Returns false for a null channel or a non-owner; for an owner the result is exactly
        // isTimedActive.
        if (channel != null && channel.isOwner()) {
            return isTimedActive(channel);
        }
        return false;
    }

    /**
     * Checks if it is currently in a scheduled state. Applies only for One shot meets
     */
    public static boolean isFutureScheduled(UserBinder channel) {
        if (channel == null)
        {
            return false;
        }
        if (channel.isExceptionMeet())
        {
            return false;
        }
        if (!channel.isOwner())
        {
            return false;
        }
        if (channel.isMeetStarted())
        {
            return false;
        }
        // hasFutureExpiry rejects an ended recurring meet and any scheduled end at or before now,
        // so past or unscheduled meets are not future-scheduled.
        return hasFutureExpiry(channel);
    }

    /**
     * check whether the channel is 1-1 SNS chat
     */
    public static boolean hasSocialType(Binder2 binder) {
        // Binder2 counterpart of isSocialChat; any non-zero social type counts.
        return binder.getSocialType() != 0;
    }

    /**
     * find UserBinder's peer member from the UserBinder members
     * when its the same team chat, it returns the first bot member
     * otherwise it returns the counterpart or the owner
     */
    public static User2 findPeerMember(UserBinder channel) {
        User2 peer = null;
        // An active channel takes its peer from the relation cache. The UserRelation is assignable
        // to User2, and when the lookup gives null the warning below is logged.
        if (!channel.isInactive()) {
            // Standard UserBinder
            final UserRelation relation = SessionManager.getInstance().getBoardRelationCache().findRelationForBoard(channel);
            peer = relation;
        } else if (!MyProfileInteractorImpl.getInstance().getSettings().isBot()) {
            // Multi-party relation channel
            final List<BoardMember> members = channel.getBoard().getMembers();
            // Invitees are appended after members, so a bot member is found before a bot invitee,
            // and only the first bot is kept.
            members.addAll(channel.getBoard().getInvitees());
            for (BoardMember member : members) {
                if (member.isBot()) {
                    peer = member;
                    break;
                }
            }
        } else {
            // One shot chat for bot profiles
            final BoardMember member = findCounterpart(channel);
            if (member != null) {
                peer = member;
            } else {
                peer = channel.getOwner();
            }
        }
        // Any branch can end with no peer; the caller then receives null after a warning.
        if (peer == null) {
            Log.w(TAG, "Can not find peer from my relation conversation(id={})", channel.getBoardId());
        }
        return peer;
    }

    /**
     * get the binder SNS channel status
     *
     * @return channel status, returns -1 when it can't be determined
     */
    public static int getChannelStatus(UserBinder channel) {
        // Social chats read their state from my own member of the board, but only once a relation
        // exists. Other chats map the relation status instead.
        if(isSocialChat(channel)){
            final UserRelation peer = SessionManager.getInstance().getBoardRelationCache().findRelationForBoard(channel);
            if (null == peer) {
                return -1;
            } else {
                final BoardMember boardMember = BoardRelationCache.findMyMemberOfBoard(channel);
                if (null == boardMember) {
                    Log.w(TAG, "Get channel[id={}] status failed, no client member", channel.getBoardId());
                    return -1;
                }
                // A closed channel gives 20 before the state is looked at. A state of 0 gives 0,
                // and any other state gives 10.
                if (boardMember.isChannelClosed()) {
                    return 20;
                } else if (0 == boardMember.getChannelState()) {
                    return 0;
                }
                return 10;
            }
        }else{
            final UserRelation peer = SessionManager.getInstance().getBoardRelationCache().findRelationForBoard(channel);
            if (null != peer) {
                final int relationStatus = peer.getRelationStatus();
                // Relation status 200 maps to 0 and 100 maps to 10. Any other status, or no
                // relation at all, logs a warning and falls through to -1.
                if (relationStatus == 200) {
                    return 0;
                } else if (relationStatus == 100) {
                    return 10;
                }
            }
            Log.w(TAG, "Get channel[id={}] status failed, relation={}", channel.getBoardId(), peer);
        }
        return -1;
    }

    /**
     * get the display name of the UserBinder
     */
    public static String getConversationName(UserBinder channel) {

        // A null channel gives an empty name with no suffix.
        if(channel==null){
            return "";
        }

        // For auto connect channel
        if (channel.isAcd()) {
            // An auto-connect channel shows the name of its routing channel's binder when
            // BinderLookup finds one, returning early without a social suffix. Otherwise it goes
            // through the normal naming below.
            final BinderItem binderItem = BinderLookup
                    .findBinderById(channel.getRoutingChannel());
            if (binderItem != null) {
                return binderItem.getName();
            }
        }

        String name = "";
        SessionManager session = SessionManager.getInstance();
        // Unlike getBinderDisplayName, a one-to-one channel whose peer cannot be found falls back
        // to the owner's display name instead of staying empty.
        if (session.getContactManager().isMatchingEntity(channel)) {
            // 1-1 channels.
            User2 peer;
            if (channel.isLocal()) {
                peer = findPrivateChatPeer(channel);
            } else {
                peer = findPeerMember(channel);
            }
            if (null != peer) {
                name = NameUtils.getDisplayName(peer);
            } else {
                name = NameUtils.getDisplayName(channel.getOwner());
            }
        } else if (channel.isConversation()) {
            // Private channel. Use peer name or self name
            User2 peer = findPrivateChatPeer(channel);
            name = NameUtils.getDisplayName(peer == null ? MyProfileInteractorImpl.getInstance().getSettings() : peer);
        } else {
            if (channel.isConversation() || channel.isRelation()) {
                name = "";
            } else {
                name = channel.getName();
            }
            boolean pseudoTitle = "Conversation".equalsIgnoreCase(name)
                    || "Chat".equalsIgnoreCase(name)
                    || "New Chat".equalsIgnoreCase(name);
            // This uses the channel's total member count. The member join runs only when the
            // channel has a board; otherwise the empty or placeholder name is kept.
            if (StringUtils.isEmpty(name)
                    || (channel.isConversation() && (pseudoTitle || channel.getTotalMembers() <= 2))) {
                if (channel.getBoard() != null) {
                    // Multi-party channel. Can still use peer name if only has two members.
                    name = joinMemberNames(channel.getBoard().getMembers());
                }
            }
        }
        if (channel.getSocialType() == 10) {
            name = name + " (" + BinderSdkController.getLocalizedString(R.string.social_wechat) + ")";
        } else if (channel.getSocialType() == 30) {
            name = name + " (" + BinderSdkController.getLocalizedString(R.string.social_whatsapp) + ")";
        } else if (channel.getSocialType() == 20) {
            name = name + " (" + BinderSdkController.getLocalizedString(R.string.social_line) + ")";
        }
        return name;
    }

    /**
     * find the relation 's counterpart(e2e dual-side link)
     */
    public static BoardMember findCounterpart(UserBinder channel) {
        // The candidates are the deleted members plus the owner, but findLatestPeerBefore keeps
        // only deleted ones, so the owner counts only if it has also left. Candidates must have
        // left strictly before the channel's relation time.
        final List<BoardMember> members = channel.getBoard().getDeletedMembers();
        final BoardMember owner = channel.getOwner();
        if (owner != null) {
            members.add(owner);
        }
        return findLatestPeerBefore(channel.getRelationTime(), members);
    }

    /**
     * get sort time
     */
    public static long getSortTime(UserBinder channel) {
        if (channel == null) {
            return 0L;
        } else {
            // Ended recurring meets sort by their actual end. Otherwise the scheduled end is
            // preferred, and the actual meet end is used when the scheduled end is 0. Example:
            // scheduled end 0 and meet end 5000 give 5000, and scheduled end 9000 gives 9000
            // whatever the meet end.
            if (channel.isRecurringMeet() && channel.isMeetEnded()) {
                return channel.getMeetEndTime();
            } else {
                long endTime = channel.getScheduledEndTime();
                if (endTime == 0) {
                    endTime = channel.getMeetEndTime();
                }
                return endTime;
            }
        }
    }

    /**
     * get alternative sort time
     */
    public static long getAltSortTime(UserBinder channel) {
        if (channel == null) {
            return 0L;
        } else {
            if (channel.isRecurringMeet() && channel.isMeetEnded()) {
                return channel.getMeetEndTime();
            } else {
                // Same as getSortTime with the order swapped: the actual meet end comes first, and
                // the scheduled end is used only when the meet end is 0.
                long endTime = channel.getMeetEndTime();
                if (endTime == 0) {
                    endTime = channel.getScheduledEndTime();
                }
                return endTime;
            }
        }
    }

    /**
     * get binder start time
     */
    public static long getStartTimestamp(UserBinder channel) {
        if (channel == null) {
            return 0L;
        } else {
            final long time;
            // The meet start is preferred, and the scheduled start applies only when the meet
            // start is 0. For an ended recurring meet the meet start is returned even when it is
            // 0.
            if (channel.isRecurringMeet() && channel.isMeetEnded()) {
                time = channel.getMeetStartTime();
            } else {
                time = channel.getMeetStartTime();
                if (time == 0) {
                    return channel.getScheduledStartTime();
                }
            }
            return time;
        }
    }

    /**
     * get binder start time, preferring the scheduled start time;
     * when it is a recurring meet that was ended, returns the meet start time
     */
    public static long getAltStartTimestamp(UserBinder channel) {
        if (channel == null) {
            return 0L;
        } else {
            final long time;
            if (channel.isRecurringMeet() && channel.isMeetEnded()) {
                time = channel.getMeetStartTime();
            } else {
                // The scheduled start is preferred, with the meet start as fallback when it is 0;
                // an ended recurring meet always reports its meet start.
                time = channel.getScheduledStartTime();
                if (time == 0) {
                    return channel.getMeetStartTime();
                }
            }
            return time;
        }
    }

    /**
     * find other member that not myself in the UserBinder, usually used when the UserBinder memberCount is 2
     */
    public static BoardMember findOtherMember(UserBinder channel) {
        BoardMember member = null;
        // Only a meet with exactly two members is searched. The first member that is neither me
        // nor a team entry is returned, and any other channel yields null.
        if (channel != null
                && channel.isMeet()
                && channel.getTotalMembers() == 2) {
            for (BoardMember m : channel.getBoard().getMembers()) {
                if (!m.isMyself()) {
                    if (!m.isTeam()) {
                        member = m;
                        break;
                    }
                }
            }
        }
        return member;
    }

    /**
     * get the UserBinder's timestamp
     */
    public static long getTimestamp(UserBinder channel) {
        final long timestamp;
        // A started meet, or one whose scheduled end is still ahead, shows the scheduled start
        // first; others show the actual meet start first. Example: an unstarted meet from 10:00 to
        // 11:00 checked at 09:00 uses the scheduled start. Checked after 11:00 it asks for the
        // meet start, which is 0 while unstarted, so the scheduled start is still returned.
        if (channel.isMeetStarted() || hasFutureExpiry(channel)) {
            timestamp = getAltStartTimestamp(channel);
        } else {
            timestamp = getStartTimestamp(channel);
        }
        return timestamp;
    }

    /**
     * get UserBinder last activity time
     * ==> meet channel ==> meet start time if started, otherwise create time
     * ==> chat ==> last feed time, if not set -> updated time of the board
     */
    public static long getLastActivityTime(UserBinder channel) {
        final long lastActivityTime;
        if (channel.isMeet()) {
            if (channel.isMeetStarted()) {
                lastActivityTime = channel.getMeetStartTime();
            } else {
                lastActivityTime = channel.getCreatedTime();
            }
        } else {
            // Only a positive feed timestamp counts. 0 or a negative value falls back to the
            // board's updated time, which needs getBoard() to be non-null.
            final long lastUserFeedTime = channel.getLastFeedTimestamp();
            if (lastUserFeedTime > 0) {
                lastActivityTime = lastUserFeedTime;
            } else {
                lastActivityTime = channel.getBoard().getUpdatedTime();
            }
        }
        return lastActivityTime;
    }

    /**
     * check whether the sns channel status is 10
     */
    public static boolean isChannelConnected(UserBinder channel) {
        // Statuses 0, 20 and -1 all give false.
        return getChannelStatus(channel) == 10;
    }

    /**
     * Checks if the expiry is later than the current time
     */
    public static boolean hasFutureExpiry(UserBinder channel) {
        if (channel == null) {
            return false;
        }
        if (channel.isRecurringMeet() && channel.isMeetEnded()) {
            // Ignore recurring meet ended
            return false;
        }
        // A scheduled end of 0 becomes the epoch, which is before now, so a channel without a
        // scheduled end never has a future expiry. The comparison is strict: an end equal to the
        // current instant is not in the future.
        Date expiryDate = new Date(channel.getScheduledEndTime());
        Date currentDate = new Date();
        if (expiryDate.compareTo(currentDate) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the meet is ended or has passed the scheduled end time
     *
     * @param channel UserBinder UserBinderImpl
     * @return true if has passed the scheduled end time
     */
    public static boolean hasPassedDeadline(UserBinder channel) {
        long endTime = channel.getScheduledEndTime();
        // A scheduled end of 0 means no deadline, so only an ended meet passes in that case. The
        // time check is inclusive: at exactly the end time this returns true while isPastExpiry
        // still returns false.
        return channel.isMeetEnded()
                || (endTime > 0 && System.currentTimeMillis() >= endTime);
    }

    /**
     * Check if the expiry is passed the scheduled end time
     */
    public static boolean isPastExpiry(UserBinder channel) {
        long expiredTime = channel.getScheduledEndTime();
        // The current time must be strictly after the scheduled end; a scheduled end of 0 or less
        // is never expired.
        if (expiredTime > 0) {
            return System.currentTimeMillis() > expiredTime;
        }
        return false;
    }

    /**
     * check is it eligible to set notification reminder
     *
     * @param request when true, the status check is skipped
     */
    public static boolean isEligibleForReminder(UserBinder channel, boolean request) {
        if (channel == null) {
            return false;
        }
        // Order matters. An exception meet is rejected first, a started meet is eligible whatever
        // the owner or time, and an ended one is rejected before the window check.
        if (channel.isExceptionMeet()) {
            return false;
        }
        if (channel.isMeetStarted()) {
            return true;
        }
        if (channel.isMeetEnded()) {
            return false;
        }

        boolean isEligible = false;
        long scheduledStartTime = channel.getScheduledStartTime();
        long scheduledEndTime = channel.getScheduledEndTime();
        long currentTime = System.currentTimeMillis();
        // starts within half an hour and not ended yet
        if (channel.isJbhMeet()
                && scheduledStartTime - currentTime <= 1800000L
                && scheduledEndTime > currentTime) {
            isEligible = true;
        }

        // Owners are never reminded here. A non-owner is eligible when request is true or the
        // status is not 10.
        if (isEligible && !channel.isOwner()) {
            if (request || channel.getStatus() != 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * get the binder SNS channel status
     *
     * @return channel status, returns -1 when it can't be determined
     */
    public static int getBinderChannelStatus(Binder2 binder) {
        // Binder2 version of getChannelStatus with the same return values and the same lookups
        // through the relation cache.
        if(hasSocialType(binder)){
            final UserRelation peer = SessionManager.getInstance().getBoardRelationCache().findRelationForBinder(binder);
            if (null == peer) {
                return -1;
            } else {
                final BoardMember boardMember = BoardRelationCache.findMyMemberOfBinder(binder);
                if (null == boardMember) {
                    Log.w(TAG, "Get channel[id={}] status failed, no client member", binder.getObjectId());
                    return -1;
                }
                if (boardMember.isChannelClosed()) {
                    return 20;
                } else if (0 == boardMember.getChannelState()) {
                    return 0;
                }
                return 10;
            }
        }else{
            final UserRelation peer = SessionManager.getInstance().getBoardRelationCache().findRelationForBinder(binder);
            if (null != peer) {
                final int relationStatus = peer.getRelationStatus();
                if (relationStatus == 200) {
                    return 0;
                } else if (relationStatus == 100) {
                    return 10;
                }
            }
            Log.w(TAG, "Get channel[id={}] status failed, relation={}", binder.getObjectId(), peer);
        }
        return -1;
    }

    /**
     * to know wether the binder is SNS channel and the status is not 0
     */
    public static boolean isSocialBinderActive(Binder2 binder) {
        if(null == binder)
        {
            return false;
        }
        // A social binder whose status is 0 counts as inactive here, while -1, 10 and 20 all count
        // as active.
        return hasSocialType(binder) && (getBinderChannelStatus(binder) != 0);
    }

    /**
     * make an object(conversation) is an access restricted one
     * add extra handling for sns channel
     */
    public static boolean isAccessRestrictedConversation(UserBinder conversation) {
        if (conversation == null) {
            return false;
        }
        // Example: an access type of 200 on an active channel that is not an active social chat is
        // restricted. An inactive channel, an active social chat, or a type below 200 never is.
        return conversation.getAccessType() >= 200 && !conversation.isInactive() && !isSocialChatActive(conversation);
    }

    /**
     * make an object(binder) is an access restricted one
     * add extra handling for sns channel
     */
    public static boolean isAccessRestrictedBinder(Binder2 binder) {
        if (binder == null) {
            return false;
        }
        // Binder2 counterpart with the same rule: access type 200 or more, still active, and not
        // an active social binder.
        return binder.getAccessType() >= 200 && !binder.isInactive() && !isSocialBinderActive(binder);
    }

    /**
     * A binder is read-only once it is inactive, as the chat presenters' isReadOnly tells.
     */
    public static boolean isReadOnly(Binder2 binder) {
        return binder != null && binder.isInactive();
    }

    /**
     * A conversation is read-only once it is inactive, as the chat presenters' isReadOnly tells.
     */
    public static boolean isReadOnlyBinder(UserBinder conversation) {
        return conversation != null && conversation.isInactive();
    }

    /**
     * Checks whether the specified channel is a social chat whose status is not 0.
     */
    public static boolean isSocialChatActive(UserBinder channel) {
        if (channel == null) {
            return false;
        }
        return isSocialChat(channel)
                && getChannelStatus(channel) != 0;
    }

    /**
     * get the retention(expire) time of the deleting item
     * it is set from the client and server seperately => choose the smaller one;
     * -1 on either side defers to the other
     */
    public static long getDeleteRetentionTime(ChatConfig config) {
        // Each side uses -1 for no limit of its own. With a null config the server value is
        // returned unchanged. Example: server 3600000 and client 600000 give 600000, server -1 and
        // client 600000 give 600000, and both -1 give -1.
        long serverItemExpireTime = SessionManager.getInstance().getSessionCallback().getItemExpireTime();
        if (config != null) {
            long clientItemExpireTime = config.getDeleteExpireTime();
            if (serverItemExpireTime == -1L) {
                return clientItemExpireTime;
            }
            if (clientItemExpireTime == -1L) {
                return serverItemExpireTime;
            }
            // take the shorter one..
            serverItemExpireTime = Math.min(serverItemExpireTime, clientItemExpireTime);
        }
        return serverItemExpireTime;
    }

    /**
     * get the retention(expire) time of file download
     * it is set from the client and server seperately => choose the smaller one;
     * -1 on either side defers to the other
     */
    public static long getFileRetentionTime(ChatConfig config) {
        // Same combination as getDeleteRetentionTime, using the client's file-delete expiry
        // instead.
        long serverItemExpireTime = SessionManager.getInstance().getSessionCallback().getItemExpireTime();
        if (config != null) {
            long clientItemExpireTime = config.getFileDeleteExpireTime();
            if (serverItemExpireTime == -1L) {
                return clientItemExpireTime;
            }
            if (clientItemExpireTime == -1L) {
                return serverItemExpireTime;
            }
            serverItemExpireTime = Math.min(serverItemExpireTime, clientItemExpireTime);
        }
        return serverItemExpireTime;
    }

    /**
     * get the retention(expire) time of the item to be edited
     * it is set from the client and server seperately => choose the smaller one;
     * -1 on either side defers to the other
     */
    public static long getModifyRetentionTime(ChatConfig config) {
        // When the default feature flag is off, 0 is returned before any server or client value is
        // read.
        if (!MeetFeatures.isDefaultEnabled()) {
            return 0L;
        }
        long serverItemExpireTime = SessionManager.getInstance().getSessionCallback().getItemExpireTime();
        if (config != null) {
            long clientItemExpireTime = config.getModifyExpireTime();
            if (serverItemExpireTime == -1L) {
                return clientItemExpireTime;
            }
            if (clientItemExpireTime == -1L) {
                return serverItemExpireTime;
            }
            // take the shorter one..
            serverItemExpireTime = Math.min(serverItemExpireTime, clientItemExpireTime);
        }
        return serverItemExpireTime;
    }

    /**
     * Get the to-do activity text of a feed
     */
    public static String getTodoActivityText(Feed feed) {
        int actionType = feed.getType();
        String text = "";
        // Type 0 returns at once, and any type not listed in the switch, such as 605, also gives
        // an empty string.
        if (actionType == 0) {
            return "";
        }
        switch (actionType) {
            // 600 and 601 share the created text.
            case 600:
            case 601:
                text = BinderSdkController.getLocalizedString(R.string.created_this_to_do);
                break;
            case 602:
                text = BinderSdkController.getLocalizedString(R.string.updated_this_to_do);
                break;
            case 603:
                text = BinderSdkController.getLocalizedString(R.string.deleted_this_to_do);
                break;
            case 604: {
                User2 assignee = feed.getAssignee();
                String name = NameUtils.getDisplayName(assignee);
                // An assignee with an empty name counts as removed; the formatted text uses the
                // assignee's display name.
                text = assignee != null && !TextUtils.isEmpty(assignee.getName())
                        ? BinderSdkController.getFormattedString(R.string.assigned_to, new Object[]{name})
                        : BinderSdkController.getLocalizedString(R.string.removed_the_assignee);
                break;
            }
            // 606 picks the deleted or added attachment text from the feed's attachment flag.
            case 606:
                text = feed.isTodoAttachmentDeleted() ? BinderSdkController.getLocalizedString(R.string.deleted_an_attachment)
                        : BinderSdkController.getLocalizedString(R.string.added_an_attachment);
                break;
            case 607: {
                Task task = feed.getTodo();
                // Without a task the text stays empty. A due time of 0 gives the removed text, and
                // any other value is formatted with DateTimeUtil.formatDate.
                if (task != null) {
                    text = task.getDueTime() == 0L ? BinderSdkController.getLocalizedString(R.string.due_date_was_removed)
                            : BinderSdkController.getFormattedString(R.string.set_due_date, new Object[]{DateTimeUtil.formatDate(task.getDueTime())});
                }
                break;
            }
            case 608:
                text = BinderSdkController.getLocalizedString(R.string.completed_this_to_do);
                break;
            case 609:
                text = BinderSdkController.getLocalizedString(R.string.reopened_this_to_do);
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * get the channel update time of my member in the binder, 0 when not available
     */
    public static long getChannelUpdatedTime(Binder2 binder) {
        if (BoardRelationCache.isMyBinder(binder)) {
            final BoardMember boardMember = BoardRelationCache.findMyMemberOfBinder(binder);
            if (boardMember != null) {
                return boardMember.getChannelUpdatedTime();
            }
        }
        return 0L;
    }

    /**
     * True only when the binder is none of conversation, relation, customized board, SDK board or
     * fax conversation; the binder must not be null.
     */
    public static boolean isStandardBinder(Binder2 binder) {
        return !binder.isConversation() && !binder.isRelation()
                && !binder.isCustomizedBoard()
                && !binder.isSdkBoard() && !binder.isFaxConversation();
    }

    /**
     * Binder2 version of findCounterpart. The owner is added to the deleted members, but only a
     * member that left before the relation time, the latest such, is returned, so an owner still
     * on the board is never chosen.
     */
    public static BoardMember findBinderOwnerOrPeer(Binder2 binder) {
        final List<BoardMember> members = binder.getDeletedMembers();
        final BoardMember owner = binder.getOwner();
        if (owner != null) {
            members.add(owner);
        }
        return findLatestPeerBefore(binder.getRelationTime(), members);
    }

    /**
     * Binder2 version of findPeerMember with the same three branches. Active binders use the
     * relation cache, non-bot profiles take the first bot among members and then invitees, and bot
     * profiles take the latest departed member or else the owner.
     */
    public static User2 findBinderPeer(Binder2 binder) {
        User2 peer = null;
        if (!binder.isInactive()) {
            // Standard UserBinder
            final UserRelation relation = SessionManager.getInstance().getBoardRelationCache().findRelationForBinder(binder);
            peer = relation;
        } else if (!MyProfileInteractorImpl.getInstance().getSettings().isBot()) {
            // Multi-party relation channel
            final List<BoardMember> members = binder.getMembers();
            members.addAll(binder.getInvitees());
            for (BoardMember member : members) {
                if (member.isBot()) {
                    peer = member;
                    break;
                }
            }
        } else {
            // One shot chat for bot profiles
            final BoardMember member = findBinderOwnerOrPeer(binder);
            if (member != null) {
                peer = member;
            } else {
                peer = binder.getOwner();
            }
        }
        if (peer == null) {
            Log.w(TAG, "Can not find peer from my relation conversation(id={})", binder.getObjectId());
        }
        return peer;
    }

    /**
     * check whether conversation has status 10 and is recurring or still within valid expiry date
     */
    public static boolean isWechatLive(UserBinder conversation) {
        if (conversation == null) {
            return false;
        }
        // Unlike the pending check near the top of this class, an exception meet is not rejected,
        // and a recurring meet with status 10 is live without any time check.
        if (conversation.getStatus() != 10) {
            return false;
        }

        if (conversation.isRecurringMeet()) {
            return true;
        }

        // Check for validity of expiry date.
        return hasFutureExpiry(conversation);
    }

    /**
     * Get activity text from feed
     */
    public static String getActivityText(Feed feed) {
        if (feed == null) {
            return "";
        }

        String text = "";
        // Display the board name if it is a custom name
        String name = feed.getBoardName();
        // The feed's board name is kept unless it is empty or a placeholder title, or the board is
        // a conversation with two or fewer members. feed.getUserboard() must not be null on either
        // path.
        boolean pseudoTitle = "Conversation".equalsIgnoreCase(name)
                || "Chat".equalsIgnoreCase(name)
                || "New Chat".equalsIgnoreCase(name);
        Binder2 userBinder = feed.getUserboard();
        if (StringUtils.isEmpty(name)
                || (userBinder.isConversation() && (pseudoTitle || userBinder.getMembersCount() <= 2))) {
            //if board name is empty
            //then join members name
            text = joinMemberNames(userBinder.getMembers());
        } else {
            text = name;
        }

        return text;
    }

    /**
     * join the names of the board members, skipping myself unless it is a team entry
     */
    private static String joinMemberNames(List<BoardMember> members) {
        // A single member gives a name only when that member is me. A lone other member or a null
        // entry leaves the name empty, which becomes Group_Chat below.
        String conversationName = "";
        int size = members.size();
        if (size == 1) {
            BoardMember boardMember = members.get(0);
            //only myself, show our name
            if (boardMember != null && boardMember.isMyself()) {
                conversationName = NameUtils.getDisplayName(boardMember);
            }
        } else {
            // The list passed in is sorted in place: deleted members first, then by joined time
            // ascending.
            Collections.sort(members, MEMBER_ORDER);
            // numMembers counts only names actually added, so skipped entries such as myself or
            // nulls do not use up the three slots. Example: me joined at 1, deleted B joined at 5,
            // C at 3, D at 4 and E at 2 sort to B, me, E, C, D and give B, E, C.
            for (int i = 0, numMembers = 0; i < size && numMembers < 3; ++i) { // Maximum 3 names displayed
                BoardMember boardMember = members.get(i);
                if (boardMember != null) {
                    String memberName = NameUtils.getDisplayName(boardMember);
                    // A team entry marked as myself is still listed; only a non-team self entry is
                    // skipped.
                    if (!boardMember.isTeam() && boardMember.isMyself()) {
                        continue;
                    }
                    if (StringUtils.isEmpty(conversationName)) {
                        conversationName = String.format("%s", memberName);
                    } else {
                        conversationName = String.format("%s, %s", conversationName, memberName);
                    }
                    ++numMembers;
                }
            }
        }

        // An empty list, or one whose entries were all skipped, ends with the localized Group_Chat
        // text.
        if (StringUtils.isEmpty(conversationName)) {
            conversationName = BinderSdkController.getLocalizedString(R.string.Group_Chat);
        }
        return conversationName;
    }

    /**
     * Puts deleted members before active ones and, within each group, earlier joiners first. It is
     * set up when the class is initialized, so it exists before any call to joinMemberNames can
     * use it.
     */
    private static final Comparator<BoardMember> MEMBER_ORDER = new Comparator<BoardMember>() {
        @Override
        public int compare(BoardMember lhs, BoardMember rhs) {
            if (lhs.isBoardUserDeleted() && !rhs.isBoardUserDeleted()) return -1;
            if (!lhs.isBoardUserDeleted() && rhs.isBoardUserDeleted()) return 1;
            return Long.compare(lhs.getJoinedTime(), rhs.getJoinedTime());
        }
    };

    /**
     * find the peer of a private UserBinder
     */
    public static BoardMember findPrivateChatPeer(UserBinder conversation) {
        // Private channel. Use peer name or self name
        BoardMember peer = null;

        final List<BoardMember> members = conversation.getBoard().getMembers();
        members.addAll(conversation.getBoard().getInvitees());
        for (BoardMember member : members) {
            if (!member.isMyself()) {
                peer = member;
                break;
            }
        }
        if (peer == null) {
            Log.d(TAG, "Can not find peer from my private conversation(id={})", conversation.getBoardId());
        }
        return peer;
    }

    /**
     * find the peer of a private binder
     */
    public static BoardMember findPrivateBinderPeer(Binder2 binder) {
        // Private channel. Use peer name or self name
        BoardMember peer = null;

        // Binder2 version with the same search order: members first, then invitees, first entry
        // that is not me.
        final List<BoardMember> members = binder.getMembers();
        members.addAll(binder.getInvitees());
        for (BoardMember member : members) {
            if (!member.isMyself()) {
                peer = member;
                break;
            }
        }
        if (peer == null) {
            Log.d(TAG, "Can not find peer from my private conversation(id={})", binder.getObjectId());
        }
        return peer;
    }

    /**
     * search the deleted member with the newest time before the specific timestamp
     */
    private static BoardMember findLatestPeerBefore(long timestamp, List<BoardMember> members) {
        BoardMember latestPeer = null;
        if (members != null && !members.isEmpty()) {
            for (BoardMember member : members) {
                // Only deleted members whose left time is strictly before the timestamp qualify.
                // Among them the largest left time wins, and on a tie the first one found stays.
                // Example: with timestamp 100, left times 40, 90 and 120 yield the member that
                // left at 90.
                if (member.isBoardUserDeleted() && member.getLeftTime() < timestamp) {
                    if (latestPeer == null || latestPeer.getLeftTime() < member.getLeftTime()) {
                        latestPeer = member;
                    }
                }
            }
        }
        return latestPeer;
    }

    /**
     * to refresh the conversation item info use it's binder id
     */
    public static void loadConversation(String binderId, Callback<UserBinder> callback) {
        // Asks a new UserBoardRepository for the entry by id; the result or the error arrives
        // through the callback.
        new UserBoardRepository().getInviteeById(binderId, callback);
    }

    public static boolean isSameConversation(UserBinder current, UserBinder newIteam) {
        // A null on either side never matches, even when both are null.
        if (newIteam == null || current == null) {
            return false;
        }

        // Identity is checked first, so two references to the same object match even without a
        // board id. Distinct objects match only by equal non-empty board ids.
        if (current == newIteam) {
            return true;
        }

        if (StringUtils.isEmpty(current.getBoardId())
                || StringUtils.isEmpty(newIteam.getBoardId())) {
            return false;
        }
        return current.getBoardId().equals(newIteam.getBoardId());
    }

    public static boolean isSameConversationId(UserBinder current, UserBinder newIteam) {
        if (newIteam == null || current == null) {
            return false;
        }

        if(current == newIteam) {
            return true;
        }

        // Both the id and the user board id must match, and both ids of current must be non-null
        // for the equals calls.
        return current.getId().equals(newIteam.getId()) && current.getUserBoardId().equals(newIteam.getUserBoardId());
    }


    public static boolean containsContact(List<BoardMember> members, ContactInfo contactInfo) {

        if(contactInfo == null)
            return false;

        final int count = members.size();
        String contactEmail = contactInfo.getEmail();
        String contactTeamId = contactInfo.getUniqueId();
        String contactId = null;
        // The contact id is taken only when the contact's entity is an EntityBase; otherwise the
        // id match cannot apply.
        if(contactInfo.getEntity() instanceof EntityBase) {
            contactId = ((EntityBase)contactInfo.getEntity()).getId();
        }

        for (int i = 0; i < count; i++)
        {
            BoardMember member = members.get(i);
            // Null entries in members are skipped.
            if (null != member)
            {
                String memberEmail = member.getEmail();
                String memberTeamId = member.getUniqueId();
                // A team member is compared through its group's team id instead of its own unique
                // id.
                if (member.isTeam()) {
                    memberTeamId = member.getGroup().getTeamId();
                }
                String memberId = member.getId();

                // Matching uses the first key both sides have: email, then team id, then id. When
                // both emails are present but differ, no other key is tried for that member, so a
                // member with the same id but a different email does not match.
                if (!TextUtils.isEmpty(contactEmail) && !TextUtils.isEmpty(memberEmail)) {
                    if (TextUtils.equals(contactEmail, memberEmail)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(contactTeamId)
                        && !TextUtils.isEmpty(memberTeamId)) {
                    if (TextUtils.equals(contactTeamId, memberTeamId)) {
                        return true;
                    }

                } else if (!TextUtils.isEmpty(contactId) && !TextUtils.isEmpty(memberId)) {
                    if (TextUtils.equals(contactId, memberId)) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Searches the contacts for one member, using the same team-id substitution and the same key
     * order as containsContact.
     */
    public static boolean containsMember(List<ContactInfo> contacts, BoardMember targetMember) {

        if(targetMember == null)
            return false;

        final int count = contacts.size();
        String targetEmail = targetMember.getEmail();
        String targetTeamId = targetMember.getUniqueId();
        if (targetMember.isTeam()) {
            targetTeamId = targetMember.getGroup().getTeamId();
        }
        String targetId = targetMember.getId();

        for (int i = 0; i < count; i++)
        {
            ContactInfo contactInfo = contacts.get(i);
            if (null != contactInfo)
            {
                String contactEmail = contactInfo.getEmail();
                String contactTeamId = contactInfo.getUniqueId();
                String contactId = null;
                if(contactInfo.getEntity() instanceof EntityBase) {
                    contactId = ((EntityBase)contactInfo.getEntity()).getId();
                }

                if (!TextUtils.isEmpty(targetEmail) && !TextUtils.isEmpty(contactEmail)) {
                    if (TextUtils.equals(targetEmail, contactEmail)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(targetTeamId)
                        && !TextUtils.isEmpty(contactTeamId)) {
                    if (TextUtils.equals(targetTeamId, contactTeamId)) {
                        return true;
                    }

                } else if (!TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(contactId)) {
                    if (TextUtils.equals(targetId, contactId)) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

    public static boolean containsAllContacts(final List<BoardMember> members, final List<ContactInfo> contacts) {

        // A null list on either side counts as containing everything.
        if(members == null || contacts == null) {
            return true;
        }

        // The check runs both ways. Each contact must be among the members, and each member that
        // is not pending must be among the contacts, except my own non-team entry. Example:
        // members me, A and pending B with contacts A give true, while adding contact C gives
        // false.
        for (ContactInfo contactInfo : contacts) {
            if(!ConversationUtils.containsContact(members, contactInfo)) {
                return false;
            }
        }
        for (BoardMember member : members) {
            if ((member.isTeam() || !member.isMyself()) && !member.isPending()) {
                if (!ConversationUtils.containsMember(contacts, member)) {
                    return false;
                }
            }
        }

        return true;
    }

    public static String getRecurringText(PageState recurringPf) {
        String recurringText = "";
        if (recurringPf != null) {
            // getTotal selects the pattern. 1 uses the daily strings with getPageSize as the
            // number of days, 2 the weekly strings with the listed days and an optional week
            // count, and 3 the monthly string; any other value gives an empty text.
            if (recurringPf.getTotal() == 1) {
                int period = recurringPf.getPageSize();
                // A period of 1 or less gives the plain daily text, while 3 gives the
                // number-of-days text formatted with 3.
                if (period <= 1) {
                    recurringText = BinderSdkController.getLocalizedString(R.string.Msg_meet_recurring_daily);
                } else {
                    recurringText = BinderSdkController.getFormattedString(R.string.Msg_meet_recurring_number_days, new Object[]{period});
                }
            } else if (recurringPf.getTotal() == 2 || recurringPf.getTotal() == 3) {
                String dayStr = recurringPf.getItems().toString();
                // The items' string form loses its first and last characters, and a space is added
                // after each comma, before it is passed as the day list.
                dayStr = dayStr.substring(1, dayStr.length() - 1).replaceAll(",", ", ");
                // With no items the text stays empty, even for totals 2 and 3.
                if (recurringPf.getItems().size() > 0) {
                    if (recurringPf.getTotal() == 2) {
                        int period = recurringPf.getPageSize();
                        if (period <= 1) {
                            recurringText = BinderSdkController.getFormattedString(R.string.Msg_meet_recurring_weekly_days, new Object[]{dayStr});
                        } else {
                            recurringText = BinderSdkController.getFormattedString(R.string.Msg_meet_recurring_number_weeks_days, new Object[]{String.valueOf(recurringPf.getPageSize()), dayStr});
                        }
                    } else if (recurringPf.getTotal() == 3) {
                        recurringText = BinderSdkController.getFormattedString(R.string.Msg_meet_recurring_monthly, new Object[]{dayStr});
                    }
                }
            }
        }
        return recurringText;
    }

    /**
     * Same selection as getRecurringText, using the _flow variant of each string.
     */
    public static String getRecurringFlowText(PageState recurringPf) {
        String recurringText = "";
        if (recurringPf != null) {
            if (recurringPf.getTotal() == 1) {
                int period = recurringPf.getPageSize();
                if (period <= 1) {
                    recurringText = BinderSdkController.getLocalizedString(R.string.Msg_meet_recurring_daily_flow);
                } else {
                    recurringText = BinderSdkController.getFormattedString(R.string.Msg_meet_recurring_number_days_flow, new Object[]{period});
                }
            } else if (recurringPf.getTotal() == 2 || recurringPf.getTotal() == 3) {
                String dayStr = recurringPf.getItems().toString();
                dayStr = dayStr.substring(1, dayStr.length() - 1).replaceAll(",", ", ");
                if (recurringPf.getItems().size() > 0) {
                    if (recurringPf.getTotal() == 2) {
                        int period = recurringPf.getPageSize();
                        if (period <= 1) {
                            recurringText = BinderSdkController.getFormattedString(R.string.Msg_meet_recurring_weekly_days_flow, new Object[]{dayStr});
                        } else {
                            recurringText = BinderSdkController.getFormattedString(R.string.Msg_meet_recurring_number_weeks_days_flow, new Object[]{String.valueOf(recurringPf.getPageSize()), dayStr});
                        }
                    } else if (recurringPf.getTotal() == 3) {
                        recurringText = BinderSdkController.getFormattedString(R.string.Msg_meet_recurring_monthly_flow, new Object[]{dayStr});
                    }
                }
            }
        }
        return recurringText;
    }

    public static void downloadBinderResource(String binderId, String resource, final Callback<String> callback) {
        // An empty or null binder id logs and returns without calling the callback.
        if (TextUtils.isEmpty(binderId)) {
            Log.w(TAG, "downloadBinderResource: invalid binder id");
            return;
        }
        SdkRequest request = new SdkRequest("DOWNLOAD_RESOURCE");
        // Each request gets a fresh random UUID as its request id.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);

        // resource must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException before anything is sent.
        request.putData("sequence", Integer.valueOf(resource));
        Log.d(TAG, "downloadBinderResource: req={}", request);
        SdkHolder.getSdk().sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                Log.d(TAG, "downloadBinderResource: response={}", response);
                // On success the callback receives the resource string from the response's
                // properties object. If the data or properties are missing, the callback is not
                // called at all. Any other status reports the error code and description, and a
                // null callback is tolerated on both paths.
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (response.getData() != null
                            && response.getData().getObject("properties") != null
                            && null != callback) {
                        callback.onCompleted(response.getData().getObject("properties").getString("resource"));
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }


    /**
     * formatting the phone number
     */
    public static String formatPhoneNumber(String phoneNumber) {
        String phone = "";
        if(TextUtils.isEmpty(phoneNumber)) {
            return phone;
        }
        // Only lengths 8, 9 and 10 are split into three groups: 8 and 9 use 3, 3 and the rest, and
        // 10 uses 3, 4 and the rest. Example: 12345678 becomes 123 456 78 and 0123456789 becomes
        // 012 3456 789; any other length is returned unchanged.
        if (phoneNumber.length() == 8) {
            return String.format("%s %s %s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 6), phoneNumber.substring(6));
        } else if (phoneNumber.length() == 9) {
            return String.format("%s %s %s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 6), phoneNumber.substring(6));
        } else if (phoneNumber.length() == 10) {
            return String.format("%s %s %s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 7), phoneNumber.substring(7));
        } else
            return phoneNumber;
    }

    /**
     * Each of these three checks returns false for a null binder.
     */
    public static boolean canDelegateOwner(Binder2 binder) {
        return binder != null && binder.isOwnerDelegateEnabled();
    }

    public static boolean isCallEnabled(Binder2 binder) {
        return binder != null && binder.isMeetEnabled();
    }

    /**
     * This negates the binder's own isReadOnly flag, not isInactive as this class's isReadOnly
     * does.
     */
    public static boolean canAnnotate(Binder2 binder) {
        return binder != null && !binder.isReadOnly();
    }

    /**
     * Feed types 1222, 1225 and 1227 are system messages (the flow list shows them as such).
     */
    /**
     * Whether the message's binder belongs to the system user (a bot), whose messages open nothing.
     */
    public static boolean isSystemMessage(Binder2 binder) {
        // A null binder, or a binder without an owner, is not a system message.
        BoardMember owner = binder == null ? null : binder.getOwner();
        return owner != null && owner.isBot();
    }

    public static boolean isSystemType(int feedType) {
        return feedType == 1222 || feedType == 1225 || feedType == 1227;
    }
}
