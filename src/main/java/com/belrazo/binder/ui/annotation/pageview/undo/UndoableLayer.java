/*
 * Callbacks a layer provides so UndoRedoManager can restore or reapply elements; type is the
 * recorded action's code, passed through unchanged.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import app.annotation.shape.SvgElement;

import java.util.List;

public interface UndoableLayer {
    void revertElement(int type, SvgElement svgElement);
    void applyElement(int type, SvgElement newSvgElement);
    void revertElements(int type, List<SvgElement> svgElements);
    void applyElements(int type, List<SvgElement> newSvgElements);
}
