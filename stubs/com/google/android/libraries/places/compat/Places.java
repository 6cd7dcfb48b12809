// Stand-in for the Places SDK's Places entry point.
package com.google.android.libraries.places.compat;

import android.content.Context;

public final class Places {
    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
