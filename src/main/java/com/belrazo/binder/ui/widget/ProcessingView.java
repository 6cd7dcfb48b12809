package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row shown while a transaction step is being processed: a spinning wheel, hidden until
 * startProcessing, and a line of text beside it.
 */
public class ProcessingView extends LinearLayout {
    private android.widget.ProgressBar wheel;
    private TextView textView;

    public ProcessingView(Context context) {
        super(context);
        init(context);
    }

    public ProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProcessingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        wheel = new android.widget.ProgressBar(context);
        wheel.setIndeterminate(true);
        wheel.setVisibility(View.GONE);
        addView(wheel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void startProcessing() {
        wheel.setVisibility(View.VISIBLE);
    }
}
