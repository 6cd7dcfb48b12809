/*
 * Converts between a Task2 entity and an id/title pair, where the id holds the task's object id
 * and the title holds its getId() value.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Task2;

public class ActivityVO extends IdTitlePair {

    public void setTask(Task2 task2) {
        setId(task2.getObjectId());
        setTitle(task2.getId());
    }

    public Task2 toTask() {
        return Task2.create(getId() , getTitle());
    }
}
