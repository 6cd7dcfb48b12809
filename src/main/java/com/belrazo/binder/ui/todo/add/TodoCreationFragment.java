package com.belrazo.binder.ui.todo.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.event.ActionEvent;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.common.framework.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class TodoCreationFragment extends PresenterFragment<TodoCreationPresenter> implements TodoCreationView {
    /**
     * The binder currently shown. It is replaced whenever an ActionEvent arrives.
     */
    private UserBinder binder;

    private TextView addTodoView;
    private TextView sortByView;
    /**
     * Stored until onViewCreated hands it to the sort view.
     */
    private View.OnClickListener sortClickListener;

    /**
     * Detaches and cleans up the old presenter first, so its models stop calling back into this
     * view. The arguments are then rewritten so the next add-to-do launch forwards the new binder.
     * The new presenter is attached at once, unlike the first one, which waits for onViewCreated.
     */
    private void reloadBinder(UserBinder binder) {
        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
            presenter = null;
        }
        this.binder = binder;

        if (getArguments() != null) {
            getArguments().putParcelable("UserBinderVO", Parcels.wrap(BinderVO.fromBinder(binder)));
        }
        presenter = new TodoCreationPresenterImpl();
        presenter.bindModel(binder);
        presenter.attachView(this);
    }

    /**
     * Read only once, in onViewCreated, so it must be set before the view is created to take
     * effect.
     */
    public void setSortClickListener(View.OnClickListener sortClickListener) {
        this.sortClickListener = sortClickListener;
    }

    @Override
    public void onTodosChanged() {
        updateAddTodoVisibility();
    }

    @Override
    public void updateAddTodoVisibility() {
        // Hidden both when there is no presenter and when isBinderValid returns false; visible
        // only when both checks pass.
        addTodoView.setVisibility(presenter == null || !presenter.isBinderValid() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must exist and hold a wrapped BinderVO under "UserBinderVO", or this line
        // throws.
        binder = ((BinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toBinder();
        presenter = new TodoCreationPresenterImpl();
        presenter.bindModel(binder);
        // Paired with the unregister in onDestroy, so ActionEvents reach this fragment for its
        // whole created lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_creation, container, false);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView = (ViewGroup) view.findViewById(R.id.layout_todo_creation_root);
        sortByView = (TextView) view.findViewById(R.id.tv_sort_by);
        addTodoView = (TextView) view.findViewById(R.id.tv_add_todo);

        addTodoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // Copies every fragment argument, including the current wrapped binder, into the
                // arguments for the new screen.
                args.putAll(getArguments());

                ToastUtil.startStackActivityWithTag(getActivity(), MXStackActivity.class, AddTodoFragment.class.getName(), args, AddTodoFragment.TAG);
            }
        });

        // May be null if no listener was set before this point.
        sortByView.setOnClickListener(sortClickListener);

        // The presenter was bound in onCreate. Attaching it here, after the views exist, starts
        // its binder subscription.
        presenter.attachView(this);
    }

    @Subscribe
    public void processEvents(ActionEvent event) {
        // Runs for every ActionEvent posted on the default bus, whatever binder it carries.
        reloadBinder(event.getEntity());
    }
}
