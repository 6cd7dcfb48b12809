/*
 * Holds static feature switches for the SDK. Each getter returns one of three things: an
 * ObservableField flag held here, a plain static boolean, or a value from MeetFeatures. Most
 * getters also log the value at debug level. The fields are package-private, so other classes in
 * this package can change them, and changes to the ObservableField flags can notify binding
 * observers. The only write path here is setSaveMeetFilesEnabled, which forwards its argument to
 * MeetFeatures.
 */
package com.belrazo.mepsdk;

import android.databinding.ObservableField;

import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.util.Log;

public class FeatureConfig {
    static ObservableField<Boolean> downloadEnabled = new ObservableField<>(true);
    static ObservableField<Boolean> renameChatEnabled = new ObservableField<>(true);
    static ObservableField<Boolean> inactiveRelationChatHidden = new ObservableField<>(false);
    static ObservableField<Boolean> chatNotificationsSettingHidden = new ObservableField<>(false);
    static ObservableField<Boolean> presenceEnabled = new ObservableField<>(true);

    static {
        new ObservableField<>(true);
    }

    /**
     * These two are plain booleans rather than ObservableFields, so changing them notifies no
     * observers.
     */
    static boolean leaveChatEnabled = true;
    static boolean flagEnabled = true;

    public static boolean isChatNotificationsSettingHidden() {
        // get() returns a Boolean, so unboxing it into a boolean throws NullPointerException if
        // the field was set to null.
        boolean isHidden = chatNotificationsSettingHidden.get();
        Log.d("FeatureConfig", "isChatNotificationsSettingHidden: {}", isHidden);
        return isHidden;
    }

    public static boolean isDownloadEnabled() {
        boolean isEnabled = downloadEnabled.get();
        Log.d("FeatureConfig", "isDownloadEnabled: {}", isEnabled);
        return isEnabled;
    }

    public static boolean isInactiveRelationChatHidden() {
        boolean b = inactiveRelationChatHidden.get();
        Log.d("FeatureConfig", "isInactiveRelationChatHidden", b);
        return b;
    }

    public static boolean isLeaveChatEnabled() {
        Log.d("FeatureConfig", "isLeaveChatEnabled: {}", leaveChatEnabled);
        return leaveChatEnabled;
    }

    public static boolean isFlagEnabled() {
        return flagEnabled;
    }

    public static boolean isRenameChatEnabled() {
        boolean b = renameChatEnabled.get();
        Log.d("FeatureConfig", "isRenameChatEnabled", b);
        return b;
    }

    public static boolean isShowOOOOnly() {
        boolean oooOnly = MeetFeatures.isShowOOOOnly();
        Log.d("FeatureConfig", "isShowOOOOnly: {}", oooOnly);
        return oooOnly;
    }

    public static boolean isUserPresenceEnabled() {
        // This local shadows the static presenceEnabled field, so the result comes from
        // MeetFeatures and not from the field declared above.
        boolean presenceEnabled = MeetFeatures.isUserPresenceEnabled();
        Log.d("FeatureConfig", "isUserPresenceEnabled", presenceEnabled);
        return presenceEnabled;
    }

    public static void setSaveMeetFilesEnabled(boolean saveMeetFilesEnabled) {
        Log.i("FeatureConfig", "setSaveMeetFilesEnabled: {}", saveMeetFilesEnabled);
        // No field in this class changes here; only MeetFeatures.setActive receives the flag.
        MeetFeatures.setActive(saveMeetFilesEnabled);
    }
}
