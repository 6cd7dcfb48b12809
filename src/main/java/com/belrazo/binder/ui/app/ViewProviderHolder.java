package com.belrazo.binder.ui.app;

/**
 * Page view vo Holder
 */

public interface ViewProviderHolder {

    /**
     * Lets a component expose the VoConverter for page state.
     */
    VoConverter getProvider();
}
