package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * <p> SDK Mentions controller </p>
 * <p> Mentions Controller provides the function to show feeds that specially mentioned the current
 * user <p>
 */
public interface MentionsController extends BaseController {
    /**
     * Creates a Mentions fragment instance to display
     *
     * @return
     */
    Fragment createMentionsFragment();

    /**
     * Set the {@link ActionListener<FeedData>} listener for open mentions feed event.
     *
     * @param listener for open mentions event.
     */
    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    /**
     * Set the {@link EventListener <java.lang.Long>} listener for before message history
     * start.
     *
     * @param listener
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);
}
