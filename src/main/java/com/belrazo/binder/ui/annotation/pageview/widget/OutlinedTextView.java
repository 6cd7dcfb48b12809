/*
 * Draws a TextView's text up to twice per frame: first as an outline in the stroke colour and
 * width, then filled on top in the fill colour. Both passes reuse the view's own Paint by
 * switching its style before each super.onDraw call.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class OutlinedTextView extends TextView {

    private Integer fillColor;
    private Integer strokeColor;
    private float   strokeWidth;

    public OutlinedTextView(Context context, Integer fillColor, float fontSize, Integer strokeColor, float strokeWidth, Typeface typeface) {
        super(context);        
        // setTextSize without a unit takes sp, so dividing the pixel size by scaledDensity makes
        // the rendered size equal fontSize pixels.
        setTextSize(fontSize / getResources().getDisplayMetrics().scaledDensity);  
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        setTypeface(typeface);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // A null colour, Integer.MIN_VALUE or a non-positive width skips the outline pass.
        if (strokeColor != null && strokeColor != Integer.MIN_VALUE && strokeWidth > 0) {
            setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
        }
        
        // A null fill colour becomes black and is stored, so later frames skip this check.
        if (fillColor == null) fillColor = Color.BLACK;
        setTextColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.onDraw(canvas);
    }
}
