/*
 * Adapts a list of ContactInfo invitees into rows for a meet's participant list. One shared
 * placeholder item, matched by reference, stands for a header row with the Invite Participants
 * action and, in selection mode, a select-all toggle. Every other row shows an avatar, a name, a
 * role, a subtitle, a divider and either a checkbox or an arrow. createView picks one of three
 * layouts by item kind and selection mode and stores a holder in the view tag, which bindView
 * reads back. Header clicks go to a SelectionListener. removeItem and containsItem match rows by
 * reference first, then by the first identifier both items carry.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.util.NameFormatter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InvitedMembersAdapter extends ViewItemAdapter<ContactInfo> implements View.OnClickListener {

    /**
     * Recognised only by reference (==) throughout the class, so another ContactInfo built the
     * same way is treated as an ordinary row.
     */
    public static final ContactInfo<String> placeholderItem = new ContactInfo<String>(null);

    private SelectionListener listener;
    /**
     * Rows at this position hide their divider. It defaults to 0 until set.
     */
    private int highlightedPosition;
    private boolean selectionMode = false;
    private boolean showRole = false;
    private boolean showSubtitle = true;
    private boolean showArrow = true;
    /**
     * Recomputed each time the header row binds, from whether every non-header row is selected; a
     * tap on tv_select reports its negation to the listener.
     */
    private boolean allSelected = true;

    /**
     * Orders the placeholder first. Between two BoardMembers, restricted-access members (labelled
     * Host in bindView) come before the others. Every other pair compares equal, and
     * Collections.sort is stable, so those rows keep their existing order.
     */
    private Comparator<ContactInfo> sortComparator = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            if (lhs == placeholderItem) {
                return -1;
            } else if (rhs == placeholderItem) {
                return 1;
            }

            Object lHSEntity = lhs.getEntity();
            Object rHSEntity = rhs.getEntity();

            if (lHSEntity instanceof BoardMember && rHSEntity instanceof BoardMember) {
                BoardMember lhsBoardMember = (BoardMember) lHSEntity;
                BoardMember rhsBoardMember = (BoardMember) rHSEntity;
                if (lhsBoardMember.isRestrictedAccess() && !rhsBoardMember.isRestrictedAccess()) {
                    return -1;
                } else if (!lhsBoardMember.isRestrictedAccess() && rhsBoardMember.isRestrictedAccess()) {
                    return 1;
                }
            }
            return 0;
        }
    };

    public InvitedMembersAdapter(Context context) {
        super(context);
    }

    private void notifySelectAll(boolean selectAll) {
        if (listener != null) {
            listener.onSelectAllChanged(selectAll);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Removes at most one row: the same instance if present, otherwise the first row whose email
     * matches. Team ids are compared only when one of the two emails is empty. Example: if both
     * items have emails that differ, the row is kept even when the team ids are equal.
     */
    @Override
    public void removeItem(ContactInfo item) {
        if (item == null) {
            return;
        }

        String email;
        String teamid = null;
        // The count is read once; this is safe because the loop returns right after any removal.
        int count = super.getCount();
        email = item.getEmail();
        teamid = item.getTeamId();

        for (int i = 0; i < count; i++) {
            ContactInfo newItem = getItem(i);
            if (newItem == null || newItem == placeholderItem) {
                continue;
            }

            if (item == newItem) {
                super.removeItem(newItem);
                return;
            }

            String cmpEmail = newItem.getEmail();
            String cmpTeamId = newItem.getTeamId();
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(cmpEmail)) {
                if (TextUtils.equals(email, cmpEmail)) {
                    super.removeItem(newItem);
                    return;
                }
            } else if (!TextUtils.isEmpty(teamid) && !TextUtils.isEmpty(cmpTeamId)) {
                if (TextUtils.equals(teamid, cmpTeamId)) {
                    super.removeItem(newItem);
                    return;
                }
            }
        }
    }

    /**
     * Sorts the backing list in place, so the placeholder ends up at position 0.
     */
    public void sortItems() {
        Collections.sort(items, sortComparator);
    }

    public void setShowRole(boolean isShow) {
        this.showRole = isShow;
    }

    /**
     * tv_select asks the listener to flip the current select-all state. The title, the invite icon
     * and the header container forward the clicked view unchanged.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select) {
            notifySelectAll(!allSelected);
        } else if (id == R.id.tv_title || id == R.id.invite_member_icon || id == R.id.layout_content) {
            if (listener != null) {
                listener.onItemAction(v);
            }
        }
    }

    /**
     * Only User2 entities can be the current user: either they report isMyself, or their id equals
     * the id in the current profile settings.
     */
    private boolean isMyself(ContactInfo contactInfo) {
        Object entity = contactInfo.getEntity();
        if (entity instanceof User2) {
            User2 user = (User2) entity;
            if (user.isMyself()) {
                return true;
            }
            String userId = user.getUserId();
            String myUserId = MyProfileInteractorImpl.getInstance().getSettings().getUserId();
            if (TextUtils.equals(userId, myUserId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each incoming item is marked selected before it is added, so new rows appear checked in
     * selection mode. A null or empty list goes to super unchanged.
     */
    public void addAll(List<ContactInfo> items) {
        if (items != null && !items.isEmpty()) {
            for (ContactInfo item : items) {
                item.setSelected(true);
            }
        }
        super.addAll(items);
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    /**
     * The result controls only the external indicator in bindView. Entities other than User2
     * always return false.
     */
    private boolean isGuest(ContactInfo contactInfo) {
        Object entity = contactInfo.getEntity();
        if (entity instanceof User2) {
            User2 user = (User2) entity;
            return UserNameUtils.canSendInvite(user);
        }

        return false;
    }

    /**
     * Expects convertView's tag to be the holder that createView built for the same kind of item,
     * header or member.
     */
    @Override
    protected void bindView(View convertView, Context context, int position) {
        ContactInfo contactInfo = getItem(position);

        InvitedMemberViewHolder holder = (InvitedMemberViewHolder) convertView.getTag();

        holder.contactInfo = contactInfo;
        // The header row returns early, so none of the member-row steps below touch its holder.
        if (contactInfo == placeholderItem) {
            if (holder.selectAllView != null) {
                // A count of 1 or less means only the placeholder is in the list. The select-all
                // control is then hidden and the container itself takes the click instead.
                if (getCount() <= 1) {
                    holder.selectAllView.setVisibility(View.GONE);
                    if (holder.container != null) {
                        holder.container.setOnClickListener(this);
                    }
                } else {
                    holder.selectAllView.setVisibility(View.VISIBLE);
                    if (holder.container != null) {
                        holder.container.setOnClickListener(null);
                    }
                }
                // Example: with the placeholder and 3 members, all 3 selected gives 3 == 4 - 1, so
                // the label reads Deselect All and a tap reports false.
                if (getSelectedItems().size() == getCount() - 1) {
                    allSelected = true;
                    holder.selectAllView.setText(BinderSdkController.getLocalizedString(R.string.AGIPC_DeselectAll));
                } else {
                    allSelected = false;
                    holder.selectAllView.setText(BinderSdkController.getLocalizedString(R.string.Select_All));
                }
                holder.selectAllView.setOnClickListener(this);
            } else {
                if (holder.container != null) {
                    holder.container.setOnClickListener(this);
                }
            }
            return;
        }

        holder.roleView.setVisibility(showRole ? View.VISIBLE : View.GONE);

        Object entity = contactInfo.getEntity();
        boolean presenceEnable = FeatureConfig.isUserPresenceEnabled();
        boolean showOn = FeatureConfig.isShowOOOOnly();
        boolean isTeamView = false;
        String teamName = null;
        int teamMembersNum = 0;
        boolean isExternal = false;
        if (entity instanceof BasicUser) {
            BasicUser basicUser = (BasicUser) entity;
        } else if (entity instanceof BoardMember) {
            BoardMember boardMember = (BoardMember) entity;
            // Internal-type board members render as team rows with a member count. External ones
            // turn off presence and later get no visible arrow.
            if (boardMember.isInternalType()) {
                teamName = boardMember.getTeamName();
                if (boardMember.getGroup() != null) {
                    teamMembersNum = boardMember.getGroup().getMembersCount();
                }
                isTeamView = true;
            } else if (boardMember.isExternal()) {
                isExternal = true;
                presenceEnable = false;
            }
            // Host takes priority over the status check. Status 10 shows Pending, and any other
            // status shows Accepted.
            if (boardMember.isRestrictedAccess()) {
                holder.roleView.setText(String.format("%s ",
                        BinderSdkController.getLocalizedString(R.string.Host)));
            } else if (boardMember.getStatus() == 10) {
                holder.roleView.setText(String.format("%s ",
                        BinderSdkController.getLocalizedString(R.string.Pending)));
            } else {
                holder.roleView.setText(String.format("%s ",
                        BinderSdkController.getLocalizedString(R.string.Accepted)));
            }
        } else if (entity instanceof User2) {
            User2 user = (User2) entity;
        } else if (entity instanceof Team2) {
            Team2 team = (Team2) entity;
            teamName = team.getName();
            teamMembersNum = team.getMembersCount();
            isTeamView = true;
        } else if (entity instanceof Stage) {
            Stage stage = (Stage) entity;
        }

        // Only User2 entities get a real avatar. Presence is shown only when the feature is
        // enabled and the OOO-only flag is off. Every other entity gets the default avatar
        // drawable.
        if (entity instanceof User2) {
            User2 user = (User2) entity;
            AvatarHelper.setUser(holder.avatar, user, presenceEnable && !showOn);
        } else {
            int[] resIds = new int[]{
                    R.drawable.user_default_avatar,
            };
            AvatarHelper.setIds(holder.avatar, resIds);
        }

        if (isTeamView) {
            holder.nameView.setText(teamName);
            holder.subtitleView.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
            // The plural member string is lowercased. A count of 0 clears the subtitle text but
            // leaves it visible when showSubtitle is on.
            if (teamMembersNum != 0) {
                Resources res = BinderSdkController.getAppContext().getResources();
                StringBuilder sb = new StringBuilder();
                sb.append(res.getQuantityString(
                        R.plurals.x_Members,
                        teamMembersNum,
                        teamMembersNum));
                String text = sb.toString().toLowerCase();
                holder.subtitleView.setText(text);
            } else {
                holder.subtitleView.setText("");
            }
        } else {
            // The current user's row shows the formatted Me label with the display name and skips
            // the external indicator.
            if (isMyself(contactInfo)) {
                holder.nameView.setText(
                        BinderSdkController.getFormattedString(R.string.x_Me, contactInfo.getDisplayName()));
            } else {
                String nameText;
                String displayName = contactInfo.getDisplayName();
                // The name falls back from display name to email to formatted alias. When all
                // three are empty, nothing is written to nameView here.
                if (!TextUtils.isEmpty(displayName)) {
                    nameText = displayName;
                    holder.nameView.setText(nameText);
                } else {
                    String email = contactInfo.getEmail();
                    String alias = contactInfo.getAlias();
                    if (!TextUtils.isEmpty(email)) {
                        nameText = email;
                        holder.nameView.setText(nameText);
                    } else if (!TextUtils.isEmpty(alias)) {
                        nameText = NameFormatter.format(contactInfo.getAlias());
                        holder.nameView.setText(nameText);
                    } else {
                        nameText = "";
                    }
                }

                ImageView extIndicator = holder.externalIndicator;
                if (extIndicator != null) {
                    int visible = isGuest(contactInfo) ? View.VISIBLE : View.GONE;
                    extIndicator.setVisibility(visible);
                }
            }

            // The subtitle is hidden first so that non-User2 rows, and users without a usable
            // fallback name, do not show it.
            holder.subtitleView.setVisibility(View.GONE);
            if (entity instanceof User2) {
                User2 user = (User2) entity;
                // The subtitle is updated only for users that have an id; for others it stays
                // hidden.
                if (!TextUtils.isEmpty(user.getUserId())) {
                    String fallback = UserNameUtils.getFallbackName(user);
                    if (!TextUtils.isEmpty(fallback)) {
                        holder.subtitleView.setText(fallback);
                        holder.subtitleView.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
                    } else {
                        holder.subtitleView.setVisibility(View.GONE);
                    }
                }
            }
        }

        if (position == highlightedPosition) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // Selection mode always shows the checkbox and hides the arrow. Otherwise the arrow is
        // visible only for non-external User2 entities with an id, and INVISIBLE keeps the arrow's
        // space in the layout so rows stay aligned.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
            holder.checkBox.setChecked(contactInfo.isSelected());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            if (!showArrow) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                if (!isExternal && entity instanceof User2 && !TextUtils.isEmpty(((User2)entity).getUserId())) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * In selection mode this returns the checked member rows. Otherwise it returns every member
     * row. The placeholder is always excluded, which is why bindView compares the result against
     * getCount() - 1.
     */
    public List<ContactInfo> getSelectedItems() {
        List<ContactInfo> selectedItems = new ArrayList<>();
        int count = super.getCount();

        for (int i = 0; i < count; i++) {
            ContactInfo item = getItem(i);
            if (selectionMode) {
                if (item == placeholderItem) {
                    continue;
                }
                if (item.isSelected()) {
                    selectedItems.add(item);
                }
            } else {
                if (item != placeholderItem) {
                    selectedItems.add(item);
                } else {
                    continue;
                }
            }
        }
        return selectedItems;
    }

    /**
     * Read by createView when choosing the header layout and by bindView for the checkbox.
     * Changing it afterwards does not swap a header view that has already been inflated.
     */
    protected void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    /**
     * Each view is inflated without a parent. Its holder fills only the fields for its kind, so
     * header holders have null member views and member holders have a null selectAllView and
     * container.
     */
    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        InvitedMemberViewHolder holder = new InvitedMemberViewHolder();
        View view;

        ContactInfo item = getItem(position);
        if (item == placeholderItem) {
            if (selectionMode) {
                // Only this layout provides tv_select, so select-all exists only in selection
                // mode.
                view = View.inflate(context, R.layout.row_invited_members_action_bar_2, null);
                holder.selectAllView = view.findViewById(R.id.tv_select);
            } else {
                view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            }
            TextView titleView = view.findViewById(R.id.tv_title);
            titleView.setText(com.belrazo.mepsdk.R.string.Invite_Participants);
            titleView.setOnClickListener(this);
            // The title and the invite icon always get this adapter as their click listener. The
            // container's listener is decided later in bindView.
            holder.container = view.findViewById(R.id.layout_content);
            View inviteMemberView = view.findViewById(R.id.invite_member_icon);
            inviteMemberView.setOnClickListener(this);
        } else {
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.avatar = view.findViewById(R.id.iv_member_avatar);
            holder.nameView = view.findViewById(R.id.tv_member_name);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.roleView = view.findViewById(R.id.tv_member_role);
            holder.arrowView = view.findViewById(R.id.iv_arrow);
            holder.subtitleView = view.findViewById(R.id.tv_team_members_count);
            holder.dividerView = view.findViewById(R.id.view_divide_line);
            holder.checkBox = view.findViewById(R.id.checkbox);
            holder.externalIndicator = view.findViewById(R.id.external_indicator);
        }

        view.setTag(holder);

        return view;
    }

    public void setHighlightedPosition(int highlightedPosition) {
        this.highlightedPosition = highlightedPosition;
    }

    /**
     * Checks reference identity first, then compares alias, email, team id and entity id in that
     * order. Only the first pair in which both values are non-empty decides a row. Example: two
     * items with different aliases do not match even when their entity ids are equal.
     */
    public boolean containsItem(ContactInfo item) {
        if (item == null) {
            return false;
        }

        int count = super.getCount();
        String email = item.getEmail();
        String name = item.getAlias();
        String teamid = item.getTeamId();
        String id = null;
        if (item.getEntity() instanceof EntityBase) {
            id = ((EntityBase) item.getEntity()).getId();
        }

        for (int i = 0; i < count; i++) {
            ContactInfo newItem = getItem(i);
            if (newItem == null || newItem == placeholderItem) {
                continue;
            }

            if (item == newItem) {
                return true;
            }

            String cmpName = newItem.getAlias();
            String cmpEmail = newItem.getEmail();
            String cmpTeamId = newItem.getTeamId();
            String cmpId = null;
            if (newItem.getEntity() instanceof EntityBase) {
                cmpId = ((EntityBase) newItem.getEntity()).getId();
            }
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cmpName)) {
                if (TextUtils.equals(name, cmpName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(cmpEmail)) {
                if (TextUtils.equals(email, cmpEmail)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(teamid) && !TextUtils.isEmpty(cmpTeamId)) {
                if (TextUtils.equals(teamid, cmpTeamId)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(cmpId)) {
                if (TextUtils.equals(id, cmpId))
                    return true;
            }
        }

        return false;
    }

    /**
     * Kept in each row view's tag between createView and bindView. The contactInfo field is set to
     * the bound item on every bind.
     */
    public static class InvitedMemberViewHolder {
        public ContactInfo contactInfo;
        public TextView nameView;
        public TextView subtitleView;
        public MXCoverView avatar;
        public TextView roleView;
        public ImageView arrowView;
        public View dividerView;
        public CheckBox checkBox;
        public TextView selectAllView;
        public ViewGroup container;
        public ImageView externalIndicator;
    }

    /**
     * onSelectAllChanged receives the requested new state. onItemAction receives the clicked
     * header view, not the row.
     */
    public interface SelectionListener {
        void onSelectAllChanged(boolean selectAll);

        void onItemAction(View view);
    }
}
