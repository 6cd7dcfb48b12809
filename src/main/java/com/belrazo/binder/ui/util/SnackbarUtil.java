package com.belrazo.binder.ui.util;

/**
 * The snackbar helpers under the name some callers use; SnackbarUtils holds them.
 */
public class SnackbarUtil extends SnackbarUtils {
}
