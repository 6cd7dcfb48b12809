/*
 * Provides a FrameLayout base for an annotated page that turns touch input into pointer, scale,
 * drag and tap handling. In onTouchEvent the laser pointer tool takes every event: down and move
 * place a pointer image and report the point to pageControl. With any other tool, each event goes
 * to the scale detector, then the drag handler, then the gesture detector, and the gesture
 * detector is skipped while a pinch is in progress. A confirmed single tap is posted as a Token
 * through FallbackHolders. Subclasses supply the layout through getLayoutRes and coordinate
 * mapping through applyTransform, and most other hooks are empty defaults; the mode methods write
 * to the shared AnnotationStyle singleton.
 */
package com.belrazo.binder.annotation.view;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.event.FallbackHolders;
import com.belrazo.binder.event.Token;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.touch.PageTouchHandler;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.core.R;
import com.belrazo.util.Log;

/**
 * Base view of an annotated page.
 */
public abstract class AnnotationView2 extends FrameLayout
        implements
            ScaleGestureDetector.OnScaleGestureListener,
            PageTouchHandler.TouchTrackerCallback {

    /**
     * Receives removal and tapped-position notifications; while it is null, both are dropped
     * without error.
     */
    protected PageControl pageControl;
    /**
     * Set only by single-tap handling, truncated to whole pixels in this view's coordinates.
     */
    protected int lastTouchX;
    protected int lastTouchY;
    /**
     * When this is LaserPointer, onTouchEvent skips scaling, dragging and gestures entirely.
     */
    protected ToolType annotationTool;
    /**
     * Running product of every pinch step, e.g. steps of 1.1 and then 1.2 give 1.32; nothing in
     * this class resets it.
     */
    protected float scaleFactor = 1.0f;
    protected boolean scaleEnabled = true;
    protected boolean dragEnabled = true;
    /**
     * The current page; its id is sent with removals and laser taps, and a null value skips both.
     */
    protected Page2 element;

    private ScaleGestureDetector scaleDetector;
    private FrameLayout.LayoutParams laserLayoutParams;
    private ImageView laserPointerView;
    /**
     * Half the pointer size, subtracted from the touch point so the image is centred on it rather
     * than hanging below and right of it.
     */
    private float pointerOffsetX;
    private float pointerOffsetY;
    protected GestureDetector gestureDetector;
    private PageTouchHandler touchHandler;

    public AnnotationView2(Context context) {
        super(context);
        // Runs from the base constructor, so getLayoutRes executes before subclass field
        // initializers; it must not depend on subclass instance state.
        initView();
    }

    private void initView() {
        // Must stay long-clickable for the GestureListener to forward long presses to
        // onLongPressed.
        super.setLongClickable(true);
        // Zero means no layout; otherwise the inflated views are attached as children of this
        // view.
        if (getLayoutRes() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        }
        // All three detectors must exist before the first touch, because onTouchEvent uses them
        // without null checks.
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        touchHandler = new PageTouchHandler(this);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    /**
     * Records the tap position and posts a tap event.
     */
    private void handleSingleTap(MotionEvent event) {
        lastTouchX = (int) event.getX();
        lastTouchY = (int) event.getY();
        // The token carries this view and the original event, so receivers can read the position
        // themselves.
        final Token token = Token.create(this, 501, event);

        FallbackHolders.getFallbackHolder().post(token);
    }

    /**
     * Clears the annotation tool, notifies the removal of the current element
     * and hides the laser pointer.
     */
    public void reset(boolean isFinal) {
        // isFinal is not used here; the tool is cleared in every case.
        annotationTool = ToolType.None;
        if (element != null) {
            notifyElementRemoved(element.getId());
        }

        hideLaserPointer();
    }

    public void hideOverlay() {
        hideLaserPointer();
    }

    public ToolType getAnnotationTool() {
        return annotationTool;
    }

    public void setAnnotationTool(ToolType tool) {
        annotationTool = tool;
        // Any tool other than the laser hides it; the laser starts at the value getX() plus half
        // the width and getY() plus half the height, e.g. x 100 and width 400 give 300.
        if (tool != ToolType.LaserPointer) {
            hideLaserPointer();
        } else {
            showLaserPointerAt(getX() + getWidth() / 2, getY() + getHeight() / 2);
        }
    }

    public void setPageControl(PageControl control) {
        pageControl = control;
    }

    /**
     * Writes one shared style mode for enabled and another for disabled, so every reader of the
     * singleton sees the change.
     */
    public void setSelectionEnabled(boolean enabled) {
        if (enabled) {
            AnnotationStyle.getInstance().setMode(4);
        } else {
            AnnotationStyle.getInstance().setMode(2);
        }
    }

    public void onPageMeasured(int measuredCount, int visibleCount, int paintCount,
                               int selectableCount, int selectedCount) {
        // Subclass implementation here.
    }

    protected abstract int getLayoutRes();

    public void hideLaserPointer() {
        // Does nothing until the pointer has been shown once, because the image view is created
        // lazily.
        if (laserPointerView != null) {
            laserPointerView.setVisibility(GONE);
            laserPointerView.invalidate();
        }
    }

    public void onEditStart() {

    }

    public void onEditEnd() {

    }

    public void onDrawStart() {

    }

    public void onDrawEnd() {

    }

    /**
     * enterNoneMode, exitEditMode and exitDrawMode all write the same mode value.
     */
    public void enterNoneMode() {
        AnnotationStyle.getInstance().setMode(0);
    }

    public void enterPanMode() {
        AnnotationStyle.getInstance().setMode(1);
    }

    public void exitEditMode() {
        AnnotationStyle.getInstance().setMode(0);
    }

    public void exitDrawMode() {
        AnnotationStyle.getInstance().setMode(0);
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale for this pinch.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scaleFactor *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    protected void onLayout(boolean changed, int top, int left, int right, int bottom) {
        super.onLayout(changed, top, left, right, bottom);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Posted instead of being called directly, so the new layout is requested after the
        // current size-change pass has finished.
        this.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed in this branch. ACTION_UP leaves the pointer where it is, and
        // other action codes, including secondary-pointer ones, fall through with no effect.
        if (annotationTool == ToolType.LaserPointer) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:

                    break;

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    showLaserPointerAt(event.getX(), event.getY());
                    if (element != null) {
                        // Raw view coordinates are passed here; notifyElementTapped maps them
                        // before they reach pageControl.
                        notifyElementTapped(element.getId(), event.getX(), event.getY());
                    }
                    break;
            }
            return true;
        }

        // The scale detector sees the event before dispatchGesture, so isInProgress already
        // reflects this event when it is checked.
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }

        if (dragEnabled) {
            touchHandler.onTouchEvent(event);
        }

        dispatchGesture(event);

        // Always true, so this view keeps receiving the rest of each gesture after ACTION_DOWN.
        return true;
    }

    public void onAnnotationCleared() {

    }

    public void onUndo() {

    }

    public void onTextEdited(String htmlText) {

    }

    public void setTextTagData(TextStyleData obj) {

    }

    private void showLaserPointerAt(float x, float y) {
        // The pointer is 15 dp square, e.g. density 2.0 gives 30 px and offsets of 15.
        float density = getResources().getDisplayMetrics().density;
        int pointerSize = (int)(15 * density);
        // Created and added as a child once, then reused; later calls only move and show it.
        if (laserPointerView == null) {
            laserPointerView = new ImageView(getContext());
            laserPointerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            laserPointerView.setImageResource(R.drawable.annotation_laserpointer);
            laserLayoutParams = new FrameLayout.LayoutParams(pointerSize, pointerSize);
            // Integer division, so an odd size rounds down, e.g. density 1.5 gives 22 px and an
            // offset of 11.
            pointerOffsetX = pointerSize / 2;
            pointerOffsetY = pointerSize / 2;
            laserLayoutParams.leftMargin = (int) (x - pointerOffsetX);
            laserLayoutParams.topMargin = (int) (x - pointerOffsetY);
            addView(laserPointerView, laserLayoutParams);
        }

        // The margins are recomputed from x and y on every call, which places the pointer wherever
        // it was first created or later moved.
        laserPointerView.setVisibility(View.VISIBLE);

        ((LayoutParams) laserPointerView.getLayoutParams()).leftMargin =
                (int) (x - pointerOffsetX);
        ((LayoutParams) laserPointerView.getLayoutParams()).topMargin =
                (int) (y - pointerOffsetY);

        // Force layout to apply
        laserPointerView.setLayoutParams(laserPointerView.getLayoutParams());
        // Keeps the pointer drawn above the children that were inflated from the layout.
        laserPointerView.bringToFront();
        laserPointerView.invalidate();
    }

    public void moveLaserPointer(float lastX, float lastY) {
        // Mapped in place with backward set to true before display; the default applyTransform
        // leaves the point unchanged.
        float[] c = new float[] { lastX, lastY };
        applyTransform(c, true);
        showLaserPointerAt(c[0], c[1]);
    }

    public void selectElement(String elementId) {

    }

    public void deselectElement(String elementId) {

    }

    public void clearSelection2() {

    }

    public void setPrimary(boolean primary) {

    }

    public boolean hasSelection() {
        return false;
    }

    public boolean canUndo() {
        return false;
    }

    public boolean canRedo() {
        return false;
    }

    public void onSaveCompleted(Callback<Void> callback) {

    }

    public void setStrokeWidth(float width) {

    }

    public void setColor(int color) {

    }

    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    public void setPositionCommentEnable(boolean isEditable) {

    }

    public void onPause() {

    }

    public void onResume(){

    }

    public void onFileChanged(BoardFile file){

    }

    public void setTimeRange(long begin, long end) {

    }

    public void onElementUpdated(Page2 page, int pageOrderNum, long action) {

    }

    private void notifyElementRemoved(String elementId) {
        if (pageControl != null) {
            pageControl.removeAnnotation(elementId);
        }
    }

    private void notifyElementTapped(String elementId, float x, float y) {
        float[] c = new float[] { x, y };
        // Uses the opposite direction flag from moveLaserPointer, and the result is truncated to
        // int before it is sent.
        applyTransform(c, false);
        if (pageControl != null) {
            pageControl.addMediaRange(elementId, (int)c[0], (int)c[1]);
        }
    }

    public String getCurrentElementId() {
        return null;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /**
     * The annotation view that the page container holds somewhere among its children, or null.
     */
    public AnnotationView findAnnotationView() {
        return findAnnotationView(this);
    }

    /**
     * Depth-first search in child order: the whole subtree of an earlier child is searched before
     * any later sibling, and the first match is returned.
     */
    private static AnnotationView findAnnotationView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AnnotationView) {
                return (AnnotationView) child;
            } else if (child instanceof ViewGroup) {
                AnnotationView found = findAnnotationView((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void onStop() {
        // Not implemented

    }

    public void onStart() {
        // Not implemented
    }

    public void onDestroyView() {

    }

    public void setValidatingPassword(BoardFile file) {

    }

    public void onBubbleTagSelected(BubbleTagData data) {

    }

    protected void dispatchGesture(MotionEvent event) {
        // During a pinch the gesture detector receives no events at all, so scaling cannot also
        // produce taps, scrolls or long presses.
        boolean scaleInProgress = scaleDetector.isInProgress();
        if (!scaleInProgress) {
            Log.d("jdoe", "detectGeneralGesture: " + event);
            gestureDetector.onTouchEvent(event);
        }
    }

    protected void onDoubleTapped() {
        // subclass to implement.
    }

    @Override
    public void onRotate(PageTouchHandler handler) {
    }

    /**
     * Subclasses transform the x,y pair in place; backward is true when a point is prepared for
     * the pointer and false when it is sent to pageControl.
     */
    protected void applyTransform(float[] pinArray, boolean backward) {
        // Points are left unchanged by default.
    }

    protected void onLongPressed(MotionEvent event) {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The detector fires this only after the double-tap timeout passes with no second tap,
            // so a double tap never also posts a single-tap token.
            handleSingleTap(e);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleTapped();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Checked at press time, so code that clears long-clickability later turns this
            // forwarding off.
            if (AnnotationView2.this.isLongClickable()) {
                onLongPressed(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Consumes the scroll and does nothing with it; dragging is handled by touchHandler in
            // onTouchEvent.
            return true;
        }
    }
}
