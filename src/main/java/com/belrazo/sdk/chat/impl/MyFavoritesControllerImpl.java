/*
 * Produces the favorites screen as a new FavoriteListFragment and keeps the open-feed and
 * message-history-beyond-permission listeners. Construction registers the instance in
 * ActionListenerManager under "MyFavoritesController"; cleanup clears both listeners and removes
 * that key. Each fragment gets an "entity" argument holding a parceled MemberVO built from the
 * profile settings read at that moment.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.pinfavorite.FavoriteListFragment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class MyFavoritesControllerImpl implements MyFavoritesController
{
    private static final String TAG = MyFavoritesControllerImpl.class.getSimpleName();

    /**
     * Replaced by its setter and cleared to null by cleanup; exposed through a public getter.
     */
    private ActionListener<FeedData> openFeedActionListener;

    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    public MyFavoritesControllerImpl()
    {
        ActionListenerManager.getInstance().putObject(null, "MyFavoritesController", this);

    }

    @Override
    public void cleanup()
    {
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        // The key must match the one used in the constructor, or the registration would remain.
        ActionListenerManager.getInstance().removeObject(null, "MyFavoritesController");
    }

    @Override
    public Fragment createMyFavoritesFragment()
    {
        Log.i(TAG, "Create Mentions Fragment...");

        Fragment mentionFrag = new FavoriteListFragment();


        // getSettings() is read on each call, so a later call sees updated profile data.
        EntityBase entity = InteractorFactory.getInstance().makeMyProfileInteractor().getSettings();
        Bundle args = new Bundle();
        IdTitlePair p = new MemberVO();
        // Same mapping as the mentions controller: the title from getId(), the id from
        // getObjectId().
        p.setTitle(entity.getId());
        p.setId(entity.getObjectId());
        args.putParcelable("entity", Parcels.wrap(p));
        mentionFrag.setArguments(args);

        return mentionFrag;
    }

    public ActionListener<FeedData> getOpenFeedActionListener()
    {
        return openFeedActionListener;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener()
    {
        return messageHistoryBeyondPermissionEventListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.messageHistoryBeyondPermissionEventListener = listener;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> listener)
    {
        this.openFeedActionListener = listener;
    }
}
