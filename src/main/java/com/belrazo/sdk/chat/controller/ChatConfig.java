package com.belrazo.sdk.chat.controller;

import android.view.View;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatConfigHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * <p>
 * SDK Universal Chat Configuration class.
 * </p>
 * <p>
 * Defined the main configurations of SDK Universal Chat Client:
 * <li>Display: the setting of chat layout,colors,bubbles,etc.</li>
 * <li>Behavior: the setting of usage behavior of this Chat Client.</li>
 * <li>Features: enable/disable some features that this Chat Client can provide.</li>
 * </p>
 */
public class ChatConfig {
    /**
     * A color field holding this value means "not set"; 0x0 is also fully transparent black, so
     * that exact color cannot be chosen through these setters.
     */
    public static final int INVALID_COLOR = 0x0;

    /**
     * Both entry lists stay null until their setters run, and the getters return null rather than
     * an empty list in that case.
     */
    private List<AddFileEntry> quickLinkEntries;
    private List<AddFileEntry> extraAddFileEntries;
    private boolean importFromOtherChatEnabled = true;
    private boolean tabsEnabled = true;
    private boolean chatCreationFeedEnabled = true;
    private boolean voiceMessageEnabled = true;
    private int chatActorNameTextColor = INVALID_COLOR;
    private int chatBackgroundColor = INVALID_COLOR;
    private int incomingChatMessageBackgroundColor = INVALID_COLOR;
    private int incomingChatMessageTextColor = INVALID_COLOR;
    private int outgoingChatMessageBackgroundColor = INVALID_COLOR;
    private int outgoingChatMessageTextColor = INVALID_COLOR;
    private boolean locationEnabled = false;
    private InputLayout inputLayout = InputLayout.STYLE_DEFAULT;
    private int systemMessageTextColor = INVALID_COLOR;
    private boolean emojiEnabled = false;
    private boolean readReceiptEnabled = false;
    /**
     * Expire times default to -1, and no setter here checks the sign or range of the seconds
     * given.
     */
    private int modifyExpireTime = -1;
    private boolean downloadEnabled = true;
    private boolean shareFileEnabled = true;
    private boolean addFileEnabled = true;
    private boolean annotationEnabled = true;
    /**
     * A bit mask built from AnnotationToolConfig flags; -1 has every bit set and so equals
     * AnnotationToolConfig.ALL.
     */
    private int annotationToolsConfig = -1; //-1 means ALL.
    private boolean messageFeedMenuEnabled = true;
    private boolean eSignEnabled = true;
    private int fileDeleteExpireTime = -1;
    private boolean favoriteEnabled = false;
    private boolean positionCommentEnabled = true;
    private int deleteExpireTime = -1;
    private boolean todoEnabled = true;
    private int tabBackgroundColor = INVALID_COLOR;
    private int tabForegroundColor = INVALID_COLOR;
    private boolean forwardMessageEnabled = true;
    private boolean copyMessageEnabled = true;

    public enum InputLayout {STYLE_DEFAULT, STYLE_CLASSIC}

    @Override
    public String toString() {
        return "ChatConfig{" +
                ", mImportFromOtherChatEnabled=" + importFromOtherChatEnabled +
                ", mTabsEnabled=" + tabsEnabled +
                ", mChatCreationFeedEnabled=" + chatCreationFeedEnabled +
                ", mVoiceMessageEnabled=" + voiceMessageEnabled +
                ", mChatActorNameTextColor=" + chatActorNameTextColor +
                ", mChatBackgroundColor=" + chatBackgroundColor +
                ", mIncomingChatMessageBackgroundColor=" + incomingChatMessageBackgroundColor +
                ", mIncomingChatMessageTextColor=" + incomingChatMessageTextColor +
                ", mOutgoingChatMessageBackgroundColor=" + outgoingChatMessageBackgroundColor +
                ", mOutgoingChatMessageTextColor=" + outgoingChatMessageTextColor +
                ", mLocationEnabled=" + locationEnabled +
                ", mInputLayout=" + inputLayout.name() +
                ", mSystemMessageTextColor=" + systemMessageTextColor +
                ", mEmojiEnabled=" + emojiEnabled +
                ", mReadReceiptEnabled=" + readReceiptEnabled +
                ", mModifyExpireTime=" + modifyExpireTime +
                ", mDownloadEnabled=" + downloadEnabled +
                ", mShareFileEnabled=" + shareFileEnabled +
                ", mAddFileEnabled=" + addFileEnabled +
                ", mAnnotationEnabled=" + annotationEnabled +
                ", mAnnotationToolsConfig=" + annotationToolsConfig +
                ", mFavoriteEnabled=" + favoriteEnabled +
                ", mPositionCommentEnabled=" + positionCommentEnabled +
                '}';
    }

