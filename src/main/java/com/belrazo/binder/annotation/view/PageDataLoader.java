/*
 * Loads the member feeds of one page entity and forwards member changes to a single DataListener.
 * setEntity builds a Binder2 carrying the entity's object id and wraps it in a BinderServiceImpl.
 * attachListener then fetches an ActionItem2 through that service. A non-null result opens a
 * FlowServiceImpl file session with this object as both its sync and its member listener. Member
 * additions and removals reported by that session go to whatever listener is attached at that
 * moment; sync, file and fetch-error callbacks do nothing. cleanup releases both services.
 */
package com.belrazo.binder.annotation.view;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.service.FlowServiceImpl;

import java.util.List;

/**
 * Page data loader
 */

public class PageDataLoader implements PageController, FileService.SyncListener, FileService.MemberListener {
    /**
     * Created only in setEntity; while it is null, attachListener stores the listener but fetches
     * nothing.
     */
    private BinderApi binderApi;
    private Binder2 binder;
    private EntityBase pageEntity;
    private DataListener pageDataListener;
    private FileService contentLoader;

    @Override
    public void detachListener() {
        pageDataListener = null;
    }

    @Override
    public void cleanup() {
        // Fields are nulled after release, so a repeated cleanup call is a no-op.
        if (binderApi != null) {
            binderApi.cleanup();
            binderApi = null;
        }

        if (contentLoader != null) {
            contentLoader.cleanup();
            contentLoader = null;
        }
    }

    @Override
    public void onSyncStarted() {
    }

    @Override
    public void onSyncCompleted() {
    }

    @Override
    public void onSyncFailed() {

    }

    @Override
    public void onMembersAdded(List<Feed> added) {
        //reload page
        if (pageDataListener != null) {
            // Added members go to onPageItemsUpdated and removed ones to onPageItemsLoaded; after
            // detachListener both are dropped.
            pageDataListener.onPageItemsUpdated(added);
        }
    }

    @Override
    public void onMembersRemoved(List<Feed> removed) {
        //reload all
        if (pageDataListener != null) {
            pageDataListener.onPageItemsLoaded(removed);
        }
    }

    @Override
    public void onFilesAdded(List<ReferenceFiles> added) {

    }

    @Override
    public void onFilesRemoved(List<ReferenceFiles> removed) {

    }

    @Override
    public void onMembersUpdated(List<Feed> feeds2) {
    }

    @Override
    public void setEntity(EntityBase pageEntity) {
        this.pageEntity = pageEntity;
        binder = new Binder2();
        // Precondition: pageEntity is non-null, since its object id is read here.
        binder.setObjectId(pageEntity.getObjectId());
        binderApi = new BinderServiceImpl(binder);
    }

    @Override
    public void attachListener(DataListener listener) {
        pageDataListener = listener;
        if (binderApi != null) {
            //create session and get items
            binderApi.fetchFlow(pageEntity, new Callback<ActionItem2>() {
                @Override
                public void onCompleted(ActionItem2 actionItem2) {
                    if (actionItem2 != null) {
                        loadContent(actionItem2);
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    private void loadContent(ActionItem2 actionItem2) {
        // A second completed fetch would otherwise leave the earlier session open and still
        // calling back into this object.
        if (contentLoader != null) {
            contentLoader.cleanup();
            contentLoader = null;
        }

        contentLoader = new FlowServiceImpl();

        contentLoader.openFileSession(actionItem2, this, this, null, null);
        contentLoader.listMembers(new Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> list) {
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    public void onFilesUpdated2(List<ReferenceFiles> files) {
    }

}
