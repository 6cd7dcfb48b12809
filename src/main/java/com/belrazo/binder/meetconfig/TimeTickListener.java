/*
 * Contract for timed events: start and stop, plain, named and ranged ticks with a maximum, and
 * tick ends with durations. The three limit notices do nothing by default.
 */
package com.belrazo.binder.meetconfig;

public interface TimeTickListener {

    void onStart();

    void onTick(long tickMills);

    void onNamedTick(String tickName, long tickMills);

    void onRangeTick(String rangeName, long tickMills, long maxMills);

    void onStop();

    void onTickEnd(long durationMills);

    void onNamedTickEnd(String name, long durationMills);

    default void onHistoryLimitReached(long maxDays) {
    }

    default void onUploadSizeExceeded(String message, long maxSize) {
    }

    default void onQuotaExceeded() {
    }
}
