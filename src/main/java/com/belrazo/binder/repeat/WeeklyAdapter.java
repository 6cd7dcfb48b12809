/*
 * Renders RepeatFragment's weekday rows. newView inflates layout_weekly and stores a holder in the
 * view's tag, and bindView reads that tag to set the weekday name and to show the tick only for
 * checked items.
 */
package com.belrazo.binder.repeat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.base.BaseListAdapter;
import com.belrazo.common.framework.R;

public class WeeklyAdapter extends BaseListAdapter<RepeatFragment.RepeatItem> {

    public WeeklyAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View paramView, Context paramContext, int paramInt) {
        RepeatFragment.RepeatItem item = getItem(paramInt);
        // The cast expects a view built by newView, which puts the holder in the tag.
        WeeklyViewHolder holder = (WeeklyViewHolder) paramView.getTag();
        holder.titleView.setText(item.text);
        // GONE rather than INVISIBLE frees the tick's space on unchecked rows.
        holder.selectIcon.setVisibility(item.checked ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View newView(Context paramContext, int paramInt1,
                              ViewGroup paramViewGroup, int paramInt2) {
        WeeklyViewHolder holder = new WeeklyViewHolder();
        View view = View.inflate(paramViewGroup.getContext(), R.layout.layout_weekly, null);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.selectIcon = (ImageView) view.findViewById(R.id.select_iv);
        view.setTag(holder);
        return view;
    }

    public static class WeeklyViewHolder {
        public TextView titleView;
        public ImageView selectIcon;
    }
}
