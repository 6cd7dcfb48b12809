/*
 * Presents the pages of a live meet session in a pager view and follows the board's page-sharing
 * state. initialize reads the options, registers as page listener on the current session's meet
 * binder and subscribes to board events. onViewCreate then stores the view and loads the pages,
 * and page create, delete and sharing-switch events refresh the view or jump to the page the
 * session reports. cleanup tears down the board subscriber after the parent's own cleanup; pages
 * load only when a session existed during initialize.
 */
package com.belrazo.meetsdk.presenting;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BoardEventSubscriber;
import com.belrazo.binder.service.MeetSession2;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.pager.CorePager;
import com.belrazo.binder.ui.pager.DefaultPagePresenter;
import com.belrazo.binder.ui.pager.PageSortOptions;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.util.Log;

import java.util.List;

public class PagerPresenter extends DefaultPagePresenter implements MeetSession2.PageListener {

    static final String logTag = "c";

    /**
     * Set only in initialize and only when a session is current; while null, fetchPages never
     * calls back and sharing switches are ignored.
     */
    private MeetSession2 liveSession;

    /**
     * Made at most once between cleanups; cleanup sets it back to null so a later initialize
     * subscribes again.
     */
    private BoardEventSubscriber pageSharing;

    @Override
    public void cleanup() {
        Log.d(logTag, "cleanup");
        super.cleanup();

        if (pageSharing != null) {
            pageSharing.cleanup();
            pageSharing = null;
        }

    }

    @Override
    public void onFileDeleted(BoardFile file) {
        Log.d(logTag, "onFileDeleted");
    }

    @Override
    public void onFileCreated(BoardFile file) {
        Log.d(logTag, "onFileCreated");
    }

    public void loadPages() {
        // fetchPages calls back synchronously in this class, so the view gets its items and jumps
        // to openedPage straight away; errors are ignored.
        fetchPages(new Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> result) {
                PagerPresenter.this.pagerView.setListItems(result);
                Log.d(PagerPresenter.logTag, "reload() mOpenedPage=" + PagerPresenter.this.openedPage);
                PagerPresenter.this.pagerView.jumpTo(PagerPresenter.this.openedPage);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public void initialize(PageSortOptions value) {
        Log.d(logTag, "MeetPagerPresenterImpl->initialize value=" + value + " MeetPagerPresenterImpl");
        binder = value.getBinder();
        // A missing binder or id is only logged and the method continues; with no binder the board
        // subscriber is skipped.
        if (binder == null || binder.getBinderId() == null) {
            Log.e(logTag, "MeetPagerPresenterImpl->initialize binderId is null!");
        }

        sortOrder = value.getSortOrder();
        openedPage = value.getOpenedPage();
        if (MeetSessionManager.getInstance().getCurrentSession() != null) {
            liveSession = MeetSessionManager.getInstance().getCurrentSession().getMeetBinder();
            liveSession.addPageListener(this);
            // When a session is current, the value from liveSession.getOwner() replaces the opened
            // page taken from the options.
            openedPage = liveSession.getOwner();
        }

        // The subscriber is made only once per presenter until cleanup, and only when the
        // options carry a binder.
        if (pageSharing == null && binder != null) {
            pageSharing = new BoardEventSubscriber(SdkHolder.getSdk(), binder.getBinderId());
            pageSharing.setPageShareListener(new BoardEventSubscriber.PageShareListener() {
                @Override
                public void onPageItemOperated(String itemId, int operation, long index) {

                }

                @Override
                public void onUserPageIndexChanged(String userid, long pageIndex, long time) {

                }

                @Override
                public void onPageSharingEnded() {

                }

                @Override
                public void onSharingUserChanged(String userId) {

                }

                @Override
                public void onPageSharingSwitched() {
                    Log.d(logTag, "onPageSharingSwitched MeetPagerPresenterImpl");
                    if (liveSession == null) {
                        return;
                    }
                    openedPage = liveSession.getOwner();
                    if(pagerView != null) {
                        if (openedPage != null) {
                            pagerView.jumpTo(openedPage);
                        }
                    }
                }
            });
            pageSharing.subscribe();
        }
    }


    @Override
    public void onPagesDeleted(List<Page2> pages) {
        Log.d(logTag, "onPageDeleted page=" + pages.size());
        if (pagerView != null) {
            // Deleted pages make the view reload, while created pages go through onPagesUpdated;
            // both pass null instead of the page list.
            pagerView.reloadPages(null);

        }
    }

    @Override
    public void onPagesCreated(List<Page2> pages) {
        Log.d(logTag, "onPageCreated page=" + pages.size());
        if (pagerView != null) {
            pagerView.onPagesUpdated(null);
        }
    }

    @Override
    public void onViewCreate(CorePager view) {
        Log.d(logTag, "onViewCreate");
        pagerView = view;
        view.showProgress();
        loadPages();
    }

    @Override
    public void fetchPages(Callback<List<EntityBase>> callback) {
        Log.d(logTag, "reload");
        if(liveSession!=null)
            callback.onCompleted(liveSession.getPages());
    }

    @Override
    public void onViewDestroy() {
    }

    @Override
    public void onFileUpdated(BoardFile file) {
    }

}
