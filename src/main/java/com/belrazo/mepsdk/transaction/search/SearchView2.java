/*
 * View contract for transaction search: it shows either the saved query list or the matching
 * transactions.
 */
package com.belrazo.mepsdk.transaction.search;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardTransaction;

import java.util.List;

public interface SearchView2 extends BaseView {

    void showHistory(List<String> list);

    void showResults(List<BoardTransaction> resultList);
}
