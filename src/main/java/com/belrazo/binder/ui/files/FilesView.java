package com.belrazo.binder.ui.files;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * View driven by FilesPresenter to show files, folders, pages and progress.
 */
public interface FilesView extends BaseView {
    /**
     * These arguments pass straight to FileListAdapter.setItems, which uses the sign-folder flag,
     * shared flag and sort time for the Signature Files entry.
     */
    void showFileList(List<Folder> folders, List<BoardFile> files, boolean isToShowSignFolder, boolean isShared, long sortTime);

    void showRecentFiles(List<BoardFile> files);

    void showSignatureFiles(List<SignatureFile> files);

    void showSubFolders(List<Folder> folders);

    void showNoFiles();

    void showFiles(List<BoardFile> files);

    /**
     * Called for changes to files already on screen, unlike showFiles, which supplies the list.
     */
    void showFilesUpdated(List<BoardFile> files);

    void showFolders(List<Folder> folders);

    void showFoldersUpdated(List<Folder> folders);

    void showPages(List<Page> pages);

    void clearFileList();

    void finishView();

    void onDataLoaded();

    void updateUserBinder(UserBinder userBinder);

    void showBoardMembers(List<BoardMember> boardMembers);

    void showEmptyView();

    void showProgress();

    void dismissDialog();

    void onRefreshComplete();

    void refreshView();

    void setRefreshing(boolean refreshing);

    void onFileAction(String name, String tag, BoardFile file);

    void showBinderInfo(UserBinder binder);

    void showFolderDetails(Folder folder);

    <T> void showFileInfo(T binder, String ownerName, String createTime, String updateTime);

    <T> void showFileError(T binder, int errorCode, String errorMessage);

    void showErrorMessage(int imageViewer, String msg);

    void showFolderInfo(Folder selectedFolder);

    /**
     * Reports a completed folder move from original to dest.
     */
    void onFolderMoved(Folder original, Folder dest);

    void showBots(List<Bot> bots);
}
