/*
 * Shows contacts that were added to the user's contact list as RecyclerView rows, each with an
 * avatar, an "added to your contacts" title, an "added on" date and an action button that reports
 * the row's contact to the click listener. The full list lives in allContacts, and rows are drawn
 * from filteredContacts. setContacts and applyQuery both run the single lazily created
 * ContactFilter: performFiltering builds a new list of matches, then publishResults swaps it in as
 * filteredContacts, refreshes the rows and reports the new count to the listener. Matching reads
 * the adapter's query field, so applyQuery must store the query before it starts the filter.
 */
package com.belrazo.mepsdk.inbox;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialButton;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contacts list adapter
 * 联系人已经添加到联系人列表
 * 显示的列表
 */

public class ContactsAddedAdapter extends RecyclerView.Adapter<ContactsAddedAdapter.ContactViewHolder> {

    /**
     * Source list for every filter run; setContacts replaces it by reference, and the filter only
     * reads it.
     */
    private List<UserRelation> allContacts = new ArrayList();
    /**
     * Rows currently shown; getItemCount and onBindViewHolder index into it, and publishResults
     * replaces it with each filter result.
     */
    private List<UserRelation> filteredContacts = new ArrayList();
    private InboxEntryFragment.NewClientListener clickListener;
    private String query;
    /**
     * When true, an empty query publishes an empty list instead of every contact; setContacts
     * always resets it to false.
     */
    private boolean clearOnEmptyQuery;
    protected final Object filterLock = new Object();
    protected Filter contactFilter;

    /**
     * A single Filter instance is reused, so a new filter() call on it drops any earlier request
     * that has not started yet.
     */
    public Filter getFilter() {
        if (this.contactFilter == null) {
            this.contactFilter = new ContactsAddedAdapter.ContactFilter();
        }

        return this.contactFilter;
    }

    @Override
    public int getItemCount() {
        return this.filteredContacts != null ? this.filteredContacts.size() : 0;
    }

    /**
     * Keeps the caller's list and reruns the stored query with clearOnEmpty false, so an empty or
     * null query shows all contacts.
     */
    public void setContacts(List<UserRelation> contacts) {
        this.allContacts = contacts;
        this.applyQuery(this.query, false);
    }

    /**
     * Returns the displayed list itself, so a later filter result replaces it and the caller's
     * reference goes stale.
     */
    public List<UserRelation> getFilteredContacts() {
        return this.filteredContacts;
    }

    @Override
    public ContactsAddedAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_inbox_entry, parent, false);
        return new ContactsAddedAdapter.ContactViewHolder(itemView);
    }

    public void setClickListener(InboxEntryFragment.NewClientListener listener) {
        this.clickListener = listener;
    }

    // 图标，点击事件
    @Override
    public void onBindViewHolder(ContactsAddedAdapter.ContactViewHolder holder, int position) {
        // Position indexes the filtered list, not allContacts, so it matches what getItemCount
        // reported.
        final UserRelation contact = this.filteredContacts.get(position);
        // 设置头像
        AvatarHelper.bindAvatar(holder.avatar, contact, false);
        // 联系人已经加入到你的联系人列表
        CharSequence contactName = BinderSdkController.getFormattedString(R.string.x_has_been_added_to_your_contacts, new Object[]{contact.getName()});
        holder.titleView.setText(contactName);
        // 联系人添加的时间
        CharSequence contactAddedOn = BinderSdkController.getFormattedString(R.string.Added_on_x, new Object[]{
                DateTimeUtil.formatDayLabel(contact.getCreatedTime())});
        holder.subtitleView.setText(contactAddedOn);

        // 按钮点击事件
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClientClicked(contact);
                }

            }
        });
    }

    /**
     * The query and flag are stored before filtering because performFiltering and matchesQuery
     * read these fields rather than the constraint alone.
     */
    public void applyQuery(String query, boolean clearOnEmpty) {
        this.query = query;
        this.clearOnEmptyQuery = clearOnEmpty;
        Filter filter = this.getFilter();
        if (filter != null) {
            filter.filter(this.query);
        }

    }

    /**
     * Case-insensitive substring match on the name, lowering both sides with the English locale;
     * for example the query "ANN" matches "Joanna". An empty query matches everyone, and a contact
     * with no name never matches a non-empty query.
     */
    protected boolean matchesQuery(UserRelation contact) {
        if (TextUtils.isEmpty(this.query)) {
            return true;
        } else {
            String contactName = contact.getName();
            return TextUtils.isEmpty(contactName) ? false : contactName.toLowerCase(Locale.ENGLISH).contains(this.query.toLowerCase(Locale.ENGLISH));
        }
    }

    // 联系人 自定义视图
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private MXCoverView avatar;
        private TextView titleView;
        private TextView subtitleView;
        private BrandingMaterialButton actionButton;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.avatar = (MXCoverView) itemView.findViewById(R.id.new_client_cover);
            this.titleView = (TextView) itemView.findViewById(R.id.new_client_title);
            this.subtitleView = (TextView) itemView.findViewById(R.id.new_client_subtitle);
            this.actionButton = (BrandingMaterialButton) itemView.findViewById(R.id.new_client_button);
        }
    }

    class ContactFilter extends Filter {
        ContactFilter() {
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults result = new Filter.FilterResults();
            if (constraint != null && constraint.length() != 0) {
                // A new list is built and returned as the result; publishResults makes it the
                // shown list.
                List<UserRelation> matched = new ArrayList<UserRelation>();

                for (int i = 0; i < ContactsAddedAdapter.this.allContacts.size(); ++i) {
                    UserRelation contact = ContactsAddedAdapter.this.allContacts.get(i);
                    if (ContactsAddedAdapter.this.matchesQuery(contact)) {
                        matched.add(contact);
                    }
                }

                result.values = matched;
                result.count = matched.size();
            } else {
                List<UserRelation> matched = new ArrayList<UserRelation>();
                // The lock covers only the copy of the full list, which is the one step that reads
                // allContacts as a whole.
                synchronized (ContactsAddedAdapter.this.filterLock) {
                    if (!ContactsAddedAdapter.this.clearOnEmptyQuery) {
                        matched.addAll(ContactsAddedAdapter.this.allContacts);
                    }
                }

                result.values = matched;
                result.count = matched.size();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            ContactsAddedAdapter.this.filteredContacts = (List<UserRelation>) results.values;
            ContactsAddedAdapter.this.notifyDataSetChanged();
            if (ContactsAddedAdapter.this.clickListener != null) {
                // The second argument is true only when a non-empty query matched nothing; an
                // empty query with clearOnEmptyQuery also gives a count of 0 but reports false.
                ContactsAddedAdapter.this.clickListener.onCountChanged(results.count, results.count == 0 && !TextUtils.isEmpty(ContactsAddedAdapter.this.query));
            }
        }
    }
}
