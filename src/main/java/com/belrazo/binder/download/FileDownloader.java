/*
 * Downloads a list of FileEntry items into destDir through a FileSource, showing a cancelable
 * percentage dialog and reporting through DownloadCallback. start picks the mode from
 * source.getCurrentMode(). In Synchronous mode a DownloadTask runs every entry in a background
 * loop and drives the dialog from the UI thread with progress codes. In Asynchronous mode entries
 * are queued and started one at a time, and onDownloadFinished must be called after each one to
 * start the next or finish. Success passes the collected paths, or null in asynchronous mode;
 * failure passes the failed entry's name, an empty string, or "Cancel".
 */
package com.belrazo.binder.download;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belrazo.common.framework.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;

/**
 * Downloads file entries to a local folder and shows the progress.
 */
public class FileDownloader implements DialogInterface.OnCancelListener, TransferCallback {
    // Constructor parameters

    private FileSource source;
    private List<FileEntry> entries;
    private Context context;
    private String destDir;
    private DownloadCallback callback;
    private final Bundle args;

    // Intermediate data
    private ProgressDialog progressDialog = null;
    /**
     * Local paths in the order they were started; only the synchronous completion hands this list
     * over.
     */
    private List<String> downloadedPaths;
    /**
     * Name of the failing entry, or "Cancel" when the background loop sees cancellation; it stays
     * empty if nothing set it.
     */
    private String failedName = "";
    private boolean cancelled = false;
    private DownloadTask downloadTask = null;
    /**
     * Used only in asynchronous mode and null until start runs in that mode, so onDownloadFinished
     * depends on start having run first.
     */
    private Queue<FileEntry> pendingQueue = null;
    /**
     * Only the asynchronous dialog reads this, and it must be set before start; the synchronous
     * dialog is always determinate.
     */
    private boolean indeterminate = false;
    private int totalCount;
    private int remainingCount;
    private long lastBytes;
    private long bytesDone;

    public interface DownloadCallback {
        void onDownloadsCompleted(List<String> downloafedPath);

        void onDownloadFailed(String failedName);
    }

    public FileDownloader(Context context, FileSource source, String destDir,
            List<FileEntry> entries, DownloadCallback callback, Bundle args) {
        super();
        this.source = source;
        this.destDir = destDir;
        this.entries = entries;
        this.callback = callback;
        this.downloadedPaths = new ArrayList<String>();
        this.context = context;
        this.args = args;
    }

    /**
     * The dialog's cancel handler: it marks the run cancelled, publishes -1 so the dialog is
     * dismissed, interrupts the background task, and reports "Cancel" once itself.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        lastBytes = 0;
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.reportProgress(-1L);
            downloadTask.cancel(true);
        }

        callback.onDownloadFailed("Cancel");
    }

    public void setIndeterminate(boolean ind) {
        indeterminate = ind;
    }

    private class DownloadTask extends AsyncTask<Void, Long, Boolean> {

        /**
         * Gives onCancel a way to publish from outside the task. The values -1, -2 and -3 are
         * control codes in onProgressUpdate, and any other value counts as a progress tick.
         */
        public void reportProgress(long i) {
            publishProgress(Long.valueOf(i));
        }

