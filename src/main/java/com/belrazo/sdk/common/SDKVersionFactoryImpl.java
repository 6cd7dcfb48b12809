/*
 * Supplies a version provider as a new, empty, anonymous EmptyMarker on every call, and keeps no
 * state.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.ui.app.EmptyMarker;
import com.belrazo.binder.ui.app.Marker;

public class SDKVersionFactoryImpl implements Marker {


    public EmptyMarker getVersionProvider() {
        return new EmptyMarker() {

        };
    }


}
