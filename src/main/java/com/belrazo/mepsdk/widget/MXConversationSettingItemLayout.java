/*
 * Builds a settings row by inflating a fixed layout and filling its icon, title and subtitle from
 * XML attributes; the subtitle is shown only when its attribute resolves to a value.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

public class MXConversationSettingItemLayout extends MXCommonItemLayout {

    public MXConversationSettingItemLayout(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MXConversationSettingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXConversationSettingItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Icon and title keep the layout's defaults when their attributes are absent, while the
     * subtitle is explicitly hidden so it takes no space. The TypedArray is recycled at the end
     * because Android pools these arrays.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_mx_conversation_setting_item_layout, this);
        ImageView icon = findViewById(R.id.mxsetting_icon);
        TextView title = findViewById(R.id.mxsetting_title);
        TextView subtitle = findViewById(R.id.mxsetting_subtitle);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MXConversationSettingItemLayout, defStyleAttr, 0);
        if (array.hasValue(R.styleable.MXConversationSettingItemLayout_mx_icon)) {
            icon.setImageDrawable(array.getDrawable(R.styleable.MXConversationSettingItemLayout_mx_icon));
        }
        if (array.hasValue(R.styleable.MXConversationSettingItemLayout_mx_title)) {
            title.setText(array.getString(R.styleable.MXConversationSettingItemLayout_mx_title));
        }
        if (array.hasValue(R.styleable.MXConversationSettingItemLayout_mx_subtitle)) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(array.getString(R.styleable.MXConversationSettingItemLayout_mx_subtitle));
        } else {
            subtitle.setVisibility(View.GONE);
        }
        array.recycle();
    }

    /**
     * Measures every non-gone child with this view's incoming specs before the parent class
     * measures, so child measured sizes already exist when that measurement runs.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(widthSpec, heightSpec);
        super.onMeasure(widthSpec, heightSpec);
    }
}
