/*
 * Presenter that lets a file details view share, email and delete a flow's files and build public
 * share links for them. initFlowInteractor creates shareService, and it runs again on every online
 * change; cleanup releases it. The share, email, delete and public-link methods call shareService
 * without a null check, so initFlowInteractor must have run first. shareFile remembers a
 * successfully shared page in pendingFiles2, and a later bus event with link type 1 emails that
 * page to the picked contacts and then forgets it. Progress is shown before each request and
 * hidden in its callback.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.service.ResultHandler;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.meetconfig.CodeMessageListener;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.flow.file.FileDetailsView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>
 * Base presenter for sharing, emailing and deleting the files of a flow.
 * </p>
 */
public abstract class FileSharePresenter<T extends EntityBase> extends
        BinderFlowPresenter<FileDetailsView, T> implements SignatureService.BinderEventListener,
        ItemLoader {

    private static final String TAG = "a";
    /**
     * Written by the listElements callback and read by loadItems, which may run on different
     * threads; cleanup resets it to null.
     */
    private AtomicReference<List<PageElement>> elements = new AtomicReference<>();
    /**
     * The page from the last successful shareFile, waiting to be emailed; it is cleared after one
     * email attempt, whatever the outcome.
     */
    private List<Page2> pendingFiles2 = null;
    protected SignatureService shareService;

    @Override
    public void cleanup() {
        super.cleanup();
        // The service is only created by initFlowInteractor, so it can still be null here.
        if (shareService != null) {
            shareService.cleanup();
            shareService = null;
        }

        this.elements.set(null);
    }

    public abstract void bindEntity(T entity);

    /**
     * True when the file is shown as part of a binder's flow (opened through bindModel with a
     * binder), false for a file seen on its own.
     */
    public boolean isBinderMode() {
        return sourceBinder != null;
    }

    public void initFlowInteractor() {
        shareService = new BinderFileServiceImpl();
        shareService.requestSignature(flow, this, null);
    }

    /**
     * Otto calls this for each posted PayloadHolder while the presenter is registered on the bus;
     * every id other than 112 is ignored.
     */
    @Subscribe
    public void onSubscribeEvent(PayloadHolder holder) {

        if (holder.getId() == 112) {
            final int tab = holder.getExtras().getInt("email_public_link_type");
            List<ContactInfo> contactInfos = (List<ContactInfo>) holder.getTag();
            List<String> emails = new ArrayList<String>();
            // A null contact list leaves an empty address list rather than failing.
            if (contactInfos != null) {
                for (ContactInfo contactInfo : contactInfos) {
                    emails.add(contactInfo.getEmail());
                }
            }

            // Only link type 1 does anything; with no page remembered by shareFile, nothing is
            // sent.
            if (tab == 1) {
                if (pendingFiles2 == null) {
                    return;
                }
                shareService.shareFolders(null, null, pendingFiles2, emails, null, new Callback<Void>() {

                    @Override
                    public void onCompleted(Void v) {
                        Log.d(TAG, "emailPublicViewUrl onCompleted");
                        // Clearing on both success and error means a shared page is emailed at
                        // most once.
                        pendingFiles2 = null;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}",
                                errorCode, message);
                        pendingFiles2 = null;
                    }
                });
                return;

            }
        }
    }

    public void deleteFile2(BoardFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        // The single file is wrapped in a one-element list for the batch delete call.
        shareService.deleteFiles2(Arrays.asList(file), new Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                Log.e(TAG, "deleteFile(), success!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public void shareFile(final Page2 page) {
        if(this.view != null) this.view.showProgress();
        List<BoardFile> files = null;
        List<Page2> pages = null;
        // A page backed by a file is sent as a file list with pages null, and otherwise as a page
        // list with files null, so exactly one of the two lists is set.
        if (page.hasFile()) {
            BoardFile file = page.getFile();
            files = Arrays.asList(file);
        } else {
            pages = Arrays.asList(page);
        }

        shareService.updateFileAttributes(files, pages, new ResultHandler() {
            @Override
            public void onResult(final String viewUrl, final String pictureUrl,
                                 final String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    view.showPage(page, viewUrl, pictureUrl, downloadUrl);
                }
                // The page is remembered only on success, so the email event can act on it.
                pendingFiles2 = Arrays.asList(page);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorCode, message);
                }
            }
        });
    }

    @Override
    public List<PageElement> loadItems(Page2 page) {
        CommentService commentService = new PageRepository();
        commentService.attach(page, null);
        commentService.listElements(new Callback<List<PageElement>>() {
            @Override
            public void onCompleted(List<PageElement> list) {
                elements.set(list);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }
        });
        // Returns whatever elements holds at this moment, so the result is the list from the
        // latest load that has completed, or null when none has.
        return elements.get();
    }

    @Override
    public void onOnlineChanged(boolean isOnline) {
        super.onOnlineChanged(isOnline);
        // The share service is rebuilt each time connectivity changes.
        this.initFlowInteractor();
    }

    /**
     * Returns true when a global code-message listener took the error, and false so the caller can
     * report it in another way.
     */
    public boolean reportError(int code, String message) {
        CodeMessageListener listener = MeetConfigManager.getCodeMessageListener();
        if(listener != null) {
            listener.onCodeMessage(code, message);
            return true;
        }
        return false;
    }

    /**
     * Default that handles no action; subclasses may override it and return true for the types
     * they handle.
     */
    public boolean onAction(String type, String id, String name) {
        return false;
    }

    public void sharePageLink(final String link, final BinderFileResource file) {
        if (null == file) {
            return;
        }
        final String fileName = file.getFileNameWithExtension();
        // Without infoInteractor the call does nothing and no progress is shown.
        if (infoInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            infoInteractor.fetchPublicViewUrl(file, new ResultHandler() {
                @Override
                public void onResult(final String viewUrl, final String pictureUrl,
                                     final String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl, pictureUrl, downloadUrl);
                    String url = BinderSdkController.getInstance().getDomainUrl();
                    url += "/board/" + flow.getObjectId() + link;

                    int index = downloadUrl.lastIndexOf("&t=");
                    final String downloadUrlWithoutHost = downloadUrl.substring(index, downloadUrl.length());
                    url += downloadUrlWithoutHost;
                    if (view != null) {
                        view.showShareLink(url, fileName, file.getResourceFile());
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}",
                            errorCode, message);
                    if (view != null) {
                        view.showError(errorCode, message);
                        view.hideProgress();
                    }
                }
            });
        }
    }


    /**
     * Request a public link for the file.
     *
     * @param files the page2 array.
     */
    public void requestPublicLink(final String link, List<Page2> files, boolean isPPTFile) {
        if (files == null || files.isEmpty()) {
            return;
        }
        // Only the first page decides the file name and the file that is passed to the view.
        Page2 firstPage = files.get(0);
        BoardFile file = firstPage.getFile();
        String fileName = file != null ? file.getName() : null;
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(firstPage.getSequence());
        }
        // page type 70 is a video page
        if (firstPage.getPageType() == 70) {
            fileName += ".mp4";
        }
        // Non-PPT names are cut at their first dot and given ".pdf": "report.docx" becomes
        // "report.pdf", "a.b.c" becomes "a.pdf", and a type 70 page with sequence 3 goes "3" →
        // "3.mp4" → "3.pdf"; PPT names are kept as built.
        if (!isPPTFile) {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            fileName += ".pdf";
        }
        if(this.view != null) this.view.showProgress();
        final BoardFile finalFile = file;
        final String finalFileName = fileName;
        // The pages are sent with no file list, and the link is built the same way as in
        // sharePageLink.
        shareService.updateFileAttributes(null, files, new ResultHandler() {
            @Override
            public void onResult(final String viewUrl, final String pictureUrl,
                                 final String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}",
                        viewUrl, pictureUrl, downloadUrl);
                String url = BinderSdkController.getInstance().getDomainUrl();
                url += "/board/" + flow.getObjectId() + link;
                int index = downloadUrl.lastIndexOf("&t=");
                final String downloadUrlWithoutHost = downloadUrl.substring(index, downloadUrl.length());
                url += downloadUrlWithoutHost;
                if (view != null) {
                    view.hideProgress();
                    view.showShareLink(url, finalFileName, finalFile);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if(view != null) {
                    view.hideProgress();
                    view.showError(errorCode, message);
                }
            }
        });
    }

}
