package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * <p>SDK My Favorites controller</p>
 * <p>With a {@link MyFavoritesController} instance, you can create fragment by calling
 * {@link MyFavoritesController#createMyFavoritesFragment()}</p>
 */
public interface MyFavoritesController extends BaseController {

    /**
     * Creates a My Favorites fragment instance to display
     *
     * @return
     */
    Fragment createMyFavoritesFragment();

    /**
     * Set the {@link ActionListener<FeedData>} listener for open favorite feed event.
     *
     * @param listener for open favorite event.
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
