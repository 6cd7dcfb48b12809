package com.belrazo.binder.orgcap;

import android.text.TextUtils;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.service.BrandingManager;
import com.belrazo.binder.service.PreferenceStore;
import com.belrazo.common.framework.R;

/**
 * Singleton view over branding settings. Most flags are int settings where any non-zero value
 * means on.
 */
public class AppConfig {
    private volatile static AppConfig mInstance = null;

    private PreferenceStore config = new BrandingManager();

    private AppConfig() {
    }

    /**
     * Reads the endpoint only when the note watermark is enabled and an image URL is set.
     */
    public static void prepareWatermark() {
        if (getInstance().isNoteWatermarkShown() && getInstance().hasNoteWatermarkImage()) {
            getInstance().getDefaultNumber();
        }
    }

    /**
     * Double-checked lazy init with a volatile field. SdkHolder.getSdk() runs once, when the
     * instance is first created.
     */
    public static AppConfig getInstance() {
        if (mInstance == null) {
            synchronized (AppConfig.class) {
                if (mInstance == null) {
                    mInstance = new AppConfig();
                    SdkHolder.getSdk();
                }
            }
        }
        return mInstance;
    }

    /**
     * Cleans up the settings store but keeps the singleton, so later calls still go through the
     * same config.
     */
    public void release() {
        if (config != null) {
            config.cleanup();
        }
    }

    public boolean isAutoJoinMeetAudioDisabled() {
        // Defaults to 1, so auto-join audio counts as disabled unless the setting is explicitly 0.
        int enable = config.getIntSetting("Disable_Auto_Join_Meet_Audio", 1);
        return enable != 0;
    }

    public String getDefaultNumber() {
        return config.getEndpoint();
    }

    public void addChangeListener(EntityBase.EntityCallback listener) {
        config.removeObserver(listener);
    }

    public String getSupportText() {
        return config.getSessionId();
    }

    public void addUserListener(EntityBase.EntityCallback listener) {
        config.addObserver(listener);
    }

    public void removeChangeListener(EntityBase.EntityCallback listener) {
        config.notifyObservers(listener);
    }

    public void addOwnerListener(EntityBase.EntityCallback listener) {
        config.setObserver(listener);
    }

    public String getConfigText() {
        return config.getRegion();
    }

    public String getDownloadLink() {
        return config.getStringSetting("OrgConfig_DownloadLink_Android", null);
    }

    public String getConfigValue() {
        return config.getToken();
    }

    public String getConfigName() {
        return config.getLocale();
    }

    public boolean isNoteWatermarkShown() {
        // Off by default (0), unlike the other shown flags here, which default to 1.
        int enable = config.getIntSetting("Show_Note_Watermark", 0);
        return enable != 0;
    }

    public boolean hasNoteWatermarkImage() {
        // A missing or empty URL means no image.
        String imgUrl = config.getStringSetting("Note_Watermark_Image", null);
        return !TextUtils.isEmpty(imgUrl);
    }

    public boolean isMeetTelephonyEnabled() {
        int enable = config.getIntSetting("Enable_Meet_Telephony", 1);
        return enable != 0;
    }

    public boolean isMeetVideoShown() {
        int enable = config.getIntSetting("Show_Meet_Video", 1);
        return enable != 0;
    }

    public boolean isMeetAudioShown() {
        int enable = config.getIntSetting("Show_Meet_Audio", 1);
        return enable != 0;
    }

    public boolean isPresenceIndicatorShown() {
        int enable = config.getIntSetting("Show_Presence_Indicator", 1);
        return enable != 0;
    }

    public boolean isMeetScreenShareShown() {
        int enable = config.getIntSetting("Show_Meet_Share_Screen", 1);
        return enable != 0;
    }

    public boolean isShareShown() {
        int enable = config.getIntSetting("Show_Share", 1);
        return enable != 0;
    }

    public boolean isTodoShown() {
        // The build flag takes precedence; when it is off the setting is never read.
        if (!FlagManager.getInstance().isEnabled(R.bool.enable_todo)) {
            return false;
        }
        int enable = config.getIntSetting("Show_Todo", 1);
        return enable != 0;
    }

    public boolean isBelrazoLogoHidden() {
        // The build flag forces the logo hidden whatever the store says.
        if (FlagManager.getInstance().isEnabled(R.bool.hide_belrazo_logo)) {
            return true;
        }
        return config.isEnabled();
    }
}
