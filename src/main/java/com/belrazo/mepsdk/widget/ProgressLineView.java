/*
 * Draws a progress bar with a track drawable as the view's background. Each setProgress call adds
 * a single child view stretched to that fraction of the bar's width and tinted with the branding
 * colour filter.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.mepsdk.R;

public class ProgressLineView extends LinearLayout {
    public ProgressLineView(Context context) {
        super(context);
    }

    public ProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public ProgressLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    public ProgressLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBackground();
    }

    private void initBackground() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.transaction_approve_process_line_bg);
        setBackground(drawable);
    }

    public void setProgress(float progress) {
        // The previous fill is removed first, so repeated calls never stack views; progress 0
        // leaves only the empty track.
        removeAllViews();

        if (progress == 0)
            return;

        View view = new View(getContext());
        Drawable drawable;
        // Exactly 1 selects the drawable for a full bar; any other value uses the partial one.
        if (progress == 1) {
            drawable = getContext().getResources().getDrawable(R.drawable.transaction_approve_process_value_bg_2);
        } else {
            drawable = getContext().getResources().getDrawable(R.drawable.transaction_approve_process_value_bg_1);
        }
        drawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        view.setBackground(drawable);

        // The width is read at call time: a 400 px bar at 0.25 gets a 100 px fill. Before layout
        // getWidth() is 0, so the fill then has no width.
        int viewWidth = (int)(progress * getWidth());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        addView(view);
    }
}
