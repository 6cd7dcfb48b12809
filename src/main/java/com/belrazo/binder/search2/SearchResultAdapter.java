package com.belrazo.binder.search2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SearchResultAdapter extends ViewItemAdapter<ListItem>  {
    private static final String TAG = SearchResultAdapter.class.getSimpleName();

    /**
     * Contact rows that finishContactLoad processes; a row belongs to the contacts header when its
     * getSectionCount equals that header's getId.
     */
    private List<ListItem> contactItems;
    /**
     * Every binder-side row at any nesting level. addChildren, refreshBinderItems and
     * countChildren scan it for rows whose getSectionCount equals a parent's getId, so its order
     * sets the order in which children are inserted.
     */
    private List<ListItem> binderItems;
    /**
     * Header rows are built once in initSections and kept across clearResults and reloadResults,
     * so the same header objects are reused for the adapter's lifetime.
     */
    private ListItem contactsSection;
    private ListItem bindersSection;
    /**
     * Orders binder rows newest first, using each binder's last feed timestamp or its updated
     * time. Pairs of different item types, or pairs that are not binders, compare as 0.
     */
    private Comparator<ListItem> bindersComparator = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem item1, ListItem item2) {
            int result = 0;

            if (item1.itemType != item2.itemType) {
                return result;
            }

            if (item1.itemType == item2.itemType && item1.itemType == ListItem.ItemType.ItemBinder) {
                UserBinder binder1 = (UserBinder) item1.tag;
                UserBinder binder2 = (UserBinder) item2.tag;
                long ts1, ts2;

                // A zero or negative feed timestamp counts as missing, and the updated time is
                // used instead.
                if (binder1.getLastFeedTimestamp() > 0) {
                    ts1 = binder1.getLastFeedTimestamp();
                } else {
                    ts1 = binder1.getUpdatedTime();
                }
                if (binder2.getLastFeedTimestamp() > 0) {
                    ts2 = binder2.getLastFeedTimestamp();
                } else {
                    ts2 = binder2.getUpdatedTime();
                }
                // A smaller timestamp returns 1 and sorts later. For example, ts1 500 and ts2 800
                // give 1, so item2 goes first.
                if (ts1 < ts2) {
                    result = 1;
                } else if (ts1 > ts2) {
                    result = -1;
                }
            }
            return result;
        }
    };

    /**
     * Null until setOnItemClickListener is called; the expand icon click checks it before calling
     * it.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Compares contact rows by display name, falling back to the email when the name is empty.
     * Names are read only when both tags are the same kind (both Team2, both BasicUser or both
     * OrgMembership); otherwise they stay null and the result is 0.
     */
    private Comparator<ListItem> contactsComparator = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem item1, ListItem item2) {
            int result = 0;

            if (item1.itemType != item2.itemType) {
                return result;
            }

            if (item1.itemType == item2.itemType && item1.itemType == ListItem.ItemType.ItemContact) {
                String name1 = null, name2 = null;
                if (item1.tag instanceof Team2 && item2.tag instanceof Team2) {
                    Team2 team1 = (Team2)item1.tag;
                    Team2 team2 = (Team2)item2.tag;
                    name1 = team1.getName();
                    name2 = team2.getName();
                } else if (item1.tag instanceof BasicUser && item2.tag instanceof BasicUser) {
                    BasicUser user1 = (BasicUser)item1.tag;
                    BasicUser user2 = (BasicUser)item2.tag;

                    name1 = user1.getName();
                    if (TextUtils.isEmpty(name1)) {
                        name1 = user1.getEmail();
                    }
                    name2 = user2.getName();
                    if (TextUtils.isEmpty(name2)) {
                        name2 = user2.getEmail();
                    }
                } else if (item1.tag instanceof OrgMembership && item2.tag instanceof OrgMembership) {
                    // OrgMembership tags are read through the User2 type, so these are User2's
                    // getName and getEmail.
                    User2 user1 = (OrgMembership) item1.tag;
                    User2 user2 = (OrgMembership) item2.tag;

                    name1 = user1.getName();
                    if (TextUtils.isEmpty(name1)) {
                        name1 = user1.getEmail();
                    }
                    name2 = user2.getName();
                    if (TextUtils.isEmpty(name2)) {
                        name2 = user2.getEmail();
                    }
                }

                // If either name is still empty the pair counts as equal. name2 is compared
                // against name1, so with "Bob" in item1 and "alice" in item2 the result is
                // negative and Bob sorts first.
                if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                    result = name2.compareToIgnoreCase(name1);
                }
            }

            return result;
        }
    };

    /**
     * Both backing lists start empty, and the two header rows are built here once.
     */
    public SearchResultAdapter(Context context) {
        super(context);

        contactItems = new ArrayList<>();
        binderItems = new ArrayList<>();

        initSections();
    }

    /**
     * Headers use itemType ItemNone, so createView gives them the empty item layout and bindView
     * leaves them unbound. sectionType records which group each header leads, and the first
     * constructor argument is the code from contactSectionType or binderSectionType.
     */
    private void initSections() {
        String section_title;

        section_title = getContext2().getString(R.string.Contacts);
        contactsSection = new ListItem(contactSectionType(),
                section_title, false, false, 0, 0, true);
        contactsSection.itemType = ListItem.ItemType.ItemNone;
        contactsSection.sectionType = ListItem.SectionType.SectionContact;

        section_title = getContext2().getString(R.string.Binders);
        bindersSection = new ListItem(binderSectionType(),
                section_title, false, true, 0, 0, true);
        bindersSection.itemType = ListItem.ItemType.ItemNone;
        bindersSection.sectionType = ListItem.SectionType.SectionBinder;
    }

    /**
     * Inserts the binder header's missing children after the header's current row, passing the
     * header's own count; addChildren raises it by one for the children.
     */
    public void refreshBindersSection() {
        addChildren(indexOf(bindersSection), bindersSection.getCount(), bindersSection.getId());
    }

    public void finishContactLoad() {
        // Children get a count one above the header's. With a header count of 0, each matching
        // contact row gets 1.
        int newsCount = contactsSection.getCount();
        newsCount = newsCount + 1;

        for (ListItem item : contactItems) {
            if (item.getSectionCount() == contactsSection.getId()) {
                item.setCount(newsCount);

                // indexOf returning -1 means the row is not in the list yet, which keeps repeat
                // calls from adding duplicates.
                if (indexOf(item) == -1) {
                    addChildrenOf(item);
                }
            }
        }

        // Only the contacts section is marked loaded here; the binder section's state is left to
        // its callers.
        contactsSection.loadState = ListItem.LoadState.ItemLoaded;
    }

    /**
     * Drops the displayed rows and empties both backing lists. The header objects and their load
     * states are kept.
     */
    public void clearResults() {
        super.clearItems();
        binderItems.clear();
        contactItems.clear();
    }

    /**
     * Same pass as finishContactLoad but over binderItems under the binder header, and without
     * changing any load state. Rows already shown only get their count updated.
     */
    public void refreshBinderItems() {
        int count = bindersSection.getCount();
        int section_id = bindersSection.getId();
        count = count + 1;
        for (ListItem item : binderItems) {
            if (item.getSectionCount() == section_id) {
                item.setCount(count);

                if (indexOf(item) == -1) {
                    addChildrenOf(item);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Android's list view recycles views by this value, so each ItemType's value must lie
        // between 0 and getViewTypeCount() minus one.
        ListItem item = getItem(position);
        int type = item.itemType.getValue();
        Log.d(TAG, "getItemViewType position=" + position + " type=" + type);
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // ItemMaxId's value is the number of view types, so it must be above every other ItemType
        // value that reaches the list.
        return ListItem.ItemType.ItemMaxId.getValue();
    }

    public ListItem getBindersSection() {
        return bindersSection;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show up in the next addChildren or
     * countChildren pass.
     */
    public List<ListItem> getBinderItems() {
        return binderItems;
    }

    public int getTotalCount() {
        // Computed from the backing lists plus a fixed 3, not from the rows currently shown.
        return contactItems.size() + 3 + binderItems.size();
    }

    /**
     * Rebuilds the whole list. Order matters: the section headers are inserted first so indexOf
     * can find them when their children are placed after them.
     */
    public void reloadResults() {
        clearItems();
        // The binder section is flagged as loading, while finishContactLoad below marks the
        // contacts section loaded.
        bindersSection.loadState = ListItem.LoadState.ItemLoading;

        addChildrenOf(contactsSection);
        addChildrenOf(bindersSection);
        finishContactLoad();
        refreshBindersSection();

        // One bulk notify after all inserts, so the list view rebinds every row at once.
        notifyDataSetChanged();
    }

    /**
     * Code passed as the binder header's first constructor argument; contactSectionType supplies
     * the contacts header's.
     */
    public int binderSectionType() {
        return 2;
    }

    public int contactSectionType() {
        return 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Called from a binder row's expand icon click with the clicked icon and the row's position at
     * click time.
     */
    public interface OnItemClickListener {
        void onItemClick(View widget, int position);
    }

    /**
     * The first matching instanceof test picks the tag kind, checking BasicUser before Team2
     * before User2. A tag of none of these gets only its title set.
     */
    private void bindContact(ListItem item, ViewHolder holder) {
        BasicUser user = null;
        Team2 team = null;
        User2 binderMember = null;

        if (item.tag instanceof BasicUser) {
            user = (BasicUser) item.tag;
        } else if (item.tag instanceof Team2) {
            team = (Team2) item.tag;
        } else if (item.tag instanceof User2) {
            binderMember = (User2) item.tag;
        }

        holder.nameView.setText(item.getTitle());
        if (team != null) {
            // Teams show a fixed team avatar, a "Team" label in the email slot and a member count
            // in the status line.
            holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);

            holder.emailView.setText(R.string.Team);

            String members = BinderSdkController.getFormattedString(R.string.Members_x, team.getMembersCount());
            holder.statusView.setText(members);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if (user != null) {
            String avatarId = AvatarUtils.getSmallAvatar(user);
            holder.avatarView.loadAvatar(avatarId, NameUtils.getInitialsUri(user));
            holder.emailView.setText(user.getEmail());

            String contactInfo = BinderSdkController.getFormattedString(R.string.contact_status_format, user.getDivision(), user.getDepartment());
            holder.statusView.setText(contactInfo);

            // The status line is hidden only when both division and department are empty; if
            // either is set, the formatted text shows.
            if (TextUtils.isEmpty(user.getDivision()) && TextUtils.isEmpty(user.getDepartment())) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
            }
        } else if (binderMember != null) {
            String avatarId = AvatarUtils.getSmallAvatar(binderMember);
            holder.avatarView.loadAvatar(avatarId, NameUtils.getInitialsUri(binderMember));
            holder.emailView.setText(binderMember.getEmail());

            // Only OrgMembership members fill the status line, showing the team name in
            // parentheses, and it is hidden when that name is empty.
            if (binderMember instanceof OrgMembership) {
                String teamName = ((OrgMembership) binderMember).getTeamName();
                String contactInfo = BinderSdkController.getFormattedString(R.string.parentheses, teamName);
                holder.statusView.setText(contactInfo);

                if (!TextUtils.isEmpty(teamName)) {
                    holder.statusView.setVisibility(View.VISIBLE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void addChildrenOf(ListItem item) {
        // This passes count+1, and addChildren adds one more, so item's direct children end up at
        // item's count plus 2. For example, getCount 1 gives srcCount 2, and the children get 3.
        addChildren(indexOf(item), item.getCount() + 1, item.getId());
    }

    /**
     * Calls removeItem for each given item; contactItems and binderItems are left as they are.
     */
    public void addItems(List<ListItem> items) {
        for (ListItem item : items) {
            removeItem(item);
        }
    }

    /**
     * Takes the index first and forwards to the inherited insertItem(item, index).
     */
    public void insertItem(int index, ListItem item) {
        insertItem(item, index);
    }

    @Override
    protected void bindView(final View view, Context context, int position) {
        ListItem item = getItem(position);
        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);

        if (view == null) return;

        // The holder is the one createView attached with setTag to every view it inflates.
        ViewHolder holder = (ViewHolder)view.getTag();
        // Only binder rows have an expand icon. Tagging it with the current item lets its click
        // listener find the row with indexOf even after inserts have shifted positions.
        if (null != holder.expandIcon) {
            holder.expandIcon.setTag(item);
        }
        switch (item.itemType) {
            case ItemContact:
                bindContact(item, holder);
                break;
            case ItemBinder:
                bindBinder(item, holder);
                break;
            case ItemBinderTodo:
                bindTodo(item, holder);
                break;
            case ItemBinderPage:
                bindPage(item, holder);
                break;
            case ItemBinderFile:
                bindFile(item, holder);
                break;
            case ItemBinderFeed:
                bindFeed(item, holder);
                break;
            case ItemBinderUser:
                bindUser(item, holder);
                break;
            // Headers and any other types show their layout as inflated, with nothing to bind.
            default:
                break;
        }
    }

    private void bindUser(ListItem item, ViewHolder holder) {
        // Member rows carry a BoardMember tag. The name falls back to the email when the first
        // name is empty.
        BoardMember contact = (BoardMember)item.tag;

        holder.avatarView.setVisibility(View.VISIBLE);

        String avatarId = AvatarUtils.getLargeAvatar(contact);
        holder.avatarView.showAvatar(avatarId, ContactInfo.buildDisplayName(contact));

        if (!TextUtils.isEmpty(contact.getFirstName())) {
            holder.nameView.setText(contact.getFirstName());
        } else {
            holder.nameView.setText(contact.getEmail());
        }
        holder.emailView.setText(contact.getEmail());
    }

    // Inserts missing child items after index, recursing into visible ones; returns how many were inserted.
    private int addChildren(int index, int srcCount, int section_id) {
        // Children get one more than srcCount, and every matching row is reset to this value even
        // if it is already shown.
        int count = srcCount + 1;
        int added = 0;

        for (ListItem item : binderItems) {
            if (item.getSectionCount() == section_id) {
                item.setCount(count);
                int itemIndex = indexOf(item);
                // Rows already in the list keep their place and do not move the offset. Missing
                // rows go right after index plus the number this call has inserted so far.
                if (itemIndex == -1) {
                    added += 1;
                    itemIndex = index + added;
                    insertItem(itemIndex, item);
                }

                // Visible rows get their own children inserted right after them, and that count is
                // added so later siblings land after the whole subtree. Example: parent at 4,
                // missing A and B, and A visible with a missing child C. A goes to 5, C to 6, the
                // recursion returns 1 so added becomes 2, and B goes to 7.
                if (item.isVisible()) {
                    added += addChildren(itemIndex, count, item.getId());
                }
            }
        }
        return added;
    }


    private void bindBinder(ListItem item, ViewHolder holder) {
        holder.nameView.setText(item.getTitle());
        UserBinder binder = (UserBinder) item.tag;
        if (holder.coverView != null) {
            AvatarHelper.setBinder(holder.coverView, binder);
        }
        if (holder.clientBadge != null) {
            // The client badge shows only when UserNameUtils.canManageMeet accepts the binder.
            holder.clientBadge.setVisibility(UserNameUtils.canManageMeet(binder) ? View.VISIBLE : View.GONE);
        }
        // Ready or loaded rows show the expand icon, choosing search_expand when the row is
        // visible and search_collapse when it is not; loaded rows that are not expanded hide it
        // again. Loading rows show the spinner instead, and other rows show neither. Both views
        // are set in every branch because recycled views keep their old state.
        if (item.isReadyToLoad() || item.isLoaded()) {
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.loadingBar.setVisibility(View.GONE);
            if (item.isVisible()) {
                holder.expandIcon.setImageResource(R.drawable.search_expand);
            } else {
                holder.expandIcon.setImageResource(R.drawable.search_collapse);
            }

            if (item.isLoaded() && !item.isExpanded()) {
                holder.expandIcon.setVisibility(View.GONE);
            }
        } else if (item.isLoading()) {
            holder.expandIcon.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.VISIBLE);
        } else {
            holder.expandIcon.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Counts direct children of the given id in binderItems, whether or not they are shown;
     * grandchildren are not counted.
     */
    public int countChildren(int section_id) {
        int count = 0;
        for (ListItem item : binderItems) {
            if (item.getSectionCount() == section_id) {
                count++;
            }
        }
        return count;
    }

    private void bindTodo(ListItem item, ViewHolder holder) {
        // The tag must be a Task, and only its name is shown.
        TodoItem todo = (Task) item.tag;
        holder.nameView.setText(todo.getName());
    }

    private void bindPage(ListItem item, ViewHolder holder) {
        Page2 page = (Page2) item.tag;
        // Thumbnails load through GlideImageHelper with search_page as fallback art.
        // createViewHolder hid the cover view, so it is shown here.
        GlideImageHelper.loadPageThumbnailSized(page, holder.pageCoverView, R.drawable.search_page);
        holder.pageCoverView.setVisibility(View.VISIBLE);

        holder.nameView.setText(item.getTitle());
    }

    private void bindFile(ListItem item, ViewHolder holder) {
        BoardFile file = (BoardFile) item.tag;

        // File rows show a file-type icon from FileUtils instead of a thumbnail.
        holder.pageCoverView.setImageResource(FileUtils.getFileIconRes(file, false));
        holder.pageCoverView.setVisibility(View.VISIBLE);

        holder.nameView.setText(item.getTitle());
    }

    private void bindFeed(ListItem item, ViewHolder holder) {
        Feed feed = (Feed) item.tag;
        // The title is set only when the feed has a board comment.
        if (holder.nameView != null && feed.getBoardComment() != null) {
            String comment = null;

            holder.nameView.setText(item.getTitle());
            // In an EditText the first occurrence of item.label in the title is selected to mark
            // the match. For example, title "see the report" with label "report" selects 8 to 14,
            // and the cursor is hidden so only the selection shows.
            if (holder.nameView instanceof EditText) {
                comment = item.getTitle();
                int start = comment.indexOf(item.label);
                if (start != -1) {
                    int end = start + item.label.length();

                    ((EditText) holder.nameView).setSelection(start, end);
                    ((EditText) holder.nameView).setCursorVisible(false);
                }
            }
        }

        // Feed rows use the shared detail layout but show the actor's avatar in place of the page
        // cover.
        holder.pageCoverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);


        BoardMember actorUser = null;
        if (feed != null) {
            actorUser = feed.getActor();
        }

        // Without an actor, no avatar id is looked up, and buildDisplayName receives null.
        String avatarId = "";
        if (actorUser != null) {
            avatarId = AvatarUtils.getLargeAvatar(actorUser);
        }
        holder.avatarView.showAvatar(avatarId, ContactInfo.buildDisplayName(actorUser));
    }


    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        ListItem item = getItem(position);
        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);
        View rootView = null;
        // Page, file and feed rows share the detail layout, while headers (ItemNone) and
        // search-root rows get the empty item layout. Views are inflated without a parent.
        switch (item.itemType) {
            case ItemContact:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_contact, null);
                break;
            case ItemBinder:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder, null);
                break;
            case ItemBinderTodo:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderFile:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderFeed:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemNone:
            case ItemBinderSearchRoot:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            default:
                break;
        }

        if (rootView != null) {
            ViewHolder holder = createViewHolder(item.itemType, rootView);
            // bindView reads the holder back from this tag instead of searching the view again.
            rootView.setTag(holder);
            if (null != holder.expandIcon) {
                // The listener reads the row from the icon's tag at click time rather than
                // capturing a position here, because inserts move rows. A negative position means
                // the row has left the list, and the click is dropped.
                holder.expandIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListItem tag = (ListItem) v.getTag();
                        int position = indexOf(tag);
                        if (itemClickListener != null && position >= 0) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }
        }
        // Every created view is registered with ImageRecycler under this adapter.
        ImageRecycler.registerView(this, rootView);
        return rootView;
    }

    private ViewHolder createViewHolder(ListItem.ItemType type, View view) {
        ViewHolder holder = new ViewHolder();
        // nameView is looked up before the switch, so every type, headers included, gets it when
        // the layout has tv_display_name.
        holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);

        switch (type) {
            case ItemContact:
                holder.avatarView = (MXAvatarImageView)view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView)view.findViewById(R.id.tv_display_name);
                holder.statusView = (TextView)view.findViewById(R.id.tv_status);
                holder.emailView = (TextView)view.findViewById(R.id.tv_email);
                break;

            case ItemBinder:
                holder.coverView = (MXCoverView) view.findViewById(R.id.avatar_container);
                holder.expandIcon = (ImageView)view.findViewById(R.id.iv_expand);
                // The expand icon and spinner start hidden, and bindBinder decides which one to
                // show.
                holder.expandIcon.setVisibility(View.GONE);
                holder.loadingBar = (ProgressBar)view.findViewById(R.id.pb_loading);
                holder.loadingBar.setVisibility(View.GONE);
                holder.clientBadge = (ImageView) view.findViewById(R.id.iv_client_badge);
                break;
            case ItemBinderTodo:
            {
                holder.dividerView = view.findViewById(R.id.v_space);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
            }
            break;
            case ItemBinderPage:
            {
                holder.dividerView = view.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView)view.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView)view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);

                // Page and file rows widen the spacer to 30dp through ToastUtil.dpToPx and start
                // with avatar and cover hidden. bindPage and bindFile then show the cover.
                ViewGroup.LayoutParams params = holder.dividerView.getLayoutParams();
                params.width = ToastUtil.dpToPx(getContext2(), 30.0F);
                holder.dividerView.setLayoutParams(params);
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
            }
            break;
            case ItemBinderFile:
            {
                holder.dividerView = view.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView)view.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView)view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                ViewGroup.LayoutParams params = holder.dividerView.getLayoutParams();
                params.width = ToastUtil.dpToPx(getContext2(), 30.0F);
                holder.dividerView.setLayoutParams(params);
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
            }
            break;

            case ItemBinderFeed:
                // Feed rows keep the spacer width set by the layout.
                holder.dividerView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView)view.findViewById(R.id.iv_avatar);
                holder.pageCoverView = (ImageView)view.findViewById(R.id.iv_page_cover);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderUser:
                holder.dividerView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView)view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                holder.emailView = (TextView) view.findViewById(R.id.tv_email);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Widgets are looked up once per created view. Each field is set only for the row types that
     * use it and stays null otherwise, which is why bindView checks expandIcon before touching it.
     */
    static class ViewHolder {
        View dividerView;

        MXCoverView coverView;
        MXAvatarImageView avatarView;
        TextView nameView;
        TextView statusView;
        TextView emailView;
        ImageView pageCoverView;
        ImageView expandIcon;
        ProgressBar loadingBar;

        ImageView clientBadge;
    }
}
