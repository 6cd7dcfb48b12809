/*
 * Groups the app's intent action names as constants that are computed once, when the class is
 * initialised. Code that sends an intent and code that filters for one must both read these fields
 * so that the two strings match exactly.
 */
package com.belrazo.binder.ui.app;

/**
 * Intent action strings, each "belrazo.intent.action." plus a name plus a trailing dot.
 */
public class IntentActions {

    /**
     * For example "belrazo.intent.action.COMPLETE_SIGN." including the final dot; any receiver has
     * to match the dot too.
     */
    public static final String completeSignAction = String
            .format("belrazo.intent.action.%s.", "COMPLETE_SIGN");

    /**
     * Resolves to "belrazo.intent.action.DECLINE_SIGN.", with the same final dot as the other
     * actions.
     */
    public static final String declineSignAction = String
            .format("belrazo.intent.action.%s.", "DECLINE_SIGN");

    static {
        String.format("belrazo.intent.action.%s.", "VIEW_MEET");
    }

    public static final String missCallAction = String
            .format("belrazo.intent.action.%s.", "MISS_CALL");

    public static final String openChatAction = String
            .format("belrazo.intent.action.%s.", "OPEN_CHAT");

    public static final String openBinderAction = String
            .format("belrazo.intent.action.%s.", "OPEN_BINDER");

    public static final String quitMeetAction = String
            .format("belrazo.intent.action.%s.", "QUIT_MEET");

    public static final String openNotificationAction = String
            .format("belrazo.intent.action.%s.", "OPEN_NOTIFICATION");

    public static final String invitePeopleAction = String
            .format("belrazo.intent.action.%s.", "INVITE_PEOPLE");

    public static final String showUserProfileAction = String
            .format("belrazo.intent.action.%s.", "SHOW_USER_PROFILE");

    /**
     * Underscores in the name stay as written, giving
     * "belrazo.intent.action.UPDATE_LAST_ACTIVE_TIME.".
     */
    public static final String updateLastActiveTimeAction = String
            .format("belrazo.intent.action.%s.", "UPDATE_LAST_ACTIVE_TIME");

    public static final String voiceMessageRecordStartEndAction = String
            .format("belrazo.intent.action.%s.", "VOICE_MESSAGE_RECORD_START_END");

    /**
     * Like every constant here, this is a String produced by String.format, so it is not a
     * compile-time constant and cannot be used as a switch case label.
     */
    public static final String openFolderAction = String
            .format("belrazo.intent.action.%s.", "OPEN_FOLDER");
}
