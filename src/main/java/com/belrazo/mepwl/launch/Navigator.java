package com.belrazo.mepwl.launch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import java.util.List;

/**
 * Where the app goes after the splash, a login, a notification or a link: onboarding for a user
 * who is not linked, home (MainActivity) for one who is.
 */
public final class Navigator {

    /** The screen a logged-out user lands on. */
    public static final int CODE_LOGGED_OUT = 1001;

    /** A registration link kept until onboarding has used it. */
    private static final String KEY_REGISTER_URI = "register_uri";
    /** A link kept until the home screen has acted on it. */
    private static final String KEY_PENDING_ACTION = "pending_action_uri";

    private Navigator() {
    }

    public static Class<? extends Activity> getClassForCode(int code) {
        return code == CODE_LOGGED_OUT ? OnBoardingActivity.class : MainActivity.class;
    }

    public static void startOnBoarding(Activity activity, Uri uri, String fromTag) {
        activity.startActivity(OnBoardingActivity.createUriIntentWithTag(activity, uri, fromTag));
    }

    public static void startHomeWithUri(Activity activity, Uri uri, String fromTag) {
        Intent intent = MainActivity.createIntent(activity, fromTag);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public static void startHome(Context context) {
        Intent intent = MainActivity.createIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Home after a login: the onboarding screens below it are cleared.
     */
    public static void launchMain(Activity activity) {
        Intent intent = MainActivity.createIntent(activity, "login");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Onboarding with the stored registration link, if there is one.
     */
    public static void startFromRegisterUri(Context context) {
        String uri = (String) PreferenceUtils.get(context, KEY_REGISTER_URI, "");
        Intent intent = OnBoardingActivity.createUriIntent(context, TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isOnBoardingNotRunning(Context context) {
        return !isRunning(context, OnBoardingActivity.class);
    }

    public static boolean isHomeNotRunning(Context context) {
        return !isRunning(context, MainActivity.class);
    }

    public static boolean hasPendingOnboarding(Context context) {
        return !TextUtils.isEmpty((String) PreferenceUtils.get(context, KEY_REGISTER_URI, ""));
    }

    public static void clearPendingOnboarding(Context context) {
        PreferenceUtils.removeValue(context, KEY_REGISTER_URI);
    }

    public static boolean hasPendingAction(Context context) {
        return !TextUtils.isEmpty((String) PreferenceUtils.get(context, KEY_PENDING_ACTION, ""));
    }

    public static void clearPendingAction(Context context) {
        PreferenceUtils.removeValue(context, KEY_PENDING_ACTION);
    }

    private static boolean isRunning(Context context, Class<? extends Activity> activityClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        for (ActivityManager.AppTask task : tasks) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (isActivity(info.baseActivity, activityClass) || isActivity(info.topActivity, activityClass)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isActivity(ComponentName component, Class<? extends Activity> activityClass) {
        return component != null && activityClass.getName().equals(component.getClassName());
    }
}
