/*
 * Shows transactions in two lists, those needing action and those pending, above a strip of active
 * filter chips. It also offers an edit mode where action-required items can be multi-selected,
 * summed per currency and approved. A TransactionListPresenter built in onCreate pushes list
 * contents back through the show callbacks once attachView runs at the end of onViewCreated. The
 * editMode flag changes from the menu, the approve button or a back press, and each change goes
 * through refreshEditMode. That method swaps the toolbar title, icon and menu items, switches both
 * adapters and recomputes totals through onSelectionChanged. Search, filter, closed-transaction
 * and panel-height events go to the host through TransactionListListener.
 */
package com.belrazo.mepsdk.transaction;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.FilterItem;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionListFragment extends PresenterFragment<TransactionPresenter> implements
        TransactionListView, View.OnClickListener, TransactionActionsAdapter.SelectionListener,
        FilterAdapter.FilterSelectionListener {

    public static final String TAG = TransactionListFragment.class.getSimpleName();

    private RecyclerView totalList;
    private EmptyRecyclerView actionRequiredList;
    private EmptyRecyclerView pendingList;
    private RecyclerView filterList;

    private TransactionActionsAdapter actionRequiredAdapter;
    private PendingTransactionAdapter pendingAdapter;
    private FilterAdapter filterAdapter;
    private TransactionTotalAdapter totalAdapter;

    private View pendingEmptyView;
    private View actionRequiredEmptyView;
    private TextView actionRequiredCount;
    private TextView pendingCount;
    private Toolbar toolbar;
    private BrandingBgButton approveButton;
    private View editTotalLayout;
    private TextView pendingTitle;
    private TextView pendingInfo;

    private View actionRequiredRoot;
    private View pendingRoot;
    private View filterZeroLayout;

    private MenuItem searchItem;
    private MenuItem filterItem;
    private MenuItem editItem;
    private MenuItem selectItem;
    private Drawable navigationIcon;

    /**
     * True while action-required items are being multi-selected; every change is followed by
     * refreshEditMode so the toolbar, menu, adapters and totals panel stay in step.
     */
    private boolean editMode = false;
    /**
     * Decides what the select menu item does on its next tap: true selects every item, false
     * clears the selection; onSelectionChanged recomputes it after each change.
     */
    private boolean selectAll = true;

    /**
     * Number of currency rows the totals list shows at natural height; with more rows,
     * onSelectionChanged fixes its height to this many rows.
     */
    private int maxVisibleTotals = 5;

    /**
     * Optional host callback; every use checks for null, so events are simply dropped until
     * setListener is called.
     */
    private TransactionListListener listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionRequiredAdapter = new TransactionActionsAdapter(getActivity(), this);
        pendingAdapter = new PendingTransactionAdapter(getActivity());
        filterAdapter = new FilterAdapter(getActivity(), this);
        totalAdapter = new TransactionTotalAdapter(getActivity());
        // The presenter is created and bound to its model here, but it only gets a view in
        // onViewCreated, so no list updates reach this fragment before its views exist.
        presenter = new TransactionListPresenter();
        presenter.bindModel(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu so only this fragment's entries remain after
        // inflation.
        menu.clear();
        inflater.inflate(R.menu.menu_transactions_list, menu);

        searchItem = menu.findItem(R.id.menu_transaction_search);
        // Visibility follows editMode, so a menu rebuilt during edit mode still shows only the
        // select item.
        searchItem.setVisible(!editMode);
        filterItem = menu.findItem(R.id.menu_transaction_filter);
        filterItem.setVisible(!editMode);
        editItem = menu.findItem(R.id.menu_transaction_edit);
        editItem.setVisible(!editMode);
        selectItem = menu.findItem(R.id.menu_edit_select);
        selectItem.setVisible(editMode);
        // Keeps the toolbar's default navigation icon so refreshEditMode can put it back after
        // showing the close icon; toolbar is assigned in onViewCreated, which is also where this
        // menu is enabled.
        navigationIcon = toolbar.getNavigationIcon();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_list, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_transaction_edit) {
            // The edit item is visible only outside edit mode, so in practice this turns edit mode
            // on; leaving it goes through the approve button or onBackPressed.
            editMode = !editMode;
            refreshEditMode();
        } else if (id == R.id.menu_transaction_filter) {
            if (listener != null) {
                listener.onFilterClicked(filterAdapter.getItems());
            }
        } else if (id == R.id.menu_transaction_search) {
            if (listener != null) {
                listener.onSearchClicked();
            }
        } else if (id == R.id.menu_edit_select) {
            if (actionRequiredAdapter != null) {
                // For example, with 3 selectable items and 1 selected, selectAll is true, so this
                // tap selects all 3; onSelectionChanged then sets selectAll to false so the next
                // tap clears.
                if (selectAll) {
                    actionRequiredAdapter.selectAll();
                } else {
                    actionRequiredAdapter.clearSelection();
                }
                actionRequiredAdapter.notifyDataSetChanged();
            }
            // Recomputes totals, the approve button state, the select icon and the toolbar title
            // for the new selection.
            onSelectionChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // The fragment's toolbar becomes the action bar; the options menu is enabled only when
            // an action bar is actually available.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        filterList = (RecyclerView) view.findViewById(R.id.recyclerView_filter);
        // set LayoutManager explicitly.
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);


        actionRequiredCount = (TextView) view.findViewById(R.id.tv_action_required_count);
        actionRequiredList = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_action_required);
        actionRequiredEmptyView = view.findViewById(R.id.layout_action_required_empty);
        actionRequiredList.setEmptyView(actionRequiredEmptyView);
        // set LayoutManager explicitly.
        actionRequiredList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        // Adapter.
        actionRequiredList.setAdapter(actionRequiredAdapter);


        pendingTitle = (TextView) view.findViewById(R.id.tv_pending);
        pendingInfo = (TextView) view.findViewById(R.id.tv_pending_info);
        pendingCount = (TextView) view.findViewById(R.id.tv_pending_count);
        pendingList = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_pending);
        pendingEmptyView = view.findViewById(R.id.layout_pending_empty);
        pendingList.setEmptyView(pendingEmptyView);
        // set LayoutManager explicitly.
        pendingList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        // Adapter.
        pendingList.setAdapter(pendingAdapter);

        totalList = (RecyclerView) view.findViewById(R.id.recyclerView_total);
        totalList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        totalList.setAdapter(totalAdapter);

        approveButton = (BrandingBgButton) view.findViewById(R.id.btn_approve);
        // The approve button and the closed-transactions row are both handled in onClick by view
        // id.
        approveButton.setOnClickListener(this);
        editTotalLayout = view.findViewById(R.id.layout_edit_total);

        actionRequiredRoot = view.findViewById(R.id.layout_action_required_root);
        pendingRoot = view.findViewById(R.id.layout_pending_root);
        filterZeroLayout = view.findViewById(R.id.layout_filter_result_zero);

        view.findViewById(R.id.layout_closed_transactions).setOnClickListener(this);

        // Needs editTotalLayout, so it must come after that view is looked up.
        registerLayoutListener();

        // Kept last because attachView immediately calls applyFilters, which fills the lists,
        // counts and section roots looked up above.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Swaps the edit icon between a dimmed disabled look and a normal enabled look.
     * LightingColorFilter multiplies each pixel by the first colour and adds the second, and
     * multiplying by black zeroes the original colour, so the icon takes the added grey.
     */
    private void updateEditIcon(boolean isEnable) {
        if (editItem != null) {
            editItem.setIcon(null);
            if (!isEnable) {
                editItem.setEnabled(false);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_mep_edit);
                drawable.setColorFilter(new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.mxGrey08)));
                editItem.setIcon(drawable);
            } else {
                editItem.setEnabled(true);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_mep_edit);
                drawable.setColorFilter(new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.mxGrey40)));
                editItem.setIcon(drawable);
            }
        }
    }

    private void registerLayoutListener() {
        // Fires on every layout pass of the totals panel, including when the totals list grows or
        // shrinks, so the host is told each new height.
        editTotalLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                notifyHeightChanged();
            }
        });
    }

    private void notifySelection() {
        List<FilterItem> filters = filterAdapter.getItems();
        if (presenter != null) {
            presenter.applyFilters(filters);
        }
    }

    private void notifyHeightChanged() {
        int height = editTotalLayout.getHeight();
        // A hidden panel reports 0 even if getHeight still holds the old size; for example,
        // leaving edit mode sets the panel GONE and the host is told 0 straight away.
        if (!editTotalLayout.isShown()) {
            height = 0;
        }
        if (listener != null) {
            listener.onHeightChanged(height);
        }
    }

    /**
     * Applies the current editMode to every dependent piece of UI: badge, pending text colours,
     * toolbar title and icon, menu items, adapter modes and the totals panel. The menu items it
     * touches are set in onCreateOptionsMenu.
     */
    private void refreshEditMode() {
        if (editMode) {
            actionRequiredCount.setVisibility(View.GONE);
            pendingTitle.setTextColor(getResources().getColor(R.color.mxGrey20));
            pendingInfo.setTextColor(getResources().getColor(R.color.mxGrey20));
        } else {
            actionRequiredCount.setVisibility(View.VISIBLE);
            pendingTitle.setTextColor(getResources().getColor(R.color.clr_list_empty_title));
            pendingInfo.setTextColor(getResources().getColor(R.color.mxGrey40));
        }

        if (editMode) {
            toolbar.setTitle(getString(R.string.Select_Items));
            toolbar.setNavigationIcon(R.drawable.ic_close);
            selectItem.setVisible(true);
            searchItem.setVisible(false);
            filterItem.setVisible(false);
            editItem.setVisible(false);
        } else {
            toolbar.setTitle(getString(R.string.Title_Transactions));
            toolbar.setNavigationIcon(navigationIcon);
            selectItem.setVisible(false);
            searchItem.setVisible(true);
            filterItem.setVisible(true);
            editItem.setVisible(true);
        }

        // The action-required adapter switches into or out of selection mode, and both adapters
        // are redrawn so their rows reflect the new mode.
        actionRequiredAdapter.setSelectionMode(editMode);
        actionRequiredAdapter.notifyDataSetChanged();

        editTotalLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Called right after the visibility change so the host learns the panel is now shown or
        // reports 0.
        notifyHeightChanged();

        pendingAdapter.setReadOnly(editMode);
        pendingAdapter.notifyDataSetChanged();

        // Refreshes totals and the title; on leaving edit mode the totals panel is hidden but
        // still recomputed.
        onSelectionChanged();
    }

    private void updateActionRequiredCount() {
        // An empty list gets a grey badge and any other count a red one; the text is the raw item
        // count, for example "3".
        int count = actionRequiredAdapter.getItemCount();
        if (actionRequiredCount != null) {
            if (count == 0) {
                actionRequiredCount.setBackgroundResource(R.drawable.mep_transaction_gray_badge_bg);
            } else {
                actionRequiredCount.setBackgroundResource(R.drawable.mep_transaction_red_badge_bg);
            }
        }
        if (actionRequiredCount != null) {
            actionRequiredCount.setText(String.valueOf(count));
        }
    }

    private void updatePendingCount() {
        int count = pendingAdapter.getItemCount();
        if (pendingCount != null) {
            pendingCount.setText(String.valueOf(count));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_approve) {
            editMode = false;
            // Selected items are gathered into a separate list before clearSelection runs, and
            // that list is what goes to the presenter after edit mode is switched off.
            List<BoardTransaction> approveItems = new ArrayList<>();
            if (actionRequiredAdapter != null) {
                approveItems.addAll(actionRequiredAdapter.getSelectedItems());
                actionRequiredAdapter.clearSelection();
            }
            refreshEditMode();

            if (presenter != null) {
                presenter.approveTransactions(approveItems);
            }
        } else if (id == R.id.layout_closed_transactions) {
            // Taps on the closed-transactions row are ignored while selecting items.
            if (!editMode) {
                if (listener != null) {
                    listener.onClosedTransactionsClicked();
                }
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // Rebuilds the per-currency totals from the selected items, sizes the totals list, and
        // updates the approve button, the select-all icon and the edit-mode title. It is called by
        // the adapter and from this fragment, so it must tolerate an empty selection.
        List<BoardTransaction> selectedItems = actionRequiredAdapter.getSelectedItems();
        LinkedHashMap<String, Double> totalMap = new LinkedHashMap<>();
        if (selectedItems.isEmpty()) {
            // With nothing selected, the totals adapter still gets one entry with a zero amount,
            // and approval is disabled.
            totalMap.put("", 0d);
            approveButton.setEnabled(false);
        } else {
            for (BoardTransaction item : selectedItems) {
                Map<String, String> taskMeta = item.getFilter();
                // Items missing either currency or amount are skipped. Amounts are parsed with
                // Double.valueOf, which throws on non-numeric text. Example: USD 10, EUR 3 and USD
                // 5.5 give {USD=15.5, EUR=3.0}, in first-seen order because the map is a
                // LinkedHashMap.
                if (taskMeta.containsKey("currency") && taskMeta.containsKey("amount")) {
                    String currency = taskMeta.get("currency");
                    String amountStr = taskMeta.get("amount");
                    if (totalMap.containsKey(currency)) {
                        totalMap.put(currency, totalMap.get(currency) + Double.valueOf(amountStr));
                    } else {
                        totalMap.put(currency, Double.valueOf(amountStr));
                    }
                }
            }
            approveButton.setEnabled(true);
        }

        LinearLayout.LayoutParams params;
        // With six currencies and a 48 px row height, the list is fixed at 5 × 48 = 240 px; five
        // or fewer rows wrap their content.
        if (totalMap.size() > maxVisibleTotals) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    maxVisibleTotals * getResources().getDimensionPixelSize(R.dimen.transaction_edit_total_item_height));
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        totalList.setLayoutParams(params);

        totalAdapter.setTotals(totalMap);


        // Equality is checked against the selectable count, not the total count; for example, 2 of
        // 2 selectable switches the icon to deselect-all and sets the next tap to clear.
        if (selectedItems.size() == actionRequiredAdapter.getSelectableCount()) {
            selectItem.setIcon(R.drawable.ic_deselect_all);
            selectAll = false;
        } else {
            selectItem.setIcon(R.drawable.ic_select_all);
            selectAll = true;
        }
        // Outside edit mode the title is left to refreshEditMode.
        if (editMode) {
            if (selectedItems.size() == 0) {
                if (toolbar != null) {
                    toolbar.setTitle(getString(R.string.Select_Items));
                }
            } else {
                if (toolbar != null) {
                    toolbar.setTitle(getString(R.string.x_selected, selectedItems.size()));
                }
            }
        }
    }

    @Override
    public void showActionRequired(List<BoardTransaction> filterMatchedItems) {
        // Showing real results undoes showFilterResultZero by hiding the zero-result layout and
        // showing this section again.
        filterZeroLayout.setVisibility(View.GONE);
        actionRequiredRoot.setVisibility(View.VISIBLE);

        actionRequiredAdapter.setItems(filterMatchedItems);
        updateActionRequiredCount();

        // Edit mode can only be entered when there is at least one action-required item.
        updateEditIcon(actionRequiredAdapter.getItemCount() > 0);
    }

    @Override
    public void showPendingTransactions(List<BoardTransaction> unactionedTasks) {
        filterZeroLayout.setVisibility(View.GONE);
        pendingRoot.setVisibility(View.VISIBLE);

        pendingAdapter.setItems(unactionedTasks);
        updatePendingCount();
    }

    @Override
    public void showFilterResultZero() {
        actionRequiredRoot.setVisibility(View.GONE);
        pendingRoot.setVisibility(View.GONE);
        filterZeroLayout.setVisibility(View.VISIBLE);

        updateEditIcon(false);
    }

    /**
     * In edit mode, back only leaves edit mode, clears the selection and returns false. Otherwise
     * the presenter clears unread badges for every transaction in its model, the activity finishes
     * and true is returned.
     */
    public boolean onBackPressed() {
        if (editMode) {
            editMode = false;
            if (actionRequiredAdapter != null) {
                actionRequiredAdapter.clearSelection();
            }
            refreshEditMode();
            return false;
        }

        if (presenter != null) {
            presenter.sendAllApprovals();
        }
        getActivity().finish();
        return true;
    }

    public void setListener(TransactionListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConditionClick(FilterItem item) {
        if (filterAdapter != null) {
            filterAdapter.removeItem(item);
            filterAdapter.notifyDataSetChanged();

            // Removing the last chip hides the chip strip, and the remaining filters are
            // re-applied through the presenter.
            filterList.setVisibility(filterAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
            notifySelection();
        }
    }

    /**
     * Called by the host with the chosen filters, which must not be null because isEmpty is called
     * on them; the chip strip shows only when there is at least one filter.
     */
    public void setFilters(List<FilterItem> filters) {
        filterAdapter.setItems(filters);
        filterList.setVisibility(filters.isEmpty() ? View.GONE : View.VISIBLE);
        notifySelection();
    }

    public interface TransactionListListener {
        void onSearchClicked();

        void onHeightChanged(int height);

        void onFilterClicked(List<FilterItem> selectedFilters);

        void onClosedTransactionsClicked();
    }
}
