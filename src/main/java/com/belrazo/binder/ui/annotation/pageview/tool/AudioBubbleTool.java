/*
 * Creates and edits audio bubbles on the page. A press inside the bubble arms dragging, and
 * single-pointer moves drag it. A release with no bubble, or outside an inactive one, asks
 * pageControl to create a bubble from the current text style. updateBubble then builds or updates
 * the BubbleGroup element, placing its label at the last press point and anchoring the bubble data
 * at the center of its drawable child.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import app.annotation.shape.BubbleGroup;
import app.annotation.shape.DrawableElement;
import app.annotation.shape.SvgElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.util.Log;

public class AudioBubbleTool extends BaseTool<BubbleGroup> {

    /**
     * Updated on every press; updateBubble uses it as the label position.
     */
    private PointF placementPoint = new PointF();
    private PointF lastTouch = new PointF(-1, -1);
    private PointF tapPoint = new PointF();

    /**
     * True while the bubble is the touch target; a press outside it clears this, so the following
     * release counts as an outside tap.
     */
    private boolean isActive = false;

    @Override
    public boolean onScale(final float centerX, final float centerY, final float scaleX, final float scaleY) {
        // Only scaleX is passed on; the other gesture values are ignored.
        element.setScale2(scaleX);
        return true;
    }

    @Override
    public void setElement(SvgElement shape) {
        super.setElement(shape);
        isActive = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (element != null) {
            element.draw(canvas);
        }
    }

    @Override
    public boolean hasElement() {
        return element != null;
    }

    @Override
    public TouchResult onTouchEvent(final MotionEvent event) {
        result.consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                storeTouch(placementPoint, event);
                if (element != null && element.getBounds().contains(event.getX(), event.getY())) {
                    element.setSelected(true);
                    isActive = true;
                    result.redraw = true;
                    updateResult();
                    storeTouch(lastTouch, event);
                } else {
                    isActive = false;
                    result.redraw = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (element != null && !element.getBounds().contains(event.getX(), event.getY())) {
                    drawCallback.onViewDetached();
                }
                if (isInViewport(event) && !isActive) {
                    tapPoint.x = event.getX();
                    tapPoint.y = event.getY();
                    selectCallback.onPointerDown(event.getX(), event.getY());
                }

                // With no style set, a black, size 50, outline-free style is created and kept in
                // textStyle for later taps, and its fields are then copied into the new bubble's
                // data.
                if (element == null || (!element.getBounds().contains(event.getX(), event.getY()) && !isActive)) {
                    BubbleTagData data = new BubbleTagData(true);
                    if (textStyle == null) {
                        textStyle = new TextStyleData();
                        textStyle.fontColor = Color.BLACK;
                        textStyle.outlineColor = null;
                        textStyle.fontSize = 50;
                    }
                    if (textStyle != null) {
                        data.fontName = textStyle.fontName;
                        data.align = "center";  // voice bubble align always center
                        data.isFontBold = textStyle.isFontBold;
                        data.isFontItalic = textStyle.isFontItalic;
                        data.outlineColor = textStyle.outlineColor;
                        data.outlineWidth = textStyle.outlineWidth;
                        data.fontColor = textStyle.fontColor;
                        data.fontSize = textStyle.fontSize;
                    }
                    pageControl.createAudioBubble(data);
                }
                if (element != null) {
                    result.redraw = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isActive && event.getPointerCount() == 1 && lastTouch.x != -1) {
                    element.drag(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    storeTouch(lastTouch, event);
                    result.redraw = false;
                    updateResult();
                }
                break;
        }
        return result;
    }

    @Override
    public boolean onRotate(int rotate) {
        // Rotation is applied by subtracting the angle, with no viewport check.
        element.setRotation(element.getRotation() - rotate);
        return true;
    }

    @Override
    public boolean isTransformable() {
        return true;
    }

    /**
     * Creates the BubbleGroup on the first call and gives it a fresh id as its name, the tool's
     * style and a center at the origin. On later calls, a change of resIndex or isFlipped produces
     * a new id, reports the element's unique id through onTextEntered and renames the element;
     * otherwise the name stays.
     */
    public void updateBubble(BubbleTagData bubbleTagData, String text, int width, int height) {
        Log.d("AudioBubbleDrawer", "updateBubble() called with: bubbleTagData = [" + bubbleTagData + "], backgroundFileName = [" + text + "], width = [" + width + "], height = [" + height + "]");
        if (element == null) {
            element = new BubbleGroup();
            bubbleTagData.generateId();
            element.setName(bubbleTagData.id);
            applyStyle(element);
            element.setCenter(new PointF(0, 0));
        } else {
            BubbleTagData oldTagData = element.getTagData();
            if (oldTagData.resIndex != bubbleTagData.resIndex || oldTagData.isFlipped != bubbleTagData.isFlipped) {
                bubbleTagData.generateId();
                selectCallback.onTextEntered(element.getUniqueId());
                element.setName(bubbleTagData.id);
            }
        }
        element.setLabel(text, placementPoint, width, height);

        // The DrawableElement child found here gives the bubble's anchor; a child at left 10, top
        // 20, 100 wide and 50 high gives (60, 45). Bubbles get the width less 40, data that is
        // neither bubble nor voice gets a zero size, and voice-only data gets no bubble data.
        DrawableElement svgImageShape = (DrawableElement) element.findChild(DrawableElement.class);
        PointF point1 = new PointF(
                svgImageShape.getLeft() + svgImageShape.getWidth() / 2.0f,
                svgImageShape.getTop() + svgImageShape.getHeight() / 2.0f);
        if (bubbleTagData.isBubble) {
            element.setBubbleData(bubbleTagData, point1, width - 40, height);
        }
        if (!bubbleTagData.isBubble && !bubbleTagData.isVoice) {
            element.setBubbleData(bubbleTagData, point1, 0, 0);
        }
        // The audio source is set from voicePath in every case.
        element.setAudioSource(bubbleTagData.voicePath);
    }
}
