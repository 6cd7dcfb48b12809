/*
 * Supplies the filter screen with its choices for sub-category, beneficiary and currency.
 * bindModel records the closed flag and fetches the store. attachView then asks the store for
 * ranked values of each property key under that flag and pushes copies to the view. If bindModel
 * has not run first, every load returns without doing anything.
 */
package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.core.SessionManager;
import com.belrazo.core.TransactionBoardList;

import java.util.ArrayList;
import java.util.List;

public class FilterOptionsPresenterImpl implements FilterPresenter {
    static {
        org.slf4j.LoggerFactory.getLogger(FilterOptionsPresenterImpl.class);
    }
    private FilterView view;
    private TransactionBoardList dataSource;
    private boolean closed = false;

    private void loadCurrencies() {
        if (dataSource == null) {
            return;
        }

        // A null result leaves the view's currency choices unchanged.
        List<String> currencies = dataSource.getRankedValues(closed, "currency");
        if (currencies != null) {
            List<String> options = new ArrayList<>();
            for (String cur: currencies) {
                options.add(cur);
            }
            if (this.view != null) {
                this.view.setCurrencyOptions(options);
            }
        }
    }

    private void loadSubCategories() {
        if (dataSource == null) {
            return;
        }

        List<String> subCategories = dataSource.getRankedValues(closed, "sub_category");

        if (view != null) {
            // Copied so the view holds its own list, separate from the one the store returned.
            view.setTypeOptions(new ArrayList<>(subCategories));
        }
    }

    private void loadBeneficiaries() {
        if (dataSource == null) {
            return;
        }

        List<String> bens = dataSource.getRankedValues(closed, "beneficiary");

        if (view != null) {
            view.setBeneficiaryOptions(new ArrayList<>(bens));
        }
    }

    @Override
    public void bindModel(Boolean args) {
        // Unboxing a null Boolean here throws NullPointerException.
        closed = args;
        dataSource = SessionManager.getInstance().getSyncTracker();
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(FilterView view) {
        this.view = view;
        loadSubCategories();
        loadBeneficiaries();
        loadCurrencies();
    }
}
