/*
 * Shows pending conversations as RecyclerView rows with the conversation name, the last invitation
 * date and a resend control whose look depends on a per-board state map. Data flows the same way
 * as in the contacts adapter. setConversations and applyQuery run the PendingFilter, and
 * publishResults swaps in filteredConversations and reports the count. addConversations and
 * removeExisting change both lists directly without filtering. setResendState records the resend
 * progress for a board and refreshes all rows after a short delay. updateResendButton reads that
 * state again on every bind.
 */
package com.belrazo.mepsdk.inbox;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *      List of Contacts to Connect with
 *      未连接上的会话
 *      显示未连接上的会话列表
 */
public class PendingConversationAdapter extends RecyclerView.Adapter<PendingConversationAdapter.PendingViewHolder> {
    /**
     * Full list that the filter reads; addConversations and removeExisting change it in place.
     */
    private List<UserBinder> allConversations = new ArrayList();
    private List<UserBinder> filteredConversations = new ArrayList();
    private InboxEntryFragment.PendingConversationListener pendingListener;
    private String query;
    private boolean clearOnEmptyQuery;
    /**
     * Resend state per board. Only states 1 and 3 are stored: 1 shows a progress bar, 3 shows a
     * disabled "Sent" button. A missing entry counts as 0, which shows an enabled "Resend" button.
     */
    private Map<UserBinder, Integer> resendStates = new HashMap<UserBinder, Integer>();
    protected final Object filterLock = new Object();
    protected Filter pendingFilter;

    public Filter getFilter() {
        if (this.pendingFilter == null) {
            this.pendingFilter = new PendingFilter();
        }

        return this.pendingFilter;
    }

    @Override
    public int getItemCount() {
        return this.filteredConversations != null ? this.filteredConversations.size() : 0;
    }

    public void setListener(InboxEntryFragment.PendingConversationListener listener) {
        this.pendingListener = listener;
    }

    /**
     * Boards are matched by board id. When anything is removed, the displayed list is reset to the
     * full list, whatever the current query, and the count is reported with noMatches false.
     */
    public void removeExisting(List<UserBinder> existingBoards) {
        Iterator<UserBinder> it = this.allConversations.iterator();
        boolean updated = false;

        while (it.hasNext()) {
            UserBinder existingBoard = it.next();
            for (UserBinder bd : existingBoards) {
                if (existingBoard.getBoardId().equals(bd.getBoardId())) {
                    updated = true;
                    it.remove();
                }
            }
        }

        if (updated) {
            // 过滤会话列表
            this.filteredConversations.clear();
            this.filteredConversations.addAll(this.allConversations);
            this.notifyDataSetChanged();
            if (this.pendingListener != null) {
                this.pendingListener.onCountChanged(this.allConversations.size(), false);
            }
        }
    }

    public List<UserBinder> getFilteredConversations() {
        return this.filteredConversations;
    }

