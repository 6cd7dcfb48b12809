/*
 * Shows a meet's participants in a ContactListController and keeps an InvitePresenter in sync with
 * it. onCreate unwraps the meet from the UserBinderVO argument and binds it to the presenter.
 * onViewCreated attaches the list container and then this view. The presenter pushes members
 * through showMembers, and contact removals and invites go back to it as removeMembers and
 * setMembers. The title shows the participant count in both the custom and the support action bar.
 */
package com.belrazo.mepsdk.meet.edit;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.ContactListController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

public class MeetParticipantsFragment extends PresenterFragment<MeetParticipantsPresenter> implements View.OnClickListener, ActionBarProvider, ContactListController.ContactListListener, InviteView {
    public static final String TAG = MeetParticipantsFragment.class.getSimpleName();

    private UserBinder binder;
    protected ContactListController adapter;
    protected LinearLayout membersLayout;
    //action bar
    private ActionBarView actionBar;
    /**
     * Counts only non-external members from the last showMembers call; the title reads it.
     */
    private int participantCount = 0;

    /**
     * Writes the same title to both bars, because either one may be in use. With three internal
     * members and one external member, the title is the Participants string followed by (3).
     */
    private void refreshTitle() {
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.Participants) + "(" + participantCount + ")");
        }
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar act = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (act != null) {
                act.setTitle(getString(R.string.Participants) + "(" + participantCount + ")");
            }
        }
    }

    /**
     * Keeps the ActionBarView passed in, so later refreshTitle calls can update it.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean activate) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBar = actionBarView;
                actionBarView.initLeftButton();
                actionBarView.initRightButton();

                refreshTitle();
            }
        };
    }

    /**
     * Builds a BoardMember that carries only the object id and entity id of the removed contact's
     * entity. Contacts whose entity is not an EntityBase are ignored.
     */
    @Override
    public void onContactRemoved(ContactInfo info) {
        if (info == null) {
            return;
        }

        Object entity = info.getEntity();
        if (entity instanceof EntityBase) {
            final BoardMember member = new BoardMember();
            member.setObjectId(((EntityBase) entity).getObjectId());
            member.setEntityId(((EntityBase) entity).getId());

            if (presenter != null) {
                presenter.removeMembers(Arrays.asList(member));
            }
        }
    }

    /**
     * Returns early while the adapter, list or meet is missing. An empty list hides the members
     * layout but still resets the title count to 0. A non-empty list loads the adapter and pushes
     * its contacts back to the presenter, so both hold the same list.
     */
    @Override
    public void showMembers(List<BoardMember> members, boolean isSwitchEnabled) {
        if (adapter == null || members == null || binder == null) return;
        List<ContactInfo> contacts = new ArrayList<>();
        participantCount = 0;
        for (BoardMember member : members) {
            contacts.add(new ContactInfo(member));
            if (!member.isExternal()) participantCount++;
        }

        if (membersLayout != null) {
            if (members.isEmpty()) {
                membersLayout.setVisibility(View.GONE);
            } else {
                membersLayout.setVisibility(View.VISIBLE);
                adapter.setClickEnabled(isSwitchEnabled);
                adapter.setContacts(contacts, false);
                presenter.setMembers(adapter.getContacts());
            }
        }
        refreshTitle();
    }

    /**
     * Presence changes only trigger a refresh of the rows already loaded; the passed contacts are
     * not stored.
     */
    @Override
    public void showPresence(List<ContactInfo> contacts) {
        if (contacts != null && contacts.size() > 0 && adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (R.id.btn_left_text == resId) {
            onClose();
        }
    }

    @Override
    public void onClose() {
        ViewUtils.popActivity(getActivity());
    }

    /**
     * Needs arguments containing a wrapped BinderVO under UserBinderVO. The presenter is created
     * and given the meet here, before onViewCreated attaches this view to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ContactListController(getActivity(), 1, this);
        adapter.setClickEnabled(true);
        adapter.setAdapterChecked(false);
        adapter.setAdapterFlag(true);
        adapter.setAdapterEnabled(true);
        Bundle arg = super.getArguments();
        BinderVO binderVO = (BinderVO) Parcels.unwrap(arg.getParcelable("UserBinderVO"));
        presenter = new InvitePresenter();
        binder = binderVO.toBinder();
        presenter.bindModel(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_participants, container, false);
    }

    /**
     * Unregisters this fragment from the default event holder after the superclass teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * membersLayout is assigned and handed to the adapter before the presenter gets this view, so
     * any showMembers call after attachment finds the layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        membersLayout = view.findViewById(R.id.layout_members);
        adapter.attachContainer(membersLayout);
        if (presenter != null) presenter.attachView(this);
    }

    /**
     * Only when addContacts reports a change is the adapter's full contact list sent to the
     * presenter; duplicates that change nothing send no update.
     */
    @Override
    public void onInvited(List<ContactInfo> contacts) {
        if (contacts == null || contacts.isEmpty() || adapter == null) return;
        if (adapter.addContacts(contacts)) {
            presenter.setMembers(adapter.getContacts());
        }
    }

    @Override
    public void onContactViewClick(View v) {
        //no-op
    }
}
