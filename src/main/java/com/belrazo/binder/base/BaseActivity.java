/*
 * Base activity that keeps one fragment stack in R.id.layout_stack and applies each top fragment's
 * action bar and view stub configuration. It holds back dialogs and back-stack pops requested
 * while paused and runs them in onResume. While resumed it registers itself with
 * BinderSdkController, and clears that registration on pause. A finger lift, onCreate, onResume
 * and a delayed check after pause each send a local broadcast that updates the last active time.
 * attachBaseContext applies the stored locale and a translating wrapper, so resources and inflated
 * text go through branding placeholder replacement.
 */
package com.belrazo.binder.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseActivity extends CoreActivity implements BaseView, AlertDialog.ButtonClickListener {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Framework dialog ids start at 100, so ALERT_DLG_ID is 100, ALERT_ACTION_DLG_ID 101 and
     * INPUT_DLG_ID 102.
     */
    public static final int FRAMEWORK_DLG_BASE = 100;
    public static final int ALERT_DLG_ID = FRAMEWORK_DLG_BASE;
    public static final int ALERT_ACTION_DLG_ID = FRAMEWORK_DLG_BASE + 1;
    public static final int INPUT_DLG_ID = FRAMEWORK_DLG_BASE + 2;
    /**
     * Lifecycle state codes RUNNING 1000, PAUSED 1001 and DESTROYED 1002, which do not overlap the
     * dialog ids 100 to 102.
     */
    public static final int RUNNING = 1000;
    public static final int PAUSED = RUNNING + 1;
    public static final int DESTROYED = PAUSED + 1;

    /**
     * Keys for extras in intents and bundles exchanged by dialogs and activities built on this
     * class.
     */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TITLE_RES_ID = "titleResId";
    public static final String EXTRA_HIDE_NEGIATIVE = "negativeHidden";
    public static final String EXTRA_RAW_DATA = "data";
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";
    /**
     * Delay in milliseconds, 5000, between onPause and the background check that may send another
     * last-active broadcast.
     */
    private static final int TIMEFORCHECKBACKGROUND = 5000;
    /**
     * Bound to the looper of the thread that constructs the activity; it runs the delayed check
     * posted in onPause.
     */
    private Handler mHandler = new Handler();

    static {
        // Runs once when the class is loaded, before any subclass instance exists, so the SDK
        // setup has already been attempted when onCreate checks isInitialized.
        BinderSdkController.getInstance().initSdk();
    }

    protected ViewStub mViewStub;
    protected ActionBarView mActionBar;
    protected View mRootView;

    /**
     * Dialogs requested while paused, keyed by tag and shown in onResume. A second request with
     * the same tag replaces the first. As a WeakHashMap it holds keys weakly, so an entry can
     * vanish once its tag string is not referenced elsewhere.
     */
    private WeakHashMap<String, DialogFragment> mShowingDialogs = new WeakHashMap<>();
    protected final PermissionHelper<BaseActivity> mPermissionHelper = PermissionHelper.create(this);
    /**
     * Set true at the start of onPause and false at the start of onResume; showDialog and pop read
     * it to decide whether to act now or defer.
     */
    protected boolean mIsPaused;
    /**
     * Records a pop requested while paused; onResume performs it once and resets the flag.
     */
    protected boolean mIsPop;

    /**
     * The locale is applied first and the translating wrapper goes around the localized context,
     * so translated strings come from the stored locale's resources. The result then passes
     * through c.f.a.a.e_2.b before being attached.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Update with our own Locale
        newBase = LocaleManager.applyStoredLocale(newBase);
        // Wrap for string translation
        newBase = TranslatedContextWrapper.wrap(newBase, this);

        super.attachBaseContext(c.f.a.a.e_2.b(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialized SDK the activity finishes and returns before any window, stack or
        // monitor setup. The isFinishing check avoids a second finish call.
        if( !BinderSdkController.isInitialized() && !isFinishing() ) {
            finish();
            return;
        }

        // The PDF library in com.radaee.pdf.Global is initialized per activity only when the
        // native PDF flag is on, with its debug mode switched off first.
        if(FlagManager.getInstance().isEnabled(R.bool.enable_native_pdf)){
            Global.debug_mode = false;
            Global.Init(this);
        }

        // FLAG_SECURE blocks screenshots and screen recording of this window whenever the
        // screenshot flag is off.
        if(!FlagManager.getInstance().isEnabled(R.bool.enable_screenshot)){
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Removed again in onDestroy; it forwards each back-stack change to
        // onSystemBackStackChanged.
        super.getSupportFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);

        // Phones are locked to portrait unless a subclass overrides isAutoRotate to return true.
        // Tablets keep their normal rotation.
        if (AppUiUtils.isPhone(this) && !isAutoRotate()) {
            // disable auto rotate for mobile phone
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        startMonitor();

        // On Android 10 and later in night mode, the navigation bar is set to black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AppUiUtils.isNightMode(this)) {
                getWindow().setNavigationBarColor(Color.BLACK);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP counts as user activity, so a tap or the end of a swipe refreshes the
        // last active time once rather than on every move. The event is always dispatched
        // normally.
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            startMonitor();
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void attachConfiguration() {
     // The top fragment is whatever R.id.layout_stack holds now. When the stack is empty this is
     // null: the action bar is then hidden and the view stub is left alone.
     Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        // attach the current fragment's action bar configuration
        attachConfiguration(fragment);
        attachBottomBarConfiguration(fragment);
    }

    /**
     * Does nothing unless the fragment is a ViewStubProvider that returns a non-null config.
     */
    private void attachBottomBarConfiguration(Fragment fragment) {
        if (fragment instanceof ViewStubProvider) {
            // isRootView is passed so the fragment can return a different stub configuration when
            // it is the only back-stack entry.
            ViewStubConfigurer config = ((ViewStubProvider) fragment).getViewStubConfigurer(isRootView());
            if(config != null) {
                config.configure(mViewStub);
            }
        }
    }

    /**
     * We will only change some of the ActionBar attributes when the Action Bar already exists
     * @param fragment  current fragment in top of the stack.
     */
    private void attachConfiguration(Fragment fragment) {
        // Action bar clicks go to the fragment only if it implements View.OnClickListener.
        // Otherwise the previous listener stays in place.
        if(mActionBar != null && fragment instanceof View.OnClickListener) {
            mActionBar.setOnClickListener((View.OnClickListener) fragment);
        }

        if(fragment instanceof ActionBarProvider ){
            ActionBarConfig config = ((ActionBarProvider) fragment).getActionBarConfig(isRootView());
            // A provider that returns null leaves the action bar's configuration and visibility as
            // they were.
            if(config != null) {
                if(mActionBar != null) {
                    mActionBar.setActionBarConfiguration(config);
                    mActionBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Fragments that provide no action bar config, and an empty stack, hide the action
            // bar.
            if(mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the root view tree. It then unregisters the back-stack listener added in
        // onCreate and dismisses any progress HUD shown for this activity.
        AppUiUtils.recycleView(mRootView);

        getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        ProgressHud.dismissFor(this);
        Log.i(TAG, "startMonitor mHandler.removeCallbacks(mRunnable)");
    }

    /**
     * Subclasses return true to keep sensor rotation on phones; the default locks phones to
     * portrait in onCreate.
     */
    protected boolean isAutoRotate() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the framework call so the helper can complete permission requests it
        // started for this activity.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClickNeutral(AlertDialog dialog) {
    }

    @Override
    public void onClickNegative(AlertDialog dialog) {

    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        String tag = dialog.getTag();
        // Only the permission rationale dialog has a positive action here: it opens the app's
        // system settings. Other tags do nothing unless a subclass overrides this method.
        if("permission_rationale_dialog".equals(tag)) {
            mPermissionHelper.openAppSettings();
        }
    }

    @Override
    protected void onPause() {
        mIsPaused = true;
        super.onPause();

        // Clears this activity as the SDK's current activity; onResume sets it again.
        BinderSdkController.setCurrentActivity(null);

        // After 5000 ms, if AppUiUtils.isUiFeatureEnabled returns true for this activity, another
        // last-active broadcast is sent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUiUtils.isUiFeatureEnabled(BaseActivity.this)) {
                    Log.i("MXActivity", "isAppInBackground == true");
                    startMonitor();
                }
            }
        }, TIMEFORCHECKBACKGROUND);
        // The content root serves as the view whose window the soft keyboard is hidden from.
        final View view = this.findViewById(android.R.id.content);
        AppUiUtils.hideSoftKeyboard(this, view);
    }

    @Override
    protected void onResume() {
        mIsPaused = false;
        super.onResume();

        // Dialogs queued while paused are shown after super.onResume, once the fragment manager
        // accepts transactions again. Clearing the map afterwards keeps a later resume from
        // showing them twice.
        for(Map.Entry<String, DialogFragment> entry : mShowingDialogs.entrySet()){
            String tag = entry.getKey();
            DialogFragment dlg = entry.getValue();
            dlg.show(getSupportFragmentManager(), tag);
        }
        mShowingDialogs.clear();


        // Only one pending pop is recorded, so three pop calls made while paused lead to a single
        // popBackStack here.
        if(mIsPop){
            mIsPop = false;
            getSupportFragmentManager().popBackStack();
        }

        BinderSdkController.setCurrentActivity(this);

        startMonitor();
    }

     /**
      * Sends a local broadcast with the updateLastActiveTimeAction action and no extras; it
      * reaches receivers registered with LocalBroadcastManager in this process.
      */
     private void startMonitor() {
        Intent filterIntent = new Intent();
        filterIntent.setAction(IntentActions.updateLastActiveTimeAction);
        LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(filterIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After the content is set, this activity and getTargetStatusBarColor() are passed to
        // qiu.niorgai.a_2.a, unless isNeedSetStatusBarColor returns false.
        if(isNeedSetStatusBarColor()) {
            qiu.niorgai.a_2.a(this, this.getTargetStatusBarColor());
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if(isNeedSetStatusBarColor()) {
            qiu.niorgai.a_2.a(this, this.getTargetStatusBarColor());
        }
    }

    protected boolean isNeedSetStatusBarColor() {
        return true;
    }

    /**
     * Returns false for an empty stack. isInstance also matches subclasses of clazz, so a query
     * for a base fragment class is true for any subclass on top.
     */
    public boolean isTopView(Class<? extends Fragment> clazz) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        return (fragment != null && clazz.isInstance(fragment));
    }

    /**
     * When paused, the pop is only recorded and onResume performs it; otherwise popBackStack is
     * scheduled at once, and it runs asynchronously.
     */
    public void pop() {
        if(!mIsPaused) {
            mIsPop = false;
            getSupportFragmentManager().popBackStack();
        } else{
            mIsPop = true;
        }
    }

    /**
     * Every public push overload ends in one of the two private push methods. Omitted arguments
     * default to a null tag, null args and the R.id.layout_stack container.
     */
    public void push(Class<? extends Fragment> clazz) {
        this.push(clazz, null);
    }

    public void push(Class<? extends Fragment> clazz, Bundle args) {
        // Fragment.instantiate builds the fragment through its public no-argument constructor and
        // sets args as its arguments.
        this.push(Fragment.instantiate(this, clazz.getName(), args));
    }

    public void push(Fragment fragment) {
        this.push(fragment, null);
    }

    public void push(Fragment fragment, String tag) {
        push(fragment, tag, R.id.layout_stack);
    }

    public void push(Class<? extends Fragment> clazz, int containerId) {
        this.push(clazz, null, containerId);
    }

    public void push(Class<? extends Fragment> clazz, Bundle args, int containerId) {
        this.push(Fragment.instantiate(this, clazz.getName(), args), containerId);
    }

    public void push(Fragment fragment, int containerId) {
        this.push(fragment, null, containerId);
    }

    /**
     * Null fragments are ignored. add, not replace, keeps earlier fragments in the container
     * beneath the new one. The back-stack entry is named with the tag, which may be null. commit
     * throws IllegalStateException if it is called after the activity state has been saved.
     */
    private void push(Fragment fragment, String tag, int containerId) {
        if (fragment == null)
            return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(containerId, fragment, tag);
        transaction.setTransition(0);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void push(Fragment fragment, int enterAnim, int popExitAnim, String tag) {
        push(fragment, enterAnim, popExitAnim, tag, R.id.layout_stack);
    }

    private void push(Fragment fragment, int enterAnim, int popExitAnim, String tag, int containerId) {
        if (fragment == null)
            return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Only the enter animation and the pop-exit animation are set; the exit and pop-enter
        // slots are 0, meaning no animation for the fragment underneath.
        transaction.setCustomAnimations(enterAnim, 0, 0, popExitAnim);
        transaction.add(containerId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }
    /**
     * Hook called for each back-stack change through mBackStackChangedListener; the default does
     * nothing.
     */
    protected void onSystemBackStackChanged() {
    }

    @Override
    public void showError(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        // The spinner is shown for this activity. hideProgress dismisses through
        // ProgressHud.dismiss2, which takes no activity argument.
        ProgressHud.showSpinner(this);
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss2();
    }

    protected Fragment findFragmentById(int id){
        return getSupportFragmentManager().findFragmentById(id);
    }
    protected Fragment findFragmentByTag(String tag){
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public boolean isRootView() {
        // True for 0 or 1 entries. After the first push the count is 1, so it returns true; after
        // a second push it is 2, so it returns false.
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    protected int getTargetStatusBarColor() {
        // Default status bar color is the branding color; subclasses override this to use another
        // one.
        return BrandingManager.getInstance().getBrandingColor();
    }

    public void showDialog(DialogFragment dlg, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mIsPaused={}", tag, mIsPaused);

        // While paused, the dialog is queued by tag for onResume, replacing any queued dialog with
        // the same tag. Otherwise it is shown at once in the activity's fragment manager.
        if (mIsPaused) {
            mShowingDialogs.put(tag, dlg);
        } else {
            dlg.show(super.getSupportFragmentManager(), tag);
        }
    }


    public interface OnBackStackChangedListener {
        public void onBackStackChanged();
    }

    public interface BackPressHandler {
        boolean handleBackPress();
    }

    /**
     * Bridges framework back-stack events to onSystemBackStackChanged. The field is initialized at
     * construction, so it exists before onCreate registers it.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            onSystemBackStackChanged();
        }
    };
}
