/*
 * Builds the text and flags that describe one activity feed entry in a binder conversation. Most
 * methods read a single Feed, branch on its numeric type code, and pull the actor, affected
 * members, file, page, to-do, meeting, signature or transaction data they need. They turn that
 * data into localized strings through the BinderSdkController lookups. getMessageText is the
 * central dispatcher: it resolves the actor name once through getUserName, then hands individual
 * types to the member-name helpers, getTransactionButtonText and isLinkItem. The other getters and
 * predicates are independent static lookups. There are no fields, so calls can be made in any
 * order.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import static com.belrazo.binder.ui.app.BinderSdkController.getFormattedString;
import static com.belrazo.binder.ui.app.BinderSdkController.getLocalizedString;

/**
 * The class has no fields, and every method is static, so callers use it without creating an
 * instance.
 */
public class FeedMessageText {
    /**
     * Get Feed message text of UserBinder
     */
    public static String getFeedItemText(UserBinder binder) {
        // A missing board or a missing last feed yields an empty string rather than null, so list
        // rows for binders with no activity can bind the result directly. The binder argument
        // itself must be non-null.
        Binder2 board = binder.getBoard();
        if (board == null)
            return "";

        Feed feed = board.getLastFeed();
        if (feed == null)
            return "";

        // getMessageText dereferences feed.getBinder() before it looks at the type, so the last
        // feed must carry its binder.
        return FeedMessageText.getMessageText(feed);
    }

    /**
     * True exactly when the feed's actor is the current user. The feed must be non-null, and the
     * result always matches isActorMyself.
     */
    public static boolean isDismissed(Feed feed) {
        return feed.isActorMyself();
    }

    public static String getOwnerName(Feed feed) {
        if (feed == null) {
            return "";
        }

        // consider owner = actor
        BoardMember owner = feed.getActor();
        // Unlike getUserName, this uses getUserDisplayName on the actor viewed as a User2, so the
        // two methods can return different strings for the same feed.
        return NameUtils.getUserDisplayName((User2) owner);
    }

    public static String getUserName(Feed feed) {
        // There is no null guard here, so a null feed throws NullPointerException. getMessageText
        // relies on this method for the actor name of every non-zero type.
        BoardMember user = feed.getActor();
        return NameUtils.getNameOrFallback(user);
    }

    public static String getDisplayName(Feed feed) {
        if (feed == null)
            return "";

        String ret;
        // Picks whose name labels the entry. For example, type 501 with a guest invitee whose team
        // name is "Sales" returns "Sales", while a regular invitee falls back to the actor's name.
        switch (feed.getType()) {
            case 500:
                ret = getUserName(feed);
                break;
            case 501: {
                BoardMember invitee = feed.getFirstEffectedUser();
                // Both guest and internal members are labelled by team name here, whereas
                // getAssigneeName only does this for guests.
                if (invitee != null && (invitee.isGuestType() || invitee.isInternalType())) {
                    ret = invitee.getTeamName();
                } else {
                    ret = getUserName(feed);
                }

                break;
            }
            case 502:
            case 503:
            case 504:
            case 505:
            case 506: {
                BoardMember actor = feed.getActor();
                if (actor != null && (actor.isGuestType() || actor.isInternalType())) {
                    ret = actor.getTeamName();
                } else {
                    ret = getUserName(feed);
                }
                break;
            }
            case 610: {
                TodoItem todo = feed.getTodo();
                if (todo != null) {
                    // Wraps the to-do name in double quotes, so a to-do named Review yields
                    // "Review" with the quotes included. A missing to-do yields two quote
                    // characters, which is never empty, so the Member fallback below never applies
                    // to this type.
                    ret = String.format("\"%s\"", todo.getName());
                } else {
                    ret = "\"\"";
                }
                break;
            }
            default: {
                ret = getUserName(feed);
                break;
            }
        }

        // Any empty result is replaced by the localized Member word in lower case, so callers
        // never get an empty label from this method.
        ret = TextUtils.isEmpty(ret) ? BinderSdkController.getLocalizedString(R.string.Member).toLowerCase() : ret;

        return ret;
    }

    public static BinderItem2 getContentItem(Feed feed) {
        BinderItem2 item = null;
        // Types without a case return null, and the feed must be non-null because its type is read
        // immediately.
        switch (feed.getType()) {
            case 900: // a pin's content is its board comment, as ChatFeedAdapter2.setFeedPin reads it
            case 102:
                item = feed.getBoardComment();
                break;
            case 260:
                item = feed.getPageComment();
                break;
            case 605:
                item = feed.getTodoComment();
                break;
        }

        return item;
    }

