package com.belrazo.sdk.common;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.base.TranslatedContextWrapper;

/**
 * Static helper that wraps a base context together with the given AppCompatActivity into a
 * TranslatedContextWrapper.
 */
public class ContextWrapper {

    public static TranslatedContextWrapper wrap(Context base, AppCompatActivity d) {
        return new TranslatedContextWrapper(base, d);
    }

}
