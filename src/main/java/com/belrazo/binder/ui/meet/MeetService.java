/*
 * A started, not bound, service that stays in the foreground while a meet runs and announces its
 * own start and end on the default event holder. onCreate registers the service, posts event 146
 * and shows an ongoing notification whose tap opens a meet activity. onDestroy posts event 147 and
 * unregisters. Sending the END_MEET action through startService is what stops it.
 */
package com.belrazo.binder.ui.meet;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrazo.binder.base.TranslatingResources;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class MeetService extends Service {
    private static final String TAG = MeetService.class.getSimpleName();

    private Resources wrappedResources;

    @Override
    public Resources getResources() {
        // While wrappedResources is null, each call wraps the base resources in a new
        // TranslatingResources.
        return wrappedResources == null ? new TranslatingResources(super.getResources())
                : wrappedResources;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients can only start and stop this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");

        // Registration comes before the start event is posted, and in onDestroy unregistering
        // comes after the stop event is posted.
        DefaultHolders.getDefaultHolder().register(this);

        PayloadHolder holder = new PayloadHolder(146);
        DefaultHolders.getDefaultHolder().post(holder);

        // foreground notification shown while the meet is in progress
        final String CHANNEL_ID = BinderSdkController.getAppPackageName() + "$meet";
        // The channel id is the app package plus "$meet", for example "com.example.app$meet", the
        // same id ScreenShareService uses.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setPriority(-1);
        builder.setCategory("service");
        builder.setSmallIcon(R.drawable.mx_notification_small_icon);
        builder.setColor(BrandingManager.getInstance().getBrandingColor());
        builder.setContentTitle(getString(R.string.mx_notification_title));
        builder.setContentText(getString(R.string.Meet_In_Progress));
        // Tapping the notification opens the activity NavigationHelper maps to 4, with an extra
        // flag marking that it came from this notification; FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing matching PendingIntent.
        Intent notifyIntent = new Intent(this, NavigationHelper.getActivityClass(4));
        notifyIntent.putExtra("meet_foreground_notification", true);
        PendingIntent app = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(app);
        Notification notification = builder.build();
        // The fixed id -1001 keeps repeated foreground calls on this one notification.
        super.startForeground(-1001, notification);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();

        PayloadHolder holder = new PayloadHolder(147);
        DefaultHolders.getDefaultHolder().post(holder);

        DefaultHolders.getDefaultHolder().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand(), intent={}", intent);

        // Only this action stops the service; a null intent, as in a system restart, or any other
        // action just falls through to the default result.
        if (intent != null && "belrazo.intent.action.END_MEET".equals(intent.getAction())) {
            super.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved()");
    }
}
