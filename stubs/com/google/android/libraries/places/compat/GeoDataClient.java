// Stand-in for the Places SDK's GeoDataClient: no places service is reachable here, so every
// query completes with a failure.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GeoDataClient {
    GeoDataClient() {
    }

    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        return Tasks.forException(new IllegalStateException("No places service on this device"));
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        return Tasks.forException(new IllegalStateException("No places service on this device"));
    }
}
