/*
 * Declares the callbacks an attachment screen receives from its presenter: feeds and board files
 * to show, removal and change notices, file size and type errors, and refresh and load signals.
 */
package com.belrazo.mepsdk.attach;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface SrAttachmentView extends BaseView {
    void showEntities(List<Feed> feeds);

    void showFiles(List<BoardFile> files);

    void onItemRemoved(int i);

    void onAttachmentsChanged();

    void onFileSizeError();

    void showError(int code, String message);

    void onFileTypeError();

    void showPendingList(List<Feed> feeds);

    void showCompletedList(List<Feed> feeds);

    void onRefresh();

    void showResults(List<Feed> feeds);

    void onLoaded();
}
