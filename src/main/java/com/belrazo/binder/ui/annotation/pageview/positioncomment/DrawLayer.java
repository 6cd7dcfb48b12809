/*
 * A View that routes touches, drags, scrolls, rotations and hit tests to one current Tool, and
 * redraws only the dirty rectangle that the tool or its element reports. Colors, stroke width,
 * font size, page control and callbacks are kept in fields. Each setter forwards its value to the
 * live tool, and applyShapeTool copies all of them onto every new tool it creates. After a gesture
 * or an element change, refreshSelection places the page control's context menu around the single
 * element or the multi-selection. The undo and redo entry points restore copies of elements, and
 * switch to a SelectTool when they restore a list.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationGestureListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationSelectionListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.PageViewCallback;
import com.belrazo.binder.ui.annotation.pageview.tool.AbstractImageTool;
import com.belrazo.binder.ui.annotation.pageview.tool.AudioBubbleTool;
import com.belrazo.binder.ui.annotation.pageview.tool.SelectTool;
import com.belrazo.binder.ui.annotation.pageview.tool.SignFieldTool;
import com.belrazo.binder.ui.annotation.pageview.tool.Tool;
import com.belrazo.binder.ui.annotation.pageview.tool.ToolFactory;
import com.belrazo.binder.ui.annotation.pageview.tool.TouchResult;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableLayer;
import com.belrazo.util.Log;

import app.annotation.shape.SvgElement;
import app.annotation.shape.TextShape;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All touch events and draw actions are processed here.
 */
public class DrawLayer extends View implements DrawableLayer, TouchableLayer.TransformListener, UndoableLayer {
    private static final String TAG = "DrawLayer";
    /**
     * Nullable fill; it stays null until setFillColor runs and is passed unchanged to each new
     * tool.
     */
    private Integer fillColor;
    /**
     * Blue and width 3 apply to any tool created before the setters run. fontSize stays 0 until
     * setFontSize is called.
     */
    private Integer strokeColor = Color.BLUE;
    private float strokeWidth = 3f;
    private float fontSize;
    private PageControl pageControl;
    /**
     * The last non-None type given to applyShapeTool. Applying None or switching to Select through
     * applyElements leaves it unchanged. For example, Text followed by None keeps Text here while
     * currentTool is null.
     */
    private ToolType shapeDrawTool;
    /**
     * Null means no tool, and every forwarding method checks for it before delegating.
     */
    private Tool currentTool;
    /**
     * Written only by setStartPoint and read only by transformBounds, where the pair is the far
     * corner of the rectangle that is mapped.
     */
    private float startX;
    private float startY;

    private PageViewCallback drawCallback;
    private AnnotationGestureListener selectCallback;
    private AnnotationSelectionListener movableCallback;
    /**
     * Output of transformBounds, reused on every call and handed to each new tool as its viewport.
     * It is all zeros until the first transform.
     */
    private RectF tempRect = new RectF();
    private StringBuilder textBuilder = new StringBuilder();

    public DrawLayer(Context context) {
        super(context);
    }

    /**
     * Does nothing unless both pageControl and currentTool exist. A tool with a current element
     * gets a menu for that element's type. A SelectTool without one gets the multi-selection menu,
     * built from its selection bounds with ToolType.Select and the flag true.
     */
    private void refreshSelection() {
        if (pageControl != null && currentTool != null) {
            if (currentTool.getCurrentSvgElement() != null) {
                final RectF bounds = currentTool.getCurrentSvgElement().getBounds();
                // An element whose four bounds are all zero has no extent yet, so no brush or menu
                // is applied for it.
                if (bounds.left == 0f && bounds.top == 0f && bounds.right == 0f && bounds.bottom == 0f)
                    return;
                AnnotationStyle.getInstance().setBrush(currentTool.getCurrentSvgElement());
                // The menu is hidden and then shown again, so each call re-places it with the
                // element's current bounds and type.
                pageControl.hideSelectContextMenu();
                pageControl.showSelectContextMenu(currentTool.getCurrentSvgElement().getBounds(), currentTool.getCurrentSvgElement().getAnnotationType(), false);
            } else if (currentTool instanceof SelectTool) {
                pageControl.showSelectContextMenu(((SelectTool) currentTool).getSelectionBounds(), ToolType.Select, true);
            }
        }
    }