    /**
     * Returns the extra entries displayed in the "Add File" menu.
     *
     * @return the extra add file entries, or null if it is not set.
     */
    public List<AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    /**
     * Defines a list of add file entry which will be added to "Add File" menu
     *
     * @param extraAddFileEntries List of add file entry which will be added to the "Add File" menu
     */
    public void setExtraAddFileEntries(ArrayList<AddFileEntry> extraAddFileEntries) {
        // Keeps the caller's list itself, so later changes to that list show through the getter.
        this.extraAddFileEntries = extraAddFileEntries;
    }

    /**
     * Returns the default quick links.
     *
     * @return the default quick links, or null if it is not set.
     */
    public List<AddFileEntry> getQuickLinkEntries() {
        return quickLinkEntries;
    }

    /**
     * Defines a list of add file entry which will be used to display quick links under input view.
     *
     * @param quickLinkEntries the list of quick link entry which will be displayed under input view.
     */
    public void setQuickLinkEntries(ArrayList<AddFileEntry> quickLinkEntries) {
        // Keeps the caller's list itself, so later changes to that list show through the getter.
        this.quickLinkEntries = quickLinkEntries;
    }

    /**
     * Sets the type of map through {@link ChatConfigHelper}.
     */
    public void setMapType(MapType mapType) {
        // Nothing is stored on this ChatConfig; the map type goes to a new ChatConfigHelper, so it
        // is neither kept by this object nor printed by toString.
        new ChatConfigHelper().setMapType(mapType);
    }

    /**
     * Set the input layout type for Universal Chat
     *
     * @param inputLayout - {@link InputLayout#STYLE_DEFAULT} for default layout
     *                    {@link InputLayout#STYLE_CLASSIC} or for classic layout
     */
    public void setInputLayout(InputLayout inputLayout) {
        // A null value is accepted here but makes toString throw, because toString calls
        // inputLayout.name().
        this.inputLayout = inputLayout;
    }

    public void setImportFromOtherChatEnabled(boolean importFromOtherChatEnabled) {
        this.importFromOtherChatEnabled = importFromOtherChatEnabled;
    }

    public void setTabsEnabled(boolean tabsEnabled) {
        this.tabsEnabled = tabsEnabled;
    }

    public void setChatCreationFeedEnabled(boolean chatCreationFeedEnabled) {
        this.chatCreationFeedEnabled = chatCreationFeedEnabled;
    }

    public void setVoiceMessageEnabled(boolean voiceMessageEnabled) {
        this.voiceMessageEnabled = voiceMessageEnabled;
    }

    public void setChatActorNameTextColor(int color) {
        this.chatActorNameTextColor = color;
    }

    public void setChatBackgroundColor(int color) {
        this.chatBackgroundColor = color;
    }

    public void setIncomingChatMessageBackgroundColor(int color) {
        this.incomingChatMessageBackgroundColor = color;
    }

    public void setIncomingChatMessageTextColor(int color) {
        this.incomingChatMessageTextColor = color;
    }

    public void setOutgoingChatMessageBackgroundColor(int color) {
        this.outgoingChatMessageBackgroundColor = color;
    }

