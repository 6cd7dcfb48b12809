package com.belrazo.binder.ui.app;

import com.belrazo.binder.pagemenu.PageToolbarPresenter;

/**
 * Holder of the page toolbar presenter.
 */

public interface ModelHolder {

    /**
     * Lets a component expose its page toolbar presenter.
     */
    PageToolbarPresenter getModel();
}
