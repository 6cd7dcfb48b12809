/*
 * Presenter for the filter screen, bound with a Boolean model.
 */
package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.binder.base.Presenter;

public interface FilterPresenter extends Presenter<FilterView, Boolean> {

}
