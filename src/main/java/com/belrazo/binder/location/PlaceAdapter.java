package com.belrazo.binder.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.base.BaseListAdapter;
import com.belrazo.common.framework.R;

/**
 * Rows of places (name over address) for the place list and the search results; the row at
 * selectedPosition is marked as chosen.
 */
public class PlaceAdapter extends BaseListAdapter<PlaceData> {

    public int selectedPosition = -1;

    public PlaceAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_map_place, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tv_place_name);
        holder.addressView = (TextView) view.findViewById(R.id.tv_place_address);
        holder.selectedView = (ImageView) view.findViewById(R.id.iv_place_selected);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        PlaceData place = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (place == null || holder == null) {
            return;
        }
        holder.nameView.setText(place.getName());
        holder.addressView.setText(place.getAddress());
        holder.addressView.setVisibility(TextUtils.isEmpty(place.getAddress()) ? View.GONE : View.VISIBLE);
        holder.selectedView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }

    private static class ViewHolder {
        TextView nameView;
        TextView addressView;
        ImageView selectedView;
    }
}
