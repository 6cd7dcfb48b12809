package com.belrazo.binder.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Configures the action bar of a screen.
 */
public interface ActionBarConfig {

    /**
     * Called with the screen's action bar so the implementer can set the title and buttons.
     */
    void configureActionBar(ActionBarView header);
}
