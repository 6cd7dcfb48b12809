package com.belrazo.binder.location.picker;

import android.content.Context;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import com.belrazo.binder.location.LocationSearchAdapter;
import com.belrazo.util.Log;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Search suggestions from the places service, limited to the bounds around the last fix. The
 * filter runs on a worker thread, so the query waits for its answer there.
 */
public class PlacesAutocompleteAdapter extends LocationSearchAdapter {
    private static final String TAG = "PlacesAutocompleteAdapter";
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(android.graphics.Typeface.BOLD);

    private final GeoDataClient geoDataClient;
    private final AutocompleteFilter placeFilter;
    private LatLngBounds bounds;

    public PlacesAutocompleteAdapter(Context context, int resource, GeoDataClient geoDataClient,
                                     LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    @Override
    public ArrayList<Suggestion> filterSuggestions(CharSequence input) {
        Task<AutocompletePredictionBufferResponse> results =
                geoDataClient.getAutocompletePredictions(input.toString(), bounds, placeFilter);
        AutocompletePredictionBufferResponse response;
        try {
            response = Tasks.await(results, 60, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "getAutocompletePredictions failed", e);
            return null;
        }

        ArrayList<Suggestion> suggestions = new ArrayList<>();
        for (AutocompletePrediction prediction : response) {
            suggestions.add(new Suggestion(prediction.getPlaceId(), prediction.getFullText(STYLE_BOLD)));
        }
        response.release();
        return suggestions;
    }
}
