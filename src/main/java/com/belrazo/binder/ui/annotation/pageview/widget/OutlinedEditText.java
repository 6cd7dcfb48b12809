package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn like OutlinedTextView: the outline stroke first, then the fill, so the text being
 * typed looks as it will on the page.
 */
public class OutlinedEditText extends EditText {

    private Integer fontColor;
    private Integer outlineColor;
    private float strokeWidth;

    public OutlinedEditText(Context context) {
        super(context);
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFontColor(Integer fontColor) {
        this.fontColor = fontColor;
        invalidate();
    }

    public void setOutlineColor(Integer outlineColor) {
        this.outlineColor = outlineColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // as in OutlinedTextView: no outline for a null or MIN_VALUE colour or a width of 0
        if (outlineColor != null && outlineColor != Integer.MIN_VALUE && strokeWidth > 0) {
            setTextColor(outlineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
        }
        setTextColor(fontColor != null ? fontColor : Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.onDraw(canvas);
    }
}
