/*
 * Copies one file resource into the SDK storage folder and offers the copy through a share
 * chooser, waiting for a transfer first when the content is not local. With asPdf false the source
 * is the resource's content path. With asPdf true the source is the path delivered by the
 * completion callback, so a non-null resource always waits in that mode. onPreExecute queues the
 * resource and registers the callback. doInBackground tries the copy, polls every 500 ms until the
 * callback clears pendingResources, and tries again. onPostExecute reports asPdf to the listener
 * and shares the result.
 */
package com.belrazo.binder.fileopen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * Downloads the given file resource if needed, copies it into the storage folder and shares it.
 */
public class ResourceSaveTask extends AsyncTask<Void, Integer, File> {
    private static final String TAG = ResourceSaveTask.class.getSimpleName();
    private final Context context;
    private final BinderFileResource resource;
    private DownloadListener2 listener;
    /**
     * Holds the resource while its transfer runs. The callback removes it on completion or error,
     * and the background thread polls the list until it is empty.
     */
    private final Vector<BinderFileResource> pendingResources = new Vector<BinderFileResource>();
    private ProgressDialog progressDialog;
    private final boolean asPdf;
    /**
     * Set by the completion callback and read by saveResource when asPdf is true. It is null until
     * then, so the first attempt in that mode returns null.
     */
    private String localPath;
    /**
     * Written by saveResource before the copy and read in onPostExecute. It stays null when the
     * source path is empty, and then there is no file to share either.
     */
    private String mimeType;

    public ResourceSaveTask(Context context, BinderFileResource resource, boolean asPdf,
            DownloadListener2 listener) {
        this.context = context;
        this.resource = resource;
        this.asPdf = asPdf;
        this.listener = listener;
    }

    private File prepareFile() {
        if (resource == null) {
            Log.w(TAG, "process(), no this file");
            return null;
        }
        return saveResource(resource);
    }

