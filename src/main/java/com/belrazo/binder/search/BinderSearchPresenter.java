/*
 * Runs a search within one binder whenever a NameHolder event arrives on the default event bus and
 * passes the outcome to the attached SearchResultView. bindModel creates the SearchManager and
 * registers for events, so it must run before any search; cleanup unregisters. Each search first
 * sends an unfinished showResults, then the final results or error from the callback, and the last
 * query is kept so a newly attached view gets it run again.
 */
package com.belrazo.binder.search;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.NameHolder;
import com.belrazo.binder.service.SearchManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.squareup.otto.Subscribe;

import java.util.List;

public class BinderSearchPresenter implements SearchResultPresenter {

    private SearchResultView listener;
    private final Binder2 binder;
    /**
     * Kept until cleanup so attachView can repeat it for a view that was absent when results
     * arrived.
     */
    private String lastQuery;
    private SearchManager searcher;


    public BinderSearchPresenter(Binder2 binder) {
        this.binder = binder;
    }

    @Override
    public void bindModel(Void arg) {
        searcher = new SearchManager();
        DefaultHolders.getDefaultHolder().register(this);
    }

    @Override
    public void cleanup() {
        lastQuery = null;
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * Otto calls this for each NameHolder posted while this presenter is registered, using the
     * event's name as the query.
     */
    @Subscribe
    public void onSubscribeEvent(NameHolder event) {
        search(event.getName());
    }

    @Override
    public void attachView(SearchResultView listener) {
        this.listener = listener;
        if (lastQuery != null) {
            search(lastQuery);
        }
    }

    @Override
    public void detachView() {
        listener = null;
    }

    private void search(String query) {
        lastQuery = query;
        if (listener != null) {
            // The unfinished call lets the view clear its list and show progress before results
            // come back.
            listener.showResults(null, null, null, null, binder, query, false);
        }
        searcher.sendUpdate(query, binder, new SearchManager.ChangeSyncCallback() {
            @Override
            public void onChangesReceived(List<Feed> feeds, List<Page2> pages, List<BoardFile> files, List<Task> tasks, String keyword) {
                // Checked again inside the callbacks because the view may detach while the request
                // is in flight.
                if (listener != null) {
                    listener.showResults(feeds, pages, files, tasks, binder, keyword, true);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (listener != null) {
                    listener.showError(errCode, errMsg, binder, query);
                }
            }
        });
    }
}