    public void setOutgoingChatMessageTextColor(int color) {
        this.outgoingChatMessageTextColor = color;
    }

    public void setSystemMessageTextColor(int color) {
        this.systemMessageTextColor = color;
    }

    /**
     * Enable/Disable the location feature for UCC
     * <p/>
     * Note: Location is disabled by default.
     *
     * @param enabled
     */
    public void setLocationEnabled(boolean enabled) {
        this.locationEnabled = enabled;
    }

    /**
     * Enable/Disable the emoji for UCC
     * <p/>
     * Note: Emoji is disabled by default.
     *
     * @param enabled
     */
    public void setEmojiEnabled(boolean enabled) {
        this.emojiEnabled = enabled;
    }

    /**
     * Enable/Disable the display of read receipt
     * <p/>
     * Note: Read Receipt is disabled by default.
     *
     * @param enabled
     */
    public void setReadReceiptEnabled(boolean enabled) {
        this.readReceiptEnabled = enabled;
    }

    /**
     * Specifies the max duration of message modification. The value is duration time in second
     * since the message is sent.
     *
     * @param seconds
     */
    public void setModifyExpireTime(int seconds) {
        this.modifyExpireTime = seconds;
    }

    /**
     * Enable/Disable download for UCC
     * <p>
     * It is enabled by default.
     *
     * @param enabled
     */
    public void setDownloadEnabled(boolean enabled) {
        this.downloadEnabled = enabled;
    }

    /**
     * Enable/Disable share file for UCC
     * <p/>
     * It is enabled by default.
     *
     * @param enabled
     */
    public void setShareFileEnabled(boolean enabled) {
        this.shareFileEnabled = enabled;
    }

    /**
     * Enable/Disable add file to binder for UCC
     * <p/>
     *
     * @param enabled
     */
    public void setAddFileEnabled(boolean enabled) {
        this.addFileEnabled = enabled;
    }

    /**
     * Enable/Disable the annotation for UCC
     * <p/>
     * Note: Annotation is enabled by default.
     * <p/>
     * To config annotation tools, please use {@link #setAnnotationToolsConfig(int)}
     *
     * @param enabled
     */
    public void setAnnotationEnabled(boolean enabled) {
        this.annotationEnabled = enabled;
    }

    /**
     * Config which annotation tool can be used for chat message annotation.
     * <p/>
     * Default is AnnotationToolConfig.ALL
     *
     * @param config
     * @see com.belrazo.sdk.chat.controller.ChatConfig.AnnotationToolConfig
     */
    public void setAnnotationToolsConfig(int config) {
        this.annotationToolsConfig = config;
    }

    /**
     * Enable/Disable the custom menu items in new feed menu
     *
     * @param enabled
     */
    public void setMessageFeedMenuEnabled(boolean enabled) {
        this.messageFeedMenuEnabled = enabled;
    }

    /**
     * Enable/disable the e-Sign feature in annotation screen for UCC
     * <p/>
     * Note: e-Sign feature is enabled by default.
     *
     * @param enabled
     */
    public void setESignEnabled(boolean enabled) {
        this.eSignEnabled = enabled;
    }

    /**
     * Specifies the max duration of file deletion. The value is duration time in second since the
     * message is sent.
     *
     * @param seconds
     */
    public void setFileDeleteExpireTime(int seconds) {
        this.fileDeleteExpireTime = seconds;
    }

    /**
     * Enable/Disable the favorite feature in message feed menu
     *
     * @param enabled
     */
    public void setFavoriteEnabled(boolean enabled) {
        this.favoriteEnabled = enabled;
    }

    /**
     * Enable/Disable the position comment feature for UCC
     * <p/>
     * Note: it is enabled by default.
     *
     * @param enabled
     */
    public void setPositionCommentEnabled(boolean enabled) {
        this.positionCommentEnabled = enabled;
    }

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    public boolean isImportFromOtherChatEnabled() {
        return importFromOtherChatEnabled;
    }

