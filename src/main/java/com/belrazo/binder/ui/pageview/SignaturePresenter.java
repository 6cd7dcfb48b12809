/*
 * Declares the presenter behind a PageView whose model is a Binder2, centred on a SignatureFile.
 * It reads and saves that file, its title, fields and tags, checks signer details and signee
 * elements, and adds pages, annotations and signatures at given positions. It also groups file and
 * page operations (open, close, move, rename, delete, rotate and share), public view URL requests,
 * and permission checks such as hasAccess, canEditPage, canOpen and canCopyOrMove. saveSignature
 * is the blocking form and saveSignatureAsync reports through a Callback.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureField;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.BitFlags;

import java.util.List;

public interface SignaturePresenter extends Presenter<PageView, Binder2>  {
    String getFileName();

    void requestFilePublicViewUrl(BoardFile file);

    boolean isAccessRestricted();

    void deleteSignatureFile();

    SignatureField getPreviousElement(String currentId);

    SignatureField getPageById(String fieldId);

    Page2 findPage(SignatureField element);

    void setReadOnly(boolean readOnly);

    void saveSignature(SignatureFile file);

    /**
     * Completion is signalled through the callback, which carries no value because of its Void
     * type.
     */
    void saveSignatureAsync(SignatureFile signatureFile, Callback<Void> callback);

    void setSignatureTitle(SignatureFile signatureVO, String title);

    /**
     * The fields and values arrays are passed side by side, one entry in each per field.
     */
    void setSignatureFields(SignatureFile signatureVO, String[] fields, String[] values);

    boolean isValidSignature(String first, String last, String email);

    void shareItem(String itemId, BinderFileResource resource, EntityBase binderSignatureRequest);

    void attachFileWithName(BoardFile boardFileVO, String attachTitle);

    boolean hasAccess(int pageId, String editingObjectType);

    void addPage(Page2 page);

    void setPageName(Page2 page, String name);

    void lockWebEditor(Page2 page, String path, boolean lock);

    /**
     * Carries the annotation's type, state, id, source, a long time value and a list of field
     * strings.
     */
    void addPageAnnotation(Page2 page, int type, int state,  String id, String src, long time, List<String> fields);

    /**
     * Places the given comment position on the page at the left and top coordinates.
     */
    void addSignatureAt(Page2 page, CommentPosition annotationVO, float left, float top);

    void openPage(EntityBase pageVO, Bundle bundle, boolean doToast);

    void createSignatureFile(EntityBase item);

    void refreshView();

    boolean isNameTaken(String name);

    boolean isPageSelected(Page2 pageVO);

    String getSignatureId();

    void onFileUpdated(BoardFile file);

    /**
     * The three share methods take a zip file name first, followed by pages, file ids or page ids,
     * and an owning file or page.
     */
    void shareSelectedPages(String zipFilename, List<Page2> pageVOList, boolean isInWeb);

    void shareFiles(String zipFilename, List<String> fileVOS, BoardFile signatureVO);

    void sharePages(String zipFilename, List<String> pageVOS, Page2 signatureVO);

    boolean hasAllSigneeElements();

    void resetSignedElements();

    void moveFile(BoardFile boardFileVO);

    void movePage(Page2 pageVO);

    void showSignatureDialog();

    boolean isOrgPublicBoard();

    SignatureFile getSignatureFile();

    BitFlags getSignatureModel();

    void setTags(String[] clientTags, String[] adminTags);

    void requestRotatePage(Page2 page);

    void renamePage(Page2 pageVO, String newName);

    void closeFile(EntityBase pageVO);

    /**
     * Differs from closeFile by the isInWeb flag, which also appears on openFile and
     * shareSelectedPages.
     */
    void closeFileChecked(EntityBase pageVO, boolean isInWeb);

    void openFile(EntityBase fileVO, boolean isInWeb);

    void deleteFile(BoardFile file);

    void renameFile3(BoardFile originalFileVO, String newName);

    int getPageCount();

    void loadComments(EntityBase item);

    boolean canEditPage(EntityBase item);

    void requestPagePublicViewUrl(Page2 page);

    boolean canOpen(EntityBase pageVO);

    boolean hasBoardOwnerDelegate();

    boolean isSignatureEnabled();

    boolean canCopyOrMove();

    void reset();

    void doneAssignField();
}
