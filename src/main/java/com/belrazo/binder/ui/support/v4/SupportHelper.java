/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.belrazo.binder.ui.support.v4;

class SupportHelper {
}
