/*
 * Callbacks for page drawing: extends PageEventListener and nests one listener for a new Matrix
 * and one for new offsets.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.graphics.Matrix;

import com.belrazo.binder.ui.annotation.pageview.event.PageEventListener;

/**
 * 页面绘制内容的监听类
 */
public interface PageViewListener extends PageEventListener {
    /**
     * 修改矩阵的监听类
     */
    public interface MatrixListener {
        void onMatrixChanged(Matrix matrix);
    }

    /**
     * 修改坐标的监听类
     */
    public interface OffsetListener {
        /**
         * The parameter order is top first, then left.
         */
        void onOffsetChanged(float top, float left);
    }
}
