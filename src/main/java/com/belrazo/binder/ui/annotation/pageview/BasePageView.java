/*
 * A FrameLayout that collects touch input and hands it to a list of layers. dispatchTouch feeds
 * the scale detector and the rotation tracker, and handleGestureTouch feeds the tap/scroll
 * detector only while no pinch is running. For scale, rotate, scroll and double tap, the layers
 * are tried in list order and the walk stops at the first one that returns true. Scale begin and
 * end are sent to every layer instead. zoomLevel multiplies the pinch factors and snaps to a
 * BackgroundView's initialZoom when that layer handles a pinch or double tap. Subclasses fill
 * elements and set the flags.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.pageview.touch.PageTouchHandler;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.BackgroundView;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.TouchableLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 显示页面内容的基础组件类。本身是一个ViewGroup，就将其内的各层组件(组件的基类是: {@link TouchableLayer})的事件都集中到此类中分发
 */
public abstract class BasePageView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, PageTouchHandler.TouchTrackerCallback {
    private ScaleGestureDetector scaleDetector;

    private PageTouchHandler touchTracker;

    /**
     * Running product of pinch scale factors, replaced by a BackgroundView's initialZoom when that
     * value is positive.
     */
    private float zoomLevel = 1.0f;

    private GestureDetector gestureDetector;

    /**
     * 用以记录是否正在进行某项操作
     */
    protected boolean inProgress = false;
    /**
     * 此布局下的各层
     */
    protected List<TouchableLayer> elements = new ArrayList<>();

    protected boolean scrollEnabled = true;

    protected boolean zoomEnabled = true;

    public BasePageView(Context context) {
        super(context);
        initDetectors();
    }


    public BasePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetectors();
    }

    public BasePageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDetectors();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasePageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDetectors();
    }

    /**
     * Called from every constructor. This view is the listener for both the scale detector and the
     * tracker, so their callbacks land in the overrides below.
     */
    protected void initDetectors() {
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        touchTracker = new PageTouchHandler(this);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    public boolean isBusy() {
        return inProgress;
    }

    /**
     * Skipping the tap/scroll detector during a pinch keeps two-finger scaling from also firing
     * scrolls or taps.
     */
    protected void handleGestureTouch(MotionEvent mv) {
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(mv);
        }
    }

    /**
     * Always returns true, consuming every event. The scale detector is gated by zoomEnabled and
     * the tracker by scrollEnabled.
     */
    public boolean dispatchTouch(MotionEvent ev) {
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(ev);
        }
        if (scrollEnabled) {
            touchTracker.onTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Example: a zoomLevel of 1.0 and a factor of 1.1 give 1.1, which is passed to each layer
        // in turn.
        zoomLevel *= detector.getScaleFactor();
        // 遍历让自身的每一层进行缩放变化
        for (TouchableLayer element : elements) {
            // Passes the cumulative zoom, the focus point and the factor of this event alone;
            // scaleDetector and detector are the same object.
            boolean zoomed = element.onDragTouch(zoomLevel, detector.getFocusX(), detector.getFocusY(), scaleDetector.getScaleFactor());
            // 返回true视为已处理，否则交给下一层
            if (zoomed) {
                // When a BackgroundView handles the pinch with an initialZoom of, say, 2.0,
                // zoomLevel becomes 2.0 whatever it had accumulated, and the next pinch multiplies
                // from there.
                if (element instanceof BackgroundView) {
                    float baseZoom = ((BackgroundView) element).initialZoom;
                    if (baseZoom > 0) {
                        zoomLevel = baseZoom;
                    }
                }
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Every layer is refreshed, not only the first; returning true lets the detector go on to
        // onScale.
        for (TouchableLayer element : elements) {
            element.refreshPage();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        for (TouchableLayer element : elements) {
            element.onTouchEnd();
        }
    }

    @Override
    public void onRotate(PageTouchHandler tracker) {
        // The angle is cut to an int, so 37.8 degrees reaches layers as 37.
        for (TouchableLayer element : elements) {
            if (element.handleAction((int) tracker.getRotationAngle())) {
                break;
            }
        }
    }

    /**
     * BasePageView检测手势的监听类
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            for (TouchableLayer element : elements) {
                // While an operation is in progress, the background layer cannot take a double
                // tap.
                if (inProgress && element instanceof BackgroundView) {
                    continue;
                }
                // Only a hit on a BackgroundView with a positive initialZoom changes zoomLevel;
                // any hit ends the walk.
                if (element.hitTest(e.getX(), e.getY())) {
                    if (element instanceof BackgroundView) {
                        float baseZoom = ((BackgroundView) element).initialZoom;
                        if (baseZoom > 0) {
                            zoomLevel = baseZoom;
                        }
                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            for (TouchableLayer element : elements) {
                // GestureDetector reports the previous position minus the current one, so the
                // negated values give the finger's movement.
                if (element.scrollBy(-distanceX, -distanceY)) {
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (TouchableLayer element : elements) {
                // The walk stops at the first layer that reports it is visible at the tap point;
                // the tap counts as handled either way.
                if (element.isVisibleAt(e.getX(), e.getY())) {
                    break;
                }
            }
            return true;
        }
    }
}
