package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AssigneeListPresenterImpl extends BasePresenter<AssigneeListView, Binder2> implements AssigneeListPresenter, BinderApi.BinderListener {
    private static final String TAG = "e";

    private Binder2 binderTodo;
    /**
     * Compares names ignoring case and treats a null name as empty, so unnamed members sort first.
     */
    private static Comparator<BoardMember> MEMBER_COMPARATOR = new Comparator<BoardMember>() {
        public int compare(BoardMember myTodo, BoardMember todo) {
            String title1 = myTodo.getName();
            String title2 = todo.getName();
            title1 = title1 == null ? "" : title1;
            title2 = title2 == null ? "" : title2;
            return title1.compareToIgnoreCase(title2);
        }
    };

    @Override
    public void onCompleted2() {
    }

    @Override
    public void onPagesChanged(List<BoardMember> members) {
        loadAssignees();
    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate updateInfo) {

    }

    @Override
    public void onPageProgress(BoardMember page, long progress) {

    }

    @Override
    public void onSynced() {

    }

    @Override
    public void onError2(int code, String msg) {

    }

    BinderRepository createAssignRequest() {
        return new TodoManager();
    }

    @Override
    public void onWarning(int code, String msg) {

    }

    @Override
    public void onFailed(int code, String msg) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onOnlineChanged(boolean bOnline) {
        // Hides the progress indicator before reloading the list.
        hideProgress();
        loadAssignees();
    }

    @Override
    public void onPagesAdded2(List<BoardMember> members) {
        loadAssignees();
    }

    @Override
    public void onPagesRemoved2(List<BoardMember> members) {
        loadAssignees();
    }

    @Override
    public void bindModel(Binder2 binder2) {
        this.binderTodo = binder2;
    }

    @Override
    public void attachView(AssigneeListView view) {
        super.attachView(view);
        loadAssignees();
    }

    private void loadAssignees() {
        List<User2> assignees = new ArrayList<>();
        // Sorting and iterator.remove act directly on the list that getMembers returns.
        List<BoardMember> members = binderTodo.getMembers();
        // Sorting is skipped for zero or one member.
        if (members != null && members.size() > 1) {
            Collections.sort(members, MEMBER_COMPARATOR);
        }
        if (members != null) {
            Iterator<BoardMember> iterator = members.iterator();
            while (iterator.hasNext()) {
                BoardMember member = iterator.next();
                // Members of user type 100 are not offered as assignees.
                if (member == null || member.getUserType() == 100) {
                    iterator.remove();
                    continue;
                }
                // An internal member is listed first. Unless isFullAccess is true, each non-null
                // org membership of its group follows; for example, a team of three gives four
                // rows.
                if (member.isInternalType()) {
                    assignees.add(member);
                    Team2 team = member.getGroup();
                    if (team != null && !member.isFullAccess()) {
                        List<OrgMembership> teamMembers = team.getMembers();
                        if (teamMembers != null) {
                            for (OrgMembership om : teamMembers) {
                                if (om == null)
                                    continue;
                                assignees.add(om);
                            }
                        }
                    }
                } else {
                    // Guests and other types are listed as they are, without expansion.
                    assignees.add(member);
                }
            }
        }

        // A binder event can arrive with no view attached, and the result is then dropped.
        if (view != null)
            view.showAssignees(assignees);

    }

    @Override
    public void assignTo(Task binderTodo, User2 userObject) {
        Log.i(TAG, "assignTo called with: binderTodo = {}, userObject = {}", binderTodo, userObject);
        showProgress();
        BinderRepository model = createAssignRequest();
        model.registerListener(binderTodo, null);
        model.updateUser(userObject, newCallback(Void.class, TAG));
    }
}
