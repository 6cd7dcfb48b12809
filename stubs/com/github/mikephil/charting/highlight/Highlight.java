// Stand-in for MPAndroidChart (not served): a highlighted value.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
