/*
 * Runs transaction searches against the session's sync tracker and keeps up to five distinct
 * recent queries per user in shared preferences. bindModel must run first, because it builds the
 * per-user preference key, fetches the tracker and opens the preferences file that loadHistory and
 * search both read. attachView loads the history at once. Each search first updates the stored
 * history, then asks the tracker for matching boards and hands a copy of the result to the view.
 */
package com.belrazo.mepsdk.transaction.search;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.core.SessionManager;
import com.belrazo.core.TransactionBoardList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchPresenterImpl implements SearchPresenter {

    private SearchView2 view;
    private SharedPreferences prefs;

    /**
     * Becomes "User_id_" followed by the current user id in bindModel, so each user has a separate
     * history entry.
     */
    private String keyPrefix = "User_id_";
    private TransactionBoardList searchRepository;

    @Override
    public void cleanup() {
        // Only the preferences reference is dropped; loadHistory and search read it, so they need
        // a new bindModel after this.
        prefs = null;
    }

    @Override
    public void bindModel(Void arg) {
        keyPrefix = keyPrefix + MyProfileInteractorImpl.getInstance().getSettings().getUserId();

        searchRepository = SessionManager.getInstance().getSyncTracker();
        // Private mode keeps the file readable only by this app.
        prefs = BinderSdkController.getAppContext().getSharedPreferences("Transaction_search_history", BinderSdkController.getAppContext().MODE_PRIVATE);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void attachView(SearchView2 view) {
        this.view = view;
        loadHistory();
    }

    @Override
    public void loadHistory() {
        // History is stored as one comma-joined string with the newest query first.
        String history = prefs.getString(keyPrefix, "");
        // With no saved queries the view is not called, so the history list keeps its current
        // state.
        if (!TextUtils.isEmpty(history)) {
            String[] arr = history.split(",");
            List<String> list = Arrays.asList(arr);

            if (view != null) {
                view.showHistory(list);
            }
        }
    }

    @Override
    public void search(String query, boolean all, boolean closed) {

        // update history
        String history = prefs.getString(keyPrefix, "");
        if (TextUtils.isEmpty(history)) {
            // The first query is stored on its own, with no comma.
            prefs.edit().putString(keyPrefix, query).commit();
        } else {
            List<String> list = Arrays.asList(history.split(","));
            // A query that is already saved is left where it is, neither moved to the front nor
            // duplicated.
            if (!list.contains(query)) {
                // With five saved, the oldest is cut off at the last comma: "a,b,c,d,e" plus "f"
                // becomes "f,a,b,c,d".
                if (list.size() >= 5) {
                    String substring = history.substring(0, history.lastIndexOf(","));
                    history = query + "," + substring;
                } else {
                    history = query + "," + history;
                }
                // commit writes synchronously, before the search runs.
                prefs.edit().putString(keyPrefix, history).commit();
            }
        }

        // On the first tab (all true) the closed flag from the fragment becomes the filter; on any
        // other tab, null is passed.
        Boolean filter = all ? closed : null;
        List<BoardTransaction> list = searchRepository.getFilteredBoards(filter, query);
        if (view != null) {
            // The view gets its own copy of the tracker's result list.
            view.showResults(new ArrayList<BoardTransaction>(list));
        }
    }
}
