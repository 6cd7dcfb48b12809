/*
 * Pager adapter that creates a TransactionDetailsFragment for each transaction and orders the
 * pages with the most recently updated first. The fragment calls setTransactions and then
 * notifyDataSetChanged on each load, and reads back the transaction at a position when a page is
 * selected.
 */
package com.belrazo.mepsdk.transaction.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.ui.flow.transaction2.TransactionDetailsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransactionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Orders by updated time, newest first: times 100, 300, 200 come out as 300, 200, 100. Equal
     * times compare as 0, and because Collections.sort is stable, those items keep their input
     * order.
     */
    private final Comparator<BoardTransaction> updatedTimeComparator = new Comparator<BoardTransaction>() {

        @Override
        public int compare(BoardTransaction lhs, BoardTransaction rhs) {
            long lhsUpdatedTime = lhs.getUpdatedTime();
            long rhsUpdatedTime = rhs.getUpdatedTime();
            if (lhsUpdatedTime > rhsUpdatedTime) {
                return -1;
            } else if (lhsUpdatedTime == rhsUpdatedTime) {
                return 0;
            } else {
                return 1;
            }

        }
    };

    private List<BoardTransaction> transactions = new ArrayList<>();

    public void setTransactions(List<BoardTransaction> transactions) {
        // Keeps the caller's list rather than a copy and sorts it in place, so the caller sees the
        // new order too; callers must pass a non-null list.
        this.transactions = transactions;
        Collections.sort(transactions, updatedTimeComparator);
    }

    public TransactionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // After setTransactions, notifyDataSetChanged must be called so that getCount and the
        // pages match the new list.
        return TransactionDetailsFragment.newInstance(transactions.get(position));
    }

    public BoardTransaction getTransactionAt(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < transactions.size() ? transactions.get(position) : null;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

}
