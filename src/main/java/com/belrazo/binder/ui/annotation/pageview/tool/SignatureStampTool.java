package com.belrazo.binder.ui.annotation.pageview.tool;

import android.text.TextUtils;

import app.annotation.shape.SignatureElement;

/**
 * Stamp tool that places the user's saved signature image, asking for a signature when none is
 * stored.
 */
public class SignatureStampTool extends AbstractImageTool<SignatureElement> {

    @Override
    protected void loadSignature() {
        String image = signatureHelper.getSignaturePath();
        if (!TextUtils.isEmpty(image)) {
            loadImage(image);
            refresh();
        } else {
            signatureHelper.requestSignature();
        }
    }

    @Override
    protected SignatureElement createItem() {
        return new SignatureElement();
    }

}
