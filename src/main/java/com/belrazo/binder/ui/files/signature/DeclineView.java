/*
 * View side of the decline screen, told when its file has been deleted.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.base.BaseView;

public interface DeclineView extends BaseView {

    void showFileDeleted();
}
