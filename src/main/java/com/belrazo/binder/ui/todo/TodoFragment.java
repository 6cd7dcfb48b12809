/*
 * Combines a to-do list and a to-do creation child fragment in one layout, each in its own
 * container and both given this fragment's own arguments. On first creation both are added; after
 * a restore both are found again by container id. The creation fragment's sort clicks are then
 * routed to the list fragment, so sorting chosen in the creation panel is handled by the list.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.todo.add.TodoCreationFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.common.framework.R;

public class TodoFragment extends BaseFragment {

    private TodoListFragment todoListFragment;
    private TodoCreationFragment todoCreationFragment;

    /**
     * Returns null until onViewCreated has run.
     */
    public TodoListFragment getTodoListFragment() {
        return todoListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adding only when there is no saved state avoids duplicating the children that the child
        // fragment manager re-creates on restore.
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtils.addFragmentWithBundle(getChildFragmentManager(), todoListFragment,
                    getArguments(), R.id.todo_list_container);

            todoCreationFragment = new TodoCreationFragment();
            FragmentUtils.addFragmentWithBundle(getChildFragmentManager(), todoCreationFragment,
                    getArguments(), R.id.todo_creation_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtils.findFragmentById(
                    getChildFragmentManager(), R.id.todo_list_container);

            todoCreationFragment = (TodoCreationFragment) FragmentUtils.findFragmentById(
                    getChildFragmentManager(), R.id.todo_creation_container);
        }

        // The listener is reattached on every view creation, because a restored creation fragment
        // is a new instance without it.
        if (todoCreationFragment != null) {
            todoCreationFragment.setSortClickListener(todoListFragment);
        }
    }

}