    public static String getAssigneeName(Feed feed) {
        if (feed == null) {
            return "";
        }
        String ret = "";
        // Only the first affected user is considered. A guest is labelled by team name, anyone
        // else by getNameOrFallback, and with no affected user the actor's name is used instead.
        BoardMember invitee = feed.getFirstEffectedUser();
        if (invitee != null) {
            if (invitee.isGuestType()) {
                ret = invitee.getTeamName();
            } else {
                ret = NameUtils.getNameOrFallback(invitee);
            }
        } else {
            ret = getUserName(feed);
        }

        // Same fallback rule as getDisplayName: an empty name becomes the lower-cased localized
        // Member word.
        ret = TextUtils.isEmpty(ret) ? BinderSdkController.getLocalizedString(R.string.Member).toLowerCase() : ret;

        return ret;
    }

    /**
     * Returns a fresh list that is never null, and it is empty for a null feed. Names that come
     * out empty are dropped, so the list can be shorter than the affected-user list.
     */
    public static List<String> getMemberNames(Feed feed) {
        if (feed == null) {
            return new ArrayList<>();
        }

        List<String> memberNames = new ArrayList<>();

        List<BoardMember> users = feed.getEffectedUsers();
        if (users != null) {
            for (User2 user : users) {
                if (user == null) {
                    continue;
                }
                // Guests contribute their team name; everyone else contributes getUserDisplayName.
                // Internal members are therefore named individually here, unlike in
                // getMemberDisplayNames.
                if (((BoardMember) user).isGuestType()) {
                    String teamName = ((BoardMember) user).getTeamName();
                    if (!TextUtils.isEmpty(teamName)) {
                        memberNames.add(teamName);
                    }
                } else {
                    String name = NameUtils.getUserDisplayName(user);

                    if (!TextUtils.isEmpty(name)) {
                        memberNames.add(name);
                    }

                }

            }
        }

        return memberNames;
    }

    /**
     * Same shape as getMemberNames, but guests and internal members both use their team name, and
     * other members use getNameOrFallback. getMessageText uses this variant for the invite texts
     * of types 500 and 502.
     */
    public static List<String> getMemberDisplayNames(Feed feed) {
        if (feed == null) {
            return new ArrayList<>();
        }

        List<String> memberNames = new ArrayList<>();

        List<BoardMember> users = feed.getEffectedUsers();
        if (users != null) {
            for (User2 user : users) {
                if (user == null) {
                    continue;
                }
                String name = "";
                if (((BoardMember) user).isGuestType() || ((BoardMember) user).isInternalType()) {
                    name = ((BoardMember) user).getTeamName();
                } else {
                    name = NameUtils.getNameOrFallback((BoardMember) user);
                }

                if (!TextUtils.isEmpty(name)) {
                    memberNames.add(name);
                }

            }
        }

        return memberNames;
    }


    /**
     * Classifies how the file content of a content feed can be opened; 0 when there is no file resource.
     */
    public static int getAccessType(Feed feed) {
        if (feed == null) {
            return 0;
        }

        int refType = 0;
        // Only type 200 can get a non-zero access type. Every other type returns 0 here.
        if (200 != feed.getType()) {
            return refType;
        }

        // A feed with neither a resource nor a first page returns 0. When a first page exists but
        // no resource does, the next check also returns 0, so 1 is only returned for a feed that
        // has a resource.
        if (feed.getResource() != null || feed.getFirstPage() != null) {
            refType = 1;
        } else {
            return refType;
        }

        if (feed.getResource() == null) {
            return 0;
        }

        BinderFileResource resource = feed.getResource();
        int conversion = resource.getStatus();
        // The MIME type is derived from the resource's name, so the image, video and other
        // branches follow that name rather than the page types.
        String mime = MimeUtil.getMimeType(resource.getName());
        if (MimeUtil.isImageMimeType(mime)) {
            // An image keeps 1 unless it has no first page and a non-zero page count. In that case
            // conversion status 40 gives 6 and any other status gives 2.
            if (feed.getFirstPage() == null && feed.getPagesCount() != 0) {
                if (feed.getFirstPage() == null && 40 != conversion) {
                    refType = 2;
                } else {
                    refType = 6;
                }

            }

        } else if (MimeUtil.isVideoMimeType(mime)) {                 // video
            // For video, status 40 gives 6. Status 20 or 30 gives 5 only when the page count is
            // positive and equals the size of the loaded page list: for example, 3 and 3 give 5,
            // while 3 and 2 give 4. Any other status gives 4.
            if (40 == conversion) {
                refType = 6;
            } else if (30 == conversion || 20 == conversion) {
                int pagesCount = feed.getPagesCount();
                // Short-circuiting means getPages() is only called when the page count is
                // positive.
                if (pagesCount > 0 && pagesCount == feed.getPages().size()) {
                    refType = 5;
                } else {
                    refType = 4;
                }
            } else {
                refType = 4;
            }
        } else {    // other
            // For any other file type, a resource sequence of 0 gives 4 and any other sequence
            // gives 5.
            if (resource.getSequence() == 0) {
                refType = 4;
            } else {
                refType = 5;
            }
        }

        return refType;
    }

