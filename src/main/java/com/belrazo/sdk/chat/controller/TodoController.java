package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.common.BaseController;

/**
 * <p>SDK Todo controller</p>
 * <p>With a {@link TodoController} instance, you can create fragment by calling {@link
 * TodoController#createTodoDetailFragment(TodoDetailActionListener)} <p>
 */
public interface TodoController extends BaseController {
    /**
     * SDK Todo Detail action listeners
     */
    public interface TodoDetailActionListener {
        /**
         * Callback when you need to close todo detail.
         */
        void onClose();
    }

    /**
     * Creates a Todo Detail fragment instance to display
     *
     * @param actionListener to customized your actions.
     * @return
     */
    Fragment createTodoDetailFragment(TodoDetailActionListener actionListener);
}
