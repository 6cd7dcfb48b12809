/*
 * Keeps one lazily created MeetConfigManager whose private fields hold the meet listeners, a
 * cached MeetSettings, two status flags and the current session binding. Every public static
 * method goes through getInstance, so whichever is called first creates the instance and all later
 * calls share it. The getters hand back the stored object, or null when nothing has been stored.
 * Besides the constructor, only getSettings, setTimeTickListener and bindSession write these
 * fields.
 */
package com.belrazo.binder.meetconfig;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;

public class MeetConfigManager {
    /**
     * Created by getInstance on first use; this one object then serves every static call.
     */
    private static MeetConfigManager instance = null;
    private MeetSettings settings = null;
    private MessageListener messageListener;
    private ValueChangeListener valueChangeListener;
    private StartStopListener startStopListener;
    private ExtraDataCallback eventCallback;
    private ResultCallback resultCallback;
    private boolean active;
    private boolean ready;
    private TimeTickListener timeTickListener;
    private ExtraDataListener extraDataListener = null;
    private TokenListener tokenListener;
    private CodeMessageListener codeMessageListener;
    private ExtraMessageHandler extraMessageHandler;
    private MeetConfigManager.SessionBinding sessionBinding;

    protected MeetConfigManager() {
        ScreenSize screenSize = ScreenSize.SYSTEM;
        this.extraDataListener = null;
    }

    /**
     * On the first call this copies the MeetSettings singleton into the manager. Later calls
     * return that cached reference without asking MeetSettings again.
     */
    public static MeetSettings getSettings() {
        if(getInstance().settings == null) {
            getInstance().settings = MeetSettings.getInstance();
        }

        return getInstance().settings;
    }

    protected static MeetConfigManager getInstance() {
        if(instance == null) {
            instance = new MeetConfigManager();
        }

        return instance;
    }

    public static MessageListener getMessageListener() {
        return getInstance().messageListener;
    }

    public static ValueChangeListener getValueChangeListener() {
        return getInstance().valueChangeListener;
    }

    public static ExtraDataListener getExtraDataListener() {
        return getInstance().extraDataListener;
    }

    public static TokenListener getTokenListener() {
        return getInstance().tokenListener;
    }

    public static StartStopListener getStartStopListener() {
        return getInstance().startStopListener;
    }

    public static ExtraDataCallback getEventCallback() {
        return getInstance().eventCallback;
    }

    public static ResultCallback getResultCallback() {
        return getInstance().resultCallback;
    }

    public static CodeMessageListener getCodeMessageListener() {
        return getInstance().codeMessageListener;
    }

    public static TimeTickListener getTimeTickListener() {
        return getInstance().timeTickListener;
    }

    public static ExtraMessageHandler getExtraMessageHandler() {
        return getInstance().extraMessageHandler;
    }

    /**
     * Reads a field that starts false. It is a separate flag from MeetFeatures.isActive, which
     * reads its own static field.
     */
    public static boolean isActive() {
        return getInstance().active;
    }

    public static boolean isReady() {
        return getInstance().ready;
    }

    /**
     * Replaces any earlier listener. Passing null clears it, so getTimeTickListener then returns
     * null.
     */
    public static void setTimeTickListener(TimeTickListener tickListener) {
        getInstance().timeTickListener = tickListener;
    }

    /**
     * Each call builds a new SessionBinding and drops the previous one.
     */
    public static void bindSession(Binder2 binder, Folder3 folder) {
        getInstance().sessionBinding = new MeetConfigManager.SessionBinding(binder, folder);
    }

    public enum ScreenSize {
        SMALL,
        NORMAL,
        LARGE,
        EXTRALARGE,
        SYSTEM
    }

    public static class SessionBinding {

        public SessionBinding(Binder2 binder, Folder3 folder) {
        }
    }
}
