/*
 * Renders the timeline list as chat rows, joinable meet rows and meet invitation rows.
 * getItemViewType sorts each MemberItem into a numeric type, onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder casts the item back and checks it fits the holder
 * before filling the views. The adapter tracks the selected row and the row selected before it so
 * both can be redrawn when selection changes. Every click is forwarded to the TimelineCallback
 * given at construction.
 */
package com.belrazo.mepsdk.timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class TimelineAdapter extends RecyclerView.Adapter {
    private static final String TAG = "e";

    private final Context context;
    /**
     * Meet color from branding, used for meet sidebars and button fills.
     */
    private final int accentColor;

    /**
     * Remembered so setSelectedPosition and clearSelection can redraw the row that lost selection
     * as well as the new one.
     */
    private int previousPosition = RecyclerView.NO_POSITION;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private final TimelineCallback callback;
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private List<MemberItem> items = new ArrayList<>(0);

    TimelineAdapter(Context context, boolean flag, TimelineCallback callback) {
        this.context = context;
        this.callback = callback;
        BrandingManager.getInstance().getBrandingColor();
        accentColor = BrandingManager.getInstance().getMeetColor();
    }

    MemberItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Notifying both rows lets onBindViewHolder clear the highlight on the old row and set it on
     * the new one: moving from 2 to 5 redraws rows 2 and 5, and passing NO_POSITION (-1) redraws
     * only the old row.
     */
    public void setSelectedPosition(int position) {
        int cache = selectedPosition;
        previousPosition = cache;
        selectedPosition = position;
        if (previousPosition > -1) {
            notifyItemChanged(previousPosition);
        }

        if (selectedPosition > -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MemberItem item = items.get(position);

        // The cast relies on isTeam: MeetWrapper returns true and ChatWrapper false.
        if (item.isTeam()) {
            Log.i(TAG, "getItemViewType isMeet : " + item);
            MeetWrapper meet = (MeetWrapper) item;

            // Joinable takes precedence, so a meet that is both joinable and an invitation gets
            // 200. A meet that is neither gets 400, which onCreateViewHolder maps to the chat
            // layout; onBindViewHolder then finds a team item in a ChatViewHolder and returns
            // without binding it.
            if (meet.isJoinable()) {
                return 200;
            } else if (meet.isInvitation()) {
                return 300;
            } else {
                Log.w(TAG, "getItemViewType, pos={}, invalid type", position);
                return 400;
            }
        }
        // Every item whose isTeam is false gets 600, the chat type.
        return 600;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MemberItem base = items.get(position);
        // Each bind resets the row to wrap its content, whatever height the recycled view last
        // had.
        holder.itemView.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;

        if (holder instanceof ChatViewHolder) {
            // Each branch re-checks the item against the holder kind before casting, so a mismatch
            // logs and leaves the view untouched instead of throwing ClassCastException.
            if (base.isTeam()) {
                Log.d(TAG, "unmatched ChatViewHolder with non-meet itemData");
                return;
            }

            ChatWrapper chat = (ChatWrapper) base;

            // Selection is set on both paths because views are recycled and would otherwise keep a
            // previous row's state.
            if (position == selectedPosition) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }

            bindChat((ChatViewHolder) holder, chat);

        } else if (holder instanceof MeetViewHolder) {
            if (!base.isTeam()) {
                Log.d(TAG, "unmatched MeetViewHolder with non-meet itemData");
                return;
            }
            final MeetWrapper meet = (MeetWrapper) base;
            if (!meet.isJoinable()) {
                Log.d(TAG, "unmatched MeetViewHolder with can not join itemData");
                return;
            }
            bindMeet((MeetViewHolder) holder, meet);

        } else if (holder instanceof MeetInvitationViewHolder) {
            if (!base.isTeam()) {
                Log.d(TAG, "unmatched MeetInvitationViewHolder with non-meet itemData");
                return;
            }
            final MeetWrapper meet = (MeetWrapper) base;
            if (!meet.isInvitation()) {
                Log.d(TAG, "unmatched MeetInvitationViewHolder with non-invitation itemData");
                return;
            }
            bindMeetInvitation((MeetInvitationViewHolder) holder, meet);

        } else {
            Log.d(TAG, "Unexcepted ViewHolder, " + holder.getClass().getSimpleName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
        View view;

        // Types 200 and 300 get meet layouts; every other type, including 400 and 600, falls
        // through to the chat layout.
        switch (type) {
            case 200:
                view = LayoutInflater.from(context).inflate(R.layout.mep_timeline_item_meet, parent, false);
                holder = new MeetViewHolder(view);
                break;
            case 300:
                view = LayoutInflater.from(context).inflate(R.layout.mep_timeline_item_meet_invitation, parent, false);
                holder = new MeetInvitationViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(context).inflate(R.layout.mep_timeline_item_chat, parent, false);
                holder = new ChatViewHolder(view);
                break;
        }

        return holder;
    }

    /**
     * Stores the caller's list by reference and sends no change notification; the caller must
     * notify the adapter before RecyclerView draws the new rows.
     */
    void setItems(List<MemberItem> newItems) {
        items = newItems;
    }

    public void clearSelection() {
        // Both stored positions are redrawn and then reset to NO_POSITION, so a later
        // setSelectedPosition has no stale row to refresh.
        if (selectedPosition > -1) {
            notifyItemChanged(selectedPosition);
            selectedPosition = RecyclerView.NO_POSITION;
        }
        if (previousPosition > -1) {
            notifyItemChanged(previousPosition);
            previousPosition = RecyclerView.NO_POSITION;
        }
    }

    private void bindChat(ChatViewHolder holder, ChatWrapper chat) {
        // The star stays hidden on every bind; the branding tint is still applied to it.
        holder.starView.setVisibility(View.GONE);

        holder.starView.setColorFilter(BrandingManager.getInstance().getFavoriteColorFilter());

        AvatarHelper.setBinder(holder.coverView, chat.getEntity());

        String title = chat.getDisplayName();
        holder.titleView.setText(title);
        // The badge is set or cleared on every bind, since the title view may come from a recycled
        // row.
        bindExternalBadge(holder.titleView, chat);

        int badge = chat.getUnreadCount();
        // Zero hides the badge, 1 to 999 show the number, and 1000 or more show "...".
        if (badge == 0) {
            holder.unreadBadge.setVisibility(View.GONE);
        } else {
            holder.unreadBadge.setVisibility(View.VISIBLE);
            if (badge > 999) {
                holder.unreadBadge.setText("...");
            } else {
                holder.unreadBadge.setText(String.valueOf(badge));
            }
        }

        // An inactive binder is dimmed to half opacity and shows the deactivated text with the
        // time hidden; the other branch restores full opacity and visibility because the view may
        // be recycled from an inactive row.
        if (chat.entity.isInactive()) {
            holder.contentLayout.setAlpha(0.5f);
            holder.messageView.setText(context.getString(R.string.Conversation_Deactivated));
            holder.timeView.setVisibility(View.INVISIBLE);
        } else {
            holder.contentLayout.setAlpha(1f);

            String summary = chat.getSubtitle();
            // An empty or null subtitle hides the message line instead of showing a blank one.
            if (TextUtils.isEmpty(summary)) {
                holder.messageView.setVisibility(View.GONE);
            } else {
                holder.messageView.setVisibility(View.VISIBLE);
                holder.messageView.setText(summary);
            }
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(chat.getTimeText());
        }

        // A new listener per bind captures this row's wrapper, so a recycled view never reports
        // the item it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onChatClick(chat);
            }
        });
        holder.itemView.setLongClickable(true);
    }

    private void bindMeet(MeetViewHolder holder, final MeetWrapper meet) {
        Context context = holder.itemView.getContext();

        holder.sidebarView.setBackgroundColor(accentColor);
        holder.titleView.setText(meet.getDisplayName());
        holder.hostView.setText(context.getString(R.string.Hosted_by, meet.getHostName()));
        // The cast requires the button background to be a GradientDrawable; the null check covers
        // only a missing background.
        GradientDrawable drawable = (GradientDrawable) holder.actionButton.getBackground();
        if (drawable != null) {
            drawable.setColor(accentColor);
        }

        // If this meet's session key is the current live meet, the button reads Return and calls
        // onReturnClick; otherwise it reads Join and calls onJoinClick. Both branches set text and
        // listener because the holder may be recycled.
        if (LiveMeetManager.isCurrentMeet(meet.getEntity().getMeetSessionKey())) {
            holder.actionButton.setText(R.string.RETURN);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onReturnClick(meet);
                }
            });
        } else {
            holder.actionButton.setText(R.string.Join);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onJoinClick(meet);
                }
            });
        }
    }

    private void bindMeetInvitation(MeetInvitationViewHolder holder, final MeetWrapper meet) {
        Context context = holder.itemView.getContext();
        holder.sidebarView.setBackgroundColor(accentColor);
        holder.titleView.setText(meet.getDisplayName());
        holder.hostView.setText(context.getString(R.string.Hosted_by, meet.getHostName()));
        // Shown as the default locale's short date and short time joined by one space, taken from
        // getEndTime.
        Date endTimeDate = new Date(meet.getEndTime());
        holder.timeView.setText(String.format("%s %s", DateFormat.getDateInstance(DateFormat.SHORT).format(endTimeDate), DateFormat.getTimeInstance(DateFormat.SHORT).format(endTimeDate)));
        GradientDrawable drawable = (GradientDrawable) holder.acceptButton.getBackground();
        if (drawable != null) {
            drawable.setColor(accentColor);
        }
        // Accept maps to onMeetClick and decline to onDeclineClick; the adapter takes no further
        // action itself.
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMeetClick(meet);
            }
        });
        holder.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDeclineClick(meet);
            }
        });
    }

    /**
     * The left drawable is set to null when the item does not qualify, which clears any badge a
     * recycled view still carried.
     */
    private void bindExternalBadge(TextView textView, MemberItem item) {
        Drawable drawable = null;
        if (UserNameUtils.canManageMeet(item.entity)) {
            drawable = BinderSdkController.getDrawable2(R.drawable.ic_external_badge);
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Child views are looked up once here, so each bind only sets their contents.
     */
    private class ChatViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView messageView;
        private TextView unreadBadge;
        private TextView timeView;
        private MXCoverView coverView;
        private ImageView starView;
        private View contentLayout;

        public ChatViewHolder(View itemView) {
            super(itemView);
            starView = (ImageView) itemView.findViewById(R.id.iv_timeline_chat_star);
            coverView = (MXCoverView) itemView.findViewById(R.id.iv_timeline_chat_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_timeline_chat_title);
            unreadBadge = (TextView) itemView.findViewById(R.id.tv_timeline_chat_unread_badge);
            messageView = (TextView) itemView.findViewById(R.id.tv_timeline_chat_msg);
            timeView = (TextView) itemView.findViewById(R.id.tv_timeline_chat_msg_time);
            contentLayout = itemView.findViewById(R.id.layout_content);
        }
    }

    /**
     * Holder for joinable meet rows; its single action button is relabelled Join or Return on each
     * bind.
     */
    private class MeetViewHolder extends RecyclerView.ViewHolder {

        private View sidebarView;
        private TextView titleView;
        private TextView hostView;
        private TextView actionButton;

        public MeetViewHolder(View itemView) {
            super(itemView);

            sidebarView = itemView.findViewById(R.id.v_timeline_meet_sidebar);

            titleView = (TextView) itemView.findViewById(R.id.tv_timeline_meet_title);
            hostView = (TextView) itemView.findViewById(R.id.tv_timeline_meet_host);
            actionButton = (TextView) itemView.findViewById(R.id.btn_timeline_meet_action);
        }
    }

    /**
     * Holder for meet invitation rows, with accept and decline buttons and a time line.
     */
    private class MeetInvitationViewHolder extends RecyclerView.ViewHolder {

        private View sidebarView;
        private TextView titleView;
        private TextView hostView;
        private TextView timeView;
        private View acceptButton;
        private View declineButton;

        public MeetInvitationViewHolder(View itemView) {
            super(itemView);

            sidebarView = itemView.findViewById(R.id.v_timeline_meet_invitation_sidebar);

            titleView = (TextView) itemView.findViewById(R.id.tv_timeline_meet_invitation_title);
            hostView = (TextView) itemView.findViewById(R.id.tv_timeline_meet_invitation_host);
            timeView = (TextView) itemView.findViewById(R.id.tv_timeline_meet_invitation_time);
            acceptButton = itemView.findViewById(R.id.btn_timeline_meet_invitation_accept);
            declineButton = itemView.findViewById(R.id.btn_timeline_meet_invitation_decline);
        }
    }

    /**
     * Row clicks arrive here: onChatClick from a chat row, onJoinClick or onReturnClick from a
     * joinable meet's button, and onMeetClick or onDeclineClick from an invitation's accept and
     * decline buttons.
     */
    interface TimelineCallback {

        void onChatClick(ChatWrapper chat);

        void onMeetClick(MeetWrapper meet);

        void onReturnClick(MeetWrapper meet);

        void onDeclineClick(MeetWrapper meet);

        void onJoinClick(MeetWrapper meet);
    }
}
