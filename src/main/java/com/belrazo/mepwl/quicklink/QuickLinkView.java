package com.belrazo.mepwl.quicklink;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BinderObject;

public interface QuickLinkView extends BaseView {
    void showUnsupportedContent();

    void showInvalidContent();

    void onItemCreated(BinderObject binder);
}
