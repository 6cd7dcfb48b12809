/*
 * Loads and edits the favorites of one entity for a FavoriteListView, and labels its rows.
 * bindModel picks the data source by entity type, attachView subscribes to it and pushes the
 * loaded feeds to the view, and cleanup releases it. bindModel must therefore come before
 * attachView for any data to arrive. Opening a feed either goes back to the view or closes the
 * view and posts the feed as an event.
 */
package com.belrazo.binder.pinfavorite;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.FavoriteListManager;
import com.belrazo.binder.service.FavoritesLoader;
import com.belrazo.binder.service.FeedService;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.util.List;

public class FavoritePresenterImpl implements FavoritePresenter, PinFavoriteAdapter.RowProvider {
    private final static String TAG = "g";

    private FeedService dataSource;
    private FavoriteListView view;
    /**
     * True for any entity other than Binder2, including null; it decides both the row label and
     * how jumpToFeed navigates.
     */
    private boolean isFeedEntity;

    @Override
    public void bindModel(EntityBase entity) {
        if (entity instanceof Binder2) {
            isFeedEntity = false;
            dataSource = new FavoritesLoader();
        } else {
            isFeedEntity = true;
            dataSource = new FavoriteListManager();
        }
        // Subscribed without a callback; the data reaches the view through subscribe in
        // attachView.
        dataSource.subscribeEntity(entity, null);
    }

    @Override
    public void unfavorite(Feed feed) {
        if (dataSource != null) {
            // The save's outcome is ignored, since the fragment has already removed the row.
            dataSource.saveEntity(feed, new Callback<Void>() {
                @Override
                public void onCompleted(Void var) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public void cleanup() {
        if (dataSource != null) {
            dataSource.cleanup();
            dataSource = null;
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public String getLabel(Context context, DecoratedFeed decoratedFeed) {
        Feed feed = decoratedFeed.getFeed();
        if (isFeedEntity) {
            // Feed-entity rows show the owner name and activity text; binder rows show the owner
            // name and the favorite time, formatted with the device's time format flags.
            return String.format("%s  •  %s", FeedMessageText.getOwnerName(feed), ConversationUtils.getActivityText(feed));
        }
        return String.format("%s  •  %s", FeedMessageText.getOwnerName(feed), DateUtils.formatDateTime(context, feed.getFavoriteTimestamp(), AppUiUtils.getTimeFormatFlag(context) | 0x115));
    }

    @Override
    public boolean isPictureItem(DecoratedFeed decoratedFeed) {
        return false;
    }

    @Override
    public void attachView(FavoriteListView view) {
        this.view = view;
        if (this.view != null) {
            // Progress is shown before subscribing, and either callback hides it.
            this.view.showProgress();
        }
        if (dataSource != null) {
            dataSource.subscribe(new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feedList) {
                    // The view is read when the callback fires, so results that arrive after
                    // detachView are dropped.
                    if (FavoritePresenterImpl.this.view != null) {
                        FavoritePresenterImpl.this.view.setListItems(feedList);
                        FavoritePresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (FavoritePresenterImpl.this.view != null) {
                        FavoritePresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void jumpToFeed(Feed data) {
        if(view == null) {
            Log.w(TAG, "jumpToFeed(), <mView> cannot be null!");
            return;
        }

        if(isFeedEntity) {
            view.jumpToFeed(data);
        } else {
            // For binder models the screen is closed first, then the feed is posted in a
            // PayloadHolder on the default holder.
            view.close();
            PayloadHolder ph = new PayloadHolder(data, 128);
            DefaultHolders.getDefaultHolder().post(ph);
        }
    }
}
