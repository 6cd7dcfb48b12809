package com.belrazo.binder.fileimport;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.pagemenu.PageMenuProvider;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.EntityInfoProvider;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.vo.TypedItem;
import com.belrazo.common.framework.R;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rules deciding which entries the binder add-file menu shows, and with which icons and titles.
 */
public final class BinderMenuRules {
    /**
     * Rules for a specific action
     */
    final static class ActionGate {

        /**
         * Examine for the specified menu item identifier if the action of it is permitted to
         * execute.
         *
         * @param action the identifier of an action
         * @return {@code true} if the action is allowed, {@code false} to forbid
         */
        static boolean isActionAllowed(int action) {
            // The session callback may be null. In most cases no callback means the account checks
            // are skipped, though case 90 then denies.
            AccountFeatures auth1 = SessionManager.getInstance().getSessionCallback();
            switch (action) {
                case 30:
                    // && binds tighter than ||, so the feature check applies even when there is no
                    // callback.
                    if ((auth1 != null) && !auth1.canViewBoard()
                            || !MeetFeatures.getMepSdkData().getEnableVoice()) {
                        return false;
                    } else {
                        return true;
                    }

                case 40:
                    if ((auth1 != null) && !auth1.canViewBoard()
                            || !MeetFeatures.getMepSdkData().getEnableFiles()) {
                        return false;
                    } else {
                        return true;
                    }

                case 10:
                    if ((auth1 != null) && !auth1.canViewBoard()
                            || !MeetFeatures.getMepSdkData().getEnableMeet()) {
                        return false;
                    } else {
                        return true;
                    }

                case 20:
                    if ((auth1 != null) && !auth1.canViewBoard()
                            || !MeetFeatures.getMepSdkData().getEnableSchedule()) {
                        return false;
                    } else {
                        return true;
                    }

                case 130:
                    if (auth1 != null) {
                        return auth1.canViewBoard();
                    } else {
                        return true;
                    }

                case 60:
                    if (auth1 != null) {
                        return auth1.canAddMember();
                    } else {
                        return true;
                    }

                case 70:
                    if ((auth1 != null) && !auth1.canInviteMember()
                            || !MeetFeatures.getMepSdkData().getEnableNotes()) {
                        return false;
                    } else {
                        return true;
                    }

                case 110:
                    if ((auth1 != null) && !auth1.canEditProfile()
                            || !MeetFeatures.getMepSdkData().getEnableVideo()) {
                        return false;
                    } else {
                        return true;
                    }

                case 80:
                    return MeetFeatures.getMepSdkData().getEnableShare();

                case 50:
                    if (auth1 != null) {
                        return auth1.canManageSettings();
                    } else {
                        return true;
                    }

                // Unlike the other account checks, a missing callback means not allowed here.
                case 90:
                    if (auth1 != null) {
                        return auth1.isCompanyVerified();
                    } else {
                        return false;
                    }

                case 100:
                    if ((auth1 != null) && auth1.isReadOnly()
                            || !MeetFeatures.getMepSdkData().getEnableChat()) {
                        return false;
                    } else {
                        return true;
                    }

                // Ids with no case are always allowed.
                default:
                    return true;
            }
        }
    }

    final static class AllowedMenu {

        /**
         * Menu item ID to the boolean resource that switches the item on or off.
         */
        private final static SparseIntArray boolResIds = new SparseIntArray(8);

        /**
         * Starts empty, so special actions are refused unless the provider lists them.
         */
        private static SparseBooleanArray allowedByServer = new SparseBooleanArray(0);

        static {
            boolResIds.put(110, R.bool.file_import_entry_location);
            boolResIds.put(90, R.bool.enable_todo);
            boolResIds.put(500, R.bool.enable_more);
            boolResIds.put(80, R.bool.file_import_entry_web);
            boolResIds.put(10, R.bool.file_import_entry_scan);

            // Reads MenuIconResolver.customProvider, which triggers that class's static
            // initialiser first. The provider is read only once, when this class loads.
            if (MenuIconResolver.customProvider != null) {
                List<TypedItem> types = MenuIconResolver.customProvider.getItems();
                if (types != null) {
                    allowedByServer = new SparseBooleanArray(types.size());
                    for (int i = 0, len = types.size(); i < len; i++) {
                        final TypedItem item = types.get(i);
                        allowedByServer.put(item.getType(), true);
                    }
                }
            }
        }

