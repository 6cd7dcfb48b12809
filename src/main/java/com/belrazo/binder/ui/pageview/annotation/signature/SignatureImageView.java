/*
 * An image view that opts out of forced dark mode and limits its height to half its width.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SignatureImageView extends AppCompatImageView {

    public SignatureImageView(Context context) {
        super(context);
        // setForceDarkAllowed exists only from API 29, so the call is guarded. It keeps the
        // system's automatic dark theme from recolouring this image.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    public SignatureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    public SignatureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used, not their modes or the image. A 600 px width with 400 px
        // offered gives 600 by 300, while 200 px offered stays 600 by 200.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if ((int)(widthSize * 0.5f) < heightSize) {
            this.setMeasuredDimension(widthSize, (int)(widthSize * 0.5f));
        } else {
            this.setMeasuredDimension(widthSize, heightSize);
        }
    }
}