    /**
     * get item title for file related feed
     */
    public static String getItemTitle(Feed feed) {
        String title = "";
        if (feed == null) {
            return title;
        }

        Page2 page = feed.getFirstPage();
        // Page type 60 is treated as a link here, as in isLink, isLinkItem and getLinkUrl.
        // getLinkTitle still returns an empty string unless the feed's type or pinned content type
        // is 200 or 260.
        if (page != null && page.getPageType() == 60) {
            title = FeedMessageText.getLinkTitle(feed);
        } else {
            BoardFile boardFile = feed.getFile();
            BinderFileResource resource = feed.getResource();
            // The file is looked up in a fixed order: the feed's own file, then the resource's
            // file, then the first page's file. The first non-null one wins.
            if (boardFile == null && resource != null) {
                boardFile = resource.getResourceFile();
            }

            if (boardFile == null && page != null) {
                boardFile = page.getFile();
            }

            if (boardFile != null) {
                title = boardFile.getName();
                // An empty file name becomes the localized Whiteboard label only when the first
                // page has page type 0; otherwise the title stays empty.
                if (TextUtils.isEmpty(title)) {
                    title = "";
                    // whiteboard title
                    Page2 whiteboardPage = feed.getFirstPage();
                    if (whiteboardPage != null && whiteboardPage.getPageType() == 0)
                        title = getLocalizedString(R.string.Whiteboard);
                }
            }
        }

        return title;
    }

    public static String getFirstMemberName(Feed feed) {
        String name = "";

        if (feed == null) {
            return name;
        }

        List<BoardMember> members = feed.getEffectedUsers();
        // Only element 0 of the affected users is read, and it is dereferenced without a null
        // check, so a non-empty list must not start with null. Guests give their team name; others
        // give getNameOrFallback.
        if (members != null && !members.isEmpty()) {
            BoardMember member = members.get(0);
            if (member.isGuestType()) {
                name = member.getTeamName();
            } else {
                name = NameUtils.getNameOrFallback(member);
            }
        }

        return name;
    }