        /**
         * Examine if an menu item click event is allowed to execute the associated action
         *
         * @param menuItemId the identifier of the menu item
         * @return {@code true} if the action corresponding to the menu item should be allowed
         */
        static boolean isAllowed(int menuItemId) {
            // Cloud entries (see isSpecialAction) depend only on the provider's list; resource
            // switches are never checked for them.
            if (isSpecialAction(menuItemId)) {
                int idx;
                idx = allowedByServer.indexOfKey(menuItemId);
                if (idx >= 0) {
                    return allowedByServer.valueAt(idx);
                }

                return false;
            } else {
                int idx;
                idx = boolResIds.indexOfKey(menuItemId);
                // Items without a resource switch are allowed by default.
                if (idx < 0) {
                    return true;
                } else {
                    // Goes through FlagManager, so a runtime override beats the resource value.
                    return FlagManager.getInstance().isEnabled(boolResIds.valueAt(idx));
                }
            }
        }
    }

    /**
     * Menu ID to int code mapping table.
     */
    public final static class MenuIdMapping {
        /**
         * Keys are menu ids and values are persisted codes. Values must stay unique, because
         * toMenuId maps back by the first matching value.
         */
        public final static SparseIntArray idToServerValue = new SparseIntArray(24);

        static {
            idToServerValue.put(20, 3);
            idToServerValue.put(30, 4);
            idToServerValue.put(40, 2);
            idToServerValue.put(50, 14);
            idToServerValue.put(60, 0);
            idToServerValue.put(70, 1);
            idToServerValue.put(80, 5); // web
            idToServerValue.put(90, 12);
            idToServerValue.put(100, 16);
            idToServerValue.put(110, 7);
            idToServerValue.put(120, 8);
            idToServerValue.put(10, 17);
            // The -1 value lets toServerValue's not-found result round-trip to -10.
            idToServerValue.put(-10, -1);  // unknown action, used internally
            idToServerValue.put(-20, -2);  // used internally
            idToServerValue.put(140, 11); // GoogleDrive
            idToServerValue.put(150, 15); // OneDrive

            idToServerValue.put(160, 13); // Box
            idToServerValue.put(170, 9); // Dropbox
        }

        /**
         * Load the saved file filter options.
         *
         * @param preferences the Android {@link SharedPreferences} instance
         * @return the previously saved options
         */
        public static SparseBooleanArray load(SharedPreferences preferences) {
            // The newer format is preferred whenever present.
            if (preferences.contains("ids-v2")) {
                return parseIds(preferences.getString("ids-v2", ""));
            }

            // One-time migration: the older enabled-only list is rewritten as ids-v2 and the old
            // key removed.
            if (preferences.contains("ids")) {
                final SparseBooleanArray serverIds = parseSparseArray(preferences.getString("ids", ""));
                preferences.edit().putString("ids-v2", serialize(serverIds)).remove("ids").apply();
                return serverIds;
            }

            // Nothing saved: an empty array, which isEnabled treats as all enabled.
            return new SparseBooleanArray(0);
        }

        /**
         * Convert a menu item ID to server value
         *
         * @param menuItemId a menu item ID
         * @return server value of the menu item ID, {@code -1} stands for an unrecognized menu item
         */
        private static int toServerValue(int menuItemId) {
            int serverValue = -1;
            final int idx = idToServerValue.indexOfKey(menuItemId);
            if (idx >= 0) {
                serverValue = idToServerValue.valueAt(idx);
            }
            return serverValue;
        }

        /**
         * Convert a server value to a menu item identifer.
         *
         * @param serverValue the server value
         * @return the corresponding menu item ID, {@code -10} if the mapping result is not found
         */
        private static int toMenuId(int serverValue) {
            int menuId = -10;
            // indexOfValue does a linear scan; an unknown value yields -10.
            final int idx = idToServerValue.indexOfValue(serverValue);
            if (idx >= 0) {
                menuId = idToServerValue.keyAt(idx);
            }
            return menuId;
        }

        /**
         * Serialize file filter options to a string.
         *
         * @param options the file options to be serialized
         * @return a string representing the options
         */
        private static String serialize(SparseBooleanArray options) {
            final int size = options.size();
            StringBuilder builder = new StringBuilder(size * 4);
            for (int i = 0; i < size; i++) {
                builder.append(toServerValue(options.keyAt(i)));
                builder.append("=");
                builder.append(String.valueOf(options.valueAt(i) ? 1 : 0));
                if (i != size - 1) {
                    builder.append(";");
                }
            }
            return builder.toString();
        }

