package com.belrazo.binder.model.entity;

import java.util.List;

public class Project extends EntityBase {

    public List<String> getTasks() {
        // Returns the stored list of task ids as given, possibly null.
        List<String> tasks = super.getList("tasks");
        return tasks;
    }

    public String getName() {
        String name = super.getString("name");
        return name;
    }

}
