/*
 * Flags a tool returns from onTouchEvent: redraw, consumed, intercepted, and a dirty rectangle.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Rect;

public class TouchResult {
    public boolean redraw = false;
    public Rect dirtyRect = null;
    public boolean intercepted;
    public boolean consumed;
}
