package com.belrazo.mepsdk.chat;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member of a chat, as "more" on the chat settings opens it, with an action to add members.
 */
public class MembersListFragment extends BaseFragment {

    public interface Listener {
        void onAddMembersRequested(List<BoardMember> members);
    }

    private final List<BoardMember> members = new ArrayList<>();
    private UserBinder binder;
    private Listener listener;

    public static MembersListFragment newInstance(UserBinder binder, List<BoardMember> members) {
        MembersListFragment fragment = new MembersListFragment();
        fragment.binder = binder;
        if (members != null) {
            fragment.members.addAll(members);
        }
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_members_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.members_list);
        list.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        ConversationMemberAdapter adapter = new ConversationMemberAdapter(getContext());
        adapter.setMembers(members);
        list.setAdapter(adapter);
        View addButton = view.findViewById(R.id.members_list_add);
        addButton.setVisibility(binder != null && !binder.isInactive() ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddMembersRequested(members);
                }
            }
        });
    }
}
