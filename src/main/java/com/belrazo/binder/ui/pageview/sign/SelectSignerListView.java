/*
 * Callbacks that the signer presenter uses to show the signer list, to report whether the chosen
 * signers were saved, and to report the result of a signature-file update.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.User2;

import java.util.List;

public interface SelectSignerListView extends BaseView {
    public void showUploadResult(boolean success);

    public void onSignerSelectionSaved();

    public void showSignerList(List<User2> list);

    public void onSignerSelectionFailed();
}
