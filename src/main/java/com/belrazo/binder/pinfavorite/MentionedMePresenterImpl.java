/*
 * Loads the mentions for a bound model and turns them into day sections for a MentionedMeView.
 * bindModel picks the loader, a MentionListHandler for a Binder2 and a MentionFeedSync for
 * anything else, and starts watching. attachView then builds the comparators, shows progress and
 * fetches. The fetch callback groups feeds by calendar day, sorts the days and each day's feeds
 * newest first, and hands the view the presenter's own map and list. bindModel must run before
 * attachView, because without a loader nothing is fetched.
 */
package com.belrazo.binder.pinfavorite;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MentionFeedSync;
import com.belrazo.binder.service.MentionListHandler;
import com.belrazo.binder.service.MentionRepository;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MentionedMePresenterImpl implements MentionedMePresenter, MentionRepository.MentionListener {
    private static final String TAG = "l";
    private MentionedMeView view;
    private MentionRepository loader;

    /**
     * Rebuilt on each fetch; the same instances go to the view, so removals made there show up
     * here.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate = new HashMap<>();
    private List<Date> dates = new ArrayList<>();

    private Comparator<Date> dateComparator;
    private Comparator<DecoratedFeed> feedComparator;

    private void initComparators() {
        // Reversed natural order, so newer days come first.
        dateComparator = new Comparator<Date>() {
            @Override
            public int compare(Date date1, Date date2) {
                return date2.compareTo(date1);
            }
        };

        feedComparator = new Comparator<DecoratedFeed>() {
            @Override
            public int compare(DecoratedFeed feed1, DecoratedFeed feed2) {
                Feed f1 = feed1.getFeed();
                Feed f2 = feed2.getFeed();

                // Newest first: for timestamps 200 and 100, compare returns -1, so the 200 feed
                // comes first; equal timestamps give 0. Both wrapped feeds must be non-null.
                long time1 = f1.getTimestamp();
                long time2 = f2.getTimestamp();
                return (time1 > time2) ? -1 : ((time1 < time2) ? 1 : 0);
            }
        };
    }

    /**
     * Clears the previous grouping, then files each feed under its timestamp truncated to midnight
     * in the default time zone, so all feeds of one local day share an equal Date key. dates
     * records each day once, in first-seen order, and the caller sorts it afterwards. A null list
     * logs a warning and leaves the earlier grouping untouched.
     */
    private void groupByDate(List<DecoratedFeed> feeds) {
        if (feeds == null) {
            Log.w(TAG, "prepareData(), no feeds!!");
            return;
        }

        dates.clear();
        feedsByDate.clear();

        for (DecoratedFeed decoratedFeed : feeds) {
            Feed feed = decoratedFeed.getFeed();
            long timestamp = feed.getTimestamp();

            Date date = new Date(timestamp);
            date = org.apache.commons.lang3.time.DateUtils.truncate(date, Calendar.DATE);
            if (!dates.contains(date)) {
                dates.add(date);
            }

            List<DecoratedFeed> dfs = feedsByDate.get(date);
            if (dfs == null) {
                dfs = new ArrayList<>();
                feedsByDate.put(date, dfs);
            }
            dfs.add(decoratedFeed);
        }
    }

    @Override
    public void onMentionsAdded(List<Feed> feeds) {
    }

    @Override
    public void onMentionsUpdated(List<Feed> feeds) {
    }

    @Override
    public void onMentionsRemoved(List<Feed> feeds) {
    }

    @Override
    public void cleanup() {
        // Nulling the loader makes a second cleanup a no-op.
        if (loader != null) {
            loader.cleanup();
            loader = null;
        }
    }

    @Override
    public void bindModel(EntityBase model) {
        if (model instanceof Binder2) {
            loader = new MentionListHandler();
        } else {
            loader = new MentionFeedSync();
        }
        // Registers this presenter as the MentionListener for the model.
        loader.watchMentions(model, this);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(MentionedMeView view) {
        this.view = view;

        // The comparators must exist before the fetch callback sorts with them.
        initComparators();

        if (this.view != null) {
            this.view.showProgress();
        }

        if (loader != null) {
            loader.fetchMentions(new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    List<DecoratedFeed> decoratedFeeds = DecoratedFeed.wrapAll(feeds);
                    // Flag the feeds while they are grouped and sorted
                    for (DecoratedFeed decoratedFeed : decoratedFeeds) {
                        decoratedFeed.getFeed().setUpdating(true);
                    }

                    // Prepare data for display
                    groupByDate(decoratedFeeds);

                    // Sort by descending order
                    Collections.sort(dates, dateComparator);
                    for (List<DecoratedFeed> list : feedsByDate.values()) {
                        Collections.sort(list, feedComparator);
                    }

                    for (DecoratedFeed decoratedFeed : decoratedFeeds) {
                        decoratedFeed.getFeed().setUpdating(false);
                    }


                    // The view may have been detached during the fetch; the results then stay only
                    // in the presenter.
                    if (MentionedMePresenterImpl.this.view != null) {
                        MentionedMePresenterImpl.this.view.setData(feedsByDate, dates);
                        MentionedMePresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On error the earlier data stays on screen and only the progress indicator is
                    // hidden.
                    Log.e(TAG, "errorCode={}, message={}", errorCode, message);
                    if (MentionedMePresenterImpl.this.view != null) {
                        MentionedMePresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }
}
