/*
 * Splits a list of item updates into a "read" section and an "unread" section and shows them
 * through an expandable adapter, with a header and one child row per update. setReceipts stores
 * the list and calls buildSections, and updateReceipt changes one entry's timestamp in place
 * before it rebuilds and notifies. The section order is fixed: index 0 is read and index 1 is
 * unread. The header tint and the child view type both depend on that order. Sections are always
 * expanded and never have footers.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.service.BinderApi.ItemUpdate;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.participant.BaseExpandableAdapter;
import com.belrazo.binder.ui.meet.participant.ViewHolder;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class ReadReceiptsAdapter extends BaseExpandableAdapter {

    /**
     * Empty until setReceipts or updateReceipt runs buildSections, then holds exactly the read and
     * unread sections in that order.
     */
    private List<ReadReceiptsSection> sections = new ArrayList<ReadReceiptsSection>();

    public ReadReceiptsAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindChild(ViewHolder holder, int groupPosition, int childPosition) {
        ReadReceiptsSection section = sections.get(groupPosition);
        // Both indexes come from the base adapter, so they stay in range only while sections
        // matches what the adapter last counted.
        ItemUpdate item = section.getReceipts().get(childPosition);

        // user avatar
        MXAvatarImageView avatarImageView = (MXAvatarImageView) holder
                .findView(R.id.read_receipts_avatar);
        BoardMember user = item.page;
        avatarImageView.loadAvatar(AvatarUtils.getSmallAvatar(user),
                NameUtils.getInitials(user.getFirstName(), user.getLastName()));
        // Name
        TextView nameTv = (TextView) holder.findView(R.id.read_receipts_name);
        nameTv.setText(NameUtils.getDisplayName(user));
        // date time
        TextView timeTv = (TextView) holder.findView(R.id.read_receipts_time);
        // getChildViewType returns 1 only for section 0, so only rows in the read section show a
        // time and unread rows hide it.
        int type = getChildViewType(groupPosition, childPosition);
        if (type == 1) {
            timeTv.setVisibility(View.VISIBLE);
            // A removed entry shows a relative date, and any other entry shows days elapsed
            // between now and its timestamp.
            if (item.removed) {
                timeTv.setText(DateTimeUtil.formatRelativeDateOptional(item.timestamp, false));
            } else {
                timeTv.setText(
                        DateTimeUtil.formatDaysAgo(System.currentTimeMillis(), item.timestamp));
            }
        } else {
            timeTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindFooter(ViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindHeader(ViewHolder holder, int groupPosition) {
        ReadReceiptsSection section = sections.get(groupPosition);

        ImageView iconImageView = (ImageView) holder.findView(R.id.read_receipts_header_icon);
        TextView nameTv = (TextView) holder.findView(R.id.read_receipts_header_name);
        if (nameTv != null) {
            nameTv.setText(section.getTitle());
        }
        if (iconImageView != null) {
            iconImageView.setImageResource(R.drawable.unread_status);
            // LightingColorFilter multiplies each channel by black, which gives zero, and then
            // adds the colour, so the icon becomes a flat blue shape for the read section and grey
            // for the others.
            if (groupPosition == 0) {
                iconImageView.setColorFilter(
                        new LightingColorFilter(Color.BLACK, BinderSdkController.getColor(R.color.mxBlue)));
            } else {
                iconImageView.setColorFilter(new LightingColorFilter(Color.BLACK,
                        BinderSdkController.getColor(R.color.mxGrey60)));
            }
        }
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        ReadReceiptsSection section = sections.get(groupPosition);
        // A section built with a null list counts as empty here, but isSectionVisible would throw on
        // that null.
        return section.getReceipts() == null ? 0 : section.getReceipts().size();
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.row_read_receipts_header;
    }

    @Override
    public boolean isSectionVisible(int groupPosition) {
        // Hides a section with no rows, so an empty read or unread list shows no header at all.
        return sections.get(groupPosition).getReceipts().size() != 0;
    }

    @Override
    public boolean isSectionExpanded(int groupPosition) {
        return true;
    }

    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.row_read_receipts_child;
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Maps section 0 to type 1 and section 1 to type 2, and onBindChild checks only for type
        // 1.
        switch (groupPosition) {
            case 0:
                return 1;
            case 1:
                return 2;
        }
        return super.getChildViewType(groupPosition, childPosition);
    }

    static class ReadReceiptsSection {
        /**
         * Stores the caller's list reference as given.
         */
        private List<ItemUpdate> receipts;
        private String title;

        public ReadReceiptsSection(String title, List<ItemUpdate> receipts) {
            this.title = title;
            this.receipts = receipts;
        }

        public List<ItemUpdate> getReceipts() {
            return receipts;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * The list passed to setReceipts, kept by reference, so updateReceipt changes the caller's
     * objects.
     */
    private List<ItemUpdate> receipts;

    private void buildSections() {
        sections.clear();
        List<ItemUpdate> readList = new ArrayList<ItemUpdate>();
        List<ItemUpdate> unreadList = new ArrayList<ItemUpdate>();

        if (receipts != null && receipts.size() > 0) {
            for (ItemUpdate receipt : receipts) {
                // A timestamp above zero counts as read. Zero or a negative value counts as
                // unread. For example, timestamps 5000, 0 and 7000 give two read rows and one
                // unread row.
                if (receipt.timestamp > 0L)
                    readList.add(receipt);
                else {
                    unreadList.add(receipt);
                }
            }
        }
        // Both sections are always added, even when empty, so the indexes 0 and 1 used elsewhere
        // always exist after a build.
        ReadReceiptsSection sectionRead = new ReadReceiptsSection(
                BinderSdkController.getString(R.string.Read_by), readList);
        ReadReceiptsSection sectionUnread = new ReadReceiptsSection(
                BinderSdkController.getString(R.string.Unread), unreadList);
        sections.add(sectionRead);
        sections.add(sectionUnread);
    }

    public void setReceipts(List<ItemUpdate> receipts) {
        this.receipts = receipts;
        buildSections();
    }

    public void updateReceipt(ItemUpdate option) {
        if (receipts != null && receipts.size() > 0) {
            if (receipts != null && receipts.size() > 0) {
                for (ItemUpdate receipt : receipts) {
                    // Only the first entry whose page id matches is changed, and the option's
                    // timestamp is copied into it.
                    if (receipt.page.getId().equals(option.page.getId())) {
                        // An unchanged timestamp returns early and skips the rebuild and the
                        // refresh. If no entry matches, or the list is empty, the code still
                        // rebuilds and notifies.
                        if (receipt.timestamp == option.timestamp) {
                            return;
                        } else
                            receipt.timestamp = option.timestamp;
                        break;
                    }
                }
            }
        }

        // The sections must be rebuilt because a timestamp moving from 0 to, say, 5000 moves that
        // entry from the unread list to the read list.
        buildSections();
        notifyDataSetChanged();
    }

}
