package com.belrazo.sdk.common;

import android.content.Context;
import android.support.v7.app.d_2;

import com.belrazo.binder.base.TranslatedContextWrapper;

/**
 * Static helper that wraps a base context together with the given d_2 into a
 * TranslatedContextWrapper.
 */
public class ContextWrapper {

    public static TranslatedContextWrapper wrap(Context base, d_2 d) {
        return new TranslatedContextWrapper(base, d);
    }

}
