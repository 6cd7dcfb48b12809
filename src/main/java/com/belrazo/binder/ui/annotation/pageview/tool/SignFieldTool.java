package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import app.annotation.shape.DateShape;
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

/**
 * Tool for form fields; sample counts 60, 70, 80, 90 and 100 select the field kind, matching the
 * element classes created in createField.
 */
public class SignFieldTool extends BaseTool {
    private static final String TAG = "o";
    public static float fieldWidth = 16.6f; // default sign field width
    public static float fieldWidthFactor = 7.18f;
    private PointF lastDownPoint = new PointF(-1, -1);
    private PointF dragStartPoint = new PointF();
    private boolean isDragging = false;
    private boolean isHandleTouched = false;

    private boolean hasMoved = false;

    /**
     * Fills or toggles the selected field by kind; apply also clears the page selection and
     * redraws, except for kind 90, which always opens the radio chooser.
     */
    private void applyFieldAction(boolean apply) {

        switch (element.getSampleCount()) {
            case 60:
                String path = signatureHelper.getSignaturePath();
                if (!TextUtils.isEmpty(path)) {
                    ((SignShape) element).setImagePath(path);
                    ((SignShape) element).setImageName(SignatureUtils.getSignatureName(j.a.b.b.d_2.c(path)));
                    if (apply) {
                        element.setSelected(true);

                        pageView.clearSelection();
                        refresh();
                    }
                } else {
                    // No stored signature yet, so ask for one; the field stays empty until then.
                    signatureHelper.requestSignature();
                }
                break;
            case 70:
                path = signatureHelper.getInitialsPath();
                if (!TextUtils.isEmpty(path)) {
                    ((PaletteShape) element).setImagePath(path);
                    ((PaletteShape) element).setImageName(SignatureUtils.getSignatureName(j.a.b.b.d_2.c(path)));
                    if (apply) {
                        element.setSelected(true);

                        pageView.clearSelection();
                        refresh();
                    }
                } else {
                    signatureHelper.requestInitials();
                }
                break;
            case 80:
                String timeStamp = signatureHelper.formatDate(new Date());
                ((DateShape) element).setText(timeStamp);
                ((DateShape) element).refreshText();
                if (apply) {
                    pageView.clearSelection();
                    refresh();
                }
                break;
            case 90:
                pageView.selectRadio();
                break;
            case 100:
                if (apply) {
                    ((SignShape2) element).setChecked(!((SignShape2) element).isChecked());
                    pageView.clearSelection();
                    refresh();
                }
                break;
        }

        // Runs for every kind so the helper's selection state stays current.
        signatureHelper.updateSelectionState(selector.getSelection());
    }

    private TouchResult handleTouch(MotionEvent event) {
        touchResult.consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                hasMoved = false;
                if (element != null) {
                    if (element.findHandle(new PointF(event.getX(), event.getY()))) {
                        isHandleTouched = true;
                        isDragging = false;
                        touchResult.consumed = true;
                    } else if (element.containsPoint(event.getX(), event.getY())) {
                        element.setSelected(true);
                        isDragging = true;
                        isHandleTouched = false;
                        touchResult.redraw = true;
                        refresh();
                        savePoint(lastDownPoint, event);
                        touchResult.consumed = true;
                    } else {
                        touchResult.consumed = true;
                        if (selector.selectAt(event.getX(), event.getY())) {
                            touchResult.consumed = true;
                            isDragging = true;
                            isHandleTouched = false;
                            touchResult.redraw = true;
                            savePoint(lastDownPoint, event);
                            refresh();
                        } else {
                            isDragging = true;
                            // In a locked page a kind-90 field cannot be dragged.
                            if (element.getSampleCount() == 90
                                    && pageView.isLocked()) {
                                isDragging = false;
                                touchResult.redraw = false;
                            }
                            savePoint(lastDownPoint, event);
                        }
                    }
                } else {
                    isDragging = false;
                    isHandleTouched = false;
                    touchResult.redraw = false;
                    selector.selectAt(event.getX(), event.getY());
                    if (element != null) {
                        touchResult.consumed = true;
                        isDragging = true;
                        isHandleTouched = false;
                        touchResult.redraw = true;
                        savePoint(lastDownPoint, event);
                        if (isMoveMode() && element.getSampleCount() == 90) {
                            applyFieldAction(true);
                        }
                        refresh();
                    } else {
                        touchResult.consumed = false;
                    }
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // Drag begins only after moving more than 10 px on either axis from the last saved
                // point, which filters out jitter on a tap; a single pointer is required.
                if (isDragging && event.getPointerCount() == 1 && lastDownPoint.x != -1
                        && element != null && (Math.abs(event.getX() - lastDownPoint.x) > 10 ||
                        Math.abs(event.getY() - lastDownPoint.y) > 10)) {
                    this.hasMoved = true;
                    element.drag(event.getX() - lastDownPoint.x, event.getY() - lastDownPoint.y);
                    savePoint(lastDownPoint, event);
                    touchResult.redraw = false;
                    if (isMoveMode() && element.getSampleCount() == 90) {
                        itemManager.notifyChanged();
                    }
                    refresh();
                }

                if (element != null && isHandleTouched && isTouchInPage(event)) {
                    element.onMoved(event.getX(), event.getY());
                    touchResult.redraw = false;
                    if (isMoveMode()) {
                        itemManager.notifyChanged();
                    }
                    refresh();
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                if (isHandleTouched) {
                    isHandleTouched = false;
                    touchResult.redraw = true;
                } else {
                    float touchX = event.getX();
                    // a tap just right of a check field's box still counts as a tap on the field
                    if (element != null && element instanceof SignShape2) {
                        RectF rectF = element.getBounds();
                        float boundsWidth = rectF.right - rectF.left;
                        float aspectRatio = 3f;
                        // Aspect ratio is stored as a string by createField; 3 is used when it is
                        // missing.
                        if (element.getAttributes() != null && element.getAttributes().containsKey("aspect_ratio")) {
                            aspectRatio = Float.parseFloat((String) element.getAttributes().get("aspect_ratio"));
                        }
                        float width = boundsWidth * aspectRatio;
                        // E.g. bounds 20 wide with ratio 3 accept taps up to left+60; such taps
                        // are moved just inside the box.
                        if (touchX > rectF.right && touchX <= rectF.left + width) {
                            touchX = rectF.right - 1;
                        }

                    }

                    if (this.element != null) {
                        if (!this.element.getBounds().contains(touchX, event.getY())) {
                            // A tap outside the field drops the selection, but a drag that ended
                            // outside keeps it.
                            if (!hasMoved) {
                                pageView.clearSelection();
                            }
                        }
                    }

                    if (isTouchInPage(event) && !isDragging) {
                        dragStartPoint.x = touchX;
                        dragStartPoint.y = event.getY();

                        selector.selectAt(touchX, event.getY());
                    }
                    if (element != null) {
                        touchResult.redraw = true;
                    }

                }

                break;

        }
        return touchResult;
    }

    /**
     * Fill mode: the field's action runs on finger up; touches are always reported as consumed.
     */
    private TouchResult handleUpTouch(MotionEvent event) {
        touchResult.consumed = true;
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (element != null && element.hitTest(new PointF(event.getX(), event.getY()))) {
                if (element.getSampleCount() == 100) {
                    applyFieldAction(true);
                } else if (!element.isClosed()) {
                    applyFieldAction(true);
                }
            } else if (selector.selectAt(event.getX(), event.getY())) {
                if (element != null) {
                    element.getSampleCount();
                    applyFieldAction(true);

                } else {
                    pageView.clearSelection();
                }
            } else {
                pageView.clearSelection();
            }
        }

        return touchResult;
    }