        /**
         * Deserialize the string file options representation to file options.
         *
         * @param serverIds the representation string of file options
         * @return the parsed out file options
         */
        private static SparseBooleanArray parseIds(String serverIds) {
            // Entries not of the form a=b are skipped. A non-numeric part throws
            // NumberFormatException.
            final String[] idValues = serverIds.split(";");
            SparseBooleanArray options = new SparseBooleanArray(idValues.length);
            for (String value : idValues) {
                final String[] k_v = value.split("=");
                if (k_v.length == 2) {
                    // Several unknown codes all collapse onto key -10, and the last one wins.
                    options.put(toMenuId(Integer.parseInt(k_v[0])), Integer.parseInt(k_v[1]) == 0
                            ? false : true);
                }
            }
            return options;
        }

        /**
         * Parse the older encoding, a list of enabled server values, to an option array.
         *
         * @param serverIds server side encoding
         * @return the corresponding option array
         */
        private static SparseBooleanArray parseSparseArray(String serverIds) {
            // An empty stored string yields "", which is skipped. Known ids not listed are disabled.
            final String[] idValues = serverIds.split(";");
            SparseBooleanArray options = new SparseBooleanArray(idToServerValue.size());
            for (int i = 0; i < idToServerValue.size(); i++) {
                options.put(idToServerValue.keyAt(i), false);
            }
            for (String value : idValues) {
                if (!TextUtils.isEmpty(value)) {
                    options.put(toMenuId(Integer.parseInt(value)), true);
                }
            }
            return options;
        }

        /**
         * Save file filter options.
         *
         * @param preferences the Android {@link SharedPreferences} instance
         */
        public static void save(SharedPreferences preferences, SparseBooleanArray options) {
            // Only writes ids-v2; an old ids entry, if any, is left as is.
            String idString = serialize(options);
            preferences.edit().putString("ids-v2", idString).apply();
        }

        /**
         * Ids absent from the options count as enabled.
         */
        public static boolean isEnabled(int menuId, SparseBooleanArray options) {
            final int idx = options.indexOfKey(menuId);
            return idx < 0 ? true : options.valueAt(idx);
        }
    }

    /**
     * Computes icons and menu item titles according to the specified menu item ID.
     */
    public final static class MenuIconResolver {
        private final static SparseArray<int[]> iconMap = new SparseArray<>(20);
        private static PageMenuProvider customProvider;

        /**
         * Provider lookups apply only to special actions. A result of 0 falls back to the built-in
         * table, and 0 is returned when neither has an entry.
         */
        public static int getTitleRes(int menuItemId) {
            int titleResId = 0;
            if (isSpecialAction(menuItemId) && customProvider != null) {
                titleResId = customProvider.getTitleRes(menuItemId);
            }

            if (titleResId == 0) {
                final int idx = iconMap.indexOfKey(menuItemId);
                if (idx >= 0) {
                    // Each table entry is {icon drawable, title string}; index 1 is the title.
                    titleResId = iconMap.valueAt(idx)[1];
                }
            }

            return titleResId;
        }

        public static int getIconRes(int menuItemId) {
            int iconResId = 0;
            if (isSpecialAction(menuItemId) && customProvider != null) {
                iconResId = customProvider.getIconRes(menuItemId);
            }

            if (iconResId == 0) {
                final int idx = iconMap.indexOfKey(menuItemId);
                if (idx >= 0) {
                    // Index 0 of the entry is the icon.
                    iconResId = iconMap.valueAt(idx)[0];
                }
            }

            return iconResId;
        }

        static {
            // Runs when this class loads, so the provider is captured only once and later changes
            // to the holder are not seen.
            final EntityInfoProvider holder = BinderSdkController.getInstance()
                    .getUserInfoHolder();
            if (holder != null) {
                customProvider = holder.getPrimary();
            } else {
                customProvider = null;
            }

            // initialize for the default/built-in menu items
            iconMap.put(0, new int[]{
                    R.drawable.menu_add_folder, R.string.Label_Folder
            });
            iconMap.put(50, new int[]{
                    R.drawable.menu_add_clip, R.string.Clip2
            });
            iconMap.put(20, new int[]{
                    R.drawable.menu_add_gallery, R.string.Gallery
            });
            iconMap.put(30, new int[]{
                    R.drawable.menu_add_photo, R.string.Camera
            });

            iconMap.put(10, new int[]{
                    R.drawable.menu_add_scan, R.string.Doc_scan
            });
            iconMap.put(100, new int[]{
                    R.drawable.menu_add_contact, R.string.Contacts
            });
            iconMap.put(40, new int[]{
                    R.drawable.menu_add_files, R.string.Files
            });
            iconMap.put(70, new int[]{
                    R.drawable.menu_add_newpage, R.string.Whiteboard
            });

            iconMap.put(60, new int[]{
                    R.drawable.menu_add_note, R.string.Note
            });
            iconMap.put(90, new int[]{
                    R.drawable.menu_add_todo, R.string.To_Do_
            });
            iconMap.put(110, new int[]{
                    R.drawable.menu_add_location, R.string.Location
            });
            iconMap.put(80, new int[]{
                    R.drawable.menu_add_browser, R.string.web
            });

            iconMap.put(120, new int[]{
                    R.drawable.menu_add_binderpage, R.string.Binders
            });
            iconMap.put(170, new int[]{
                    R.drawable.cloud_dropbox, R.string.Dropbox
            });
            iconMap.put(150, new int[]{
                    R.drawable.cloud_onedrive, R.string.OneDrive
            });
            iconMap.put(500, new int[]{
                    R.drawable.menu_add_more, R.string.More
            });
        }
    }