    public static String getMessageText(Feed feed) {
        String msg = "";
        // The user binder is read up front for every type but only used by types 1100 and 1110 to
        // get the conversation name. The feed must therefore always have a binder.
        UserBinder binder = feed.getBinder().getUserBoard();

        // Type 0 returns the empty string before the actor name is resolved.
        switch (feed.getType()) {
            case 0:
                return msg;
        }

        // The actor name comes from getUserName, not getDisplayName, so team names never replace
        // the actor in these messages.
        String actor = getUserName(feed);
        switch (feed.getType()) {
            case 200:
            case 201: {
                feed.getDisplayFileName();
                // The generic "added a file" text is the default. A first page of a listed page
                // type swaps it for a more specific text, for example page type 20 gives the
                // added-a-note string, while an unlisted page type keeps the generic text.
                msg = getFormattedString(R.string.added_a_file, new Object[]{actor});
                Page2 page = feed.getFirstPage();
                if (page != null) {
                    // adds specific description for different types of first page
                    int type = page.getPageType();
                    if (type == 0) {
                        msg = getFormattedString(R.string.added_a_whiteboard, new Object[]{actor});
                    } else if (type == 10) {
                        msg = getFormattedString(R.string.added_a_photo, new Object[]{actor});
                    } else if (type == 20) {
                        msg = getFormattedString(R.string.added_a_note, new Object[]{actor});
                    } else if (type == 30) {
                        msg = getFormattedString(R.string.added_a_video, new Object[]{actor});
                    } else if (type == 40) {
                        msg = getFormattedString(R.string.added_an_audio, new Object[]{actor});
                    } else if (type == 60) {
                        msg = getFormattedString(R.string.added_a_link, new Object[]{actor});
                    } else if (type == 70) {
                        msg = getFormattedString(R.string.recorded_a_video_clip, new Object[]{actor});
                    } else if (type == 90) {
                        msg = getFormattedString(R.string.shared_you_a_location, new Object[]{actor});
                    }
                }

                break;
            }
            case 100:
                msg = getFormattedString(R.string.user_started_this_conversation, new Object[]{actor});
                break;
            case 101:
                msg =
                        getFormattedString(R.string.x_renamed_this_binder_to, new Object[]{actor, feed.getMeetTopic()});
                break;
            case 270:
            case 1202:
                // Types 270 and 1202 share the rename text, and the file name is included only
                // when it is non-empty.
                String fileName = feed.getFileName();
                if (!org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
                    msg = getFormattedString(R.string.x_renamed_a_file_, new Object[]{actor, fileName});
                } else {
                    msg = getFormattedString(R.string.x_renamed_a_file, new Object[]{actor});
                }
                break;
            case 272: {
                String displayFileName = feed.getDisplayFileName();
                if (!org.apache.commons.lang3.StringUtils.isEmpty(displayFileName)) {
                    msg = getFormattedString(R.string.x_moved_a_file_, new Object[]{actor, displayFileName});
                } else {
                    msg = getFormattedString(R.string.x_moved_a_file, new Object[]{actor});
                }

                break;
            }
            case 250:
                int count = feed.getFilesCount();
                // Only a count above 1 uses the plural text with the number; a count of 0 or 1
                // uses the singular deleted-a-file text.
                if (count > 1) {
                    msg = getFormattedString(R.string.deleted_n_files, new Object[]{actor, count});
                } else {
                    msg = getFormattedString(R.string.deleted_a_file, new Object[]{actor});
                }
                break;
            case 500: {
                boolean isInvite = true;

                User2 inviter = feed.getActor();
                User2 invitee = feed.getFirstEffectedUser();
                // The entry reads as a join instead of an invite when the actor or first affected
                // user is missing, or when both have the same user id. For example, actor id u1
                // and invitee id u1 give the joined text.
                if (inviter == null || invitee == null) {
                    isInvite = false;
                } else if (org.apache.commons.lang3.StringUtils.equals(inviter.getUserId(), invitee.getUserId())) {
                    isInvite = false;
                }

                if (isInvite) {
                    // user type 100 is a bot
                    if (invitee.getUserType() == 100) {
                        msg = getFormattedString(R.string.Msg_Add_Bot, new Object[]{actor, getAssigneeName(feed)});
                    } else {
                        List<String> memberNames = getMemberDisplayNames(feed);
                        // All affected members' display names are joined with ", " into one
                        // argument, for example "Ann, Sales".
                        msg = getFormattedString(R.string.Msg_Invite_Binder_Member, new Object[]{actor, org.apache.commons.lang3.StringUtils.join(memberNames, ", ")});
                    }
                } else {
                    msg = getFormattedString(R.string.x_joined, new Object[]{actor});
                }
                break;
            }
            case 503:
                msg = getFormattedString(R.string.x_declined_to_join, new Object[]{actor});
                break;
            case 501:
                msg = getFormattedString(R.string.x_left, new Object[]{actor});
                break;
            case 502: {
                List<String> memberNames = getMemberDisplayNames(feed);
                msg = getFormattedString(R.string.x_invite_binder_member, new Object[]{actor, org.apache.commons.lang3.StringUtils.join(memberNames, ", ")});
                break;
            }
            case 102: {
                BinderItem2 comment = feed.getBoardComment();
                if (comment != null) {
                    // A comment with media or a positive media duration shows the media text.
                    // Otherwise the plain text is used, falling back to the rich text when the
                    // plain text is empty. A null comment leaves the message empty.
                    if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                        msg = getFormattedString(R.string.BAM, new Object[]{actor});
                    } else {
                        String commentText = comment.getText();
                        if (TextUtils.isEmpty(commentText)) {
                            commentText = comment.getRichText();
                        }
                        msg = getFormattedString(R.string.xxx_said, new Object[]{actor, commentText});
                    }
                }
                break;
            }
            case 104:
                msg = getFormattedString(R.string.deleted_a_message_, new Object[]{actor});
                break;
            case 230:
                msg = getFormattedString(R.string.Msg_Annotate_File, new Object[]{actor});
                break;
            case 260: {
                BinderItem2 comment = feed.getPageComment();
                if (comment != null) {
                    // A deleted page comment shows the deleted-message text first. A media comment
                    // shows the localized voice-message label, and anything else shows the
                    // comment's display name from EntityUtils.
                    if (comment.isDeleted()) {
                        msg = getFormattedString(R.string.deleted_a_message_, new Object[]{actor});
                    } else if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                        String voiceText = getLocalizedString(R.string.feed_board_comment_voice_message);
                        msg = getFormattedString(R.string.commented, new Object[]{actor, voiceText});
                    } else {
                        String content = EntityUtils.getDisplayName(comment);
                        msg = getFormattedString(R.string.commented, new Object[]{actor, content});
                    }
                }
                break;
            }
            case 240:
                msg = getFormattedString(R.string.updated_a_Note, new Object[]{actor});
                break;
            case 300:
                msg = getFormattedString(R.string.x_sent_an_email, new Object[]{actor});
                break;


