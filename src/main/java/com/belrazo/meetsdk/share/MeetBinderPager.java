/*
 * Adapts the binder pager for meetings: it installs a PagerPresenter and uses the holder from
 * FallbackHolders.getFallbackHolder() as its event bus. Token events posted there reach
 * onSubscribeEvent. registerEventBus and unregisterEventBus must be paired so the pager does not
 * stay subscribed.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.event.FallbackHolders;
import com.belrazo.binder.event.Token;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.meetsdk.presenting.PagerPresenter;

public class MeetBinderPager extends BinderPager {

    public MeetBinderPager(Context context) {
        super(context);
    }

    public MeetBinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createPresenter() {
        presenter = new PagerPresenter();
    }

    @Override
    protected void registerEventBus() {
        FallbackHolders.getFallbackHolder().register(this);
    }

    @Override
    protected void unregisterEventBus() {
        FallbackHolders.getFallbackHolder().unregister(this);
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(Token event) {
        super.onSubscribeEvent(event);
    }
}
