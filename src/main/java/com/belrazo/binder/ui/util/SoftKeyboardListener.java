/*
 * Detects the soft keyboard opening and closing by checking the height of the window's visible
 * display frame on every global layout of the decor view. attach builds the listener, which
 * registers with the view tree observer in its constructor, and then stores the callback.
 * Callbacks continue until removeLayoutListener is called. The stored height acts as a baseline
 * that is set on the first layout and moves only when a change passes the 200-pixel threshold in
 * the expected direction.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.belrazo.util.Log;

public class SoftKeyboardListener {

    /**
     * 0 means no baseline yet; the first layout only records it.
     */
    private int visibleHeight;
    private KeyboardCallback listener;
    /**
     * Alternates show and hide reports, so two drops in a row report only one show.
     */
    private boolean keyboardShown = false;
    private final OnGlobalLayoutListener layoutListener;
    private View rootView;

    private SoftKeyboardListener(Activity activity) {
        super();
        rootView = activity.getWindow().getDecorView();

        layoutListener = new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();

                if (SoftKeyboardListener.this.visibleHeight == 0) {
                    SoftKeyboardListener.this.visibleHeight = visibleHeight;
                    return;
                }

                if (SoftKeyboardListener.this.visibleHeight == visibleHeight) {
                    return;
                }

                // A drop of more than 200 pixels counts as opening. For example, a baseline of
                // 1920 and a new height of 1100 reports a show with 1920 and moves the baseline to
                // 1100. A change from 1920 to 1800 is ignored and keeps 1920.
                if (SoftKeyboardListener.this.visibleHeight - visibleHeight > 200 && !keyboardShown) {
                    if (listener != null) {
                        Log.d("SoftKeyboardListener", "onKeyboardShow()");
                        keyboardShown = true;
                        listener.onKeyboardShow(SoftKeyboardListener.this.visibleHeight);
                    }

                    SoftKeyboardListener.this.visibleHeight = visibleHeight;
                }

                // Closing needs a rise of more than 200 while a show is in effect; continuing the
                // example, 1100 back to 1920 reports a hide with 1920.
                if (visibleHeight - SoftKeyboardListener.this.visibleHeight > 200 && keyboardShown) {
                    if (listener != null) {
                        Log.d("SoftKeyboardListener", "onKeyboardHide()");
                        keyboardShown = false;
                        listener.onKeyboardHide(visibleHeight);
                    }

                    SoftKeyboardListener.this.visibleHeight = visibleHeight;
                }
            }

        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * The layout listener stays registered with the decor view until this is called.
     */
    public void removeLayoutListener() {
        Log.d("SoftKeyboardListener", "removeGlobalLayoutListener()");
        if (rootView != null) {
            if (layoutListener != null) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    private void setKeyboardListener(final KeyboardCallback listener) {
        this.listener = listener;
    }

    /**
     * Each call registers a new observer listener; keep the returned object to remove it later.
     */
    public static SoftKeyboardListener attach(Activity activity, KeyboardCallback listener) {
        Log.d("SoftKeyboardListener", "setListener()");
        SoftKeyboardListener softKeyboardListener = new SoftKeyboardListener(activity);
        softKeyboardListener.setKeyboardListener(listener);
        return softKeyboardListener;
    }

    public interface KeyboardCallback {
        /**
         * Callback invoked when soft keyboard is hidden
         *
         * @param height visible window height without the keyboard, in pixels
         **/
        public void onKeyboardHide(int height);

        /**
         * Callback invoked when soft keyboard is shown
         *
         * @param height visible window height before the keyboard appeared, in pixels
         **/
        public void onKeyboardShow(int height);
    }

}
