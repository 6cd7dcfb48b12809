/*
 * Keeps one undo history for annotation edits as two LIFO stacks of UndoableAction. pushUndo
 * records a new edit and empties the redo stack. undo moves the top action to the redo stack and
 * asks its layer to restore the old element or list, and redo moves it back and reapplies the new
 * one. After each change, the attached PageControl's undo and redo buttons are enabled from the
 * stack states, and replaceId rewrites element ids held in both stacks.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import app.annotation.shape.SvgElement;

import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class UndoRedoManager {
    /**
     * Created eagerly, so every caller shares this history until clearHistory; setView changes
     * which control receives button updates.
     */
    private static UndoRedoManager instance = new UndoRedoManager();
    private PageControl undoRedoView;
    /**
     * True only while undo or redo runs, including during the layer callbacks they make.
     */
    public boolean isPerforming = false;

    private UndoRedoManager() {
    }

    /**
     * Get instance
     */
    public static UndoRedoManager getInstance() {
        return instance;
    }

    private void updateButtons() {
        // Without a view, stack changes update no buttons.
        if (undoRedoView != null) {
            undoRedoView.setUndoEnabled(canUndo());
            undoRedoView.setRedoEnabled(canRedo());
        }

    }

    public void setView(PageControl view) {
        undoRedoView = view;
    }

    /**
     * 是否可以撤销
     *
     */
    public boolean canUndo() {
        return !undoStack.isEmpty();
    }


    /**
     * 重做
     */
    public void redo() {
        isPerforming = true;
        if (!redoStack.isEmpty()) {
            UndoableAction undoRedoAction = redoStack.pop();
            Log.d("UndoRedoManager", "redo: " + undoRedoAction);
            undoStack.push(undoRedoAction);

            UndoableLayer layer = undoRedoAction.layer;
            SvgElement svgElement = undoRedoAction.newElement;
            // A single-element action goes to applyElement. Otherwise a non-empty newElementList
            // goes to revertElements, the list method that redo uses, while undo uses
            // applyElements for lists.
            if (svgElement != null) {
                layer.applyElement(undoRedoAction.type, undoRedoAction.newElement);
            } else {
                List<SvgElement> svgElements = undoRedoAction.newElementList;
                if (svgElements != null && svgElements.size() > 0) {
                    layer.revertElements(undoRedoAction.type, undoRedoAction.newElementList);
                }
            }
            updateButtons();
        } else {
            Log.i("UndoRedoManager", "redoStack is empty");
        }
        isPerforming = false;
    }

    /**
     * 清空撤销和重做记录
     */
    public void clearHistory() {
        undoStack.clear();
        redoStack.clear();
        updateButtons();
    }

    /**
     * 执行撤销操作
     */
    public void undo() {
        isPerforming = true;
        if (!undoStack.isEmpty()) {
            UndoableAction undoRedoAction = undoStack.pop();
            Log.d("UndoRedoManager", "undo: " + undoRedoAction);
            redoStack.push(undoRedoAction);
            UndoableLayer layer = undoRedoAction.layer;
            SvgElement svgElement = undoRedoAction.oldElement;
            // Both forms are checked independently; the constructors null the unused form, so at
            // most one layer call is made.
            if (svgElement != null) {
                layer.revertElement(undoRedoAction.type, undoRedoAction.oldElement);
            }
            List<SvgElement> svgElements = undoRedoAction.oldElementList;
            if (svgElements != null && svgElements.size() > 0) {
                layer.applyElements(undoRedoAction.type, undoRedoAction.oldElementList);
            }
            updateButtons();
        } else {
            Log.i("UndoRedoManager", "undoStack is empty");
        }
        isPerforming = false;
    }

    /**
     * Adding an action empties the redo stack, since its actions no longer follow the new state.
     */
    public void pushUndo(UndoableAction undoableAction) {
        Log.d("UndoRedoManager", "pushUndo() called with: undoableAction = [" + undoableAction + "]");
        undoStack.push(undoableAction);
        redoStack.clear();
        updateButtons();
    }

    /**
     * ArrayDeque push and pop both work at the head, giving last-in, first-out order.
     */
    private Deque<UndoableAction> undoStack = new ArrayDeque<>();
    private Deque<UndoableAction> redoStack = new ArrayDeque<>();

    /**
     * 是否可以重做
     *
     */
    public boolean canRedo() {
        return !redoStack.isEmpty();
    }


    private void replaceIdInElement(SvgElement svgElement, String oldElementId, String newElementId) {

        // A null old id or null element matches nothing; only an exact id match is rewritten.
        if (oldElementId != null && svgElement != null && oldElementId.equals(svgElement.getUniqueId())) {
            svgElement.setUniqueId(newElementId);
        }
    }

    private void replaceIdInActions(Iterator<UndoableAction> iterator, String oldElementId, String newElementId) {

        while (iterator.hasNext()) {
            UndoableAction action = iterator.next();
            replaceIdInElement(action.oldElement, oldElementId, newElementId);
            replaceIdInElement(action.newElement, oldElementId, newElementId);
        }
    }

    /**
     * Visits oldElement and newElement of every action on both stacks.
     */
    public void replaceId(String oldElementId, String newElementId) {
        replaceIdInActions(undoStack.iterator(), oldElementId, newElementId);
        replaceIdInActions(redoStack.iterator(), oldElementId, newElementId);
    }

}
