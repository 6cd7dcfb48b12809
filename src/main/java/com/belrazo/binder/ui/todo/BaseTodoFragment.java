package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.search2.SearchFragment;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.flow.attachments.TodoDetailsFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.SessionVO;
import com.belrazo.binder.ui.vo.TodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class BaseTodoFragment extends BaseFragment implements View.OnClickListener,
        BaseActivity.BackPressHandler, TodoDetailFragment.TodoChangeListener, ActionBarProvider {
    /**
     * Child list fragment. It is created on first creation and found by container id after a
     * restore, so the detail listener is attached again every time the view is created.
     */
    private TodoListFragment todoListFragment;
    private ActionBarView actionBar;
    /**
     * Ids of the to-do left open. They are written to the saved state only when both are
     * non-empty, and handleBackPress clears them.
     */
    private String openObjectId;
    private String openItemId;
    /**
     * Resolved by name from ActionListenerManager in onViewCreated. It may be null, and every use
     * checks for that first.
     */
    private MyTodosControllerImpl myTodosController;
    private GlobalSearchControllerImpl globalSearchController;

    private boolean isHostedInMyTodos() {
        return getActivity() instanceof MyTodoActivity ||
                getParentFragment() instanceof SearchFragment;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isFirstCreate) {
        // Applies the same title, hidden right text and back title that onViewCreated sets
        // directly on an action bar found in the layout.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBar) {
                actionBar.setTitle(R.string.My_To_Dos);
                actionBar.hideRightText();
                actionBar.setLeftBackTitle(R.string.Back);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in mRootView, the field inherited from BaseFragment, as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        // The layout need not contain an action bar, so all setup of it is skipped when the lookup
        // returns null.
        if (actionBar != null) {
            actionBar.hideRightText();
            actionBar.showLeftText();
            actionBar.setTitle(R.string.My_To_Dos);
            actionBar.setLeftBackTitle(R.string.Back);
            // onClick switches on the clicked view's id, so only btn_left_text has an effect.
            actionBar.setOnClickListener(this);
        }
        // The saved state decides whether the child list fragment is created or recovered.
        setupTodoList(savedInstanceState);

        if (!TextUtils.isEmpty(openObjectId) && !TextUtils.isEmpty(openItemId)) {
            EntityBase item = new Task();
            item.setObjectId(openObjectId);
            item.setEntityId(openItemId);
        }
        // A registered object that is not of the cast type makes this throw ClassCastException. A
        // missing one leaves the field null.
        globalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance()
                .getObject(null, "GlobalSearchController");
        myTodosController = (MyTodosControllerImpl) ActionListenerManager.getInstance().getObject(
                null,
                "MyTodosController");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either both ids are written or neither is, so onCreate later reads both or gets null for
        // both.
        if (!TextUtils.isEmpty(openItemId) && !TextUtils.isEmpty(openObjectId)) {
            outState.putString("open_todo_itemId_key", openItemId);
            outState.putString("open_todo_objectId_key", openObjectId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_text:
                ViewUtils.finishStackActivity(getActivity());
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the same two keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            openItemId = savedInstanceState.getString("open_todo_itemId_key");
            openObjectId = savedInstanceState.getString("open_todo_objectId_key");
        }
    }

    /**
     * Sets up the to-do list fragment.
     */
    private void setupTodoList(Bundle savedInstanceState) {
        // After a restore the child fragment manager has already re-created the list fragment, so
        // adding a new one would put a second copy into the container.
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtils.addFragmentWithBundle(getChildFragmentManager(), todoListFragment, null,
                    R.id.todo_list_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtils.findFragmentById(
                    getChildFragmentManager(), R.id.todo_list_container);
        }
        todoListFragment.setDetailListener(this);
    }

    @Override
    public boolean handleBackPress() {
        // Clearing the ids keeps them out of the next saved state. Returning false lets
        // MyTodoActivity continue with the default back handling.
        openObjectId = null;
        openItemId = null;
        return false;
    }

    @Override
    public void onTodoChanged(TodoItem todo, boolean updated) {
        if (isHostedInMyTodos()) {
            if (globalSearchController != null &&
                    globalSearchController.getOpenTodoActionListener() != null) {
                globalSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
                return;
            }
        }
        if (myTodosController != null &&
                myTodosController.getOpenTodoActionListener() != null) {
            myTodosController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
            return;
        }
        // App key of the business server's provider, compared below to decide whether in-app
        // screens may open.
        String me = BinderSdkController.getInstance().getBizServerFactory().getProvider().getAppKey();
        // When the provider name is "Belrazo SDK", in-app screens are never opened and the tap is
        // dropped.
        if ("Belrazo SDK".equals(me)) {
            return;
        }
        if (todo instanceof Task) {
            openTodoDetail((Task) todo);
        } else {
            openBinderFlow((ActionItem2) todo);
        }
    }

    private void openBinderFlow(ActionItem2 flow) {
        Bundle bundle = new Bundle();
        TodoVO todoVO = new TodoVO();
        todoVO.setFlow(flow);
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(todoVO));
        // Navigation uses only the flow itself. The bundle built above is not passed to this call.
        NavigationHelper.navigateToFlowWithBinderName(getActivity(), flow, false, false, true);
    }

    private void openTodoDetail(Task task) {
        Bundle bundle = new Bundle();
        SessionVO todoVO = new SessionVO();
        todoVO.setTask(task);
        // The task travels wrapped by Parceler inside a SessionVO under "BinderTodoVO", together
        // with a flag to clear edit-text focus and a start-from tag.
        bundle.putParcelable("BinderTodoVO", Parcels.wrap(todoVO));
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        bundle.putInt("arg_start_from_tag", 1);
        ViewUtils.startStackActivityForResult(getActivity(), TodoDetailsFragment.REQ_CODE_TODO_DETAILS,
                NavigationHelper.getActivityClass(8),
                TodoDetailsFragment.class.getName(), bundle);
    }

}
