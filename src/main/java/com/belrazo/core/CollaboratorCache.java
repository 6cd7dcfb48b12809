package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The users the signed-in user works with: the "collaborators" list of the user, plus the users of
 * its relations.
 */
final class CollaboratorCache extends ListSubscription<User2> {
    private static final String TAG = "u";

    private final BinderListCache relations;

    CollaboratorCache(BinderSdkApi client, BinderListCache relations) {
        super(client, client.getUserId(), "collaborators");
        this.relations = relations;
    }

    boolean isCollaborator(User2 user) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return false;
        }
        for (User2 each : getCollaborators()) {
            if (user.getUserId().equals(each.getUserId())) {
                return true;
            }
        }
        for (UserRelation relation : relations.getItems()) {
            if (user.getUserId().equals(relation.getUserId())) {
                return true;
            }
        }
        return false;
    }

    List<User2> getCollaborators() {
        return getItems();
    }

    void dispose() {
        clearItems();
    }

    @Override
    protected Collection<User2> parseItems(Collection<JsonWrapper> list) {
        Collection<User2> result = new ArrayList<>(list.size());
        for (JsonWrapper wrap : list) {
            String id = wrap.getString("id");
            if (TextUtils.isEmpty(id)) {
                Log.w(TAG, "parse retrieve response error: empty id.");
            } else {
                result.add(new User2(parentId, id));
            }
        }
        return result;
    }

    @Override
    protected void diffItems(Collection<JsonWrapper> list, Collection<User2> added, Collection<User2> updated, Collection<User2> deleted) {
        for (JsonWrapper wrap : list) {
            String id = wrap.getString("id");
            User2 existed = null;
            for (User2 user : items) {
                if (TextUtils.equals(id, user.getId())) {
                    existed = user;
                    break;
                }
            }
            String opt = wrap.getString("operation");
            if (TextUtils.isEmpty(id)) {
                Log.w(TAG, "parse subscribe response error: empty id.");
            } else if ("DELETE".equals(opt)) {
                if (existed != null) {
                    items.remove(existed);
                    deleted.add(existed);
                }
            } else if (existed != null) {
                updated.add(existed);
            } else {
                User2 user = new User2(parentId, id);
                items.add(user);
                added.add(user);
            }
        }
    }
}
