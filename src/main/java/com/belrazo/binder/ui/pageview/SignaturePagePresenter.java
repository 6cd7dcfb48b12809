/*
 * Presents a page and signature workflow for one binder. bindModel creates the binder, file and
 * page services and registers on the event bus, attachView then subscribes to binder changes, and
 * cleanup releases every service and unregisters. The current signatureFile is shared state:
 * saveSignatureAsync, saveSignature and createSignatureFile set it, and startMySign lists its
 * pages to collect the current signee's fields into mySignElements and elementPageMap, which
 * getPageById, getPreviousElement and findPage walk. Signing waits for the binder to load, so
 * onSynced and onOnlineChanged start it once binderLoaded turns true. Most other methods send one
 * request through a short-lived service and report the result to the view, which may be null at
 * any callback.
 */
package com.belrazo.binder.ui.pageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.EntityService2;
import com.belrazo.binder.service.BinderContentService;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.service.FlowServiceImpl;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.service.ResultHandler;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.meetconfig.CodeMessageListener;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.SignatureField;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BitFlags;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.parceler.Parcels;

/**
 * Besides the presenter contract, this object is the listener handed to the services in bindModel
 * and to pageController in attachView, so signature-file, binder and item events come back to the
 * callbacks below.
 */
public class SignaturePagePresenter
        implements SignaturePresenter,
        SignatureService.ItemEventListener,
        ItemLoader,
        SignatureService.SignatureListener, BinderApi.BinderListener {
    static final String TAG = "n";
    /**
     * Page types accepted by isPageSelected and sent as the picker whitelist in
     * showSignatureDialog, so both use the same set.
     */
    private static final Integer[] PAGE_TYPE_WHITE_LIST = {0, 10, 20, 50, 60};
    /**
     * Set by openFile and passed on by createSignatureFile, so a signature file is created with or
     * without annotations according to the last openFile call.
     */
    boolean withAnnotation;
    /**
     * The attached view; null before attachView and after detachView, so every callback checks it
     * before use.
     */
    PageView view;
    /**
     * The one signature file this presenter works on; most signing methods return early or do
     * nothing while it is null.
     */
    SignatureFile signatureFile;
    /**
     * Created in bindModel and null after cleanup; serves signature-file operations, flow lookups,
     * owner capabilities and public URLs, and reports binder events to this presenter once
     * attachView sets the listener.
     */
    BinderApi pageController;
    private Binder2 binder;
    private String binderId;
    /**
     * Filled by fetchBinderMemberPrivileges and chosen by getSignatureModel according to the
     * binder's access type; null until that fetch completes.
     */
    private BitFlags viewerPrivileges;
    private BitFlags editorPrivileges;
    private BitFlags ownerPrivileges;
    /**
     * Compared in onFileUpdated, which clears it on the first matching update.
     */
    private BoardFile pendingFile;
    /**
     * Set by deleteFile for a signature file so onSignaturesUpdated does not report that file as
     * saved; cleared only when the delete succeeds, so after a failed delete the file stays
     * excluded.
     */
    private SignatureFile pendingDeleteFile;
    private EntityService2 binderController;
    /**
     * Completed by finishListing once startMySign has finished listing every page of
     * signatureFile, or at once when the file has no pages.
     */
    private Callback<Void> initCallback;
    private SignatureService fileOperations;
    private FileService elementTask;
    /**
     * Color strings from setTags, parsed with Color.parseColor. startMySign reads strokeColors at
     * the same index as fillColors, so strokeColors must be at least as long as fillColors.
     */
    private String[] fillColors;
    private String[] strokeColors;
    private boolean hasBoardOwnerDelegate;
    /**
     * The current signee's fields in listing order, each paired with its page in elementPageMap;
     * both are cleared and rebuilt on each startMySign run.
     */
    private List<SignatureField> mySignElements;
    private Map<SignatureField, Page2> elementPageMap;
    /**
     * Tag map from the binder's owner capabilities, read by isSignatureEnabled and canCopyOrMove;
     * null until the fetch in onSynced succeeds.
     */
    private Map<String, String> binderTags;
    /**
     * Written by the listing callback in loadItems and read at its return; reset to null before
     * each listing and by cleanup.
     */
    private AtomicReference<List<PageElement>> elementsRef = new AtomicReference<>();
    private CommentService elementManager;
    /**
     * Scratch flags for isNameTaken in mode 4, reset there and updated from its listing callbacks.
     */
    private boolean hasSignElements = false;
    private boolean allSignElementsSigned = false;
    /**
     * True while moveFile's submit is in flight; onSignaturesDeleted also sets it when the file
     * changed without this client submitting.
     */
    private boolean submitting = false;
    /**
     * Turns true on the first onSynced or on onOnlineChanged(true); startMySign refuses to run
     * before that unless the binder is a signature binder.
     */
    private boolean binderLoaded = false;
    /**
     * Converted PDF remembered by requestFilePublicViewUrl so event 112 type 2 can email its
     * public URL; cleared once that email finishes, whether it succeeds or fails.
     */
    private BinderFileResource publicViewResource = null;
    /**
     * Single page remembered by requestPagePublicViewUrl for event 112 type 1; cleared once that
     * share finishes.
     */
    private List<Page2> pendingPages = null;
    /**
     * Files whose public URL requestFilePublicViewUrl last showed, shared by event 112 type 3;
     * holds at most one file and is not cleared after sharing.
     */
    private List<BoardFile> sharedFiles = new ArrayList<>();

    /**
     * Ignores all three arguments and returns false.
     */
    @Override
    public boolean isValidSignature(String username, String email, String path) {
        return false;
    }

    /**
     * True only when the file has at least one signee and every signee has one or more elements;
     * signees with 2 and 0 elements give false, and so does a file with no signees or no signature
     * file.
     */
    @Override
    public boolean hasAllSigneeElements() {
        if (signatureFile != null) {
            List<SignatureRequest> signees = signatureFile.getSignees();
            if (signees != null && signees.size() > 0) {
                for (SignatureRequest signee : signees) {
                    if (signee.getElementsCount() <= 0) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Finalizes the current file through pageController; on success the signature is shown with
     * the second argument true, on failure the server message is shown. Both paths hide the
     * progress shown first.
     */
    @Override
    public void doneAssignField() {
        Log.i(TAG, "doneAssignField() called");
        if (view != null) {
            view.showProgress();
        }
        if (signatureFile != null) {
            pageController.finalizeSignatureFile(signatureFile, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "finalizeSignatureFile - onCompleted() called with: response = {}", response);
                    if (view != null) {
                        view.hideProgress();
                        view.showSignature(signatureFile, true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "finalizeSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.showError(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * bindModel must run first, since this uses pageController, binderId and binder. Setting the
     * listener before subscribing lets load callbacks such as onSynced and onOnlineChanged reach
     * this presenter; signature binders also list their signature files at once.
     */
    @Override
    public void attachView(PageView view) {
        this.view = view;
        pageController.setBinderListener(this);
        pageController.subscribeBinder(binderId, null);
        if (binder.isSignatureBinder() && fileOperations != null) {
            fileOperations.listSignatureFiles(null);
        }
    }

    /**
     * Declines the given file with the given reason and refreshes the view on success.
     */
    @Override
    public void setSignatureTitle(SignatureFile signatureFile, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        if (view != null) {
            view.showProgress();
        }
        pageController.declineSignatureFile(signatureFile, reason, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.hideProgress();
                    view.refreshView();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
                if (view != null) {
                    // A 400 with message "item object not found" is treated as done: the view gets
                    // onSignatureSaved(null) instead of an error.
                    if (errorCode == 400 && "item object not found".equals(errorMessage)) {
                        view.onSignatureSaved(null);
                    } else {
                        view.showError();
                    }
                }
            }
        });
    }

    /**
     * Stores both arrays as given; they become the fill and stroke colors startMySign assigns to
     * signees.
     */
    @Override
    public void setTags(String[] tags, String[] strs) {
        fillColors = tags;
        strokeColors = strs;
    }


    /**
     * Releases only the page subscription from subscribePageElements; the services from bindModel
     * stay alive until cleanup.
     */
    @Override
    public void detachView() {
        if (elementManager != null) {
            elementManager.cleanup();
            elementManager = null;
        }
        view = null;
    }


    /**
     * Releases every service and resets loading state so a later bindModel starts fresh.
     * Unregistering from the default holder pairs with the register call in bindModel and stops
     * onSubscribeEvent delivery.
     */
    @Override
    public void cleanup() {
        if (binderController != null) {
            binderController.cleanup();
            binderController = null;
        }
        if (pageController != null) {
            pageController.cleanup();
            pageController = null;
        }
        if (fileOperations != null) {
            fileOperations.cleanup();
            fileOperations = null;
        }

        if (elementTask != null) {
            elementTask.cleanup();
            elementTask = null;
        }
        pendingFile = null;
        signatureFile = null;
        initCallback = null;
        binderLoaded = false;
        publicViewResource = null;
        pendingPages = null;
        elementsRef.set(null);
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * binderController and fileOperations receive this presenter as listener, so content and
     * signature-file events (onSignaturesUpdated, onSignaturesDeleted and the like) come back
     * here. Must precede attachView, which relies on pageController, binderId and binder.
     */
    @Override
    public void bindModel(Binder2 binder) {
        this.binder = binder;
        binderController = new BinderContentService();
        binderController.sendFile(binder, this);
        pageController = new BinderServiceImpl();
        fileOperations = new BinderFileServiceImpl();
        fileOperations.requestSignature(this.binder, null, this);
        binderId = binder.getObjectId();
        DefaultHolders.getDefaultHolder().register(this);
    }

    /**
     * Passes the flag to binderController.setNotificationsEnabled; the outcome is only logged.
     */
    @Override
    public void setReadOnly(boolean readOnly) {
        binderController.setNotificationsEnabled(readOnly, new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "setLocalMode(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "setLocalMode(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Rotates the page by 90 through a one-off PageRepository attached to it; a null page is
     * rejected and the outcome is only logged.
     */
    @Override
    public void addPage(Page2 page) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        CommentService manager = new PageRepository();
        manager.attach(page, null);
        manager.rotatePage(90L, new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "rotate() success!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "rotate(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Rotation is refused for null or non-renderable pages. A page with no elements and no
     * comments is rotated at once through addPage; otherwise the view must confirm first, and
     * nothing happens when no view is attached.
     */
    @Override
    public void requestRotatePage(Page2 page) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }
        if (!PageUtils.isRenderable(page)) {
            Log.w(TAG, "The page cannot be rotated!");
            return;
        }
        if (page.getElementsCount() <= 0 && page.getCommentsCount() <= 0) {
            addPage(page);
        } else {
            if (view != null) {
                view.confirmRotatePage(page);
            }
        }
    }


    /**
     * Renames through a one-off repository; the dialog is dismissed only on success, and a failure
     * is only logged.
     */
    @Override
    public void renamePage(Page2 page, String newName) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        CommentService manager = new PageRepository();
        manager.attach(page, null);
        manager.renamePage(newName, new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "rename(), success!");
                if (view != null) {
                    view.dismissDialog();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "rename(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }


    /**
     * Builds the new name from name and the file's original name: "Report" with original "pdf"
     * gives "Report.pdf", while an empty original or one ending in digits such as "scan12" gives
     * just "Report". The service is bound to the binder with no listener before renaming.
     */
    @Override
    public void attachFileWithName(BoardFile file, String name) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        String newName;
        if (org.apache.commons.lang3.StringUtils.isEmpty(file.getOriginalName()) ||
                Pattern.compile("\\d+$").matcher(file.getOriginalName()).find()) {
            newName = name;
        } else {
            newName = name + "." + file.getOriginalName();
        }
        SignatureService service = new BinderFileServiceImpl();
        service.requestSignature(binder, null, null);
        service.renameFile2(file, newName, new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "renameFile(), success!");
                if (view != null) {
                    view.dismissDialog();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode,
                        errorMessage);
            }
        });
    }

    /**
     * Downloads the original resource and opens the local copy with Document.Open(path, newName).
     * A return of 0 passes file, path and newName to insertItem and any other value calls
     * showBinder. Files without an original resource are skipped, and an empty download path only
     * hides progress.
     */
    @Override
    public void renameFile3(final BoardFile file, final String newName) {
        Log.i(TAG, "validatePassword");
        if (file != null) {
            final BinderFileResource rsc = file.getOriginalResource();
            Log.i(TAG, "validatePassword: rsc={}", rsc);
            if (rsc != null) {
                if (view != null) {
                    view.showBinderDetails(file);
                }
                rsc.uploadContent(new EntityBase.EntityCallback() {

                    @Override
                    public void onCompleted(String requestId, String result) {
                        Log.i(TAG, "validatePassword: file path={}", result);
                        if (view != null) {
                            view.hideProgress();
                        }
                        if (!org.apache.commons.lang3.StringUtils.isEmpty(result)) {
                            int openRet = new Document().Open(result, newName);
                            Log.i(TAG, "validatePassword: result={}", openRet);
                            if (view != null) {
                                if (openRet == 0) {
                                    view.insertItem(file, result, newName);
                                } else {
                                    view.showBinder(file);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String requestId, int errCode, String errMessage) {
                        Log.e(TAG, "validatePassword: errorCode={}, errorMessage={}", errCode,
                                errMessage);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onProgress(String requestId, long requestLength, long progress) {
                    }

                });
            }
        } else {
            Log.w(TAG, "validatePassword: no file object!");
        }
    }

    /**
     * Signature files go through pageController and are tracked in pendingDeleteFile until the
     * delete succeeds; other files are deleted through a fresh file service bound to the binder,
     * and only their outcome is logged.
     */
    @Override
    public void deleteFile(final BoardFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        if (file instanceof SignatureFile) {
            pendingDeleteFile = (SignatureFile) file;
            pageController.deleteSignatureFile(file, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    pendingDeleteFile = null;
                    if (view != null) {
                        view.refreshView();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
            return;
        }
        SignatureService service = new BinderFileServiceImpl();
        service.requestSignature(binder, null, null);
        service.deleteFiles2(Arrays.asList(file), new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.e(TAG, "deleteFile(), success!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });

    }

    /**
     * For a signature file the converted PDF is used and kept in publicViewResource for a later
     * email by event 112 type 2. Any other file has its access level set, and on success with a
     * view attached it becomes the only entry of sharedFiles for event 112 type 3.
     */
    @Override
    public void requestFilePublicViewUrl(final BoardFile file) {
        if (file instanceof SignatureFile) {
            BinderFileResource resource = publicViewResource = ((SignatureFile) file).getConvertedPdf();
            pageController.fetchPublicViewUrl(resource, new ResultHandler() {
                @Override
                public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (view != null) {
                        view.showFilePublicUrl(file, viewUrl, pictureUrl, downloadUrl);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", errorCode, errorMessage);
                }
            });
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        SignatureService service = new BinderFileServiceImpl();
        service.requestSignature(pageController.getBinder(), null, null);
        service.setFileAccessLevel(file, new ResultHandler() {
            @Override
            public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    // Clearing before adding keeps sharedFiles at exactly this one file.
                    sharedFiles.clear();
                    sharedFiles.add(file);
                    view.showFilePublicUrl(file, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showFileUrlError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * A file page sends its file and any other page sends itself, so exactly one of the two lists
     * is non-null. On success the page is kept in pendingPages for event 112 type 1, even when no
     * view is attached.
     */
    @Override
    public void requestPagePublicViewUrl(final Page2 page) {
        if (view != null) {
            view.showProgress();
        }
        List<BoardFile> files;
        List<Page2> pages;
        if (page.isFilePage()) {
            files = Arrays.asList(new BoardFile[]{page.getFile()});
            pages = null;
        } else {
            pages = Arrays.asList(new Page2[]{page});
            files = null;
        }
        SignatureService service = new BinderFileServiceImpl();
        service.requestSignature(binder, null, null);
        service.updateFileAttributes(files, pages, new ResultHandler() {
            @Override
            public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    view.showPagePublicUrl(page, viewUrl, pictureUrl, downloadUrl);
                }
                pendingPages = Arrays.asList(new Page2[]{page});
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    view.showPublicUrlError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Two independent checks run in turn. In mode 2, when this file is among the deleted ones: if
     * submitting or the status is 20 or 40, the view is editable once the count of fields with a
     * bool option reaches the field count (3 fields and 3 options give true, 2 options false);
     * otherwise submitting is set and the signature shown. In modes other than 1, 2 and 4 the view
     * is told the file was deleted.
     */
    @Override
    public void onSignaturesDeleted(List<SignatureFile> files) {
        if (AnnotationStyle.getInstance().getMode() == 2 && signatureFile != null
                && files.contains(signatureFile)) {
            if (view != null) {
                if (submitting || signatureFile.getStatus() == 20 || signatureFile.getStatus() == 40) {
                    int size = signatureFile.getMySignee().getElementsCount();
                    int index = 0;
                    for (SignatureField element : signatureFile.getMySignee().getElements()) {
                        if (AnnotationStyle.getInstance().hasBoolOption(element.getId())) {
                            index++;
                        }
                    }
                    view.setEditable(size <= index);
                } else {
                    Log.w(TAG, "onSignatureFilesUpdated: Signed on another client.");
                    submitting = true;
                    view.showSignature(signatureFile, false);
                }
            }
        }
        if (AnnotationStyle.getInstance().getMode() != 2 && AnnotationStyle.getInstance().getMode() != 4) {
            if (signatureFile != null && view != null && files.contains(signatureFile)) {
                if (AnnotationStyle.getInstance().getMode() != 1) {
                    view.onSignatureDeleted(signatureFile);
                }
            }
        }
    }


    /**
     * Skips null pages, pages without a path and paths ending in .eml or .html. Otherwise
     * downloads the page vector to a local path and passes its text, read by readWebContent, to
     * showEntityMessage.
     */
    @Override
    public void movePage(final Page2 page) {
        if (page != null) {
            String path = page.getPath();
            if (path != null && !path.endsWith(".eml") && !path.endsWith(".html")) {
                if (view != null) {
                    view.showProgress();
                }
                page.uploadVector(new EntityBase.EntityCallback() {
                    @Override
                    public void onCompleted(String requestId, String result) {
                        Log.i(TAG, "downloadVectorPath(), result={}", result);
                        if (view != null) {
                            view.hideProgress();
                            String module = readWebContent(result);
                            view.showEntityMessage(page, module);
                        }
                    }

                    @Override
                    public void onError(String requestId, int errCode, String errMessage) {
                        Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errCode, errMessage);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onProgress(String requestId, long requestLength, long progress) {
                    }
                });
            }
        }
    }

    /**
     * Returns null for an empty path. Lines are joined without separators, since readLine strips
     * them, so "a\nb" becomes "ab"; on a read error the text gathered so far is returned and close
     * errors are only printed.
     */
    private String readWebContent(String vectorPath) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "readWebContent()", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    /**
     * Otto delivers events here after bindModel registers this object, and the event id picks the
     * action; unknown ids are ignored. Tags are cast without checks, so each id expects a fixed
     * tag type: Page2 for 169, String for 182, User2 for 163, a ContactInfo list for 112 and a
     * FileItem list for 1100.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder event) {
        switch (event.getId()) {
            case 141:
                handleSignatureFile(event);
                break;

            case 126:
                handleMoveFiles(event);
                break;

            case 124:
                handleCopyFiles(event);
                break;

            case 168:
                if (view != null) {
                    view.clearSelection();
                }
                break;

            case 169:
                Page2 selected = (Page2) event.getTag();
                if (view != null) {
                    view.showEntityAction(selected);
                }
                break;

            // Without a signature file one is created from the current page, with the id as
            // signatureName. Otherwise the id is added by email as a signee on the file's first
            // page, and the returned actor becomes the selected entity.
            case 182:
                String entityId = (String) event.getTag();
                AnnotationStyle.getInstance().setTitle(entityId);

                if (view != null) {
                    if (signatureFile == null) {
                        createSignFile(view.getCurrentPage(), false, entityId);
                    } else {
                        view.showProgress();
                        CommentService manager = new PageRepository();
                        manager.attach(signatureFile.getFirstPage(), null);
                        manager.createSigneeByEmail(entityId, new Callback<SignatureRequest>() {
                            @Override
                            public void onCompleted(SignatureRequest response) {
                                AnnotationStyle.getInstance().setSelectedEntity(response.getActor());
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showLoading();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(errorMessage);
                                }
                            }
                        });
                    }
                }
                break;

            // Same flow as 182 for a user object, except the user is selected before the request
            // instead of from its response.
            case 163:
                User2 signee = (User2) event.getTag();
                AnnotationStyle.getInstance().setSelectedEntity(signee);
                if (view != null) {
                    if (signatureFile == null) {
                        createSignFileWithSignee(view.getCurrentPage(), false, signee);
                    } else {
                        view.showProgress();
                        CommentService manager = new PageRepository();
                        manager.attach(signatureFile.getFirstPage(), null);
                        manager.createSignee(signee, new Callback<SignatureRequest>() {
                            @Override
                            public void onCompleted(SignatureRequest response) {
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showLoading();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(errorMessage);
                                }
                            }
                        });
                    }
                }
                break;

            // The type picks what is shared with the gathered emails: 2 emails the public URL of
            // publicViewResource, 1 shares pendingPages and 3 shares sharedFiles. Types 1 and 2
            // stop when their remembered item is null and clear it after the request either way. A
            // null tag gives an empty email list.
            case 112:
                int type = event.getExtras().getInt("email_public_link_type");
                List<ContactInfo> userList = (List<ContactInfo>) event.getTag();
                List<String> emails = new ArrayList<>();
                if (userList != null) {
                    for (ContactInfo ci : userList) {
                        emails.add(ci.getEmail());
                    }
                }

                if (type == 2) {
                    if (publicViewResource == null) {
                        break;
                    }

                    BinderApi controller = new BinderServiceImpl();
                    controller.setBinderListener(null);
                    controller.emailPublicViewUrl(publicViewResource, emails, null, new Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            publicViewResource = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                            publicViewResource = null;
                        }
                    });

                } else if (type == 1) {
                    if (pendingPages == null) {
                        break;
                    }
                    SignatureService service = new BinderFileServiceImpl();
                    service.requestSignature(binder, null, null);

                    service.shareFolders(null, null, pendingPages, emails, null, new Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            pendingPages = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                            pendingPages = null;
                        }
                    });
                }

                if (type == 3) {
                    SignatureService service = new BinderFileServiceImpl();
                    service.requestSignature(binder, null, null);
                    service.shareFolders(null, sharedFiles, null, emails, null, new Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
                }
                break;
            // 1100 is the action_id that showSignatureDialog passes to the view. Each FileItem is
            // unwrapped to its BoardFile before the list is shown; an empty list is only logged.
            case 1100:
                List files = (List) event.getTag();
                int size = files.size();
                if (size == 0) {
                    Log.w(TAG, "Unexpected file number({}) selected for clip!", size);
                } else {
                    if (view != null) {
                        List<BoardFile> temp = new ArrayList<BoardFile>();
                        for (FileItem item : (List<FileItem>) files) {
                            temp.add((BoardFile) item.getItem());
                        }
                        view.showBinders(temp);
                    } else {
                        Log.w(TAG, "file selected for clip, but no view exists!");
                    }
                }
                break;


            default:
                break;
        }
    }

    /**
     * Shows the event payload as a page item; the payload is cast to EntityBase.
     */
    private void handleSignatureFile(PayloadHolder event) {
        EntityBase entity = (EntityBase) event.getPayload();
        if (view != null) {
            view.showPageItem(entity);
        }
    }

    /**
     * Acts only when extras exist, action_module is 0 and the entity unwraps to a SignatureVO. A
     * stub BoardFile takes the entity's title as entity id and its id as object id, then is copied
     * to the binder and folder from the event with names made unique against arg_file_list;
     * success shows that binder's detail, failure hides settings.
     */
    private void handleMoveFiles(PayloadHolder event) {
        Bundle ext = event.getExtras();
        if (ext == null) {
            return;
        }

        if (ext.getInt("action_module") != 0) {
            return;
        }

        Object scalar = Parcels.unwrap(ext.getParcelable("entity"));
        if (!(scalar instanceof SignatureVO)) {
            return;
        }

        BoardFile file = new BoardFile();
        IdTitlePair entity = (SignatureVO) scalar;
        file.setEntityId(entity.getTitle());
        file.setObjectId(entity.getId());
        List<BoardFile> files = new ArrayList<>();
        files.add(file);

        FileVO folderVO = (FileVO) Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));

        Folder3 folder = folderVO != null ? folderVO.toFolder() : null;
        final UserBinder userBinder = (UserBinder) event.getTag();
        SignatureService service = new BinderFileServiceImpl();
        service.requestSignature(pageController.getBinder(), null, null);

        service.copyFiles2(files, userBinder, folder, FileInfoUtils
                .buildUniqueNames(files, ext.getStringArrayList("arg_file_list")), new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                if (view != null) {
                    view.showPageDetail(userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideSettings();
                }
                Log.e(TAG, "Error when moveFiles: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Same guards and stub file as handleMoveFiles, but one name made unique against arg_file_list
     * is sent through searchFiles with the suppress-feed flag, and success calls onFileCopied. A
     * null folder VO means no target folder.
     */
    private void handleCopyFiles(PayloadHolder event) {
        Bundle ext = event.getExtras();
        if (ext == null) {
            return;
        }

        if (ext.getInt("action_module") != 0) {
            return;
        }

        Object scalar = Parcels.unwrap(ext.getParcelable("entity"));
        if (!(scalar instanceof SignatureVO)) {
            return;
        }

        BoardFile file = new BoardFile();
        IdTitlePair entity = (SignatureVO) scalar;
        file.setEntityId(entity.getTitle());
        file.setObjectId(entity.getId());

        FileVO folderVO = (FileVO) Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));
        Folder3 folder = folderVO != null ? folderVO.toFolder() : null;
        final UserBinder userBinder = (UserBinder) event.getTag();
        boolean bSuppressFeed = FlagManager.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
        SignatureService service = new BinderFileServiceImpl();
        service.requestSignature(binder, null, null);

        String name = FileInfoUtils.makeUniqueName(file.getName(), ext
                .getStringArrayList("arg_file_list"));
        service.searchFiles(Collections.singletonList(file), userBinder.getBoardId(), folder, Collections.singletonList(name), bSuppressFeed, false, new Callback<List<BoardFile>>() {

            @Override
            public void onCompleted(List<BoardFile> files) {
                if (view != null) {
                    view.onFileCopied(userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.showLoadError(errorCode, errorMessage);
                }
            }
        });

    }

    /**
     * Colors cycle by index modulo each array length: 3 pending signees with 2 fill colors get
     * fill 0, 1, 0. Both arrays must be non-empty. Each actor also gets its display name and
     * anonymous flag, and each of that signee's fields is mapped to the actor in AnnotationStyle;
     * a signee without an actor is skipped for both.
     */
    @Override
    public void setSignatureFields(SignatureFile signatureFile, String[] fillColors, final String[] strokeColors) {
        if (signatureFile == null) {
            return;
        }

        List<SignatureRequest> signerList = signatureFile.getPendingSignees();
        if (signerList == null || signerList.size() <= 0) {
            return;
        }
        User2 signer;
        int fillLength = fillColors.length;
        int strokeLength = strokeColors.length;
        for (int i = 0; i < signerList.size(); i++) {
            int mod1 = i % fillLength;
            int mod2 = i % strokeLength;
            signer = signerList.get(i).getActor();

            if (signer != null) {
                signer.setPosition(Color.parseColor(fillColors[mod1]));
                signer.setOrder(Color.parseColor(strokeColors[mod2]));
                signer.setNickName(NameUtils.getDisplayName(signer));
                signer.setOwner(signerList.get(i).isAnonymous());
            }

            List<SignatureField> fields = signerList.get(i).getElements();
            if (fields == null || fields.size() <= 0) {
                continue;
            }
            for (SignatureField field : fields) {
                if (signer != null) {
                    AnnotationStyle.getInstance().putEntity(field.getId(), signer);
                }
            }
        }
    }


    /**
     * Requires signatureFile to be set. Returns early only when the binder is neither loaded nor a
     * signature binder. With an active profile, an empty title starts fetchMySignature and a
     * base64 title is decoded and saved as mysignature.png in storage, the path getSignatureId
     * returns. It then renders the name image, clears both element collections and lists each
     * page's elements.
     */
    private void startMySign() {
        Log.i(TAG, "startMySign: mIsBinderLoaded={}", binderLoaded);
        if (!binderLoaded && !binder.isSignatureBinder()) {
            Log.w(TAG, "startMySign: the binder is not loaded!");
            return;
        }
        if (MyProfileInteractorImpl.getInstance().isActive()) {
            if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getTitle())) {
                fetchMySignature();
            } else {
                if (MyProfileInteractorImpl.getInstance().getTitle().contains("base64")) {
                    AppUiUtils.saveBitmapToPath(AppUiUtils.decodeBase64Bitmap(MyProfileInteractorImpl.getInstance().getTitle()),
                            BinderSdkController.getStorageDir() + "/mysignature.png");
                }
            }
        }

        createSignatureImage();
        if (mySignElements == null) {
            mySignElements = new ArrayList<>();
        } else {
            mySignElements.clear();
        }

        if (elementPageMap == null) {
            elementPageMap = new HashMap<>();
        } else {
            elementPageMap.clear();
        }
        // Each page lists elements asynchronously; initCallback runs once every listing has
        // finished.
        final List<Page2> signPages = signatureFile.listPages();
        final AtomicInteger pendingListings = new AtomicInteger(signPages.size());
        for (final Page2 page : signPages) {
            final CommentService manager = new PageRepository();
            manager.attach(page, null);
            manager.listElements(new Callback<List<PageElement>>() {

                @Override
                public void onCompleted(List<PageElement> response) {
                    // signees is new for each page callback, so colors are handed out per page
                    // from index 0 in order of first appearance, and only the first
                    // fillColors.length distinct actors get one. Each qualifying element is mapped
                    // to its actor, but only those whose signee id matches the current signee go
                    // into mySignElements and elementPageMap.
                    int size;
                    User2 signee2;
                    EntityBase entity = signatureFile.getCurrentSignee();
                    List<User2> signees = new ArrayList<>();
                    for (int i = 0; i < response.size(); i++) {
                        PageElement element = response.get(i);
                        SignatureField field;
                        SignatureRequest signatureRequest;
                        if (SignatureUtils.isQualityLevel(element.getSvgTagType())) {
                            field = element.createLinkedEntity();
                            if (field == null) {
                                Log.w(TAG, "startMySign: cannot convert to signature element!");
                                continue;
                            }
                            signatureRequest = field.getSignee();
                            if (signatureRequest == null) {
                                Log.w(TAG, "startMySign: cannot get signee from element!");
                                continue;
                            }

                            if (!(signees.contains(signatureRequest.getActor()))) {
                                size = signees.size();
                                if (size < fillColors.length) {
                                    signee2 = signatureRequest.getActor();
                                    signee2.setPosition(Color.parseColor(fillColors[size]));
                                    signee2.setOrder(Color.parseColor(strokeColors[size]));
                                    signee2.setOwner(signatureRequest.isAnonymous());
                                    signees.add(signee2);
                                }
                            }
                            AnnotationStyle.getInstance().putEntity(field.getId(), signatureRequest.getActor());
                            if (entity != null && org.apache.commons.lang3.StringUtils.equals(signatureRequest.getId(), entity.getId())) {
                                mySignElements.add(field);
                                elementPageMap.put(field, page);
                            }
                        }
                    }
                    // Counted even when a page yields nothing, so initCallback fires once after
                    // the last page.
                    finishListing(pendingListings);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeElements - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    // Failed listings count as finished too, or initCallback would never run.
                    finishListing(pendingListings);
                }
            });
        }

        // With no pages there is nothing to wait for.
        if (signPages.isEmpty() && initCallback != null) {
            initCallback.onCompleted(null);
        }
    }

    /**
     * decrementAndGet is atomic, so exactly one call sees 0 and completes initCallback: with 3
     * pages, the third finished listing does it.
     */
    private void finishListing(AtomicInteger pendingListings) {
        if (pendingListings.decrementAndGet() == 0 && initCallback != null) {
            initCallback.onCompleted(null);
        }
    }

    /**
     * Stores the file and callback, then starts signing; if the binder is neither loaded nor a
     * signature binder, startMySign returns and onSynced or onOnlineChanged starts it once loading
     * finishes.
     */
    @Override
    public void saveSignatureAsync(SignatureFile signatureFile, Callback<Void> callback) {
        Log.i(TAG, "initSign: signatureFile={}", signatureFile);
        this.signatureFile = signatureFile;
        this.initCallback = callback;
        startMySign();
    }

    /**
     * Returns the next unsigned field after currentId. Walking backward from the end, prevSign
     * ends as the unsigned field nearest after currentId: for [A,B,C,D] with C unsigned and
     * currentId B, the result is C. If none follows, the first unsigned field whose id does not
     * end with currentId is used, else the first field. A null id gives the first field;
     * startMySign must have built mySignElements.
     */
    @Override
    public SignatureField getPageById(String currentId) {
        SignatureField prevSign = null, sign = null;
        if (signatureFile == null || mySignElements.size() == 0) {
            return null;
        }
        if (currentId == null) {
            return mySignElements.get(0);
        }

        ListIterator<SignatureField> iterator = mySignElements.listIterator(mySignElements.size());
        while (iterator.hasPrevious()) {
            sign = iterator.previous();
            if (sign.getId().equals(currentId)) {
                break;
            }
            if (!(sign.isSigned())) {
                prevSign = sign;
            }
        }

        if (prevSign != null) {
            return prevSign;
        }

        for (SignatureField element : mySignElements) {
            if (element.isSigned()) {
                continue;
            }
            if (!(element.getId().endsWith(currentId))) {
                return element;
            }
        }
        return mySignElements.get(0);
    }

    /**
     * Returns the field just before currentId, wrapping to the last: for [A,B,C], B gives A and A
     * gives C. A null id or one not in the list gives the last field; signed state is not checked.
     */
    @Override
    public SignatureField getPreviousElement(String currentId) {
        SignatureField prevSign = null;
        if (signatureFile == null || mySignElements.size() == 0) {
            return null;
        }
        if (currentId == null) {
            return mySignElements.get(mySignElements.size() - 1);
        }

        ListIterator<SignatureField> iterator = mySignElements.listIterator();
        while (iterator.hasNext()) {
            SignatureField sign = iterator.next();
            if (sign.getId().equals(currentId)) {
                break;
            }
            prevSign = sign;
        }

        if (prevSign != null) {
            return prevSign;
        }
        return mySignElements.get(mySignElements.size() - 1);
    }

    /**
     * Decides whether signing may be submitted. Mode 1: true when any pending signee has an
     * element. Mode 4: the flags are reset, each page's listing callback updates them, and the
     * result is read from the fields after the loop. Other modes: true when every field of my
     * signee other than elementId is signed or optional. moveFile passes null, so no field is
     * excluded.
     */
    @Override
    public boolean isNameTaken(final String elementId) {
        if (signatureFile != null) {
            if (AnnotationStyle.getInstance().getMode() == 1) {
                for (SignatureRequest signee : signatureFile.getPendingSignees()) {
                    if (signee.getElements().size() > 0) {
                        return true;
                    }
                }
                return false;
            }
            if (AnnotationStyle.getInstance().getMode() == 4) {
                hasSignElements = false;
                allSignElementsSigned = true;
                for (Page2 page : signatureFile.listPages()) {
                    CommentService manager = new PageRepository();
                    manager.attach(page, null);
                    manager.listElements(new Callback<List<PageElement>>() {
                        @Override
                        public void onCompleted(List<PageElement> response) {
                            for (PageElement element : response) {
                                if (!SignatureUtils.isQualityLevel(element.getSvgTagType())) {
                                    continue;
                                }
                                hasSignElements = true;
                                SignatureField field = element.createLinkedEntity();
                                if (!field.getId().equals(elementId) && !field.isSigned()) {
                                    allSignElementsSigned = false;
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
                }
                if (!hasSignElements) {
                    return false;
                }
                return allSignElementsSigned;
            }
            for (SignatureField field : signatureFile.getMySignee().getElements()) {
                if (field.getId().equals(elementId) || field.isSigned() || field.isOptional()) {
                    continue;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Starts the profile signature upload; the result and errors are only logged, and startMySign
     * does not wait for it.
     */
    public void fetchMySignature() {
        MyProfileInteractorImpl.getInstance().uploadMySignature(new EntityBase.EntityCallback() {
            @Override
            public void onCompleted(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
            }

            @Override
            public void onProgress(String requestId, long total, long current) {
            }

            @Override
            public void onError(String requestId, int errCode, String errMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errCode, errMessage);
            }
        });
    }

    /**
     * Unlike deleteFile, this does not set pendingDeleteFile; the outcome is only logged.
     */
    @Override
    public void deleteSignatureFile() {
        if (signatureFile != null) {
            pageController.deleteSignatureFile(signatureFile, new Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteSignatureFile() - onCompleted() called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Runs only when the current signee's actor is the current user; each of its fields is sent to
     * signElement with null values through the first page's repository, and errors are logged one
     * by one.
     */
    @Override
    public void resetSignedElements() {
        Log.i(TAG, "resetSignedElements() called");
        if (signatureFile != null) {
            SignatureRequest currentSignee = signatureFile.getCurrentSignee();
            if (currentSignee != null && currentSignee.getActor().isMyself()) {
                CommentService manager = new PageRepository();
                manager.attach(signatureFile.getFirstPage(), null);
                for (SignatureField field : currentSignee.getElements()) {
                    manager.signElement(field, null, null, null, new Callback<Void>() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        }

                        @Override
                        public void onCompleted(Void response) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Replaces signatureFile and submits it through binderController. On success a fully signed
     * file goes to onSignatureSaved and otherwise the returned pages are shown; on error the
     * message is shown and a fully signed file is still reported as saved.
     */
    @Override
    public void saveSignature(SignatureFile file) {
        Log.i(TAG, "reloadPages() called with: signatureFile = {}", file);
        this.signatureFile = file;
        if (view != null) {
            view.showProgress();
        }
        binderController.submitSignatureFile(file, new Callback<List<Page2>>() {
            @Override
            public void onCompleted(List<Page2> response) {
                Log.i(TAG, "subscribePages - onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.hideProgress();
                    if (signatureFile != null && signatureFile.isSignedComplete()) {
                        view.onSignatureSaved(signatureFile);
                    } else {
                        List<EntityBase> pages = new ArrayList<>();
                        pages.addAll(response);
                        view.showPages(pages);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribePages - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorMessage);
                    if (signatureFile != null && signatureFile.isSignedComplete()) {
                        view.onSignatureSaved(signatureFile);
                    }
                }
            }
        });
    }

    /**
     * In modes 2 and 3, reports the current file as saved when it is among the updated files and
     * is not the one deleteFile is removing.
     */
    @Override
    public void onSignaturesUpdated(List<SignatureFile> files) {
        if (signatureFile != null && (AnnotationStyle.getInstance().getMode() == 2
                || AnnotationStyle.getInstance().getMode() == 3) &&
                files != null && files.contains(signatureFile) && !signatureFile.equals(pendingDeleteFile)) {
            if (view != null) {
                view.onSignatureSaved(signatureFile);
            }
        }
    }

    @Override
    public void onPagesAdded2(List<BoardMember> pages) {
    }

    /**
     * Member changes only ask the view to refresh its member list.
     */
    @Override
    public void onPagesChanged(List<BoardMember> pages) {
        if (view != null) {
            view.refreshMembers();
        }
    }

    @Override
    public void onDeclined() {
    }

    @Override
    public void onReady() {
    }

    /**
     * Each sync refetches owner capabilities to update hasBoardOwnerDelegate and binderTags,
     * keeping earlier values for keys that are absent.
     */
    @Override
    public void onSynced() {
        if (pageController != null) {
            pageController.fetchOwnerCap(new Callback<Map<String, Object>>() {

                @Override
                public void onCompleted(Map<String, Object> response) {
                    if (response.containsKey("has_board_owner_delegate")) {
                        hasBoardOwnerDelegate = (Boolean) response.get("has_board_owner_delegate");
                    }
                    if (response.containsKey("tags")) {
                        binderTags = (Map<String, String>) response.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
        // The binderLoaded check limits this to the first sync, so later syncs do not start
        // signing again.
        if (!binderLoaded) {
            binderLoaded = true;
            if (signatureFile != null) {
                startMySign();
            }
        }
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onFilesCreated(List<BoardFile> files) {
    }

    @Override
    public void onSignaturesCreated(List<SignatureFile> files) {
    }

    @Override
    public void onWarning(int errorCode, String errorMessage) {
        Log.d(TAG, "onBinderLoadError==" + errorMessage);
    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {
        Log.d(TAG, "onBinderLoadFailed==" + errorMessage);
    }

    @Override
    public void onError2(int errorCode, String errorMessage) {
        Log.d(TAG, "onBinderUpToDateFailed==" + errorMessage);
    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate update) {
    }

    @Override
    public void onPageProgress(BoardMember page, long progress) {
    }

    @Override
    public void onFolderChanged(Folder3 folder) {
    }

    @Override
    public void onItemsDeleted(List<Page2> pages) {
    }

    @Override
    public void onPagesRemoved2(List<BoardMember> pages) {
    }

    @Override
    public void onFilesDeleted(List<BoardFile> page) {

    }

    @Override
    public void onFilesUpdated(List<BoardFile> recentPages) {

    }

    @Override
    public void onItemsCreated(List<Page2> pages) {

    }

    @Override
    public void onItemsUpdated(List<Page2> pages) {

    }

    @Override
    public void onCompleted2() {

    }

    /**
     * Reacts only to updates of pendingFile: convert status 80 shows it, and pendingFile is
     * cleared on the first matching update whatever the status. Nothing happens without a view.
     */
    @Override
    public void onFileUpdated(BoardFile file) {
        if (view != null) {
            if (pendingFile != null && pendingFile.equals(file)) {
                if (file.getFileConvertStatus() == 80) {
                    view.showBinder(file);
                }
                pendingFile = null;
            }
        }
    }

    /**
     * Each call refreshes privileges, signature files, members and bots. Only when upToDate is
     * true is the binder marked loaded and signing started for a waiting file; unlike onSynced,
     * this does so on every up-to-date call.
     */
    @Override
    public void onOnlineChanged(boolean upToDate) {
        Log.i(TAG, "onBinderLoadSuccess: upToDate={}", upToDate);
        fetchBinderMemberPrivileges();
        if (fileOperations != null) {
            fileOperations.listSignatureFiles(null);
        }

        if (pageController != null) {
            pageController.subscribeAllMembers(new Callback<List<BoardMember>>() {

                @Override
                public void onCompleted(List<BoardMember> pages) {
                    if (view != null) {
                        view.showThumbnails(pages);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });

            pageController.fetchBots(new Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> response) {
                    if (view != null) {
                        view.showTags(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }

        if (upToDate) {
            binderLoaded = true;
            if (signatureFile != null) {
                startMySign();
            }
        }
    }

    /**
     * On success only keys present in the response replace the stored flags; on error fixed
     * defaults fill all three. The view is told it is ready either way.
     */
    public void fetchBinderMemberPrivileges() {
        if (pageController != null) {
            pageController.fetchOwnerCap(new Callback<Map<String, Object>>() {

                @Override
                public void onCompleted(Map<String, Object> response) {
                    if (response.containsKey("board_owner_privileges")) {
                        ownerPrivileges = (BitFlags) response.get("board_owner_privileges");
                    }
                    if (response.containsKey("board_editor_privileges")) {
                        editorPrivileges = (BitFlags) response.get("board_editor_privileges");
                    }
                    if (response.containsKey("board_viewer_privileges")) {
                        viewerPrivileges = (BitFlags) response.get("board_viewer_privileges");
                    }
                    if (view != null) {
                        view.onViewReady();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorCode, errorMessage);
                    ownerPrivileges = new BitFlags(16380L);
                    editorPrivileges = new BitFlags(16364L);
                    viewerPrivileges = new BitFlags(12288L);
                    if (view != null) {
                        view.onViewReady();
                    }
                }
            });
        }
    }

    /**
     * Access type 300 selects owner privileges, 200 editor, any other value viewer; null without a
     * binder or before the privileges are fetched.
     */
    @Override
    public BitFlags getSignatureModel() {
        if (binder != null) {
            if (binder.getAccessType() == 300) {
                return ownerPrivileges;
            } else if (binder.getAccessType() == 200) {
                return editorPrivileges;
            } else {
                return viewerPrivileges;
            }
        }
        return null;
    }

    /**
     * Builds picker arguments for the view: action_id 1100, the same id onSubscribeEvent handles
     * as a FileItem list, the wrapped user binder, its id, the uploading flag and the page type
     * whitelist.
     */
    @Override
    public void showSignatureDialog() {
        if (view != null) {
            Bundle args = new Bundle();
            BinderVO binderVO = new BinderVO();
            binderVO.setBinder(binder.getUserBoard());
            args.putInt("action_id", 1100);
            args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
            args.putString("binder_id", binder.getUserBoard().getBoardId());
            args.putBoolean("uploading_select", true);
            args.putIntegerArrayList("page_type_white_list",
                    new ArrayList<>(Arrays.asList(PAGE_TYPE_WHITE_LIST)));
            view.restoreState(args);
        }


    }

    /**
     * Counts the signed fields of my signee; 0 without a signature file.
     */
    @Override
    public int getPageCount() {
        int count = 0;
        if (signatureFile != null) {
            List<SignatureField> elements = signatureFile.getMySignee().getElements();
            for (SignatureField element : elements) {
                if (element.isSigned()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Signature binders return the text stored in AnnotationStyle. Otherwise an active profile's
     * title is returned and cached there, replaced by the mysignature.png path when it holds
     * base64 data, the file startMySign writes. Null when the profile is inactive.
     */
    @Override
    public String getSignatureId() {
        if (binder.isSignatureBinder()) {
            return AnnotationStyle.getInstance().getFontSizeText();
        } else {
            if (MyProfileInteractorImpl.getInstance().isActive()) {
                String title = MyProfileInteractorImpl.getInstance().getTitle();
                if (title.contains("base64")) {
                    title = BinderSdkController.getStorageDir() + "/mysignature.png";
                }
                AnnotationStyle.getInstance().setFontSizeText(title);
                return title;
            }
        }
        return null;
    }

    @Override
    public void refreshView() {
        if (view != null) {
            view.refreshView();
        }
    }

    @Override
    public boolean hasBoardOwnerDelegate() {
        return hasBoardOwnerDelegate;
    }

    /**
     * Fetches the item's flow, shows its priority, then opens a member session on it so later
     * member changes show the priority again.
     */
    @Override
    public void loadComments(EntityBase item) {
        if (pageController != null) {
            pageController.fetchFlow(item, new Callback<ActionItem2>() {

                @Override
                public void onCompleted(ActionItem2 response) {
                    if (view != null && response != null) {
                        view.showEntityMessage2(response.getPriority());
                    }
                    loadPageComments(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    /**
     * Shows the bookmark state of the item's flow; a null flow counts as not bookmarked.
     */
    @Override
    public void closeFile(EntityBase item) {
        Log.i(TAG, "checkBookmarkFlag: page={}", item);
        if (pageController != null && item != null) {
            pageController.fetchFlow(item, new Callback<ActionItem2>() {

                @Override
                public void onCompleted(ActionItem2 response) {
                    Log.i(TAG, "checkBookmarkFlag: completed");
                    if (view != null) {
                        view.setBookmarkActivated(response != null && response.isBookmarked());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "checkBookmarkFlag: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Fetches the item's flow, then sets its notification flag to activated through a one-off flow
     * service.
     */
    @Override
    public void closeFileChecked(EntityBase item, final boolean activated) {
        Log.i(TAG, "setBookmark: page={}, activated={}", item, activated);
        if (pageController != null && item != null) {
            pageController.fetchFlow(item, new Callback<ActionItem2>() {

                @Override
                public void onCompleted(ActionItem2 response) {
                    Log.i(TAG, "setBookmark: completed");
                    FileService bookmarkTask = new FlowServiceImpl();
                    bookmarkTask.openFileSession(response, null, null, null, null);
                    bookmarkTask.setNotificationsEnabled(activated, new Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "setBookmarked: completed");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "setBookmarked: errorCode={}, message={}", errorCode, errorMessage);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "setBookmark: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * False for social-type binders and when Show_Share is present with any value other than "1";
     * true while binderTags is still null.
     */
    @Override
    public boolean isSignatureEnabled() {
        if (ConversationUtils.hasSocialType(binder)) {
            return false;
        }
        if (binderTags != null && binderTags.containsKey("Show_Share")
                && !binderTags.get("Show_Share").equals("1")) {
            return false;
        }
        return true;
    }

    /**
     * Allowed unless Allow_CopyMove_AnotherBinder is present with a value other than "1"; "0"
     * denies, and a null map allows.
     */
    @Override
    public boolean canCopyOrMove() {
        return binderTags == null || !binderTags.containsKey("Allow_CopyMove_AnotherBinder")
                || binderTags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    /**
     * Editing needs an access-restricted binder that is not social-type and a Page2 that is not
     * read-only.
     */
    @Override
    public boolean canEditPage(EntityBase item) {
        if (!ConversationUtils.isAccessRestrictedBinder(binder)) {
            return false;
        }
        if (ConversationUtils.hasSocialType(binder)) {
            return false;
        }
        if (item instanceof Page2) {
            return !PageUtils.isReadOnly((Page2) item);
        }
        return false;
    }

    @Override
    public void shareFiles(String email, List<String> contacts, final BoardFile file) {
        if (binderController != null) {
            binderController.shareWithUsers(email, contacts, new Callback<Task>() {

                @Override
                public void onCompleted(Task response) {
                    if (response != null) {
                        final TodoManager manager = new TodoManager();
                        manager.registerListener(response, null);

                        List<EntityBase> items = new ArrayList<>();
                        items.add(file);
                        manager.addEntities(items, new Callback<Void>() {

                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "addTodoAttachments: success");
                                manager.cleanup();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "createReferences(), errorCode={}, message={}", errorCode, errorMessage);
                                manager.cleanup();
                            }
                        });
                    }
                    if (view != null) {
                        view.onBack();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createTodo(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.showFailure(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Delegates to shareFiles with the page's file; null pages and pages without a file are
     * ignored.
     */
    @Override
    public void sharePages(String email, List<String> contacts, Page2 page) {
        Log.i(TAG, "createTodo: title={}, page={}", email, page);
        if (page == null) {
            return;
        }

        final BoardFile file = page.getFile();
        Log.i(TAG, "createTodo: file={}", file);
        if (file == null) {
            return;
        }

        shareFiles(email, contacts, file);
    }

    /**
     * With lock, the web editor opens only after the page lock is granted, and a refusal shows a
     * sync error; without lock, the lock is removed and the outcome only logged.
     */
    @Override
    public void lockWebEditor(final Page2 page, final String path, boolean lock) {
        if (page == null) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }

        CommentService manager = new PageRepository();
        manager.attach(page, null);
        if (lock) {
            manager.requestPageEditor(new Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "requestPageEditor(), completed!");
                    if (view != null) {
                        view.openWebEditor(page, path);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.showSyncError(errorCode, errorMessage);
                    }
                }
            });
        } else {
            manager.removePageEditorLock(new Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Accepts a BoardFile or a Page2's file. A unique name is found first, then pageController
     * creates the file with withAnnotation from openFile; the new file becomes signatureFile
     * before the view is told.
     */
    @Override
    public void createSignatureFile(EntityBase item) {
        BoardFile bf;
        if (item instanceof BoardFile) {
            bf = (BoardFile) item;
        } else if (item instanceof Page2) {
            bf = ((Page2) item).getFile();
        } else {
            return;
        }
        if (view == null) {
            return;
        }

        view.showProgress();
        final BoardFile source = bf;
        generateUniqueName(bf.getName(), new Callback<String>() {
            @Override
            public void onCompleted(String newName) {
                pageController.createSignatureFile(source, withAnnotation, newName, new Callback<SignatureFile>() {
                    @Override
                    public void onCompleted(SignatureFile response) {
                        Log.i(TAG, "createSignatureFile() - onCompleted() called with: response = {}", response);
                        signatureFile = response;
                        if (view != null) {
                            view.hideProgress();
                            view.onSignatureFileCreated(signatureFile);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        if (view != null) {
                            view.hideProgress();
                            view.showError();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createSignatureFile() - find new name failed: errorCode = {}, message = {}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showError();
                }
            }
        });
    }

    /**
     * Same name lookup as createSignatureFile; the follow-up with the signee and archived flag is
     * handed to NewNameCreateListener together with this presenter and the file.
     */
    public void createSignFileWithSignee(EntityBase file, boolean archived, final User2 assignee) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", file, archived);
        BoardFile bf;
        if (file instanceof BoardFile) {
            bf = (BoardFile) file;
        } else if (file instanceof Page2) {
            bf = ((Page2) file).getFile();
        } else {
            return;
        }
        if (view == null) {
            return;
        }

        view.showProgress();
        generateUniqueName(bf.getName(), new NewNameCreateListener(this, bf, assignee, archived));
    }

    /**
     * Only records withAnnotation for the next createSignatureFile and shows the empty state; item
     * is only logged.
     */
    @Override
    public void openFile(EntityBase item, boolean withAnnotation) {
        Log.i(TAG, "startSignWithAnnotation() called with: file = {}, withAnnotation = {}", item, withAnnotation);
        this.withAnnotation = withAnnotation;
        if (view != null) {
            view.showEmpty();
        }
    }

    /**
     * Like createSignFileWithSignee, but hands signatureName to NewNameUploadListener instead of a
     * signee.
     */
    public void createSignFile(EntityBase file, boolean archived, final String signatureName) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", file, archived);
        BoardFile bf;
        if (file instanceof BoardFile) {
            bf = (BoardFile) file;
        } else if (file instanceof Page2) {
            bf = ((Page2) file).getFile();
        } else {
            return;
        }
        if (view == null) {
            return;
        }

        view.showProgress();
        generateUniqueName(bf.getName(), new NewNameUploadListener(this, bf, signatureName, archived));
    }

    /**
     * Reports completion only: without fileOperations or on a listing error the original name is
     * passed on, otherwise it is made unique against the names of all signature files.
     */
    private void generateUniqueName(final String originalName, final Callback<String> callback) {
        if (fileOperations == null) {
            callback.onCompleted(originalName);
            return;
        }

        fileOperations.listSignatureFiles(new Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> response) {
                final List<String> names = new ArrayList<>(response.size());
                for (SignatureFile file : response) {
                    names.add(file.getName());
                }

                callback.onCompleted(FileInfoUtils.makeUniqueName(originalName, names));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onCompleted(originalName);
            }
        });
    }

    /**
     * Replaces any earlier session so only one member listener is open; members added or updated
     * show the page's priority again, and removals are ignored.
     */
    private void loadPageComments(final ActionItem2 page) {
        if (elementTask != null) {
            elementTask.cleanup();
            elementTask = null;
        }

        elementTask = new FlowServiceImpl();

        elementTask.openFileSession(page, null, new FileService.MemberListener() {

            @Override
            public void onMembersAdded(List<Feed> items) {
                if (view != null) {
                    view.showEntityMessage2(page.getPriority());
                }
            }

            @Override
            public void onMembersUpdated(List<Feed> items) {
                if (view != null) {
                    view.showEntityMessage2(page.getPriority());
                }
            }

            @Override
            public void onMembersRemoved(List<Feed> items) {
            }

        }, null, null);

        elementTask.listMembers(null);
    }

    /**
     * Replaces elementManager with a repository for this page; its callbacks are empty, so it only
     * gives addPageAnnotation and addSignatureAt a manager to call. detachView releases it.
     */
    private void subscribePageElements(Page2 page) {
        elementManager = new PageRepository();
        elementManager.attach(page, new CommentService.CommentServiceCallback() {
            @Override
            public void onPageUpdated() {
            }

            @Override
            public void onPageElementsCreated(List<PageElement> elements) {
            }

            @Override
            public void onCommentsAdded(List<CommentPosition> comments) {
            }

            @Override
            public void onPageElementsUpdated(List<PageElement> elements) {
            }

            @Override
            public void onCommentsUpdated(List<CommentPosition> comments) {
            }

            @Override
            public void onPageDeleted() {
            }

            @Override
            public void onPageElementsDeleted(List<PageElement> elements) {
            }

            @Override
            public void onVectorUpdated() {
            }

            @Override
            public void onCommentsDeleted(List<CommentPosition> comments) {
            }
        });
    }

    /**
     * Looks the field up in the map startMySign built; null when it was not collected. The map is
     * keyed by field objects, so lookup uses their equals and hashCode.
     */
    @Override
    public Page2 findPage(SignatureField element) {
        Page2 page = null;
        if (elementPageMap.containsKey(element)) {
            page = elementPageMap.get(element);
        }
        return page;
    }

    /**
     * Submits only when isNameTaken(null) reports the required fields signed. submitting stays
     * true during the request, which onSignaturesDeleted reads to tell this client's submit from
     * signing elsewhere.
     */
    @Override
    public void moveFile(BoardFile file) {
        Log.i(TAG, "onSignConfirm() called with: file = {}", file);
        boolean signed = isNameTaken(null);
        if (!signed) {
            Log.e(TAG, "onSignConfirm: not all elements signed");
            if (view != null) {
                view.showError();
            }
            return;
        }
        submitting = true;
        pageController.submitSignatureFile(file, new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "submitSignatureFile - onCompleted() called with: response = {}", response);
                submitting = false;
                if (view != null) {
                    view.resetView();
                    view.showSignature(signatureFile, false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "submitSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                submitting = false;
                if (view != null) {
                    view.showError();
                }
            }
        });
    }

    /**
     * A comment position without an id opens with a new empty flow and no fetch; others fetch the
     * flow and open only when one is returned. Nothing happens after cleanup.
     */
    @Override
    public void openPage(EntityBase object, final Bundle args, final boolean isSigned) {
        if (pageController != null) {
            if (object instanceof CommentPosition && TextUtils.isEmpty(object.getId())) {
                if (view != null) {
                    view.openDocument(new ActionItem2(), args, isSigned);
                }
                return;
            }
            pageController.fetchFlow(object, new Callback<ActionItem2>() {
                @Override
                public void onCompleted(ActionItem2 response) {
                    if (view != null && response != null) {
                        view.openDocument(response, args, isSigned);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    /**
     * Opens a page subscription first, then creates a position comment with the given page
     * details; the outcome is only logged.
     */
    @Override
    public void addPageAnnotation(Page2 file, int pageNumber, int pageWidth, String pageThumnail, String pageTitle, long pageId, List<String> pageClicks) {
        subscribePageElements(file);
        elementManager.createPositionComment(pageNumber, pageWidth, pageThumnail, pageTitle, pageId, pageClicks, new Callback<CommentPosition>() {
            @Override
            public void onCompleted(CommentPosition response) {
                Log.i(TAG, "onCompleted() called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public boolean isOrgPublicBoard() {
        return binder.getUserBoard().isOrgPublicBoard();
    }

    /**
     * True when the page type is in PAGE_TYPE_WHITE_LIST, so 20 is accepted and 30 is not; null
     * gives false.
     */
    @Override
    public boolean isPageSelected(Page2 item) {
        if (item == null) {
            return false;
        }

        int pageType = item.getPageType();
        for (Integer type : PAGE_TYPE_WHITE_LIST) {
            if (pageType == type) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isAccessRestricted() {
        return ConversationUtils.isAccessRestrictedBinder(binder);
    }

    /**
     * The ratios are cast to int, dropping any fraction, so 12.7 is sent as 12; the outcome is
     * ignored.
     */
    @Override
    public void addSignatureAt(Page2 page, CommentPosition comment, float xRatio, float yRatio) {

        subscribePageElements(page);
        elementManager.updateCommentPosition(comment, (int) xRatio, (int) yRatio, null, null, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Returns the list delivered for this page so far, or null.
     */
    @Override
    public List<PageElement> loadItems(Page2 page) {
        // Cleared first so a list from an earlier page is not returned.
        elementsRef.set(null);
        CommentService manager = new PageRepository();
        manager.attach(page, null);
        manager.listElements(new Callback<List<PageElement>>() {

            @Override
            public void onCompleted(List<PageElement> response) {
                elementsRef.set(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
        return elementsRef.get();
    }

    /**
     * The name comes from the first page's file, or its page number when empty. Type 70 adds
     * ".mp4". Unless signed, everything from the first dot is replaced by ".pdf": "Q3.v2.docx"
     * becomes "Q3.pdf" and page 4 becomes "4.pdf". All selected pages are sent; only the first
     * names the share.
     */
    @Override
    public void shareSelectedPages(final String email, List<Page2> selectedPages, boolean isSignedPage) {
        if (selectedPages == null || selectedPages.isEmpty()) {
            return;
        }
        Page2 page = selectedPages.get(0);
        final BoardFile file = page.getFile();
        String name = null;
        if (file != null) {
            name = file.getName();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(page.getPageNumber());
        }
        if (page.getPageType() == 70) {
            name += ".mp4";
        }
        if (!isSignedPage) {
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name += ".pdf";
        }
        if (view != null) {
            view.showProgress();
        }
        SignatureService resourceController = new BinderFileServiceImpl();
        resourceController.requestSignature(pageController.getBinder(), null, null);
        final String fileName = name;
        resourceController
                .updateFileAttributes(null, selectedPages, new ResultHandler() {

                    @Override
                    public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                        Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}",
                                viewUrl, pictureUrl, downloadUrl);
                        // The link is the domain, "/board/", the binder id and email, then the
                        // tail of downloadUrl from its last "&t="; ".../d?x=1&t=ab" contributes
                        // "&t=ab", so downloadUrl must contain "&t=".
                        final String shareUrl = BinderSdkController.getInstance().getDomainUrl()
                                + "/board/" + binder.getObjectId() + email;
                        final String downUrl = shareUrl + downloadUrl.substring(
                                downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                        if (view != null) {
                            view.hideProgress();
                            view.shareEntity(downUrl, fileName, file);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                        if (view != null) {
                            view.hideProgress();
                            view.showOperationError(errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * A signature file given as content is shared as-is; otherwise the resource's own file. On a
     * URL error, a non-empty resource URL is shared instead of showing the error.
     */
    @Override
    public void shareItem(final String email, final BinderFileResource rsc, final EntityBase content) {
        if (rsc == null) {
            return;
        }

        final String fileName = rsc.getFileNameWithExtension();
        if (pageController != null) {
            if (view != null) {
                view.showProgress();
            }
            final BoardFile file;
            if (content == null || !(content instanceof SignatureFile)) {
                file = rsc.getResourceFile();
            } else {
                file = (SignatureFile) content;
            }

            pageController.fetchPublicViewUrl(rsc, new ResultHandler() {

                @Override
                public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl, pictureUrl, downloadUrl);
                    final String shareUrl = BinderSdkController.getInstance().getDomainUrl()
                            + "/board/" + binder.getObjectId() + email;
                    final String downUrl = shareUrl + downloadUrl.substring(
                            downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if (view != null) {
                        view.shareEntity(downUrl, fileName, file);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                    if (view != null) {
                        String url = rsc.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            view.showOperationError(errorCode, errorMessage);
                        } else {
                            view.shareEntity(url, fileName, file);
                        }
                        view.hideProgress();
                    }
                }
            });
        }
    }


    /**
     * True when any page of the page's file is annotated; non-pages give false, and the page must
     * have a file.
     */
    @Override
    public boolean canOpen(EntityBase entity) {
        if (!(entity instanceof Page2)) {
            return false;
        }

        Page2 p2 = (Page2) entity;
        List<Page2> pages = p2.getFile().listPages();
        for (Page2 page : pages) {
            if (page.isAnnotated()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when a code message listener is registered, after it has received the code and
     * message.
     */
    @Override
    public boolean hasAccess(int errorCode, String message) {
        CodeMessageListener listener = MeetConfigManager.getCodeMessageListener();
        if (listener != null) {
            listener.onCodeMessage(errorCode, message);
            return true;
        }

        return false;
    }

    /**
     * A null page or empty name is rejected; otherwise the name goes to updateVector with true,
     * and the outcome is only logged.
     */
    @Override
    public void setPageName(Page2 page, String name) {
        if (page == null || org.apache.commons.lang3.StringUtils.isEmpty(name)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }
        CommentService manager = new PageRepository();
        manager.attach(page, null);
        manager.updateVector(name, true, new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Renders the profile name, or the annotation text when the name is empty or the binder is a
     * signature binder, as black text on a screen-wide bitmap 540 px tall, and saves it as a
     * timestamp-named PNG whose path goes to AnnotationStyle for getFileName. Nothing is drawn for
     * empty text.
     */
    public void createSignatureImage() {
        String text = MyProfileInteractorImpl.getInstance().getName();
        if (TextUtils.isEmpty(text) || binder.isSignatureBinder()) {
            text = AnnotationStyle.getInstance().getAnnotationText();
        }

        if (!TextUtils.isEmpty(text)) {
            int viewWidth = ViewUtils.getScreenSize(BinderSdkController.getAppContext()).width;
            int viewHeight = 540;
            int width = 500;
            int padding = 20;
            Bitmap bp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bp);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.BLACK);
            p.setTextSize(width);
            // Text size starts at 500 and drops by 1 until the text fits the width less 20 px of
            // padding; on a 1080 px screen the text must measure at most 1060 px.
            while (true) {
                if (p.measureText(text) <= (viewWidth - padding)) {
                    break;
                }
                width--;
                p.setTextSize(width);
            }
            p.setTextSize(width);

            // ascent is negative, so this centers the glyphs vertically: ascent -300 and descent
            // 80 give baseline 270 + 110 = 380.
            float baseline = viewHeight / 2.0F - (p.ascent() + p.descent()) / 2.0F;
            cv.drawText(text, 0, baseline, p);
            String fileName = BinderSdkController
                    .getStorageDir() + System.currentTimeMillis() + ".png";
            File file = new File(fileName);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bp.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The path is recorded only after the stream opens and the PNG is written.
                AnnotationStyle.getInstance().setVoiceFile(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (!bp.isRecycled()) {
                bp.recycle();//回收图片所占的内存
            }

        }
    }

    /**
     * Path of the last image written by createSignatureImage.
     */
    @Override
    public String getFileName() {
        return AnnotationStyle.getInstance().getVoiceFile();
    }

    @Override
    public SignatureFile getSignatureFile() {
        return signatureFile;
    }

    /**
     * Records the current signee's view time through the file's first page; signatureFile must be
     * set.
     */
    @Override
    public void reset() {
        CommentService service = new PageRepository();
        service.attach(signatureFile.getFirstPage(), null);
        service.submitSigneeViewTime(signatureFile.getCurrentSignee(), new Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "sumbitSigneeViewTime success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "sumbitSigneeViewTime failed");
            }
        });


    }
}
