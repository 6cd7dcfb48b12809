package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.flow.attachments.TodoDetailsFragment;
import com.belrazo.binder.ui.vo.SessionVO;
import com.belrazo.binder.ui.vo.TodoVO;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class TodoControllerImpl implements TodoController {

    private static final String TAG = TodoControllerImpl.class.getSimpleName();

    private final Todo todo;

    public TodoControllerImpl(Todo todo) {
        this.todo = todo;
        ActionListenerManager
                .getInstance()
                .putObject(todo.getChat().getId(), TodoController.class.getSimpleName(), this);
    }


    private Fragment createBinderTodoFragment(Task binderTodo) {
        Bundle bundle = new Bundle();
        SessionVO sessionVO = new SessionVO();
        sessionVO.setTask(binderTodo);

        // The Parceler-wrapped SessionVO is stored under the "BinderTodoVO" key.
        bundle.putParcelable("BinderTodoVO", Parcels.wrap(sessionVO));
        Fragment fragment = new TodoDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void cleanup() {
        // Uses the same chat id and name pair as the constructor, so it removes exactly the entry
        // registered there.
        ActionListenerManager.getInstance().removeObject(todo.getChat().getId(), TodoController.class.getSimpleName());
    }

    @Override
    public Fragment createTodoDetailFragment(TodoController.TodoDetailActionListener actionListener) {
        Log.i(TAG, "createTodoDetailFragment() called with actionListener = {}", actionListener);
        if (todo == null) {
            return null;
        }

        TodoItem binderObject = ((TodoImpl) todo).getAbsTodo();

        if (binderObject instanceof Task) {
            return createBinderTodoFragment((Task) binderObject);
        } else {
            return createFlowFragment((ActionItem2) binderObject);
        }

    }

    private Fragment createFlowFragment(ActionItem2 todo) {
        Log.i(TAG, "navigateToFlow");
        if (todo == null) {
            Log.w(TAG, "navigateToFlow: no binder flow object!");
            return null;
        }

        // Base object types other than 0 and 40 leave cls null, and no fragment
        // is created for them.
        String cls = null;

        // the detail fragment depends on the flow's base object type
        switch (todo.getBaseObjectType()) {
            case 0:
                cls = com.belrazo.binder.ui.flow.todo.TodoDetailsFragment.class.getName();
                break;
            case 40:
                cls = TodoDetailsFragment.class.getName();
                break;
        }

        if (cls == null) {
            Log.w(TAG, "navigateToFlow: unsupported base object type {}", todo.getBaseObjectType());
            return null;
        }

        Bundle bundle = new Bundle();
        TodoVO todoVO = new TodoVO();
        todoVO.setActionItem(todo);
        bundle.putBoolean("arg_flow_detail_show_keyboard", false);
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(todoVO));
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        // Creates the fragment by class name using the app context, with the bundle set as its
        // arguments.
        return Fragment.instantiate(BinderSdkController.getAppContext(), cls, bundle);
    }
}
