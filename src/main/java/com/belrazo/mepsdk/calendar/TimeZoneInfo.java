package com.belrazo.mepsdk.calendar;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * One time zone of the picker: its id, short name and alias as read from time_zone_data.json, and
 * the zone, display name and GMT offset filled in from it.
 */
public class TimeZoneInfo implements Serializable {
    private String id;
    private String shortName;
    private String alias;
    private String name;
    private String offset;
    // not read from the JSON nor serialized: rebuilt from the id
    private transient TimeZone timeZone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public String getAlias() {
        return alias;
    }

    public String getDisplayName() {
        return name;
    }

    public void setDisplayName(String name) {
        this.name = name;
    }

    public String getOffset() {
        return offset;
    }

    public void setGmtOffset(String offset) {
        this.offset = offset;
    }

    public TimeZone getTimeZone() {
        if (timeZone == null && id != null) {
            timeZone = TimeZone.getTimeZone(id);
        }
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
