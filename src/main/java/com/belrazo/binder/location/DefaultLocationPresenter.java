package com.belrazo.binder.location;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;

/**
 * The picker's presenter: passes what the map presenter finds (places, suggestions, the selected
 * address) on to the attached picker view; calls before attachView are dropped.
 */
public class DefaultLocationPresenter extends BasePresenter<LocationPickerView, UserBinder>
        implements LocationPickerPresenter {
    private UserBinder binder;

    @Override
    public void bindModel(UserBinder binder) {
        this.binder = binder;
    }

    @Override
    public void setSelectedPlace(PlaceData data, boolean followMode, boolean useCurrentPosition) {
        if (view != null) {
            view.setSelectedPlace(data, followMode, useCurrentPosition);
        }
    }

    @Override
    public void updateAddressLabel() {
        if (view != null) {
            view.updateAddressLabel();
        }
    }

    @Override
    public void setResultsVisible(boolean visible) {
        if (view != null) {
            view.setResultsVisible(visible);
        }
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showSuggestions(ArrayList<PlaceData> places) {
        if (view != null) {
            view.showSuggestions(places);
        }
    }

    @Override
    public void clearPois() {
        if (view != null) {
            view.clearPois();
        }
    }

    @Override
    public void showPois(ArrayList<PlaceData> places) {
        if (view != null) {
            view.showPois(places);
        }
    }

    @Override
    public void setAutoCompleteAdapter(LocationSearchAdapter adapter) {
        if (view != null) {
            view.setAutoCompleteAdapter(adapter);
        }
    }

    @Override
    public void setSelectedAddress(String address, String placeId) {
        if (view != null) {
            view.setSelectedAddress(address, placeId);
        }
    }

    @Override
    public void confirmSelection() {
        if (view != null) {
            view.confirmSelection();
        }
    }
}
