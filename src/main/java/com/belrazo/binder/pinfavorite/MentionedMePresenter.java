/*
 * Presenter contract for the mentions screen, binding a MentionedMeView to an EntityBase model.
 */
package com.belrazo.binder.pinfavorite;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.EntityBase;

public interface MentionedMePresenter extends Presenter<MentionedMeView, EntityBase> {

}
