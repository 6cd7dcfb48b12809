/*
 * Support category row showing a name and a selection icon, with selection kept in its own field.
 * The one- and two-argument constructors pass null attributes and 0 through to the three-argument
 * one, which inflates the layout.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

public class MXSupportCategoryItemView extends ConstraintLayout {
    private TextView nameView;
    private ImageView selectedIconView;
    private boolean selected = false;

    public MXSupportCategoryItemView(Context context) {
        this(context, null);
    }

    public MXSupportCategoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXSupportCategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_support_category, this);
        nameView = view.findViewById(R.id.tv_support_category_name);
        selectedIconView = view.findViewById(R.id.iv_support_category_selected_icon);
        // Starts unselected, with the icon hidden.
        setSelected(false);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setCategoryName(String name) {
        nameView.setText(name);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A parent's enabled state is not passed to its children automatically, so it is set on
        // the name and icon as well.
        nameView.setEnabled(enabled);
        selectedIconView.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection lives only in the selected field that isSelected returns, and shows as the
        // icon's visibility. INVISIBLE rather than GONE keeps the icon's space in the layout.
        this.selected = selected;
        selectedIconView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
