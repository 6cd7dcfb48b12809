/*
 * Declares a stack activity that enables auto-rotation and returns true from M.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.common.MXStackActivity;

public class WebClipActivity extends MXStackActivity {

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    protected boolean M() {
        return true;
    }

}
