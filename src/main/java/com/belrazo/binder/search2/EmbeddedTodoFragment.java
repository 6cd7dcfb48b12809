/*
 * A to-do list fragment for embedding inside another screen. It inflates its own layout and fills
 * an action bar stub with a "My To-Dos" title and a left text button that pops the fragment
 * manager's back stack. The base class's view setup runs only after that action bar is in place.
 */
package com.belrazo.binder.search2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.ui.todo.BaseTodoFragment;
import com.belrazo.common.framework.R;

public class EmbeddedTodoFragment extends BaseTodoFragment {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            isHostedInMyTodos();
        }
    }

    /**
     * Only pops the fragment back stack, so the left button returns to whatever screen added this
     * fragment.
     */
    private void isHostedInMyTodos() {
        getFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in the base class field as well as returned, so base class code can
        // reach the inflated layout.
        mRootView = inflater.inflate(R.layout.fragment_embed_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackgroundResource(R.color.middlegray);

        ViewStub viewStub = (ViewStub) view.findViewById(R.id.stub_actionbar);
        View actionBar = viewStub.inflate();
        actionBar.findViewById(R.id.btn_left_text).setOnClickListener(this);
        TextView titleView = (TextView) actionBar.findViewById(R.id.tv_title);
        titleView.setText(R.string.My_To_Dos);

        // Called last, so the base class runs its setup on a view tree that already holds the
        // inflated action bar.
        super.onViewCreated(view, savedInstanceState);
    }
}