    public boolean isChatCreationFeedEnabled() {
        return chatCreationFeedEnabled;
    }

    public boolean isVoiceMessageEnabled() {
        return voiceMessageEnabled;
    }

    public int getChatActorNameTextColor() {
        return this.chatActorNameTextColor;
    }

    public int getChatBackgroundColor() {
        return this.chatBackgroundColor;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return this.incomingChatMessageBackgroundColor;
    }

    public int getIncomingChatMessageTextColor() {
        return this.incomingChatMessageTextColor;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return this.outgoingChatMessageBackgroundColor;
    }

    public int getOutgoingChatMessageTextColor() {
        return this.outgoingChatMessageTextColor;
    }

    public int getSystemMessageTextColor() {
        return this.systemMessageTextColor;
    }

    public boolean isLocationEnabled() {
        return this.locationEnabled;
    }

    public InputLayout getInputLayout() {
        return this.inputLayout;
    }

    public boolean isEmojiEnabled() {
        return this.emojiEnabled;
    }

    public boolean isReadReceiptEnabled() {
        return this.readReceiptEnabled;
    }

    public int getModifyExpireTime() {
        return modifyExpireTime;
    }

    /**
     * For internal users the result is the app flag AND the configured value, so a flag set to
     * false turns download off whatever the setter was given. Other users get the configured value
     * alone.
     */
    public boolean isDownloadEnabled() {
        // Runs on every call and needs the profile instance and its settings to be available at
        // that time.
        if (MyProfileInteractorImpl.getInstance().getSettings().isInternal()) {
            return FlagManager.getInstance().isEnabled(R.bool
                           .enable_download_for_internal_user)
                    && downloadEnabled;
        }
        return downloadEnabled;
    }

    public boolean isShareFileEnabled() {
        return shareFileEnabled;
    }

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    public int getAnnotationToolsConfig() {
        return this.annotationToolsConfig;
    }

    /**
     * Returns whether message feed menu is enabled.
     *
     * @return
     */
    public boolean isMessageFeedMenuEnabled() {
        return this.messageFeedMenuEnabled;
    }

    public boolean isESignEnabled() {
        return eSignEnabled;
    }

    public int getFileDeleteExpireTime() {
        return this.fileDeleteExpireTime;
    }

    /**
     * Returns whether favorite feature is enabled. It's disabled by default.
     *
     * @return
     */
    public boolean isFavoriteEnabled() {
        return this.favoriteEnabled;
    }

    /**
     * Returns whether position comment is enabled. It's enabled by default.
     *
     * @return
     */
    public boolean isPositionCommentEnabled() {
        return this.positionCommentEnabled;
    }

    /**
     * Specifies the max duration of post deletion. The value is duration time in second since the
     * message is sent.
     *
     * @param seconds
     */
    public void setDeleteExpireTime(int seconds) {
        this.deleteExpireTime = seconds;
    }

    public int getDeleteExpireTime() {
        return deleteExpireTime;
    }

    public boolean isTodoEnabled() {
        return todoEnabled;
    }

    /**
     * Enable/Disable the todo for UCC
     *
     * @param enabled
     */
    public void setTodoEnabled(boolean enabled) {
        this.todoEnabled = enabled;
    }

    /**
     * The method names are spelled "Backgound" while the field is tabBackgroundColor; callers have
     * to use the names as spelled.
     */
    public int getTabBackgoundColor() {
        return this.tabBackgroundColor;
    }

    public void setTabBackgoundColor(int color) {
        this.tabBackgroundColor = color;
    }

    public int getTabForegroundColor() {
        return this.tabForegroundColor;
    }

    public void setTabForegroundColor(int color) {
        this.tabForegroundColor = color;
    }

    /**
     * Returns whether forward command is enabled.
     *
     * @return
     */
    public boolean isForwardMessageEnabled() {
        // Same rule as download: internal users need both the flag and the configured value to be
        // true.
        if (MyProfileInteractorImpl.getInstance().getSettings().isInternal()) {
            return FlagManager.getInstance().isEnabled(R.bool
                           .enable_forward_msg_for_internal_user)
                    && forwardMessageEnabled;
        }
        return forwardMessageEnabled;
    }

