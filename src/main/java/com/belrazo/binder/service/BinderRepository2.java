package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

/**
 * The feeds of one binder: paging, subscription updates and the requests that change them.
 */
public interface BinderRepository2 {
    void cleanup();

    void loadArchivedBinders(Callback<Collection<Feed>> callback);

    void setBinderListener(Binder2 board, BinderListener listener);

    void loadBindersPaged(Long feedId, Integer prevCount, Integer nextCount, Callback<Collection<Feed>> callback);

    void removeBinderPages(String text, String richText, List<String> mentionIds, Callback<Void> callback);

    void setBinderHidden(Feed feed, boolean hidden, Callback<Void> callback);

    void loadBinders(Callback<Collection<Feed>> callback);

    Feed getBinderById(String filePath);

    void uploadPage(Feed feed, String filePath, long duration, String name, Callback<Void> callback);

    void uploadPageWithOwner(Feed feed, String filePath, long duration, String name, EntityBase owner, Callback<Void> callback);

    void sharePages(String text, String richText, List<String> mentionIds, EntityBase owner, Callback<Void> callback);

    void getBinderLink(Feed feed, Callback<String> callback);

    void createPages(Feed feed, String text, String richText, List<String> mentionIds, Callback<Void> callback);

    void renameBinder(String text, String richText, Callback<Void> callback);

    void setBinderLocked(Feed feed, boolean favorite, Callback<Void> callback);

    void setBinderStatus(Feed feed, int status, Callback<Void> callback);

    void fetchBinderShare(String title, String description, List<String> mentionIds, Callback<Task> callback);

    void deleteBinder(Feed feed, Callback<Void> callback);

    void inviteMember(Feed feed, UserBinder dstBinder, Folder3 folder, String newFileName, Callback<Void> callback);

    void updateBinderDetails(BinderItem2 comment, Callback<Void> callback);

    interface BinderListener {
        void onBindersAdded(List<Feed> feeds);

        void onBindersUpdated(List<Feed> feeds);

        void onBindersRemoved(List<Feed> feeds);

        void onReset();
    }

    class NoOpBinderListener implements BinderListener {
        @Override
        public void onBindersAdded(List<Feed> feeds) {
        }

        @Override
        public void onBindersUpdated(List<Feed> feeds) {
        }

        @Override
        public void onBindersRemoved(List<Feed> feeds) {
        }

        @Override
        public void onReset() {
        }
    }
}
