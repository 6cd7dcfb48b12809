/*
 * Keeps the current user's relation list in step with the server as UserRelation objects, through
 * a ListSubscription keyed by the client's user id and the "relations" name. parseItems turns a
 * whole list of JSON entries into relations. diffItems applies a batch of changes to the inherited
 * items collection and sorts each change into the added, updated or deleted collection.
 */
package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;

final class BinderListCache extends ListSubscription<UserRelation> {
    private static final String TAG = "t"; /* logging TAG */


    BinderListCache(BinderSdkApi client) {
        super(client, client.getUserId(), "relations");
    }

    @Override
    protected Collection<UserRelation> parseItems(Collection<JsonWrapper> list) {
        // Entries whose id is null or empty are logged and dropped, so the result can be shorter
        // than the input list.
        Collection<UserRelation> result = new ArrayList<>(list.size());
        for (JsonWrapper wrap : list) {
            String id = wrap.getString("id");
            if (TextUtils.isEmpty(id)) {
                Log.w(TAG, "parse retrieve response error: empty id.");
            } else {
                result.add(new UserRelation(parentId, id));
            }
        }
        return result;
    }

    @Override
    protected void diffItems(Collection<JsonWrapper> list, Collection<UserRelation> added, Collection<UserRelation> updated, Collection<UserRelation> deleted) {
        for (JsonWrapper wrap : list) {
            String id = wrap.getString("id");
            if (TextUtils.isEmpty(id)) {
                Log.w(TAG, "parse subscribe response error: empty id.");
            } else {
                // This linear search of items by id costs O(n) for each change entry.
                UserRelation existed = null;
                for (UserRelation relation : items) {
                    if (id.equals(relation.getId())) {
                        existed = relation;
                        break;
                    }
                }

                String opt = wrap.getString("operation");
                // ADD and UPDATE are handled alike. A known id is only reported as updated, and
                // the stored object is left unchanged. An unknown id is created, stored and
                // reported as added. Any other operation value is ignored.
                if ("ADD".equals(opt) || "UPDATE".equals(opt)) {
                    if (existed != null) {
                        updated.add(existed);
                    } else {
                        UserRelation relation = new UserRelation(parentId, id);
                        items.add(relation);
                        added.add(relation);
                    }
                } else if ("DELETE".equals(opt)) {
                    // A DELETE for an id that is not in items does nothing.
                    if (existed != null) {
                        items.remove(existed);
                        deleted.add(existed);
                    }
                }
            }
        }
    }
}