    /**
     * Filters menu items by the add-file options given as JSON.
     */
    public static final class FileOptions {

        /**
         * Menu id to its option bit in the mask.
         */
        private static final SparseIntArray flagResIds = new SparseIntArray(16);
        /**
         * Option bit to the JSON key that can clear it.
         */
        private static final SparseArray<String> flagNames = new SparseArray<>(20);

        static {
            flagResIds.put(20, 2);
            flagResIds.put(30, 4);
            flagResIds.put(70, 1);
            flagResIds.put(60, 8);
            flagResIds.put(110, 16384);
            flagResIds.put(80, 8192);
            flagResIds.put(120, 32);
            flagResIds.put(140, 2048);
            flagResIds.put(170, 512);
            flagResIds.put(160, 256);
            flagResIds.put(150, 32768);

            flagResIds.put(500, 128);
            flagResIds.put(100, 131072);
            flagResIds.put(50, 65536);
            flagResIds.put(40, 262144);
            flagResIds.put(10, 524288);
            flagNames.put(1, "plusNewPage");
            flagNames.put(2, "plusGallery");
            flagNames.put(4, "plusCamera");
            flagNames.put(8, "plusWebDoc");
            flagNames.put(8192, "plusWebClip");
            flagNames.put(16, "plusDesktopRemote");
            flagNames.put(32, "plusBinderPage");
            flagNames.put(256, "plusBox");
            flagNames.put(512, "plusDropbox");
            flagNames.put(1024, "plusEvernote");
            flagNames.put(4096, "plusWebDAV");
            flagNames.put(2048, "plusGoogleDrive");

            flagNames.put(16384, "plusLocation");
            flagNames.put(32768, "plusOneDrive");
            flagNames.put(131072, "plusLocalContact");
            flagNames.put(65536, "plusClip");
            flagNames.put(262144, "plusLocalSD");
            flagNames.put(524288, "plusScanDocument");
        }

        /**
         * With no options map or key, every item is enabled.
         */
        private int mask = 0xFFFFF; // all 20 option bits set

        FileOptions(Map<String, String> options) {
            if (options == null || !options.containsKey("JSON_Android_Add_File_Options")) {
                return;
            }
            mask = parseMask(options.get("JSON_Android_Add_File_Options"));
        }

