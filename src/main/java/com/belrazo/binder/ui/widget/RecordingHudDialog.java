package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * The heads-up shown while a voice message is held to record: the time recorded so far, m:ss.
 */
public class RecordingHudDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView timeView;
    private long startTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            timeView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000);
        }
    };

    private RecordingHudDialog(Activity activity) {
        super(activity);
        timeView = new TextView(activity);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(28);
        timeView.setGravity(Gravity.CENTER);
        int padding = (int) (32 * activity.getResources().getDisplayMetrics().density);
        timeView.setPadding(padding, padding, padding, padding);
        setContentView(timeView);
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
        }
    }

    public static RecordingHudDialog create(Activity activity) {
        return new RecordingHudDialog(activity);
    }

    /**
     * Counts again from 0:00.
     */
    public void startTimer() {
        handler.removeCallbacks(tick);
        startTime = SystemClock.elapsedRealtime();
        tick.run();
    }

    @Override
    public void show() {
        super.show();
        startTimer();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(tick);
        super.dismiss();
    }
}
