/*
 * List adapter that shows each RepeatFragment.RepeatItem as a fixed-size text cell, highlighting
 * checked items. newView inflates the cell layout, stores a ViewHolder in the view's tag and sizes
 * the title; bindView reads the holder back from the tag, so it relies on views coming from
 * newView.
 */
package com.belrazo.binder.repeat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.base.BaseListAdapter;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.common.framework.R;

public class MonthlyAdapter extends BaseListAdapter<RepeatFragment.RepeatItem> {

    private int itemWidth = 0;
    private int itemHeight = 0;

    public MonthlyAdapter(Context context, int itemHeight) {
        super(context);
        // Both width and height are taken from the one constructor argument.
        this.itemWidth = itemHeight;
        this.itemHeight = itemHeight;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        RepeatFragment.RepeatItem item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(item.text);
        // Checked items get the brand color with white text; unchecked ones are white with black
        // text.
        if (item.checked) {
            holder.title.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.title.setBackgroundResource(R.color.white);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_black));
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder();
        View view = View.inflate(parent.getContext(), R.layout.layout_monthly, null);
        holder.title = (TextView) view.findViewById(R.id.title);
        view.setTag(holder);

        // The params are set on the title, not on the root view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        holder.title.setLayoutParams(params);
        return view;
    }

    public static class ViewHolder {
        public TextView title;
    }
}
