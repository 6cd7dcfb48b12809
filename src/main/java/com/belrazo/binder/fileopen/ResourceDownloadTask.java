/*
 * Produces a local file for one page and hands it to another app, first starting a transfer
 * through the page when its local path is empty. onPreExecute queues the page in pendingEntities,
 * shows a progress dialog and registers a callback. The callback's progress reports drive the
 * dialog and take the page out of the list when it finishes or fails. doInBackground tries to
 * build the file once. If that fails, it sleeps in 500 ms steps until the list is empty and tries
 * again. onPostExecute dismisses the dialog, notifies the listener and opens the file, a map
 * location or a URL.
 */
package com.belrazo.binder.fileopen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.JsonUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the given page if needed, renders or saves it as a local file, then shares or opens
 * it.
 */
public class ResourceDownloadTask extends AsyncTask<Boolean, Integer, File> {
    private static final String TAG = ResourceDownloadTask.class.getSimpleName();
    private final Context context;
    private final Page2 entity;
    private ItemLoader fileManager;
    private DownloadListener2 listener;
    /**
     * Holds pages whose transfer is still running. The entity callbacks remove entries and the
     * background thread polls the list until it is empty.
     */
    private final Vector<Page2> pendingEntities = new Vector<Page2>();
    private ProgressDialog progressDialog;
    /**
     * Set from the first execute() argument in doInBackground, then passed to renderPage and, in
     * onPostExecute, to the listener.
     */
    private boolean forceRender;

    public ResourceDownloadTask(Context context, ItemLoader fileManager, Page2 entity,
            DownloadListener2 listener) {
        this.context = context;
        this.fileManager = fileManager;
        this.entity = entity;
        this.listener = listener;
    }

    /**
     * Types 0 and 10 depend on the background path; types 20, 30, 50 and 70 depend on the file
     * path. An empty path means the content is not local yet. Any other type, or a null page,
     * never waits for a transfer.
     */
    private boolean needsDownload() {
        if (entity != null) {
            int type = entity.getPageType();
            if (type == 0 || type == 10) {
                return TextUtils.isEmpty(entity.getBackgroundPath());
            } else if (type == 20 || type == 30
                    || type == 50
                    || type == 70) {
                return TextUtils.isEmpty(entity.getFilePath());
            }
        }
        return false;
    }

