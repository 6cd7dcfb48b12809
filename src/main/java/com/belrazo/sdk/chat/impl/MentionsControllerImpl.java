/*
 * Produces the mentions screen and holds the listeners for opening a feed and for message history
 * beyond permission. The instance is registered in ActionListenerManager under
 * "MentionsController" from construction until cleanup, which also clears both listeners. Each
 * call to createMentionsFragment reads the current profile settings and passes them to a new
 * MentionsFragment as a parceled MemberVO under the "entity" argument key.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.pinfavorite.MentionsFragment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class MentionsControllerImpl implements MentionsController
{
    private static final String TAG = MentionsControllerImpl.class.getSimpleName();

    /**
     * Both listeners stay null until set; passing null to a setter clears one.
     */
    private ActionListener<FeedData> openFeedActionListener;

    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    public MentionsControllerImpl()
    {
        ActionListenerManager.getInstance().putObject(null, "MentionsController", this);
    }

    @Override
    public void cleanup()
    {
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MentionsController");
    }

    @Override
    public Fragment createMentionsFragment()
    {
        Log.i(TAG, "Create Mentions Fragment...");

        Fragment mentionFrag = new MentionsFragment();

        // Settings are fetched anew on every call, so each fragment reflects the profile at
        // creation time.
        EntityBase entity = InteractorFactory.getInstance().makeMyProfileInteractor().getSettings();
        Bundle args = new Bundle();
        IdTitlePair p = new MemberVO();
        // The title takes getId() and the id takes getObjectId().
        p.setTitle(entity.getId());
        p.setId(entity.getObjectId());
        // Parcels.wrap makes the MemberVO parcelable so it fits in the Bundle.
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
