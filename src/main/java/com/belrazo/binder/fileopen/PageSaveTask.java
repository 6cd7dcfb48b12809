/*
 * Saves a list of pages to the device album on an AsyncTask, rendering image pages to bitmaps and
 * copying file pages by their local path. onPreExecute counts the savable pages for a horizontal
 * progress dialog and starts an upload or download for every page, whose callbacks may fire at any
 * time. doInBackground saves the pages it can save now, marks the rest pending, and polls every
 * 500 ms until the pending list is empty. Callbacks move a page from pending to finished and save
 * it once if it was still pending. Both vectors are shared with callbacks and guarded by locking
 * pendingPages.
 */
package com.belrazo.binder.fileopen;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PageSaveTask extends AsyncTask<Boolean, Integer, Void> {
    private static final String TAG = PageSaveTask.class.getSimpleName();
    private final Context context;
    /**
     * Pages waiting for a fetch callback. doInBackground loops until this is empty, so every page
     * added here must later be removed by onPageDone or onPageError.
     */
    private final Vector<Page2> pendingPages = new Vector<Page2>();
    /**
     * Pages whose callback has already fired. addPending checks it so that a page finished before
     * processPages reaches it is not made pending again. onPageDone uses it so that a page is
     * saved at most once.
     */
    private final Vector<Page2> finishedPages = new Vector<Page2>();
    /**
     * Volatile because doInBackground writes it and callbacks read it through savePendingPage.
     */
    private volatile boolean withAnnotations;
    private ProgressDialog progressDialog;
    private ItemLoader fileBrowser;
    private final List<Page2> pages;
    /**
     * Max of the progress dialog, set in onPreExecute.
     */
    private int totalCount;
    /**
     * Raised for each page saved directly or settled by a callback. Its new value is published as
     * progress.
     */
    private int processedCount = 0;

    public PageSaveTask(Context context, ItemLoader fileBrowser, List<Page2> pages) {
        this.context = context;
        this.fileBrowser = fileBrowser;
        this.pages = pages;
    }

    /**
     * Settles a failed fetch: the page counts as finished and processed but is not saved.
     */
    private void onPageError(final Page2 page) {
        // remove from pending
        finishedPages.add(page);
        super.publishProgress(++processedCount);
        removePending(page);
    }

    /**
     * Removes only the first equal entry, holding the list's lock so that concurrent callbacks
     * cannot disturb the iteration.
     */
    private void removePending(Page2 page) {
        if (this.pendingPages != null) {
            synchronized (this.pendingPages) {
                Iterator<Page2> it = this.pendingPages.iterator();
                while (it.hasNext()) {
                    Page2 pending = it.next();
                    if (pending != null && pending.equals(page)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * onPageDone marks pages finished under the same lock, so this check and add cannot interleave
     * with it.
     */
    private void addPending(Page2 page) {
        synchronized (pendingPages) {
            if (!finishedPages.contains(page)) {
                pendingPages.add(page);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute()");
        // Registered here and unregistered in onPostExecute.
        DefaultHolders.getDefaultHolder().register(this);
        // Only types 0, 10, 30, 50 and 70 are counted. A list with none of them gets no dialog and
        // no fetches, yet doInBackground still runs and the toast still follows.
        this.totalCount = countSavablePages();
        Log.d(TAG, "onPreExecute(), total processing: " + totalCount);
        if (totalCount > 0) {
            showProgressDialog(totalCount);
            fetchAllPages();
        }
    }

    private int countSavablePages() {
        int count = 0;
        if (pages != null) {
            for (Page2 p : pages) {
                int type = p.getPageType();
                // For example, pages of types 0, 10 and 40 give a count of 2.
                if (type == 10 || type == 70 || type == 30 || type == 50 || type == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Fetches start here, before doInBackground marks any page pending. A callback that fires
     * first finds its page not pending, so onPageDone records it as finished without saving it.
     */
    private void fetchAllPages() {
        for (final Page2 page : pages) {
            if (page == null) {
                continue;
            }
            int type = page.getPageType();
            // Types 0, 10 and 50 upload their original image, and types 20, 30, 40 and 70 download
            // their file. Other types get no fetch.
            if (type == 0 || type == 10 || type == 50) {
                page.uploadOriginalImage(new EntityBase.EntityCallback() {
                    @Override
                    public void onCompleted(String id, String data) {
                        onPageDone(page);
                    }

                    @Override
                    public void onProgress(String status, long current, long total) {
                        // Progress counts only while the page is still pending, so reports that
                        // arrive after it settles are ignored.
                        if (isPending(page)) {
                            onPageProgress(page, current, total);
                        }
                    }

                    // Errors remove the page from pending so the wait can end.
                    @Override
                    public void onError(String status, int state, String reason) {
                        onPageError(page);
                    }
                });
            } else if (type == 20 || type == 30 || type == 40 || type == 70) {
                page.downloadFile(new EntityBase.EntityCallback() {

                    @Override
                    public void onCompleted(String id, String data) {
                        onPageDone(page);
                    }

                    @Override
                    public void onProgress(String status, long current, long total) {
                        if (isPending(page)) {
                            onPageProgress(page, current, total);
                        }
                    }

                    @Override
                    public void onError(String status, int state, String reason) {
                        onPageError(page);
                    }
                });
            }
        }
    }

    /**
     * The save decision and the finished mark happen under one lock. If both onCompleted and a
     * final onProgress arrive for a page, the second call finds it in finishedPages and does not
     * save again.
     */
    private void onPageDone(Page2 page) {
        boolean save;
        synchronized (pendingPages) {
            save = !isCancelled() && isPending(page) && !finishedPages.contains(page);
            finishedPages.add(page);
        }
        if (save) {
            savePendingPage(page);
        }
        // Progress and removal from pending happen even when nothing was saved, so the wait in
        // doInBackground can end.
        super.publishProgress(++processedCount);
        removePending(page);
    }

    /**
     * Types 10 and 50 are rendered as images. Any other type is copied to the album only when it
     * has a local path.
     */
    private void savePendingPage(Page2 page) {
        int type = page.getPageType();
        if (type == 10 || type == 50) {
            saveImagePage(page, withAnnotations);
        } else if (!TextUtils.isEmpty(page.getLocalPath())) {
            MediaPicker.saveFileToAlbum(BinderSdkController.getAppContext(), page.getLocalPath());
        }
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        // The first parameter chooses whether annotations are drawn. With no parameter nothing is
        // saved.
        if (params != null && params.length != 0) {
            boolean withAnnotations = params[0];
            // Stored before processPages so that callbacks saving later use the same choice.
            this.withAnnotations = withAnnotations;
            processPages(withAnnotations);
            try {
                // Polls instead of blocking. cancel(true) interrupts the sleep, and the catch then
                // ends the wait.
                while (!pendingPages.isEmpty()) {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "doInBackground(), exit");
            // Fills the bar to its max before onPostExecute dismisses the dialog.
            super.publishProgress(totalCount);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.i(TAG, "onPostExecute()");
        DefaultHolders.getDefaultHolder().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The toast is the same however many pages were actually saved.
        ViewUtils.showLongToastRes(context, R.string.Saved_successfully);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values != null && values.length > 0) {
            int value = values[0];
            if (progressDialog != null) {
                progressDialog.setProgress(value);
            }
        }
    }

    /**
     * Pages that can be saved now are saved at once. Pages that still need their fetch are made
     * pending for the callbacks to finish.
     */
    private void processPages(boolean withAnnotations) {
        if (pages != null && !pages.isEmpty()) {
            String localPath;
            for (Page2 page : pages) {
                int type = page.getPageType();
                switch (type) {
                    // Type 0 is rendered immediately without any path check.
                    case 0:
                        saveImagePage(page, withAnnotations);
                        super.publishProgress(++processedCount);
                        break;
                    case 10:
                    case 50:
                        // With a non-empty background path the page is rendered now. Without one,
                        // it waits for its fetch callback.
                        if (!TextUtils.isEmpty(page.getBackgroundPath())) {
                            saveImagePage(page, withAnnotations);
                            super.publishProgress(++processedCount);
                        } else {
                            Log.i(TAG, "process(), type = " + type + ", downloading...");
                            addPending(page);
                        }
                        break;
                    case 30:
                    case 40:
                    case 70:
                        // With a local path the file goes straight to the album. This branch
                        // publishes no progress.
                        localPath = page.getLocalPath();
                        if (!TextUtils.isEmpty(localPath)) {
                            MediaPicker
                                    .saveFileToAlbum(BinderSdkController.getAppContext(), localPath);
                        } else {
                            // Not downloaded, download it
                            Log.i(TAG, "process(), type = " + type + ", downloading...");
                            addPending(page);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            Log.e(TAG, "process(), no pages");
        }
    }

    private boolean saveImagePage(Page2 page, boolean withAnnotations) {
        // The name joins the page's display name with the current time in milliseconds, so
        // repeated saves of one page get distinct names.
        final String fileName = String.format("IMG_%s_%s", FileInfoUtils.getDisplayName(page), System.currentTimeMillis());
        // If rendering gives no bitmap, the method returns false without saving.
        Bitmap bm = PageUtils.renderPage(fileBrowser, page, withAnnotations);
        if (bm == null) {
            return false;
        } else {
            saveBitmap(bm, fileName);
        }
        return true;
    }

    private void saveBitmap(Bitmap bitmap, String fileName) {
        // Skips recycled bitmaps, which can no longer be drawn, and empty names.
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(fileName)) {
            return;
        }
        MediaPicker.saveBitmapToAlbum(BinderSdkController.getAppContext(), bitmap, fileName);
    }

    /**
     * A report whose current equals total, for example 2048 of 2048, counts as completion. A value
     * of -1 in either field counts as failure. A total of 0 is ignored, so 0 of 0 does nothing.
     */
    private void onPageProgress(final Page2 page, long current, long total) {
        if (total == 0L) {
            return;
        }
        if (current == total) {
            // done
            onPageDone(page);
        }

        if (current == -1L || total == -1L) {
            onPageError(page);
        }
    }

    /**
     * The dialog's max is the savable count, which processedCount is published against.
     */
    private void showProgressDialog(int max) {
        this.progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(BinderSdkController.getLocalizedString(R.string.Saving));
        progressDialog.setMax(max);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    /**
     * Vector iteration here is locked on the list, since callbacks may change it while it runs.
     */
    private boolean isPending(Page2 p) {
        if (this.pendingPages != null && !this.pendingPages.isEmpty()) {
            synchronized (this.pendingPages) {
                Iterator<Page2> it = this.pendingPages.iterator();

                while (it.hasNext()) {
                    Page2 m = it.next();
                    if (m != null && m.equals(p)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