        @Override
        protected void onPreExecute() {
            totalCount = entries.size();
            remainingCount = entries.size();
            lastBytes = 0;
            bytesDone = 0;

            // Show progress dialog
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(context.getString(R.string.Downloading));
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(FileDownloader.this);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // Download each entry
            for (int idx = 0; idx < entries.size(); idx++) {
                // Cancellation is checked only between entries, not while the source is
                // downloading one.
                if (isCancelled() == true) {
                    failedName = "Cancel";
                    return false;
                }

                if (downloadEntry(entries.get(idx)) == false) {
                    // Failed entry name is in failedName
                    return false;
                }
            }

            return true;
        }

        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(Boolean success) {
            if (callback != null) {
                if (isCancelled()) {
                    callback.onDownloadFailed("Cancel");
                }

                // Completion goes through publishProgress with -2 so the dialog is closed and the
                // callback is called from onProgressUpdate.
                if (success.booleanValue() == true) {
                    publishProgress(Long.valueOf(-2));
                } else {
                    publishProgress(Long.valueOf(-3));
                    callback.onDownloadFailed(failedName);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            // remainingCount falls only when the byte count went backwards, and it never drops
            // below 1, so the title never reads past n/n.
            if(lastBytes > bytesDone && remainingCount > 1) remainingCount--;
            //OK
            if (progress[0].equals(Long.valueOf(-2))) {
                progressDialog.setProgress(100);
                progressDialog.dismiss();

                // All download done
                callback.onDownloadsCompleted(downloadedPaths);
            }
            //Cancel or failed
            else if (progress[0].equals(Long.valueOf(-1)) || progress[0].equals(Long.valueOf(-3))) {
                progressDialog.dismiss();
            }
            //Downloading
            else {
                // The title counts up from 1. For example, with totalCount 3 and remainingCount 2
                // it shows "Downloading 2/3".
                progressDialog.setTitle(context.getString(R.string.Downloading) + " " + String.valueOf(totalCount - remainingCount + 1) + "/" + String.valueOf(totalCount));

                int progressPercentage = (int) bytesDone ;
                progressDialog.setProgress(progressPercentage);
                lastBytes = bytesDone;
            }
        }
    }

    /**
     * Handles one finished asynchronous entry. With 4 entries, after the first finishes the queue
     * still holds 3, so the dialog shows (4-3)*100/4 = 25.
     */
    public void onDownloadFinished(boolean error) {
        progressDialog.setProgress((entries.size() - pendingQueue.size()) * 100 / entries.size());

        // After a cancel the dialog is dismissed but no callback runs, because onCancel already
        // reported it.
        if (pendingQueue.isEmpty() == true || cancelled) {
            progressDialog.dismiss();

            // A cancel was already reported by onCancel
            if (cancelled) {
                return;
            }

            // No more to download, or error
            if( error == false) {
                callback.onDownloadsCompleted(null);
            } else {
                callback.onDownloadFailed("");
            }
        } else {
            // The next queued entry starts here, and a refused entry ends the run at once with its
            // name.
            if (downloadEntry(pendingQueue.poll()) == false) {
                progressDialog.dismiss();
                callback.onDownloadFailed(failedName);
            }
        }
    }

    public void start() {
        // A null source returns without showing a dialog or calling the callback.
        if( source == null) {
            return;
        }

        // In Synchronous mode a new DownloadTask runs on a fresh cached thread pool, and AsyncTask
        // moves its dialog updates onto the UI thread.
        if (source.getCurrentMode() == FileSource.ExecutionMode.Synchronous) {
            (downloadTask = new DownloadTask()).executeOnExecutor(Executors.newCachedThreadPool());
        }

        else if (source.getCurrentMode() == FileSource.ExecutionMode.Asynchronous) {
            // The queue is a copy of the entries, so an empty list shows no dialog and produces no
            // callback.
            pendingQueue = new LinkedList<FileEntry>();
            pendingQueue.addAll(entries);

            if (pendingQueue.isEmpty() == false) {
                lastBytes    = 0;
                bytesDone    = 0;

                // Show progress dialog
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(indeterminate);
                progressDialog.setTitle(context.getString(R.string.Downloading));
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(this);
                progressDialog.show();

                // Only the first entry starts here; each later one is started by
                // onDownloadFinished.
                if (downloadEntry(pendingQueue.poll()) == false) {
                    progressDialog.dismiss();
                    callback.onDownloadFailed(failedName);
                }
            }
        }
    }

    private boolean downloadEntry(FileEntry entry) {
        // Every local path is joined onto destDir and must resolve inside it before the source is
        // asked to download.
        String localPath = destDir + "/" + entry.name;
        if (!isInsideDestDir(localPath)) {
            failedName = entry.name;
            return false;
        }
        downloadedPaths.add(localPath);
        try {
            source.downloadEntry(entry, localPath, this, args );
            return true;
        } catch (DownloadException ex) {
            failedName = entry.name;
            return false;
        }
    }

    /**
     * Compares canonical paths. For example, destDir "/sdcard/dl" and name "../x" give
     * "/sdcard/x", which does not start with "/sdcard/dl/", so the check fails.
     */
    private boolean isInsideDestDir(String localPath) {
        try {
            String base = new File(destDir + "/").getCanonicalPath();
            // The trailing separator keeps a sibling folder out: "/sdcard/dl2/x" does not start
            // with "/sdcard/dl/".
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(localPath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unlike onCancel, this reports nothing. In asynchronous mode the flag makes the next
     * onDownloadFinished dismiss the dialog silently.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.cancel(mayInterruptIfRunning);
        }
    }
}
