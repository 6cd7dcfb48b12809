/*
 * Contract through which AttachmentsPresenter hands the filtered attachment list to its screen.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public interface AttachmentsView extends BaseView {

    void showAttachments(List<EntityBase> attachments);

}
