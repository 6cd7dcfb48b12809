/*
 * A FrameLayout button that shows a drag indicator, an icon and a title, and switches between a
 * filled, colored look and an outlined, grey look through setEnabled. bind sets the text and icon
 * and stores the fill and icon colors before calling setEnabled, because the enabled look reads
 * those colors. Before bind runs, both colors are 0, so an enabled button is drawn with a
 * transparent fill.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

public class SignFieldButton extends FrameLayout {

    /**
     * Used for both the fill and the 1-pixel stroke of the enabled background; iconColor tints
     * only the drag indicator.
     */
    private int fillColor;
    private int iconColor;

    private ImageView dragIndicator;
    private ImageView itemIcon;
    private TextView titleView;

    private LayoutInflater layoutInflater;
    private View rootView;

    public SignFieldButton(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.sign_filed_button_layout, this);

        dragIndicator = rootView.findViewById(R.id.drag_indicator);
        itemIcon = rootView.findViewById(R.id.filed_item_icon);
        titleView = rootView.findViewById(R.id.sign_filed_title);
    }

    /**
     * Enabled draws a rounded rectangle with corner radius dimen_3, shows the drag indicator
     * tinted with iconColor, and makes the icon and title white. Disabled uses the outline
     * drawable and greys the icon and title. The indicator becomes INVISIBLE rather than GONE, so
     * the title does not shift. The null checks cover a call to setEnabled before the views are
     * bound.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // filled rounded background.
            if (rootView != null) {
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(fillColor);
                shape.setCornerRadius(
                        BinderSdkController.getDimensionPixelSize2(R.dimen.dimen_3));
                int strokeWidth = 1;
                shape.setStroke(strokeWidth, fillColor);
                rootView.setBackgroundDrawable(shape);
            }

            if (dragIndicator != null) {
                dragIndicator.setVisibility(View.VISIBLE);
                dragIndicator.setColorFilter(iconColor);
            }

            if (itemIcon != null) {
                itemIcon.setColorFilter(BinderSdkController.getColor2(R.color.white));
            }

            if (titleView != null) {
                titleView.setTextColor(BinderSdkController.getColor2(R.color.white));
            }

        } else {
            // outlined background.
            if (rootView != null) {
                rootView.setBackgroundResource(R.drawable.outline);
            }

            if (dragIndicator != null) {
                dragIndicator.setVisibility(View.INVISIBLE);
            }

            if (itemIcon != null) {
                itemIcon.setColorFilter(
                        BinderSdkController.getColor2(R.color.transaction_step_disabled));
            }

            if (titleView != null) {
                titleView.setTextColor(BinderSdkController.getColor2(R.color.transaction_step_disabled));
            }
        }
    }

    /**
     * The colors must be assigned before setEnabled, which applies them; calling setEnabled with
     * the same flag later reapplies the current colors.
     */
    public void bind(String title, int iconResID, int fillColor, int iconColor, boolean enabled) {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (itemIcon != null) {
            itemIcon.setImageResource(iconResID);
        }

        this.fillColor = fillColor;
        this.iconColor = iconColor;
        setEnabled(enabled);
    }
}
