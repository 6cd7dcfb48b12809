/*
 * Holds the one FileProvider that the file browser uses for names, layouts, authorization and new
 * FileSource instances.
 */
package com.belrazo.binder.download;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

public class ProviderRegistry {

    /**
     * volatile, so that the double-checked locking in getInstance makes a fully built instance
     * visible to other threads.
     */
    private volatile static ProviderRegistry instance;
    private FileProvider provider = null;

    public static ProviderRegistry getInstance() {
        if (instance == null) {
            synchronized (ProviderRegistry.class) {
                if (instance == null) {
                    instance = new ProviderRegistry();
                }
            }
        }
        return instance;
    }

    public void setProvider(FileProvider provider) {
        this.provider = provider;
    }

    /**
     * Returns null until setProvider is called, which is why callers check for null before they
     * use it.
     */
    public static FileProvider getProvider() {
        return ProviderRegistry.getInstance().provider;
    }

    public static interface FileProvider {
        void authorize(Activity activity);

        void showAuthDialog(FragmentManager fm, Context appContext, String downloads, String request_from);

        FileSource createApi(FileBrowserFragment2 fragment);

        int getLayoutResId();

        String getName();
    }
}
