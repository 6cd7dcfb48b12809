/*
 * Creates form fields on a page and handles taps and drags on the current one. setSignType stores
 * the kind that createField builds, and the element's getSampleCount value (60 to 100) picks what
 * applyFieldAction does: 60 and 70 fill it from the stored signature or initials path, 80 writes
 * the formatted current date, 90 calls onViewAttached, and 100 toggles its checked state.
 * onTouchEvent routes by AnnotationStyle mode: modes 1 and 4 go to handleTouch, which selects,
 * drags or resizes the field, and mode 2 goes to handleUpTouch, which acts on release.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import app.annotation.shape.TextElement;
import app.annotation.shape.DrawableElement;
import app.annotation.shape.PaletteShape;
import app.annotation.shape.SignShape;
import app.annotation.shape.SignShape2;
import app.annotation.shape.TextBubble;
import app.annotation.shape.TextShape;
import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SignFieldTool extends BaseTool {
    private static final String TAG = "o";
    /**
     * Static, so it is shared across instances; each createField overwrites it with (int)(width /
     * height × 7.18). For example, 200×50 gives 4 × 7.18 = 28.72, stored as 28.
     */
    public static float fieldWidth = 16.6f; // default sign field width
    public static float fieldWidthFactor = 7.18f;
    /**
     * (-1, -1) marks that no press was recorded; the move branch drags only when x is not -1.
     */
    private PointF lastDownPoint = new PointF(-1, -1);
    private PointF dragStartPoint = new PointF();
    private boolean isDragging = false;
    private boolean isHandleTouched = false;

    /**
     * Set once a drag passes the 10 px threshold; a release outside the field detaches the view
     * only when this stayed false.
     */
    private boolean hasMoved = false;
    private int fieldType;

    /**
     * Fills or toggles the selected field by kind; apply also clears the page selection and
     * redraws, except for kind 90, which always opens its text editor.
     */
    private void applyFieldAction(boolean apply) {

        switch (element.getSampleCount()) {
            case 60:
                String path = pageControl.getSignaturePath();
                // With no stored path, the signature pad opens instead and the field stays empty.
                if (!TextUtils.isEmpty(path)) {
                    ((SignShape) element).setFilePath(path);
                    ((SignShape) element).setHref(org.apache.commons.io.FilenameUtils.getName(path));
                    if (apply) {
                        element.setSelected(true);

                        drawCallback.onViewDetached();
                        drawCallback.onPageRendered();
                    }
                } else {
                    pageControl.openSignaturePad();
                }
                break;
            case 70:
                path = pageControl.getInitialsPath();
                if (!TextUtils.isEmpty(path)) {
                    ((PaletteShape) element).setFilePath(path);
                    ((PaletteShape) element).setHref(org.apache.commons.io.FilenameUtils.getName(path));
                    if (apply) {
                        element.setSelected(true);

                        drawCallback.onViewDetached();
                        drawCallback.onPageRendered();
                    }
                } else {
                    pageControl.openSignaturePad();
                }
                break;
            case 80:
                // The date text is refreshed whether or not apply is set; apply only controls the
                // detach and redraw.
                String timeStamp = pageControl.formatDate(new Date());
                ((TextElement) element).setText(timeStamp);
                ((TextElement) element).rebuildPath();
                if (apply) {
                    drawCallback.onViewDetached();
                    drawCallback.onPageRendered();
                }
                break;
            case 90:
                drawCallback.onViewAttached();
                break;
            case 100:
                if (apply) {
                    ((SignShape2) element).setChecked(!((SignShape2) element).isChecked());
                    drawCallback.onViewDetached();
                    drawCallback.onPageRendered();
                }
                break;
        }

        // Runs after every kind, including kinds the switch does not match.
        selectCallback.onShapeTapped(element);
    }

    /**
     * On press there are three paths: a handle hit starts a resize, a body hit starts a drag, and
     * a miss asks selectCallback to pick a field at the point.
     */
    private TouchResult handleTouch(MotionEvent event) {
        result.consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                hasMoved = false;
                if (element != null) {
                    if (element.findHandle(new PointF(event.getX(), event.getY()))) {
                        isHandleTouched = true;
                        isDragging = false;
                        result.consumed = true;
                    } else if (element.containsPoint(event.getX(), event.getY())) {
                        element.setSelected(true);
                        isDragging = true;
                        isHandleTouched = false;
                        result.redraw = true;
                        drawCallback.onPageRendered();
                        storeTouch(lastDownPoint, event);
                        result.consumed = true;
                    } else {
                        result.consumed = true;
                        if (selectCallback.onPointerDown(event.getX(), event.getY())) {
                            result.consumed = true;
                            isDragging = true;
                            isHandleTouched = false;
                            result.redraw = true;
                            storeTouch(lastDownPoint, event);
                            drawCallback.onPageRendered();
                        } else {
                            // Even on a miss the drag stays armed, except for a kind 90 field
                            // while the style is locked.
                            isDragging = true;
                            if (element.getSampleCount() == 90
                                    && AnnotationStyle.getInstance().isLocked()) {
                                isDragging = false;
                                result.redraw = false;
                            }
                            storeTouch(lastDownPoint, event);
                        }
                    }
                } else {
                    // No current field: onPointerDown may select one, so element is checked again
                    // right after.
                    isDragging = false;
                    isHandleTouched = false;
                    result.redraw = false;
                    selectCallback.onPointerDown(event.getX(), event.getY());
                    if (element != null) {
                        result.consumed = true;
                        isDragging = true;
                        isHandleTouched = false;
                        result.redraw = true;
                        storeTouch(lastDownPoint, event);
                        // In move mode, pressing onto a kind 90 field runs its action at once.
                        if (isMoveMode() && element.getSampleCount() == 90) {
                            applyFieldAction(true);
                        }
                        drawCallback.onPageRendered();
                    } else {
                        result.consumed = false;
                    }
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // A drag needs one pointer, a recorded press and a move of more than 10 px on
                // either axis from the last stored point. For example, with the last point at
                // (100,100), a move to (105,108) is ignored and a move to (112,108) drags by
                // (12,8) and becomes the new origin.
                if (isDragging && event.getPointerCount() == 1 && lastDownPoint.x != -1
                        && element != null && (Math.abs(event.getX() - lastDownPoint.x) > 10 ||
                        Math.abs(event.getY() - lastDownPoint.y) > 10)) {
                    this.hasMoved = true;
                    element.drag(event.getX() - lastDownPoint.x, event.getY() - lastDownPoint.y);
                    storeTouch(lastDownPoint, event);
                    result.redraw = false;
                    if (isMoveMode() && element.getSampleCount() == 90) {
                        drawCallback.onPageRendered();
                    }
                    drawCallback.onPageRendered();
                }

                // Resizing passes the absolute position to onMoved.
                if (element != null && isHandleTouched && isInViewport(event)) {
                    element.onMoved(event.getX(), event.getY());
                    result.redraw = false;
                    if (isMoveMode()) {
                        drawCallback.onPageRendered();
                    }
                    drawCallback.onPageRendered();
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                if (isHandleTouched) {
                    isHandleTouched = false;
                    result.redraw = true;
                } else {
                    float touchX = event.getX();
                    // a tap just right of a check field's box still counts as a tap on the field
                    if (element != null && element instanceof SignShape2) {
                        RectF rectF = element.getBounds();
                        float boundsWidth = rectF.right - rectF.left;
                        // The default ratio of 3 applies when the attribute is missing;
                        // createField stores width/height there for check fields. For example,
                        // with a 20 px box and a ratio of 3, touches up to left+60 are pulled to
                        // right−1 so the hit test below passes.
                        float aspectRatio = 3f;
                        if (element.getAttributes() != null && element.getAttributes().containsKey("aspect_ratio")) {
                            aspectRatio = Float.parseFloat(element.getAttributes().get("aspect_ratio"));
                        }
                        float width = boundsWidth * aspectRatio;
                        if (touchX > rectF.right && touchX <= rectF.left + width) {
                            touchX = rectF.right - 1;
                        }

                    }

                    if (this.element != null) {
                        // A release outside the field with no drag detaches the view.
                        if (!this.element.getBounds().contains(touchX, event.getY())) {
                            if (!hasMoved) {
                                drawCallback.onViewDetached();
                            }
                        }
                    }

                    // The field under the adjusted point is looked up only when no drag was armed
                    // by the press.
                    if (isInViewport(event) && !isDragging) {
                        dragStartPoint.x = touchX;
                        dragStartPoint.y = event.getY();

                        selectCallback.onPointerDown(touchX, event.getY());
                    }
                    if (element != null) {
                        result.redraw = true;
                    }

                }

                break;

        }
        return result;
    }

    /**
     * Mode 2 acts only on release and reports every event as consumed.
     */
    private TouchResult handleUpTouch(MotionEvent event) {
        result.consumed = true;
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // A tap on the current field always toggles a check field; other kinds run their
            // action only while isClosed is false.
            if (element != null && element.contains(new PointF(event.getX(), event.getY()))) {
                if (element.getSampleCount() == 100) {
                    applyFieldAction(true);
                } else if (!element.isClosed()) {
                    applyFieldAction(true);
                }
            } else if (selectCallback.onPointerDown(event.getX(), event.getY())) {
                if (element != null) {
                    element.getSampleCount();
                    applyFieldAction(true);

                } else {
                    drawCallback.onViewDetached();
                }
            } else {
                drawCallback.onViewDetached();
            }
        }

        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        if (element != null) {
            if (element.getImageElement() != null) {
                // The padding is scaled by the current page scale on every draw, matching the 13f
                // factor that createField uses.
                element.getImageElement().setPadding(drawCallback.getScale() * 13f);
            }
            element.draw(canvas);
        }
    }

    @Override
    public boolean isMovable() {
        // Reported movable only while no field is selected.
        return element == null;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        if (AnnotationStyle.getInstance().getMode() == 1 || isMoveMode()) {
            return handleTouch(event);
        } else if (AnnotationStyle.getInstance().getMode() == 2) {
            return handleUpTouch(event);
        }

        // Modes other than 1, 2 and 4 yield null.
        return null;
    }

    @Override
    public void setSignType(int signType) {
        this.fieldType = signType;
    }

    private boolean isMoveMode() {
        return AnnotationStyle.getInstance().getMode() == 4;
    }

    /**
     * Precondition: the current element must be a SignShape, or the cast throws
     * ClassCastException.
     */
    public void setSignatureImage(String path) {
        ((SignShape) element).setFilePath(path);
        ((SignShape) element).setHref(org.apache.commons.io.FilenameUtils.getName(path));
        element.setSelected(true);
    }

    /**
     * Builds the shape for fieldType and sizes it from the given box. An unknown type only logs,
     * so the later steps run on whatever element already holds.
     */
    @Override
    public void createField(int x, int y, int width, int height) {
        //create element according to fieldtype
        switch (this.fieldType) {
            case 60: {
                element = new SignShape();
                break;
            }
            case 70: {
                element = new PaletteShape();
                break;
            }
            case 80: {
                element = new TextElement();
                break;
            }
            case 90: {
                element = new TextBubble();
                break;
            }
            case 100: {
                element = new SignShape2();
                break;
            }
            default:
                Log.e(TAG, "addSignField: unknown fieldType: {}", fieldType);
                break;
        }
        // The pattern padding grows with both style opacity and page scale.
        float patternSize = AnnotationStyle.getInstance().getOpacity() * 13f * drawCallback.getScale();
        // Float division, so a zero height yields Infinity or NaN rather than an exception.
        float percent = Float.valueOf(width) / Float.valueOf(height);
        fieldWidth = (int)(percent * fieldWidthFactor);

        if (element instanceof DrawableElement) {
            ((DrawableElement) element).setLeft(x);
            ((DrawableElement) element).setTop(y);
            // A check field gets a square box of side height, with the real ratio kept in
            // aspect_ratio for the tap test in handleTouch. For example, 150×50 gives a 50×50 box
            // and "3.0".
            if (fieldType == 100) {
                ((DrawableElement) element).setWidth(height);
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("aspect_ratio", ""+percent);
                ((DrawableElement) element).setAttributes(properties);
            } else {
                ((DrawableElement) element).setWidth(width);
            }
            ((DrawableElement) element).setHeight(height);
            ((DrawableElement) element).rebuildPath();
        }
        if (element instanceof TextShape) {
            ((TextShape) element).setX(x);
            ((TextShape) element).setY(y);
            ((TextShape) element).setWidth(width);
            ((TextShape) element).setHeight(height);

            // A kind 80 field takes its font size from opacity × 16; the others use 56% of the
            // height, for example 28 for a height of 50.
            if (element.getSampleCount() == 80) {
                ((TextShape) element).setFontSize(AnnotationStyle.getInstance().getOpacity() * 16);
            } else {
                ((TextShape) element).setFontSize(height * 0.56f);
            }
            ((TextShape) element).rebuildPath();
            element.setStrokeWidth(0f);
        }
        if (element.getSampleCount() == 100) {
            ((SignShape2) element).setChecked(false);
        }

        if (element != null) {
            element.onUpdated();
            //update pattern effect size according to the page scale
            if (element.getImageElement() != null) {
                element.getImageElement().setPadding(patternSize);
            }
            element.rebuildPath();
            drawCallback.onPageRendered();
            pageControl.refreshPager();
        }

        // In move mode the new field's action runs at once; otherwise the context menu is rebuilt
        // around its bounds.
        if (isMoveMode()) {
            applyFieldAction(true);

        } else {
            pageControl.hideSelectContextMenu();
            pageControl.showSelectContextMenu(element.getBounds(), element.getAnnotationType(), false);
        }

        selectCallback.onShapeTapped(element);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
