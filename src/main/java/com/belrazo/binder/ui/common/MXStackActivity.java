/*
 * Hosts fragments stacked in layout_stack: on a fresh start onCreate instantiates the class named
 * by the primary_fragment_clazz extra and pushes it under the primary tag. Back presses go first
 * to a BackPressHandler fragment, then pop the back stack, finishing at the last entry. Touches
 * reach registered listeners before dispatch and can clear a Marker view's focus when the primary
 * args ask for it.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.Marker;
import com.belrazo.common.framework.R;

import java.util.ArrayList;

public class MXStackActivity extends BaseActivity {
    /**
     * Each listener sees every touch before normal dispatch; return values are ignored, so none
     * can consume it.
     */
    private ArrayList<TouchEventListener> touchListeners = new ArrayList<>();

    public ActionBarView getActionBarView() {
        return mActionBar;
    }

    protected Fragment getStackFragment() {
        return findFragmentById(R.id.layout_stack);
    }

    protected boolean isForceFullscreen() {
        Intent intent = super.getIntent();
        return intent != null && intent.getBooleanExtra("force_fullscreen", false);
    }

    public interface TouchEventListener {
        boolean onTouchEvent(MotionEvent event);
    }

    public void addTouchListener(TouchEventListener listener) {
        touchListeners.add(listener);
    }

    public void removeTouchListener(TouchEventListener listener) {
        touchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchEventListener listener : touchListeners) {
            listener.onTouchEvent(ev);
        }
        // With focus clearing on, ACTION_DOWN takes the standard path after maybe hiding the
        // keyboard; other actions go to the window first, then to onTouchEvent.
        if (shouldClearEditTextFocus()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (releaseFocusOutside(v, ev)) {
                    AppUiUtils.hideSoftKeyboard(MXStackActivity.this, v);
                }
                return super.dispatchTouchEvent(ev);
            } else if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            } else
                return onTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * The flag sits in the primary fragment's args; a missing intent or bundle gives false.
     */
    private boolean shouldClearEditTextFocus() {
        Intent intent = super.getIntent();

        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("primary_fragment_args");
            if (bundle != null) {
                return bundle.getBoolean("extra_need_clear_focus_for_edittext", false);
            }
        }
        return false;
    }

    @Override
    protected boolean isNeedSetStatusBarColor() {
        // On tablets the status bar is left uncolored.
        if (AppUiUtils.isTablet(this)) {
            return false;
        }
        return super.isNeedSetStatusBarColor();
    }

    @Override
    public void onBackPressed() {
        boolean directlyExit = true;
        Fragment stackFragment = getStackFragment();
        if (stackFragment instanceof BackPressHandler) {
            if (((BackPressHandler) stackFragment).handleBackPress()) {
                directlyExit = false;
            }
        }
        if (directlyExit) {
            FragmentManager fm = super.getSupportFragmentManager();
            if (fm != null) {
                // The last remaining entry finishes the activity instead of being popped.
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack();
                } else {
                    super.finish();
                    if (AppUiUtils.isTablet(this)) {
                        super.overridePendingTransition(0, 0);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and inflation so it takes effect.
        if (isForceFullscreen() && AppUiUtils.isTablet(this)) {
            super.setTheme(R.style.MXTheme);
        }
        super.onCreate(savedInstanceState);
        super.setFinishOnTouchOutside(false);
        mRootView = super.getLayoutInflater().inflate(R.layout.activity_stack, null);
        super.setContentView(mRootView);
        mActionBar = (ActionBarView) super.findViewById(R.id.action_bar);
        mViewStub = (ViewStub) super.findViewById(R.id.view_stub);
        // Runs after the action bar lookup because it may hide the bar.
        setupPrimaryFragment(savedInstanceState);
        // Overriding hasOwnActionBar to return true hides the bar even for an ActionBarProvider
        // fragment.
        if (hasOwnActionBar()) {
            mActionBar.setVisibility(View.GONE);
        }
    }

    /**
     * True when the stacked fragment shows an action bar of its own, so the stack's bar is hidden.
     */
    protected boolean hasOwnActionBar() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.attachConfiguration();
    }

    @Override
    protected void onSystemBackStackChanged() {
        // Configuration is reapplied on each back-stack change, as in onResume.
        super.attachConfiguration();
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.layout_stack);
        if (fragment instanceof OnBackStackChangedListener) {
            ((OnBackStackChangedListener) fragment).onBackStackChanged();
        }
    }

    /**
     * True, with focus dropped, only for a Marker touched outside its bounds; null, other views
     * and touches inside give false.
     */
    public boolean releaseFocusOutside(View view, MotionEvent ev) {
        if (view == null
                || !(view instanceof Marker)) {
            return false;
        }

        final int[] pos = {0, 0};
        view.getLocationInWindow(pos);
        final int left = pos[0];
        final int top = pos[1];
        final int bottom = top + view.getHeight();
        final int right = left + view.getWidth();

        // Bounds are exclusive, so an edge touch counts as outside: a view at (10, 20) sized
        // 100x40 keeps focus only for x in (10, 110) and y in (20, 60).
        boolean isInOutside = ev.getX() > left && ev.getX() < right
                && ev.getY() > top && ev.getY() < bottom;
        if (isInOutside) {
            return false;
        }
        // Turning focusable off clears the focus; setFocusableInTouchMode(true) makes the view
        // focusable again for a later tap.
        view.setFocusable(false);
        view.setFocusableInTouchMode(true);
        return true;
    }

    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        Fragment primaryFragment = null;
        // After recreation the fragment manager has restored the primary fragment, so it is looked
        // up by tag rather than pushed again.
        if (savedInstanceState == null) {
            Intent intent = super.getIntent();
            if (intent != null) {
                String clazzName = intent.getStringExtra("primary_fragment_clazz");
                Bundle args = intent.getBundleExtra("primary_fragment_args");
                if (!TextUtils.isEmpty(clazzName)) {
                    primaryFragment = Fragment.instantiate(this, clazzName, args);
                    super.push(primaryFragment, "fragment_tag_primary");
                }
            }
        } else {
            primaryFragment = FragmentUtils.findFragmentByTag(getSupportFragmentManager(),
                    "fragment_tag_primary");
        }

        // An empty class name or a fragment not implementing ActionBarProvider hides the stack's
        // action bar.
        if (!(primaryFragment instanceof ActionBarProvider)) {
            mActionBar.setVisibility(View.GONE);
        }
    }
}
