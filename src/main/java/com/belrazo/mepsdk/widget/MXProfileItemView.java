/*
 * Profile row built on MXCommonItemLayout, with an icon, a title, and info and subtitle texts.
 * initView inflates the layout and applies mx_icon, mx_title, mx_info, mx_tint_color and
 * mx_subtitle where present. setInfoText and setSubtitle fill the texts later.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

public class MXProfileItemView extends MXCommonItemLayout {

    /**
     * Package-visible, and made visible whenever text is set by XML or setInfoText.
     */
    TextView infoView;

    TextView subtitleView;

    public MXProfileItemView(Context context) {
        super(context);

        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        LayoutInflater.from(context).inflate(R.layout.widget_mxprofile_item, this);

        ImageView iconView = (ImageView) findViewById(R.id.mxprofile_item_icon);
        TextView titleView = (TextView) findViewById(R.id.mxprofile_item_title);

        subtitleView = (TextView) findViewById(R.id.mxprofile_item_subtitle);
        infoView = (TextView) findViewById(R.id.mxprofile_item_info);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MXProfileItemView, defStyleAttr, 0);
        if (a.hasValue(R.styleable.MXProfileItemView_mx_icon)) {
            iconView.setImageDrawable(a.getDrawable(R.styleable.MXProfileItemView_mx_icon));
        }

        if (a.hasValue(R.styleable.MXProfileItemView_mx_title)) {
            titleView.setText(a.getString(R.styleable.MXProfileItemView_mx_title));
        }

        // Info and subtitle are only ever made visible here, never hidden, so their starting
        // visibility comes from the layout file.
        if (a.hasValue(R.styleable.MXProfileItemView_mx_info)) {
            infoView.setText(a.getString(R.styleable.MXProfileItemView_mx_info));
            infoView.setVisibility(VISIBLE);
        }

        if (a.hasValue(R.styleable.MXProfileItemView_mx_tint_color)) {
            // The fallback 0 is never used, because the attribute was checked to be present.
            iconView.setColorFilter(a.getColor(R.styleable.MXProfileItemView_mx_tint_color, 0));
        }

        if (a.hasValue(R.styleable.MXProfileItemView_mx_subtitle)) {
            subtitleView.setText(a.getString(R.styleable.MXProfileItemView_mx_subtitle));
            subtitleView.setVisibility(VISIBLE);
        }
        a.recycle();
    }

    public MXProfileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXProfileItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Always makes the info visible, even for empty text. The null check covers a view missing
     * from the layout.
     */
    public void setInfoText(String text) {
        if (infoView != null) {
            infoView.setText(text);
            infoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Same as setInfoText, for the subtitle; the parameter named title holds the subtitle text.
     */
    public void setSubtitle(String title) {
        if (subtitleView != null) {
            subtitleView.setText(title);
            subtitleView.setVisibility(VISIBLE);
        }
    }
}
