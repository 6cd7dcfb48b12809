/*
 * Builds an immutable set of user privileges from a role JSON. parse reads the chat, meet,
 * relation, file and routing sections. It fills each missing flag with a fixed default, or with
 * whether the user is the binder creator, and groups the flags into small privilege holders. The
 * public can methods then just read those holders. A null role or a missing section is replaced by
 * an empty object, so every flag in it falls back to its default.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.model.JsonWrapper;

import org.json.JSONObject;

public final class UserRole {
    private final boolean isDefault;
    private final int template;
    private final ConversationPrivilege conversationPrivilege;
    private final MeetPrivilege meetPrivilege;
    private final RelationPrivilege relationPrivilege;
    private final FilePrivilege filePrivilege;

    private UserRole(boolean isDefault,
                     int template,
                     ConversationPrivilege conversationPrivilege,
                     MeetPrivilege meetPrivilege,
                     RelationPrivilege relationPrivilege,
                     FilePrivilege filePrivilege,
                     RoutingPrivilege routingPrivilege) {
        this.isDefault = isDefault;
        this.template = template;
        this.conversationPrivilege = conversationPrivilege;
        this.meetPrivilege = meetPrivilege;
        this.relationPrivilege = relationPrivilege;
        this.filePrivilege = filePrivilege;
    }

    /**
     * Defaults are set per key: some are true, some false, and some follow isBinderCreator, so a
     * creator holds those privileges unless the role says otherwise. Example: with no chat
     * section, a creator gets can_start_chat true and a non-creator false, while can_send_message
     * is true for both.
     */
    public static UserRole parse(JsonWrapper jsonRole, boolean isBinderCreator) {
        JsonWrapper emptyJson = new JsonWrapper(new JSONObject()); // avoid NPE
        JsonWrapper role = jsonRole == null ? emptyJson : jsonRole;
        JsonWrapper jsonChat = role.getObject("chat");
        if (jsonChat == null) {
            jsonChat = emptyJson;
        }
        JsonWrapper jsonMeet = role.getObject("meet");
        if (jsonMeet == null) {
            jsonMeet = emptyJson;
        }
        JsonWrapper jsonRelation = role.getObject("relation");
        if (jsonRelation == null) {
            jsonRelation = emptyJson;
        }
        JsonWrapper jsonFile = role.getObject("file");
        if (jsonFile == null) {
            jsonFile = emptyJson;
        }
        JsonWrapper jsonRouting = role.getObject("routing");
        if (jsonRouting == null) {
            jsonRouting = emptyJson;
        }

        ConversationPrivilege cp = new ConversationPrivilege(
                // If the boolean value is not in the json, use true as default when the user is the board creator.
                // If the boolean value exists, parse it directly.
                readBoolean(jsonChat, "can_start_chat", isBinderCreator),
                readBoolean(jsonChat, "can_invite_from_contact", isBinderCreator),
                readBoolean(jsonChat, "can_invite_by_email", false),
                readBoolean(jsonChat, "can_send_message", true),
                readBoolean(jsonChat, "can_show_read_receipt", isBinderCreator),
                readBoolean(jsonChat, "can_owner_remove_member", true)
        );

        MeetPrivilege mp = new MeetPrivilege(
                readBoolean(jsonMeet, "can_start_instant_meet", true),
                readBoolean(jsonMeet, "can_schedule_meet", true),
                readBoolean(jsonMeet, "can_share_screen", true),
                readBoolean(jsonMeet, "can_share_file", true)
        );

        RelationPrivilege rp = new RelationPrivilege(
                readBoolean(jsonRelation, "can_add_local_user", isBinderCreator)
        );

        FilePrivilege fp = new FilePrivilege(
                readBoolean(jsonFile, "can_add_file", true),
                readBoolean(jsonFile, "can_create_clip", true),
                readBoolean(jsonFile, "can_share_publiclink", false),
                readBoolean(jsonFile, "can_share_internally", true),
                readBoolean(jsonFile, "can_create_note", true),
                readBoolean(jsonFile, "can_create_sign", isBinderCreator),
                readBoolean(jsonFile, "can_create_location", true),
                readBoolean(jsonFile, "can_download_file", true),
                readBoolean(jsonFile, "can_create_whiteboard", true)
        );

        RoutingPrivilege rp2 = new RoutingPrivilege(
                readBoolean(jsonRouting, "can_accept_acd", true)
        );

        // The template defaults to 0 for the creator and 1 for anyone else, and a non-empty
        // template string overrides it. A non-numeric string makes Integer.parseInt throw
        // NumberFormatException out of parse. Example: a non-creator with no template gets 1, so
        // isTemplate is true.
        int t = isBinderCreator ? 0 : 1;
        if (role.has("template")) {
            String s = role.getString("template");
            if (!TextUtils.isEmpty(s)) {
                t = Integer.parseInt(s);
            }
        }

        // is_default is true when absent.
        return new UserRole(
                readBoolean(role, "is_default", true),
                t,
                cp,
                mp,
                rp,
                fp,
                rp2
        );
    }

    /**
     * From file.can_create_clip; true when absent.
     */
    public boolean canCreateClip() {
        return filePrivilege.canCreateClip;
    }

    /**
     * From chat.can_start_chat; when absent, true only for the binder creator.
     */
    public boolean canCreateConversation() {
        return conversationPrivilege.canCreate;
    }

    /**
     * From file.can_create_location; true when absent.
     */
    public boolean canCreateLocation() {
        return filePrivilege.canCreateLocation;
    }

    /**
     * From file.can_create_note; true when absent.
     */
    public boolean canCreateNote() {
        return filePrivilege.canCreateNote;
    }

    /**
     * From relation.can_add_local_user; when absent, true only for the binder creator.
     */
    public boolean canCreateRelation() {
        return relationPrivilege.canCreate;
    }

    /**
     * From file.can_create_sign; when absent, true only for the binder creator.
     */
    public boolean canCreateSign() {
        return filePrivilege.canCreateSign;
    }

    /**
     * From file.can_create_whiteboard; true when absent.
     */
    public boolean canCreateWhiteboard() {
        return filePrivilege.canCreateWhiteboard;
    }

    /**
     * From file.can_download_file; true when absent.
     */
    public boolean canDownloadFile() {
        return filePrivilege.canDownloadFile;
    }

    /**
     * From chat.can_invite_from_contact; when absent, true only for the binder creator.
     */
    public boolean canInviteFromContact() {
        return conversationPrivilege.canInviteFromContact;
    }

    /**
     * From chat.can_owner_remove_member; true when absent.
     */
    public boolean canOwnerRemoveMember() {
        return conversationPrivilege.canOwnerRemoveMember;
    }

    /**
     * From meet.can_schedule_meet; true when absent.
     */
    public boolean canScheduleMeet() {
        return meetPrivilege.canSchedule;
    }

    /**
     * From chat.can_send_message; true when absent.
     */
    public boolean canSendMessage() {
        return conversationPrivilege.canSendMessage;
    }

    /**
     * From meet.can_share_file, in the meet section rather than the file section; true when
     * absent.
     */
    public boolean canShareFile() {
        return meetPrivilege.canShareFile;
    }

    /**
     * From file.can_share_internally; true when absent.
     */
    public boolean canShareInternally() {
        return filePrivilege.canShareInternally;
    }

    /**
     * From meet.can_share_screen; true when absent.
     */
    public boolean canShareScreen() {
        return meetPrivilege.canShareScreen;
    }

    /**
     * From meet.can_start_instant_meet; true when absent.
     */
    public boolean canStartMeet() {
        return meetPrivilege.canStart;
    }

    /**
     * From chat.can_show_read_receipt; when absent, true only for the binder creator.
     */
    public boolean showReadReceipt() {
        return conversationPrivilege.showReadReceipt;
    }

    /**
     * True only for template 1; 0 and any other parsed value give false.
     */
    public boolean isTemplate() {
        return template == 1;
    }

    @Override
    public String toString() {
        return "UserRole{" +
                "mIsDefault=" + isDefault +
                ", mTemplate=" + template +
                ", mConversationPrivilege=" + conversationPrivilege +
                ", mMeetPrivilege=" + meetPrivilege +
                ", mRelationPrivilege=" + relationPrivilege +
                ", mFilePrivilege=" + filePrivilege +
                '}';
    }

    /**
     * Uses the stored value only when the key is present, so an explicit false overrides a true
     * default and an explicit true overrides a false one.
     */
    private static boolean readBoolean(JsonWrapper jsonWrapper, String key, boolean defaultValue) {
        return jsonWrapper.has(key) ? jsonWrapper.getBoolean(key) : defaultValue;
    }

    /**
     * From file.can_add_file; true when absent.
     */
    public boolean canAddFile() {
        return filePrivilege.canAddFile;
    }

    /**
     * Immutable holder for the relation section's single flag.
     */
    private static final class RelationPrivilege {
        final boolean canCreate;

        RelationPrivilege(boolean canCreate) {
            this.canCreate = canCreate;
        }

        @Override
        public String toString() {
            return "RelationPrivilege{" +
                    "mCanCreate=" + canCreate +
                    '}';
        }
    }

    /**
     * Immutable holder for the chat section's flags, in the order parse passes them.
     */
    private static final class ConversationPrivilege {
        final boolean canCreate;
        final boolean canInviteFromContact;
        final boolean canInviteByEmail;
        final boolean canSendMessage;
        final boolean showReadReceipt;
        final boolean canOwnerRemoveMember;

        ConversationPrivilege(boolean canCreate, boolean canInviteFromContact,
                              boolean canInviteByEmail, boolean canSendMessage,
                              boolean showReadReceipt, boolean canOwnerRemoveMember) {
            this.canCreate = canCreate;
            this.canInviteFromContact = canInviteFromContact;
            this.canInviteByEmail = canInviteByEmail;
            this.canSendMessage = canSendMessage;
            this.showReadReceipt = showReadReceipt;
            this.canOwnerRemoveMember = canOwnerRemoveMember;
        }

        @Override
        public String toString() {
            return "ConversationPrivilege{" +
                    "mCanCreate=" + canCreate +
                    ", mCanInviteFromContact=" + canInviteFromContact +
                    ", mCanInviteByEmail=" + canInviteByEmail +
                    ", mCanSendMessage=" + canSendMessage +
                    ", mShowReadReceipt=" + showReadReceipt +
                    ", mCanOwnerRemoveMember=" + canOwnerRemoveMember +
                    '}';
        }
    }

    /**
     * Immutable holder for the meet section's flags.
     */
    private static final class MeetPrivilege {
        final boolean canStart;
        final boolean canSchedule;
        final boolean canShareScreen;
        final boolean canShareFile;

        MeetPrivilege(boolean canStart, boolean canSchedule,
                      boolean canShareScreen, boolean canShareFile) {
            this.canStart = canStart;
            this.canSchedule = canSchedule;
            this.canShareScreen = canShareScreen;
            this.canShareFile = canShareFile;
        }

        @Override
        public String toString() {
            return "MeetPrivilege{" +
                    "mCanStart=" + canStart +
                    ", mCanSchedule=" + canSchedule +
                    ", mCanShareScreen=" + canShareScreen +
                    ", mCanShareFile=" + canShareFile +
                    '}';
        }
    }

    /**
     * Immutable holder for the file section's flags, in the order parse passes them.
     */
    private static final class FilePrivilege {
        final boolean canAddFile;
        final boolean canCreateClip;
        final boolean canSharePublicLink;
        final boolean canShareInternally;
        final boolean canCreateNote;
        final boolean canCreateSign;
        final boolean canCreateLocation;
        final boolean canDownloadFile;
        final boolean canCreateWhiteboard;

        FilePrivilege(boolean canAddFile, boolean canCreateClip,
                      boolean canSharePublicLink, boolean canShareInternally,
                      boolean canCreateNote, boolean canCreateSign,
                      boolean canCreateLocation, boolean canDownloadFile,
                      boolean canCreateWhiteboard) {
            this.canAddFile = canAddFile;
            this.canCreateClip = canCreateClip;
            this.canSharePublicLink = canSharePublicLink;
            this.canShareInternally = canShareInternally;
            this.canCreateNote = canCreateNote;
            this.canCreateSign = canCreateSign;
            this.canCreateLocation = canCreateLocation;
            this.canDownloadFile = canDownloadFile;
            this.canCreateWhiteboard = canCreateWhiteboard;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("FilePrivilege{")
                    .append("mCanAddFile=").append(canAddFile)
                    .append(", mCanCreateClip=").append(canCreateClip)
                    .append(", mCanSharePublicLink=").append(canSharePublicLink)
                    .append(", mCanShareInternally=").append(canShareInternally)
                    .append(", mCanCreateNote=").append(canCreateNote)
                    .append(", mCanCreateSign=").append(canCreateSign)
                    .append(", mCanCreateLocation=").append(canCreateLocation)
                    .append(", mCanDownloadFile=").append(canDownloadFile)
                    .append(", mCanCreateWhiteboard").append(canCreateWhiteboard)
                    .append('}');
            return sb.toString();
        }
    }

    /**
     * Immutable holder for the routing section's flag.
     */
    private static final class RoutingPrivilege {
        final boolean canAcceptAcd;

        RoutingPrivilege(boolean canAcceptAcd) {
            this.canAcceptAcd = canAcceptAcd;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("RoutingPrivilege{")
                    .append("mCanAcceptACD=").append(canAcceptAcd)
                    .append('}');
            return sb.toString();
        }
    }
}