            case 800: {
                msg = getFormattedString(R.string.Msg_Schedule_to_Invite, new Object[]{actor, feed.getMeetTopic()});
                break;
            }
            case 801: {
                msg = getFormattedString(R.string.Msg_Reschedule, new Object[]{actor, feed.getMeetTopic()});
                break;
            }
            case 802: {
                msg = getFormattedString(R.string.Msg_Meet_Now_to_Started, new Object[]{actor, feed.getMeetTopic()});
                break;
            }
            case 803: {
                msg = getFormattedString(R.string.Msg_Meet_Now_to_Ended, new Object[]{actor, feed.getMeetTopic()});
                break;
            }
            case 804: {
                msg = getFormattedString(R.string.Msg_Recording_Ready, new Object[]{feed.getMeetTopic()});
                break;
            }
            case 805: {
                msg = getFormattedString(R.string.canceled_Meet, new Object[]{actor, feed.getMeetTopic()});
                break;
            }
            case 806: {
                msg = getFormattedString(R.string.updated_Meet_name, new Object[]{actor, feed.getMeetTopic()});
                break;
            }
            case 600: {
                msg = getFormattedString(R.string.added_a_to_do, new Object[]{actor});
                break;
            }
            case 603: {
                msg = getFormattedString(R.string.deleted_a_to_do, new Object[]{actor});
                break;
            }
            case 604: {
                TodoItem todoItem = feed.getActivityFlow();
                BoardMember assignee = null;
                // The assignee comes from the activity flow's to-do when there is one, else from
                // the first affected user. A missing assignee or one with an empty name produces
                // the removed-assignee text.
                if (todoItem != null) {
                    assignee = todoItem.getAssignee();
                } else {
                    assignee = feed.getFirstEffectedUser();
                }

                if (assignee != null && !TextUtils.isEmpty(assignee.getName())) {
                    // The current user gets the "to you" form, so their own name is never
                    // inserted.
                    if (assignee.isMyself()) {
                        msg = getFormattedString(R.string.assigned_a_to_do_to_you, new Object[]{actor});
                    } else {
                        msg = getFormattedString(R.string.assigned_a_to_do_to, new Object[]{actor, NameUtils.getNameOrFallback(assignee)});
                    }
                } else {
                    msg = getFormattedString(R.string.removed_the_assignee_from_a_todo, new Object[]{actor});
                }
                break;
            }

            case 1100: {
                // Member names here come from getMemberNames, so only guests are shown by team
                // name. A missing or empty approver name becomes an empty string before
                // formatting.
                String memberNames = org.apache.commons.lang3.StringUtils.join(getMemberNames(feed), ", ");
                String approverName = null;
                BoardMember approver = feed.getApprover();
                if (approver != null) {
                    approverName = NameUtils.getUserDisplayName((User2) approver);
                }
                if (org.apache.commons.lang3.StringUtils.isEmpty(approverName)) {
                    approverName = "";
                }
                // Approval status 10, 20 or 30 picks the text; any other status leaves the message
                // empty. The approved and rejected texts also take the approver name as a fourth
                // argument.
                switch (feed.getApprovalStatus()) {
                    case 10:
                        msg = getFormattedString(R.string.FR_invite_waiting_approval, new Object[]{actor, memberNames, ConversationUtil.getConversationName(binder)});
                        break;
                    case 20:
                        msg = getFormattedString(R.string.FR_invite_approved, new Object[]{actor, memberNames, ConversationUtil.getConversationName(binder), approverName});
                        break;
                    case 30:
                        msg = getFormattedString(R.string.FR_invite_rejected, new Object[]{actor, memberNames, ConversationUtil.getConversationName(binder), approverName});
                        break;
                }
                break;
            }
            case 1110:
                // Only the first affected member is named, together with the conversation name
                // taken from the binder read at the top.
                msg = getFormattedString(R.string.FR_Msg_remove_approval, new Object[]{actor, getFirstMemberName(feed), ConversationUtil.getConversationName(binder)});
                break;

