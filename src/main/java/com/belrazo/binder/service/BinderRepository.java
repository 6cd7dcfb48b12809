/*
 * Defines a repository for one binder's content. Every operation is asynchronous and reports back
 * through a Callback, most of them with no value. The nested listener interface carries pushed
 * changes: connection state, a reset, and batches of FileList items and Feed members that were
 * added, removed or updated.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface BinderRepository {

    /**
     * Pushed notifications. Item changes arrive as FileList batches and member changes as Feed
     * batches, one list per event.
     */
    public interface BinderEventListener {
        void onConnected();

        void onDisconnected();

        void onItemsAdded(List<FileList> items);

        void onItemsRemoved(List<FileList> items);

        void onItemsUpdated(List<FileList> items);

        void onMembersAdded(List<Feed> members);

        void onMembersRemoved(List<Feed> members);

        void onMembersUpdated(List<Feed> members);

        void onReset();
    }

    /**
     * Adds several entities in one call, reporting a single completion or error for the whole
     * batch.
     */
    void addEntities(List<EntityBase> contents, Callback<Void> callback);

    void cleanup();

    void createBinder(String text, List<String> mentionedUserIds, String fileName, long duration, Callback<BinderItem2> callback);

    void deleteItem(long timestamp, Callback<Void> callback);

    void fetchFeedItems(Callback<List<FileList>> callback);

    void fetchMembers(Callback<List<Feed>> callback);

    void inviteMembers(BinderItem2 comment, String text, List<String> mentionedUserIds, Callback<Void> callback);

    void leaveBinder(String name, Callback<Void> callback);

    void refreshBinders(Callback<Void> callback);

    /**
     * Binds a Task to the listener that receives pushed changes.
     */
    void registerListener(Task task, BinderEventListener binderEventListener);

    void removeBinder(String note, Callback<Void> callback);

    void restoreItem(long reminderTime, Callback<Void> callback);

    void setBinderFlag(String note, boolean suppress, Callback<Void> callback);

    void setEnabled(boolean complete, Callback<Void> callback);

    void setItemState(long dueDate, boolean suppress, Callback<Void> callback);

    void setMuted(boolean favorite, Callback<Void> callback);

    void setUserFlag(User2 member, boolean suppress, Callback<Void> callback);

    void updateBinder(BinderItem2 binderItem2, Callback<Void> callback);

    void updateBoard(UserBinder userBinder, Callback<Void> callback);

    void updateFeedItem(FileList fileList, Callback<Void> callback);

    void updateUser(User2 user2, Callback<Void> callback);
}
