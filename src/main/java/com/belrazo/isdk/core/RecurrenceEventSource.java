/*
 * Computes recurrence event times as a long array from event ids, time bounds and a flag.
 */
package com.belrazo.isdk.core;

public interface RecurrenceEventSource {
    long[] getRecurrenceEvents(String tzId, String baseEventId, String srcEventId,
                               long baseTime, long maxMillis, long minMillis,
                               boolean inclusive);
}
