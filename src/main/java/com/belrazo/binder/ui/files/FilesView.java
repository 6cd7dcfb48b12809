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

/**
 * View driven by FilesPresenter to show files, folders, pages and progress.
 */
public interface FilesView extends BaseView {
    /**
     * These arguments pass straight to FileListAdapter.setItems, which uses the sign-folder flag,
     * shared flag and sort time for the Signature Files entry.
     */
    void showFileList(List<Folder3> folders, List<BoardFile> files, boolean isToShowSignFolder, boolean isShared, long sortTime);

    void showRecentFiles(List<BoardFile> files);

    void showSignatureFiles(List<SignatureFile> files);

    void showSubFolders(List<Folder3> folders);

    void showNoFiles();

    void showFiles(List<BoardFile> files);

    /**
     * Called for changes to files already on screen, unlike showFiles, which supplies the list.
     */
    void showFilesUpdated(List<BoardFile> files);

    void showFolders(List<Folder3> folders);

    void showFoldersUpdated(List<Folder3> folders);

    void showPages(List<Page2> pages);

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

    void showFolderDetails(Folder3 folder);

    <T> void showFileInfo(T binder, String ownerName, String createTime, String updateTime);

    <T> void showFileError(T binder, int errorCode, String errorMessage);

    void showErrorMessage(int imageViewer, String msg);

    void showFolderInfo(Folder3 selectedFolder);

    /**
     * Reports a completed folder move from original to dest.
     */
    void onFolderMoved(Folder3 original, Folder3 dest);

    void showBots(List<Bot> bots);
}
