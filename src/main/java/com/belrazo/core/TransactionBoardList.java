/*
 * Keeps the transactions of the current user's "transaction_boards" and answers queries over them.
 * Each board id from the feed is expanded into its transactions. Completed ones last updated more
 * than 30 days before construction are dropped on full loads and on adds. getFilteredBoards and
 * getRankedValues select transactions by completion state, or take all of them when passed null.
 * They then match or count a custom field. clearItems tells each registered CleanupListener to
 * clean up and then forgets them.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TransactionBoardList extends ListSubscription<BoardTransaction> {
    private static final String TAG = "q";
    /**
     * Orders counters by count, highest first. Collections.sort is stable, so equal counts keep
     * their first-seen order.
     */
    private final Comparator<ValueCounter> byCount = new Comparator<ValueCounter>() {
        @Override
        public int compare(ValueCounter lhs, ValueCounter rhs) {
            return Integer.compare(rhs.count, lhs.count);
        }
    };
    /**
     * Both filters split on isCompleted; the public queries choose between them from the Boolean
     * argument.
     */
    private final BoardPredicate activeFilter = new BoardPredicate() {
        @Override
        public boolean matches(BoardTransaction transaction) {
            return transaction.isCompleted();
        }
    };
    private final BoardPredicate inactiveFilter = new BoardPredicate() {
        @Override
        public boolean matches(BoardTransaction transaction) {
            return !transaction.isCompleted();
        }
    };
    // Completed transactions last updated before this time (30 days ago) are skipped.
    private final long cutoffTime;
    private final ArraySet<CleanupListener> cleanupListeners;

    TransactionBoardList(BinderSdkApi client) {
        super(client, client.getUserId(), "transaction_boards");
        // 2592000000 ms is 30 × 24 × 60 × 60 × 1000, i.e. 30 days. It is computed once, so the
        // cutoff does not move while the list lives.
        this.cutoffTime = System.currentTimeMillis() - 2592000000L;
        this.cleanupListeners = new ArraySet<>();
    }

    public List<String> getRankedValues(Boolean active, String itemName) {
        // A null flag applies no completion filter.
        return active == null ? this.rankValues(null, itemName) : this.rankValues(active.booleanValue() ? this.activeFilter : this.inactiveFilter, itemName);
    }

    public List<BoardTransaction> getFilteredBoards(Boolean active, String itemName) {
        return active == null ? this.filterBoards(null, itemName) : this.filterBoards(active.booleanValue() ? this.activeFilter : this.inactiveFilter, itemName);
    }

    public void addListener(CleanupListener listener) {
        this.cleanupListeners.add(listener);
    }

    public void removeListener(CleanupListener listener) {
        this.cleanupListeners.remove(listener);
    }

    /**
     * Keeps transactions that pass the filter (all of them when it is null), have a non-empty list
     * view, and have a parsed custom data entry containing customName, ignoring case. The break
     * adds each transaction at most once. Example: entries "Region: North" and "Owner" with
     * customName "north" match on the first entry.
     */
    private List<BoardTransaction> filterBoards(BoardPredicate filter, String customName) {
        List<BoardTransaction> boards = new ArrayList(this.items.size());
        Iterator itemIterator = this.items.iterator();

        while (true) {
            BoardTransaction each;
            do {
                do {
                    if (!itemIterator.hasNext()) {
                        return boards;
                    }

                    each = (BoardTransaction) itemIterator.next();
                } while (filter != null && !filter.matches(each));
            } while (TextUtils.isEmpty(each.getListView()));

            String[] parsed = each.parseCustomData();
            String[] values = parsed;
            int length = parsed.length;

            for (int index = 0; index < length; ++index) {
                String rawData = values[index];
                if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(rawData, customName)) {
                    boards.add(each);
                    break;
                }
            }
        }
    }

    @Override
    protected Collection<BoardTransaction> parseItems(Collection<JsonWrapper> jsons) {
        ArrayList items = new ArrayList();
        Iterator jsonIterator = jsons.iterator();

        while (jsonIterator.hasNext()) {
            JsonWrapper jw = (JsonWrapper) jsonIterator.next();
            String binderId = jw.getString("id");
            UserBinder binder = new UserBinder(this.parentId, binderId);
            Collection<BoardTransaction> transactions = binder.getTransactions();
            if (transactions.isEmpty() || transactions.size() > 1) {
                Log.w(TAG, "Unexpected transaction count={}", transactions.size());
            }

            Iterator transactionIterator = transactions.iterator();

            while (transactionIterator.hasNext()) {
                BoardTransaction tx = (BoardTransaction) transactionIterator.next();
                if (!this.isStale(tx)) {
                    items.add(tx);
                }
            }
        }

        return items;
    }

    @Override
    protected void diffItems(Collection<JsonWrapper> feedItems, Collection<BoardTransaction> added, Collection<BoardTransaction> updated, Collection<BoardTransaction> removed) {
        Iterator feedIterator = feedItems.iterator();

        while (feedIterator.hasNext()) {
            JsonWrapper jw = (JsonWrapper) feedIterator.next();
            String binderId = jw.getString("id");
            UserBinder binder = new UserBinder(this.parentId, binderId);
            String operation = jw.getString("operation");
            Iterator itemIterator;
            if (!"ADD".equals(operation) && !"UPDATE".equals(operation)) {
                if ("DELETE".equals(operation)) {
                    itemIterator = this.items.iterator();

                    while (itemIterator.hasNext()) {
                        BoardTransaction each = (BoardTransaction) itemIterator.next();
                        if (binder.equals(each.getUserBoard())) {
                            itemIterator.remove();
                            removed.add(each);
                        }
                    }
                }
            } else {
                itemIterator = binder.getTransactions().iterator();

                while (itemIterator.hasNext()) {
                    BoardTransaction tx = (BoardTransaction) itemIterator.next();
                    if (this.items.contains(tx)) {
                        updated.add(tx);
                    } else if (!this.isStale(tx)) {
                        this.items.add(tx);
                        added.add(tx);
                    }
                }
            }
        }

    }

    @Override
    protected void clearItems() {
        // Listeners are dropped after being notified, so each registration gets one cleanup call.
        Iterator listenerIterator = this.cleanupListeners.iterator();

        while (listenerIterator.hasNext()) {
            CleanupListener each = (CleanupListener) listenerIterator.next();
            each.cleanup();
        }

        this.cleanupListeners.clear();
    }

    /**
     * Stale means completed and updated before cutoffTime; a transaction still open is never
     * stale, however old.
     */
    private boolean isStale(BoardTransaction tx) {
        return tx.isCompleted() && this.cutoffTime > tx.getUpdatedTime();
    }

    // Values of the given custom field, most frequent first.
    private List<String> rankValues(BoardPredicate filter, String customName) {
        // Counts each distinct value of customName in the custom data of matching transactions,
        // then sorts by count. Example: values A, B, A give counters A=2 and B=1 and the result
        // [A, B]. Transactions without the key are skipped, and each value is found by a linear
        // scan of the counters.
        List<TransactionBoardList.ValueCounter<String>> rankedValues = new ArrayList(this.items.size());
        Iterator itemIterator = this.items.iterator();

        while (true) {
            while (true) {
                BoardTransaction tx;
                do {
                    if (!itemIterator.hasNext()) {
                        Collections.sort(rankedValues, this.byCount);
                        List<String> ranked = new ArrayList(rankedValues.size());
                        Iterator rankedIterator = rankedValues.iterator();

                        while (rankedIterator.hasNext()) {
                            TransactionBoardList.ValueCounter<String> each = (TransactionBoardList.ValueCounter) rankedIterator.next();
                            ranked.add(each.value);
                        }

                        return ranked;
                    }

                    tx = (BoardTransaction) itemIterator.next();
                } while (filter != null && !filter.matches(tx));

                Map<String, String> customData = tx.getFilter();
                if (customData != null && customData.containsKey(customName)) {
                    String value = customData.get(customName);
                    TransactionBoardList.ValueCounter<String> forValue = null;
                    Iterator counterIterator = rankedValues.iterator();

                    while (counterIterator.hasNext()) {
                        TransactionBoardList.ValueCounter<String> each = (TransactionBoardList.ValueCounter) counterIterator.next();
                        if (each.value.equals(value)) {
                            forValue = each;
                            break;
                        }
                    }

                    if (forValue == null) {
                        rankedValues.add(new TransactionBoardList.ValueCounter(value));
                    } else {
                        forValue.increment();
                    }
                }
            }
        }
    }

    private interface BoardPredicate {
        boolean matches(BoardTransaction transaction);
    }

    /**
     * Called from clearItems once per registration, after which the listener is dropped.
     */
    public interface CleanupListener {
        void cleanup();
    }

    /**
     * The count starts at 1 because the constructor increments once, for the first sighting of the
     * value.
     */
    private static class ValueCounter<T> {
        int count = 0;
        T value;

        ValueCounter(T v) {
            this.value = v;
            this.increment();
        }

        void increment() {
            ++this.count;
        }
    }
}
