/*
 * Card screen for a relation who has just been added to the user's team. onCreate turns the
 * "UserRelationVO" argument into a UserRelation, creates the presenter and binds it. onViewCreated
 * fills the avatar, name, optional job title and a message naming the current team, then attaches
 * itself to the presenter. The start button asks the presenter to confirm the relation, and the
 * presenter answers through showErrorDialog or openBinder. openBinder posts the binder on the
 * default EventBus instead of opening it here.
 */
package com.belrazo.mepsdk.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.event.EntityHolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.RelationVO;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.widget.MXCoverView;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class StartConversationCardFragment extends PresenterFragment<StartConversationCardPresenter> implements View.OnClickListener, StartConversationCardView {
    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;
    private TextView contentView;

    /**
     * Null when the argument is missing; onViewCreated dereferences it, so callers must supply
     * "UserRelationVO".
     */
    private UserRelation chat;

    @Override
    public void showErrorDialog() {
        // The OK action is empty, so the dialog only dismisses; retrying is left to another tap on
        // the button.
        MXAlertDialog.showTitledMessageDialog(getActivity(), getString(R.string.Something_went_wrong), getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue), R.string.OK, new MXAlertDialog.ActionCallback() {

            @Override
            public void onAction() {

            }
        });
    }

    @Override
    public void openBinder(UserBinder uChat) {
        // Opening is left to whatever subscriber handles EntityHolder events on the default bus.
        EventBus.getDefault().post(new EntityHolder(uChat));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_start_conversation) {
            // Guards taps that arrive when no presenter has been created.
            if (presenter != null) {
                presenter.createChat(chat);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey("UserRelationVO")) {
            RelationVO chatVO = Parcels.unwrap(getArguments().getParcelable("UserRelationVO"));
            chat = chatVO.toUserRelation();
        }

        // A new presenter is made on every onCreate, including after the fragment is recreated.
        presenter = new StartConversationCardPresenter();
        presenter.bindModel(chat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_start_conversation_card, root, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXCoverView) view.findViewById(R.id.profile_detail_avatar);
        nameView = (TextView) view.findViewById(R.id.profile_detail_name);
        titleView = (TextView) view.findViewById(R.id.profile_detail_title);
        contentView = (TextView) view.findViewById(R.id.profile_detail_content);

        View startChatBtn = view.findViewById(R.id.btn_start_conversation);
        startChatBtn.setOnClickListener(this);

        AvatarHelper.setRelation(avatarView, chat, false);
        String userName = NameUtils.getDisplayName(chat);
        nameView.setText(userName);
        String teamName = SessionManager.getInstance().getBinderStore().getCurrentGroup().getName();
        // The team name is passed twice because the format string takes it at two positions along
        // with the user name.
        contentView.setText(getString(R.string.has_been_added_to_your_belrazo_team, userName, teamName, teamName));

        String title = chat.getJobTitle();
        titleView.setText(title);
        // An empty or null title collapses the row rather than leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // Attached last so presenter callbacks only reach a view whose widgets are already bound.
        presenter.attachView(this);
    }

}
