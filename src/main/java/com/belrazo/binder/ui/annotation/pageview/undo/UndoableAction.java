/*
 * Records one reversible edit: the layer that replays it, a type code handed back to that layer,
 * and the before and after state, either as a single element pair or as a pair of lists. Each
 * constructor fills one form and nulls the other, and UndoRedoManager checks which form is set.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import app.annotation.shape.SvgElement;

import java.util.List;

public class UndoableAction {
    public UndoableLayer layer;
    public int type;

    public SvgElement oldElement;
    public SvgElement newElement;
    public List<SvgElement> oldElementList;
    public List<SvgElement> newElementList;

    @Override
    public String toString() {
        return "UndoableAction{" +
                "mLayer=" + layer +
                ", mType=" + type +
                ", mOldSvgElement=" + oldElement +
                ", mNewSvgElement=" + newElement +
                ", mOldSvgElementList=" + oldElementList +
                ", mNewSvgElementList=" + newElementList +
                '}';
    }

    /**
     * create an undoable action with single SvgElement
     * @param layer
     * @param type
     */
    public UndoableAction(UndoableLayer layer, int type, SvgElement oldElement, SvgElement newElement) {
        this.layer = layer;
        this.type = type;
        this.oldElement = oldElement;
        this.newElement = newElement;
        this.oldElementList = null;
        this.newElementList = null;
    }

    /**
     * create an undoable action with list of SvgElement
     * @param layer
     * @param type
     */
    public UndoableAction(UndoableLayer layer, int type, List<SvgElement> oldElementList, List<SvgElement> newElementList) {
        this.layer = layer;
        this.type = type;
        this.oldElementList = oldElementList;
        this.newElementList = newElementList;
        this.oldElement = null;
        this.newElement = null;
    }
}
