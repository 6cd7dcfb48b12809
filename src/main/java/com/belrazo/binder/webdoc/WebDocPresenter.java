/*
 * Drives a WebDocView for one Page2. bindPage stores the page and subscribes a PageRepository with
 * this presenter as its callback. attachView stores the view and loads content, reload repeats the
 * load, and release cleans up the loader and drops the view. What loads depends on the page type:
 * a URL is passed straight to the view, or a web doc is downloaded with progress and the result is
 * handed to the view. Page element and comment callbacks are received but ignored.
 */
package com.belrazo.binder.webdoc;

import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.PageRepository;

import java.util.List;

public class WebDocPresenter implements WebPageListener, CommentService.CommentServiceCallback {

    private WebDocView view;
    /**
     * Created anew in each bindPage call and cleaned up and cleared in release.
     */
    private CommentService loader;
    private Page2 page;

    /**
     * Does nothing when no page is bound. Page types other than the two cases load nothing,
     * because the switch has no default. Case 60 uses view without a null check, so it must run
     * only after attachView has set a view.
     */
    private void loadContent() {
        if(page != null) {
            switch (page.getPageType()) {
                // web page
                case 60:
                    view.loadSource(page.getUrl(), true);
                    break;
                // web doc
                case 20:
                    if (view != null) {
                        view.showProgress();
                    }
                    // The callbacks check view again because release may clear it while the
                    // download is still running. On completion, the entity string goes to
                    // loadWebDoc, which WebPageView reads as a local file path. On error only the
                    // progress indicator is hidden.
                    page.downloadWebDoc(new EntityBase.EntityCallback() {

                        @Override
                        public void onCompleted(String entityId, String entity) {
                            if (view != null) {
                                view.hideProgress();
                                view.loadWebDoc(entity);
                            }
                        }

                        @Override
                        public void onError(String entityId, int errorCode, String message) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onProgress(String entityId, long progress, long total) {
                            if (view != null) {
                                view.setProgress((int) progress, (int) total);
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void bindPage(Page2 page) {
        this.page = page;
        loader = new PageRepository();
        loader.attach(this.page, this);
        loader.subscribe();
    }

    @Override
    public void attachView(WebDocView view) {
        this.view = view;
        loadContent();
    }

    @Override
    public void release() {
        if (loader != null) {
            loader.cleanup();
            loader = null;
        }
        view = null;
    }

    @Override
    public void reload() {
        loadContent();
    }

    public void onLoadStarted() {

    }

    public void onLoadFinished() {
        // do nothing
    }

    @Override
    public void onPageElementsCreated(List<PageElement> elements) {
        // do nothing
    }

    @Override
    public void onPageElementsUpdated(List<PageElement> elements) {
        // do nothing
    }

    @Override
    public void onPageElementsDeleted(List<PageElement> elements) {
        // do nothing
    }

    @Override
    public void onCommentsAdded(List<CommentPosition> comments) {
        // do nothing
    }

    @Override
    public void onCommentsUpdated(List<CommentPosition> comments) {
        // do nothing
    }

    @Override
    public void onCommentsDeleted(List<CommentPosition> comments) {
        // do nothing
    }
}