    /**
     * Copies the local content of the resource into the storage folder.
     * 
     * @return the copied file, or null if it is not available
     */
    private File saveResource(BinderFileResource resource) {
        if (resource == null) {
            Log.w(TAG, "saveResource(), failed");
            return null;
        }
        String path = null;
        // asPdf selects the annotated copy delivered by the callback instead of the resource's own
        // content.
        if (asPdf) {
            path = localPath;
        } else {
            path = resource.getContentPath();
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        mimeType = getMimeType(resource);
        String name = resource.getName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // In PDF mode the extension is added to the resource name, so "report" becomes
        // "report.pdf".
        if (asPdf) {
            name += ".pdf";
        }
        String folder = BinderSdkController.getStorageDir();
        if (TextUtils.isEmpty(folder)) {
            return null;
        }
        File src = new File(path);
        File dest = new File(folder, name);
        try {
            // The target name comes from the resource, so the copy is refused unless it resolves
            // inside the storage folder.
            if (!isInsideFolder(new File(folder), dest)) {
                Log.w(TAG, "saveResource(), invalid name");
                return null;
            }
            // An existing file of the same name is overwritten, and the source's modification date
            // is not kept.
            FileUtils.copyFile(src, dest, false);
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares canonical paths, with a trailing separator added to the folder. This resolves ".."
     * segments, and a sibling such as /data/store2 does not count as inside /data/store. A name
     * "../x" in /data/store resolves to /data/x and is rejected.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");
        // The resource is queued here on the UI thread before doInBackground starts polling, so
        // the loop cannot see an empty list before the transfer begins.
        if (needsDownload()) {
            pendingResources.add(resource);
            showProgressDialog(100);
            registerResourceListener();
        }
    }

    /**
     * In PDF mode filePath stays empty, so any non-null resource is fetched. Otherwise only an
     * empty content path triggers a fetch.
     */
    private boolean needsDownload() {
        if (resource != null) {
            String filePath = "";
            if (!asPdf) {
                filePath = resource.getContentPath();
            }
            return TextUtils.isEmpty(filePath);
        }
        return false;
    }

    private void removePending(BinderFileResource resource) {
        pendingResources.remove(resource);
    }

    /**
     * One callback serves both modes: uploadAnnotatedResource for PDF and uploadContent otherwise.
     * Each handler ignores reports once the resource has left the list, so late progress cannot
     * move the bar after completion or error.
     */
    private void registerResourceListener() {
        EntityBase.EntityCallback callback = new EntityBase.EntityCallback() {

            @Override
            public void onCompleted(String s, String resourceFilePath) {
                if (resource == null || !pendingResources.contains(resource)) {
                    return;
                }
                // localPath is set before the resource leaves the list, so the polling thread
                // finds the path once it sees the list empty.
                localPath = resourceFilePath;
                onResourceDownloaded(resource);
            }

            @Override
            public void onError(String s, int errorCode, String errorMessage) {
                if (resource != null && pendingResources.contains(resource)) {
                    removePending(resource);
                }
            }

            @Override
            public void onProgress(String s, long progress, long total) {
                if (resource != null && pendingResources.contains(resource)) {
                    updateProgress(progress, total);
                }
            }
        };
        if (asPdf) {
            resource.uploadAnnotatedResource(callback);
        } else {
            resource.uploadContent(callback);
        }
    }

    private void onResourceDownloaded(BinderFileResource resource) {
        // Publishes 100 percent, then removes the resource, which is what releases the poll loop.
        super.publishProgress(new Integer[] { 100 });
        pendingResources.remove(resource);
    }

    @Override
    protected File doInBackground(Void... params) {
        File file = prepareFile();
        if (file != null) {
            Log.d(TAG, "doInBackground(), local path: " + file);
            return file;
        }
        Log.d(TAG, "doInBackground(), downloading...");
        try {
            // When no transfer was queued, the list is empty and the copy is retried at once. An
            // interrupt ends the wait and the retry still runs.
            while (!pendingResources.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "doInBackground(), downloaded");
        return prepareFile();
    }

    @Override
    protected void onPostExecute(File file) {
        Log.d(TAG, "onPostExecute(), local path: " + file);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (listener != null) {
            listener.onResult(asPdf);
        }
        // mimeType here is the field saveResource set on the worker thread.
        openResult(file, mimeType);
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
        if (file == null || !file.exists()) {
            ViewUtils.showLongToastText(
                    BinderSdkController.getAppContext(),
                    BinderSdkController.getLocalizedString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The content URI is built with the application context, while the chooser is started from
        // the task's own context.
        intent.putExtra(Intent.EXTRA_STREAM,
                FileUriHelper.getUri(BinderSdkController.getAppContext(), file));
        intent.setType(mimeType);
        String chooserTitle = BinderSdkController.getLocalizedString(R.string.Open_in);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Progress here never ends the transfer; only onCompleted and onError remove the resource. For
     * 3 of 4 units the bar shows 75.
     */
    private void updateProgress(long progress, long total) {
        if (total == 0) {
            return;
        }
        int percentage = (int) (1.0 * progress / total * 100);
        super.publishProgress(new Integer[] { percentage });
    }

    /**
     * A resource whose content type is application/pdf, or any resource in PDF mode, is shared as
     * PDF. Otherwise the first page's type decides, with text/plain for unlisted types or a
     * missing page.
     */
    private String getMimeType(BinderFileResource resource) {
        if (resource == null) {
            return null;
        }
        if (resource.getContentType() != null
                && resource.getContentType().equals("application/pdf")) {
            return resource.getContentType();
        }
        if (asPdf) {
            return "application/pdf";
        }
        String mimeType = null;
        Page2 page = resource.getResourceFile().getFirstPage();
        if (page != null) {
            switch (page.getPageType()) {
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
                    mimeType = "application/pdf";
                    break;
                case 80:
                    mimeType = "image/*";
                    break;
                case 60:
                    mimeType = "text/plain";
                    break;
                default:
                    mimeType = "text/plain";
                    break;
            }
        } else {
            mimeType = "text/plain";
        }
        return mimeType;
    }
}