    /**
     * Matches by equals(), so an equal page object also counts as pending.
     */
    private boolean isPending(Page2 entity) {
        if (pendingEntities != null && !pendingEntities.isEmpty()) {
            for (Page2 pe : pendingEntities) {
                if (pe != null && pe.equals(entity)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Publishes 100 percent before removing the page, so the full bar is queued ahead of the poll
     * loop ending.
     */
    private void completePending(Page2 entity) {
        super.publishProgress(new Integer[] { 100 });
        removePending(entity);
    }

    private void dropPending(Page2 entity) {
        removePending(entity);
    }

    /**
     * Removes only the first equal entry and stops.
     */
    private void removePending(Page2 entity) {
        if (pendingEntities != null) {
            for (Iterator<Page2> it = pendingEntities.iterator(); it.hasNext();) {
                Page2 pe = it.next();
                if (pe != null && pe.equals(entity)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");
        // Runs on the UI thread before doInBackground, so the page is already in the list when
        // polling starts. Without this order the loop could see an empty list and finish before
        // the transfer begins.
        if (needsDownload()) {
            pendingEntities.add(entity);
            showProgressDialog(100);
            registerEntityListener();
        }
    }

    /**
     * Types 0 and 10 go through uploadOriginalImage; types 20, 30, 50 and 70 go through
     * downloadFile, matching the checks in needsDownload. onCompleted does nothing. The page
     * therefore leaves the list only when a progress report reaches its total or carries -1, or on
     * error.
     */
    private void registerEntityListener() {
        if (entity != null) {
            int type = entity.getPageType();
            if (type == 0 || type == 10) {
                entity.uploadOriginalImage(new EntityBase.EntityCallback() {
                    @Override
                    public void onProgress(String s, long progress, long total) {
                        if (isPending(entity)) {
                            updateProgress(entity, progress, total);
                        }
                    }

                    @Override
                    public void onError(String s, int errorCode, String errorMessage) {
                        dropPending(entity);
                    }

                    @Override
                    public void onCompleted(String key, String path) {

                    }
                });
            } else if (type == 20
                    || type == 30 || type == 50
                    || type == 70) {
                entity.downloadFile(new EntityBase.EntityCallback() {
                    @Override
                    public void onProgress(String s, long progress, long total) {
                        if (isPending(entity)) {
                            updateProgress(entity, progress, total);
                        }
                    }

                    @Override
                    public void onError(String s, int errorCode, String errorMessage) {
                        dropPending(entity);
                    }

                    @Override
                    public void onCompleted(String key, String path) {

                    }
                });
            }
        }
    }

    /**
     * Types 0, 10 and 50 are rendered to a bitmap and written as a PNG temp file; types 20, 30 and
     * 70 use the existing file path as it is. Returns null when the page is missing, rendering
     * yields nothing, the path is empty or writing fails, and doInBackground treats that as not
     * ready yet.
     */
    private File saveBitmapToFile() {
        if (entity == null) {
            Log.w(TAG, "process(), no this page");
            return null;
        }

        int type = entity.getPageType();
        if (type == 0
                || type == 10
                || type == 50) {
            Bitmap bitmap = PageUtils.renderPage(fileManager, entity, forceRender);
            if (bitmap == null) {
                return null;
            }
            FileOutputStream out = null;
            try {
                File file = createTempFile(BinderSdkController.getAppContext(), entity, ".png");
                if (file == null) {
                    return null;
                }
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                return file;
            } catch (IOException e) {
                Log.e(TAG, "Error when save bitmap.", e);
            } finally {
                // Closing in finally releases the stream even when compressing throws.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (type == 20
                || type == 30
                || type == 70) {
            String path = entity.getFilePath();
            if (!TextUtils.isEmpty(path)) {
                return new File(path);
            }
        }
        return null;
    }

    /**
     * Types 20 and 50 have fixed extensions. Other types take the extension of the file name, then
     * of the page name, and otherwise get none. For example, a file name of "notes.txt" gives
     * ".txt".
     */
    private String getFileExtension(Page2 entity) {
        int pageType = entity.getPageType();

        switch (pageType) {
            case 20:
                return ".html";

            case 50:
                return ".pdf";

            default:
                String fileName = entity.getFileName();
                if (!TextUtils.isEmpty(fileName)) {
                    return "." + FilenameUtils.getExtension(fileName);
                }

                String tittle = entity.getName();
                if (!TextUtils.isEmpty(tittle)) {
                    return "." + FilenameUtils.getExtension(tittle);
                }

                return "";
        }
    }

    @Override
    protected File doInBackground(Boolean... params) {
        // execute() with no argument yields no file. onPostExecute then shows the not-ready
        // message, unless the page is a location or has a URL to open.
        if (params == null || params.length == 0) {
            return null;
        }
        forceRender = params[0];
        File file = saveBitmapToFile();
        if (file != null) {
            Log.d(TAG, "doInBackground(), local path: " + file);
            return file;
        }
        Log.d(TAG, "doInBackground(), downloading...");
        try {
            // If nothing was queued in onPreExecute, the list is already empty and the second
            // attempt runs at once. An interrupt ends the wait early and the attempt still runs.
            while (!pendingEntities.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "doInBackground(), downloaded");
        return saveBitmapToFile();
    }

    @Override
    protected void onPostExecute(File file) {
        Log.d(TAG, "onPostExecute(), local path: " + file);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            // The listener is told whether rendering was forced before the result is opened.
            listener.onResult(forceRender);
        }
        openResult(file, getMimeType(entity));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values != null && values.length > 0) {
            int percentage = values[0];
            if (progressDialog != null) {
                progressDialog.setProgress(percentage);
            }
        }
    }

    /**
     * Callers pass 100 as the maximum, so published values are percentages.
     */
    private void showProgressDialog(int total) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(BinderSdkController.getLocalizedString(R.string.Downloading));
        progressDialog.setMax(total);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    private void openResult(File file, String mimeType) {
        if (context == null) {
            return;
        }

        // Return directly if content is geolocation
        if (entity != null && entity.getPageType() == 90) {
            // Type 90 pages are handled before the file check and ignore the file entirely. Their
            // "geo_location" property holds JSON with a title and a location object carrying lat
            // and lng.
            String geoLocation = entity.getProperties().get("geo_location");
            if (TextUtils.isEmpty(geoLocation)) {
                Log.e(TAG, "getLocation() geoLocation null ");
                return;
            }
            Map<String, Object> map = JsonUtils.parseJsonToMap(geoLocation);
            if (map == null) {
                Log.e(TAG, "getLocation() map null ");
                return;
            }
            String title = (String) map.get("title");
            if (TextUtils.isEmpty(title)) {
                title = "";
            }

            Object locationObj = map.get("location");
            if (locationObj instanceof JSONObject) {
                JSONObject locationJsonObj = (JSONObject) locationObj;
                double lat = 0;
                double lng = 0;
                // A coordinate that cannot be read stays 0; a failure on lat also leaves lng at 0.
                // With lat 1.5, lng 2.5 and title "Cafe", the URI becomes geo:1.5,2.5?q=Cafe.
                try {
                    lat = locationJsonObj.getDouble("lat");
                    lng = locationJsonObj.getDouble("lng");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + title);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                return;
            } else {
                Log.e(TAG, "getLocation() ! location instanceof JSONObject ");
                return;
            }
        }

        if (file == null || !file.exists()) {
            if (entity != null && entity.getPageType() == 60) {
                String url = entity.getUrl();
                Uri uri = Uri.parse(url);
                if (TextUtils.isEmpty(uri.getScheme())) {
                    uri = Uri.parse("http://" + url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } else {
                ViewUtils.showLongToastText(
                        BinderSdkController.getAppContext(),
                        BinderSdkController.getLocalizedString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
            }
            return;
        }
        // The file is offered through a share chooser, using a content URI from FileUriHelper and
        // the type from getMimeType, which is null for types it does not list.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUri(context, file));
        intent.setType(mimeType);
        String chooserTitle = BinderSdkController.getLocalizedString(R.string.Open_in);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Derives the percentage and also settles the pending state. A report whose progress equals
     * its total completes the page, and -1 in either value drops it. A total of 0 is skipped so it
     * is never used as a divisor. For example, 512 of 2048 gives 1.0 * 512 / 2048 * 100 = 25.
     */
    private void updateProgress(Page2 entity, long progress, long total) {
        if (total == 0) {
            return;
        }
        if (progress == total) {
            completePending(entity);
        }
        if (progress == -1 || total == -1) {
            dropPending(entity);
        }
        int percentage = (int) (1.0 * progress / total * 100);
        super.publishProgress(new Integer[] { percentage });
    }

    /***
     * Create temp file with random name, such as tmp_xx.pdf
     * 
     * @return null if any error
     */
    private File createTempFile(Context context, Page2 entity, String suffix) {
        // The name is the page's display name without its extension, or the page id when that is
        // empty, placed after "tmp_". That prefix also meets the three-character minimum
        // File.createTempFile requires. A display name "Scan.jpg" with suffix ".png" gives a file
        // such as tmp_Scan123456.png in the cache directory.
        try {
            String prefix = "tmp_";
            String name = FilenameUtils.getBaseName(PageUtils.getDisplayName(entity));
            if (TextUtils.isEmpty(name)) {
                name = entity.getId();
            }
            prefix = prefix + name;
            if (TextUtils.isEmpty(suffix)) {
                suffix = getFileExtension(entity);
            }
            return File.createTempFile(prefix, suffix, context.getCacheDir());
        } catch (IOException e) {
            Log.e(TAG, "Error when create temp file.", e);
            return null;
        }
    }

    /**
     * Maps the page type to the type set on the share intent; types not listed return null. Type
     * 50 is shared as image/png because saveBitmapToFile renders it to a PNG.
     */
    private String getMimeType(Page2 entity) {
        if (entity == null) {
            return null;
        }
        String mimeType = null;
        switch (entity.getPageType()) {
            case 0:
            case 10:
                mimeType = "image/*";
                break;
            case 20:
                mimeType = "text/html";
                break;
            case 70:
            case 30:
                mimeType = "video/*";
                break;
            case 40:
                mimeType = "audio/*";
                break;
            case 50:
                mimeType = "image/png";
                break;
            case 80:
                mimeType = "image/*";
                break;
            case 60:
                mimeType = "text/plain";
                break;
            default:
                break;
        }
        return mimeType;
    }

}
