// Stand-in for Google Maps' MapsInitializer: there is nothing to set up on this device.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
