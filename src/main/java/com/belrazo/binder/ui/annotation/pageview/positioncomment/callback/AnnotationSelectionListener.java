/*
 * Notified when a text annotation becomes selected and when the selection is cleared.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment.callback;

import app.annotation.shape.TextShape;

public interface AnnotationSelectionListener {
    void onAnnotationSelected(TextShape textShape);
    void onSelectionCleared();
}
