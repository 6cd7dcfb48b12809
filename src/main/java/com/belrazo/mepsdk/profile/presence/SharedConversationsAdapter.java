/*
 * RecyclerView adapter that shows conversations filtered by a case-insensitive substring of their
 * name. setConversations copies the full list under lock and reruns the current query through an
 * android.widget.Filter. performFiltering runs on the filter's worker thread and copies allItems
 * under the same lock. publishResults then swaps in the new visible list and rebinds. Row clicks
 * pass the bound conversation, read from the row's view tag, to the optional listener.
 */
package com.belrazo.mepsdk.profile.presence;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SharedConversationsAdapter extends RecyclerView.Adapter<SharedConversationsAdapter.ConversationViewHolder> {

    /**
     * Rows currently shown. publishResults replaces the whole list; nothing here edits it in
     * place.
     */
    private List<UserBinder> visibleItems = new ArrayList<>();
    /**
     * Full unfiltered list. It is changed and copied only while holding lock, because filtering
     * reads it off the main thread.
     */
    private List<UserBinder> allItems = new ArrayList<>();
    protected final Object lock = new Object();
    protected String query;
    protected Filter filter;

    private ConversationClickListener listener;

    public interface ConversationClickListener {
        void onConversationClick(View view, UserBinder conversation);
    }

    public SharedConversationsAdapter(ConversationClickListener listener) {
        this.listener = listener;
    }

    /**
     * The filter is created on first use and then reused, so every query goes through the same
     * Filter instance.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new ConversationFilter();
        }
        return filter;
    }

    private class ConversationFilter extends Filter {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ConversationUtils.getConversationName((UserBinder) resultValue);
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // An empty or null prefix publishes a copy of every conversation.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    List<UserBinder> list = new ArrayList<UserBinder>(allItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                List<UserBinder> values;
                synchronized (lock) {
                    values = new ArrayList<UserBinder>(allItems);
                }
                final int count = values.size();

                final List<UserBinder> newValues = new ArrayList<UserBinder>();

                for (int i = 0; i < count; i++) {
                    final UserBinder value = values.get(i);
                    // matchesQuery reads the query field rather than the prefix argument, so
                    // matching follows the latest setQuery value.
                    if (matchesQuery(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            visibleItems = (List<UserBinder>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_shared_conversations_item, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        UserBinder conversation = visibleItems.get(position);
        AvatarHelper.setBinder(holder.coverView, conversation);
        String title = ConversationUtils.getConversationName(conversation);
        holder.titleView.setText(title);
        // Channel status 10 or 20 shows the pending icon.
        final boolean pending = ConversationUtils.getChannelStatus(conversation) == 20 || ConversationUtils.getChannelStatus(conversation) == 10;
        holder.pendingIcon.setVisibility(pending ? View.VISIBLE : View.GONE);
        // The tag lets the click handler read the conversation bound to this row at the moment of
        // the click.
        holder.itemView.setTag(conversation);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBinder conversation = (UserBinder) v.getTag();
                if (listener != null) {
                    listener.onConversationClick(v, conversation);
                }
            }
        });
    }

    public void setConversations(List<UserBinder> conversations) {
        synchronized (lock) {
            allItems.clear();
            allItems.addAll(conversations);
        }

        // The current query is reapplied, so the visible list reflects the new data under the same
        // filter.
        setQuery(query);
    }

    public void setQuery(String query) {
        this.query = query;
        Filter f = getFilter();
        if (f != null) {
            f.filter(this.query);
        }
    }

    /**
     * Both strings are lower-cased with Locale.ENGLISH, so matching does not change with the
     * device locale. For example, query "des" matches "Design Team". An empty query matches
     * everything, and a conversation with an empty name never matches a non-empty query.
     */
    protected boolean matchesQuery(UserBinder item) {
        if (TextUtils.isEmpty(query)) {
            return true;
        }
        String title = ConversationUtils.getConversationName(item);
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        title = title.toLowerCase(Locale.ENGLISH);
        String q = query.toLowerCase(Locale.ENGLISH);

        return title.contains(q);
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder {
        private MXCoverView coverView;
        private TextView titleView;
        private ImageView pendingIcon;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_chat_cover);
            titleView = itemView.findViewById(R.id.tv_chat_title);
            pendingIcon = itemView.findViewById(R.id.pending_icon);
        }
    }
}
