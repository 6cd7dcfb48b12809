/*
 * Declares a presenter for a PageGroupView whose model is a single BoardFile.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardFile;

public interface PageGroupPresenter extends Presenter<PageGroupView, BoardFile> {
}
