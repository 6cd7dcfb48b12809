/*
 * Static UI helpers for Android screens: toasts and a snackbar, showing and hiding the soft
 * keyboard, dp-to-pixel conversion, launching and finishing stack activities, and opening URLs,
 * media and share sheets. Most public methods are thin aliases that funnel into a few core
 * methods. Stack launches go through startStackActivityWithFlags, startFragmentForResultWithTag or
 * startActivityForResultWithTag, which all pass the fragment to show in the
 * "primary_fragment_clazz" and "primary_fragment_args" extras. Media goes through launchPlayer,
 * and pixel sizes through dpToPx. The only mutable state is the toast kept by showSingleToast.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.util.MediaLauncher;
import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.binder.ui.player.PlayerActivity;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class ToastUtil {
    /**
     * Tag used for the log line written by exitFloatingWindow.
     */
    private static final String LOG_TAG = "e1";
    /**
     * Last toast shown by showSingleToast, kept so the next call can cancel it; only that method
     * reads or writes it.
     */
    private static Toast currentToast;

    /**
     * Returns a new ScreenSize filled in physical pixels from the display metrics, not in dp.
     */
    public static ScreenSize getScreenSize(Context context) {
        ScreenSize screenSize = new ScreenSize();
        screenSize.width = context.getResources().getDisplayMetrics().widthPixels;
        screenSize.height = context.getResources().getDisplayMetrics().heightPixels;
        return screenSize;
    }

    /**
     * Looks up this app's own package info; if the package can't be found, the stack trace is
     * printed and "" is returned.
     */
    public static String getAppVersion(Context context) {
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    /**
     * Sets the message width to the screen width minus 48dp before showing it. For example, 1080px
     * at density 3 gives 48dp = 144px, so the text is 936px wide. The inflated layout is then
     * shown through showViewToast.
     */
    public static void showCustomToast(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View cutomToast = inflater.inflate(R.layout.item_customize_toast, null);
        TextView tvMessage = (TextView) cutomToast.findViewById(R.id.tv_message);
        ViewGroup.LayoutParams lp = tvMessage.getLayoutParams();
        ScreenSize screenSize = getScreenSize(context);
        lp.width = screenSize.width - dpToPx(context, 48);
        tvMessage.setText(msg);
        showViewToast(context, cutomToast);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * Only an MXStackActivity is popped; any other activity, or null, is left alone.
     */
    public static void popActivity(Activity activity) {
        if (isStackActivity(activity)) {
            ((MXStackActivity) activity).pop();
        }
    }

    /**
     * Returns false for a null intent or context; otherwise true only when some activity can
     * handle the intent.
     */
    public static boolean canResolveIntent(Context context, Intent i) {
        if (i == null || context == null) {
            return (false);
        }
        return (i.resolveActivity(context.getPackageManager()) != null);
    }

    /**
     * The OK callback is empty, so the dialog is informational only.
     */
    public static void showCallFailedDialog(Context context) {
        MXAlertDialog.showOkDialog(context, BinderSdkController.getLocalizedString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.ActionCallback() {
            @Override
            public void onAction() {
            }
        });
    }

    /**
     * A null context falls back to density 1, meaning one pixel per dp.
     */
    public static float getDensity(Context context) {
        if (context == null) {
            return 1.0f;
        }
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Uses the window token of the view that has focus; when nothing has focus, nothing is hidden.
     */
    public static void hideKeyboard(final Activity context) {
        if (null == context) {
            return;
        }
        if (null != context.getCurrentFocus()) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private static boolean isStackActivity(Activity activity) {
        return activity instanceof MXStackActivity;
    }

    /**
     * Shows the toast centered on the screen rather than in the default position.
     */
    public static void showLongToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
     * 11dp at density 1.5 is 16.5, plus 0.5 gives 17; 10dp is 15.0, plus 0.5 gives 15.5, which
     * truncates to 15.
     */
    static public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    /**
     * Sets the result and finishes only when the activity is an MXStackActivity.
     */
    public static void setResultAndFinish(Activity context, int resultCode, Intent data) {
        if (isStackActivity(context)) {
            context.setResult(resultCode, data);
            context.finish();
        }
    }

    /**
     * Passes the fragment by its class name, so the stack activity can create it from the extra.
     */
    public static void startStackActivityWithFragmentClass(Context context,
                                                           Class<? extends MXStackActivity> activityClass, Class<? extends Fragment> fragmentClass, Bundle args) {
        startStackActivityWithFragment(context, activityClass, fragmentClass.getName(), args);
    }

    /**
     * Delegates with newInstance set to false.
     */
    public static void startStackActivityWithFragment(Context context,
                                                      Class<? extends MXStackActivity> activityClass, String fragmentClassName,
                                                      Bundle args) {
        startStackActivity(context, activityClass, fragmentClassName, args, false);
    }

    public static void openVideo(Context context, Uri value) {
        launchPlayer(context, value);
    }

    /**
     * Storage counts as unavailable when the system downloads provider is disabled in any of its
     * three disabled states, or when external storage is in any state other than mounted. A
     * read-only mount, for example, gives false.
     */
    public static boolean isStorageAvailable(Context context) {
        int res = context.getPackageManager()
                .getApplicationEnabledSetting("com.android.providers.downloads");
        if (res == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || res == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || res == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            return false;
        }
        String externalStorageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            return false;
        }
        return true;
    }

    /**
     * Delegates with no tag and no extra flags.
     */
    public static void startStackActivity(Context context,
                                          Class<? extends MXStackActivity> activityClass, String fragmentClassName, Bundle args, boolean newInstance) {
        startStackActivityWithFlags(context, activityClass, fragmentClassName, args, null, newInstance, 0);
    }

    /**
     * When the media launcher reports it could not play the URL, a "Failed" toast is shown
     * instead.
     */
    private static void openFile(Context activity, String url) {
        if (!MediaLauncher.playVideoUrl(activity, url)) {
            ToastUtil.showMessage(activity, activity.getString(R.string.Failed));
        }
    }

    /**
     * The ".mov" check ignores case, so "clip.MOV" matches; those files open only after the
     * warning dialog's OK action, while other URLs open at once. The url must not be null, since
     * toLowerCase is called on it.
     */
    public static void openFileChecked(Context activity, String url) {
        if (url.toLowerCase().endsWith(".mov")) {
            MXAlertDialog.showOkDialog(activity, activity.getString(R.string.Mov_file_play_warning), new MXAlertDialog.ActionCallback() {
                @Override
                public void onAction() {
                    openFile(activity, url);
                }
            });
        } else {
            openFile(activity, url);
        }
    }

    public static void startStackActivityWithTag(Context context,
            Class<? extends MXStackActivity> activityClass,
            String fragmentClassName, Bundle args, String tag) {
        startStackActivityWithFlags(context, activityClass, fragmentClassName, args, tag, false, 0);
    }

    /**
     * Core launcher for stack activities. The fragment extras are added only when present. An
     * Application context gets FLAG_ACTIVITY_NEW_TASK because Android needs a new task to start an
     * activity from outside an activity. Non-zero flags are added on top of that.
     */
    public static void startStackActivityWithFlags(Context context,
            Class<? extends MXStackActivity> activityClass, String fragmentClassName,
            Bundle args, String tag, boolean newInstance, int flags) {
        Intent activityIntent = new Intent(context, activityClass);
        if (!TextUtils.isEmpty(fragmentClassName))
            activityIntent.putExtra("primary_fragment_clazz", fragmentClassName);
        if (args != null)
            activityIntent.putExtra("primary_fragment_args", args);
        if (context instanceof Application)
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (flags != 0) {
            activityIntent.addFlags(flags);
        }
        context.startActivity(activityIntent);
    }

    /**
     * Builds an explicit intent to PlayerActivity with the player's custom action and a null
     * "extension" extra. setFlags replaces any earlier flags with NEW_TASK alone, so any context
     * can start it.
     */
    public static void playVideo(Context context, Uri videoPath) {
        Intent i = new Intent(BinderSdkController.getAppContext(), PlayerActivity.class);
        i.setPackage(context.getPackageName());
        i.setData(videoPath);
        i.putExtra("extension", (String) null);
        i.setAction("com.belrazo.binder.player.action.VIEW");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(i);
    }

    /**
     * Treats the keyboard as shown when the visible frame's bottom is above two thirds of the
     * decor view's height. For example, a decor of 1800 gives a threshold of 1200: a bottom of
     * 1000 returns true, and a bottom of 1800 returns false.
     */
    public static boolean isKeyboardShown(Activity context) {
        int heightDiff = context.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        context.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        if ((heightDiff * 2 / 3) > rect.bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancelling the previous toast first keeps rapid calls from queueing up a backlog of long
     * toasts.
     */
    public static void showSingleToast(Context context, int toastId) {
        if (null != currentToast) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(context, toastId, Toast.LENGTH_LONG);
        currentToast.show();
    }

    /**
     * Delegates with a null tag.
     */
    public static void startFragmentForResult(Context context, Fragment fragment,
                                              int requestCode, Class<? extends MXStackActivity> stackActivity,
                                              String fragmentClassName, Bundle args) {
        startFragmentForResultWithTag(context, fragment, requestCode, stackActivity, fragmentClassName, args, null);
    }

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Delegates with a null tag, so the result returns to the activity.
     */
    public static void startStackActivityForResult(Activity context,
                                                   int request, Class<? extends MXStackActivity> stackActivity,
                                                   String fragmentClassName, Bundle args) {
        startActivityForResultWithTag(context, request, stackActivity, fragmentClassName, args, null);
    }

    public static void showToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts through the fragment, so the result is delivered to that fragment's onActivityResult.
     * No NEW_TASK flag is added here, unlike startStackActivityWithFlags.
     */
    public static void startFragmentForResultWithTag(Context context, Fragment fragment,
                                                     int requestCode, Class<? extends MXStackActivity> stackActivity, String fragmentClassName, Bundle args, String tag) {
        Intent intent = new Intent(context, stackActivity);
        if (!TextUtils.isEmpty(fragmentClassName))
            intent.putExtra("primary_fragment_clazz", fragmentClassName);
        if (args != null)
            intent.putExtra("primary_fragment_args", args);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * A text toast is created with an empty message, then its view is replaced with the given one.
     */
    public static void showViewToast(Context context, View view) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Looks up the platform's status-bar dimension by name; a resource id of 0 means it was not
     * found, and the result stays 0.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * A null activity returns without doing anything; otherwise the result returns to the
     * activity's onActivityResult.
     */
    public static void startActivityForResultWithTag(Activity context,
                                                     int request, Class<? extends MXStackActivity> stackActivity,
                                                     String fragmentClassName, Bundle args, String tag) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, stackActivity);
        if (!TextUtils.isEmpty(fragmentClassName))
            intent.putExtra("primary_fragment_clazz", fragmentClassName);
        if (args != null)
            intent.putExtra("primary_fragment_args", args);
        context.startActivityForResult(intent, request);
    }

    /**
     * On tablets the fragment sits inside a StackFragment, checked at most two levels up (parent,
     * then grandparent), and dismissAllowingStateLoss lets this run even after state is saved. On
     * phones the hosting activity is finished if it is an MXStackActivity.
     */
    public static void dismissFragment(Context context, Fragment fragment) {
        if (fragment == null) {return;}
        if (AppUiUtils.isTablet(context)) {
            Fragment parentFragment = fragment.getParentFragment();
            if(parentFragment == null){return;}
            if (!(parentFragment instanceof StackFragment)) {
                parentFragment = parentFragment.getParentFragment();
            }

            if(parentFragment instanceof StackFragment) {
                ((StackFragment)parentFragment).dismissAllowingStateLoss();
            }
        } else {
            Activity activity = fragment.getActivity();
            if (activity instanceof MXStackActivity){
                activity.finish();
            }
        }
    }

    /**
     * The Done action always counts. An Enter key counts only on ACTION_DOWN, so a single press is
     * not handled twice by its up event.
     */
    public static boolean isSubmitKey(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE)
            return true;

        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as a non-explicit request.
     */
    public static void showKeyboard(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboardForView(final Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        if (null == view.getWindowToken()){
            // The view is not attached; use the current activity's root view after a short delay
            if(null != BinderSdkController.getCurrentActivity()) {
                final View decor = BinderSdkController.getCurrentActivity().getWindow().getDecorView();
                final View rootView = decor.getRootView();

                // The window token is read inside the runnable, 50ms later, giving the current
                // activity's root view time to be attached. When there is no current activity,
                // nothing happens.
                rootView.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    }
                }, 50);

            }
        } else {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, normally the main thread. The delay is in milliseconds.
     */
    public static void showKeyboardDelayed(final EditText editText, final Context context, long delay){
        if (context == null || editText == null) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delay);
    }

    public static void pushFragment(Activity activity, Fragment fragment,
                                    Bundle args, boolean addToStack) {
        pushFragmentToStack(activity, fragment, args, addToStack, null);
    }

    /**
     * The fragment is created with null arguments; the real arguments are set in
     * pushFragmentToStack.
     */
    public static void pushFragmentByClass(Activity activity, Class<? extends Fragment> clazz,
                                           Bundle args, boolean addToStack, String tag) {
        Fragment fragment = Fragment.instantiate(activity, clazz.getName(), null);
        pushFragmentToStack(activity, fragment, args, addToStack, tag);
    }

    /**
     * The arguments are set before the stack check, so a fragment passed with a non-stack activity
     * still gets them but is not pushed.
     */
    public static void pushFragmentToStack(Activity activity, Fragment fragment,
                                           Bundle args, boolean addToStack, String tag) {
        if (activity == null || fragment == null) return;
        fragment.setArguments(args);
        if(isStackActivity(activity)) {
            ((MXStackActivity) activity).push(fragment, tag);
        }
    }

    /**
     * On tablets, overridePendingTransition(0, 0) right after finish removes the exit animation.
     */
    public static void finishStackActivity(Activity activity) {
        if (isStackActivity(activity)) {
            activity.finish();
            if (AppUiUtils.isTablet(activity)) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Same as finishStackActivity, but sets the result first so the caller receives it.
     */
    public static void finishWithResult(Activity activity, int resultCode, Intent data) {
        if (isStackActivity(activity)) {
            activity.setResult(resultCode, data);
            activity.finish();
            if (AppUiUtils.isTablet(activity)) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * A URL that UriUtils can't convert is ignored. ActivityNotFoundException is caught and
     * printed, so a device with no handler for the link does not crash.
     */
    public static void openUrl(Context context, URL url) {
        if (context == null || url == null) {
            return;
        }

        Uri uri = UriUtils.toUri(url);
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by openVideo and playAudio, and built the same way as playVideo.
     */
    private static void launchPlayer(Context context, Uri value) {
        Intent intent = new Intent(BinderSdkController.getAppContext(), PlayerActivity.class);
        intent.setPackage(context.getPackageName());
        intent.setData(value);
        intent.putExtra("extension", (String) null);
        intent.setAction("com.belrazo.binder.player.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    /**
     * The share intent is wrapped in a chooser titled with the Share string. NEW_TASK goes on the
     * chooser so a non-activity context can start it, while CLEAR_WHEN_TASK_RESET stays on the
     * inner intent.
     */
    public static void shareText(Context context, String title, String text) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent = Intent.createChooser(intent, context.getString(R.string.Share));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Skips the toast while the app is in the background, as reported by ForegroundTracker, unless
     * force is true.
     */
    public static void showToastIf(Context context, CharSequence message, boolean force) {
        if (force || ForegroundTracker.getInstance(context).isInForeground()) {
            ToastUtil.showToast(context, message);
        }
    }

    public static void showLongToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToastText(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Logs the request, then has the floating meet window switch to full screen.
     */
    public static void exitFloatingWindow() {
        Log.i(LOG_TAG, "exitFloating");
        MeetFloatManager.getInstance().switchToFullScreen();
    }

    /**
     * An image-link tag takes priority and opens as a URL; if it is malformed, url stays null and
     * openUrl does nothing. Without a link, an image-URL tag opens BBCodePreviewFragment with an
     * "img_url" argument. With neither tag, nothing happens.
     */
    public static void openImageLink(Context context, ImageView iv) {
        String imageLink = (String) iv.getTag(R.id.tag_img_link);
        if (!TextUtils.isEmpty(imageLink)) {
            URL url = null;
            try {
                url = new URL(imageLink);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            ToastUtil.openUrl(context, url);
        } else {
            String imgUrl = (String) iv.getTag(R.id.tag_img_url);
            if (!TextUtils.isEmpty(imgUrl)) {
                Bundle args = new Bundle();
                args.putString("img_url", imgUrl);
                ToastUtil.startStackActivityWithFragmentClass(context, MXStackActivity.class, BBCodePreviewFragment.class, args);
            }
        }
    }

    /**
     * dp2px and dipToPixels are aliases with the same rounding as dpToPx.
     */
    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Alias that routes through the delayed handling for detached views in hideKeyboardForView.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        hideKeyboardForView(context, view);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        showKeyboard(context, editText);
    }

    public static void showErrorToast(Context context, CharSequence message) {
        showToast(context, message);
    }

    /**
     * Shows the generic "something went wrong" string as a short toast.
     */
    public static void showErrorMessage(Context context) {
        showToast(context, context.getString(R.string.Something_went_wrong));
    }

    /**
     * A snackbar on the view; duration is a Snackbar length, e.g. -1 for short.
     */
    public static void show(View view, int resId, int duration) {
        android.support.design.widget.Snackbar.make(view, resId, duration).show();
    }

    /**
     * Audio goes to the same player activity as video.
     */
    public static void playAudio(Context context, Uri value) {
        launchPlayer(context, value);
    }

    /**
     * close and closeActivity both end in finishStackActivity, with the same tablet animation
     * handling.
     */
    public static void close(Activity activity) {
        finishStackActivity(activity);
    }

    public static void closeActivity(Activity activity) {
        finishStackActivity(activity);
    }

    /**
     * These class-based aliases all reach startStackActivityWithFlags with no tag and no extra
     * flags.
     */
    public static void showFragment(Context context, Class<? extends MXStackActivity> activityClass,
                                    Class<? extends Fragment> fragmentClass, Bundle args) {
        startStackActivityWithFragmentClass(context, activityClass, fragmentClass, args);
    }

    public static void showFragmentByClass(Context context, Class<? extends MXStackActivity> activityClass,
                                           Class<? extends Fragment> fragmentClass, Bundle args) {
        startStackActivityWithFragmentClass(context, activityClass, fragmentClass, args);
    }

    public static void startActivityWithFragmentClass(Context context, Class<? extends MXStackActivity> activityClass,
                                                      Class<? extends Fragment> fragmentClass, Bundle args) {
        startStackActivityWithFragmentClass(context, activityClass, fragmentClass, args);
    }

    /**
     * These name-based aliases all delegate to startStackActivityWithFragment.
     */
    public static void startActivity(Context context, Class<? extends MXStackActivity> activityClass,
                                     String fragmentClassName, Bundle args) {
        startStackActivityWithFragment(context, activityClass, fragmentClassName, args);
    }

    public static void startActivityWithFragment(Context context, Class<? extends MXStackActivity> activityClass,
                                                 String fragmentClassName, Bundle args) {
        startStackActivityWithFragment(context, activityClass, fragmentClassName, args);
    }

    public static void startFragment(Context context, Class<? extends MXStackActivity> activityClass,
                                     String fragmentClassName, Bundle args) {
        startStackActivityWithFragment(context, activityClass, fragmentClassName, args);
    }

    /**
     * These tag-taking aliases all delegate to startStackActivityWithTag.
     */
    public static void startFragmentWithTag(Context context, Class<? extends MXStackActivity> activityClass,
                                            String fragmentClassName, Bundle args, String tag) {
        startStackActivityWithTag(context, activityClass, fragmentClassName, args, tag);
    }

    public static void showNavigationFragment(Context context, Class<? extends MXStackActivity> activityClass,
                                              String fragmentClassName, Bundle args, String tag) {
        startStackActivityWithTag(context, activityClass, fragmentClassName, args, tag);
    }

    public static void startStackActivityWithFragmentTag(Context context, Class<? extends MXStackActivity> activityClass,
                                                         String fragmentClassName, Bundle args, String tag) {
        startStackActivityWithTag(context, activityClass, fragmentClassName, args, tag);
    }

    /**
     * Both for-result aliases deliver their result to the given fragment through
     * startFragmentForResult.
     */
    public static void startActivityForResult(Context context, Fragment fragment, int requestCode,
                                              Class<? extends MXStackActivity> activityClass,
                                              String fragmentClassName, Bundle args) {
        startFragmentForResult(context, fragment, requestCode, activityClass, fragmentClassName, args);
    }

    public static void showFragmentForResult(Context context, Fragment fragment, int requestCode,
                                             Class<? extends MXStackActivity> activityClass,
                                             String fragmentClassName, Bundle args) {
        startFragmentForResult(context, fragment, requestCode, activityClass, fragmentClassName, args);
    }
}
