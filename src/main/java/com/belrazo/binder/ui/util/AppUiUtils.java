/*
 * Static helpers for the UI layer: soft keyboard and window control, device, process and
 * connectivity checks, date and duration formatting, alert dialogs for network and file errors,
 * bitmap and file I/O, drawable tinting, and showing date and time pickers. Most methods stand
 * alone and query system services or resources on every call, so each result reflects the moment
 * of the call. The only shared state is savedOrientation: lockOrientation (directly or through
 * setRecordingMode) writes it when locking and reads it back when unlocking, so a lock call should
 * come before its matching unlock. The network checks return a result and also show an alert
 * themselves when they fail.
 */
package com.belrazo.binder.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.mepsdk.data.MEPSettings;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class AppUiUtils {
    private static final String TAG = "a";
    /**
     * Orientation passed back to setRequestedOrientation when lockOrientation unlocks. It is one
     * static slot shared by every activity in the process, so a lock in one activity overwrites
     * the value saved for another.
     */
    private static int savedOrientation;

    static {
        // -1 is ActivityInfo's unspecified orientation, so an unlock with no earlier lock lets the
        // system choose the orientation again.
        savedOrientation = -1;
    }

    public static void hideSoftKeyboard(Context context, View rootView) {
        if (!(context == null || rootView == null)) {
            // The window token of rootView identifies the window whose keyboard is hidden, so any
            // view attached to that window works. Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS,
            // which hides the keyboard unless it was shown with SHOW_FORCED.
            Log.d(TAG, "hideSoftKeyboard()");
            ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(
                    rootView.getWindowToken(), 2);
        }
    }

    public static void showSoftKeyboard(Context context, View target) {
        // Flag 1 is InputMethodManager.SHOW_IMPLICIT, a request the system may decline. A null
        // context or target makes this a no-op.
        if (!(context == null || target == null)) {
            ((InputMethodManager) context.getSystemService("input_method")).showSoftInput(target, 1);
        }
    }

    public static String formatTime(long sec) {
        return DateTimeUtil.formatRelativeDateOptional(sec, false);
    }

    public static int getTimeFormatFlag(Context context) {
        // Returns a DateUtils flag chosen from the user's system clock setting: 64 is
        // FORMAT_12HOUR and 128 is FORMAT_24HOUR. formatDateTimeFull ORs it into its own flags.
        int flags = 64;
        if (DateFormat.is24HourFormat(context)) {
            flags = 128;
        }
        return flags;
    }

    public static boolean isNightMode(Context context) {
        // 48 is Configuration.UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES, so an undefined
        // night mode (0) counts as day.
        return (context.getResources().getConfiguration().uiMode & 48) == 32;
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    public static int[] getScreenSize(Context context) {
        // getSize fills in the display size for the current rotation, so index 0 is the width and
        // index 1 the height as the screen is held right now.
        Point point = new Point();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getSize(point);
        return new int[]{point.x, point.y};
    }

    public static boolean isAcraProcess(Context context) {
        int pid = android.os.Process.myPid();
        // Scans the running processes for this process's pid, and the first match decides. A
        // missing or empty process name counts as not being the ":acra" process. For example, a
        // process named "pkg:acra" gives true and the main process "pkg" gives false.
        for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) context
                .getSystemService("activity")).getRunningAppProcesses()) {
            if (process.pid == pid) {
                if (!TextUtils.isEmpty(process.processName) && process.processName.endsWith(
                        ":acra")) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public static boolean isUiFeatureEnabled(Context context) {
        // Returns true while ForegroundTracker reports the app as in the background, and false
        // while it is in the foreground.
        return ForegroundTracker.getInstance(context).isInBackground();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        // getActiveNetworkInfo yields null when no network is active. Only the CONNECTED state
        // counts, so a network that is still CONNECTING returns false.
        if (networkInfo == null) {
            return false;
        }
        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    public static final boolean isPhone(Context context) {
        if (context == null) {
            return false;
        }
        // Any non-null context that isTablet reports as a tablet is not a phone, so this inherits
        // isTablet's early true when MeetConfigManager is ready.
        return !isTablet(context);
    }

    public static boolean isInCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        if (tm == null) {
            return false;
        }
        int state = tm.getCallState();
        // Call state 2 is TelephonyManager.CALL_STATE_OFFHOOK and 1 is CALL_STATE_RINGING, so both
        // an active call and a ringing call count. The idle state (0) does not.
        return state == 2 || state == 1;
    }

    public static boolean isKeepAliveProcess(Context context) {
        int pid = android.os.Process.myPid();
        // The current process qualifies when its name ends with ":remote", ":keep" or ":channel".
        // An empty name, any other suffix, or a pid missing from the list returns false.
        for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) context
                .getSystemService("activity")).getRunningAppProcesses()) {
            if (process.pid == pid) {
                if (!TextUtils.isEmpty(process.processName)) {
                    if (!process.processName.endsWith(":remote") && !process.processName.endsWith(
                            ":keep")) {
                        if (!process.processName.endsWith(":channel")) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public static boolean isSiteNameEnabled(Context context) {
        // The resource is looked up by name at run time. An identifier of 0 means no such bool
        // resource exists, so FlagManager is never asked and the result is false. Otherwise the
        // resource id itself is the key passed to FlagManager.
        int identifier = context.getResources().getIdentifier("enable_site_name", "bool", context.getPackageName());
        if (identifier != 0 && FlagManager.getInstance().isEnabled(identifier)) {
            return true;
        }
        return false;
    }

    public static boolean isNotificationServiceRunning(Context context) {
        // At most 30 running services are examined, so a match beyond that count is not seen. The
        // match is on the exact class name of MXRemoteNotificationService.
        List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) context
                .getSystemService("activity")).getRunningServices(30);
        if (runningServices.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
            if (serviceInfo.service.getClassName().equals(MXRemoteNotificationService.class
                    .getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRingerOn(Context context) {
        int ringerMode = ((AudioManager) context.getSystemService("audio")).getRingerMode();
        Log.d(TAG, "isRingerOn(), ringerMode={}", ringerMode);
        // Ringer mode 2 is AudioManager.RINGER_MODE_NORMAL, so vibrate (1) and silent (0) both
        // give false here.
        return ringerMode == 2;
    }

    public static boolean isVibrateOn(Context context) {
        int ringerMode = ((AudioManager) context.getSystemService("audio")).getRingerMode();
        Log.d(TAG, "isVibrateOn(), ringerMode={}", ringerMode);
        // Mode 1 is AudioManager.RINGER_MODE_VIBRATE, so normal (2) and silent (0) both give
        // false.
        return ringerMode == 1;
    }

    @TargetApi(23)
    public static boolean canDrawOverlays(Context context) {
        // Below API 23 this returns true without asking. From API 23 on, the answer comes from
        // Settings.canDrawOverlays.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            return false;
        }
        return true;
    }

    public static final boolean isTablet(Context context) {
        boolean tablet = false;
        if (context == null) {
            return false;
        }
        // When MeetConfigManager reports ready, the device counts as a tablet before the is_tablet
        // resource is read. Otherwise the resource decides, and its value can differ per resource
        // configuration qualifier.
        if (MeetConfigManager.isReady()) {
            return true;
        }
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            tablet = true;
        }
        return tablet;
    }

    public static String formatRelativeDateTime(Context context, long millis) {
        // Today's date shows only the time. 527105 sets FORMAT_ABBREV_ALL and FORMAT_SHOW_TIME
        // plus the noon, midnight and AM/PM styling bits, with no date bit.
        if (DateUtils.isToday(millis)) {
            return DateUtils.formatDateTime(context, millis, 527105);
        }
        // Dates that are neither yesterday nor tomorrow use 527125, which adds FORMAT_SHOW_DATE
        // and FORMAT_SHOW_YEAR (16 + 4) to the today flags. Because both checks compare days only
        // within one month, the last day of the previous month, seen on the first of a month,
        // takes this path.
        if (!isYesterday(millis) && !isTomorrow(millis)) {
            return DateUtils.formatDateTime(context, millis, 527125);
        }
        // Yesterday and tomorrow use a minimum resolution of one day (86,400,000 ms) and a
        // one-week transition (604,800,000 ms). 262144 is FORMAT_ABBREV_RELATIVE, so the text is a
        // relative day label followed by the time.
        return DateUtils.getRelativeDateTimeString(context, millis, 86400000L, 604800000L, 262144)
                .toString();
    }

    // Compares only within the same month of the same year.
    private static boolean isTomorrow(long millis) {
        Time time = new Time();
        time.set(millis);
        int year = time.year;
        int month = time.month;
        // previousDay is the given date's day minus one. When it equals today's day, the given
        // date is tomorrow. For example, given the 15th while today is the 14th of the same month
        // and year, 14 == 14 gives true.
        int previousDay = time.monthDay - 1;
        time.setToNow();
        return year == time.year && month == time.month && previousDay == time.monthDay;
    }

    // Compares only within the same month of the same year.
    private static boolean isYesterday(long millis) {
        Time time = new Time();
        time.set(millis);
        int year = time.year;
        int month = time.month;
        // For example, given the 9th while today is the 10th of the same month and year, 9 + 1 ==
        // 10 gives true.
        int monthDay = time.monthDay;
        time.setToNow();
        return year == time.year && month == time.month && monthDay + 1 == time.monthDay;
    }

    public static boolean isActivityInTasks(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> runningTasks;
        try {
            // Returns at most 30 tasks. Any exception is printed and treated as no tasks, so the
            // method returns false.
            runningTasks = activityManager.getRunningTasks(30);
        } catch (Exception e) {
            e.printStackTrace();
            runningTasks = null;
        }
        if (runningTasks != null && runningTasks.size() > 0) {
            for (ActivityManager.RunningTaskInfo task : runningTasks) {
                // Only the root activity of each task is compared, so an activity higher up in a
                // task's stack is not found. The full class name must match exactly.
                if (task.baseActivity.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showSoftInputAlways(Activity activity) {
        if (activity != null) {
            // 4 = SOFT_INPUT_STATE_ALWAYS_VISIBLE
            activity.getWindow().setSoftInputMode(4);
        }
    }

    public static String formatDuration(long millis) {
        return DateTimeUtil.formatRelativeTimeFull(millis, false, false);
    }

    public static boolean isValidUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.matches(
                "^(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,}(:[0-9]{1,5})?(\\/.*)?$");
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Get image rotation of captured  image.
     */
    public static int getImageRotation(String imagePath) {
        int orientation = 0;
        try {
            // ExifInterface throws IOException when the file cannot be read. That is logged and 0
            // is returned, the same value as for an image with no rotation.
            orientation = exifToDegrees(new ExifInterface(imagePath));
        } catch (IOException ex) {
            Log.e(TAG, "Error when read piacture", ex);
        }
        return orientation;
    }

    public static boolean isGifFile(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return false;
        }
        // The content type is passed through MimeUtil.getMimeType, and the result is compared with
        // "image/gif" using InputValidator.isEqual.
        return InputValidator.isEqual("image/gif", MimeUtil.getMimeType(contentType));
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        if (TextUtils.isEmpty(packagename)) {
            return false;
        }
        try {
            // Flag 1 is PackageManager.GET_ACTIVITIES. A package that is not installed throws
            // NameNotFoundException, which is printed and gives false.
            if (pm.getPackageInfo(packagename, 1) != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Locking (lock true) stores savedOrientation for a later unlock (lock false), which passes it
     * back to setRequestedOrientation. A null activity does nothing in either direction.
     */
    public static void lockOrientation(boolean lock, Activity activity) {
        if (activity != null) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (lock) {
                // -1 is SCREEN_ORIENTATION_UNSPECIFIED, so -1 is saved for the unlock and the
                // activity is pinned to the side it shows now. Configuration orientation 2
                // (landscape) gives 6, SCREEN_ORIENTATION_SENSOR_LANDSCAPE; anything else gives 7,
                // SCREEN_ORIENTATION_SENSOR_PORTRAIT, so the screen can still flip 180 degrees.
                if (activity.getRequestedOrientation() == -1) {
                    savedOrientation = activity.getRequestedOrientation();
                    if (orientation == 2) {
                        activity.setRequestedOrientation(6);
                        return;
                    } else {
                        activity.setRequestedOrientation(7);
                        return;
                    }
                }
                // When the activity already requests a fixed orientation, it is left unchanged.
                // The current configuration orientation (1 for portrait, 2 for landscape) is
                // stored as the value the unlock will pass to setRequestedOrientation.
                savedOrientation = orientation;
                return;
            }
            // Unlocking applies whatever the last lock stored, or -1 if no lock has happened since
            // the class loaded.
            activity.setRequestedOrientation(savedOrientation);
        }
    }

    public static int exifToDegrees(ExifInterface exifInterface) {
        // A missing tag defaults to 1, the normal orientation. 3 is EXIF rotate 180, 6 is rotate
        // 90 and 8 is rotate 270. The mirrored values 2, 4, 5 and 7 fall to the default and give
        // 0, like an untagged image.
        int orientation = exifInterface.getAttributeInt("Orientation", 1);
        switch (orientation) {
            case 3:
                return 180;
            case 6:
                return 90;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    public static boolean isContentTypeAccepted(ChatContent content) {
        boolean isAcceptable = true;
        // With no MEP settings, or when getBinderIds returns null, all content is accepted. Once
        // that list exists, the content's extension must equal one entry, ignoring case, so an
        // empty list or a null extension rejects. For example, a list ["pdf", "png"] with
        // extension "PDF" gives true, and "doc" gives false.
        MEPSettings settings = MeetFeatures.getMepSdkData();
        if (settings != null) {
            List<String> allowedTypes = settings.getBinderIds();
            String actualType = content.getExtension();
            Log.i(TAG, "isContentTypeAccepted: allowedTypes={}, actual={}", allowedTypes,
                    actualType);
            if (allowedTypes != null) {
                isAcceptable = false;
                for (String type : allowedTypes) {
                    if (actualType != null && actualType.equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        }
        return isAcceptable;
    }

    public static String formatDate(Context context, long millis) {
        int now2;
        Time time = new Time();
        time.set(millis);
        Time today = new Time();
        today.setToNow();
        // 524308 is FORMAT_ABBREV_ALL with FORMAT_SHOW_DATE and FORMAT_SHOW_YEAR. 524304 drops the
        // year bit, so a date in the current year shows no year. Only the year is compared, so 1
        // January of next year shows its year while 31 December of this year does not.
        if (time.year != today.year) {
            now2 = 524308;
        } else {
            now2 = 524304;
        }
        return DateUtils.formatDateTime(context, millis, now2);
    }

    public static String formatDateWithTime(Context context, long millis, boolean withTime) {
        int now2;
        Time ctime = new Time();
        ctime.set(millis);
        Time today = new Time();
        today.setToNow();
        // There are three tiers. Another year uses 527124, an abbreviated date with the year. The
        // same year but another day uses 527120, the date without the year. The same day uses
        // 527105, which sets FORMAT_SHOW_TIME and no date bit, so today's entry shows the time
        // even when withTime is false.
        if (ctime.year != today.year) {
            now2 = 527124;
        } else if (ctime.yearDay != today.yearDay) {
            now2 = 527120;
        } else {
            now2 = 527105;
        }
        if (withTime) {
            // ORing in 17 sets FORMAT_SHOW_TIME (1) and FORMAT_SHOW_DATE (16). This adds the time
            // to the two older tiers and adds the date to today's.
            now2 |= 17;
        }
        return DateUtils.formatDateTime(context, millis, now2);
    }

    public static boolean checkNetworkAvailable(Context context) {
        if (isNetworkConnected(context)) {
            return true;
        }
        // The method returns at once. The alert only informs: its OK callback does nothing, and
        // the caller learns the outcome from the false return.
        MXAlertDialog.showAlert(context, context.getString(R.string.No_Internet_Connection),
                context.getString(R.string.Please_try_again_once_you_have_a_network_connection),
                R.string.OK, new MXAlertDialog.ActionCallback() {
                    @Override
                    public void onAction() {
                    }
                });
        return false;
    }

    public static boolean isConnectedToServer(Context context) {
        // Checks the device network first, then the SDK connection. Each failing step shows its
        // own alert and stops, so at most one alert appears per call.
        if (!checkNetworkAvailable(context)) {
            return false;
        }
        if (isConnectedOrShowAlert(context)) {
            return true;
        }
        return false;
    }

    public static void showUnexpectedErrorDialog(Context context,
                                                 final MXAlertDialog.ActionCallback callback) {
        MXAlertDialog.showAlert(context, context.getString(R.string.Something_went_wrong),
                context.getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue),
                R.string.OK, callback);
    }

    public static void showNoInternetDialog(Context context,
                                            DialogInterface.OnClickListener buttonListener) {
        // Passing 0 as the negative button text makes showAlertDialog skip that button. Cancelable
        // false means only the Dismiss button closes the dialog.
        showAlertDialog(context, R.string.No_Internet_Connection,
                R.string.Please_try_again_once_you_have_a_network_connection, R.string.Dismiss,
                buttonListener, 0, null, false);
    }

    public static boolean isWifiConnected() {
        boolean result = false;
        // Uses the application context from BinderSdkController rather than a caller's context.
        // Type 1 is ConnectivityManager.TYPE_WIFI, and a device without Wi-Fi yields null and so
        // false.
        NetworkInfo info = ((ConnectivityManager) BinderSdkController.getAppContext()
                .getSystemService("connectivity")).getNetworkInfo(1);
        if (info != null) {
            result = info.isConnected();
        }
        return result;
    }

    /**
     * Invoked by showNoInternetWithRetry when the user taps Retry.
     */
    public interface RetryCallback {
        void onRetry();
    }

    private static boolean isConnectedOrShowAlert(Context context) {
        boolean isConnected = false;
        // Connection is judged by the SDK's own state, not by the device network. Any state other
        // than CONNECTED shows the same no-connection alert as checkNetworkAvailable.
        if (SdkHolder.getSdk().getConnectionState() == BinderSdkApi.ConnectionState.CONNECTED) {
            isConnected = true;
        }
        if (!isConnected) {
            MXAlertDialog.showAlert(context, context.getString(R.string.No_Internet_Connection),
                    context.getString(R.string.Please_try_again_once_you_have_a_network_connection),
                    R.string.OK, new MXAlertDialog.ActionCallback() {
                    @Override
                    public void onAction() {
                    }
                }
            );
        }
        return isConnected;
    }

    public static boolean showNoInternetWithRetry(Context context, final RetryCallback callback) {
        // When the device reports a connected network, this returns true with no dialog. The
        // callback runs only after a Retry tap.
        if (isNetworkConnected(context)) {
            return true;
        }
        MXAlertDialog.showConfirm(context, context.getString(R.string.No_Internet_Connection),
                context.getString(R.string.Please_try_again_once_you_have_a_network_connection),
                R.string.Retry, R.string.Dismiss, new MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Posting defers onRetry until the confirm click handling has returned.
                        // new Handler() binds to the looper of the thread running onConfirm. With
                        // a null callback, Retry only closes the dialog.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onRetry();
                                }
                            }
                        });
                    }

                    @Override
                    public void onAction() {
                    }
                });
        return false;
    }

    public static void showNoInternetAlert(Context context,
                                           final MXAlertDialog.ActionCallback callback) {
        // Same title and message as the checkNetworkAvailable alert, but the caller's callback
        // runs when OK is tapped.
        MXAlertDialog.showAlert(context, context.getString(R.string.No_Internet_Connection),
                context.getString(R.string.Please_try_again_once_you_have_a_network_connection),
                R.string.OK, callback);
    }

    public static void showNetworkErrorDialog(Context context, boolean isNetworkError,
                                              DialogInterface.OnClickListener retryListener,
                                              DialogInterface.OnClickListener dismissListener) {
        // isNetworkError chooses the title and message pair. Retry and Dismiss are both always
        // shown, and the dialog cannot be cancelled, so the user must tap one of the two buttons.
        int i = R.string.Something_went_wrong;
        AlertDialog.Builder builder = new AlertDialogBuilder(context);
        if (isNetworkError) {
            i = R.string.No_Internet_Connection;
        }
        builder.setTitle(context.getString(i));
        if (isNetworkError) {
            i = R.string.Please_try_again_once_you_have_a_network_connection;
        } else {
            i = R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue;
        }
        builder.setMessage(context.getString(i));
        builder.setNegativeButton(R.string.Dismiss, dismissListener);
        builder.setPositiveButton(R.string.Retry, retryListener);
        builder.setCancelable(false);
        builder.show();
    }

    public static String formatDateTimeFull(Context context, long time) {
        // 524309 is FORMAT_ABBREV_ALL with FORMAT_SHOW_DATE, FORMAT_SHOW_YEAR and
        // FORMAT_SHOW_TIME. getTimeFormatFlag adds 12- or 24-hour time according to the user's
        // setting.
        return DateUtils
                .formatDateTime(context, time, getTimeFormatFlag(context) | 524309);
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY, so only activities that accept the default
        // category count. A single match is enough for true.
        return context.getPackageManager()
                .queryIntentActivities(intent, 65536).size() <= 0 ? false : true;
    }

    public static ArrayAdapter<String> createChoiceAdapter(Context context,
                                                           SparseIntArray itemMap) {
        // A checkedId of -1 highlights no row, unless the map has a key of -1.
        return createChoiceAdapter(context, itemMap, -1);
    }

    public static ArrayAdapter<String> createChoiceAdapter(Context context, SparseIntArray itemMap,
                                                           final int checkedId) {
        // Keys of itemMap become item ids, and values are string resource ids turned into labels.
        // Both are read by index, and SparseIntArray keeps its keys in ascending order, so row i
        // carries key i and that key's label.
        int size = itemMap.size();
        final int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            ids[i] = itemMap.keyAt(i);
        }
        // 17367043 is android.R.layout.simple_list_item_1. 16908308, used below, is
        // android.R.id.text1, the TextView inside that layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                17367043) {
            @Override
            public long getItemId(int position) {
                return (long) ids[position];
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(16908308);
                // Rows are reused through convertView, so the else branch resets the text to
                // opaque black (-16777216 is 0xFF000000) rather than leaving a reused row in the
                // danger color.
                if (checkedId == getItemId(position)) {
                    tv.setTextColor(BinderSdkController.getColor2(R.color.mxColorDanger));
                } else {
                    tv.setTextColor(-16777216);
                }
                return view;
            }
        };
        for (int i2 = 0; i2 < size; i2++) {
            adapter.add(context.getString(itemMap.valueAt(i2)));
        }
        return adapter;
    }

    public static String copyRawResToFile(Context context, int resId, String fileName,
                                          String childFolder) {
        String str = TAG;
        Object[] objArr = new Object[3];
        objArr[0] = Integer.valueOf(resId);
        objArr[1] = fileName;
        objArr[2] = childFolder;
        Log.d(str, "copyRawResTo(), resId={}, extension={}, folderName={}", objArr);
        File fileFolder = context.getFilesDir();
        // Returns null only when the files directory is missing or fileName is empty. For example,
        // fileName "tone.ogg" with childFolder "sounds" gives filesDir/sounds/tone.ogg; an empty
        // childFolder puts the file directly in filesDir.
        if (!fileFolder.exists() || TextUtils.isEmpty(fileName)) {
            return null;
        }
        StringBuffer filePath = new StringBuffer();
        filePath.append(fileFolder.getAbsolutePath());
        if (!TextUtils.isEmpty(childFolder)) {
            filePath.append(File.separator).append(childFolder);
        }
        filePath.append(File.separator).append(fileName);
        File file = new File(filePath.toString());
        // An existing file is left as it is, so a changed raw resource does not replace an earlier
        // copy. FileUtils.copyInputStreamToFile creates missing parent folders. A copy failure is
        // printed, and the path is still returned even if no file was written.
        if (!file.exists()) {
            try {
                FileUtils.copyInputStreamToFile(context.getResources().openRawResource(resId), file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    public static void showAlertDialog(Context context, String title, String message, int posBtnTxt,
                                       DialogInterface.OnClickListener posBtnListener, int negBtnTxt,
                                       DialogInterface.OnClickListener negBtnListener) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        // An empty title or message is left out, and a button text of 0 omits that button, so
        // passing 0 for both buttons gives a dialog with no buttons. Unlike the int overload, this
        // overload makes no setCancelable call.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (posBtnTxt != 0) {
            builder.setPositiveButton(posBtnTxt, posBtnListener);
        }
        if (negBtnTxt != 0) {
            builder.setNegativeButton(negBtnTxt, negBtnListener);
        }
        builder.show();
    }

    public static void showAlertDialog(Context context, int title, int message, int posBtnTxt,
                                       DialogInterface.OnClickListener posBtnListener, int negBtnTxt,
                                       DialogInterface.OnClickListener negBtnListener,
                                       boolean cancelable) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        // Each resource id of 0 is skipped, so passing 0 for the title or message leaves it out.
        if (title != 0) {
            builder.setTitle(title);
        }
        if (message != 0) {
            builder.setMessage(message);
        }
        if (posBtnTxt != 0) {
            builder.setPositiveButton(posBtnTxt, posBtnListener);
        }
        if (negBtnTxt != 0) {
            builder.setNegativeButton(negBtnTxt, negBtnListener);
        }
        builder.setCancelable(cancelable);
        builder.show();
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static void requestOverlayPermission(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // Only on API 23 and later, and only when the permission is missing, this opens the system
        // overlay permission screen for this app. The result reaches the fragment's
        // onActivityResult with request code 109. Failures, such as no activity handling the
        // intent, are logged.
        if (isMarshmallowOrLater()) {
            try {
                if (!Settings.canDrawOverlays(fragment.getContext())) {
                    fragment.startActivityForResult(new Intent(
                            "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                            Uri.parse("package:" + BinderSdkController.getAppPackageName())), 109);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error call SYSTEM_ALERT_WINDOW activity", e);
            }
        }
    }

    public static StateListDrawable createPressedStateDrawable(Drawable normalDrawable,
                                                               Drawable pressedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state. The pressed entry (16842919 is android.R.attr.state_pressed) must therefore be
        // added first, or it would never be chosen.
        stateListDrawable.addState(new int[]{16842919}, pressedDrawable);
        stateListDrawable.addState(new int[0], normalDrawable);
        return stateListDrawable;
    }

    public static ColorStateList createColorStateList(Context context, int defaultColor,
                                                      int pressedColor) {
        // The same first-match rule applies: the pressed set comes before the empty catch-all set.
        // The colors array lines up with the state sets by index.
        return new ColorStateList(
                new int[][]{new int[]{16842919}, new int[0]},
                new int[]{pressedColor, defaultColor});
    }

    public static Bitmap decodeBase64Bitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        // Everything up to and including the first comma is dropped, which removes a data URI
        // header. With no comma, indexOf gives -1, so the whole string is decoded. Base64 flag 0
        // is DEFAULT, and bytes that are not an image make decodeByteArray return null.
        String base64Data = base64.substring(base64.indexOf(",") + 1);
        byte[] decodedString = Base64.decode(base64Data, 0);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Clears references throughout a view tree. Background callbacks and ImageView drawables are
     * cleared, then children are processed depth first before removeAllViews detaches them.
     */
    public static void recycleView(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            // AdapterView and the other class tested here are neither descended into nor emptied.
            // AdapterView throws UnsupportedOperationException from removeAllViews.
            boolean isAdapterView = view instanceof AdapterView
                    || (view instanceof it.sephiroth.android.library.widget.a_2);
            if ((view instanceof ViewGroup) && !isAdapterView) {
                int i = 0;
                while (i < ((ViewGroup) view).getChildCount()) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    recycleView(child);
                    i++;
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static String saveImageFromIntent(Context context, Intent intent) {
        OutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(intent.getData());
            // The stream is decoded through BitmapUtils.decodeSampledStream with 1024 and 768 as
            // its size arguments. A null result returns null and writes nothing.
            Bitmap finalBitmap = BitmapUtils.decodeSampledStream(inputStream, 1024, 768, false);
            if (finalBitmap == null) {
                Log.w(TAG, "getPathForAnnotationImage: cannot decode as bitmap!");
                return null;
            }
            // A random UUID name gives every saved image a new file, so earlier saves are never
            // overwritten. PNG is lossless and ignores the quality value of 100.
            String path = BinderSdkController.getStorageDir() + "/" +
                    UUID.randomUUID().toString() + ".png";
            fileOutputStream = new FileOutputStream(path);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            // The bitmap is recycled once it is written, since only the path leaves this method.
            finalBitmap.recycle();
            return path;
        } catch (IOException e) {
            Log.e(TAG, "Error when pick image", e);
            return null;
        } finally {
            // finally closes whichever streams were opened, including after the early null return.
            // Failures from close are ignored.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static String getWeekdayName(int weekDay) {
        if (weekDay < 1 || weekDay > 7) {
            return null;
        }
        // getWeekdays() is indexed from 1 (Calendar.SUNDAY) to 7 (Calendar.SATURDAY), with an
        // empty entry at 0 that the range check keeps out. Names follow the default locale, so 1
        // gives that locale's name for Sunday.
        return DateFormatSymbols.getInstance().getWeekdays()[weekDay];
    }

    public static String formatDurationHms(long durationMs) {
        // Integer division drops leftover milliseconds. For example, 3,725,000 ms is 3,725 s,
        // giving 1 hour with 125 s left, then 2 minutes and 5 seconds, formatted as "01:02:05".
        // 59,999 ms gives 59 s and "00:59".
        long seconds = durationMs / 1000;
        long hours = 0;
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= 3600 * hours;
        }
        long minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= 60 * minutes;
        }
        return formatHms(hours, minutes, seconds);
    }

    public static String formatHms(long h, long m, long s) {
        // Hours appear only when positive, so durations under an hour show only minutes and
        // seconds. Each field is padded to two digits but not capped, so 100 hours prints as
        // "100:00:00".
        if (h > 0) {
            return String.format("%02d:%02d:%02d", new Object[]{h, m,
                    Long.valueOf(s)});
        }
        return String.format("%02d:%02d", new Object[]{m, s});
    }

    public static String readStreamToString(InputStream reader) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            // Reads 1 KB at a time until read returns -1, then closes the stream and turns the
            // bytes into text using the platform default charset.
            int length = reader.read(buffer);
            if (length == -1) {
                reader.close();
                return result.toString();
            }
            result.write(buffer, 0, length);
        }
    }

    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "initResources: File not found.", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            // The bitmap is recycled in finally, whether or not the write succeeded, so the caller
            // must not draw or reuse it afterwards. A missing directory or an unwritable file is
            // logged and leaves no file.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void saveBitmapToPath(Bitmap bitmap, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "initResources: File not found.", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            // Behaves like saveBitmapToFile but opens the file by path. The bitmap is likewise
            // recycled in finally.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static boolean isContentSizeAccepted(ChatContent content) {
        boolean isAcceptable = true;
        MEPSettings settings = MeetFeatures.getMepSdkData();
        if (settings != null) {
            long maxSize = settings.getMaxFileSize();
            Log.i(TAG, "isContentSizeAccepted: maxSize={}, actual={}", maxSize,
                    Long.valueOf(content.getSize()));
            // A maxSize of 0 means no limit. For example, maxSize 1,000 accepts sizes up to 1,000
            // and rejects 1,001. With no MEP settings, everything passes.
            if (maxSize != 0 && content.getSize() > maxSize) {
                isAcceptable = false;
            }
        }
        return isAcceptable;
    }

    public static void showDatePicker(Fragment fragment, DatePickerDialog datePickerDlg,
                                      String dialogTag) {
        if (fragment == null) {
            Log.w(TAG, "showDatePickerDlg: invalid fragment!");
        } else if (datePickerDlg instanceof DialogFragment) {
            datePickerDlg.show(fragment.getActivity().getFragmentManager(), dialogTag);
        } else {
            try {
                Class<?> supportDialogClass = Class.forName("androidx.fragment.app.DialogFragment");
                if (supportDialogClass.isInstance(datePickerDlg)) {
                    Class<?> supportFragMgrClass = Class.forName("androidx.fragment.app.FragmentManager");
                    Method showMethod = supportDialogClass.getDeclaredMethod("show",
                            new Class[]{supportFragMgrClass, String.class});
                    showMethod.invoke(datePickerDlg, new Object[]{fragment.getFragmentManager(), dialogTag});
                } else {
                    Log.w(TAG, "showDatePickerDlg: unknown class={}", datePickerDlg);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static void showTimePicker(Fragment fragment, TimePickerDialog timePickerDlg,
                                      String dialogTag) {
        if (fragment == null) {
            Log.w(TAG, "showTimePickerDlg: invalid fragment!");
        } else if (timePickerDlg instanceof DialogFragment) {
            timePickerDlg.show(fragment.getActivity().getFragmentManager(), dialogTag);
        } else {
            try {
                Class<?> supportDialogClass = Class.forName("androidx.fragment.app.DialogFragment");
                if (supportDialogClass.isInstance(timePickerDlg)) {
                    Class<?> supportFragMgrClass = Class.forName("androidx.fragment.app.FragmentManager");
                    Method showMethod = supportDialogClass.getDeclaredMethod("show",
                            new Class[]{supportFragMgrClass, String.class});
                    showMethod.invoke(timePickerDlg, new Object[]{fragment.getFragmentManager(), dialogTag});
                } else {
                    Log.w(TAG, "showTimePickerDlg: unknown class={}", timePickerDlg);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static void showFileErrorDialog(Context context, int error, String contentType) {
        // Codes 150, 160 and 170 share one path that opens the upload-limit dialog with
        // UsageLimits.getUserCloudMax(). 2040 and 2050 show fixed messages. Any other code shows a
        // toast, where 0 is Toast.LENGTH_SHORT. contentType is never read.
        switch (error) {
            case 150:
            case 160:
            case 170:
                BinderSdkController.getInstance().showUploadLimitDialog(UsageLimits.getUserCloudMax());
                return;
            case 2040:
                MXAlertDialog.showMessage(context, context.getString(R.string.malware_detected), null);
                return;
            case 2050:
                MXAlertDialog.showMessage(context, context.getString(R.string.file_not_support), null);
                return;
            default:
                Toast.makeText(context, R.string.Unable_to_access_files, 0).show();
                return;
        }
    }

    public static PopupWindow createCloseSignPopup(Activity activity, View.OnClickListener callback) {
        View view = activity.getLayoutInflater().inflate(R.layout.close_sign_view_menu, null);
        // -2 is WRAP_CONTENT for both sides, and true makes the popup focusable. All three buttons
        // share one listener, which must tell them apart by view id.
        PopupWindow popupWindow = new PopupWindow(view, -2, -2, true);
        ((Button) view.findViewById(R.id.btn_close_and_sign_later)).setOnClickListener(callback);
        ((Button) view.findViewById(R.id.btn_close_and_decline_to_sign)).setOnClickListener(callback);
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(callback);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // ColorDrawable(0) is a fully transparent background. The activity window is dimmed to
        // half alpha and this method never restores it, so the caller must set it back, for
        // example with setWindowAlpha(activity, 1f), when the popup closes.
        setWindowAlpha(activity, 0.5f);
        return popupWindow;
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The alpha applies to the whole activity window: 1 is fully opaque and 0 is fully
        // transparent.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Bitmap.createBitmap throws for a width or height that is not positive, which includes
        // drawables reporting -1 for no intrinsic size. An opacity of -1 is PixelFormat.OPAQUE and
        // picks RGB_565 with no alpha channel; any other opacity uses ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, so a drawable shared with a view keeps
        // these bounds afterwards.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable tintDrawable(Drawable iconRes, int color) {
        if (iconRes == null) {
            return null;
        }
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable icon = DrawableCompat.wrap(iconRes).mutate();
        DrawableCompat.setTint(icon, color);
        return icon;
    }

    public static Drawable tintDrawable(Drawable iconRes, ColorStateList colorList) {
        if (iconRes == null) {
            return null;
        }
        // Unlike the int overload, no mutate call is made before the tint list is set.
        Drawable icon = DrawableCompat.wrap(iconRes);
        DrawableCompat.setTintList(icon, colorList);
        return icon;
    }

    public static void migrateToInternalStorage(Context context, String dataFolder, String legacyPath) {
        Log.i(TAG, "migrateToInternalStorage: data folder: {}, {}", dataFolder, legacyPath);
        File legacyFolder = new File(context.getExternalFilesDir(null), legacyPath);
        File dataDir = new File(dataFolder);
        // legacyPath is resolved under the app's external files directory, while dataFolder is
        // used exactly as given. Nothing happens unless both folders and the legacy lastuser.pb
        // file exist.
        if (legacyFolder.exists() && dataDir.exists()) {
            Log.i(TAG, "migrateToInternalStorage: migrating from {} to {}", legacyFolder, dataDir);
            File lastUserFile = new File(legacyFolder, "lastuser.pb");
            if (lastUserFile.exists()) {
                try {
                    // Only lastuser.pb is copied, and deleting the legacy folder afterwards
                    // removes every other file in it. The delete sits in the same try block, so a
                    // failed copy leaves the legacy folder in place.
                    FileUtils.copyToDirectory(lastUserFile, dataDir);
                    Log.i(TAG, "migrateToInternalStorage: deleting {}", legacyFolder);
                    FileUtils.deleteDirectory(legacyFolder);
                    Log.i(TAG, "migrateToInternalStorage: success");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static List<ResolveInfo> openMailApp(final Context context, View view, String email) {
        try {
            Intent it = new Intent("android.intent.action.SENDTO",
                    Uri.parse("mailto:" + email));
            final PackageManager packagemanger = context.getPackageManager();
            // Lists the activities that handle a mailto SENDTO intent for the given address.
            final List<ResolveInfo> resolveInfos = packagemanger.queryIntentActivities(it, 0);
            if (resolveInfos.size() == 1) {
                try {
                    // With exactly one handler, that package's launch intent is started, which
                    // opens the app's main screen rather than a prefilled message. Exceptions are
                    // printed.
                    Intent launchIntent = packagemanger.getLaunchIntentForPackage(
                            resolveInfos.get(0).activityInfo.packageName);
                    if (launchIntent == null) {
                        Log.i(TAG, "APP not found!");
                    }
                    context.startActivity(launchIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resolveInfos.size() > 1) {
                // With several handlers, a context menu lists each one by its label. Each item's
                // id and order equal its index in the returned list, so the caller can map a
                // selection back to its ResolveInfo. This replaces any context menu listener the
                // view already had.
                view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        if (resolveInfos.size() > 0) {
                            for (int i = 0; i < resolveInfos.size(); i++) {
                                menu.add(1, i, i,
                                        resolveInfos.get(i).activityInfo.loadLabel(context.getPackageManager()));
                            }
                        }
                    }
                });
                view.showContextMenu();
            } else {
                Log.i(TAG, "No Email APP Installed");
            }
            // The list is returned in all three branches, so the caller can see how many handlers
            // exist. Any exception returns null.
            return resolveInfos;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public static int getImageRotation(Context context, Uri imgUri) {
        int orientation = 0;
        try {
            // ExifInterface reads from a content resolver stream here. A failure is logged and
            // gives 0, as in the path overload.
            orientation = exifToDegrees(new ExifInterface(context.getContentResolver().openInputStream(imgUri)));
        } catch (IOException ex) {
            Log.e(TAG, "Error when read piacture", ex);
        }
        return orientation;
    }

    public static int getVersionCode(Context context, int defaultCode) {
        try {
            // defaultCode is returned only when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultCode;
        }
    }

    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle);
        Bitmap rotatedBitmap = null;
        try {
            // createBitmap can return the source itself when the source is immutable and no
            // transform is needed, for example at angle 0; the identity check below keeps the
            // caller's bitmap from being recycled in that case. An OutOfMemoryError is swallowed
            // and the original is returned unrotated.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (rotatedBitmap == null) {
            rotatedBitmap = bitmap;
        }
        // When a new bitmap was created, the source is recycled, so callers must use only the
        // returned bitmap.
        if (bitmap != rotatedBitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

    public static boolean matchesSearch(String lhs, String rhs) {
        if (TextUtils.isEmpty(lhs)) {
            return false;
        }
        if (TextUtils.isEmpty(rhs)) {
            return true;
        }
        // Both strings are lowercased with Locale.ENGLISH. A match needs any one space-separated
        // token of rhs to appear anywhere in lhs. For example, lhs "Team Notes" and rhs "not xyz"
        // match through "not". An empty rhs matches everything, and an empty lhs matches nothing.
        String lowerCase = lhs.toLowerCase(Locale.ENGLISH);
        StringTokenizer tokenizer = new StringTokenizer(rhs.toLowerCase(Locale.ENGLISH), " ");
        while (tokenizer.hasMoreTokens()) {
            if (lowerCase.contains(tokenizer.nextToken())) {
                return true;
            }
        }
        return false;
    }

    public static boolean canHandleUri(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return false;
        }
        // Checks whether any activity handles SENDTO for the URI, so strings such as "mailto:" or
        // "smsto:" work. A scheme that no activity handles returns false.
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse(uri));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        }
        return false;
    }

    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        // Non-activity contexts, such as the application context, always count as valid. An
        // activity must be neither finishing nor destroyed.
        if (context instanceof Activity) {
            return isActivityAlive((Activity) context);
        }
        return true;
    }

    public static boolean isActivityAlive(Activity activity) {
        // Activity.isDestroyed exists from API 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void keepScreenOn(boolean on, Activity activity) {
        if (activity == null) {
            return;
        }
        if (on) {
            // FLAG_KEEP_SCREEN_ON takes effect only while this window is visible.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * While recording, the screen stays on and the orientation is locked to the current one.
     */
    public static void setRecordingMode(boolean recording, Activity activity) {
        if (activity == null) {
            return;
        }
        // Unlocking restores savedOrientation, so a call with false should follow a call with true
        // on the same activity.
        keepScreenOn(recording, activity);
        lockOrientation(recording, activity);
    }

    public static void setAdjustPan(Activity activity) {
        if (activity != null) {
            // setSoftInputMode replaces the whole mode, so this clears the state set by
            // showSoftInputAlways, and showSoftInputAlways in turn drops the adjust setting.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    public static void setAdjustResize(boolean resize, Activity activity) {
        if (activity != null) {
            // Passing false gives the same pan mode as setAdjustPan, and either value replaces any
            // earlier soft input state.
            activity.getWindow().setSoftInputMode(resize
                    ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * True when pickers should use their dark theme, which follows the night mode.
     */
    public static boolean getPickerStyle(Context context) {
        // A null context gives false, which is the light picker style.
        return context != null && isNightMode(context);
    }

    public static String formatDueDate(long time) {
        // Uses the JVM default locale and time zone, with a medium date style and a short time
        // style.
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,
                java.text.DateFormat.SHORT).format(new java.util.Date(time));
    }

    /**
     * Large GIFs are not played automatically; they wait for a tap.
     */
    public static boolean isAutoPlayGifEnabled() {
        return false;
    }

    /**
     * A site given with a dot is a full domain; a bare site name gets the base domain appended.
     */
    public static boolean isFullDomain(String site) {
        // For example, "team" gives false and "a.b" gives true. A null site gives false.
        return site != null && site.contains(".");
    }

    public static boolean isLandingEnabled(Context context) {
        // Read from the ui_landing_enabled bool resource. A null context gives false.
        return context != null && context.getResources().getBoolean(R.bool.ui_landing_enabled);
    }

    public static void showCancelledDialog(Context context, MXAlertDialog.ActionCallback callback) {
        MXAlertDialog.showAlert(context, context.getString(R.string.Process_canceled), R.string.OK, callback);
    }
}
