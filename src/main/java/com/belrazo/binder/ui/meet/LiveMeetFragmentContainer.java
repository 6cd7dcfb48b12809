/*
 * Reports confirmed single taps anywhere inside this frame layout to a listener, while still
 * passing every touch on to its children unchanged.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.app.BinderSdkController;

public class LiveMeetFragmentContainer extends FrameLayout {

    public interface SingleTapListener {
        void onSingleTap();
    }

    /**
     * Built with the application context when the field is initialized; onSingleTapConfirmed fires
     * only after the detector has ruled out a double tap.
     */
    private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(
            BinderSdkController.getAppContext(),
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                listener.onSingleTap();
            }
            return false;
        }
    });

    public LiveMeetFragmentContainer(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the children do, including events they consume, and
        // its result is ignored, so normal dispatch is unchanged.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SingleTapListener listener;
    /**
     * Package-private; a null listener turns tap reporting off.
     */
    void setMotionEventListener(SingleTapListener listener) {
        this.listener = listener;
    }

}