            case 607: {
                msg = getFormattedString(R.string.set_due_date_to_a_to_do, new Object[]{actor});
                break;
            }
            case 608: {
                msg = getFormattedString(R.string.completed_a_to_do, new Object[]{actor});
                break;
            }
            case 609: {
                msg = getFormattedString(R.string.reopened_a_to_do, new Object[]{actor});
                break;
            }
            case 602: {
                msg = getFormattedString(R.string.updated_a_to_do, new Object[]{actor});
                break;
            }
            case 605: {
                BinderItem2 comment = feed.getTodoComment();
                if (comment != null) {
                    if (comment.isDeleted()) {
                        msg = getFormattedString(R.string.deleted_a_message_, new Object[]{actor});
                    } else if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                        String voiceText = getLocalizedString(R.string.feed_board_comment_voice_message);
                        msg = getFormattedString(R.string.commented, new Object[]{actor, voiceText});
                    } else {
                        String content = EntityUtils.getDisplayName(comment);
                        msg = getFormattedString(R.string.commented, new Object[]{actor, content});
                    }
                }
                break;
            }
            case 606: {
                String fileName1 = null;
                String fileName2 = null;

                EntityBase entity = null;
                if (feed.getType() == 606) {
                    entity = feed.getTodoReference();
                } else {
                    entity = feed.getFlowReference();
                }

                // Only ReferenceFiles and FileList yield a file name. Any other entity, or a null
                // one, leaves both names null, and they are passed to the formatter as they are.
                if (entity != null) {
                    if (entity instanceof ReferenceFiles) {
                        fileName2 = EntityNames.getFirstItemName((ReferenceFiles) entity);
                    } else if (entity instanceof FileList) {
                        fileName2 = EntityCheckUtils.getFirstItemText((FileList) entity);
                    }

                    fileName1 = fileName2;
                }

                // The removed-attachment text is chosen when either the flow or the to-do
                // attachment-deleted flag is set.
                if (feed.isFlowAttachmentDeleted() || feed.isTodoAttachmentDeleted()) {
                    msg = getFormattedString(R.string.x_removed_an_attachment_file_name, new Object[]{actor, fileName1});
                } else {
                    if (feed.getType() == 606) {
                        msg = getFormattedString(R.string.TATM, new Object[]{actor});
                    } else {
                        msg = getFormattedString(R.string.Msg_Add_File, new Object[]{actor, fileName2});
                    }
                }

                break;
            }

            case 900: {
                // A pinned entry with content type 102 shows the pinned-message text. Otherwise a
                // first page of page type 60, as isLinkItem checks, shows the pinned-link text,
                // and anything else shows the pinned-file text.
                if (feed.getPinnedContentType() == 102) {
                    msg = getLocalizedString(R.string.Pinned_a_message);
                } else if (FeedMessageText.isLinkItem(feed)) {
                    msg = getLocalizedString(R.string.Pinned_a_link);
                } else {
                    msg = getLocalizedString(R.string.Pinned_a_file);
                }
                break;
            }

            // Listing types 1000, 1010 and, further down, 271 with no text keeps them out of the
            // default branch, so they return an empty string instead of the update-app prompt.
            case 1000:
            case 1010:
                break;
            case 700: {
                String folderName = feed.getFolderName();
                msg = getFormattedString(R.string.x_created_a_folder_, new Object[]{actor, folderName});
                break;
            }
            case 702:
            case 703: {
                String folderName = feed.getFolderName();
                msg = getFormattedString(R.string.x_deleted_a_folder_, new Object[]{actor, folderName});
                break;
            }
            case 701: {
                String folderName = feed.getFolderName();
                msg = getFormattedString(R.string.x_renamed_a_folder_to, new Object[]{actor, folderName});
                break;
            }

            case 271:
                break;
            case 506: {
                // role change: viewer, editor or delegate
                BoardMember member = feed.getFirstEffectedUser();
                // The role text is chosen from the first affected member's access flags, with the
                // owner-delegate flag checked only among limited-access members. A missing member,
                // or one with neither flag, gets the generic role-change text.
                if (member != null) {
                    if (member.isFullAccess()) {
                        msg = getFormattedString(R.string.x_changed_role_to_viewer, new Object[]{actor, getFirstMemberName(feed)});
                    } else if (member.isLimitedAccess()) {
                        if (member.isOwnerDelegate()) {
                            msg = getFormattedString(R.string.x_changed_role_to_delegate, new Object[]{actor, getFirstMemberName(feed)});
                        } else {
                            msg = getFormattedString(R.string.x_changed_role_to_editor, new Object[]{actor, getFirstMemberName(feed)});
                        }
                    } else {
                        msg = getFormattedString(R.string.x_changed_role, new Object[]{actor, getFirstMemberName(feed)});
                    }
                } else {
                    msg = getFormattedString(R.string.x_changed_role, new Object[]{actor, getFirstMemberName(feed)});
                }
                break;
            }
            case 505:
                msg = getFormattedString(R.string.x_remove_binder_member, new Object[]{actor, getFirstMemberName(feed)});
                break;

            case 504:
                msg = getFormattedString(R.string.Msg_cancle_invitation, new Object[]{actor, getFirstMemberName(feed)});
                break;

            case 1201:
                msg = getFormattedString(R.string.deleted_a_file, new Object[]{actor});
                break;

            case 1200:
                // The signature file must be non-null, because its status is read immediately.
                SignatureFile signatureFile = feed.getFeedSignatureFile();
                final String signatureName = SignatureUtils.getSignatureName(feed);
                switch (signatureFile.getStatus()) {
                    // Status 0 only produces text once the feed's signee has completed; otherwise
                    // the message stays empty.
                    case 0:
                        if (feed.getFeedSignatureSignee().isCompleted()) {
                            msg = getFormattedString(R.string.signed_a_document_file_name, new Object[]{actor, signatureName});
                        }
                        break;
                    case 30: {
                        // For status 30, a self-signed feed shows the sign-now text with the
                        // actor. Other feeds show the completed text with the signature name and
                        // no actor.
                        if (feed.isFeedSelfSign()) {
                            msg = getFormattedString(R.string.Msg_Sign_Now, new Object[]{actor});
                        } else {
                            msg = getFormattedString(R.string.Msg_Sign_Completed, new Object[]{signatureName});
                        }
                        break;
                    }
                    case 20:
                        msg = getFormattedString(R.string.SFM, new Object[]{actor});
                        break;
                    case 40:
                        msg = getFormattedString(R.string.declined_to_sign_a_document_file_name, new Object[]{actor});
                        break;
                    default:
                        break;
                }
                break;

            case 1220: {
                msg = getFormattedString(R.string.Added_Transaction, new Object[]{actor});
                break;
            }

            case 1221:
                msg = getFormattedString(R.string.Last_Feed_Deleted_Transaction, new Object[]{actor});
                break;

            case 1222: {
                // Text is produced only when a transaction exists and is either not completed or
                // has null steps, and a display status is present. JSONObject.optString returns an
                // empty string when the "text" key is absent.
                if (feed.getTransaction() != null) {
                    final List<Task2.Step> steps = feed.getTransactionSteps();
                    if (!feed.isTransactionCompleted() || steps == null) {
                        final JSONObject displayStatus = feed.getDisplayStatus();
                        if (displayStatus != null) {
                            msg = getFormattedString(R.string.Transaction_Updated, new Object[]{displayStatus.optString("text")});
                        }
                    }
                }
                break;
            }

            case 1227: {
                msg = getLocalizedString(R.string.Transaction_expired);
                break;
            }

            case 1225: {
                // The clicked button's text can be empty when no matching step action or log
                // exists, and it is still formatted into the said-message text.
                String buttonText = FeedMessageText.getTransactionButtonText(feed);
                msg = getFormattedString(R.string.xxx_said, new Object[]{actor, buttonText});
                break;
            }
            case 610: {
                TodoItem todo = feed.getTodo();
                if (todo != null) {
                    // A missing to-do formats the due-today text with an empty name instead of a
                    // quoted placeholder like getDisplayName uses.
                    msg = getFormattedString(R.string.To_do_due_today, new Object[]{todo.getName()});
                } else {
                    msg = getFormattedString(R.string.To_do_due_today, new Object[]{""});
                }

                break;
            }
            default: {
                // Any type without a case falls here and shows the localized prompt to update the
                // app.
                msg = getLocalizedString(R.string.Update_app_to_view_this_message);
                break;
            }
        }
        return msg;
    }

    public static int getItemCount(Feed feed) {

        if (feed == null) {
            return 0;
        }

        int count = 0;
        ActionItem2 flow = feed.getFlow();
        Task todo = feed.getTodo();
        // A flow takes precedence over a to-do. For a flow whose base object is a Page2, the count
        // is the first page's comment count, and it stays 0 when there is no first page.
        if (flow != null) {
            if (flow.getBaseObject() instanceof Page2) {
                Page2 page = feed.getFirstPage();
                if (page != null) {
                    count = page.getCommentsCount();
                }
            } else {
                count = flow.getTotalComments();
            }
        } else if (todo != null) {
            count = todo.getPriority();
        }

        return count;
    }

    public static String getTransactionButtonText(final Feed feed) {
        String buttonText = "";
        if (feed == null) {
            return "";
        }
        final List<Task2.Step> steps = feed.getTransactionSteps();
        // Text is only derived when there is at least one transaction step and at least one action
        // log. Otherwise the result is empty.
        if (CollectionUtils.isEmpty(steps)) {
            return "";
        }
        final List<Task2.ActionLog> actionLogs = feed.getTransactionStepLogs();
        if (!CollectionUtils.isEmpty(actionLogs)) {
            final List<Task2.StepAction> actions = steps.get(0).getActions();
            if (!CollectionUtils.isEmpty(actions)) {
                // Only the first step's actions and the first log are compared. For example, a log
                // whose clicked button id is b2 matches the action with id b2, and the loop stops
                // at that first match.
                final Task2.ActionLog actionLog = actionLogs.get(0);
                for (final Task2.StepAction action : actions) {
                    if (action.id != null && action.id.equals(actionLog.getClickButtonId())) {
                        // The action's own feed message wins. Otherwise the action text, or an
                        // empty string when it is null, is formatted with the actor's display name
                        // into the default button-clicked text.
                        if (!TextUtils.isEmpty(action.feedMsg)) {
                            buttonText = action.feedMsg;
                        } else {
                            buttonText = action.text != null ? action.text : buttonText;
                            buttonText = getFormattedString(R.string.Default_Transaction_Button_Clicked, new Object[]{NameUtils.getUserDisplayName((User2) feed.getActor()), buttonText});
                        }
                        break;
                    }
                }
            }
        }
        return buttonText;

    }

    private static String getLinkTitle(Feed feed) {
        String title = "";
        // Only types 200 and 260, either directly or as the pinned content type, can have a link
        // title. For other feeds the title stays empty.
        if (feed.getType() == 200 ||
                feed.getPinnedContentType() == 200 ||
                feed.getType() == 260 ||
                feed.getPinnedContentType() == 260) {
            Page2 page = feed.getFirstPage();
            if (page != null && page.getPageType() == 60) {
                title = PageUtils.getDisplayName((EntityBase) page);
                // An empty display name falls back to the page's type label, so a link page with a
                // qualifying type always gets some label from PageUtils.
                if (TextUtils.isEmpty(title)) {
                    title = PageUtils.getTypeLabel(page);
                }
            }
        }

        return title;
    }

    public static String getLinkUrl(Feed feed) {
        String url = "";
        // Uses the same type and page-type 60 checks as getLinkTitle, and returns an empty string
        // when they do not hold.
        if (feed.getType() == 200 ||
                feed.getPinnedContentType() == 200 ||
                feed.getType() == 260 ||
                feed.getPinnedContentType() == 260) {
            Page2 page = feed.getFirstPage();
            if (page != null && page.getPageType() == 60) {
                url = page.getUrl();
            }
        }

        return url;
    }

    public static boolean isCommentable(Feed feed) {
        if (feed == null) {
            return false;
        }

        boolean ret = false;
        // Only the listed types allow comments. Type 1222 does so only when its display status is
        // not empty, and every other type, including null feeds, gets false.
        switch (feed.getType()) {
            case 230:
            case 604:
            case 608:
            case 609:
            case 602:
            case 605:
            case 606:
            case 607:
            case 610:
            case 802:
            case 803:
            case 806:
            case 805:
            case 801:
            case 804:
            case 1200:
            case 1202:
            case 1225:
            case 1227:
            case 260:
            case 262:
            case 270:
            case 240:
            case 102:
            case 104:
                ret = true;
                break;
            case 1222:
                ret = !feed.isEmptyDisplayStatus();
                break;
            default:
                break;
        }

        return ret;
    }

    public static boolean isFileBacked(Feed feed) {
        // The feed must be non-null, because its resource is read directly.
        return FileInfoUtils.isSupportedFileOf(feed.getResource());
    }

    public static boolean isLink(Feed feed) {
        if (feed == null) {
            return false;
        }

        boolean isLink = false;

        Page2 page = null;
        // Only type 200 or a pinned content type of 200 is checked. A pinned 260 link page
        // therefore gives false here but true in isLinkItem.
        if (feed.getType() == 200 || feed.getPinnedContentType() == 200) {
            page = feed.getFirstPage();
        }

        if (page != null && page.getPageType() == 60) {
            isLink = true;
        }

        return isLink;
    }

    public static boolean isLinkItem(Feed feed) {
        if (feed == null) {
            return false;
        }

        boolean isLink = false;
        // Unlike isLink, the feed type is ignored and only the first page's page type 60 decides
        // the result.
        Page2 page = feed.getFirstPage();
        if (page != null && page.getPageType() == 60) {
            isLink = true;
        }

        return isLink;
    }

    public static boolean isSignatureCompleted(Feed feed, Feed signatureFeed) {
        boolean result = false;
        // Both feeds must be the same entry, by equals, and of type 1200. The result is true only
        // when the signature file exists and its status is 20.
        if (signatureFeed != null && signatureFeed.getType() == 1200 && signatureFeed.equals(feed)) {
            final SignatureFile signatureFile = signatureFeed.getFeedSignatureFile();
            if (signatureFile != null) {
                result = signatureFile.getStatus() == 20;
            }
        }
        return result;
    }

    public static boolean isCreatedWithin(Feed feed, long ms) {
        if (feed == null) {
            return false;
        }

        boolean result = false;

        // The reference time is the app proxy server time from the profile settings, not the
        // device clock. It is compared directly with the feed's created time, so both must use the
        // same unit.
        long curServTime = MyProfileInteractorImpl.getInstance().getSettings().getAppproxyServerTime();
        // -1 means no time limit
        if (ms == -1L || Math.abs(curServTime - feed.getCreatedTime()) <= ms) {
            result = true;
        }

        return result;
    }

    public static boolean isActorMyself(Feed feed) {
        // Same result as isDismissed; the feed must be non-null.
        return feed.isActorMyself();
    }
}
