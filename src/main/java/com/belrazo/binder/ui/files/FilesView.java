/*
 * Declares the callbacks the file screen implements to receive results: a full listing of the open
 * folder, then incremental adds, updates and deletions of files, folders, pages and signature
 * files. Further callbacks cover folder navigation and view-mode changes, member lists, downloaded
 * files, share links and share errors, move and copy outcomes, progress and error messages. The
 * share callbacks are generic, so the caller passes back whichever object the share was made for.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface FilesView extends BaseView {
    /**
     * Delivers the listing of the open folder: its sub folders and files, whether more follow and
     * the latest update time.
     */
    void onDataLoaded(List<Folder3> folders, List<BoardFile> files, boolean isFirstLoad, boolean hasMore, long sequence);

    void onFilesAdded(List<BoardFile> files);

    /**
     * Called for changes to files already on screen, unlike onFilesAdded, which supplies new ones.
     */
    void onFilesUpdated(List<BoardFile> files);

    void onFilesDeleted(List<BoardFile> files);

    void onFoldersAdded(List<Folder3> folders);

    void onFoldersUpdated(List<Folder3> folders);

    void onFoldersDeleted(List<Folder3> folders);

    void onPagesUpdated(List<Page2> pages);

    void onSignFilesChanged(List<SignatureFile> files);

    void onFolderOpened(Folder3 folder);

    void updateViewModeForFolder(Folder3 selectedFolder);

    void setContentVisible(boolean visible);

    void refreshFiles();

    void onBinderUpdated();

    void exitSelectMode();

    void closeAddPanel();

    void showProgress();

    void onBinderMembersLoaded(List<BoardMember> boardMembers);

    void onBoardMembersLoaded(List<BoardMember> boardMembers);

    void onFileDownloaded(String url, String title, BoardFile file);

    <T> void onShareLink(T t, String title, String name, String accessUrl);

    <T> void onShareError(T t, int errorCode, String message);

    void onError(int type, String text);

    void showUnknownError();

    void onFolderNotEmpty();

    void onSignFileDeleted();

    void onMoveSuccess(UserBinder destBinder);

    void onMoveFailed();

    void onCopySuccess(UserBinder destBinder);

    void onCopyFailed();

    void onFolderMoved(Folder3 original, Folder3 dest);

    void showBots(List<Bot> bots);
}