    @Override
    public PendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 布局 layout_item_pending_conversation
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_pending_conversation, parent, false);
        return new PendingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PendingViewHolder holder, int position) {
        final UserBinder conversation = this.filteredConversations.get(position);
        // 会话名字
        String conversationName = ConversationUtils.getConversationName(conversation);
        holder.titleView.setText(conversationName);
        // 用户信息
        BoardMember loggerInfo = BoardRelationCache.findMyMemberOfBoard(conversation);
        //  上次发送的邀请 x
        CharSequence conversationDateAdded = BinderSdkController.getFormattedString(R.string.Last_invitation_sent_x,
                new Object[]{DateTimeUtil.formatDayLabel(loggerInfo.getInvitedTime())});
        holder.subtitleView.setText(conversationDateAdded);
        holder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingListener != null) {
                    pendingListener.onItemClicked(conversation);
                }

            }
        });
        // Runs after the click listener is set so that the button's visibility, text and enabled
        // state reflect the stored resend state for this board.
        this.updateResendButton(holder, conversation);
    }

    public PendingConversationAdapter() {
    }

    /**
     * Keeps the caller's list and reapplies the stored query with clearOnEmpty false, so an empty
     * query shows every conversation.
     */
    public void setConversations(List<UserBinder> conversations) {
        this.allConversations = conversations;
        this.applyQuery(this.query, false);
    }

    public void applyQuery(String query, boolean clearOnEmpty) {
        this.query = query;
        this.clearOnEmptyQuery = clearOnEmpty;
        Filter filter = this.getFilter();
        if (filter != null) {
            filter.filter(this.query);
        }

    }

    /**
     * An empty query matches everything; a conversation with no name never matches a non-empty
     * query, and all other matching is left to AppUiUtils.matchesSearch.
     */
    protected boolean matchesQuery(UserBinder conversation) {
        if (TextUtils.isEmpty(this.query)) {
            return true;
        } else {
            String conversationName = ConversationUtils.getConversationName(conversation);
            return TextUtils.isEmpty(conversationName) ? false : AppUiUtils.matchesSearch(conversationName, this.query);
        }
    }

    void setResendState(final UserBinder conversation, int state) {
        // Any state other than 1 or 3, such as 0 once a resend is done, clears the entry so the
        // row goes back to "Resend".
        if (state != 1 && state != 3) {
            this.resendStates.remove(conversation);
        } else {
            this.resendStates.put(conversation, state);
        }

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                PendingConversationAdapter.this.notifyDataSetChanged();
            }
        }, 200L);
    }

    // 初始化，设置放器里面的值
    private void updateResendButton(PendingViewHolder holder, UserBinder conversation) {
        ((MEPClientDelegate) MEPClient.getClientDelegate()).getResendInvitationListener();
        // The value 0 is View.VISIBLE and 8 is View.GONE, here and in the lines below.
        holder.resendGroup.setVisibility(0);
        Integer state = this.resendStates.get(conversation);
        // A missing entry counts as state 0; a stored 0 is removed so that the map holds only
        // active states.
        if (state == null) {
            state = Integer.valueOf(0);
        } else if (state.intValue() == 0) {
            this.resendStates.remove(conversation);
        }

        // Example: state 1 shows the progress bar and hides the button; state 3 shows a disabled
        // button reading "Sent"; state 0 shows an enabled "Resend".
        holder.resendProgress.setVisibility(state.intValue() == 1 ? 0 : 8);
        holder.resendButton.setVisibility(state.intValue() == 1 ? 8 : 0);
        holder.resendButton.setText(state.intValue() == 3 ? R.string.Sent : R.string.Resend);
        holder.resendButton.setEnabled(state.intValue() != 3);

    }
    // 在列表开头添加会话
    public void addConversations(List<UserBinder> newBinders) {
        // New boards are put at the front of both lists without checking the current query, so
        // they are shown even if they do not match the search.
        this.allConversations.addAll(0, newBinders);
        this.filteredConversations.addAll(0, newBinders);
        this.notifyDataSetChanged();
        if (this.pendingListener != null) {
            this.pendingListener.onCountChanged(this.allConversations.size(), false);
        }

    }

    // 会话过滤器
    class PendingFilter extends Filter {
        PendingFilter() {
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults result = new Filter.FilterResults();
            List<UserBinder> filtered = new ArrayList<UserBinder>();
            // Same scheme as the contacts filter: a non-empty query builds a new list that is
            // published on the UI thread, and an empty one shows nothing or everything depending on clearOnEmptyQuery.
            if (constraint != null && constraint.length() != 0) {
                for (int i = 0; i < PendingConversationAdapter.this.allConversations.size(); ++i) {
                    UserBinder conversation = PendingConversationAdapter.this.allConversations.get(i);
                    if (PendingConversationAdapter.this.matchesQuery(conversation)) {
                        filtered.add(conversation);
                    }
                }

                result.values = filtered;
                result.count = filtered.size();
            } else {
                synchronized (PendingConversationAdapter.this.filterLock) {
                    if (!PendingConversationAdapter.this.clearOnEmptyQuery) {
                        filtered.addAll(PendingConversationAdapter.this.allConversations);
                    }
                }

                result.values = filtered;
                result.count = filtered.size();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // The displayed list becomes the new list built in performFiltering; the row refresh
            // and the count report follow from it.
            PendingConversationAdapter.this.filteredConversations = (List<UserBinder>) results.values;
            PendingConversationAdapter.this.notifyDataSetChanged();
            if (PendingConversationAdapter.this.pendingListener != null) {
                InboxEntryFragment.PendingConversationListener listener = PendingConversationAdapter.this.pendingListener;
                int count = results.count;
                // noMatches is true only when a non-empty query produced zero rows, so an empty
                // list from clearOnEmptyQuery reports false.
                boolean noMatches = results.count == 0 && !TextUtils.isEmpty(PendingConversationAdapter.this.query);
                listener.onCountChanged(count, noMatches);
            }

        }
    }
    // 自定义视图
    class PendingViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private BrandingTextView resendButton;
        private final ViewGroup resendGroup;
        private ProgressBar resendProgress;

        public PendingViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.pending_conversation_title);
            this.subtitleView = (TextView) itemView.findViewById(R.id.pending_conversation_subtitle);
            this.resendButton = (BrandingTextView) itemView.findViewById(R.id.tv_resend);
            this.resendGroup = (ViewGroup)itemView.findViewById(R.id.group_resend);
            this.resendProgress = (ProgressBar)itemView.findViewById(R.id.pb_resend);
        }
    }
}
