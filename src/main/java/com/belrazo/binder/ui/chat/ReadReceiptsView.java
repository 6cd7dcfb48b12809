/*
 * View contract for replacing the whole receipt list or adding one receipt update.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.service.BinderApi;

import java.util.List;

public interface ReadReceiptsView extends BaseView {
    void setReceipts(List<BinderApi.ItemUpdate> updates);

    void showReceipt(BinderApi.ItemUpdate update);
}
