package com.belrazo.binder.util;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;

public final class FlowEntityFactory {
    /**
     * Creates a single {@link TodoItem} object according the entity type
     *
     * @param entityType the entity type for flow item
     * @return single {@link TodoItem} object according the specified flow type
     */
    public static TodoItem create(String entityType) {
        if ("pure_flow_todo".equals(entityType) || "flow_todo".equals(entityType)) {
            return new ActionItem2();
        } else {
            return new Task();
        }
    }
}
