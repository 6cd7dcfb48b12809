/*
 * Android view that renders one PDF page as the background bitmap of its annotation view. On
 * attach the presenter takes the Page2 tag and downloads the file, then calls loadPage, which
 * opens the document in the renderer chosen at construction and renders it at the view's size. A
 * scale end or a double tap renders again at the annotation view's bitmap size, capped at 4000.
 * Rendering runs in at most one AsyncTask at a time. The renderer is closed on detach, or, if a
 * task is still running then, when that task finishes or is cancelled.
 */
package com.belrazo.binder.c.q.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.ScaleGestureDetector;

import com.belrazo.binder.c.q.signature.ImagePageContainer;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.util.Log;

/**
 * A {@link android.view.View} widget that display PDF pages.
 */
public class PdfPageView extends ImagePageContainer implements PdfPageDisplay {
    private static final String TAG = PdfPageView.class.getSimpleName();

    private PageRenderer renderer;
    private PdfPagePresenter presenter;

    private AsyncTask<Void, Void, Bitmap> renderTask;
    private String filePath;
    /**
     * Holds the rotation passed to loadPage, which onPostExecute hands to addRotatedBitmap; the
     * renderer is always asked for page 0.
     */
    private int pageIndex = 0;
    private int viewWidth;
    private int viewHeight;
    private int renderWidth;
    private int renderHeight;

    private boolean useAndroidRenderer;

    public PdfPageView(Context context, boolean useAndroidRenderer) {
        super(context);
        this.useAndroidRenderer = useAndroidRenderer;
        initRenderer();
    }

    /**
     * Renders again at the annotation view's bitmap size, capped at 4000, without auto-fit or
     * progress. Example: a size of 3000x5000 renders at 3000x4000, and every later call returns
     * early because the height reached the cap. While both sides stay below the cap, each call
     * renders again.
     */
    private void updateRenderSize() {
        if (renderWidth == 4000 || renderHeight == 4000) {
            return;
        }
        int[] scrSize = this.annotationView.getBitmapSizeForPDFRender();
        renderWidth = Math.min(4000, scrSize[0]);
        renderHeight = Math.min(4000, scrSize[1]);
        render(renderWidth, renderHeight, false, false);
    }

    private void renderAtViewSize() {
        renderWidth = viewWidth;
        renderHeight = viewHeight;
        render(viewWidth, viewHeight, true, true);
    }

    protected void initRenderer() {
        Log.d(TAG, "init()");
        // The platform renderer is used only on API 23 and up, and only when the constructor flag
        // asks for it; otherwise RadaeePdfRenderer is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useAndroidRenderer) {
            renderer = new AndroidPdfRenderer();
        } else {
            renderer = new RadaeePdfRenderer();
        }
        presenter = new PdfPagePresenterImpl();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "init()");
        Object tag = super.getTag();
        // A new presenter after a detach loads the page again through setData, which reopens the
        // document that the detach closed.
        if (presenter == null) {
            presenter = new PdfPagePresenterImpl();
        }
        if (tag instanceof Page2) {
            presenter.setPageEntity((Page2) tag);
        }
        // setData downloads only when a page is set, so setPageEntity has to come first.
        presenter.setData(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");
        //Cancel task
        if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
            renderTask.cancel(true);
        } else if (renderer != null) {
            renderer.close();
        }

        // Drops the view and cleans up the presenter, then nulls it; a later attach creates a new
        // one.
        if (this.presenter != null) {
            this.presenter.detachListener();
            this.presenter.cleanup();
            this.presenter = null;
        }

        if (annotationView != null) {
            // Passing null clears the page bitmap from the annotation view.
            annotationView.addBackgroundBitmap(null);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        updateRenderSize();
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Example: a loadPage before layout renders at 0x0, which render rejects. The first
        // positive size, say 1080x1600, then renders with auto-fit if a file path is set.
        if (viewWidth == 0 && viewHeight == 0 && newWidth > 0 && newHeight > 0) {
            //first size change, render to screen size
            this.viewWidth = newWidth;
            this.viewHeight = newHeight;

            if (!TextUtils.isEmpty(filePath)) {
                renderAtViewSize();
            } else if (annotationView != null) {
                annotationView.addBackgroundBitmap(null);
            }
        } else if (newWidth > 0 && newHeight > 0) {
            // later size changes only record the new view size
            this.viewWidth = newWidth;
            this.viewHeight = newHeight;
        }
    }

    @Override
    protected void onDoubleTapped() {
        updateRenderSize();
    }

    @Override
    public void loadPage(String filePath, int rotation) {
        this.pageIndex = rotation;
        this.filePath = filePath;

        if (!TextUtils.isEmpty(filePath) && renderer != null) {
            renderer.openDocument(filePath);
        }
        if (annotationView != null) {
            annotationView.addBackgroundBitmap(null);
        }

        // Every load renders at the current view size with auto-fit and progress. A renderer with
        // no open document returns null, and the task then clears the background.
        renderAtViewSize();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    private void render(final int width, final int height, final boolean autoFit, boolean progressBar) {
        Log.d(TAG, "render()");
        if (annotationView == null) {
            Log.w(TAG, "render(), <mAnnotationView> is null!");
            return;
        }

        if (width <= 0 || height <= 0) {
            return;
        }

        // If a task is already running when progress is shown, that task's completion hides it.
        if (progressBar) {
            showProgress();
        }

        // Only one task runs at a time; a request made while it runs is dropped, not queued.
        if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        renderTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Log.i(TAG, "doInBackground" + " createBitmap width=" + width + " ,height=" + height);
                if (width > 0 && height > 0) {
                    return renderer.renderPage(0, width, height);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                hideProgress();
                // Both renderers recycle their last bitmap on close, and Radaee also does so on
                // reopen, so a recycled result is handled like null.
                if (bitmap == null || bitmap.isRecycled()) {
                    Log.w(TAG, "render(), <bitmap> is null or recycled!");
                    annotationView.addBackgroundBitmap(null);
                } else {
                    annotationView.addRotatedBitmap(bitmap, pageIndex, autoFit);
                }
                try {
                    // isAttachedToWindow exists only from API 19, so NoSuchMethodError is caught
                    // for older platforms.
                    if (!isAttachedToWindow()) {
                        Log.d(TAG, "isAttachedToWindow====false");
                        if (renderer != null) {
                            renderer.close();
                        }
                    } else {
                        Log.d(TAG, "isAttachedToWindow====TRUE");
                    }
                } catch (NoSuchMethodError error) {
                    error.printStackTrace();
                }
            }

            @Override
            protected void onCancelled(Bitmap bitmap) {
                hideProgress();
                try {
                    if (!isAttachedToWindow() && renderer != null) {
                        renderer.close();
                    }
                } catch (NoSuchMethodError error) {
                    error.printStackTrace();
                }
            }
        };
        renderTask.execute();
    }
}
