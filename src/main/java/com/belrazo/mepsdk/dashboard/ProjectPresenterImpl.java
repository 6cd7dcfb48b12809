/*
 * Keeps a list of plain-board binders from a UserBoardRepository and pushes it to a ProjectView.
 * bindModel must run before attachView, which reads model to start the initial load. The loaded
 * result replaces projects, and later listener callbacks add, update or remove entries by equals.
 * Non-plain boards are filtered out on every path, and each view call is skipped while no view is
 * attached.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProjectPresenterImpl implements ProjectPresenter, InviteeRepository.InviteeListener {

    private ProjectView view;
    private InviteeRepository model;
    private List<UserBinder> projects = new ArrayList<>();

    /**
     * Null or empty input returns early, leaving projects and the view unchanged, so the view
     * never receives an empty list from here.
     */
    private void updateProjects(List<UserBinder> binders) {
        if (binders == null || binders.isEmpty()) {
            return;
        }

        projects.clear();

        for (UserBinder item : binders) {
            if (item.isPlainBoard()) {
                projects.add(item);
            }
        }

        if (view != null) {
            view.showProjects(projects);
        }
    }

    @Override
    public void cleanup() {
        if (model != null) {
            model.cleanup();
            model = null;
        }
    }

    @Override
    public void onInviteesLoaded2(List<UserBinder> invitees) {

        // Collects plain boards not already in projects; if there are none, the view is asked to
        // re-sort instead, given the whole incoming list.
        List<UserBinder> added_invitees = new ArrayList<>();
        for (UserBinder binder : invitees) {
            if (!binder.isPlainBoard()) {
                continue;
            }
            if (!projects.contains(binder)) {
                projects.add(binder);
                added_invitees.add(binder);
            }
        }
        if (view != null) {
            if (!added_invitees.isEmpty()) {
                view.addProjects(added_invitees);
            } else {
                view.refreshProjects(invitees);
            }
        }

    }

    @Override
    public void onInviteesUpdated(List<UserBinder> invitees) {

        for (UserBinder binder : invitees) {
            if (!binder.isPlainBoard()) {
                continue;
            }
            // Replaces an existing entry in place so the list keeps its order; binders not already
            // listed are ignored rather than added.
            int index = projects.indexOf(binder);
            if (index >= 0) {
                projects.set(index, binder);
            }
        }
        if (view != null) {
            view.refreshProjects(invitees);
        }
    }

    @Override
    public void onInviteesRemoved2(List<UserBinder> invitees) {
        // Every plain board in the input is sent to the view for removal, whether or not projects
        // held it.
        List<UserBinder> added_invitees = new ArrayList<>();
        for (UserBinder binder : invitees) {
            if (!binder.isPlainBoard()) {
                continue;
            }

            added_invitees.add(binder);
            projects.remove(binder);
        }
        if (view != null) {
            view.removeProjects(added_invitees);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void bindModel(Void intent) {
        // Registers this presenter as the repository's listener, which is how the invitee
        // callbacks below reach it.
        model = new UserBoardRepository();
        model.addListener(this);
    }

    @Override
    public void attachView(ProjectView view) {
        this.view = view;

        // Requires bindModel first, and no cleanup since, because model is used here directly; the
        // load restarts on every attach.
        model.loadInvitees(true, new Callback<Collection<UserBinder>>() {

            @Override
            public void onCompleted(Collection<UserBinder> userBinders) {
                List<UserBinder> items = new ArrayList(userBinders);
                updateProjects(items);
            }

            @Override
            public void onError(int i, String s) {}
        });
    }
}
