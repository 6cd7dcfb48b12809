/*
 * Exposes a project's task list and name, each read by key.
 */
package com.belrazo.binder.model.entity;

import java.util.List;

public class Project extends EntityBase {

    public List<String> getTasks() {
        return super.getList("tasks");
    }

    public String getName() {
        return super.getString("name");
    }

}
