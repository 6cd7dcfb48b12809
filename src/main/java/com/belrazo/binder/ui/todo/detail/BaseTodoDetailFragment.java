package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.util.Log;

public class BaseTodoDetailFragment<P extends Presenter> extends PresenterFragment<P> {
    private static final String TAG = BaseTodoDetailFragment.class.getSimpleName();

    protected String todoId;
    protected String todoObjectId;
    protected String binderId;
    protected Task todo;
    protected Binder2 binder;

    protected boolean canWrite;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be attached before onCreate runs, and a key left out by the caller gives
        // a null id.
        todoId = getArguments().getString("todo_id");
        todoObjectId = getArguments().getString("todo_object_id");
        binderId = getArguments().getString("binder_id");
        todo = new Task();
        todo.setEntityId(todoId);
        todo.setObjectId(todoObjectId);
        binder = new Binder2();
        binder.setObjectId(binderId);
        // canWrite is the result of ConversationUtils.isAccessRestrictedBinder on a Binder2 that
        // holds only binderId.
        canWrite = ConversationUtils.isAccessRestrictedBinder(binder);
        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}",
                todoId, todoObjectId, binderId, canWrite);
    }

}
