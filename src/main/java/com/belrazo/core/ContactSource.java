/*
 * Mirrors the current user's contact list as BasicUser objects, through a ListSubscription keyed
 * by the client's user id and the "contacts" name. Full lists are parsed into users, and change
 * batches are diffed against the inherited items collection. Each request the superclass builds
 * also gets one extra option.
 */
package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Contacts repository
 *
 */
final class ContactSource extends ListSubscription<BasicUser> {
    private static final String TAG = "s"; /* logging TAG */


    ContactSource(BinderSdkApi client) {
        super(client, client.getUserId(), "contacts");
    }

    @Override
    protected void onBuildRequest(SdkRequest req) {
        // The superclass fills the request first, and the extra option is then added on top of
        // whatever it built.
        super.onBuildRequest(req);
        req.putOption("is_initall_contact", true);
    }

    @Override
    protected Collection<BasicUser> parseItems(Collection<JsonWrapper> list) {
        // Entries whose id is null or empty are logged and skipped, so the result may hold fewer
        // users than the input.
        Collection<BasicUser> result = new ArrayList<>(list.size());
        for (JsonWrapper wrap : list) {
            String id = wrap.getString("id");
            if (TextUtils.isEmpty(id)) {
                Log.w(TAG, "parse retrieve response error: empty id.");
            } else {
                result.add(new BasicUser(parentId, id));
            }
        }
        return result;
    }

    @Override
    protected void diffItems(Collection<JsonWrapper> list, Collection<BasicUser> added, Collection<BasicUser> updated, Collection<BasicUser> deleted) {
        for (JsonWrapper wrap : list) {
            String id = wrap.getString("id");
            if (TextUtils.isEmpty(id)) {
                Log.w(TAG, "parse subscribe response error: empty id.");
            } else {
                // This is a linear search of the inherited items by id.
                BasicUser existed = null;
                for (BasicUser user : items) {
                    if (id.equals(user.getId())) {
                        existed = user;
                        break;
                    }
                }

                String opt = wrap.getString("operation");
                // Example: an ADD for id "u1" when items holds no "u1" creates a BasicUser and
                // appends it to both items and added. A later ADD or UPDATE for "u1" only puts the
                // existing object into updated.
                if ("ADD".equals(opt) || "UPDATE".equals(opt)) {
                    if (existed != null) {
                        updated.add(existed);
                    } else {
                        BasicUser user = new BasicUser(parentId, id);
                        items.add(user);
                        added.add(user);
                    }
                } else if ("DELETE".equals(opt)) {
                    // A DELETE for an unknown id is ignored, as is any operation other than ADD,
                    // UPDATE or DELETE.
                    if (existed != null) {
                        items.remove(existed);
                        deleted.add(existed);
                    }
                }
            }
        }
    }
}
