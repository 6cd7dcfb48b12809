package com.belrazo.binder.location;

import com.belrazo.binder.base.BaseView;

import java.util.ArrayList;

/**
 * View of the location picker: the place list, the search suggestions and the selected place.
 */
public interface LocationPickerView extends BaseView {
    void setSelectedPlace(PlaceData place, boolean updateSearchField, boolean isCurrentLocation);

    void updateAddressLabel();

    void setResultsVisible(boolean visible);

    void showSuggestions(ArrayList<PlaceData> suggestions);

    void clearPois();

    void showPois(ArrayList<PlaceData> pois);

    void setAutoCompleteAdapter(LocationSearchAdapter adapter);

    void setSelectedAddress(String address, String placeId);

    void confirmSelection();
}
