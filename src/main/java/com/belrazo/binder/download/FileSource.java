package com.belrazo.binder.download;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A source of file entries that can be listed and downloaded either synchronously or
 * asynchronously.
 */
public interface FileSource {
    // Execution mode query

    /**
     * Execution mode enum.
     */
    public static enum ExecutionMode {
        /**
         * Synchronous sources are driven from a background task; asynchronous ones report
         * completion themselves.
         */
        Synchronous, Asynchronous
    }

    /**
     * Current execution mode.
     */
    public ExecutionMode getCurrentMode();

    /**
     * Get the preferred execution mode.
     */
    public ExecutionMode getPreferredMode();

    /**
     * Get the fall back execution mode.
     */
    public ExecutionMode getFallbackMode();

    // Initialization

    /**
     * Initialize source.
     *
     * @param context the context
     */
    abstract void init(Context context);

    /**
     * Release the source.
     */
    abstract void release();

    /**
     * Download file or files represented by the entry argument.
     *
     * @param entry - entries to download
     * @param dir - destination folder
     * @throws DownloadException if the download fails
     */
    void downloadEntry(FileEntry entry, String dir, TransferCallback callback, Bundle args)
            throws DownloadException;

    // List

    /**
     * List the entries identified by ident.
     *
     * @param ident - folder ident to list
     * @param args - additional argument for this request
     * @return a list of {@link FileEntry} describing the file or files in the folder.
     * @throws ApiException if the list fails
     */
    ArrayList<FileEntry> listEntries(String ident, Object args) throws ApiException;

    /**
     * Listener interface for download progress updates
     */
    public interface ProgressListener {

        /**
         * Called to report transferred bytes
         *
         * @param ident An identifier associated with the downloading file
         * @param bytesDone The number of bytes done
         * @param bytesTotal The number of all bytes
         */
        void onBytesTransferred(String ident, long bytesDone, long bytesTotal);

        /**
         * Called when transfer status or message change
         *
         * @param ident An identifier associated with the downloading file
         * @param fileTransferStatus the transfer status
         * @param message An updated user visible status string
         */
        void onStatusUpdated(String ident, int fileTransferStatus, String message);

        /**
         * Called to report an event
         *
         * @param ident An identifier associated with the downloading file
         * @param event the event
         */
        void onMessage(String ident, String event);
    }

    /**
     * Download file to the local side.
     *
     * @param entry the file to download
     * @param destFolder the destination folder
     *
     * @throws DownloadException2 if the download operation fails
     */
    void download(FileEntry entry, String destFolder, ProgressListener progressListener)
            throws DownloadException2;
}
