/*
 * Keeps the list of boards published under a user property, by default the current user's
 * "sr_boards", as UserBinder items. A full load turns each JSON "id" into one board. Incremental
 * changes are applied to the inherited items list by diffItems, which also sorts each change into
 * the added, updated and removed collections for the caller.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SharedBoardList extends ListSubscription<UserBinder> {
    public SharedBoardList(BinderSdkApi client) {
        this(client, "sr_boards");
    }

    /**
     * The parent id is always the client's user id; only the property name varies.
     */
    SharedBoardList(BinderSdkApi client, String propertyName) {
        super(client, client.getUserId(), propertyName);
    }

    @Override
    protected Collection<UserBinder> parseItems(Collection<JsonWrapper> feedItems) {
        ArrayList boards = new ArrayList();
        Iterator feedIterator = feedItems.iterator();

        while (feedIterator.hasNext()) {
            JsonWrapper jw = (JsonWrapper) feedIterator.next();
            String itemId = jw.getString("id");
            UserBinder board = new UserBinder(this.parentId, itemId);
            boards.add(board);
        }

        return boards;
    }

    /**
     * ADD and UPDATE are treated alike. A board already present (by equality) goes to updated
     * without replacing the stored one, and a new board is stored and goes to added. DELETE
     * removes and reports every equal board. Any other operation, including a missing one, is
     * ignored.
     */
    @Override
    protected void diffItems(Collection<JsonWrapper> feedItems, Collection<UserBinder> added, Collection<UserBinder> updated, Collection<UserBinder> removed) {
        Iterator feedIterator = feedItems.iterator();

        while (true) {
            while (feedIterator.hasNext()) {
                JsonWrapper jw = (JsonWrapper) feedIterator.next();
                String itemId = jw.getString("id");
                UserBinder board = new UserBinder(this.parentId, itemId);
                String operation = jw.getString("operation");
                if (!"ADD".equals(operation) && !"UPDATE".equals(operation)) {
                    if ("DELETE".equals(operation)) {
                        Iterator itemIterator = this.items.iterator();

                        while (itemIterator.hasNext()) {
                            UserBinder each = (UserBinder) itemIterator.next();
                            if (board.equals(each)) {
                                itemIterator.remove();
                                removed.add(each);
                            }
                        }
                    }
                } else if (this.items.contains(board)) {
                    updated.add(board);
                } else {
                    this.items.add(board);
                    added.add(board);
                }
            }

            return;
        }
    }
}
