/*
 * Runs the global search behind the view: bindModel creates the services and registers on the
 * event bus, and each LabelHolder posted there starts a search for its label. startSearch shows
 * locally matched binders at once, then asks the server for binders in pages of 20, first over
 * recent data and then over old data; loadMore fetches the next page. A generation counter drops
 * server replies that belong to an earlier search. searchInBinder subscribes a service to one
 * binder, and cleanup tears those subscriptions down.
 */
package com.belrazo.binder.search2;

import android.text.TextUtils;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.LabelHolder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChangeSyncService;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.SearchInteractor;
import com.belrazo.binder.service.SearchInteractorImpl;
import com.belrazo.binder.service.SearchManager;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchPresenterImpl implements SearchPresenter {
    private static final String TAG = "c";
    /**
     * view, keyword and binderSearchService are package-private because BinderSearchListener and
     * SearchCallback read them directly.
     */
    SearchView2 view;
    String keyword;
    ChangeSyncService binderSearchService;
    private SearchInteractor searchService;
    private List<BinderApi> members;
    private InviteeRepository userBinderSource;
    /**
     * Offset of the next server page within the current phase, recent or old data.
     */
    private int searchOffset;
    private boolean hasSearchedOldData = false;
    private int searchGeneration;

    private final Callback<List<UserBinder>> serverSearchListener = new Callback<List<UserBinder>>() {

        @Override
        public void onCompleted(List<UserBinder> binders) {
            if (view != null) {
                view.hideProgress();
                view.onSearchRequestSuccess(binders, keyword, true);
            }

            // A page shorter than 20 ends the current phase. With recent pages of 20 and 7, the
            // offset goes to 20, then 27, then resets to 0 as the old-data phase begins and
            // view-more stays shown; an old-data page of 5 then sets it to 5 and hides view-more.
            int count = binders.size();
            searchOffset += count;
            Log.d(TAG, "Total {} UserBinder searched by server from " + (hasSearchedOldData ? " old data." : "recent data"), searchOffset);

            if (count < 20) {
                if (hasSearchedOldData) {
                    Log.d(TAG, "All UserBinder searched by server from old data.");
                    if (null != view) view.hideViewMore();
                } else {
                    Log.d(TAG, "All recent UserBinder searched by server from recent data.");
                    searchOffset = 0;
                    hasSearchedOldData = true;
                    if (null != view) view.showViewMore();
                }
            } else {
                if (null != view) view.showViewMore();
            }
        }

        @Override
        public void onError(int code, String error) {
            if (view != null) {
                view.hideProgress();
                view.onSearchRequestFailed(code, error, keyword);
            }
        }
    };
    private final Comparator<UserBinder> binderComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            int lhsStatus = lhs.getStatus();
            int rhsStatus = rhs.getStatus();

            // Higher status sorts first; ties go to the most recent activity.
            if (lhsStatus != rhsStatus) {
                // item able to communicate first
                return rhsStatus - lhsStatus;
            }
            long lhsTime = timeOf(lhs);
            long rhsTime = timeOf(rhs);

            if (lhsTime < rhsTime) {
                return 1;
            } else if (lhsTime > rhsTime) {
                return -1;
            } else {
                return 0;
            }
        }

        // The last feed timestamp, or the board's update time when the feed timestamp is not
        // positive.
        private long timeOf(UserBinder compared) {
            long updateTime = compared.getLastFeedTimestamp();
            if (updateTime <= 0) {
                updateTime = compared.getBoard().getUpdatedTime();
            }
            return updateTime;
        }
    };

    /**
     * Passes a reply on only if no newer startSearch has run since the request; after searching
     * "ab" as generation 1 and then "abc" as generation 2, a late reply for "ab" is dropped.
     */
    private Callback<List<UserBinder>> listenerFor(final int generation) {
        return new Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                if (generation == searchGeneration) serverSearchListener.onCompleted(binders);
            }

            @Override
            public void onError(int code, String error) {
                if (generation == searchGeneration) serverSearchListener.onError(code, error);
            }
        };
    }

    /**
     * False when either string is null or empty; otherwise a case-insensitive substring test using
     * default-locale lower case.
     */
    private boolean containsIgnoreCase(String str, String searchStr) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(searchStr)) {
            return str.toLowerCase().indexOf(searchStr.toLowerCase()) != -1;
        }
        return false;
    }

    /**
     * Keeps the archived invitees loaded with flag true whose conversation name contains the
     * keyword, sorted by binderComparator; a load error adds nothing.
     */
    private List<UserBinder> getLocalMatchedBinders(final String keyword) {
        final List<UserBinder> matched = new ArrayList<>();
        if (null != userBinderSource) {
            userBinderSource.loadArchivedInvitees(true, new Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> userBinders) {
                    for (UserBinder binder : userBinders) {
                        String name = ConversationUtils.getConversationName(binder);

                        if (containsIgnoreCase(name, keyword)) {
                            matched.add(binder);
                        }
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });

        }
        Collections.sort(matched, binderComparator);
        Log.d(TAG, "getLocalMatchedBinders(), total number={}", matched.size());
        return matched;
    }

    @Override
    public void loadMore() {
        if (null != view) {
            view.showProgress();
        }
        // Uses the current generation, so this page is accepted unless a new search starts before
        // it returns.
        searchService.searchBinders(keyword, searchOffset, 20, hasSearchedOldData, listenerFor(searchGeneration));
    }

    @Override
    public void cleanup() {
        // Clearing the keyword and unregistering stop further searches from the bus; each
        // per-binder subscription is cleaned up before the services are dropped.
        keyword = null;
        DefaultHolders.getDefaultHolder().unregister(this);
        if (null != members) {
            for (BinderApi vo : members) {
                vo.cleanup();
            }
            members.clear();
        }

        if (null != searchService) {
            searchService = null;
        }

        if (null != binderSearchService) {
            binderSearchService = null;
        }

        if (null != userBinderSource) {
            userBinderSource.cleanup();
            userBinderSource = null;
        }
    }

    @Override
    public void searchInBinder(UserBinder binder) {
        // A fresh service per call, kept in members so cleanup can release it.
        BinderApi binderVO = new BinderServiceImpl();
        binderVO.setBinderListener(new BinderSearchListener(this, binder));
        binderVO.subscribeUserBinder(binder, null);
        members.add(binderVO);
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(LabelHolder holder) {
        startSearch(holder.getLabel());
    }

    public void startSearch(String keyword) {
        this.keyword = keyword;
        this.searchOffset = 0;

        if (null != view) {
            // Local matches go first with isSyncToServer false, which makes the view replace its
            // list before server pages are merged in.
            view.onSearchRequestSuccess(getLocalMatchedBinders(keyword), keyword, false);
            view.showProgress();
        }
        //start search
        hasSearchedOldData = false;
        // Paging state is reset and the generation raised before the request, so replies to the
        // previous search are ignored.
        searchGeneration++;
        searchService.searchBinders(keyword, searchOffset, 20, false, listenerFor(searchGeneration));
    }

    @Override
    public void bindModel(Void data) {
        searchService = new SearchInteractorImpl();
        userBinderSource = new UserBoardRepository();
        binderSearchService = new SearchManager();
        members = new ArrayList<>();
        DefaultHolders.getDefaultHolder().register(this);
    }

    @Override
    public void attachView(SearchView2 view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void notifyCreateChat(String email, String id) {
        if (null != view) {
            view.notifyCreateChat(email, id);
        }
    }

}
