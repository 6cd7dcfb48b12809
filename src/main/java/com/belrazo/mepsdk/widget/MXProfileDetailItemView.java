/*
 * Profile detail row built on MXCommonItemLayout. It inflates an icon, a title, a subtitle and an
 * optional right-hand text, fills them from XML attributes, and exposes accessors for the subtitle
 * and right text. It overrides adjustDividerMargins to inset the inherited divider. Each
 * constructor runs its super constructor and then initView, so subtitleView and rightTextView are
 * set once construction ends.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.mepsdk.R;

public class MXProfileDetailItemView extends MXCommonItemLayout {

    private TextView subtitleView;

    private TextView rightTextView;

    public MXProfileDetailItemView(Context context) {
        super(context);

        initView(context, null, 0);
    }

    @Override
    protected void adjustDividerMargins() {
        // Insets the divider's start by 17 dp, converted to pixels for the screen density. This
        // applies only when the divider's params are ConstraintLayout params; any other params
        // keep their margin.
        ViewGroup.LayoutParams lp = divider.getLayoutParams();
        int marginStart = ViewUtils.dpToPx(getContext(), 17);
        if (lp instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) lp).setMarginStart(marginStart);
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        LayoutInflater.from(context).inflate(R.layout.widget_mxprofile_detail_item, this);

        ImageView iconView = (ImageView) findViewById(R.id.mxprofile_detail_item_icon);
        TextView titleView = (TextView) findViewById(R.id.mxprofile_detail_item_title);
        subtitleView = (TextView) findViewById(R.id.mxprofile_detail_item_subtitle);
        rightTextView = (TextView) findViewById(R.id.mxprofile_detail_item_right_text);

        // Only attributes present in the XML are applied; the others keep what the inflated layout
        // gives.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MXProfileDetailItemView, defStyleAttr, 0);
        if (a.hasValue(R.styleable.MXProfileDetailItemView_mx_icon)) {
            iconView.setImageDrawable(a.getDrawable(R.styleable.MXProfileDetailItemView_mx_icon));
        }

        if (a.hasValue(R.styleable.MXProfileDetailItemView_mx_title)) {
            titleView.setText(a.getString(R.styleable.MXProfileDetailItemView_mx_title));
        }

        if (a.hasValue(R.styleable.MXProfileDetailItemView_mx_subtitle)) {
            subtitleView.setText(a.getString(R.styleable.MXProfileDetailItemView_mx_subtitle));
        }

        // The right text is visible only when mx_righttext is set, and gone otherwise.
        if (a.hasValue(R.styleable.MXProfileDetailItemView_mx_righttext)) {
            rightTextView.setText(a.getString(R.styleable.MXProfileDetailItemView_mx_righttext));
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
        a.recycle();
    }

    public MXProfileDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXProfileDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Returns the view itself, so callers can set its text and make it visible later.
     */
    public TextView getRightTextView() {
        return rightTextView;
    }

    public CharSequence getSubtitle() {
        return subtitleView.getText();
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setSubtitleTextColor(int textColor) {
        subtitleView.setTextColor(textColor);
        // setForceDarkAllowed exists only from API 29 (Q). Turning it off keeps force-dark mode
        // from recoloring the chosen subtitle color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            subtitleView.setForceDarkAllowed(false);
        }
    }
}
