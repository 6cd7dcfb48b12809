/*
 * Fills one meet row from a DateStampedEntry's UserBinder: text colours by night mode and by
 * whether the meet is active, start and end text, a host line, an action button, a recording
 * indicator, and up to three overlapping member avatars. A single click listener from the adapter
 * is attached to the row, both buttons and the play views. The listener tells them apart by tag:
 * the row carries the UserBinder itself, while the action button and play views carry a
 * MeetActionTag. Because RecyclerView reuses holders, bindMeet sets button and indicator
 * visibility, tags and avatars anew on each call.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DurationFormatter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.DateStampedEntry;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;

import java.util.List;

public class MeetViewHolder extends RecyclerView.ViewHolder {

    public Context context;
    public View itemView;
    public TextView startTimeView;
    public TextView endTimeView;
    public TextView topicView;
    public TextView hostView;
    public TextView membersCountView;
    public TextView playView;
    public ImageView playIconView;
    public FrameLayout avatarLayout;
    public LinearLayout recordingLayout;
    /**
     * Number of avatars placed in the current bind; bindAvatars resets it, and each new avatar
     * uses it as its offset.
     */
    private int avatarCount = 0;
    public View dividerView;
    public Button actionButton;
    public Button rejectButton;
    /**
     * The same instance is attached to every clickable view in the row.
     */
    private final View.OnClickListener clickListener;

    /**
     * Looks up each child view once, so binding doesn't repeat findViewById.
     */
    public MeetViewHolder(Context context, View itemView, View.OnClickListener clickListener) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.clickListener = clickListener;
        startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
        endTimeView = (TextView) itemView.findViewById(R.id.tv_end_time);
        topicView = (TextView) itemView.findViewById(R.id.tv_meet_topic);
        hostView = (TextView) itemView.findViewById(R.id.tv_meet_host);
        membersCountView = (TextView) itemView.findViewById(R.id.tv_meet_members_count);
        playView = (TextView) itemView.findViewById(R.id.tv_play);
        playIconView = (ImageView) itemView.findViewById(R.id.iv_play);
        avatarLayout = (FrameLayout) itemView.findViewById(R.id.layout_avatar);
        recordingLayout = (LinearLayout) itemView.findViewById(R.id.layout_meet_recording);
        actionButton = (Button) itemView.findViewById(R.id.btn_action);
        rejectButton = (Button) itemView.findViewById(R.id.btn_reject);
        dividerView = itemView.findViewById(R.id.view_divide_line);
    }

    /**
     * Tag for the action button and play views: on the button, action 0 goes with the Start label,
     * 1 with Join and 2 with RETURN, and meet is the meet to act on.
     */
    public static class MeetActionTag {
        public int action;
        public UserBinder meet;
    }

    public void bindMeet(Object data) {
        UserBinder item = ((DateStampedEntry) data).getOwner();
        // Owner-less entries hide the row instead of drawing it.
        if (item == null) {
            itemView.setVisibility(View.GONE);
            return;
        } else {
            itemView.setVisibility(View.VISIBLE);
        }

        // Active and upcoming meets show the alternate start time and the sort time as the end;
        // the ended-meet branch below replaces the start.
        long startTimestamp = ConversationUtils.getAltStartTimestamp(item);
        long endTimestamp = ConversationUtils.getSortTime(item);
        // Night-mode colours are considered only on API 29 and later. A meet counts as active when
        // it has started or has a future expiry; active rows take the branding colour on the
        // divider, and inactive rows are greyed out throughout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUiUtils.isNightMode(context)) {
            if (item.isMeetStarted() || ConversationUtils.hasFutureExpiry(item)) {
                startTimeView.setTextColor(context.getResources().getColor(R.color.mxWhite));
                endTimeView.setTextColor(context.getResources().getColor(R.color.mxWhite));
                topicView.setTextColor(context.getResources().getColor(R.color.mxWhite));
                hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_host_color));
                membersCountView.setTextColor(context.getResources().getColor(R.color.mxGrey20));
                dividerView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
            } else {
                startTimeView.setTextColor(context.getResources().getColor(R.color.mxGrey60));
                endTimeView.setTextColor(context.getResources().getColor(R.color.mxGrey60));
                topicView.setTextColor(context.getResources().getColor(R.color.mxGrey60));
                hostView.setTextColor(context.getResources().getColor(R.color.mxGrey60));
                membersCountView.setTextColor(context.getResources().getColor(R.color.mxGrey60));
                dividerView.setBackgroundColor(context.getResources().getColor(R.color.mxGrey60));
            }
        } else {
            if (item.isMeetStarted() || ConversationUtils.hasFutureExpiry(item)) {
                startTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
                endTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
                topicView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
                hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_host_color));
                membersCountView.setTextColor(context.getResources().getColor(R.color.mxGrey60));
                dividerView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
            } else {
                startTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
                endTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
                topicView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
                hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
                membersCountView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
                dividerView.setBackgroundColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            }
        }

        String end = "";
        // An ended meet shows its duration instead of an end time, with its start taken from
        // getStartTimestamp. Both ends are truncated to whole seconds, so a start of 10,500 ms and
        // an end of 70,900 ms give 60,000 ms.
        if (!item.isMeetStarted() && !ConversationUtils.hasFutureExpiry(item) && item.isMeetEnded()) {
            startTimestamp = ConversationUtils.getStartTimestamp(item);
            long alt_sort = ConversationUtils.getAltSortTime(item);
            long duration = (alt_sort / 1000 - startTimestamp / 1000) * 1000;
            end = DurationFormatter.formatDuration(context, duration);
        } else {
            // Otherwise the end column reads a dash followed by the sort time in 12-hour format.
            end = "-" + DateUtils.formatDateTime(context, endTimestamp,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
        }
        topicView.setText(item.getName());
        BoardMember host = item.getOwner();
        // A host without an object id is shown with the deleted-user label.
        String displayName = TextUtils.isEmpty(host.getObjectId()) ? context.getResources().getString(R.string.Deleted_User) : NameUtils.getDisplayName(host);
        hostView.setText(context.getResources().getString(R.string.Hosted_by, displayName));
        startTimeView.setText(DateUtils.formatDateTime(context, startTimestamp,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR));
        endTimeView.setText(end);

        itemView.setOnClickListener(clickListener);
        // The row's tag is the meet itself, unlike the MeetActionTag on the buttons.
        itemView.setTag(item);

        // Buttons are hidden first so that a recycled holder doesn't keep the previous meet's
        // buttons.
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(clickListener);
        rejectButton.setVisibility(View.GONE);
        rejectButton.setOnClickListener(clickListener);
        playIconView.setOnClickListener(clickListener);
        playView.setOnClickListener(clickListener);

        // Both play views share one tag whose action stays at the default 0.
        MeetActionTag actionTag = new MeetActionTag();
        actionTag.meet = item;
        playIconView.setTag(actionTag);
        playView.setTag(actionTag);
        playView.setText(context.getString(R.string.Play).toUpperCase());

        // A reminder-eligible meet offers RETURN (action 2) when LiveMeetManager reports its
        // session key as the current meet, and Join (1) otherwise. Failing that, a future
        // scheduled meet offers Start (0), and any other meet leaves the button hidden.
        if (ConversationUtils.isEligibleForReminder(item, true)) {
            actionButton.setVisibility(View.VISIBLE);
            MeetActionTag tag = new MeetActionTag();
            tag.meet = item;
            actionButton.setTag(tag);
            if (LiveMeetManager.isCurrentMeet(item.getMeetSessionKey())) {
                tag.action = 2;
                actionButton.setText(R.string.RETURN);
            } else {
                tag.action = 1;
                actionButton.setText(R.string.Join);
            }
        } else if (ConversationUtils.isFutureScheduled(item)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.Start);
            MeetActionTag tag = new MeetActionTag();
            tag.action = 0;
            tag.meet = item;
            actionButton.setTag(tag);
        }

        if (item.getRecordFile() != null) {
            recordingLayout.setVisibility(View.VISIBLE);
        } else {
            recordingLayout.setVisibility(View.GONE);
        }

        bindAvatars(item);
    }

    private void bindAvatars(UserBinder item) {
        avatarCount = 0;
        // The overflow count uses getTotalMembers, while avatars come from getMembers, so a
        // shorter member list simply yields fewer avatars; 7 members show 3 avatars and a plus-4
        // label.
        int memberSize = item.getTotalMembers();
        int maxCount = memberSize;
        if (memberSize > 3) {
            maxCount = 3;
            membersCountView.setText(BinderSdkController.getFormattedString(R.string.plus_x, memberSize - maxCount));
            membersCountView.setVisibility(View.VISIBLE);
        } else {
            membersCountView.setVisibility(View.GONE);
        }
        // Clears avatars left from a previous bind.
        avatarLayout.removeAllViews();
        List<BoardMember> members = item.getMembers();
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < maxCount; i++) {
                if (i >= members.size()) break;
                addAvatar(members.get(i));
            }
        }
    }

    /**
     * Draws one 25dp avatar and shifts each following one by 60 percent of that width (15dp), so
     * neighbours overlap by 10dp; at density 2 the size is 50 px and the margins are 0, 30 and 60
     * px.
     */
    private void addAvatar(BoardMember boardMember) {
        if (boardMember == null) {
            return;
        }
        // Uses the avatar layout's context, shadowing the field.
        Context context = avatarLayout.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        MXAvatarImageView imageView = new MXAvatarImageView(context);
        int width = (int) (25 * density);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
        double offset = avatarCount * 25 * density;
        layoutParams.leftMargin = (int) (offset * 0.6);
        imageView.setLayoutParams(layoutParams);
        String imageUrl = null;
        if (boardMember != null) {
            imageUrl = AvatarUtils.getLargeAvatar(boardMember);
        }
        imageView.setBorderWidth(2);
        // Internal and guest members show the fixed team drawable; others load their large avatar,
        // with initials as the fallback.
        if (boardMember.isInternalType() || boardMember.isGuestType()) {
            imageView.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            imageView.showAvatar(imageUrl, NameUtils.getInitialsName(boardMember));
        }

        imageView.setIndicatorVisible(false);
        // Inserting at the old count appends the view in order and advances the counter in the
        // same step.
        avatarLayout.addView(imageView, ++avatarCount - 1);
    }
}
