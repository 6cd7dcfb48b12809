/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.belrazo.mepsdk.subscription;

class SubscriptionPlaceholder {
}
