package ext.feature.api.core;

import android.content.Context;

/**
 * Stand-in for the date-time library's Android initializer, which loads the time-zone rules from
 * the app's assets. The threetenbp jar that the build uses carries those rules itself, so there
 * is nothing to load.
 */
public final class Api {
    private Api() {
    }

    public static void init(Context context) {
    }
}
