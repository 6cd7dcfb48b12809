/*
 * Callbacks for the file details screen, where the default update and delete hooks fall back on
 * the flow list's refreshFlowInfo and onFlowRemoved.
 */
package com.belrazo.binder.ui.flow.file;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.ui.flow.FeedListView;

/**
 * The file details view
 */
public interface FileDetailsView extends FeedListView {
    void showLoadError(int code, String message);

    void showSaveError(int code, String message);

    void showError(int code, String message);

    void showShareLink(String shareLink, String title, BoardFile file);

    void showPage(Page2 page, String data, String title, String mimeType);

    void showFile(BoardFile boardFile, String data, String title, String mimeType);

    /**
     * The file shown changed: shows it again.
     */
    default void onPageUpdated() {
        refreshFlowInfo();
    }

    /**
     * Goes through onPageUpdated, so overriding that one method changes both paths.
     */
    default void refreshContent() {
        onPageUpdated();
    }

    /**
     * The file shown was deleted: the screen closes.
     */
    default void onFileDeleted() {
        onFlowRemoved();
    }

    /**
     * Goes through onFileDeleted, so an override there also covers this entry point.
     */
    default void showFileDeleted() {
        onFileDeleted();
    }
}
