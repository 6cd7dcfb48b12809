/*
 * Declares a board synchronization contract: startSync takes a Task2 and a listener that receives
 * lists for added, updated and removed boards, member changes and page changes, while loadBoards
 * returns FileList entries through a callback.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Task2;

import java.util.List;

public interface BoardSync {

    void startSync(Task2 todoListSummary, BoardSyncListener listener);

    void loadBoards(Callback<List<FileList>> loadCallback);

    void reset();

    void cleanup();

    interface BoardSyncListener {
        void onBoardsAdded(List<Task2.Step> steps);

        void onBoardsUpdated(List<FileList> binder);

        void onBoardsRemoved(List<FileList> binder);

        void onMembersChanged(List<FileList> binder);

        void onPagesUpdated2(List<Task2.Step> steps);

        void onPagesRemoved3(List<Task2.Step> steps);
    }
}