    @Override
    public void draw(Canvas canvas) {
        if (element != null) {
            if (element.getPathEffect() != null) {
                element.getPathEffect().setPatternSize(pageView.getScale() * 13f);
            }
            element.draw(canvas);
        }
    }

    @Override
    public boolean isMovable() {
        return element == null;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        if (AnnotationStyle.getInstance().getMode() == 1 || isMoveMode()) {
            return handleTouch(event);
        } else if (AnnotationStyle.getInstance().getMode() == 2) {
            return handleUpTouch(event);
        }

        // Other modes are not handled and return null instead of a TouchResult.
        return null;
    }

    private boolean isMoveMode() {
        return AnnotationStyle.getInstance().getMode() == 4;
    }

    public void setSignatureImage(String path) {
        ((SignShape) element).setImagePath(path);
        ((SignShape) element).setImageName(j.a.b.b.d_2.c(path));
        element.setSelected(true);
    }

    /**
     * Builds a field of the current fieldType at the given rectangle, then either fills it (move
     * mode) or shows its menu.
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
                element = new DateShape();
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
        float patternSize = AnnotationStyle.getInstance().getOpacity() * 13f * pageView.getScale();
        float percent = Float.valueOf(width) / Float.valueOf(height);
        // Truncated to a whole number, e.g. width/height 3 gives 3*7.18 = 21.54, stored as 21.
        fieldWidth = (int)(percent * fieldWidthFactor);

        if (element instanceof DrawableElement) {
            ((DrawableElement) element).setX(x);
            ((DrawableElement) element).setY(y);
            // Check fields take height as width, kept square; the real width/height ratio goes in
            // attributes for the tap area on ACTION_UP.
            if (fieldType == 100) {
                ((DrawableElement) element).setWidth(height);
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("aspect_ratio", ""+percent);
                ((DrawableElement) element).setAttributes(properties);
            } else {
                ((DrawableElement) element).setWidth(width);
            }
            ((DrawableElement) element).setHeight(height);
            ((DrawableElement) element).updateLayout();
        }
        if (element instanceof TextShape) {
            ((TextShape) element).setX(x);
            ((TextShape) element).setY(y);
            ((TextShape) element).setWidth(width);
            ((TextShape) element).setHeight(height);

            if (element.getSampleCount() == 80) {
                ((TextShape) element).setTextSize(AnnotationStyle.getInstance().getOpacity() * 16);
            } else {
                ((TextShape) element).setTextSize(height * 0.56f);
            }
            ((TextShape) element).updateLayout();
            element.setStrokeWidth(0f);
        }
        // element is dereferenced here, so an unknown fieldType ends in a NullPointerException.
        if (element.getSampleCount() == 100) {
            ((SignShape2) element).setChecked(false);
        }

        if (element != null) {
            element.onUpdated();
            //update pattern effect size according to the page scale
            if (element.getPathEffect() != null) {
                element.getPathEffect().setPatternSize(patternSize);
            }
            element.rebuildPath();
            refresh();
            pageView.onElementAdded();
        }

        if (isMoveMode()) {
            applyFieldAction(true);

        } else {
            signatureHelper.showFieldMenu(element.getBounds(), element.getAnnotationType(), false);
        }

        signatureHelper.updateSelectionState(selector.getSelection());
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
