package com.belrazo.binder.ui.todo.detail.assignee;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;

public class AssigneeAssignFragment extends AssigneeListFragment {

    private void finishWithResult() {
        ViewUtils.finishStackActivity(getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        User2 userObject = (User2) l.getAdapter().getItem(position);
        if (userObject instanceof BoardMember) {
            // Board members for which isViewer is true are ignored, and the screen stays open.
            if (!isViewer((BoardMember) userObject)) {
                presenter.assignTo(todo, userObject);
                finishWithResult();
            }
        } else if (userObject instanceof OrgMembership) {
            presenter.assignTo(todo, userObject);
            finishWithResult();
        } else if (userObject == null) { // from No one
            presenter.assignTo(todo, null);
            finishWithResult();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            finishWithResult();
        } else if (id == R.id.btn_left_text) {
            ViewUtils.popActivity(getActivity());
        }
    }
}
