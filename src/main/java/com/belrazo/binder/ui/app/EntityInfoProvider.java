/*
 * Pairs a page menu provider, returned as primary, with a single page action, returned as
 * secondary.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.pagemenu.PageAction;
import com.belrazo.binder.pagemenu.PageMenuProvider;

public interface EntityInfoProvider {
    PageMenuProvider getPrimary();

    PageAction getSecondary();
}
