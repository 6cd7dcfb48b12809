/*
 * Produces the my to-dos screen as a new BaseTodoFragment whose "entity" argument is a parceled
 * MemberVO built from the current profile settings, and holds the listener for opening a to-do.
 * The instance is registered in ActionListenerManager under "MyTodosController" from construction
 * until cleanup, which also clears the listener.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.todo.BaseTodoFragment;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.parceler.Parcels;

public class MyTodosControllerImpl implements MyTodosController
{
    /**
     * Null until set; the setter replaces it and cleanup clears it.
     */
    private ActionListener<Todo> openTodoActionListener;

    public MyTodosControllerImpl()
    {
        ActionListenerManager.getInstance().putObject(null, "MyTodosController", this);
    }

    @Override
    public void cleanup()
    {
        setOpenTodoActionListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MyTodosController");
    }

    @Override
    public Fragment createMyTodosFragment()
    {
        EntityBase entity = InteractorFactory.getInstance().makeMyProfileInteractor().getSettings();
        IdTitlePair p = new MemberVO();
        // The title is taken from getId() and the id from getObjectId(); settings are read again
        // on every call.
        p.setTitle(entity.getId());
        p.setId(entity.getObjectId());
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(p));
        Fragment f = new BaseTodoFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener)
    {
        this.openTodoActionListener = listener;
    }

    public ActionListener<Todo> getOpenTodoActionListener()
    {
        return openTodoActionListener;
    }
}
