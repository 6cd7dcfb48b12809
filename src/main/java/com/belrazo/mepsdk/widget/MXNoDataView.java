/*
 * Builds an empty-list placeholder in code: a vertical, horizontally centred column with a bold
 * title above an info line, both styled from XML attributes with built-in fallbacks. Every
 * constructor runs initViews, and the setters afterwards replace only the displayed text.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.common.ui.util.DensityUtils;
import com.belrazo.mepsdk.R;

/**
 * The View is used to show when list is empty
 */
public class MXNoDataView extends LinearLayout {

    /**
     * Hold only the values read from XML at construction; setTitle and setInfo update the text
     * views but not these fields.
     */
    private String info;
    private String title;
    private TextView titleView;
    private TextView infoView;

    public MXNoDataView(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    /**
     * Attributes resolve through the theme with defStyle; sizes default to 15 dp converted to
     * pixels, so setTextSize uses COMPLEX_UNIT_PX to avoid scaling them twice, and colors fall
     * back to the list-empty title and info colors.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MXNoDataView, defStyle, 0);
        title = a.getString(R.styleable.MXNoDataView_mx_title);
        info = a.getString(R.styleable.MXNoDataView_mx_infomation);
        float titleSize = a.getDimensionPixelSize(R.styleable.MXNoDataView_mx_title_size, DensityUtils.dpToPx(context, 15));
        float infoSize = a.getDimensionPixelSize(R.styleable.MXNoDataView_mx_info_size, DensityUtils.dpToPx(context, 15));
        int titleColor = a.getColor(R.styleable.MXNoDataView_mx_title_color, context.getResources().getColor(R.color.clr_list_empty_title));
        int infoColor = a.getColor(R.styleable.MXNoDataView_mx_info_color, context.getResources().getColor(R.color.clr_list_empty_info));
        a.recycle();

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(titleLp);
        // title
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        // Keeps the current typeface family and only adds bold.
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setText(title);
        addView(titleView);

        infoView = new TextView(context);
        LayoutParams infoLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoLp.gravity = Gravity.CENTER_HORIZONTAL;
        // The 4 dp top margin spaces the info line below the title.
        infoLp.topMargin = DensityUtils.dpToPx(context, 4);
        infoView.setLayoutParams(infoLp);
        infoView.setTextColor(infoColor);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoSize);
        infoView.setGravity(Gravity.CENTER);
        infoView.setText(info);
        addView(infoView);
    }

    /**
     * The null check covers calls before initViews has created the views; passing null shows empty
     * text.
     */
    public void setInfo(String info) {
        if (infoView != null) {
            infoView.setText(info);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public MXNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public MXNoDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }
}
