package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;

import java.util.List;

public interface CollectionService {
    public interface ListListener {
        void onItemsLoaded(final List<TodoItem> items);

        void onItemsUpdated(final List<TodoItem> items);

        void onItemsRemoved(final List<TodoItem> items);
    }

    /**
     * Binds the listener to the given binder's items.
     */
    void setListener(Binder2 binder, ListListener listener);

    void loadItems(final Callback<List<TodoItem>> callback);

    void refreshItems(final Callback<List<TodoItem>> callback);

    /**
     * dueDate is passed as a list of strings.
     */
    void createItem(String todoId, String name, List<String> dueDate, Callback<Task> callback);

    void moveItem(TodoItem entity, TodoItem overTask, Callback<Void> callback);

    void cleanup();
}
