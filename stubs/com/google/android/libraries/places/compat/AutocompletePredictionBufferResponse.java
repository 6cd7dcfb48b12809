// Stand-in for the Places SDK's AutocompletePredictionBufferResponse: the predictions a query found.
package com.google.android.libraries.places.compat;

import com.google.android.libraries.places.internal.fk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBufferResponse extends fk<AutocompletePrediction>
        implements Iterable<AutocompletePrediction> {
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        super(predictions);
        this.predictions = new ArrayList<>(predictions);
    }

    public int getCount() {
        return predictions.size();
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }
}
