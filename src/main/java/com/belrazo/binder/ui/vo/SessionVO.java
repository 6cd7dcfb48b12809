/*
 * Converts between a Task entity and a session id/title pair, keeping object id in id and getId()
 * in title.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Task;

public class SessionVO extends IdTitlePair {

    public void setTask(Task task) {
        setId(task.getObjectId());
        setTitle(task.getId());
    }

    public Task toTask() {
        Task task = new Task();
        task.setObjectId(getId());
        task.setEntityId(getTitle());
        return task;
    }
}
