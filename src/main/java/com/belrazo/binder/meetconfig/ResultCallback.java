/*
 * Receives a result as a string code, a message and Bundle extras.
 */
package com.belrazo.binder.meetconfig;

import android.os.Bundle;

public interface ResultCallback {
    void onResult(String code, String message, Bundle extras);
}
