/*
 * Presenter for a PDF page. setPageEntity stores the page and creates, attaches and subscribes a
 * PageRepository as its comment service. setData shows progress and downloads the page file, then
 * hands the local path and rotation to the display. The comment and element callbacks are empty,
 * start and stop do nothing, and cleanup releases the comment service. Download callbacks that
 * arrive after detachListener skip the display.
 */
package com.belrazo.binder.c.q.pdf;

import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;

import java.util.List;

public class PdfPagePresenterImpl implements PdfPagePresenter, CommentService.CommentServiceCallback {

    private Page2 page;

    private CommentService commentService;
    private PdfPageDisplay view;
    private String localPath;

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void cleanup() {
        if (commentService != null) {
            commentService.cleanup();
            commentService = null;
        }
    }

    @Override
    public void displayPage() {
        if (view == null) {
            return;
        }
        // displayPage needs a page to be set. Type 0 pages load nothing, and neither does any
        // annotation mode other than 0; localPath stays null until a download has completed.
        if (page.getPageType() == 0) {
            return;
        }
        if (AnnotationStyle.getInstance().getMode() == 0) {
            // The rotation is reduced modulo 360 with Java remainder rules, so 450 gives 90 while
            // -90 stays -90.
            view.loadPage(localPath, (int) (page.getRotate() % 360));
        }
    }

    @Override
    public void detachListener() {
        this.view = null;
    }

    @Override
    public void setPageEntity(Page2 page) {
        this.page = page;
        if (this.page == null) {
            this.page = new Page2();
        }
        // The repository reports through this presenter's comment and element callbacks.
        this.commentService = new PageRepository();
        commentService.attach(page, this);
        commentService.subscribe();
    }

    @Override
    public void setData(PdfPageDisplay view) {
        this.view = view;
        // Progress is shown before the page check, and the download starts only when a page is
        // set.
        view.showProgress();

        if (page != null) {
            page.downloadFile(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String id, String filePath) {
                    localPath = filePath;
                    if (PdfPagePresenterImpl.this.view != null) {
                        PdfPagePresenterImpl.this.view.hideProgress();
                        PdfPagePresenterImpl.this.view.loadPage(localPath, (int) (page.getRotate() % 360));
                    }
                }

                @Override
                public void onError(String id, int errorCode, String msg) {
                    if (PdfPagePresenterImpl.this.view != null) {
                        PdfPagePresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onProgress(String id, long progress, long total) {
                    if (PdfPagePresenterImpl.this.view != null) {
                        // Byte counts are narrowed to int, so values above Integer.MAX_VALUE wrap.
                        PdfPagePresenterImpl.this.view.setProgress((int) progress, (int) total);
                    }
                }
            });
        }
    }

    @Override
    public void onPageElementsCreated(List<PageElement> elements) {
    }

    @Override
    public void onPageElementsUpdated(List<PageElement> elements) {
    }

    @Override
    public void onPageElementsDeleted(List<PageElement> elements) {
    }

    @Override
    public void onCommentsAdded(List<CommentPosition> comments) {
    }

    @Override
    public void onCommentsUpdated(List<CommentPosition> comments) {
    }

    @Override
    public void onCommentsDeleted(List<CommentPosition> comments) {
    }
}
