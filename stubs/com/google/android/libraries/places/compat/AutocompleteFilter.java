// Stand-in for the Places SDK's AutocompleteFilter: narrows the kinds of places suggested.
package com.google.android.libraries.places.compat;

public class AutocompleteFilter {
}
