package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import java.util.Objects;

public class TodoImpl implements Todo {
    private final TodoItem absTodo;
    private final User assignee;
    private final User creator;
    private final String title;
    private final long createdTime;
    private final long dueTime;
    private final boolean flagged;
    private final boolean completed;

    public TodoImpl(TodoItem todo) {
        absTodo = todo;
        // Creator and assignee stay null when the entity has none, so callers must check before
        // using them.
        creator = absTodo.getCreator() != null ? new UserImpl(absTodo.getCreator()) : null;
        assignee = absTodo.getAssignee() != null ? new UserImpl(absTodo.getAssignee()) : null;
        // The title comes from the item's getName(), while getChat() uses the item's getTitle().
        title = absTodo.getName();
        dueTime = absTodo.getDueTime();
        createdTime = absTodo.getCreatedTime();
        flagged = absTodo.isMarked();
        completed = absTodo.isCompleted();
    }

    public TodoItem getAbsTodo() {
        return absTodo;
    }

    @Override
    public User getAssignee() {
        return assignee;
    }

    @Override
    public Chat getChat() {
        // Returns a new ChatImpl on each call, or null when UserBinderUtils finds no binder for
        // that key.
        UserBinder userBinder = UserBinderUtils.getUserBinder(absTodo.getTitle());
        if (userBinder != null) {
            return new ChatImpl(userBinder);
        }

        return null;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public User getCreator() {
        return creator;
    }

    @Override
    public long getDueTime() {
        return dueTime;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TodoImpl.class != o.getClass()) return false;
        TodoImpl todo = (TodoImpl) o;
        // Two wrappers are equal exactly when their wrapped items are equal, which matches
        // hashCode below.
        return this.absTodo.equals(todo.absTodo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type marker: 0 for a task, 1 for any other todo item
        if (absTodo instanceof Task) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }

        // createFromParcel reads these back in order: the marker int, then the id, then the object
        // id.
        dest.writeString(absTodo.getId());
        dest.writeString(absTodo.getObjectId());
    }

    @Override
    public int hashCode() {
        // Hashing one element gives 31 plus the wrapped item's hash. For example, an item hash of
        // 10 yields 41.
        return Objects.hash(absTodo);
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public String toString() {
        return "Todo{" +
                "mCreator=" + creator +
                ", mAssignee=" + assignee +
                ", mTitle='" + title + '\'' +
                ", mDueDate=" + dueTime +
                ", mCreateDate=" + createdTime +
                ", mChat=" + absTodo.getTitle() +
                ", mFlag=" + flagged +
                ", mCompleted=" + completed +
                '}';
    }

    public static final Parcelable.Creator<TodoImpl> CREATOR = new Parcelable.Creator<TodoImpl>() {
        @Override
        public TodoImpl createFromParcel(Parcel source) {
            // Any marker other than 0 produces an ActionItem2, not only 1.
            int type = source.readInt();
            String id = source.readString();
            // This second string is the object id written by writeToParcel and is passed to
            // setObjectId below.
            String name = source.readString();
            TodoItem binder_Todo = null;
            if (type == 0) {
                binder_Todo = new Task();
            } else {
                binder_Todo = new ActionItem2();
            }

            binder_Todo.setEntityId(id);
            binder_Todo.setObjectId(name);

            return new TodoImpl(binder_Todo);
        }

        @Override
        public TodoImpl[] newArray(int size) {
            return new TodoImpl[size];
        }
    };
}
