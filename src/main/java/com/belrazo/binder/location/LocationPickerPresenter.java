/*
 * Presenter contract for the location picker, bound to a LocationPickerView and a UserBinder
 * model. Its operations share their names with view callbacks the picker fragment overrides,
 * covering places, suggestions, progress, the selected address and confirmation.
 */
package com.belrazo.binder.location;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;

public interface LocationPickerPresenter extends Presenter<LocationPickerView, UserBinder> {

    void setSelectedPlace(PlaceData data, boolean followMode, boolean useCurrentPosition);

    void updateAddressLabel();

    void setResultsVisible(boolean visible);

    void hideProgress();

    void showSuggestions(ArrayList<PlaceData> places);

    void clearPois();

    void showPois(ArrayList<PlaceData> places);

    void setAutoCompleteAdapter(LocationSearchAdapter adapter);

    void showProgress();

    void setSelectedAddress(String address, String placeId);

    void confirmSelection();

}