    @Override
    public boolean onDragTouch(float lastX, float lastY, float currentX, float currentY) {
        // Dragging only applies while the tool holds an element. lastX and lastY are ignored, and
        // the tool receives only the current point.
        if (currentTool != null && currentTool.hasElement()) {
            final boolean consumed = currentTool.onDrag(currentX, currentY);
            if (consumed && currentTool.getCurrentSvgElement() != null) {
                // Invalidate the emboss area
                invalidate(currentTool.getCurrentSvgElement().getDirtyRect());
            }
            return consumed;
        }
        return false;
    }

    @Override
    public boolean isVisibleAt(float x, float y) {
        // The coordinates play no part; the layer counts as hit anywhere while it is VISIBLE.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void refreshPage() {
        // Hides the menu while an element is active; it is shown again by onTouchEnd or by a later
        // selection refresh.
        if (currentTool != null && currentTool.hasElement() && currentTool.getCurrentSvgElement() != null) {
            pageControl.hideSelectContextMenu();
        }
    }

    /**
     * With no tool this does nothing at all, including no redraw.
     */
    public void clear() {
        if (currentTool != null) {
            currentTool.clear();
            textBuilder.setLength(0);
            invalidate();
        }
    }

    /**
     * Redraws the whole view even when there is no tool to reset.
     */
    public void resetSelection() {
        if (currentTool != null) {
            currentTool.reset();
        }
        invalidate();
    }

    public boolean hasActiveTool() {
        return currentTool != null ? currentTool.hasElement() : false;
    }

    public SvgElement getCurrentSvgElement() {
        return currentTool != null ? currentTool.getCurrentSvgElement() : null;
    }

    /**
     * Returns null rather than an empty list for every tool other than SelectTool.
     */
    public List<SvgElement> getCurrentSvgElements() {
        if (currentTool instanceof SelectTool) {
            return ((SelectTool) currentTool).getSelectedItems();
        }
        return null;
    }

    public ToolType getShapeDrawTool() {
        return shapeDrawTool;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All painting is delegated to the tool; with no tool the layer draws nothing.
        if (currentTool != null) {
            currentTool.draw(canvas);
        }
    }


    @Override
    public boolean scrollBy(float dx, float dy) {
        // The dirty rectangle of the current element is invalidated for every tool except
        // SelectTool.
        if (currentTool != null && currentTool.hasElement()) {
            boolean consumed = currentTool.scrollBy(dx, dy);
            if (consumed && !(currentTool instanceof SelectTool)) {
                // Invalidate the emboss area
                invalidate(currentTool.getCurrentSvgElement().getDirtyRect());
            }
            return consumed;
        }
        return false;
    }

    /**
     * Stored so that applyShapeTool can give it to later tools, and forwarded at once to the live
     * tool. The other setters follow the same pattern.
     */
    public void setDrawCallback(PageViewCallback drawCallback) {
        this.drawCallback = drawCallback;
        if (currentTool != null) {
            currentTool.setDrawCallback(drawCallback);
        }
    }

    @Override
    public void setFillColor(Integer color) {
        this.fillColor = color;
        if (currentTool != null) {
            currentTool.setFillColor(color);
        }
    }

