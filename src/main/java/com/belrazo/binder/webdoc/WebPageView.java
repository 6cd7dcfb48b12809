/*
 * Shows a page's web content inside an annotation view. An EnhancedWebView displays a remote URL,
 * HTML read from a file, or a downloaded web doc, and an ActionLayer shows download progress. The
 * view lifecycle drives a WebDocPresenter. Attaching to the window takes the Page2, or a
 * BoardFile's first page, from the view tag and binds it. The first visible hint attaches the
 * presenter, which loads content, and detaching releases it. The chrome client lays full-screen
 * custom views on top and toggles the page controls, and downloads started in the web view become
 * file annotations.
 */
package com.belrazo.binder.webdoc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.belrazo.binder.annotation.view.AnnotationView2;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;

public class WebPageView extends AnnotationView2 implements WebDocView {

    private static final String TAG = WebPageView.class.getSimpleName();

    private EnhancedWebView webView;
    private ActionLayer actionLayer;
    /**
     * Assigned in initView during construction and used by the lifecycle methods below.
     */
    private WebPageListener presenter;
    private Page2 page;
    /**
     * Makes setUserVisibleHint attach the presenter only once. onUndo resets it, but detaching
     * does not.
     */
    private boolean hasLoaded;

    /**
     * Shows at most one full-screen custom view at a time, tracked by customView and
     * customViewCallback.
     */
    private final WebChromeClient chromeCallback = new WebChromeClient() {

        private CustomViewCallback customViewCallback;
        private View customView;

        @Override
        public Bitmap getDefaultVideoPoster() {
            Log.i(TAG, "=======create a default bitmap, when get the default resource null on 8.0+=======");
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView...");
            super.onHideCustomView();

            // Removes the view and notifies its callback only when a custom view is showing. The
            // page controls are shown again in either case.
            if (customView != null) {
                WebPageView.this.removeView(customView);
                customView = null;
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }
            if (pageControl != null) {
                pageControl.showControls();
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView...");
            super.onShowCustomView(view, callback);

            // A second request while a custom view is already showing is dismissed at once through
            // its own callback, so the first view stays in place.
            if (customViewCallback != null) {
                callback.onCustomViewHidden();
            } else {
                customView = view;
                // Added as a full-size child of this view on top of the web view. The page
                // controls stay hidden until onHideCustomView.
                WebPageView.this.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                customViewCallback = callback;
                if (pageControl != null) {
                    pageControl.hideControls();
                }
            }
        }
    };

    public WebPageView(Context context) {
        super(context);

        initView();
    }

    protected void initView() {
        // Opts this view out of automatic force-dark rendering on API 29 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.setForceDarkAllowed(false);
        }
        // The casts require the inflated layout to contain an EnhancedWebView with id webview and
        // an ActionLayer with id indicator.
        webView = (EnhancedWebView) super.findViewById(R.id.webview);
        webView.setWebChromeClient(chromeCallback);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads become file annotations only when pageControl is set. The file name is
                // guessed from the URL, Content-Disposition and MIME type, so a URL ending in
                // report.pdf with no disposition gives report.pdf.
                if (pageControl != null) {
                    String suggestedFilename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    Log.i(TAG, "onDownloadStart: suggestedFilename={}", suggestedFilename);
                    pageControl.addFileAnnotation(url, suggestedFilename, mimetype, contentLength, contentDisposition, userAgent);
                }
            }
        });
        // The user agent starts as the SDK token. loadSource resets it to the platform default
        // (null) before loading a URL.
        webView.getSettings().setUserAgentString(SdkHolder.getToken());

        actionLayer = (ActionLayer) super.findViewById(R.id.indicator);
        presenter = new WebDocPresenter();
    }

    /**
     * 获取webView的截图
     */
    public Bitmap captureBitmap() {
        // Measures the web view with UNSPECIFIED specs so it takes its full content size, then
        // lays it out and draws it into an ARGB bitmap of that size. Any exception is logged and
        // null is returned. A 1080x5000 page needs 1080*5000*4 = 21,600,000 bytes.
        Bitmap bitmap = null;
        try {
            webView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache();
            bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap, 0, webView.getMeasuredHeight(), paint);
            webView.draw(canvas);
        } catch (Exception e) {
            Log.e(TAG, "create map error=" + e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.layout_web_page;
    }

    @Override
    public void hideProgress() {
        actionLayer.hide();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tag decides the page. A Page2 is used directly and a BoardFile gives its first page.
        // Any other tag leaves page as it was, which is null on the first attach, so nothing is
        // bound.
        Object tag = super.getTag();
        if (tag instanceof Page2) {
            page = (Page2) tag;
        } else if (tag instanceof BoardFile) {
            page = ((BoardFile) tag).getFirstPage();
        }
        if (page != null) {
            presenter.bindPage(page);
        }
        // The page controls are shown on every attach.
        if (pageControl != null) {
            pageControl.showControls();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing clears the presenter's view, so pending download callbacks stop updating this
        // view. hasLoaded stays true, so a later visible hint will not attach the presenter again.
        presenter.release();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The event is also fed to this view's own onTouchEvent before the children get it.
        super.onTouchEvent(ev);
        return false;//返回false的话，不会截掉touch事件
    }

    @Override
    public void onUndo() {
        // Resets hasLoaded, then tears the web view down. It is removed from its parent and
        // stopped before destroy, which WebView expects. destroy is wrapped because it can throw.
        super.onUndo();
        hasLoaded = false;
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only on the first visible hint. hasLoaded is set before attachView so that a nested
        // hint during loading cannot attach twice.
        if (isVisibleToUser && !hasLoaded && presenter != null) {
            hasLoaded = true;
            presenter.attachView(this);
        }
    }

    @Override
    public void showProgress() {
        actionLayer.show();
    }

    @Override
    public void setProgress(int current, int total) {
        actionLayer.setProgress(current, total);
    }

    /**
     * Text messages are ignored; only show, hide and numeric progress reach actionLayer.
     */
    @Override
    public void setMessage(String message) {

    }

    @Override
    public void loadSource(String raw, boolean isUrl) {
        if (webView != null) {
            webView.setupSettings(true);
        }
        if (isUrl && !TextUtils.isEmpty(raw)) {
            String url = raw.trim();
            if (!url.toLowerCase().startsWith("http://") &&
                    !url.toLowerCase().startsWith("https://") && !url.startsWith("intent")) {
                url = "http://" + url;
            }
            if (webView != null) {
                webView.getSettings().setUserAgentString(null);
                webView.loadUrl(url);
            }
        } else {
            try {
                String content = FileUtils.readFileToString(new File(raw), "utf-8");
                // An empty file loads nothing. Content starting with '<' is used as HTML. Other
                // content loses its first and last characters, so a file holding <p>x</p> wrapped
                // in double quotes gives <p>x</p>. Newline characters are removed in both cases.
                if (content.length() > 0) {
                    String html;
                    if (content.startsWith("<")) {
                        html = content.replaceAll("\\\"", "\"").replaceAll("\\n", "");
                    } else {
                        html = content.substring(1, content.length() - 1).replaceAll("\\\"", "\"").replaceAll("\\n", "");
                    }
                    Log.d(TAG, "raw html: " + html);
                    if (webView != null) {
                        // With a null base URL, relative links in the HTML have no base to resolve
                        // against.
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadWebDoc(String path) {
        // The settings are set up with false here, where loadSource passes true. An empty path
        // loads nothing, and the whole file at path is read as UTF-8 HTML.
        webView.setupSettings(false);
        if (!TextUtils.isEmpty(path)) {
            try {
                File defaultHtml = new File(path);
                String html = IOUtils.toString(defaultHtml.toURI(), "UTF-8");
                if (webView != null) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    // Mixed content mode exists from Lollipop on. Compatibility mode lets a secure
                    // page load some insecure resources.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView.getSettings().setMixedContentMode(
                                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                }
                // 20: web doc page
                if (page.getPageType() == 20) {
                    // page is read without a null check, so onAttachedToWindow must have set it.
                    // Clearing the client after the load starts means later navigations no longer
                    // pass through a WebViewClient.
                    webView.setWebViewClient(null);
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when loadWebDoc.", e);
            }
        }
    }
}
