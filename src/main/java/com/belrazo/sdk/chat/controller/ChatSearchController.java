package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

/**
 * A controller that makes the fragment for searching within a chat.
 */
public interface ChatSearchController extends BaseSearchController {
    /**
     * Creates a chat search fragment instance to display the chat search interface
     *
     * @return
     */
    Fragment createSearchFragment();
}
