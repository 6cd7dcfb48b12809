/*
 * Presenter for the group steps screen; it takes no model argument.
 */
package com.belrazo.binder.ui.flow.transaction2;

import com.belrazo.binder.base.Presenter;

public interface GroupStepsPresenter extends Presenter<GroupStepsView, Void> {
}
