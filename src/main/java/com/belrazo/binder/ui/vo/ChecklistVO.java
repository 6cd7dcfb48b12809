package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.TodoItem2;

import java.util.List;

public class ChecklistVO {

    /**
     * Returned by getType; it is set only by the int constructor and stays 0 otherwise.
     */
    private int count = 0;
    private String name;
    private List<String> attachments;
    private boolean completed = false;
    private TodoItem2 todoItem;

    public ChecklistVO() {
    }

    public static ChecklistVO from(TodoItem2 item) {
        return new ChecklistVO(item);
    }

    public ChecklistVO(int count) {
        this.count = count;
    }

    public ChecklistVO(TodoItem2 item) {
        setEntity(item);
    }

    public void setEntity(TodoItem2 item) {
        todoItem = item;
        name = item.getName();
        completed = item.isCompleted();
    }

    /**
     * Turns a null name into an empty string so callers can bind it directly.
     */
    public String getTitle() {
        return name == null ? "" : name;
    }

    public int getType() {
        return count;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    /**
     * Needs an entity to be set first, because getEntity() is dereferenced. For example, an entity
     * named "A" after setTitle("B") gives true, while TextUtils.equals treats two nulls as equal.
     */
    public boolean isChanged() {
        if (!TextUtils.equals(name, getEntity().getName())) {
            return true;
        }
        if (completed != getEntity().isCompleted()) {
            return true;
        }
        return false;
    }

    public List<String> getTags() {
        return attachments;
    }

    public void setTags(List<String> attachments) {
        this.attachments = attachments;
    }

    /**
     * Once an entity is set, its current flag wins over the local copy; the local completed value
     * applies only to rows built without an entity.
     */
    public boolean isChecked() {
        if (todoItem != null) {
            return todoItem.isCompleted();
        }
        return completed;
    }

    public TodoItem2 getEntity() {
        return todoItem;
    }

    /**
     * Null for rows that have no entity, such as those made by the int constructor.
     */
    public String getId() {
        return todoItem == null ? null : todoItem.getId();
    }
}
