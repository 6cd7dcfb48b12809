/*
 * Hosts the SDK dashboard screen: a branded collapsing header above a DashboardFragment, plus
 * responses to scrolling, logo loading and a local broadcast. onCreate wires the views and
 * registers a local-broadcast receiver and an upgrade check, which onDestroy removes again. It
 * then chooses either a header image or the plain brand colour and adds the fragment only when
 * none was restored. The logo comes from a configured path, a download or the branding name, and
 * showLogoBitmap shows it in either the compact or the expanded view. With a header image, a
 * one-shot layout measurement and the fragment's reported header height together size the
 * background, and scrolling moves the background and fades in the app bar colour.
 */
package com.belrazo.mepsdk.internal.dashboard;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.ui.branding.widget.BrandingAdaptionSizeTextView;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.BitmapUtils2;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.DashboardFragment;
import com.belrazo.mepsdk.helper.LogReporter;
import com.belrazo.mepsdk.helper.UpgradeDialogHelper;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.util.MeetLinkHandler;
import com.belrazo.mepsdk.util.MiscUtils;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;

public class DashboardActivity extends BaseActivity
        implements View.OnClickListener, View.OnLongClickListener,
        AppBarLayout.OnOffsetChangedListener {

    private final static String TAG = DashboardActivity.class.getSimpleName();

    private CollapsingToolbarLayout mCollapsingToolbar;
    private Toolbar mToolbar;
    private NestedScrollView scrollView;
    private View expandLayout;
    private ImageView logoView;
    private BrandingAdaptionSizeTextView brandNameView;
    private ImageView logoExpandView;
    private AppBarLayout appBar;
    private ImageButton profileButton;
    private ImageView topBackground;
    private View statusSpace;
    private View closeButtonContainer;
    /**
     * Ends the activity when the hide-main-window action arrives. It is registered with
     * LocalBroadcastManager in onCreate, so only broadcasts sent through that manager inside the
     * app reach it.
     */
    private BroadcastReceiver hideWindowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belrazo.ACTION_HIDE_MAIN_WINDOW".equals(intent.getAction())) {
                Log.i(TAG, "onReceive: ACTION_HIDE_MAIN_WINDOW");
                finish();
            }
        };
    };

    //for header scroll effect (only used if a header image exists)
    private int backgroundHeight = 0;
    /**
     * Sum of appBarBottom and fragmentOffset, in pixels. It stays 0 until updateBackgroundLayout
     * has both values.
     */
    private int headerHeight = 0;
    /**
     * Window y coordinate of the app bar's bottom edge, set by globalLayoutListener. 0 means not
     * measured yet.
     */
    private int appBarBottom = 0;
    /**
     * True only when the dashboard_header drawable resolved. It decides between the transparent
     * status bar with scroll fading and a flat brand colour, and whether the fragment's
     * header-height listener is attached.
     */
    private boolean hasHeaderImage = false;
    /**
     * Height reported by the fragment's HeaderHeightListener. 0 means not reported yet.
     */
    private int fragmentOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(hideWindowReceiver, new IntentFilter("com.belrazo.ACTION_HIDE_MAIN_WINDOW"));

        UpgradeDialogHelper.getInstance().registerUpdateCheck();

        super.setContentView(R.layout.wl_activity_dashboard_main);

        logoView = findViewById(R.id.iv_logo);
        brandNameView = findViewById(R.id.tv_brand_name);
        expandLayout = findViewById(R.id.layout_expand);
        closeButtonContainer = findViewById(R.id.include_toolbar_close);

        logoExpandView = findViewById(R.id.iv_logo_expand);

        GroupEntity groupEntity = SessionManager.getInstance().getBinderStore().getCurrentGroup();
        // Online-billing groups get logo and brand-name views with padding and the logo_view_bg
        // background. Other groups only tint the brand name with the branding foreground colour.
        if (groupEntity != null && groupEntity.isOnlineBilling()) {
            styleLogoView(logoView, 8, 4);
            styleLogoView(logoExpandView, 16, 10);
            styleBrandNameView(brandNameView);
        } else {
            brandNameView.setTextColor(BrandingManager.getInstance().getNewBrandingForegroundColor());
        }

        qiu.niorgai.a_2.a(this, BrandingManager.getInstance().getNewBrandingColor());
        // action bar

        appBar = findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(this);
        appBar.setBackground(null);
        // Measures the app bar once it has been laid out. showLogoBitmap adds the listener again,
        // because logo visibility changes move the app bar.
        appBar.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        loadBrandLogo();
        updateBrandName();

        mCollapsingToolbar = findViewById(R.id.collapsing_bar);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // The title is blanked, so the logo views and brand name are the only header content.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //---close button
        ImageButton closeButton = findViewById(R.id.btn_back);
        closeButton.setColorFilter(BrandingManager.getInstance().getNewBrandingForegroundColor());
        // The close button is hidden here, so the btn_back branch of onClick runs only if
        // something makes the button visible again.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);

        profileButton = findViewById(R.id.btn_profile);
        profileButton.setOnClickListener(this);
        profileButton.setOnLongClickListener(this);
        profileButton.setColorFilter(BrandingManager.getInstance().getNewBrandingForegroundColor());

        // setting header background and scroll effect
        topBackground = findViewById(R.id.iv_top_background);
        statusSpace = findViewById(R.id.status_space);

        // disable dark mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            logoView.setForceDarkAllowed(false);
            logoExpandView.setForceDarkAllowed(false);
        }
        Drawable header = null;
        // A header image is looked up only when the site name is disabled. Otherwise
        // hasHeaderImage stays false and the brand colour is used.
        if (!AppUiUtils.isSiteNameEnabled(this)) {
            try {
                // A missing resource throws NotFoundException, which turns the header effect off
                // instead of failing onCreate.
                header = getResources().getDrawable(R.drawable.dashboard_header);
                hasHeaderImage = true;
            } catch (Resources.NotFoundException ex){
                hasHeaderImage = false;
            }
            // On Android 10 and later in night mode, the dark variant replaces the default header
            // if it exists. If it does not, the catch below keeps the default.
            if (hasHeaderImage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUiUtils.isNightMode(this)) {
                try {
                    Drawable darkModeHeader = getResources().getDrawable(R.drawable.dashboard_header_dark);
                    if (darkModeHeader != null) {
                        header = darkModeHeader;
                    }
                } catch (Resources.NotFoundException ex) {
                    // no dark variant, keep the default header
                }
            }
        }
        scrollView = findViewById(R.id.scrollView);

        //default background
        if (hasHeaderImage) {
            // The header image is drawn behind a transparent status bar. The app bar starts
            // without a background (set earlier) and only gains colour as the content scrolls.
            applyTransparentStatusBar();
            topBackground.setImageDrawable(header);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                topBackground.setForceDarkAllowed(false);
            }

            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int horizontal, int vertical, int old_horizontal, int old_vertical) {
                    updateHeaderScrollEffect();
                }
            });
        } else {
            statusSpace.setBackgroundColor(BrandingManager.getInstance().getNewBrandingColor());
            appBar.setBackgroundColor(BrandingManager.getInstance().getNewBrandingColor());
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        // The fragment is created only on a fresh start. After recreation the fragment manager has
        // already restored it in layout_fragment.
        if (fragment == null) {

            String intentTag = null;
            boolean isSignup = false;
            Intent startIntent = getIntent();
            if (startIntent != null) {
                intentTag = startIntent.getStringExtra("from_tag");
                // The signup flag is true only when the intent's from_tag extra equals "signup",
                // as set by createIntentFromTag.
                isSignup = "signup".equals(intentTag);
            }
            fragment = DashboardFragment.newInstance(isSignup, true);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, fragment, DashboardFragment.TAG);
            // Adding the fragment to the back stack is why onBackPressed finishes the activity
            // directly. Default back handling would pop this entry first and leave an empty
            // container.
            transaction.addToBackStack(null);
            transaction.commit();
        }

        // The listener is attached to either the new or the restored fragment. The cast assumes
        // layout_fragment holds a DashboardFragment.
        if (hasHeaderImage) {
            DashboardFragment dashboardFragment = (DashboardFragment) fragment;
            dashboardFragment.setHeaderHeightListener(new DashboardFragment.HeaderHeightListener() {
                @Override
                public void onHeaderHeightChanged(int newHeight) {
                    // The background can be sized only once both this height and appBarBottom are
                    // non-zero, so whichever of the two arrives second triggers the real layout.
                    fragmentOffset = newHeight;
                    updateBackgroundLayout();
                }
            });
        }
        UpgradeDialogHelper.getInstance().checkUpgrade(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(hideWindowReceiver);

        UpgradeDialogHelper.getInstance().unregisterUpdateCheck();
        // Removes the offset listener added in onCreate, so the app bar no longer calls back into
        // this finished activity.
        appBar.removeOnOffsetChangedListener(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the next onResume runs triggerPendingEvent against the
        // newest intent, not the one that first started the activity.
        super.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        triggerPendingEvent(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void triggerPendingEvent(Context context) {
        // The meet-link listener fires only when MeetLinkHandler is idle and the current intent is
        // a splash intent. The check runs on every resume, so the listener must tolerate repeated
        // calls.
        if (!MeetLinkHandler.getInstance().isProcessing()
                && MiscUtils.isSplashIntent(getIntent())) {
            MEPClientDelegate delegate = (MEPClientDelegate) MEPClient.getClientDelegate();
            EventListener<Context> listener = delegate.getMeetLinkDetectedListener();
            if (listener != null) {
                listener.onEvent(this);
            }
        }
    }

    public static Intent createIntent(Context context) {
        return createIntentWithExtras(context, new Bundle());
    }

    public static Intent createIntentWithExtras(Context context, Bundle args) {
        final Intent intent = new Intent(context, DashboardActivity.class);

        // Starting an activity from a non-activity context such as the Application needs
        // FLAG_ACTIVITY_NEW_TASK. Activity contexts keep the caller's task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtras(args);
        return intent;
    }

    private void loadBrandLogo() {
        String path = AppConfig.getInstance().getMainLogoPath();
        // With no configured logo path, the logo is downloaded. For online-billing groups the logo
        // views stay hidden until the download finishes, so no placeholder flashes.
        if (TextUtils.isEmpty(path)) {
            GroupEntity groupEntity = SessionManager.getInstance().getBinderStore().getCurrentGroup();
            if (groupEntity != null && groupEntity.isOnlineBilling()) {
                //so no logos are shown before download
                if (expandLayout != null) {
                    expandLayout.setVisibility(View.GONE);
                }
                if (logoView != null) {
                    logoView.setVisibility(View.GONE);
                }
            }
            // download logo
            AppConfig.getInstance().downloadMainLogo(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String who, String response) {
                    // The response is used as a local file path and decoded. A null response
                    // leaves the views as they are.
                    if (response != null) {
                        loadLogoFromPath(response);
                    }
                }

                @Override
                public void onError(String who, int code, String message) {
                    Log.e(TAG, "downloadColoredRectMainLogo errorCode=" + code + ",errorMessage=" + message);
                    //show brandname if errors occur
                    updateBrandName();
                }

                @Override
                public void onProgress(String who, long progress, long total) {

                }
            });
        } else {
            loadLogoFromPath(path);
        }
    }

    private void loadLogoFromPath(String path) {
        // decodeFile returns null for a missing or unreadable file, and showLogoBitmap then leaves
        // the logo views unchanged.
        showLogoBitmap(BitmapFactory.decodeFile(path));
    }

    private void showLogoBitmap(Bitmap bitmap) {
        //the global layout listener is registered in any case, so the header layout
        //is recalculated after the logo views change

        appBar.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        if (bitmap != null) {
            // The compact logoView is used only when isWideLogo is false and the group is not
            // online-billing. Every other bitmap goes to the expanded layout, whose size
            // onOffsetChanged then scales.
            if (!isWideLogo(bitmap) && !SessionManager.getInstance().getBinderStore().getCurrentGroup().isOnlineBilling()) {
                //my branding
                if (logoView != null) {
                    logoView.setVisibility(View.VISIBLE);
                    logoView.setImageBitmap(bitmap);
                }
                if (expandLayout != null) {
                    expandLayout.setVisibility(View.GONE);
                }
            } else {
                if (logoView != null) {
                    logoView.setVisibility(View.GONE);
                }

                expandLayout.setVisibility(View.VISIBLE);

                if (logoExpandView != null) {
                    logoExpandView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons share this listener, so the view id selects the action. The close action is
        // handed to the SDK delegate's close-button listener and does nothing if none is set.
        if (id == R.id.btn_back) {
            Log.i(TAG, "onClick: close button tapped");
            final MEPClientDelegate clientDelegate =
                    (MEPClientDelegate) MEPClient.getClientDelegate();
            ActionListener<Void> closeButtonListener =
                    clientDelegate.getCloseButtonListener();
            if (closeButtonListener != null) {
                closeButtonListener.onAction(v, null);
            }
        } else if (id == R.id.btn_profile) {
            startActivity(ProfileDetailsActivity.createExternalIntent(this, MyProfileInteractorImpl.getInstance().getSettings()));
        }
    }

    public static Intent createIntentFromTag(Context context, String tag) {
        Bundle args = new Bundle();
        // An empty or null tag adds no from_tag extra, so onCreate reads null and the signup flag
        // stays false.
        if (!TextUtils.isEmpty(tag)) {
            args.putString("from_tag", tag);
        }
        return createIntentWithExtras(context, args);
    }

    private void styleLogoView(ImageView imageView, int paddingSideDp, int paddingTopBottomDp) {
        // Padding is converted from dp, and the image is capped at 263x64 dp. adjustViewBounds
        // makes the view follow the bitmap's aspect ratio within that cap.
        imageView.setCropToPadding(true);
        int paddingSidePx = ViewUtils.dpToPx(this, (float) paddingSideDp);
        int paddingTopBottomPx = ViewUtils.dpToPx(this, (float) paddingTopBottomDp);
        imageView.setPadding(paddingSidePx, paddingTopBottomPx, paddingSidePx, paddingTopBottomPx);
        imageView.setBackgroundResource(R.drawable.logo_view_bg);
        imageView.setMaxWidth(ViewUtils.dpToPx(this, 263f));
        imageView.setMaxHeight(ViewUtils.dpToPx(this, 64f));
        imageView.setAdjustViewBounds(true);
    }

    private void styleBrandNameView(TextView textView) {
        int paddingPx = ViewUtils.dpToPx(this, 16f);
        int paddingTopBottomPx = ViewUtils.dpToPx(this, 10f);
        textView.setPadding(paddingPx, paddingTopBottomPx, paddingPx, paddingTopBottomPx);
        textView.setBackgroundResource(R.drawable.logo_view_bg);
        textView.setTextColor(BrandingManager.getInstance().getNewBrandingColor());
    }

    /**
     * Returns true when the width-to-height ratio is closer to 2.6034484 than to 8.178572. The
     * switch-over point is about 5.39. Example: a 200x100 bitmap has ratio 2.0, with differences
     * 0.60 and 6.18, so it returns true.
     */
    private boolean isWideLogo(Bitmap logo) {
        float ratio = ((float) logo.getWidth()) / ((float) logo.getHeight());
        float labelledRatio = 2.6034484f;
        float unlabelledRatio = 8.178572f;
        float diffToLabelRatio = Math.abs(ratio - labelledRatio);
        float diffToUnlabelledRatio = Math.abs(ratio - unlabelledRatio);
        return diffToLabelRatio < diffToUnlabelledRatio;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 (expanded) to minus the total scroll range (collapsed), so
        // the absolute value gives the collapsed distance.
        int offset = Math.abs(verticalOffset);
        //if the scroll range is 0 -> this appears on tablets
        // this means division by zero is the result -> important safe exit
        int range = appBarLayout.getTotalScrollRange();
        if (range == 0) {
            return;
        }
        float ratio = ((float) offset) / (float) range;
        // The expanded logo shrinks linearly from full size to half size. Example: offset 60 with
        // range 120 gives ratio 0.5 and scale 0.75. The clamp keeps the scale at 0.5 or above if
        // the offset ever goes past the range.
        float scale = 1 - ratio / 2.0f;
        if (!(scale > 0.5)) {
            scale = 0.5f;
        }
        logoExpandView.setScaleX(scale);
        logoExpandView.setScaleY(scale);
    }

    public void applyTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //set statusbar to transparent
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (statusSpace != null) {
                statusSpace.setVisibility(View.VISIBLE);
                //set space view to proper size, so the top is always fully covered independent of its height
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ViewUtils.getStatusBarHeight(this));
                statusSpace.setLayoutParams(param);
            }
        } else {
            if (statusSpace != null) {
                statusSpace.setVisibility(View.GONE);
            }
        }
    }

    private void updateHeaderScrollEffect() {
        int scrolledY = scrollView.getScrollY();
        // The background moves up by the scroll distance, so it appears to scroll together with
        // the content.
        topBackground.setTranslationY((float) -scrolledY);

        // Any downward scroll makes the header opaque in proportion to the distance scrolled.
        // Example: headerHeight 500 and appBarBottom 300 give max_scroll 200, and a scroll of 100
        // gives 50% and alpha round(127.5) = 128. If max_scroll is 0, the float division gives
        // infinity, the int cast gives the largest int, and the clamp makes it 100.
        if (-scrolledY < 0) {
            int max_scroll = headerHeight - appBarBottom;
            float scroll_to_report = (float) scrolledY;
            int percentage = (int) (Math.abs(scroll_to_report / max_scroll) * 100);
            percentage = (percentage > 100) ? 100 : percentage;
            int alpha = Math.round(percentage / 100.0f * 255);
            appBar.setBackgroundColor(BrandingManager.getInstance().getNewBrandingColor());
            appBar.getBackground().setAlpha(alpha);
            int color = BrandingManager.getInstance().getNewBrandingColor();
            statusSpace.setBackgroundColor(color);
            statusSpace.getBackground().setAlpha(alpha);

        } else {
            // At the top of the scroll, both backgrounds are removed so the header image shows
            // through fully.
            appBar.setBackground(null);
            statusSpace.setBackground(null);
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int[] appbar_position = new int[2];
            appBar.getLocationInWindow(appbar_position);
            // Location plus height gives the app bar's bottom in window coordinates. Because the
            // status bar is transparent, this includes the status bar height.
            appBarBottom = appbar_position[1] + appBar.getHeight();
            // The listener removes itself after one measurement. showLogoBitmap re-adds it
            // whenever the logo views change.
            appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            updateBackgroundLayout();
        }
    };

    private void updateBackgroundLayout() {
        // Does nothing until both the layout measurement and the fragment's header height are
        // known. A zero in either leaves the background unsized.
        if (appBarBottom != 0 && fragmentOffset != 0) {

            headerHeight = appBarBottom + fragmentOffset;

            int scaledHeight = calculateScaledHeight(topBackground.getDrawable());

            /*backgroundHeight should be at least headerHeight or bigger depending on the size which scaledHeight gives.*/
            if (scaledHeight > headerHeight) {
                backgroundHeight = scaledHeight;
            } else {
                backgroundHeight = headerHeight;
            }

            // The background is at least as tall as the header and taller if the image, scaled to
            // screen width, needs more room. Example: headerHeight 500 and scaledHeight 700 give
            // height 700 and top margin -200, so the image's bottom 500 px lines up with the
            // header.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    backgroundHeight);
            //negative top margin so the image bottom lines up with the header bottom
            param.setMargins(0, headerHeight - backgroundHeight, 0, 0);
            topBackground.setLayoutParams(param);
            topBackground.invalidate();
        }
    }

    private void updateBrandName() {
        GroupEntity groupEntity = SessionManager.getInstance().getBinderStore().getCurrentGroup();
        // A group with a colour-rectangle logo hides the brand name text. Without one,
        // online-billing groups get the branding name drawn as a bitmap in the brand colour and
        // routed through showLogoBitmap. Other groups hide the logos and show the name as plain
        // text.
        if (TextUtils.isEmpty(groupEntity.getMainColorRectangleLogo())) {
            if (groupEntity.isOnlineBilling()) {
                Bitmap bitmap = BitmapUtils2.textToBitmap(174f,
                        BrandingManager.getInstance().getNewBrandingColor(),
                        groupEntity.getBrandingName());
                showLogoBitmap(bitmap);
            } else {
                // hide logo
                if (expandLayout != null) {
                    expandLayout.setVisibility(View.GONE);
                }
                if (logoView != null) {
                    logoView.setVisibility(View.GONE);
                }

                // show site name
                brandNameView.setVisibility(View.VISIBLE);
                brandNameView.setText(groupEntity.getBrandingName());
            }
        } else {
            brandNameView.setVisibility(View.GONE);
        }
    }

    private int calculateScaledHeight(Drawable image) {
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();

        //preserve image ratio from device width
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The image is scaled to the screen width while keeping its aspect ratio. Example: a
        // 360x240 drawable on a 1080 px wide screen gives 1080 * 240 / 360 = 720.
        float scaleValue = (float) metrics.widthPixels * height / width;
        return (int) scaleValue;
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on the profile button sends logs. Returning false does not consume the
        // event, so the view's default long-click behaviour can still run.
        LogReporter.sendLogs(this);
        return false;
    }
}
