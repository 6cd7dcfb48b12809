/*
 * A WebView that turns on whole-document drawing on Android 5.0 and later, so content beyond the
 * visible area can be drawn too. It also reports to a listener, on each measure pass, whether it
 * is taller than the parent allows.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MXClipWebView extends WebView {

    public interface OnSizeChangeListener {
        void onOverflowChanged(boolean overflow);
    }


    private OnSizeChangeListener listener;



    public MXClipWebView(Context context) {
        super(context);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    public MXClipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    public MXClipWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Compares the current laid-out height with the height the parent offers, and calls the
        // listener on every pass, not only when the result changes. Because this runs before
        // super.onMeasure, getHeight still holds the previous layout's height.
        int height = MeasureSpec.getSize(heightMeasureSpec);


        if(getHeight()>height) {
            if(listener!=null) {
                listener.onOverflowChanged(true);
            }
        } else
        {
            if(listener!=null) {
                listener.onOverflowChanged(false);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(OnSizeChangeListener l) {
        this.listener = l;
    }
}