    @Override
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (currentTool != null) {
            currentTool.setFontSize(fontSize);
        }
    }

    public void setMovableCallback(AnnotationSelectionListener movableCallback) {
        this.movableCallback = movableCallback;
        if (currentTool != null) {
            currentTool.setMovableCallback(movableCallback);
        }
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
        if (this.currentTool != null) {
            this.currentTool.setPageControl(pageControl);
        }
    }

    public void setSelectCallback(AnnotationGestureListener selectCallback) {
        this.selectCallback = selectCallback;
        if (currentTool != null) {
            currentTool.setSelectCallback(selectCallback);
        }
    }

    /**
     * Single-tap path: choosing Image here also opens the gallery picker.
     */
    public void setShapeDrawTool(ToolType shapeType) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeType + "]");
        applyShapeTool(shapeType, false);
    }

    @Override
    public void setStrokeColor(Integer color) {
        this.strokeColor = color;
        if (currentTool != null) {
            currentTool.setStrokeColor(strokeColor);
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        if (currentTool != null) {
            currentTool.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * The style always reaches the tool. It is applied directly to the current element only when
     * the last applied type is Text, by casting that element to TextShape.
     */
    public void setTextTagData(TextStyleData textTagData) {
        if (currentTool != null) {
            currentTool.setTextTagData(textTagData);
        }
        if (currentTool != null && currentTool.getCurrentSvgElement() != null &&
                this.shapeDrawTool == ToolType.Text) {
            ((TextShape) currentTool.getCurrentSvgElement()).applyModel(textTagData);
        }
    }

    /**
     * Refresh the selection when the touch ends.
     */
    @Override
    public void onTouchEnd() {
        // The selection menu is refreshed only when the gesture left an active element.
        if (currentTool != null && currentTool.hasElement() &&
                currentTool.getCurrentSvgElement() != null) {
            refreshSelection();
        }
    }

    @Override
    public void setStartPoint(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    /**
     * Builds a new list from each element's copy(), presized to the input, so the caller's list is
     * never passed to the tool.
     */
    private List<SvgElement> copyElements(List<SvgElement> toolSvgElements) {
        List<SvgElement> svgElements = new ArrayList<SvgElement>(toolSvgElements.size());
        for (SvgElement svgElement : toolSvgElements) {
            svgElements.add(svgElement.copy());
        }
        return svgElements;
    }

    /**
     * Dereferences pageControl and currentTool without null checks. The order is to hide the menu,
     * clear the tool, give it the element, redraw, and then rebuild the menu around the restored
     * element.
     */
    private void applyElement(SvgElement svgElement) {
        pageControl.hideSelectContextMenu();
        currentTool.reset();
        currentTool.setElement(svgElement);
        invalidate();
        refreshSelection();
    }

    @Override
    public boolean hitTest(float x, float y) {
        if (currentTool != null && currentTool.hasElement()) {
            boolean hitTest = currentTool.hitTest(x, y);
            if (hitTest) {
                invalidate(currentTool.getCurrentSvgElement().getDirtyRect());
            }
            return hitTest;
        }
        return false;
    }


    @Override
    public void revertElement(int type, SvgElement element) {
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                applyElement(element.copy());
                break;
        }
    }

    @Override
    public boolean handleAction(int action) {
        if (currentTool != null && currentTool.hasElement()) {
            boolean moved = currentTool.onRotate(action);
            if (moved) {
                invalidate(currentTool.getCurrentSvgElement().getDirtyRect());
            }
            return moved;
        }
        return false;
    }

    @Override
    public void revertElements(int type, List<SvgElement> svgElements) {
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                applyElements(copyElements(svgElements));
                break;
        }
    }

    private void applyElements(List<SvgElement> svgElements) {
        pageControl.hideSelectContextMenu();
        // A SelectTool created here receives only the transform listener. Callbacks, style, page
        // control and viewport are not copied as they are in applyShapeTool.
        if (!(currentTool instanceof SelectTool)) {
            currentTool = ToolFactory.create(ToolType.Select);
            currentTool.setTransformListener(this);
        }
        currentTool.reset();
        ((SelectTool) currentTool).setSelectedItems(svgElements);
        invalidate();
        refreshSelection();
    }

    /**
     * Create a new tool with the shape type, and apply common fields to the new tool.
     */
    public void applyShapeTool(ToolType shapeType, boolean isDoubleTapTriggered) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = ["
                + shapeType + "], isDoubleTapTriggered = [" + isDoubleTapTriggered + "]");
        // None only clears the tool; shapeDrawTool keeps its previous value.
        if (shapeType == ToolType.None) {
            currentTool = null;
            return;
        }
        this.shapeDrawTool = shapeType;
        currentTool = ToolFactory.create(shapeType);
        currentTool.setDrawCallback(drawCallback);
        currentTool.setSelectCallback(selectCallback);
        currentTool.setMovableCallback(movableCallback);
        currentTool.setStrokeColor(strokeColor);
        currentTool.setStrokeWidth(strokeWidth);
        currentTool.setFillColor(fillColor);
        currentTool.setPageControl(pageControl);
        currentTool.setFontSize(fontSize);
        currentTool.setTransformListener(this);
        if (tempRect != null) {
            currentTool.setViewport(tempRect);
        }
        if (currentTool.isGroupable() && pageControl != null) {
            pageControl.setPenColorAndWidth(strokeColor, strokeWidth);
        }

        if (!isDoubleTapTriggered) {
            // Open the image picker when the image tool is selected with a single tap.
            if (shapeDrawTool == ToolType.Image) {
                pageControl.requestImageFromGallery();
            }
        }
    }

    /**
     * Select the element for editing.
     */
    public void editElement(SvgElement svgElement) {
        Log.d(TAG, "editSelectedElement() called with: "
                + "svgElement = [" + svgElement + "]");
        setVisibility(View.VISIBLE);
        if (svgElement != null && SignatureUtils.isQualityLevel(svgElement.getSampleCount())) {
            svgElement.onUpdated();
        }
        if (currentTool != null) {
            currentTool.setElement(svgElement);
        }
        if (pageControl != null) {
            pageControl.showStampOverlay(svgElement);
            refreshSelection();
        }
        // Invalidate the emboss area
        if (svgElement != null) {
            this.invalidate(svgElement.getDirtyRect());
        } else {
            invalidate();
        }
    }

    /**
     * Only a SelectTool can take a list. For any other tool a warning is logged and the visibility
     * is left unchanged.
     */
    public void selectElements(List<SvgElement> svgElements) {
        if (currentTool instanceof SelectTool) {
            setVisibility(View.VISIBLE);
            ((SelectTool) currentTool).setSelectedItems(svgElements);
            invalidate();
        } else {
            Log.w(TAG, "The multiple selection can only apply to Select tool");
        }
    }

    /**
     * For Sign the path becomes the signature image of the SignFieldTool, and the menu is not
     * refreshed. For every other type the current tool is cast to AbstractImageTool.
     */
    public void addImageFile(String path) {
        Log.d(TAG, "addImage() called with: path = [" + path + "]");
        if (shapeDrawTool == ToolType.Sign) {
            ((SignFieldTool) currentTool).setSignatureImage(path);
            invalidate();
        } else {
            ((AbstractImageTool) currentTool).addImage(path);
            invalidate();
            refreshSelection();
        }
    }

    /**
     * Delegate the touch event to the handler according to the current tool.
     */
    public boolean handleTouch(MotionEvent event) {
        boolean consumed = false;
        if (currentTool != null) {
            TouchResult result = currentTool.onTouchEvent(event);
            if (result != null && result.intercepted) {
                // Update the selection UI
                if ((currentTool.getCurrentSvgElement() != null || (currentTool instanceof SelectTool
                        && ((SelectTool) currentTool).getSelectedItems() != null
                        && ((SelectTool) currentTool).getSelectedItems().size() > 0))
                        && pageControl != null) {
                    if (currentTool.isSelectable()) {
                        if (result.redraw) {
                            refreshSelection();
                        } else {
                            pageControl.hideSelectContextMenu();
                        }
                    }
                }
                // Invalidate the emboss area
                if (result.dirtyRect != null) {
                    invalidate(result.dirtyRect);
                } else {
                    invalidate();
                }
            }
            consumed = result != null ? result.consumed : false;
        }
        return consumed;
    }

    public void saveBubbleTag(BubbleTagData data) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), data.resId);
        // The cache file name includes the current time in milliseconds, so each call writes a new
        // file.
        String tagPath = getContext().getCacheDir() + "/audio_bubble_" + System.currentTimeMillis() + ".png";
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(tagPath);
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

        } catch (Exception e) {
            // When writing fails the error is logged, and execution still continues to the tool
            // update with the same path.
            Log.e(TAG, "Error when save picture.", e);
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // Save the data
        if (currentTool != null) {
            ((AudioBubbleTool) currentTool).updateBubble(data, tagPath, bitmap.getWidth(), bitmap.getHeight());
        }
        // The width and height were already read for updateBubble, so recycling here comes after
        // the last use of the bitmap.
        bitmap.recycle();
        invalidate();
    }

    /**
     * Requires drawCallback to be set. The call order is: detach callback, a new Sign tool through
     * the single-tap path, sign type, callback again, and font size 12. Each signType path then
     * ends in createField(l, t, r, b).
     */
    public void startSign(int signType, int l, int t, int r, int b) {
        // The field placed before is kept: it is committed before the new tool replaces it.
        drawCallback.onViewDetached();
        setShapeDrawTool(ToolType.Sign);
        currentTool.setSignType(signType);
        currentTool.setDrawCallback(drawCallback);
        setFontSize(12);
        if (signType == 100) {
            currentTool.createField(l, t, r, b);
        } else {
            if (signType == 60
                    || signType == 70) {
                currentTool.createField(l, t, r, b);
            } else {
                // Add new sign field
                currentTool.createField(l, t, r, b);
            }
        }
    }

    @Override
    public void transformBounds(Matrix matrix) {
        matrix.mapRect(tempRect, new RectF(0f, 0f, startX, startY));
        if (currentTool != null) {
            currentTool.setViewport(tempRect);
        }
    }

    @Override
    public void applyElements(int type, List<SvgElement> svgElements) {
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                applyElements(copyElements(svgElements));
                break;
        }
    }

    @Override
    public void applyElement(int type, SvgElement element) {
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;
            case 2:
                applyElement(element.copy());
                break;
        }
    }
}
