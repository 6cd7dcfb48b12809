package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * An icon with a small count in its top right corner; the count is hidden while it is zero.
 */
public class Indicator extends FrameLayout {
    private AppCompatImageView iconView;
    private AppCompatTextView numberView;

    public Indicator(Context context) {
        super(context);
        init(context);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        iconView = new AppCompatImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        numberView = new AppCompatTextView(context);
        numberView.setTextSize(10);
        numberView.setVisibility(View.GONE);
        addView(numberView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void setIndicatorIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setNumber(int number) {
        numberView.setText(String.valueOf(number));
        numberView.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
    }
}
