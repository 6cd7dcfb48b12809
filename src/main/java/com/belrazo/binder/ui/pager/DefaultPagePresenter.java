package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.service.BinderContentService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.EntityService2;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Loads a binder's files (or one folder's) through the content service and hands changes on to
 * the pager.
 */
public class DefaultPagePresenter implements PagePresenter, SignatureService.ItemEventListener {
    private static final String TAG = "DefaultPagePresenter";

    protected CorePager pagerView;
    protected Binder2 binder;
    protected EntityBase openedPage;
    protected int sortOrder;
    protected EntityBase folder;
    private EntityService2 contentService;

    @Override
    public void initialize(PageSortOptions options) {
        binder = options.getBinder();
        sortOrder = options.getSortOrder();
        openedPage = options.getOpenedPage();
        folder = options.getFolder();
        if (binder != null) {
            contentService = new BinderContentService();
            contentService.sendFile(binder, this);
        }
    }

    @Override
    public void onViewCreate(CorePager view) {
        pagerView = view;
        view.showProgress();
        fetchPages(new Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> pages) {
                if (pagerView == null) {
                    return;
                }
                pagerView.hideProgress();
                pagerView.setListItems(pages);
                pagerView.onPagesLoaded(pages);
                if (openedPage != null) {
                    pagerView.jumpTo(openedPage);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchPages(), errorCode={}, message={}", errorCode, message);
                if (pagerView != null) {
                    pagerView.hideProgress();
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        pagerView = null;
    }

    @Override
    public void fetchPages(Callback<List<EntityBase>> callback) {
        if (contentService == null) {
            Log.w(TAG, "fetchPages(), no binder");
            return;
        }
        contentService.fetchEntities(folder instanceof Folder3 ? (Folder3) folder : null, callback);
    }

    @Override
    public void stop() {
        cleanup();
    }

    @Override
    public void cleanup() {
        if (contentService != null) {
            contentService.cleanup();
            contentService = null;
        }
    }

    @Override
    public void onFilesCreated(List<BoardFile> files) {
        if (pagerView != null) {
            pagerView.onPagesUpdated(files);
        }
    }

    @Override
    public void onFilesUpdated(List<BoardFile> files) {
        if (pagerView != null) {
            pagerView.onPagesUpdated(files);
        }
    }

    @Override
    public void onFilesDeleted(List<BoardFile> files) {
        if (pagerView != null) {
            pagerView.reloadPages(files);
        }
    }

    @Override
    public void onItemsCreated(List<Page2> pages) {
        if (pagerView != null) {
            pagerView.onPagesUpdated(pages);
        }
    }

    @Override
    public void onItemsUpdated(List<Page2> pages) {
        if (pagerView != null) {
            pagerView.onPagesUpdated(pages);
        }
    }

    @Override
    public void onItemsDeleted(List<Page2> pages) {
        if (pagerView != null) {
            pagerView.reloadPages(pages);
        }
    }

    @Override
    public void onFolderChanged(Folder3 folder) {
        if (pagerView != null) {
            pagerView.reload();
        }
    }

    @Override
    public void onLoaded() {
    }
}
