/*
 * Places the stored signature image when the user taps outside, or opens the signature pad when no
 * path is stored; createElement supplies SignatureElement instances.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.text.TextUtils;

import app.annotation.shape.SignatureElement;

public class SignatureStampTool extends AbstractImageTool<SignatureElement> {

    @Override
    protected void onOutsideTap() {
        String image = pageControl.getSignaturePath();
        if (!TextUtils.isEmpty(image)) {
            addImage(image);
            drawCallback.onPageRendered();
        } else {
            pageControl.openSignaturePad();
        }
    }

    @Override
    protected SignatureElement createElement() {
        return new SignatureElement();
    }

}
