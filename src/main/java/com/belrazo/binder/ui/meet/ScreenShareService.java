/*
 * Holds a MediaProjection for screen sharing inside a foreground service. Starting the service
 * with a result code and data intent (API 21 and up) posts a "screen is sharing" notification and
 * turns those extras into a projection. Components that bind get the service instance through
 * LocalBinder and read the projection with getMediaProjection.
 */
package com.belrazo.binder.ui.meet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class ScreenShareService extends Service {

    private MediaProjection mediaProjection;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder, and every one of them leads to this same service
        // instance.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        Log.i("ScreenShareService", "onCreate()");
        super.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        Log.i("ScreenShareService", "onDestroy()");
        super.onDestroy();
        // Removes the foreground notification when the service is destroyed.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ScreenShareService", "onStartCommand() intent={}", intent);

        // Below API 21 the command does nothing, so mediaProjection stays null and no notification
        // is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showForegroundNotification();
            if (intent != null) {
                // A missing result_code extra is read as RESULT_OK; data comes from the "data"
                // extra, meaning the projection is built from whatever the starter passes in.
                int resultCode = intent.getIntExtra("result_code", Activity.RESULT_OK);
                Intent data = intent.getParcelableExtra("data");
                mediaProjection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
            }
        }

        // START_STICKY lets the system restart the service with a null intent; the notification is
        // shown again, but mediaProjection is not set from that restart.
        return START_STICKY;
    }

    private void showForegroundNotification() {
        final String CHANNEL_ID = BinderSdkController.getAppPackageName() + "$meet";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        Intent dummyIntent = new Intent();
        // The content intent wraps an empty Intent with request code 0 and no flags.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, dummyIntent, 0));
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.mx_notification_small_icon);
        builder.setColor(BrandingManager.getInstance().getBrandingColor());
        builder.setContentText(getString(R.string.screen_is_sharing));
        builder.setWhen(System.currentTimeMillis());
        // Casting the millisecond clock to int keeps only its low 32 bits, so the id changes on
        // each call and can be negative.
        int id = (int) System.currentTimeMillis();
        Notification n = builder.build();
        // Assigning defaults replaces any earlier default flags with sound only.
        n.defaults = Notification.DEFAULT_SOUND;
        startForeground(id, n);
    }

    /**
     * Returns null until a start command with an intent has run on API 21 or higher.
     */
    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public class LocalBinder extends Binder {
        public ScreenShareService getService() {
            return ScreenShareService.this;
        }
    }
}
