package com.belrazo.binder.feature.location.map.impl;

import com.belrazo.binder.location.picker.LocationPicker;
import com.belrazo.binder.pagemenu.PageToolbarPresenter;
import com.belrazo.binder.ui.app.ModelHolder;

/**
 * The default location service: each request gets a new map presenter of the location picker.
 */
public class DefaultLocationServiceFactory implements ModelHolder {

    @Override
    public PageToolbarPresenter getModel() {
        return new LocationPicker();
    }
}
