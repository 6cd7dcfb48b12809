/*
 * Frame layout that inflates layout_top_layer into itself and drives the progress bar found there,
 * showing it, hiding it and updating its value on request.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.core.R;

/**
 * A layer which display action progress
 */
public class ActionLayer extends FrameLayout {

    private ProgressBar progressBar;
    /**
     * Applied to the progress bar's indeterminate drawable only while a layer inflates, so it must
     * be set before a layer is constructed; later changes leave existing layers as they are.
     */
    public static ColorFilter tintFilter;

    public ActionLayer(Context context) {
        super(context);
        initView();
    }

    /**
     * INVISIBLE keeps the bar's layout space, so hiding it does not resize the layer.
     */
    public void hide() {
        progressBar.setVisibility(INVISIBLE);
    }

    public void show() {
        progressBar.setVisibility(VISIBLE);
    }

    public void setProgress(int progress,int maxProgress){
        // Max is set before progress because ProgressBar clamps progress to the current max: with
        // max 100, calling setProgress(150, 200) would store 100 if progress were set first.
        progressBar.setMax(maxProgress);
        progressBar.setProgress(progress);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_layer, this);
        progressBar = (ProgressBar) super.findViewById(R.id.progress);
        if (tintFilter != null && progressBar.getIndeterminateDrawable()!=null) {
            progressBar.getIndeterminateDrawable().setColorFilter(tintFilter);
        }
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}
