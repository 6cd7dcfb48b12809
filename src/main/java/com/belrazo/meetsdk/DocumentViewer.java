package com.belrazo.meetsdk;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * This is the document viewer which enables respective file to be opened
 * with attached {@link DocumentViewerListener DocumentViewerListener}.
 *
 * @see DocumentViewerListener
 */
public interface DocumentViewer {

    /**
     * The {@code DocumentViewerListener} should be implemented by the application,
     * and set the implementation to DocumentViewer.
     */
    interface DocumentViewerListener {

        /**
         * This method is called when the document viewer is ready to use.
         *
         * @param viewer The document viewer is ready where it could be open document.
         */
        void onViewerReady(DocumentViewer viewer);
    }

    /**
     * Gets the SDK document fragment.
     *
     * @return  The function returns document fragment
     */
    Fragment getFragment();

    /**
     * Get the annotation controller of the document viewer
     *
     * @return the annotation controller.
     */
    AnnotationController getAnnotationController();

    /**
     * opens a document file specified by uri
     *
     * @param uri    The local file url.
     * @param callback   The Callback will be invoked when the file open
     *                    finished successfully or failed.
     */
    void openDocument(Uri uri, Callback<Void> callback);

    /**
     * Opens a document file specified by url.
     *
     * @param url   The url of document to be load
     * @param callback  The Callback will be invoked when the file open
     *                    finished successfully or failed.
     */
    void openDocumentFromUrl(String url, Callback<Void> callback);

    /**
     * Close the document viewer
     *
     * @param callback  The callback be invoked after closing document viewer.
     */
    void close(Callback<Void> callback);

}
