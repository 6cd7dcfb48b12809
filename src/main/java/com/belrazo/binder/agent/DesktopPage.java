package com.belrazo.binder.agent;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.download.FileBrowserFragment2;
import com.belrazo.binder.download.FileSource;
import com.belrazo.binder.download.ProviderRegistry;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;
import com.belrazo.binder.ui.util.ViewUtils;

/**
 * FileProvider for browsing a desktop (page state management)
 * 
 */
public class DesktopPage implements ProviderRegistry.FileProvider {
    /**
     * Process-wide singleton. The entity set on it determines which desktop the next createApi
     * call browses.
     */
    private static volatile DesktopPage instance;
    /**
     * -1 until setEntryMode is called; downloadEntry posts whatever value is stored.
     */
    private static int entryMode = -1;
    private Device entity = null;

    /**
     * @param mode the entryMode
     */
    public static void setEntryMode(int mode) {
        entryMode = mode;
    }

    /**
     * @return the entryMode for views
     */
    public static int getEntryMode() {
        return entryMode;
    }

    /**
     * @return shared instance of the desktop provider
     */
    public static DesktopPage getInstance() {
        // Double-checked locking; volatile makes the published instance visible to other threads.
        if (instance == null) {
            synchronized (DesktopPage.class) {
                if (instance == null) {
                    instance = new DesktopPage();
                }
            }
        }

        return instance;
    }

    @Override
    public String getName() {
        if (entity != null) {
            return entity.getName();
        }
        return BinderSdkController.getLocalizedString(R.string.Desktops);
    }

    @Override
    public int getLayoutResId() {
        // Returns a string resource, the Back label, rather than a layout.
        return R.string.Back;
    }

    @Override
    public void authorize(Activity activity) {
        ViewUtils.popActivity(activity);
    }

    /**
     * Every call builds a new presenter for the current entity, and that presenter registers
     * itself on the event bus.
     */
    @Override
    public FileSource createApi(FileBrowserFragment2 view) {
        // create new agent entry presenter with workspace view
        DesktopEntryPresenter api = new DesktopEntryPresenter(entity, view);
        return api;
    }

    @Override
    public void showAuthDialog(FragmentManager manager, Context context,
            String dialogId, String authUri) {
        // nothing to do...
    }

    /**
     * Setup entry entity.
     * @param entity desktop to browse
     */
    public void setEntity(Device entity) {
        this.entity = entity;
    }

}