        /**
         * Parses a JSON string to bitmask.
         *
         * @param json a JSON string containing file option items
         * @return bitmask
         */
        public static int parseMask(String json) {
            // Starts with all 20 bits set; only keys present with value 0 clear a bit. Example:
            // {"plusCamera":"0"} gives 0xFFFFF & ~4 = 0xFFFFB.
            int n;
            n = 0xFFFFF;
            if (TextUtils.isEmpty(json)) {
                return n;
            }
            try {
                JSONObject jo = new JSONObject(json);
                final int numLabels = flagNames.size();
                for (int i = 0; i < numLabels; i++) {
                    final String label = flagNames.valueAt(i);
                    // A non-numeric value makes getInt throw. The catch then keeps only the bits
                    // cleared so far.
                    if (jo.has(label) && !TextUtils.isEmpty(jo.getString(label)) && jo
                            .getInt(label) == 0) {
                        n = n & (~(flagNames.keyAt(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return n;
        }

        /**
         * Check file options by menu button id the options represents to determine if the option
         * should be enabled.
         *
         * @param menuButtonId the menu button id derived from menu item id
         * @return {@code true} if enabled
         */
        boolean isEnabled(int menuButtonId) {
            // Menu ids without an option bit are always enabled.
            final int idx = flagResIds.indexOfKey(menuButtonId);
            if (idx < 0) {
                return true;
            }

            return (flagResIds.valueAt(idx) & mask) != 0;
        }
    }

    /**
     * These ids take titles and icons from the custom provider and are allowed only if the
     * provider lists them.
     */
    public static boolean isSpecialAction(int menuItem) {
        return menuItem == 170 // drop box
                || 140 == menuItem || 160 == menuItem || menuItem == 150 || 24 == menuItem;
    }

    /**
     * Menu item visibility per binder type.
     */
    static final class VisibilityMap {
        private final SparseBooleanArray visibility = new SparseBooleanArray(16);

        /**
         * Board type is matched exactly; an unknown or null type leaves every flag false, so items
         * hidden unless one type matches stay hidden.
         */
        VisibilityMap(String boardType) {
            final boolean isChat = TextUtils.equals(boardType, "CHAT");
            final boolean isFiles = TextUtils.equals(boardType, "FILES");
            final boolean isSRBinder = TextUtils.equals(boardType, "SR");
            final boolean isFlowBinder = TextUtils.equals(boardType, "FLOW");
            final boolean isMeetBinder = TextUtils.equals(boardType, "MEET");

            visibility.put(-20, false);
            // hide unknown default/place holder action
            visibility.put(-10, false);
            // hide folder on any board except files
            visibility.put(0, isFiles);
            visibility.put(50, isChat || isFiles);

            // hide contacts on MEET and SR binders
            visibility.put(100, !(isMeetBinder || isSRBinder));
            // hide Whiteboard on Flow and SR binders
            visibility.put(70, !(isFlowBinder || isSRBinder));

            // hide note on SR binders
            visibility.put(60, !isSRBinder);

            // to-do only on chat binders
            visibility.put(90, isChat);
            visibility.put(10, isChat || isFiles || isFlowBinder);

            visibility.put(120, isFlowBinder || isMeetBinder);

            visibility.put(110, !isSRBinder);

            visibility.put(500, !isSRBinder);

            visibility.put(80, !isSRBinder);
        }

        /**
         * Ids not in the map are visible.
         */
        boolean isVisible(int menuItemId) {
            final int idx = visibility.indexOfKey(menuItemId);
            return idx < 0 ? true : visibility.valueAt(idx);
        }
    }

    /**
     * Determines if a menu item is enabled in current Android system version.
     */
    final static class VersionGate {
        static boolean isSupported(int menuItemId) {
            if (menuItemId == 10
                    || menuItemId == 50) {
                // Only scan (10) and clip (50) need Lollipop or later.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? false : true;
            } else {
                return true;
            }
        }
    }

    /**
     * Examines if a menu item action is permitted to execute.
     *
     */
    final static class ActionVisibility {
        /**
         * Determine if the corresponding item represents an action that's permitted to execute.
         *
         * @param binder     a binder
         * @param menuItemId a menu item identifier
         * @return {@code true} if item action is permitted to execute in a binder, {@code false}
         * prohibit
         */
        static boolean isVisible(Binder2 binder, int menuItemId) {
            // With no binder, everything is visible.
            if (binder == null) {
                return true;
            }
            // The controller may be absent, and then the chat config checks are skipped.
            final ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager
                    .getInstance().getObject(binder.getBinderId(), "ChatController");
            final ChatConfig config = chatController == null ? null : chatController
                    .getChatConfig();

            switch (menuItemId) {
                case 90:
                case 110:
                    // location also needs to-do to be enabled; neither is offered on org public boards
                    if (menuItemId == 110 && config != null && !config.isLocationEnabled()) {
                        return false;
                    }
                    if (config != null && !config.isTodoEnabled()) {
                        return false;
                    }
                    UserBinder userBoard = binder.getUserBoard();
                    if (userBoard != null && userBoard.isOrgPublicBoard()) {
                        return false;
                    }
                    break;
            }

            // Social boards, and after them restricted ones, allow only a fixed list of items;
            // these checks run after the to-do and location checks.
            final boolean isSocial = ConversationUtils.hasSocialType(binder);
            if (isSocial) {
                return menuItemId == 20 || menuItemId == 30 || menuItemId == 40
                        || menuItemId == 50 || menuItemId == 500;
            }

            if (binder.isRestricted()) {
                return menuItemId == 10 || menuItemId == 20 || menuItemId == 30
                        || menuItemId == 40 || menuItemId == 50 || menuItemId == 500;
            }

            return true;
        }
    }
}
