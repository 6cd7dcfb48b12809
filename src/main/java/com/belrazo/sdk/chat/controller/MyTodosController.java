package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;

/**
 * <p>SDK My Todos controller</p>
 * <p>With a {@link MyTodosController} instance, you can create fragment by calling {@link
 * MyTodosController#createMyTodosFragment()} <p>
 */
public interface MyTodosController extends BaseController {

    /**
     * Creates a My Todos fragment instance to display
     *
     * @return
     */
    Fragment createMyTodosFragment();

    /**
     * Set the {@link ActionListener <Todo>} listener for open todo event.
     *
     * @param listener for open todo event.
     */
    void setOpenTodoActionListener(ActionListener<Todo> listener);
}
