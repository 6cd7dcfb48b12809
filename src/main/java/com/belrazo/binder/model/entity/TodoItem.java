/*
 * Base for to-do entities: reads shared fields by property name and leaves title, priority, times
 * and attachments to subclasses. Assignee and creator are cached as BoardMember objects tied to
 * the current stored ids.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public abstract class TodoItem extends EntityBase {
    private BoardMember assignee;
    private BoardMember creator;
    protected Feed detail;

    public BoardMember getAssignee() {
        String id = getString("assignee");
        // The cached assignee is replaced only when the stored id changes and cleared when the id
        // is empty, so callers get the same object for an unchanged id; getCreator follows the
        // same rule.
        if (!StringUtils.isEmpty(id)) {
            if (assignee == null || !StringUtils.equals(assignee.getId(), id)) {
                assignee = new BoardMember();
                assignee.setEntityId(id);
                assignee.setObjectId(objectId);
            }
        } else {
            assignee = null;
        }
        return assignee;
    }

    public BoardMember getCreator() {
        final String creatorId = super.getString("creator");
        if (!StringUtils.isEmpty(creatorId)) {
            if (creator == null || !StringUtils.equals(creatorId, creator.getId())) {
                creator = new BoardMember();
                creator.setEntityId(creatorId);
                creator.setObjectId(objectId);
            }
        } else {
            creator = null;
        }
        return creator;
    }

    public String getName() {
        return getString("name");
    }

    public String getNote() {
        return getString("note");
    }

    public boolean isCompleted() {
        return getBoolean("is_completed");
    }

    public double getOrderNumber() {
        // The order number is stored as text and parsed here: "2.5" gives 2.5, while an empty or
        // unparsable value such as "abc" gives 0, so both cases compare equal to order 0.
        String number = super.getString("order_number");
        if (TextUtils.isEmpty(number)) {
            return 0;
        }

        try {
            return Double.valueOf(number);
        } catch (NumberFormatException ex) {
            //ignoring
            return 0;
        }
    }

    public long getMyReminderTime() {
        return getLong("my_reminder_time");
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public String getTodoType() {
        return super.getString("todo_type");
    }

    public boolean isMarked() {
        return getBoolean("is_marked");
    }

    public abstract String getTitle();

    public abstract int getPriority();

    public abstract long getCreatedTime();

    public abstract long getDueTime();

    public abstract List getAttachments();
}
