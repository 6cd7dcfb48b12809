package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Task;

import java.util.List;

/**
 * Screen callbacks from the presenter; calls come only while a view is attached.
 */
public interface TodoDetailView extends BaseView {

    void showTodo(Task todo);

    /**
     * Receives the newest feed and the total number of feeds.
     */
    void showLatestActivity(Feed feed, int total);

    void onBinderRemoved();

    void showAttachments(List<FileList> videos);

    void closePage();

    void updateEditable();

    void onAttachmentsSaved();

    void onSaveSucceeded();

    void showDeleteConfirm();
}
