/*
 * Contract through which a page passes start points, drags, scrolls, hit tests, actions and touch
 * ends to a layer, plus a listener that receives the page's transform matrix.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment;

import android.graphics.Matrix;

public interface TouchableLayer {
    interface TransformListener {
        void transformBounds(Matrix matrix);
    }

    void setStartPoint(float x, float y);

    void onTouchEnd();

    boolean onDragTouch(float lastX, float lastY, float currentX, float currentY);

    boolean scrollBy(float dx, float dy);

    boolean isVisibleAt(float x, float y);

    void refreshPage();

    boolean handleAction(int resId);

    boolean hitTest(float x, float y);
}
