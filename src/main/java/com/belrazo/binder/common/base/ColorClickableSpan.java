package com.belrazo.binder.common.base;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable run of text drawn in one colour, without an underline.
 */
public class ColorClickableSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        void onSpanClick(View view, ColorClickableSpan span);
    }

    private final int color;
    private final OnSpanClickListener listener;

    public ColorClickableSpan(int color, OnSpanClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onSpanClick(widget, this);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(color);
        paint.setUnderlineText(false);
    }
}
