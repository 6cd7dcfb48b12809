/*
 * Runs the closed-transactions screen: a toolbar, a horizontal strip of active filter chips and a
 * vertical transaction list. onCreate builds both adapters and a presenter bound to the store.
 * onViewCreated wires the views and attaches the presenter last, and the presenter then pushes the
 * first list through showTransactions. Filter changes, from showFilters or from tapping a chip in
 * onConditionClick, update the strip, hide it when empty and re-run presenter filtering with the
 * strip's current items. The search and filter menu items are only forwarded to the ActionListener
 * the host supplies.
 */
package com.belrazo.mepsdk.transaction.closed;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.FilterAdapter;
import com.belrazo.mepsdk.transaction.filter.FilterItem;

import java.util.List;

public class ClosedTransactionsFragment extends PresenterFragment<ClosedTransactionsPresenter> implements ClosedTransactionsView, FilterAdapter.FilterSelectionListener {
    public static final String TAG = ClosedTransactionsFragment.class.getSimpleName();

    /**
     * Host callbacks; onFilterRequested receives the chips currently shown, so the filter screen
     * can start from them.
     */
    public interface ActionListener {
        void onSearchRequested();
        void onFilterRequested(List<FilterItem> selectedFilters);
    }

    private ClosedTransactionsAdapter adapter;
    private FilterAdapter filterAdapter;
    private RecyclerView filterRecyclerView;
    private RecyclerView recyclerView;
    /**
     * Stays null until setActionListener is called, and menu taps are ignored while it is null.
     */
    private ActionListener listener = null;

    public ClosedTransactionsFragment() {

    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ClosedTransactionsAdapter(getActivity());
        filterAdapter = new FilterAdapter(getActivity(), this);
        presenter = new ClosedTransactionsPresenterImpl();
        // The presenter takes a Void model, so null is the only possible argument; binding here,
        // before attachView runs in onViewCreated, gives it the transaction store it reads on
        // attach.
        presenter.bindModel(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other menus added, so only this fragment's filter and
        // search actions appear.
        menu.clear();

        inflater.inflate(R.menu.menu_closed_transactions_list, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_closed_list, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_closed_transaction_filter) {
            if (null != listener) {
                listener.onFilterRequested(filterAdapter.getItems());
            }
        } else if (id == R.id.menu_closed_transaction_search) {
            if (null != listener) {
                listener.onSearchRequested();
            }
        }

        // Each item falls through to the superclass result, so selection is not reported as
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity parentAct = (AppCompatActivity) getActivity();

        if (parentAct != null) {
            parentAct.setSupportActionBar(toolbar);

            ActionBar actionBar = parentAct.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.mep_closed);
                // The options menu is enabled only once an action bar exists to host it.
                setHasOptionsMenu(true);
            }
        }

        filterRecyclerView = ((RecyclerView) view.findViewById(R.id.recyclerView_filter));
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterRecyclerView.setAdapter(filterAdapter);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Attaching after both adapters are set means the immediate showTransactions call lands in
        // a list that is already connected to its RecyclerView.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showTransactions(List<BoardTransaction> transactions) {
        adapter.setItems(transactions);
    }

    private void applyFilters() {
        List<FilterItem> filters = filterAdapter.getItems();
        if (presenter != null) {
            presenter.applyFilters(filters);
        }
    }

    /**
     * Reads filterRecyclerView, so onViewCreated must have run first; an empty list hides the chip
     * strip and then re-filters with no criteria.
     */
    public void showFilters(List<FilterItem> filters) {
        filterAdapter.setItems(filters);
        filterRecyclerView.setVisibility(!filters.isEmpty() ? View.VISIBLE: View.GONE);
        applyFilters();
    }

    @Override
    public void onConditionClick(FilterItem item) {
        if (filterAdapter != null) {
            // Removes the tapped chip and re-filters with the chips that remain; removing the last
            // chip hides the strip.
            filterAdapter.removeItem(item);
            filterAdapter.notifyDataSetChanged();

            filterRecyclerView.setVisibility(!filterAdapter.getItems().isEmpty() ? View.VISIBLE: View.GONE);

            applyFilters();
        }
    }
}
