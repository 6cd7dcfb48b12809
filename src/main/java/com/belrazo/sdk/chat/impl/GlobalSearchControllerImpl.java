/*
 * Supplies the global search screen as a fresh SearchFragment and holds a create-chat listener.
 * While alive, the instance is published in ActionListenerManager under "GlobalSearchController",
 * and cleanup undoes that registration.
 */
package com.belrazo.sdk.chat.impl;

import android.support.v4.app.Fragment;

import com.belrazo.binder.search2.SearchFragment;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

public class GlobalSearchControllerImpl extends BaseSearchControllerImpl implements GlobalSearchController
{
    private static final String TAG = GlobalSearchControllerImpl.class.getSimpleName();

    /**
     * Set and cleared by this class and read through the public getter; stays null until set.
     */
    private EventListener<String[]> onCreateChatListener;

    public GlobalSearchControllerImpl()
    {
        // Registered with a null first argument; cleanup must use the same key to remove it.
        ActionListenerManager.getInstance().putObject(null, "GlobalSearchController", this);
    }

    @Override
    public void cleanup()
    {
        // Base cleanup runs first, then the listener is cleared, then the registration is dropped.
        super.cleanup();

        setOnCreateChatListener(null);

        ActionListenerManager.getInstance().removeObject(null, "GlobalSearchController");
    }

    @Override
    public Fragment createSearchFragment()
    {
        Log.i(TAG, "createGlobalSearchFragment() called");
        Fragment f = SearchFragment.newInstance();
        Log.i(TAG, "createGlobalSearchFragment() returned: " + f);
        return f;
    }

    public EventListener<String[]> getOnCreateChatListener()
    {
        return onCreateChatListener;
    }

    public void setOnCreateChatListener(EventListener<String[]> onCreateChatListener)
    {
        this.onCreateChatListener = onCreateChatListener;
    }
}