    /**
     * Enable/Disable the forward command for UCC
     *
     * @param enabled
     */
    public void setForwardMessageEnabled(boolean enabled) {
        this.forwardMessageEnabled = enabled;
    }

    /**
     * Returns whether copy command is enabled.
     *
     * @return
     */
    public boolean isCopyMessageEnabled() {
        // Same rule as download: internal users need both the flag and the configured value to be
        // true.
        if (MyProfileInteractorImpl.getInstance().getSettings().isInternal()) {
            return FlagManager.getInstance().isEnabled(R.bool
                           .enable_copy_msg_for_internal_user)
                    && copyMessageEnabled;
        }
        return copyMessageEnabled;
    }

    /**
     * Enable/Disable the copy command for UCC
     *
     * @param enabled
     */
    public void setCopyMessageEnabled(boolean enabled) {
        this.copyMessageEnabled = enabled;
    }

    /**
     * One item in the "Add File" menu or in the quick links. The icon can be a drawable resource
     * or an image URL, and the label a string resource or a literal string.
     */
    public static class AddFileEntry {
        private int iconDrawableRes;
        private String iconImageUrl;
        private String labelString;
        private int labelStringRes;
        private View.OnClickListener onClickListener;

        /**
         * Two entries are equal when their icon resource, label resource and listener are the
         * same; the URL and literal label play no part in the comparison.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || AddFileEntry.class != obj.getClass()) return false;

            AddFileEntry entry = (AddFileEntry) obj;

            // The listener is compared by reference, so two separately built listeners never
            // match, even when they act alike.
            return getIconDrawableRes() == entry.getIconDrawableRes() &&
                    getLabelStringRes() == entry.getLabelStringRes() &&
                    getOnClickListener() == entry.getOnClickListener();

        }

        public int getIconDrawableRes() {
            return iconDrawableRes;
        }

        public String getIconImageUrl() {
            return iconImageUrl;
        }

        public String getLabelString() {
            return labelString;
        }

        public int getLabelStringRes() {
            return labelStringRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal entries always give the
            // same hash code.
            return Objects.hash(iconDrawableRes, labelStringRes, onClickListener);
        }

        public void setIconDrawableRes(int iconDrawableRes) {
            this.iconDrawableRes = iconDrawableRes;
        }

        public void setIconImageUrl(String iconImageUrl) {
            this.iconImageUrl = iconImageUrl;
        }

        public void setLabelString(String labelString) {
            this.labelString = labelString;
        }

        public void setLabelStringRes(int labelStringRes) {
            this.labelStringRes = labelStringRes;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Config which annotation tool can be used for chat message annotation.
     */
    public interface AnnotationToolConfig {
        /**
         * None of any annotation tool.
         */
        int NONE = 0x0;
        /**
         * Drawing tools
         */
        int PEN = 0x1 << 1;
        /**
         * Each tool has its own bit. The values are not in bit order, and bit 0 is unused, so PEN
         * is 2, not 1. Example: PEN | TEXT gives 2 | 4 = 6.
         */
        int HIGHLIGHT_PEN = 0x1 << 6;
        int RECTANGLE = 0x1 << 3;
        int OVAL = 0x1 << 9;
        int LINE = 0x1 << 10;
        int ARROW = 0x1 << 4;

        /**
         * Other tools
         */
        int TEXT = 0x1 << 2;
        int ERASER = 0x1 << 5;
        int SPEECH_BUBBLES = 0x1 << 7;
        int IMAGE = 0x1 << 8;
        int SELECT_TOOL = 0x1 << 11;

        /**
         * All of the annotation tools.
         */
        int ALL = 0xFFFFFFFF;
    }

    public enum MapType {
        GOOGLE_MAP, TENCENT_MAP
    }

}
