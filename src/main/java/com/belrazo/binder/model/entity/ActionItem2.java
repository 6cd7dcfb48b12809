/*
 * Reads an action item's stored fields and turns the ids it holds into entity handles.
 * getBaseObject reads base_object and picks a concrete entity class from the cached base object
 * type. getPriority builds on it to count comments when the base is a page. Most handles take this
 * item's objectId as their own, but the user binder handle takes the current user's id instead.
 * The other getters each read one stored field, and getBaseObjectFeed keeps one Feed in the detail
 * field between calls.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;
import java.util.ArrayList;
import java.util.List;

public class ActionItem2 extends TodoItem {
    private int cachedQueryType = BASE_OBJ_NULL; // cache the query type for faster access

    /**
     * Base object type codes are compared against the stored base_object_type. Any other value,
     * including 0, makes getBaseObject return null.
     */
    public static final int BASE_OBJ_NULL = 0;
    public static final int BASE_OBJ_BINDER = 10;
    public static final int BASE_OBJ_PAGE = 20;
    public static final int BASE_OBJ_COMMENT_POSITION = 30;
    public static final int BASE_OBJ_TASK = 40;
    public static final int BASE_OBJ_REQUEST_SIGN = 50;
    public static final int BASE_OBJ_USER_BINDER = 60;
    public static final int BASE_OBJ_FILE = 70;
    public static final int BASE_OBJ_FOLDER = 80;

    /**
     * Returns null when base_object is empty or the type matches none of the codes. For example,
     * type 20 with base_object "p1" yields a Page2 with entity id p1 and this item's objectId.
     * Every branch except the folder one builds a new handle on each call.
     */
    public EntityBase getBaseObject() {
        String baseId = super.getString("base_object");
        if (!StringUtils.isEmpty(baseId)) {
            int type = getBaseObjectType();
            EntityBase instance = null;
            if (type == BASE_OBJ_BINDER) {
                instance = new BinderItem2();
                instance.setEntityId(baseId);
                instance.setObjectId(objectId);
                return instance;
            } else if (type == BASE_OBJ_PAGE) {
                instance = new Page2();
                instance.setEntityId(baseId);
                instance.setObjectId(objectId);
                return instance;
            } else if (type == BASE_OBJ_COMMENT_POSITION) {
                instance = new CommentPosition();
                instance.setEntityId(baseId);
                instance.setObjectId(objectId);
                return instance;
            } else if (type == BASE_OBJ_TASK) {
                instance = new Task();
                instance.setEntityId(baseId);
                instance.setObjectId(objectId);
                return instance;
            } else if (type == BASE_OBJ_REQUEST_SIGN) {
                instance = new SignatureFile();
                instance.setEntityId(baseId);
                instance.setObjectId(objectId);
                return instance;
            } else if (type == BASE_OBJ_USER_BINDER) {
                instance = new UserBinder();
                instance.setEntityId(baseId);
                // User binders are keyed by the current user's id from the store rather than by
                // this item's objectId.
                instance.setObjectId(store.getUserId());
                return instance;
            } else if (type == BASE_OBJ_FILE) {
                instance = new BoardFile();
                instance.setEntityId(baseId);
                instance.setObjectId(objectId);
                return instance;
            } else if (type == BASE_OBJ_FOLDER) {
                // The folder type delegates to Task2.create with objectId and the base id, so the
                // result is whatever that factory returns.
                return Task2.create(objectId, baseId);
            }
        }
        return null;
    }

    @Override
    public String getTitle() {
        return super.getString("board_id");
    }

    @Override
    public List<ReferenceFiles> getAttachments() {
        final List<ReferenceFiles> list = new ArrayList<>();
        final ArrayList<String> refFiles = super.getList("references");
        if (refFiles != null) {
            for (final String ref : refFiles) {
                final ReferenceFiles fs = new ReferenceFiles();
                fs.setEntityId(ref);
                fs.setObjectId(objectId);
                final List<EntityBase> l = fs.getReferences();
                if (!fs.isOriginalFileDeleted() && l != null && !l.isEmpty()) {
                    list.add(fs);
                }
            }
        }
        return list;
    }

    @Override
    public int getPriority() {
        // A page base reports its own comment count. Any other base, or no base at all, falls back
        // to total_comments.
        final EntityBase base = getBaseObject();

        if (base instanceof Page2) {
            Page2 p = (Page2) base;
            return p.getCommentsCount();
        } else {
            return getTotalComments();
        }
    }

    @Override
    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    @Override
    public long getDueTime() {
        return super.getLong("due_date");
    }

    /**
     * Since 0 doubles as the "not yet read" marker, a stored type of 0 is read again on every
     * call. Any nonzero value is read once and kept for the object's lifetime, so later changes to
     * the stored type are not seen.
     */
    public int getBaseObjectType() {
        if (cachedQueryType == BASE_OBJ_NULL) {
            cachedQueryType = super.getInt("base_object_type");
        }
        return cachedQueryType;
    }

    public int getChecklistCount() {
        return super.getInt("checklist_count");
    }

    /**
     * Returns null when last_checklist is empty; otherwise it returns a new handle on each call.
     */
    public NamedEntity getLastChecklist() {
        final String checklistId = super.getString("last_checklist");
        NamedEntity instance = null;
        if (!StringUtils.isEmpty(checklistId)) {
            instance = new NamedEntity();
            instance.setEntityId(checklistId);
            instance.setObjectId(objectId);
        }
        return instance;

    }

    /**
     * The Feed in detail is reused while its id matches base_object_feed and replaced when the id
     * changes. An empty base_object_feed clears detail and returns null.
     */
    public Feed getBaseObjectFeed() {
        String s = super.getString("base_object_feed");
        Feed f = null;
        if (!StringUtils.isEmpty(s)) {
            if (detail == null || !StringUtils.equals(s,
                    detail.getId())) {
                detail = new Feed();
                detail.setEntityId(s);
                detail.setObjectId(objectId);
            }
            f = detail;
        } else {
            detail = null;
        }
        return f;
    }

    public int getTotalComments() {
        return super.getInt("total_comments");
    }

    public int getTotalCompletedActions() {
        return super.getInt("total_completed_actions");
    }

    public int getTotalActions() {
        return super.getInt("total_actions");
    }

    public boolean isFlowTodo() {
        return super.getBoolean("flow_is_todo");
    }

    public boolean isBookmarked() {
        return super.getBoolean("is_bookmarked");
    }

    public boolean isPriority() {
        return super.getBoolean("is_priority");
    }

    public boolean isCreated() {
        return super.getBoolean("is_created");
    }

    public boolean isImportant() {
        return super.getBoolean("is_important");
    }

    public int getCheckedItemCount() {
        return super.getInt("checked_item_count");
    }
}
