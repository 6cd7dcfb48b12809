/*
 * Converts between a Task entity and a BinderFlowVO, keeping object id in id and getId() in title.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Task;

public class TodoVO extends BinderFlowVO {

    public void setTodo(Task todo) {
        setId(todo.getObjectId());
        setTitle(todo.getId());
    }

    public Task getTodo() {
        Task todo = new Task();
        todo.setObjectId(getId());
        todo.setEntityId(getTitle());
        return todo;
    }
}
