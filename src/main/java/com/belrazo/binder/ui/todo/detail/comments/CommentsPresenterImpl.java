package com.belrazo.binder.ui.todo.detail.comments;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CommentsPresenterImpl extends BasePresenter<CommentsView, Task> implements CommentsPresenter, BinderRepository.BinderEventListener {

    private static final String TAG = "d";

    private BinderRepository activityProvider;
    private Task binder;
    /**
     * Null until the first fetch succeeds. After that, this same list is sent to the view after
     * each change, and the adapter copies it.
     */
    private List<Feed> activities;

    private void notifyActivitiesChanged() {
        if (view != null) {
            view.showActivities(activities);
        }
    }

    /**
     * The query's object id is the task title; attachView loads the mention candidates through it.
     */
    Binder2 createActivityQuery() {
        final Binder2 q = new Binder2();
        q.setObjectId(binder.getTitle());
        return q;
    }

    BinderRepository createActivityProvider() {
        return new TodoManager();
    }


    @Override
    public void onMembersUpdated(List<Feed> updates) {
        Log.i(TAG, "onActivitiesUpdated called with: mFeeds = {}", updates);
        // Calling removeAll and then addAll replaces feeds that compare equal with their new
        // versions and moves them to the end. The order does not matter, because the adapter sorts
        // again by creation time.
        activities.removeAll(updates);
        activities.addAll(updates);
        notifyActivitiesChanged();
    }

    @Override
    public void onItemsAdded(List<FileList> feeds) {
        Log.i(TAG, "onAttachmentsCreated called with: attachments = {}", feeds);
    }

    @Override
    public void onItemsUpdated(List<FileList> feeds) {
        Log.i(TAG, "onAttachmentsUpdated called with: attachments = {}", feeds);
    }

    @Override
    public void onMembersRemoved(List<Feed> deletes) {
        Log.i(TAG, "onActivitiesDeleted called with: mFeeds = {}", deletes);
        // activities stays null until the first fetch completes; that fetch already reflects earlier deletes.
        if (activities == null) {
            return;
        }
        activities.removeAll(deletes);
        notifyActivitiesChanged();
    }

    @Override
    public void onItemsRemoved(List<FileList> feeds) {
        Log.i(TAG, "onAttachmentsDeleted called with: attachments = {}", feeds);
    }

    @Override
    public void createComment(String comment) {
        Log.i(TAG, "createComment called with: comment = {}", comment);
        // This method does not touch activities; the list changes only in the fetch callback and
        // the listener methods.
        activityProvider.createBinder(comment, null, null,
                0, newCallbackWithProgress(BinderItem2.class, TAG, false));
    }

    @Override
    public void bindModel(Task data) {
        binder = data;
        activityProvider = createActivityProvider();
        // Registers for this task's events; the feed callbacks in this class then update
        // activities.
        activityProvider.registerListener(binder, this);
    }

    @Override
    public void onMembersAdded(List<Feed> creates) {
        Log.i(TAG, "onActivitiesCreated called with: mFeeds = {}", creates);
        activities.addAll(creates);
        notifyActivitiesChanged();
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void attachView(CommentsView view) {
        super.attachView(view);
        // Progress is shown until the fetch either completes or fails.
        showProgress();
        activityProvider.fetchMembers(new Callback<List<Feed>>()
        {
            @Override
            public void onCompleted(List<Feed> response)
            {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                // A response that arrives after the view is gone is dropped. Otherwise activities
                // is created on the first success and refilled in place after that.
                if(view != null) {
                    if(activities == null)
                        activities = new ArrayList<>();
                    activities.clear();
                    activities.addAll(response);
                    notifyActivitiesChanged();
                }
            }

            @Override
            public void onError(int errorCode, String message)
            {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
        // Mention candidates are loaded right away, without waiting for the fetch, by calling
        // loadMembers(false) on the title-keyed query.
        final Binder2 query = createActivityQuery();
        final List<BoardMember> members = query.loadMembers(false);
        if(view != null) {
            view.showMentionCandidates(members);
        }
    }


    @Override
    public void onConnected() {

    }

    @Override
    public void updateComment(BinderItem2 comment, String editComment) {
        Log.i(TAG, "updateComment() called with: comment = [" + comment + "], text = [" + editComment + "]");
        // An edit is sent as inviteMembers with the comment and its new text.
        activityProvider.inviteMembers(comment, editComment, null, newCallbackWithProgress(Void.class, TAG, false));
    }

    @Override
    public void deleteComment(BinderItem2 comment) {
        Log.i(TAG, "deleteComment() called with: comment = [" + comment + "]");
        // A delete is sent as updateBinder with the comment.
        activityProvider.updateBinder(comment, newCallbackWithProgress(Void.class, TAG, false));
    }
}
