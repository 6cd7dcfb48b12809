// Stand-in for the Places SDK's PlaceBufferResponse: the places a query found.
package com.google.android.libraries.places.compat;

import com.google.android.libraries.places.internal.fk;

import java.util.List;

public class PlaceBufferResponse extends fk<Place> {
    PlaceBufferResponse(List<Place> places) {
        super(places);
    }
}
