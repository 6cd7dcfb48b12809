/*
 * Picks an assignee and hands it back to the calling activity rather than assigning it here. A
 * board member is wrapped in a ReminderVO and an org membership in an IdTitlePairConverter, each
 * parceled under the "vo" extra with RESULT_OK. The No one row returns RESULT_OK with no data.
 * Close returns RESULT_CANCELED.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.IdTitlePairConverter;
import com.belrazo.binder.ui.vo.ReminderVO;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

/**
 * Assignee list that returns the selected assignee to the caller.
 */
public class AssigneeResultFragment extends AssigneeListFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        User2 userObject = (User2) l.getAdapter().getItem(position);
        if (userObject instanceof BoardMember) {
            BoardMember boardMember = (BoardMember) userObject;
            // Viewer or disabled members are ignored, and the screen stays open.
            if (!isViewer(boardMember) && !isDisabled(boardMember)) {
                Intent data = new Intent();
                ReminderVO to = new ReminderVO();
                to.setBoardMember(boardMember);
                data.putExtra("vo", Parcels.wrap(to));
                ViewUtils.finishWithResult(getActivity(), Activity.RESULT_OK, data);
            }
        } else if (userObject instanceof OrgMembership) {
            Intent data = new Intent();
            IdTitlePairConverter to = new IdTitlePairConverter();
            to.copyFrom((OrgMembership) userObject);
            data.putExtra("vo", Parcels.wrap(to));
            ViewUtils.finishWithResult(getActivity(), Activity.RESULT_OK, data);
        } else if (userObject == null) { // No one
            ViewUtils.finishWithResult(getActivity(), Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the right button is handled, since the base action bar config hides the left text.
        if (id == R.id.btn_right_text) {
            ViewUtils.finishWithResult(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }
}
