package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ListLoader;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyTodoRepoImpl extends BaseToDoRepo implements MyTodoRepo
{
    private static final String TAG = MyTodoRepoImpl.class.getSimpleName();

    static String getLogTag() { return TAG; }

    @Override
    public List<Todo> getAssignToMeTodos()
    {
        Log.i(TAG, "getAssignToMeTodos() called");
        final List<Todo> todos = new ArrayList<>();

        // The interactor is obtained on every call and reset before loadItems.
        ListLoader listLoader = InteractorFactory.getInstance().makeMyTodoListInteractor();
        listLoader.reset();
        listLoader.loadItems(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> result) {
                // Appends to the same list object that the method returns; result must be
                // non-null, since the loop iterates it directly.
                for (TodoItem todoItem : result) {
                    todos.add(new TodoImpl(todoItem));
                }
            }
            @Override
            public void onError(int errorCode, String message) {
                // Errors are only logged; the list comes back without those items and no error
                // reaches the caller.
                Log.e(getLogTag(), "getAssignToMeTodos: onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
        Log.i(TAG, "getAssignToMeTodos() returned: " + todos);
        return todos;
    }
}
