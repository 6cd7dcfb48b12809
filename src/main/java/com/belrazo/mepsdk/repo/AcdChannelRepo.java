/*
 * Exposes the ACD channel list through BaseRepo by wrapping a ReferenceSource interactor that is
 * created lazily and shared by reads and subscriptions. getList turns the interactor's
 * asynchronous refresh into a blocking call. setOnChangedListener subscribes under the current org
 * id and forwards added, updated and removed batches as created, updated and deleted. cleanup
 * releases the interactor and drops the reference, so the next call builds a fresh one.
 */
package com.belrazo.mepsdk.repo;

import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.ReferenceSource;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AcdChannelRepo implements BaseRepo<BinderItem> {
    private static final String TAG = "MEPACDChannelRepo";
    private ReferenceSource interactor;

    /**
     * Builds the interactor on first use or after cleanup; getList and setOnChangedListener both
     * call this first.
     */
    private void ensureInteractor() {
        if (interactor == null) {
            interactor = InteractorFactory.getInstance().makeACDChannelListInteractor();
        }
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public List<BinderItem> getList() {
        ensureInteractor();

        // Blocks the caller for at most 500 ms. An error gives an empty list, while a timeout or
        // interrupt before either callback has run returns null.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<List<BinderItem>> result = new AtomicReference<>();
        interactor.refresh(new Callback<List<BinderItem>>() {
            @Override
            public void onCompleted(List<BinderItem> items) {
                result.set(items);
                latch.countDown();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                result.set(new ArrayList<BinderItem>());
                latch.countDown();
            }
        });

        try {
            latch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getList: {}", result.get());
        return result.get();
    }

    @Override
    public void setOnChangedListener(final OnRepoChangedListener<BinderItem> changedListener) {
        Log.i(TAG, "setOnChangedListener: {}", changedListener);
        ensureInteractor();
        if (changedListener != null) {
            interactor.subscribe(MyProfileInteractorImpl.getInstance().getOrgId(), new ReferenceSource.ChangeListener() {
                @Override
                public void onAdded(List<BinderItem> added) {
                    if (changedListener != null) {
                        changedListener.onCreated(added);
                    }
                }

                @Override
                public void onUpdated(List<BinderItem> updated) {
                    if (changedListener != null) {
                        changedListener.onUpdated(updated);
                    }
                }

                @Override
                public void onRemoved(List<BinderItem> removed) {
                    if (changedListener != null) {
                        changedListener.onDeleted(removed);
                    }
                }
            });
            interactor.fetchAll(null);
        } else {
            interactor.cleanup();
        }
    }
}
