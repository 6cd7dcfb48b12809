/*
 * Describes time zones for display and projects timestamps from one zone's wall clock to
 * another's. A zone catalog is read once from a bundled JSON asset into two static lists filled in
 * step. It maps any zone id to a catalog id, either directly or by identical rules. The adjusted
 * formatters shift an instant by the difference in raw offsets, plus or minus an hour for daylight
 * time, then format it in the device's default zone.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.calendar.TimeZoneInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {
    /**
     * Filled lazily by findCanonicalZoneId; entry i here is the id of entry i in zones.
     */
    private static ArrayList<String> zoneIds = new ArrayList<>();
    private static ArrayList<TimeZoneInfo> zones = new ArrayList<>();

    public static void fillZoneInfo(TimeZoneInfo z) {
        TimeZone r = TimeZone.getTimeZone(z.getId());
        z.setTimeZone(r);
        Calendar c = GregorianCalendar.getInstance();

        SimpleDateFormat timeInSelectedTimeZone =
                new SimpleDateFormat("HH:mm a");
        timeInSelectedTimeZone.setTimeZone(r);

        // Daylight state is checked at the current moment, so the name and offset describe the
        // zone now, not at any stored date.
        if (r.inDaylightTime(c.getTime()))
            z.setDisplayName(r.getDisplayName(true, TimeZone.LONG, Locale.ENGLISH));
        else
            z.setDisplayName(r.getDisplayName(Locale.ENGLISH));
        // The label is built from the raw offset plus one hour during daylight time. Example: a
        // zone at raw +5:30 gives hours 5 and minutes 30, so GMT+05:30. At raw -3:30 in daylight
        // time, the hours go from -3 to -2 and the label is GMT-02:30.
        long offset = r.getRawOffset();
        int offset_h = (int) (offset / (60 * 60 * 1000));
        int offset_n = (int) ((offset % (60 * 60 * 1000)) / (60 * 1000));
        if (r.inDaylightTime(c.getTime())) {
            offset_h += 1;
            offset += 60 * 60 * 1000;
        }
        z.setGmtOffset("GMT" +
                (offset >= 0 ? "+" : "-") +
                String.format("%1$02d", Math.abs(offset_h)) +
                ":" +
                String.format("%1$02d", Math.abs(offset_n)));
    }

    public static TimeZoneInfo createZoneInfo(String id) {
        TimeZoneInfo zoneInfo = new TimeZoneInfo();
        zoneInfo.setId(id);
        fillZoneInfo(zoneInfo);

        return zoneInfo;
    }

    public static String formatDateAdjusted(Context context, long date, TimeZone tz1, TimeZone tz2) {
        if (tz1 != null && tz2 != null) {
            // Example with neither zone in daylight time: tz1 at +8 and tz2 at 0 move the instant
            // back 8 hours. An instant reading 20:00 in tz1 then formats as 12:00 on a device in
            // tz1, which is tz2's wall time. The daylight test uses the shifted instant.
            date -= tz1.getRawOffset() - tz2.getRawOffset();
            if (!tz1.inDaylightTime(new Date(date)) && tz2.inDaylightTime(new Date(date))) {
                date += 60 * 60 * 1000;
            } else if (tz1.inDaylightTime(new Date(date)) && !tz2.inDaylightTime(new Date(date))) {
                date -= 60 * 60 * 1000;
            }
        }
        return DateUtils.formatDateTime(context, date,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Same shift as formatDateAdjusted, but the output shows only the date, with no time of day.
     */
    public static String formatDateTimeAdjusted(Context context, long date, TimeZone tz1, TimeZone tz2) {
        if (tz1 != null && tz2 != null) {
            date -= (tz1.getRawOffset() - tz2.getRawOffset());
            if (!tz1.inDaylightTime(new Date(date)) && tz2.inDaylightTime(new Date(date))) {
                date += 60 * 60 * 1000;
            } else if (tz1.inDaylightTime(new Date(date)) && !tz2.inDaylightTime(new Date(date))) {
                date -= 60 * 60 * 1000;
            }
        }
        return DateUtils.formatDateTime(context, date,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String getDefaultZoneId() {
        // Lookup order is the device zone, then the zone saved in the user's profile settings,
        // then a fixed fallback id; a candidate counts only if it maps to a catalog id.
        String zoneIdCanonical = findCanonicalZoneId(TimeZone.getDefault().getID());
        if (TextUtils.isEmpty(zoneIdCanonical)) {
            String myZoneID = MyProfileInteractorImpl.getInstance().getSettings().getTimezone();
            if(myZoneID != null && !TextUtils.isEmpty(myZoneID)){
                zoneIdCanonical = findCanonicalZoneId(myZoneID);
            }
        }
        if(TextUtils.isEmpty(zoneIdCanonical)){
            zoneIdCanonical = "America/Los_Angeles";
        }
        return zoneIdCanonical;
    }

    public static String findCanonicalZoneId(String current_zone_id) {
        // The first call reads and parses the whole asset and fills both caches; later calls reuse
        // them. fillZoneInfo sets each entry's TimeZone, which the rule comparison below relies
        // on.
        if (zoneIds.isEmpty()) {
            String strZone = AssetTextReader.readAsset(BinderSdkController.getAppContext(), "time_zone_data.json");

            JsonParser jsonParser = new JsonParser();
            JsonArray jsonArray = jsonParser.parse(strZone).getAsJsonArray();
            Gson gson = new Gson();

            for (JsonElement jsonElement : jsonArray) {
                TimeZoneInfo info = gson.fromJson(jsonElement, TimeZoneInfo.class);
                fillZoneInfo(info);
                zoneIds.add(info.getId());
                zones.add(info);
            }
        }

        if (zoneIds.contains(current_zone_id)) {
            return current_zone_id;
        }

        // An unknown id gives the GMT zone from TimeZone.getTimeZone, so it can match a catalog
        // zone with GMT rules. Among zones with the same rules, the first in asset order wins; no
        // match gives an empty string.
        TimeZone current_zone = TimeZone.getTimeZone(current_zone_id);
        for (TimeZoneInfo tz : zones) {
            if (current_zone.hasSameRules(tz.getTimeZone())) {
                return tz.getId();
            }
        }

        return "";
    }

    public static boolean isSameDisplayedTime(Context context, long date, TimeZone mscTz, TimeZone tz1, TimeZone tz2) {
        String datetime1 = formatLocalDateTime(context, date, mscTz, tz1);
        String datetime2 = formatLocalDateTime(context, date, mscTz, tz2);
        // Both sides format the date only, so this compares the calendar date each local zone
        // would show, not the time.
        return TextUtils.equals(datetime1, datetime2);
    }

    private static String formatLocalDateTime(Context context, long date, TimeZone mscTz, TimeZone localTz) {

        // Without both zones, the date is formatted unshifted.
        if (mscTz == null || localTz == null) {
            return DateUtils.formatDateTime(context, date,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_ABBREV_MONTH);
        }

        date -= (mscTz.getRawOffset() - localTz.getRawOffset());
        if (!mscTz.inDaylightTime(new Date(date)) && localTz.inDaylightTime(new Date(date))) {
            date += 60 * 60 * 1000;
        } else if (mscTz.inDaylightTime(new Date(date)) && !localTz.inDaylightTime(new Date(date))) {
            date -= 60 * 60 * 1000;
        }

        return DateUtils.formatDateTime(context, date,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
