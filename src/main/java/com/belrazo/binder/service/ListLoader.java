package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.TodoItem;

import java.util.List;

public interface ListLoader {
    void loadItems(Callback<List<TodoItem>> callback);

    void reset();
}
