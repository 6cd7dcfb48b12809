/*
 * Shared base for the assignee pickers, with subclasses deciding what a tap does. The presenter is
 * created and bound to the binder in onCreate. The view attaches only after the list adapter is
 * installed, because attaching makes the presenter call showAssignees right away. The adapter puts
 * a No one row at position 0 and the presenter's entries after it. A view holder draws each row,
 * choosing title, avatar, external badge and subtitle from the entry's type.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.todo.detail.BaseTodoDetailDialogFragment;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.util.UserNameUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AssigneeListFragment extends BaseTodoDetailDialogFragment<AssigneeListPresenter> implements AssigneeListView, ActionBarProvider, View.OnClickListener {
    /**
     * Type 0 marks only the No one row at position 0 and type 1 marks every other row; both must
     * stay below the count of 2 returned by getViewTypeCount.
     */
    private static int ITEM_VIEW_TYPE = 1;
    private static int HEADER_VIEW_TYPE = 0;

    protected AssigneeAdapter adapter;

    @Override
    public ActionBarConfig getActionBarConfig(boolean forceInit) {
        // Hides the left text and shows Close on the right; subclasses react to the right button's
        // id in onClick.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBar) {
                actionBar.hideLeftText();
                actionBar.setRightText(R.string.Close);
                actionBar.setTitle(R.string.Assign_to);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be bound to the binder here, before onViewCreated attaches the view,
        // because attaching reads the binder's members.
        presenter = new AssigneeListPresenterImpl();
        presenter.bindModel(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter has to exist before attachView, which synchronously reaches showAssignees
        // and uses it.
        adapter = new AssigneeAdapter();
        getListView().setAdapter(adapter);
        presenter.attachView(this);
    }

    @Override
    public void showAssignees(List<User2> assignees) {
        adapter.clearItems();
        adapter.addItems(assignees);
        adapter.notifyDataSetChanged();
    }

    /**
     * True for a non-null member whose isFullAccess is true; it adds the Viewer suffix to titles
     * and makes taps ignored.
     */
    protected boolean isViewer(BoardMember boardMember) {
        return boardMember != null && boardMember.isFullAccess();
    }

    protected boolean isDisabled(BoardMember boardMember) {
        return boardMember != null && boardMember.isDisabled();
    }

    /**
     * Stage and org-membership entries are drawn as contacts, with the spacer shown.
     */
    private boolean isContact(User2 userObject) {
        return userObject instanceof Stage || userObject instanceof OrgMembership;
    }

    /**
     * Internal- or guest-type board members are team rows: the team name is the title and the
     * group's member count is the subtitle.
     */
    private boolean isTeam(User2 userObject) {
        return userObject instanceof BoardMember && (((BoardMember) userObject).isInternalType() || ((BoardMember) userObject).isGuestType());
    }

    private class AssigneeViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;
        public Space spacer;

        /**
         * Each row gets a bordered avatar, and its indicator is always hidden.
         */
        public AssigneeViewHolder(View v) {
            avatar = (MXAvatarImageView) v.findViewById(R.id.iv_avatar);
            avatar.setBorderWidth(1);
            avatar.setAvatarBorderColor(0xffdddddd);
            title = (TextView) v.findViewById(R.id.tv_title);
            subtitle = (TextView) v.findViewById(R.id.tv_subtitle);
            v.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) v.findViewById(R.id.spacer);
        }

        /**
         * Starts from the name, or the team name for team rows. For a non-contact board member it
         * appends the Viewer suffix and then wraps the result in the disabled format. For example,
         * a disabled viewer named A becomes the disabled string formatted with "A (Viewer)".
         */
        public void bind(final User2 userObject) {
            String title1 = userObject.getName();
            if (isTeam(userObject)) {
                title1 = ((BoardMember) userObject).getTeamName();
            }
            StringBuffer sb = new StringBuffer(10);
            String avatarUrl = AvatarUtils.getLargeAvatar(userObject);

            if (isContact(userObject)) {
                avatar.showAvatar(avatarUrl, ContactInfo.buildDisplayName(userObject));
                spacer.setVisibility(View.VISIBLE);
            } else {
                // Team rows show the fixed team picture; other board members show their avatar or
                // a name-based fallback.
                if (isTeam(userObject)) {
                    avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else if (userObject instanceof BoardMember) {
                    avatar.showAvatar(avatarUrl, ContactInfo.buildDisplayName(userObject));
                }

                if (userObject instanceof BoardMember) {
                    BoardMember boardMember = (BoardMember) userObject;
                    if (isViewer(boardMember)){
                        title1 += " (" + getString(R.string.Viewer) + ")";
                    }
                    // Applied after the suffix, so the disabled format wraps the already suffixed
                    // title.
                    if (isDisabled(boardMember)) {
                        title1 = String.format(getString(R.string.disabled), title1);
                    }
                }
                spacer.setVisibility(View.GONE);
            }
            title.setText(title1);

            // Entries that can be invited get an external badge before the title. Otherwise the
            // drawables are cleared so a recycled row drops an old badge.
            if (UserNameUtils.canSendInvite(userObject)) {
                Drawable drawable = BinderSdkController.getDrawable2(R.drawable.ic_external_badge);
                title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        drawable, null, null, null);
                title.setCompoundDrawablePadding(ViewUtils.dpToPx(title.getContext(), 6));
            } else {
                title.setCompoundDrawables(null, null, null, null);
            }

            // The member count serves both as the plural quantity and as the format argument.
            if (isTeam(userObject)) {
                subtitle.setText(BinderSdkController.getQuantityString2(R.plurals.team_members,
                        ((BoardMember) userObject).getGroup().getMembersCount(),
                        ((BoardMember) userObject).getGroup().getMembersCount()));
            } else {

                // Made visible again because bindNoOne hides the subtitle and this row may be a
                // recycled No one row.
                subtitle.setVisibility(View.VISIBLE);

                sb.append(UserNameUtils.getFallbackName(userObject));
                subtitle.setText(sb.toString());
            }
        }

        /**
         * The No one row has no entity behind it, so it uses a fixed picture and hides the
         * subtitle.
         */
        public void bindNoOne() {
            avatar.setAvatarPictureResource(R.drawable.todo_no_one);
            title.setText(R.string.No_one);
            subtitle.setVisibility(View.GONE);
        }
    }

    private class AssigneeAdapter extends BaseAdapter {

        /**
         * Stores only the presenter's entries; the No one row is not stored, so list positions are
         * one ahead of indexes.
         */
        private List<User2> items = new ArrayList<>();

        public void clearItems() {
            items.clear();
        }

        public void addItems(List<User2> list) {
            if (list != null)
                items.addAll(list);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return HEADER_VIEW_TYPE;
            else
                return ITEM_VIEW_TYPE;
        }

        @Override
        public int getCount() {
            // Position 0 holds the "No one" entry.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (items == null)
                return null;

            if (position == 0)
                return null;

            // Position p reads index p - 1; for example, position 3 shows the entry at index 2.
            return items.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so taps are resolved by position through getItem.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssigneeViewHolder holder;
            // A view is reused only if its tag is a holder; both types inflate the same layout, so
            // any holder can be rebound either way.
            if (convertView == null || !(convertView.getTag() instanceof AssigneeViewHolder)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_todo_assignee_list, null);
                holder = new AssigneeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AssigneeViewHolder) convertView.getTag();
            }

            int type = getItemViewType(position);
            if (type == ITEM_VIEW_TYPE)
                holder.bind((User2) getItem(position));
            else
                holder.bindNoOne();

            return convertView;
        }
    }
}
