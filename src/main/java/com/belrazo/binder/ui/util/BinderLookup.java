/*
 * Looks up a binder item by its sequence number. It fetches the list through a freshly subscribed
 * RoutingChannelManager and blocks the caller until the refresh answers or 500 ms pass. The
 * refresh callback hands its list over through an atomic reference and releases a one-count latch.
 * The result is null when nothing matches, when the refresh reports an error (an empty list is
 * stored), or when the wait ends before any callback arrives.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.RoutingChannelManager;
import com.belrazo.binder.model.entity.BinderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class BinderLookup {

    public static BinderItem findBinderById(long binderId) {
        RoutingChannelManager channelManager = new RoutingChannelManager();
        channelManager.subscribe(MyProfileInteractorImpl.getInstance().getOrgId(), null);

        final CountDownLatch countDown = new CountDownLatch(1);
        final AtomicReference<List<BinderItem>> value = new AtomicReference<>();
        channelManager.refresh(new Callback<List<BinderItem>>() {

            @Override
            public void onCompleted(List<BinderItem> response) {
                value.set(response);
                countDown.countDown();
            }

            @Override
            public void onError(int errorCode, String message) {
                value.set(new ArrayList<BinderItem>());
                countDown.countDown();
            }
        });
        try {
            // On timeout the await simply returns false and value stays null, so the scan below is
            // skipped and null is returned.
            countDown.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<BinderItem> binderItems = value.get();
        if (binderItems != null) {
            for (BinderItem binderItem : binderItems) {
                if (binderItem.getSequence() == binderId)
                    return binderItem;
            }
        }

        return null;
    }

}
