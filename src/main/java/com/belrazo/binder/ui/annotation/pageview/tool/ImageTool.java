/*
 * An image tool that builds plain DrawableElement images and, on an outside tap, asks pageControl
 * for a gallery image.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import app.annotation.shape.DrawableElement;

public class ImageTool extends AbstractImageTool<DrawableElement> {

    @Override
    protected void onOutsideTap() {
        pageControl.requestImageFromGallery();
    }

    @Override
    protected DrawableElement createElement() {
        return new DrawableElement();
    }
}
