package com.belrazo.mepsdk.subscription;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.Callback;
import com.belrazo.core.GeneralFeedCache;
import com.belrazo.core.ListListener;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;
import com.belrazo.mepsdk.util.GeneralFeedsUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Loads every general feed and the boards they come from, and follows the feed cache's changes.
 */
public class GeneralFeedsPresenter implements Presenter<GeneralFeedsView, Void>, ListListener<UserBinder>, GeneralFeedCache.FeedListener {
    private static final String TAG = "GeneralFeedsPresenter";

    private GeneralFeedsView view;

    @Override
    public void bindModel(Void data) {
    }

    @Override
    public void attachView(GeneralFeedsView view) {
        this.view = view;
        GeneralFeedCache feedCache = SessionManager.getInstance().getGeneralFeedCache();
        feedCache.addListener((ListListener<UserBinder>) this);
        feedCache.addListener((GeneralFeedCache.FeedListener) this);
        view.onBoardsLoaded(new ArrayList<>(feedCache.getItems()));
        GeneralFeedsUtil.loadAllFeeds(new Callback<List<GeneralFeedData>>() {
            @Override
            public void onCompleted(List<GeneralFeedData> result) {
                if (GeneralFeedsPresenter.this.view != null) {
                    GeneralFeedsPresenter.this.view.onFeedsReplaced(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "loadAllFeeds: errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        GeneralFeedCache feedCache = SessionManager.getInstance().getGeneralFeedCache();
        feedCache.removeListener((ListListener<UserBinder>) this);
        feedCache.removeListener((GeneralFeedCache.FeedListener) this);
    }

    private static List<GeneralFeedData> toFeedData(List<Feed> feeds) {
        List<GeneralFeedData> dataList = new ArrayList<>();
        if (feeds != null) {
            for (Feed feed : feeds) {
                List<GeneralFeedData> data = GeneralFeedsUtil.toFeedData(feed);
                if (data != null) {
                    dataList.addAll(data);
                }
            }
        }
        return dataList;
    }

    // the cache reports feeds that a board's repository added
    @Override
    public void onFeedsUpdated(List<Feed> feeds) {
        if (view != null) {
            view.onFeedsAdded(toFeedData(feeds));
        }
    }

    // the cache reports feeds that a board's repository updated
    @Override
    public void onFeedsAdded(List<Feed> feeds) {
        if (view != null) {
            view.onFeedsUpdated(toFeedData(feeds));
        }
    }

    @Override
    public void onFeedsRemoved(List<Feed> feeds) {
        if (view != null) {
            view.onEntitiesRemoved(feeds);
        }
    }

    @Override
    public void onItemsCreated(Collection<UserBinder> boards) {
        if (view == null) {
            return;
        }
        view.onBoardsAdded(boards);
        for (UserBinder board : boards) {
            GeneralFeedsUtil.loadBinderFeeds(board, new Callback<List<GeneralFeedData>>() {
                @Override
                public void onCompleted(List<GeneralFeedData> result) {
                    if (view != null) {
                        view.onFeedsAdded(result);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public void onItemsUpdated(Collection<UserBinder> boards) {
    }

    @Override
    public void onItemsDeleted(Collection<UserBinder> boards) {
        if (view != null) {
            view.onBoardsRemoved(boards);
        }
    }
}
