package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.vo.DateState;
import com.belrazo.mepsdk.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One day of the calendar strip: weekday and day number, the current day highlighted, a dot when
 * the day has meets, greyed when it can't be picked.
 */
public class CalendarDayViewHolder extends ItemClickViewHolder {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final TextView weekView;
    private final TextView dayView;
    private final View dotView;

    public CalendarDayViewHolder(Context context, View itemView, int width, int height, OnItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null && width > 0 && height > 0) {
            params.width = width;
            params.height = height;
            itemView.setLayoutParams(params);
        }
        weekView = (TextView) itemView.findViewById(R.id.calendar_day_week);
        dayView = (TextView) itemView.findViewById(R.id.calendar_day_number);
        dotView = itemView.findViewById(R.id.calendar_day_dot);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (listener != null && position >= 0) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    public void bindItem(Object object, int position, int currentPosition) {
        if (!(object instanceof DateState) || ((DateState) object).getDate() == null) {
            weekView.setText(null);
            dayView.setText(null);
            dotView.setVisibility(View.INVISIBLE);
            return;
        }
        DateState state = (DateState) object;
        weekView.setText(new SimpleDateFormat("EEE", Locale.getDefault()).format(state.getDate()));
        dayView.setText(new SimpleDateFormat("d", Locale.getDefault()).format(state.getDate()));
        dotView.setVisibility(state.isSelected() ? View.VISIBLE : View.INVISIBLE);
        boolean current = position == currentPosition;
        if (current) {
            dayView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
            dayView.setTextColor(Color.WHITE);
        } else {
            dayView.setBackgroundColor(Color.TRANSPARENT);
            dayView.setTextColor(context.getResources().getColor(state.isEnabled()
                    ? R.color.calendar_meet_header_color : R.color.calendar_meet_header_disable_color));
        }
    }
}
