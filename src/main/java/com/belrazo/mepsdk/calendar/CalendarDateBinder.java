/*
 * Binds one date-stamped entry to a calendar date row. It finds the row's date and info text
 * views, colours them by whether the date is today, later or earlier (only outside night mode),
 * writes a localized date-time string, and shows the info view only for entries without an owner.
 * The holder is looked up again on every bind, so nothing is cached on the view between calls.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.vo.DateStampedEntry;
import com.belrazo.mepsdk.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarDateBinder {
    /**
     * Used for resources, the night-mode check and date formatting.
     */
    private Context context;

    public CalendarDateBinder(Context context) {
        this.context = context;
    }

    public DateViewHolder createHolder(View v) {
        return new DateViewHolder(v);
    }

    public void bind(View view, DateStampedEntry entity, int index) {
        // A null entry returns before any change, so the row keeps whatever an earlier bind left
        // in it.
        if (entity == null) {
            return;
        }
        // The view passed in must contain both tv_date and tv_info, since the colour and
        // visibility steps below use both without a null check.
        final DateViewHolder holder = createHolder(view);

        Date date = entity.getDate();
        Calendar cDate = Calendar.getInstance();
        cDate.setTime(date);

        // In night mode neither the background nor the text colours are set here, so the row keeps
        // the colours it already has.
        if (!AppUiUtils.isNightMode(context)) {
            view.setBackgroundColor(context.getResources().getColor(R.color.white));

            if (DateUtils.isToday(date.getTime())) {
                holder.dateView.setTextColor(BrandingManager.getInstance().getBrandingColor());
                holder.infoView.setTextColor(BrandingManager.getInstance().getBrandingColor());
            } else if (date.getTime() > new Date().getTime()) {
                holder.dateView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
                holder.infoView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
            } else {
                holder.dateView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
                holder.infoView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
            }
        }

        String dateStr;
        long time = date.getTime();
        // Today's entries get the localized Today prefix and no weekday. Other dates show the
        // weekday instead. Both forms include the date, the year and the time flag taken from
        // AppUiUtils.
        if (DateUtils.isToday(time)) {
            String localizedString = context.getResources().getString(R.string.Today);
            dateStr = localizedString + " "
                    + DateUtils.formatDateTime(context, time,
                    AppUiUtils.getTimeFormatFlag(context) | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_CAP_AMPM);
        } else {
            dateStr = DateUtils.formatDateTime(context, time,
                    AppUiUtils.getTimeFormatFlag(context) | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_CAP_AMPM);
        }
        holder.dateView.setText(dateStr);

        // only show info layout if owner is null
        if (entity.getOwner() != null) {
            holder.infoView.setVisibility(View.GONE);
        } else {
            holder.infoView.setVisibility(View.VISIBLE);
        }
    }

    static class DateViewHolder {
        TextView dateView;
        TextView infoView;

        public DateViewHolder(View view) {
            super();
            this.dateView = (TextView) view.findViewById(R.id.tv_date);
            this.infoView = (TextView) view.findViewById(R.id.tv_info);
        }
    }
}
