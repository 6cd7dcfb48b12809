package com.belrazo.binder.ui.util;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Short messages at the bottom of a screen; duration is a Snackbar length (-1 short, 0 long).
 */
public class SnackbarUtils {

    /**
     * Shows the message and returns its snackbar.
     */
    public static Snackbar makeSnackbarFromRes(View view, int resId, int duration) {
        Snackbar snackbar = Snackbar.make(view, resId, duration);
        snackbar.show();
        return snackbar;
    }

    public static void show(View view, int resId, int duration) {
        Snackbar.make(view, resId, duration).show();
    }

    public static void show(View view, CharSequence text, int duration) {
        Snackbar.make(view, text, duration).show();
    }

    public static void showMessage(View view, int resId, int duration) {
        show(view, resId, duration);
    }

    public static void showSnackbar(View view, int resId, int duration) {
        show(view, resId, duration);
    }
}
