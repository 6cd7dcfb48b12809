/*
 * Provides small view helpers: shrinking a TextView's text to fit its width, turning a time offset
 * into a pixel length, and a debounce check keyed by the calling source line.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.belrazo.binder.ui.app.BinderSdkController;

import java.util.HashMap;
import java.util.Map;

/**
 * The utility class for view.
 *
 */
public class ViewUtils2 {
    /**
     * Maps a caller's file name and line number to the time of its last isRapidRepeat call.
     */
    private static Map<String, Long> lastCallTimes = new HashMap<>();
    /**
     * The time milliseconds interval
     */
    private static int DEBOUNCE_MS = 600;

    public static void fitTextSize(TextView textView, int largestSize, int smallestSize){
        Paint paint = textView.getPaint();
        int width = textView.getWidth();
        if(width == 0){
            return;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largestSize);

        // Requires a laid-out view. After the largest size is set, the rate is the view width over
        // the measured text width. For example, 300 px for text measuring 400 gives 0.75, so the
        // size becomes 0.75*largestSize but not below smallestSize. Text that already fits stays
        // at largestSize.
        float sizeRate = width/paint.measureText(textView.getText().toString());
        if(sizeRate <= 1){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(smallestSize, sizeRate * largestSize));
        }
    }

    public static int getTimeOffset(long timeOffset){

        // Offsets up to 10 seconds give 30 dp. Each further second adds the 120 dp pixel count
        // divided by 50 in integers, so 35 s gives 30 dp plus 25 steps.
        int time = (int)timeOffset /1000;
        if(time<=10){
            // 10 s or less
            return ViewUtils.dpToPx(BinderSdkController.getAppContext(),30f);
        }else {
            return ViewUtils.dpToPx(BinderSdkController.getAppContext(),30f)+ViewUtils.dpToPx(BinderSdkController.getAppContext(),120f)/50 * (time-10);
        }
    }

    /**
     * Returns true when called again from the same call site within the debounce interval.
     * @return
     */
    public static boolean isRapidRepeat(){
        // Clearing the map past 1000 entries bounds its size, and a key dropped this way counts as
        // a first call.
        if(lastCallTimes.size()>1000){
            lastCallTimes.clear();
        }
        Throwable consoleLog = new Throwable();
        // Index 1 of a fresh stack trace is the method that called isRapidRepeat.
        StackTraceElement caller = consoleLog.getStackTrace()[1];
        String key = caller.getFileName()+caller.getLineNumber();
        Long lastCalled = lastCallTimes.get(key);
        long currentCallTime = System.currentTimeMillis();
        lastCallTimes.put(key, currentCallTime);
        // A first call has no stored time, so the elapsed time equals the current epoch time and
        // the result is false. The time is stored on every call, so calls that each come under 600
        // ms apart keep returning true.
        long timeElapsed = currentCallTime - (lastCalled == null ? 0 : lastCalled);
        return timeElapsed > 0 && timeElapsed < DEBOUNCE_MS;
    }

}
