/*
 * Transaction search screen with a query box, tabs and two lists, one for saved recent queries and
 * one for matching transactions. The presenter is created and bound in onCreate and attached in
 * onViewCreated, and attaching loads the history. The keyboard's search key, a tab change and a
 * history tap all go through performSearch, which passes the query, whether the first tab is
 * selected, and the closed flag from the arguments to the presenter. The presenter answers with
 * showResults, which hides the history, or showHistory; clearing the text hides the results and
 * reloads the history.
 */
package com.belrazo.mepsdk.transaction.search;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.closed.ClosedTransactionsAdapter;

import java.util.List;

public class SearchFragment extends PresenterFragment<SearchPresenter>
        implements
            SearchView2,
            View.OnClickListener,
            SearchHistoryAdapter.OnHistoryClickListener {

    public static final String TAG = SearchFragment.class.getSimpleName();

    private Toolbar toolbar;
    private EditText searchInput;
    private TabLayout tabLayout;
    /**
     * Recomputed from tabPosition on each search: true only for the first tab.
     */
    private boolean searchAll = true;

    private View resultContainer;
    private EmptyRecyclerView resultList;
    private ClosedTransactionsAdapter resultAdapter;
    private RecyclerView historyList;
    private SearchHistoryAdapter historyAdapter;

    private int tabPosition = 0;
    /**
     * Read from the arg_closed argument and false when that argument is missing; it is passed
     * unchanged with every search.
     */
    boolean closed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null && getArguments().containsKey("arg_closed")) {
            closed = getArguments().getBoolean("arg_closed");
        }

        // The adapters are created here, before the view exists, and are reused if the view is
        // re-created.
        resultAdapter = new ClosedTransactionsAdapter(getActivity(),true);
        historyAdapter = new SearchHistoryAdapter(getActivity(), this);

        presenter = new SearchPresenterImpl();
        // Binding here builds the history key and opens the preferences, which must happen before
        // attachView in onViewCreated because attaching loads the history straight away.
        presenter.bindModel(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items added by the host, so the search toolbar shows none of them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_search, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The options menu is requested only when the activity has a support action bar
                // after the toolbar is set.
                this.setHasOptionsMenu(true);
            }
        }

        searchInput = (EditText) view.findViewById(R.id.search_query);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search action; returning true consumes it, and any other
                // action is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchInput.getText().toString();
                    performSearch(query);
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when the box is empty; non-empty edits, including setText from a
                // history tap, do not search here.
                if (s.length() <= 0) {
                    resultContainer.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                    if (presenter != null) {
                        presenter.loadHistory();
                    }
                }
            }
        });

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        //Set the color to labels
        int color = BrandingManager.getInstance().getBrandingColor();
        // The first matching state set wins: a selected tab uses the branding color, and the empty
        // state set matches every other tab and gives the fixed color, so it must stay last.
        tabLayout.setTabTextColors(new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}}, new int[]{color, 0xFF666666}));
        //Set the color to the indicator
        tabLayout.setSelectedTabIndicatorColor(color);

        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
                // Re-runs the current query for the new tab; with an empty box, performSearch does
                // nothing.
                String query = searchInput.getText().toString();
                performSearch(query);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        resultContainer = view.findViewById(R.id.layout_list);
        resultList = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.setAdapter(resultAdapter);
        View emptyView = view.findViewById(R.id.empty_view);
        resultList.setEmptyView(emptyView);
        // Both lists start hidden; results appear through showResults and history through
        // showHistory.
        resultContainer.setVisibility(View.GONE);

        historyList = (RecyclerView) view.findViewById(R.id.recyclerView_history);
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        historyList.setVisibility(View.GONE);

        // Attaching loads the saved history at once, so it must follow the setup of historyList
        // above.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHistoryClick(String item) {
        historyList.setVisibility(View.GONE);
        // setText triggers afterTextChanged, which does nothing for a non-empty item; the cursor
        // is then moved to the end of the text.
        searchInput.setText(item);
        searchInput.requestFocus();
        searchInput.setSelection(item.length());
        performSearch(item);
    }

    public void performSearch(String query) {
        // Empty or null queries are ignored, so they never reach the history or the data source.
        if (!TextUtils.isEmpty(query)) {
            // For example, the second tab (position 1) gives searchAll false, and the presenter
            // then passes null as its filter.
            if (tabPosition == 0) {
                searchAll = true;
            } else {
                searchAll = false;
            }
            if (presenter != null) {
                presenter.search(query, searchAll,closed);
            }
        }
    }

    @Override
    public void showResults(List<BoardTransaction> resultList) {
        resultAdapter.setItems(resultList);
        // Showing results always hides the history; the results panel is hidden again only when
        // the text is cleared.
        resultContainer.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.GONE);
    }

    @Override
    public void showHistory(List<String> list) {
        if (historyAdapter != null) {
            if (historyList != null) {
                // The adapter is set again on every call, and the list is made visible before the
                // new items are applied.
                historyList.setAdapter(historyAdapter);
                historyList.setVisibility(View.VISIBLE);
            }
            historyAdapter.setHistory(list);
        }
    }

}
