/*
 * Declares the screen operations a page presenter drives: loading, empty and error states, showing
 * binders, pages and entities, public URLs, and the signature lifecycle. The signature callbacks
 * in this package call methods with the names onSignatureReady, onSignatureCreated and showError
 * on the presenter's view, each after hideProgress. Every other member is a command with no return
 * value. The Bundle methods let state saved by the platform be put back into the view.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface PageView extends BaseView {

    void showLoading();

    void showEmpty();

    void showItem(UserBinder binder);

    void showRichItem(EntityBase item);

    void showTags(List<Bot> tags);

    /**
     * The error variants share one shape, a resource id plus a detail string, so a caller picks
     * the one that matches the failed operation and passes the same pair of values.
     */
    void showOperationError(int resId, String detail);

    void showLoadError(int resId, String detail);

    void showSyncError(int resId, String detail);

    void showSaveError(int resId, String detail);

    void showNetworkError(int resId, String detail);

    void showFailure(int resId, String detail);

    void showThumbnails(List<BoardMember> memberList);

    void onBack();

    void insertItem(BoardFile binderFile, String url, String name);

    void insertItemWithName(BoardFile binderFile, String url, String name, String attachmentId);

    void openDocument(ActionItem2 item, Bundle extras, boolean editing);

    void onViewReady();

    void showBinders(List<BoardFile> fileList);

    void showEntity(Page2 page2);

    void showEntityMessage(Page2 page2, String name);

    void showEntityDetails(Page2 page2, String mediaId, String downloadUrl, String attachmentId);

    void showEntityAction(Page2 page2);

    void updateEntity(Page2 page2, String entityId);

    void dismissDialog();

    void showPages(List<EntityBase> pages);

    /**
     * The readonly flag lets the same signature be shown either for viewing or for editing.
     */
    void showSignature(SignatureFile signature, boolean readonly);

    /**
     * On success the signature callbacks call one method of this name or onSignatureReady. They
     * choose onSignatureReady only when their ready flag is true.
     */
    void onSignatureCreated(SignatureFile signature);

    void onSignatureReady(SignatureFile signature);

    void onSignatureSaved(SignatureFile signature);

    void onSignatureUpdated(SignatureFile signature);

    void onSignatureDeleted(SignatureFile signature);

    void restoreState(Bundle savedInstanceState);

    void setEditable(boolean edit);

    /**
     * Takes no detail. The signature callbacks call a method of this name after hideProgress
     * whenever any step of signature creation fails.
     */
    void showError();

    void resetView();

    void refreshView();

    void setBookmarkActivated(boolean activate);

    void clearSelection();

    void setPageIndex(int index);

    void showBinder(BoardFile binder);

    void showBinderDetails(BoardFile binder);

    void hideSettings();

    void finish();

    void showPageDetail(UserBinder binder);

    void showFile(String name, String url, BoardFile file);

    /**
     * The only member that returns a value; callers get whichever page the view is showing at that
     * moment.
     */
    EntityBase getCurrentPage();

    void confirmRotatePage(Page2 page);

    void showFilePublicUrl(BoardFile file, String viewUrl, String pictureUrl, String downloadUrl);

    void showFileUrlError(int errorCode, String errorMessage);

    void showPagePublicUrl(Page2 page, String viewUrl, String pictureUrl, String downloadUrl);

    void showPublicUrlError(int errorCode, String errorMessage);

    void showPageItem(EntityBase entity);

    void onFileCopied(UserBinder binder);

    void refreshMembers();

    void showEntityMessage2(int priority);

    void openWebEditor(Page2 page, String path);

    void onSignatureFileCreated(SignatureFile signatureFile);

    void shareEntity(String url, String fileName, BoardFile file);
}
