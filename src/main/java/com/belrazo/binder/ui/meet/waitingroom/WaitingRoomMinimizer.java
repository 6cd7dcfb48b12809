/*
 * Holds process-wide waiting-room state in a lazily created singleton. That state is a small
 * floating overlay window that stands in for the closed waiting screen, plus a ten-minute timer
 * that ends the wait. show adds the overlay with the fragment's arguments. Tapping the overlay
 * removes it and reopens WaitingRoomFragment with those arguments. startTimeout and cancelTimeout
 * share the handler field, which is null whenever no timer is pending. When the timer fires, it
 * leaves the meet and tells the registered listener that the host is not available.
 */
package com.belrazo.binder.ui.meet.waitingroom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetError;

public class WaitingRoomMinimizer {

    /**
     * Declared volatile so that other threads reading it in getInstance see a fully built object.
     */
    private static volatile WaitingRoomMinimizer instance = null;
    private View minimizedView;
    private Bundle arguments;
    private Handler handler;
    private WaitingTimeoutListener listener;

    private ImageView minimizedStatusImage;
    private WindowManager windowManager;

    private WaitingRoomMinimizer() {

    }

    /**
     * Uses double-checked locking: the first check avoids locking once the instance exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public static WaitingRoomMinimizer getInstance() {
        if(instance == null) {
            synchronized(WaitingRoomMinimizer.class) {
                if(instance == null) {
                    instance = new WaitingRoomMinimizer();
                }
            }
        }
        return instance;
    }

    public void cancelTimeout() {
        if(handler != null) {
            // Removing every pending message drops the timeout runnable. Clearing handler then
            // lets a later startTimeout arm a new timer.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void show(Bundle args) {
        arguments = args;
        WindowManager.LayoutParams layoutParams;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows, while
        // earlier versions use TYPE_SYSTEM_ALERT. Both branches build the same 60 by 60 dp,
        // translucent window that takes no key focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                ToastUtil.dpToPx(BinderSdkController.getAppContext(), 60.0F),
                ToastUtil.dpToPx(BinderSdkController.getAppContext(), 60.0F),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(ToastUtil.dpToPx(BinderSdkController.getAppContext(), 60.0F), ToastUtil.dpToPx(BinderSdkController.getAppContext(), 60.0F),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        // Pins the overlay to the top right corner of the screen.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        minimizedView = LayoutInflater.from(BinderSdkController.getAppContext()).inflate(R.layout.layout_waiting_room_minimize, null);
        minimizedStatusImage = (ImageView) minimizedView.findViewById(R.id.waiting_room_minimize_status);
        minimizedStatusImage.setImageResource(R.drawable.waiting);
        // The stored arguments, including any binder saved by the fragment, are what the reopened
        // fragment uses to pick its state.
        minimizedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                ToastUtil.startStackActivityWithFragment(BinderSdkController.getAppContext(), NavigationHelper.getActivityClass(8),
                        WaitingRoomFragment.class.getName(), arguments);
            }
        });
        // The window manager is fetched once and reused for every later show and hide.
        if(windowManager == null) {
            windowManager = (WindowManager) BinderSdkController.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager.addView(minimizedView, layoutParams);
    }

    public void hide() {
        try {
            // Clearing minimizedView after removal makes a second hide do nothing. Any exception
            // from removeView is swallowed.
            if(windowManager != null && minimizedView != null) {
                windowManager.removeView(minimizedView);
                minimizedView = null;
            }
        } catch(Exception e) {}
    }

    public void startTimeout() {
        // Only one timer runs at a time. A call while one is pending does nothing. The delay is
        // 1000 * 60 * 10 = 600000 ms, or ten minutes.
        if(handler == null) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The result of leaving is ignored. The listener is told either way.
                    LiveMeetManager.getInstance().leaveMeetSafely(new Callback<Void>() {
                        @Override
                        public void onCompleted(Void unused) {

                        }

                        @Override
                        public void onFailed(MeetError meetError) {

                        }
                    });
                    if(listener != null) {
                        listener.onHostNotAvailable();
                    }
                }
            }, 1000 * 60 * 10);
        }
    }

    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    public void setListener(WaitingTimeoutListener listener) {
        this.listener = listener;
    }

    public interface WaitingTimeoutListener {
        void onHostNotAvailable();
    }
}
