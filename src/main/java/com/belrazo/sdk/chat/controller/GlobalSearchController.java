package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

/**
 * A controller that makes the fragment for searching across everything, not one chat.
 */
public interface GlobalSearchController extends BaseSearchController {
    /**Creates a global search fragment instance to display the global search interface
     *
     * @return
     */
    Fragment createSearchFragment();
}
