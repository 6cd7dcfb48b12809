package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Task extends TodoItem {

    @Override
    public boolean equals(Object o) {
        // Equality rests on the base comparison only; completion state alone does not make two
        // tasks equal.
        return super.equals(o);
    }

    @Override
    public String getTitle(){
        // The title is taken from the binder_id property.
        return super.getString("binder_id");
    }

    @Override
    public int getPriority(){
        // comment_count is narrowed from long to int, so values beyond the int range wrap.
        return (int)super.getLong("comment_count");
    }

    @Override
    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    @Override
    public long getDueTime() {
        return super.getLong("due_date");
    }

    @Override
    public List<FileList> getAttachments() {

        List<FileList> fileLists = new ArrayList<FileList>();
        ArrayList<String> todoRefs = super.getList("todo_references");
        if (todoRefs != null) {
            for (String refId : todoRefs) {
                FileList fileList = new FileList();
                fileList.setEntityId(refId);
                fileList.setObjectId(objectId);
                List<EntityBase> files = fileList.getFiles();
                if (!fileList.isOriginalFileDeleted() && files != null && !files.isEmpty()) {
                    fileLists.add(fileList);
                }
            }
        }

        return fileLists;
    }

    public Feed getBaseObjectFeed() {
        String commentId = super.getString("base_object_feed");
        if (!StringUtils.isEmpty(commentId)) {
            if (detail == null || !StringUtils.equals(commentId, detail.getId())) {
                detail = new Feed();
                detail.setEntityId(commentId);
                detail.setObjectId(objectId);
            }
        } else {
            // An empty feed id drops any cached Feed, and the method returns null.
            detail = null;
        }

        return detail;
    }

    public boolean isDeleted(){
        return super.getBoolean("is_deleted");
    }

    public boolean isPriority() {
        return super.getBoolean("is_priority");
    }
}
