package com.belrazo.binder.ui.meet.region;

import com.belrazo.binder.base.Presenter;

/**
 * Presenter for select region
 */
public interface RegionPresenter extends Presenter<RegionView, Void> {
}
