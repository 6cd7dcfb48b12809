/*
 * Selects one element or a group and moves it, recording undo entries. onTouchEvent sends events
 * to handleRectTouch while groupMode is set and to handleTouch otherwise. A press that misses the
 * current selection clears it, sets groupMode and starts a rubber band with that same press. On
 * release a small band counts as a tap passed to selectCallback.onPointerDown, and a larger one is
 * sorted and passed to onRegionChanged; groupMode is cleared only if that produces an element or a
 * non-empty selectedItems. Move gestures copy the start state on press and push an undo entry
 * pairing start and end copies on release.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.annotation.shape.SvgElement;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;

import java.util.ArrayList;
import java.util.List;

public class SelectTool extends GroupTool<SvgElement> {

    /**
     * The group selection; getSelectedItems returns this same list and setSelectedItems replaces
     * it, so code outside this class can fill it, for example during onRegionChanged.
     */
    private List<SvgElement> selectedItems = new ArrayList<>();
    /**
     * Copies of selectedItems taken when a group move starts; they form the before side of the
     * group undo entry.
     */
    private List<SvgElement> startItems = new ArrayList<>();
    private float touchX, touchY;
    /**
     * -1 means no drag origin was recorded; the single-element body drag in handleTouch skips
     * moves while it is -1.
     */
    private float lastX = -1;
    private float lastY;

    /**
     * True while a handle of the single element is held, so moves go to onMoved instead of drag.
     */
    private boolean dragging = false;

    /**
     * Rubber band in touch coordinates: left/top hold the press point and right/bottom follow the
     * finger, so it can be inverted until sorted on release.
     */
    private RectF dragRect = new RectF();
    /**
     * Union of the selected items' bounds, or null when there is no group; draw recomputes it each
     * frame.
     */
    private RectF selectionBounds;
    private Paint selectionPaint;
    private boolean rectVisible = false;
    /**
     * When true, onTouchEvent routes events to handleRectTouch for rubber-band selection.
     */
    private boolean groupMode = false;

    /**
     * One translucent blue paint (alpha 64 of 255) fills both the rubber band and the group
     * bounds.
     */
    public SelectTool() {
        super();
        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectionPaint.setStrokeWidth(5);
        selectionPaint.setColor(Color.BLUE);
        selectionPaint.setAlpha(64);
    }

    /**
     * Moves the current element or group. The press decides whether this gesture hits the
     * selection; if it does not, the selection is dropped and the press is handed to
     * handleRectTouch.
     */
    private void handleTouch(MotionEvent event) {
        result.intercepted = false;
        result.consumed = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (element != null) {
                    // A handle hit is checked before a body hit, so pressing a handle inside the
                    // shape resizes rather than moves.
                    if (element.findHandle(new PointF(event.getX(), event.getY()))) {
                        dragging = true;
                        result.consumed = true;
                        saveStartState();
                    } else if (element.containsPoint(event.getX(), event.getY())) {
                        lastX = event.getX();
                        lastY = event.getY();
                        saveStartState();
                        result.consumed = true;
                    }
                } else if (selectedItems != null && selectedItems.size() > 0) {
                    // Group moves start only from inside the union rectangle of the items, not
                    // only from the shapes themselves.
                    if (selectionBounds.contains(event.getX(), event.getY())) {
                        result.consumed = true;
                        lastX = event.getX();
                        lastY = event.getY();
                        saveStartState();
                    }
                }
                // Missed everything: detach only if something was selected, then reset all
                // selection state and set groupMode so the rest of this gesture draws a band.
                if (!result.consumed) {
                    lastX = -1;
                    if (element != null) {
                        drawCallback.onViewDetached();
                    } else if (selectedItems != null && selectedItems.size() > 0) {
                        drawCallback.onViewDetached();
                    }
                    element = null;
                    previousElement = null;
                    selectedItems.clear();
                    startItems.clear();
                    dragRect = new RectF();
                    selectionBounds = null;
                    groupMode = true;
                    // The same press is forwarded so dragRect starts at this point.
                    this.handleRectTouch(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Move events suppress the full redraw; the release branches below set it back to
                // true.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    result.redraw = false;
                }
                if (element != null) {
                    // A handle drag passes the absolute position to onMoved. A body drag passes
                    // the delta since the last event and then advances lastX/lastY, so deltas do
                    // not build up. For example, lastX 100 and x 112 give drag(12, …) and lastX
                    // becomes 112.
                    if (dragging && isInViewport(event)) {
                        element.onMoved(event.getX(), event.getY());
                        drawCallback.onPageRendered();
                    } else if (isInViewport(event) && lastX != -1) {
                        touchX = event.getX();
                        touchY = event.getY();
                        element.drag(touchX - lastX, touchY - lastY);
                        lastX = touchX;
                        lastY = touchY;
                        drawCallback.onPageRendered();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        result.redraw = true;
                        dragging = false;
                        result.consumed = true;
                        // Release ends the gesture and records the before/after pair saved by
                        // saveStartState.
                        pushUndo();
                    }
                } else if (selectedItems != null && selectedItems.size() > 0) {
                    if (isInViewport(event)) {
                        touchX = event.getX();
                        touchY = event.getY();
                        // Every item gets the same delta, so the group keeps its layout.
                        for (SvgElement item : selectedItems) {
                            item.drag(touchX - lastX, touchY - lastY);
                        }
                        lastX = touchX;
                        lastY = touchY;
                        drawCallback.onPageRendered();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        result.redraw = true;
                        result.consumed = true;
                        pushUndo();
                    }
                }

                break;
        }
    }

    /**
     * Rubber-band selection. The press anchors dragRect, moves stretch it, and the release decides
     * between a tap and a region select.
     */
    private void handleRectTouch(MotionEvent event) {
        result.intercepted = false;
        result.redraw = false;
        // previousElement is refreshed on every event to a copy of the element, or null.
        if (element != null) {
            previousElement = element.copy();
        } else {
            previousElement = null;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragRect.left = event.getX();
                dragRect.top = event.getY();
                dragRect.right = event.getX();
                dragRect.bottom = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragRect.right = event.getX();
                dragRect.bottom = event.getY();
                // The band is shown only once a side exceeds 20 px, so small jitter after a press
                // draws nothing.
                if (isRectSizeEnough()) {
                    rectVisible = true;
                    drawCallback.onPageRendered();
                }
                break;
            case MotionEvent.ACTION_UP:
                rectVisible = false;
                // Tap case: neither side over 20 px. For example, a press at (100,100) and a
                // release at (110,115) give width 10 and height 15, so this is a tap at the
                // release point.
                if (!isRectSizeEnough()) {
                    // onPointerDown may set element; the checks below read it afterwards.
                    selectCallback.onPointerDown(event.getX(), event.getY());
                    if (element != null) {
                        result.consumed = true;
                    }
                    result.redraw = true;
                    // A single element was picked: drop any group state and leave groupMode so the
                    // next gesture goes to handleTouch.
                    if (element != null) {
                        selectedItems.clear();
                        startItems.clear();
                        dragRect = new RectF();
                        selectionBounds = null;
                        result.consumed = true;
                        element.setSelected(true);
                        groupMode = false;
                        drawCallback.onPageRendered();
                    }

                } else {
                    // sort swaps the sides when the band was dragged up or left, so left ≤ right
                    // and top ≤ bottom before it is reported.
                    dragRect.sort();
                    selectCallback.onRegionChanged(dragRect);
                    // selectedItems is read after onRegionChanged, so items placed there during
                    // that call become the group; if none are, groupMode stays set.
                    if (selectedItems != null && selectedItems.size() > 0) {
                        previousElement = null;
                        element = null;
                        updateSelectionBounds();
                        result.redraw = true;
                        for (SvgElement item : selectedItems) {
                            item.setSelected(true);
                        }
                        groupMode = false;
                        drawCallback.onPageRendered();
                    }
                }
                break;
        }
    }

    /**
     * The first item's bounds start selectionBounds and each later item is unioned in; an empty or
     * null list leaves it unchanged.
     */
    private void updateSelectionBounds() {
        if (selectedItems != null && selectedItems.size() > 0) {
            boolean first = true;
            for (SvgElement item : selectedItems) {
                if (first) {
                    selectionBounds = item.getBounds();
                    first = false;
                } else {
                    selectionBounds.union(item.getBounds());
                }
            }
        }
    }

    /**
     * Takes the before snapshot for undo: a copy of the single element and copies of every group
     * item.
     */
    private void saveStartState() {
        if (element != null) {
            previousElement = element.copy();
        }

        if (selectedItems != null && selectedItems.size() > 0) {
            startItems.clear();
            for (SvgElement item : selectedItems) {
                startItems.add(item.copy());
            }
        }
    }

    /**
     * Math.abs is needed because the band can have negative width or height before it is sorted;
     * crossing 20 px on either axis is enough.
     */
    private boolean isRectSizeEnough() {
        return Math.abs(dragRect.width()) > 20 || Math.abs(dragRect.height()) > 20;
    }

    /**
     * No entry is recorded while the manager's isPerforming flag is set. The start and end lists
     * are copied again when the entry is built.
     */
    private void pushUndo() {
        if (!UndoRedoManager.getInstance().isPerforming) {
            if (element != null) {
                UndoableAction undoAction = new UndoableAction(undoLayer, 2, previousElement.copy(), element.copy());
                UndoRedoManager.getInstance().pushUndo(undoAction);
            } else if (selectedItems != null && selectedItems.size() > 0) {
                List<SvgElement> start = new ArrayList<>(startItems.size());
                for (SvgElement ele : startItems) {
                    start.add(ele.copy());
                }
                List<SvgElement> end = new ArrayList<>(selectedItems.size());
                for (SvgElement ele : selectedItems) {
                    end.add(ele.copy());
                }
                UndoableAction undoAction = new UndoableAction(undoLayer, 2, start, end);
                UndoRedoManager.getInstance().pushUndo(undoAction);
            }

        }

    }

    @Override
    public boolean hasSelection(float x, float y, float width, float height) {
        if (element != null || (selectedItems != null && selectedItems.size() > 0)) {
            return true;
        }
        return false;
    }

    public List<SvgElement> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Drawing order: rubber band, then the single element, then group items with the bounds
     * overlay on top. Bounds are recomputed first so they follow items being dragged.
     */
    @Override
    public void draw(Canvas canvas) {

        if (rectVisible && isRectSizeEnough()) {
            canvas.drawRect(dragRect, selectionPaint);
        }
        if (element != null) {
            element.draw(canvas);
        }

        if (selectedItems != null && selectedItems.size() > 0) {
            updateSelectionBounds();
            for (SvgElement b : selectedItems) {
                b.draw(canvas);
            }
            canvas.drawRect(selectionBounds, selectionPaint);
        }

    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        if (element != null) {
        }
        // Returns true whatever the offset.
        return true;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        if (groupMode) {
            handleRectTouch(event);
        } else {
            handleTouch(event);
        }

        // The same result instance is returned on every call, filled in by whichever handler ran.
        return result;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public void setSelectedItems(List<SvgElement> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Besides the base reset, clears the group, the undo snapshot and the band.
     */
    @Override
    public void reset() {
        super.reset();

        this.selectionBounds = null;
        selectedItems.clear();
        startItems.clear();
        dragRect = new RectF();
    }

    public RectF getSelectionBounds() {
        return selectionBounds;
    }
}
