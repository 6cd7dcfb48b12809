/*
 * Callback the presenter uses to hand the screen a complete, already filtered attachment list to
 * display.
 */
package com.belrazo.binder.ui.flow.attachments;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public interface TodoAttachmentsView extends BaseView {
    void showAttachments(List<EntityBase> list);
}
