/*
 * Subclasses the support library FileProvider without overrides, so it keeps all inherited
 * behavior.
 */
package com.belrazo.binder;

import android.support.v4.content.FileProvider;

public class MXFileProvider extends FileProvider {
}
