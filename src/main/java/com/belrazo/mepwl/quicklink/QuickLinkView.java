/*
 * View callbacks the quick link presenter uses to report rejected content and a created chat item.
 */
package com.belrazo.mepwl.quicklink;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Binder2;

public interface QuickLinkView extends BaseView {
    void showUnsupportedContent();

    void showInvalidContent();

    void onItemCreated(Binder2 binder);
}
