/*
 * Drives a flow screen for a Task2. It forwards BoardSync callbacks to PublicLinkView, shows an
 * attachment when event id 203 arrives, loads page elements and builds shareable public links. It
 * uses flow, baseObject, infoInteractor and view from BinderFlowPresenter. fileLoader is created
 * in bindModel and started by postFlowRefreshEvent, publicLinkLoader is created by the first
 * sharePublicLink, and cleanup releases both. Each link builder shows progress and asks a service
 * for URLs. On success it joins the domain, "/board/", the flow id, the given host, and the part
 * of the download URL from its last "&t=".
 */
package com.belrazo.binder.ui.flow.transaction;

import android.text.TextUtils;

import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BoardSync;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.service.ResultHandler;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.service.TransactionManager;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.flow.BinderFlowPresenter;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class PublicLinkPresenter extends BinderFlowPresenter<PublicLinkView, Task2> implements BoardSync.BoardSyncListener, BinderApi.ContentListener,
        ItemLoader {

    private final static String TAG = "e";

    /**
     * Created by the first sharePublicLink and then reused, so requestSignature runs once per
     * presenter until cleanup clears the loader.
     */
    protected SignatureService publicLinkLoader;
    private BoardSync fileLoader;
    /**
     * Written by the listElements callback and read by loadItems. loadItems clears it first, so a
     * list from an earlier page is never returned.
     */
    private AtomicReference<List<PageElement>> elementsRef = new AtomicReference<>();

    @Override
    public void onBoardsAdded(List<Task2.Step> boards) {
        // Added boards go straight to the view as steps; board updates, removals and member
        // changes are ignored.
        if (view != null) {
            view.updateView(boards);
        }
    }

    @Override
    public void onBoardsUpdated(List<FileList> boards) {

    }

    @Override
    public void onBoardsRemoved(List<FileList> boards) {

    }

    @Override
    public void onMembersChanged(List<FileList> boards) {

    }

    @Override
    public void onPagesAdded(List<Task2> pages) {
        // refreshView runs once for each entry equal to baseObject, so a list holding two matching
        // entries refreshes twice; a null list does nothing.
        if (pages != null) {
            for (Task2 page : pages) {
                if (baseObject != null && baseObject.equals(page)) {
                    if (view != null) {
                        view.refreshView();
                    }
                }
            }
        }

    }

    @Override
    public void onPagesUpdated(List<Task2> pages) {

    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (fileLoader != null) {
            fileLoader.cleanup();
            fileLoader = null;
        }
        if (publicLinkLoader != null) {
            publicLinkLoader.cleanup();
            publicLinkLoader = null;
        }
    }

    public void initFlowInteractor() {
        // Clears the flow subscription's callback and removes pending notifications for the flow's
        // id; without a flow nothing happens.
        if (flow != null) {
            flow.getSubscription().setCallback(null);
            NotificationCenter.getInstance().removeNotifications(flow.getObjectId());
        }
    }

    /**
     * Needs bindModel to have run first, since fileLoader is created there; otherwise this
     * throws.
     */
    public void postFlowRefreshEvent() {
        // Restarts sync on the same loader on every call, with this presenter receiving the board
        // and step callbacks.
        fileLoader.startSync(baseObject, this);
        fileLoader.reset();
    }

    public void refreshTodoAttachments() {
        // The listener is set before subscribing so that content callbacks reach this presenter;
        // without infoInteractor nothing is requested.
        if (infoInteractor != null) {
            infoInteractor.setContentListener(this);
            infoInteractor.subscribeTransactions(null);
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder holder) {
        // Id 203 is posted by AttachmentsPresenter.publishAttachment with the attachment as its
        // tag; other ids are ignored.
        if (holder.getId() == 203) {
            showAttachment((EntityBase) holder.getTag());
        }
    }

    @Override
    public void onPagesUpdated2(List<Task2.Step> pages) {
        // Updated steps go to showFlowItems and removed steps go to showFlowFiles.
        if (view != null) {
            view.showFlowItems(pages);
        }
    }

    @Override
    public void onPagesRemoved3(List<Task2.Step> pages) {
        if (view != null) {
            view.showFlowFiles(pages);
        }
    }

    @Override
    public void onPagesRemoved(List<Task2> pages) {

    }

    private void showAttachment(EntityBase attachment) {
        if (view != null) {
            view.showAttachment(attachment);
        }
    }

    @Override
    public void bindModel(ActionItem2 todo) {
        super.bindModel(todo);
        // Each bind replaces fileLoader with a new TransactionManager, which is not started until
        // postFlowRefreshEvent.
        fileLoader = new TransactionManager();
    }

    /**
     * Returns the list delivered for this page so far; when the callback arrives later, this
     * returns null.
     */
    @Override
    public List<PageElement> loadItems(Page2 page) {
        elementsRef.set(null);
        // A new repository is attached to the page on each call; errors are only logged and leave
        // the result null.
        final CommentService interactor = new PageRepository();
        interactor.attach(page, null);
        interactor.listElements(new Callback<List<PageElement>>() {
            @Override
            public void onCompleted(List<PageElement> pageElements) {
                elementsRef.set(pageElements);
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, error);
            }
        });

        return elementsRef.get();
    }

    public void shareToPublicView(final String host, BinderFileResource resource) {
        // A null resource returns before any progress is shown; without infoInteractor nothing
        // happens either.
        if (resource == null) {
            return;
        }

        final String fileName = resource.getFileNameWithExtension();
        if (infoInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            infoInteractor.fetchPublicViewUrl(resource, new ResultHandler() {
                @Override
                public void onResult(String url1, String url2, String url3) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", url1, url2, url3);
                    // Worked example: domain D, flow id 42, host "/h" and a download URL ending in
                    // "&t=abc" give D/board/42/h&t=abc. Of the three URLs, only the third is used.
                    String url = BinderSdkController.getInstance().getDomainUrl() + "/board/"
                            + flow.getObjectId() + host;
                    String downloadUrl = url3.substring(url3.lastIndexOf("&t="), url3.length());
                    url += downloadUrl;
                    if (view != null) {
                        view.showPublicLink(url, fileName);
                        // Here progress is hidden after the link is shown; the error path likewise
                        // shows the error first.
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, error);
                    if (view != null) {
                        view.showError3(errorCode, error);
                        view.hideProgress();
                    }
                }
            });
        }
    }

    public void sharePublicLink(final String host, List<Page2> pages, final boolean taskFile) {
        final String fileName;
        // Nothing happens for null or empty pages. The name comes from the first page only, though
        // every page is sent to updateFileAttributes.
        if (pages == null || pages.isEmpty()) {
            return;
        }

        Page2 page = pages.get(0);
        BoardFile boardFile = page.getFile();
        String name = boardFile != null ? boardFile.getName() : null;
        // Falls back to the page's sequence number, so sequence 3 gives "3".
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(page.getSequence());
        }
        // Page type 70 gets ".mp4" appended, so "clip" becomes "clip.mp4".
        if (page.getPageType() == 70) {
            name = name + ".mp4";
        }
        // For non-task files everything from the first dot on is cut, so "report.v2.docx" becomes
        // "report.pdf" and "clip.mp4" becomes "clip.pdf".
        if (!taskFile) {
            // replace the extension with .pdf
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name = name + ".pdf";
        }
        // Kept final so that the callback below can use it.
        fileName = name;

        if (view != null) {
            view.showProgress();
        }

        // The signature request for the flow is made only when the loader is first created.
        if (publicLinkLoader == null) {
            publicLinkLoader = new BinderFileServiceImpl();
            publicLinkLoader.requestSignature(flow, null, null);
        }

        publicLinkLoader.updateFileAttributes(null, pages, new ResultHandler() {
            @Override
            public void onResult(String url1, String url2, String url3) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", url1, url2, url3);
                // Builds the URL the same way as shareToPublicView, but hides progress before
                // showing the link.
                String url = BinderSdkController.getInstance().getDomainUrl() + "/board/"
                        + flow.getObjectId() + host;
                String downloadUrl = url3.substring(url3.lastIndexOf("&t="), url3.length());
                url += downloadUrl;
                if (view != null) {
                    view.hideProgress();
                    view.showPublicLink(url, fileName);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, error);
                if (view != null) {
                    view.hideProgress();
                    view.showError3(errorCode, error);
                }
            }
        });
    }
}
