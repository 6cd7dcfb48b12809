/*
 * Hosts an in-app browser from which the user either saves the current page address as a bookmark
 * or captures part or all of the rendered page as a JPEG clip. onCreate unpacks the target folder
 * and binder from the arguments and binds the binder to the presenter. onCreateView wires the
 * toolbar buttons, the WebView clients and the address bar, then reloads the last http, https or
 * ftp URL kept in ConfigPrefs. Clipping runs from the clip button to startRectSelection, which
 * lays a CropView over the page, then onRectSelected, which shows a popup, then a snap button in
 * onClick, which calls captureWebView and saveClip. When the action type argument names a
 * live-meet or flow clip, the URL or image path goes back to the caller as an activity result;
 * otherwise the presenter uploads it and the stack activity finishes.
 */
package com.belrazo.binder.ui.webclip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.BitmapUtils2;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.proxy.ConfigHolder;
import com.belrazo.util.Log;

import java.net.URISyntaxException;

public class WebClipFragment extends PresenterFragment<WebClipPresenter> implements ActionBarProvider,
        View.OnClickListener, MXClipWebView.OnSizeChangeListener, CropView.OnRectSelectedListener {
    private static final String TAG = WebClipFragment.class.getSimpleName();
    /**
     * Keys for the Parceler-wrapped folder and binder that launchForBinder puts into the arguments
     * and onCreate reads back.
     */
    protected static final String ARG_BINDER_FOLDER = "BinderFolderVO";
    protected static final String ARG_BINDER_VO = "UserBinderVO";
    private static final String ARG_ACTION_TYPE = "action_type";
    /**
     * Stays null when no folder was passed, in which case the presenter receives a null folder for
     * both bookmarks and clips.
     */
    private Folder3 binderFolder = null;

    private MXClipWebView webView;
    private CropView selectionView;
    private FrameLayout clipLayout;
    private ProgressBar progressBar;
    private ViewGroup containerView;
    private ImageView clipButton;
    private ImageView bookmarkButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private EditText addressEdit;

    /**
     * Created in onCreate; its create methods only act when bindModel got a non-null binder.
     */
    private WebClipPresenter presenter3;
    /**
     * Set by onRectSelected and read by the Snap Area branch of onClick; its edges may be
     * inverted, so left can exceed right.
     */
    private Rect selectionRect;
    /**
     * Null until the first rectangle is selected, so every dismissal path checks it or runs only
     * after a selection exists.
     */
    private PopupWindow controlPopup;

    /**
     * Returns null when there are no arguments or no action type; launchForBinder never sets one,
     * so null selects the upload-and-finish path instead of returning a result.
     */
    private String getActionType() {
        if(getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_ACTION_TYPE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBinder binder = null;
        if (getArguments() != null) {
            // launchForBinder stores each parcel only for a non-null value, and startForResult
            // stores neither, so both lookups may come back empty and leave binderFolder and
            // binder null.
            FileVO binderFolderVO = (FileVO) org.parceler.Parcels
                    .unwrap(getArguments().getParcelable(ARG_BINDER_FOLDER));
            if (binderFolderVO != null) {
                binderFolder = binderFolderVO.toFolder();
            }
            BinderVO binderVO = (BinderVO) org.parceler.Parcels
                    .unwrap(getArguments().getParcelable(ARG_BINDER_VO));
            if (binderVO != null) {
                binder = binderVO.toBinder();
            }
        }
        // The presenter is created here, not in onCreateView, so it exists before any click can
        // reach createUrlFile or createImageFile.
        presenter3 = new WebClipPresenterImpl();
        // With a null binder, bindModel only registers the presenter, and later createUrlFile or
        // createImageFile calls log and return without saving.
        presenter3.bindModel(binder);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webclip, container, false);
        webView = (MXClipWebView) view.findViewById(R.id.webview);
        containerView = (ViewGroup)view;
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        clipButton = (ImageView) view.findViewById(R.id.btnClip);
        bookmarkButton = (ImageView) view.findViewById(R.id.btnBookmark);
        backButton = (ImageButton) view.findViewById(R.id.btnBack);
        forwardButton = (ImageButton) view.findViewById(R.id.btnForward);
        refreshButton = (ImageButton) view.findViewById(R.id.btnRefresh);
        addressEdit = (EditText) view.findViewById(R.id.txtAddress);
        clipLayout = (FrameLayout) view.findViewById(R.id.clipFrameLayout);
        clipButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        webView.setListener(this);

        CookieManager cm = CookieManager.getInstance();
        // Cookies are accepted globally, and from Lollipop on third-party cookies are also allowed
        // for this WebView so embedded sign-ins keep working.
        cm.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished, url={}", url);
                // A finished load re-enables the bookmark button that an earlier load error may
                // have disabled.
                setButtonEnabled(bookmarkButton, true);
                addressEdit.setText(webView.getUrl());
                AppUiUtils.hideSoftKeyboard(addressEdit.getContext(), addressEdit);
                // Only network schemes are remembered, so a page with any other scheme is never
                // restored on the next open.
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                    ConfigPrefs.putString("WEB_CLIP_LAST_URL", url);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                addressEdit.setText(webView.getUrl());
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The request-based overload is delivered on API 23 and later and the older one
                // below that; the opposite version checks make only one of them disable the
                // bookmark button on each platform.
                if (Build.VERSION.SDK_INT >= 23) {
                    setButtonEnabled(bookmarkButton, false);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String host, String realm) {
                // Credentials are supplied only when the challenge comes from the configured proxy
                // host; any other challenge is cancelled.
                if (ConfigHolder.getInstance().getProxy() != null
                        && TextUtils.equals(ConfigHolder.getInstance().getProxy().proxy, host)) {
                    handler.proceed(ConfigHolder.getInstance().getProxy().name, ConfigHolder.getInstance().getProxy().pass);
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading, url={}, currUrl={}", url, view.getUrl());
                // Returning false lets the WebView load the URL itself; true means this code
                // handled it.
                if (url == null) {
                    return false;
                } else if (url.equalsIgnoreCase(view.getUrl())) {
                    webView.clearCache(true);
                    return false;
                } else if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                    // Network links are loaded explicitly in this WebView so they never leave for
                    // an external browser.
                    view.loadUrl(url);
                    return true;
                } else {
                    // Any other scheme, for example tel: or an intent: URI, is handed to
                    // openExternalUrl.
                    return openExternalUrl(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < 23) {
                    setButtonEnabled(bookmarkButton, false);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            // Track the single custom view, such as fullscreen video, that is currently shown;
            // both are null when none is.
            private CustomViewCallback customViewCallback;
            private View customView;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 100 hides the bar; any lower value updates it and makes it visible
                // again if a previous page hid it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.d(TAG, "onShowCustomView...");
                super.onShowCustomView(view, callback);
                // Only one custom view is shown at a time; a second request is refused at once by
                // reporting it hidden through its own callback.
                if (customViewCallback != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                customView = view;
                // The custom view is added to the fragment's root view at full size so it covers
                // the page and toolbar.
                containerView.addView(customView, new LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT)
                );
                customViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                Log.d(TAG, "onHideCustomView...");
                super.onHideCustomView();
                // Nothing is removed or reported when no custom view is showing, so repeated hide
                // calls are harmless.
                if (customView != null) {
                    containerView.removeView(customView);
                    customView = null;
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                }
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                Log.i(TAG, "=======create a default bitmap, when get the default resource null on 8.0+=======");
                // A blank 50×50 ARGB bitmap gives the WebView a non-null poster to draw for
                // videos.
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Cached copies are used whenever present, even if expired, and the network is only
            // hit when no copy exists.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // The empty default means nothing is loaded on first use and the page stays blank until an
        // address is entered.
        String saveUrl = ConfigPrefs.getString("WEB_CLIP_LAST_URL", "");
        if (!TextUtils.isEmpty(saveUrl)) {
            addressEdit.setText(saveUrl);
            Log.d(TAG, "onCreateView, load saveUrl={}", saveUrl);
            webView.loadUrl(saveUrl);
        }
        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                String url = view.getText().toString();
                if (!url.toLowerCase().trim().startsWith("http")) {
                    url = "https://" + url;
                }
                Log.d(TAG, "onCreateView, onEditorAction, loadUrl={}", url);
                // The bookmark button is re-enabled before loading so a previous error does not
                // block bookmarking the new page.
                setButtonEnabled(bookmarkButton, true);
                webView.loadUrl(url);
                AppUiUtils.hideSoftKeyboard(view.getContext(), view);
                return true;
            }
        });
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // onDestroy runs after onDestroyView, so the WebView is destroyed only once the fragment
        // itself goes away; it must not be used afterwards.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A popup still showing is dismissed so it does not stay on screen after the fragment's
        // view is gone.
        if(null != controlPopup && controlPopup.isShowing()){
            controlPopup.dismiss();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTablet) {
        ActionBarConfig config = new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                String title = WebClipFragment.this.getString(R.string.web);
                // The right-hand Cancel text corresponds to btn_right_text, which onClick handles
                // by finishing the stack activity.
                actionBarView.setRightBoldText(R.string.Cancel);
                actionBarView.hideLeftText();
                actionBarView.setTitle(title);
            }
        };
        return config;
    }

    @Override
    public void onClick(View view) {
        // One handler serves both the toolbar buttons wired in onCreateView and the popup buttons
        // wired in onRectSelected, dispatched by view id.
        int id = view.getId();
        if (id == R.id.btnBack) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.btnForward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.btnRefresh) {
            Log.d(TAG, "onClick: refresh loadUrl={}", webView.getUrl());
            // Refresh reloads through loadUrl, which with the cache mode above may return the
            // cached copy.
            webView.loadUrl(webView.getUrl());
        } else if (id == R.id.btnClip) {
            Log.d(TAG, "clip now");
			startRectSelection();
        } else if (id == R.id.btnBookmark) {
            Log.d(TAG, "bookmark: " + webView.getUrl());
            // In result mode the page URL is returned to the caller under web_url instead of being
            // saved into a binder.
            if (getActionType() != null &&
                    (getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET")
                    || getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW"))) {
                Intent intent = new Intent();
                intent.putExtra("web_url", webView.getUrl());
                returnResult(intent);
            } else {
                if (presenter3 != null) {
                    // The bookmark is titled with the localized Web Page label, and the activity
                    // finishes straight away without waiting for the save callback.
                    presenter3.createUrlFile(webView.getUrl(), binderFolder, BinderSdkController.getLocalizedString(R.string.Web_Page));
                }
                ViewUtils.finishStackActivity(getActivity());
            }
        } else if (id == R.id.btnSnapArea) {
            Log.d(TAG, "Snap Area");
			Bitmap bmp = captureWebView(webView);
			// The crop is taken from the full-page capture, so x uses the smaller horizontal edge
			// relative to the WebView and y adds the scroll offset; for left 300, right 100, top
			// 50, bottom 250, WebView left 0 and scrollY 400, the crop starts at (100, 450) and is
			// 200 by 200.
			int x = selectionRect.left - webView.getLeft();
			if (selectionRect.left > selectionRect.right){
			    x = selectionRect.right -webView.getLeft();
            }
			int y = selectionRect.top + webView.getScrollY();
            if (selectionRect.top > selectionRect.bottom){
                y = webView.getScrollY() + selectionRect.bottom;
            }
			Bitmap bitmap = Bitmap.createBitmap(bmp, x, y,
                    Math.abs(selectionRect.width()), Math.abs(selectionRect.height()));
			saveClip(bitmap);
			// The full-page bitmap is released here because only the cropped copy is passed to
			// saveClip.
			bmp.recycle();
			// Popup dismissal follows removeSelectionView, which already dismisses a showing popup
			// and leaves this call with no effect.
			removeSelectionView();
            controlPopup.dismiss();
        } else if (id == R.id.btnSnapPage) {
            Log.d(TAG, "Snap Page");
			Bitmap bmp = captureWebView(webView);
            if (bmp != null) {
                saveClip(bmp);
            }
            // Page snap saves the whole capture without cropping, then clears the selection like
            // the other popup buttons.
            removeSelectionView();
            controlPopup.dismiss();
        } else if (id == R.id.btnCancel) {
            removeSelectionView();
            controlPopup.dismiss();
        } else if (id == R.id.btn_right_text) {
            ViewUtils.finishStackActivity(getActivity());
        }
    }

    @Override
    public void onTouchDown() {
        if(null != controlPopup && controlPopup.isShowing()){
            controlPopup.dismiss();
        }
    }

    @Override
    public void onOverflowChanged(boolean visible) {
        // When visible is true, the clip and bookmark buttons are hidden; when false, both are
        // shown again.
        if (visible) {
            clipButton.setVisibility(View.GONE);
            bookmarkButton.setVisibility(View.GONE);
        } else {
            clipButton.setVisibility(View.VISIBLE);
            bookmarkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the fragment for saving into a binder; no action type is set, so bookmarks and clips
     * go through the presenter rather than back as a result.
     */
    public static void launchForBinder(UserBinder binder,
                                       Folder3 folder) {
        Bundle arg = new Bundle();
        if (folder != null) {
            FileVO binderFolderVO = new FileVO();
            binderFolderVO.setFolder(folder);
            Parcelable parcelable = org.parceler.Parcels.wrap(binderFolderVO);
            arg.putParcelable(ARG_BINDER_FOLDER, parcelable);
        }
        if (binder != null) {
            BinderVO vo = new BinderVO();
            vo.setBinder(binder);
            Parcelable parcelable = org.parceler.Parcels
                    .wrap(vo);
            arg.putParcelable(ARG_BINDER_VO, parcelable);
        }

        ViewUtils.startStackActivityWithFragment(BinderSdkController.getAppContext(),
                NavigationHelper.getActivityClass(9),
                WebClipFragment.class.getName(),
                arg);
    }

    private void saveClip(Bitmap bmp) {
        // The file name is the current date and time in abbreviated form with year, following the
        // time format flag that AppUiUtils returns, and the thumbnail uses the same text with a
        // Thumb_ prefix.
        int flags = AppUiUtils.getTimeFormatFlag(getActivity()) | DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_ALL;
        String name = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), flags);
        String imageName = BitmapUtils2.compressToFile(bmp, false, Bitmap.CompressFormat.JPEG, BitmapUtils.createCacheFile(name));

        // create thumbnail
        String thumbnailName = BitmapUtils2.saveThumbnail(bmp, 0,
                BitmapUtils.createCacheFile("Thumb_" + DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), flags)));
        // Both the JPEG and its thumbnail must have been written; if either path is empty, the
        // error toast below is shown.
        if (!TextUtils.isEmpty(imageName) && !TextUtils.isEmpty(thumbnailName)) {
            if (getActionType() != null &&
                    (getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET")
                            || getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW"))) {
                Intent intent = new Intent();
                // In result mode only the local JPEG path is returned under web_clip_path, and the
                // bitmap is released before the activity finishes.
                intent.putExtra("web_clip_path", imageName);
                bmp.recycle();
                returnResult(intent);
            } else {
                if (presenter3 != null) {
                    // Width and height are read back from the saved file and passed on to
                    // createImageFile.
                    Pair<Integer, Integer> dimension = BitmapUtils.getImageDimensions(imageName);
                    presenter3.createImageFile(binderFolder,
                            imageName, null,
                            dimension.first,
                            dimension.second,
                            thumbnailName, null);
                }
                bmp.recycle();
                // The activity finishes right after the upload is requested, without waiting for
                // the presenter's callbacks.
                ViewUtils.finishStackActivity(getActivity());
            }
            return;
        }

        Log.e(TAG, "Can't process the bitmap for webclip.");
        Toast.makeText(getActivity(), R.string.Error, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts web clip fragment from <code>fromFragment</code> for a result with <code>actionType</code>
     *
     * @param fromFragment {@link Fragment} The fragment which the event comes from
     * @param requestCode web clip request code
     * @param actionType the action type which the web clip come from
     */
    public static void startForResult(Fragment fromFragment, int requestCode, String actionType) {
        // Only the action type is passed, so no binder is bound and the clip or URL always comes
        // back through returnResult when the action type matches one of the two clip actions.
        Bundle arg = new Bundle();
        arg.putString(ARG_ACTION_TYPE, actionType);
        ViewUtils.startFragmentForResultWithTag(BinderSdkController.getAppContext(), fromFragment, requestCode,
                NavigationHelper.getActivityClass(9),
                WebClipFragment.class.getName(), arg, "WebClipFragment");
    }

    @Override
    public void onRectSelected(Rect rect) {
        Log.d(TAG, "Rect = " + rect);
		selectionRect = rect;
        // A new popup is built for each selection; startRectSelection already dismissed any
        // earlier one through removeSelectionView.
        controlPopup = new PopupWindow(getActivity());
        LayoutInflater layoutInflater
                = getActivity().getLayoutInflater();
        View  view = layoutInflater.inflate(R.layout.popup_clip_control,null);
        controlPopup.setContentView(view);
        controlPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        controlPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        controlPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        controlPopup.setOutsideTouchable(false);
        controlPopup.setFocusable(false);

        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, which the
        // centring below needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();

        // The popup is centred over the rectangle; for left 100, right 500 and width 200, posX is
        // 200.
        int posX = (rect.right + rect.left - popupWidth) / 2;
        // posY sits half a handle above the top edge but never less than half the popup height;
        // for top 40, handle height 20 and popup height 120, it is 60.
        int posY = rect.top - selectionView.handleHeight/2 < popupHeight / 2 ?
                popupHeight / 2 : rect.top - selectionView.handleHeight/2;

        // Displaying the popup at the specified location, + offsets.
        controlPopup.showAtLocation(webView, Gravity.TOP | Gravity.LEFT, posX, posY);
        view.findViewById(R.id.btnSnapArea).setOnClickListener(this);
        view.findViewById(R.id.btnSnapPage).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    private void returnResult(Intent data) {
        // A null intent is reported as RESULT_CANCELED and anything else as RESULT_OK.
        ViewUtils.setResultAndFinish(getActivity(), data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    private void removeSelectionView() {
        // Without an active selection this does nothing; otherwise the popup is dismissed before
        // the CropView leaves the layout.
        if (selectionView != null) {
            if (controlPopup != null && controlPopup.isShowing()){
                controlPopup.dismiss();
            }
            clipLayout.removeView(selectionView);
            selectionView = null;
        }
    }

	private void startRectSelection() {
		// Any earlier selection is cleared first so only one CropView sits over the page.
		removeSelectionView();
		FrameLayout.LayoutParams lp =
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
		this.selectionView = new CropView(getActivity());
		this.clipLayout.addView(selectionView, lp);
		this.selectionView.setOnRectSelectedListener(this);
		// The CropView's bounds are the WebView's frame in its parent's coordinates, which the
		// Snap Area math later offsets by webView.getLeft().
		Rect drawRect = new Rect(webView.getLeft(), webView.getTop(), webView.getRight(), webView.getBottom());;
		selectionView.setBounds(drawRect);
		selectionView.initHandles();
	}

    private boolean openExternalUrl(WebView view, String url) {
        // Only schemes not starting with http or ftp are parsed as intent URIs; for example
        // mailto:a@b becomes a view intent with that data.
        if(!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The component is cleared so the intent resolves through normal matching rather
                // than naming a class chosen by the page.
                intent.setComponent(null);
                // a selector from the page could otherwise still target a specific component
                intent.setSelector(null);
                getContext().startActivity(intent);
            } catch (URISyntaxException e) {
                Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
            }

            // True is returned even when parsing or launching fails, so the WebView never tries to
            // load the unsupported scheme itself.
            return true;
        }

        return  false;
    }

    private void setButtonEnabled(ImageView button, boolean enabled) {
        // Work is done only when the enabled state actually changes.
        if (button.isEnabled() != enabled) {
            button.setEnabled(enabled);
            // Multiplying by 0xff000000 zeroes every RGB channel and the add colour then fills in
            // button_text_disabled, so a disabled icon is drawn flat in that colour; enabling
            // removes the filter.
            ColorFilter colorFilter = new LightingColorFilter(0xff000000, BinderSdkController.getColor2(R.color.button_text_disabled));
            button.setColorFilter(enabled? null : colorFilter);
        }
    }

    /**
     * Renders the whole page into one bitmap by scrolling the WebView band by band from the bottom
     * and restoring the original scroll position at the end.
     */
    private Bitmap captureWebView(WebView webView) {
        int scrollPos = webView.getScrollY();
        // Content height is multiplied by the scale to get view pixels; if it is 0, for example
        // before layout, a screen dimension is used instead.
        int height = (int) (webView.getContentHeight() * webView.getScale());
        if (height == 0) {
            height = AppUiUtils.getScreenSize(getActivity())[0];
        }

        int width = (webView.getWidth() == 0) ? AppUiUtils.getScreenSize(getActivity())[1] : webView.getWidth();
        int webViewHeight = webView.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Each pass clips to one viewport-high band and draws from the bottom up; for a height of
        // 2500 and a viewport of 1000, the bands start at 1500, 500 and then 0, and the loop ends
        // when the height reaches -500.
        while (height > 0) {
            int top = height;
            if (top < webViewHeight) {
                top = 0;
            } else {
                top = height - webViewHeight;
            }
            canvas.save();
            canvas.clipRect(0, top, width, top + webViewHeight);

            // The band is scrolled into view before drawing so the WebView renders that part of
            // the page into the clipped region.
            webView.scrollTo(0, top);
            webView.draw(canvas);
            canvas.restore();
            height -= webViewHeight;
        }
        // The user's scroll position is restored so the capture leaves no visible jump.
        webView.scrollTo(0, scrollPos);
        return bitmap;
    }

}
