/*
 * Builds a flat list of open to-do items from the binders returned by the repository's
 * loadArchivedInvitees(true, ...). Binders are ordered newest first by feed or board time. Binders
 * with status 10 or no board are dropped, and each remaining binder's uncompleted items are
 * appended, newest first by creation time. The result groups items by binder, with the most recent
 * binder's items leading. Repository errors pass to the caller's callback unchanged.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PendingTaskProvider implements ListLoader {

    private InviteeRepository repository;

    @Override
    public void reset() {
        // repository is assigned only here, so reset must run before loadItems or the call fails
        // on a null repository.
        repository = new UserBoardRepository();
    }

    @Override
    public void loadItems(final Callback<List<TodoItem>> callback) {
        repository.loadArchivedInvitees(true, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> result) {
                List<TodoItem> todos = new ArrayList<>();

                if (result != null) {
                    // The result arrives as a Collection, so it is copied into a List before
                    // sorting.
                    List<UserBinder> binders = new  ArrayList<>(result);
                    Collections.sort(binders, binderComparator);

                    for (UserBinder binder : binders) {
                        if (binder == null)
                            continue;

                        // Binders whose status equals 10 contribute no items.
                        if (binder.getStatus() == 10)
                            continue;

                        Binder2 board = binder.getBoard();
                        if (board == null)
                            continue;

                        List<TodoItem> tasks = new ArrayList<>();

                        List<TodoItem> items = board.getTodos();
                        if (items != null && !items.isEmpty()) {
                            for (TodoItem item : items) {
                                // Completed items are left out, so a binder whose items are all
                                // completed adds nothing.
                                if (item.isCompleted())
                                    continue;
                                tasks.add(item);
                            }
                            // Sorting happens per binder, so the final list is not globally sorted
                            // by creation time across binders.
                            Collections.sort(tasks, itemComparator);
                        }

                        if (!tasks.isEmpty())
                            todos.addAll(tasks);
                    }
                }

                if (callback != null)
                    callback.onCompleted(todos);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null)
                    callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Orders by creation time, newest first: times 5 and 9 compare as 1, so 9 comes before 5.
     * Comparing directly instead of subtracting keeps the result correct for any long values.
     */
    private Comparator<TodoItem> itemComparator = new Comparator<TodoItem>() {
        @Override
        public int compare(TodoItem lhs, TodoItem rhs) {
            long t1 = lhs.getCreatedTime();
            long t2 = rhs.getCreatedTime();
            return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
        }
    };

    /**
     * The last feed timestamp is used when it is positive; otherwise the board's updated time is
     * used when the binder has a board. Null binders and binders without a board are skipped
     * after sorting.
     */
    private long getSortTime(UserBinder info) {
        if (info == null)
            return 0;
        long time = info.getLastFeedTimestamp();
        if (time <= 0 && info.getBoard() != null)
            time = info.getBoard().getUpdatedTime();
        return time;
    }

    private Comparator<UserBinder> binderComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            long t1 = getSortTime(lhs);
            long t2 = getSortTime(rhs);
            // Same descending rule as itemComparator, applied to getSortTime. Null binders get 0
            // and sort after any binder with a positive time.
            return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
        }
    };
}
