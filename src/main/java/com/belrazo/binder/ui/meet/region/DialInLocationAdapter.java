/*
 * Lists dial-in entries as rows, with each KeyValue's value shown as the location and its key
 * treated as the phone number. A check mark appears only on the entry that matches both the
 * selected location and the selected number given to the constructor. Views are inflated with
 * their holder stored in the tag, and bindView reuses that holder.
 */
package com.belrazo.binder.ui.meet.region;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.common.framework.R;

public class DialInLocationAdapter extends ViewItemAdapter<KeyValue> {

    private String selectedLocation;
    private String selectedNumber;

    public DialInLocationAdapter(Context context, String selectedLocation, String selectedNumber) {
        super(context);
        this.selectedLocation = selectedLocation;
        this.selectedNumber = selectedNumber;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        KeyValue item = getItem(position);
        LocationViewHolder holder = (LocationViewHolder) view.getTag();
        holder.bind(item);
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext2()).inflate(R.layout.dial_in_item, parent, false);
        LocationViewHolder holder = new LocationViewHolder();
        holder.locationView = (TextView) view.findViewById(R.id.tv_location);
        holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_select);
        view.setTag(holder);
        return view;
    }

    private class LocationViewHolder {
        public TextView locationView;
        public ImageView selectedIcon;

        public void bind(KeyValue item) {
            locationView.setText(item.getValue());
            // Both parts must match, so two entries that share a location name but have different
            // numbers are told apart; TextUtils.equals treats two nulls as equal.
            selectedIcon.setVisibility(TextUtils.equals(item.getValue(), selectedLocation) && TextUtils.equals(item.getKey(), selectedNumber) ? View.VISIBLE : View.GONE);
        }
    }
}
