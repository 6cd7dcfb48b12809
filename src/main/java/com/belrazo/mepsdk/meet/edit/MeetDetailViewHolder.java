/*
 * Binds one meet into a detail card and turns taps on that card into calls on a
 * MeetDetailListener. bindMeet fills the title, date badge, warning, agenda, times and recurrence,
 * link, password and action buttons, and onItemSelected runs it for the inherited entity. Callers
 * supply recordings, the creator name and participants through the public and protected setters.
 * bindButtons puts an Integer tag on each action button, and onClick reads that tag to choose the
 * callback: 1 start, 2 join and 3 accept on the secondary button, 4 decline and 5 edit on the
 * primary one. applyEditable rebinds only the buttons, since they alone depend on the editable
 * flag.
 */
package com.belrazo.mepsdk.meet.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ViewProviderHolder;
import com.belrazo.binder.ui.flow.TodoViewHolder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.core.GroupManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MeetCalendarUtils;
import com.belrazo.util.Log;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class MeetDetailViewHolder extends TodoViewHolder<UserBinder> implements View.OnClickListener {
    private static final String TAG = MeetDetailViewHolder.class.getSimpleName();
    private ConstraintLayout dateLayout;
    private TextView monthView;
    private TextView dayView;
    private TextView titleView4;
    private TextView creatorNameView;
    private RelativeLayout agendaLayout;
    private ExpandableTextView agendaView;
    private TextView dateView;
    private TextView timeView;
    private View repeatLayout;
    private TextView repeatView;
    private TextView urlView;
    private ImageView shareLinkView;
    private View urlLayout;
    private final RelativeLayout recordLayout;
    private final LinearLayout recordsContainer;
    private View passwordLayout;
    private TextView passwordView;
    private final MeetDetailListener listener2;
    private Button primaryButton;
    private Button secondaryButton;
    private Button deleteButton;
    private LinearLayout attachmentContainer;
    private View participantsBg;
    private RelativeLayout participantsLayout;
    private TextView infoView;
    private RelativeLayout avatarLayout;
    private TextView avatarCountView;
    /**
     * Counts the avatars added to avatarLayout since the last rebuild; initTodoLayout uses it both
     * as the insertion index and to compute the right margin, and showParticipantAvatars resets it
     * to 0 before adding.
     */
    private int avatarCount = 0;
    private View warningView;

    /**
     * Looks every view up once. Most bind methods null-check what they use, but agendaLayout, the
     * three buttons and the date badge views are dereferenced here or in bindCreatedTime without
     * checks, so the layout must contain them.
     */
    public MeetDetailViewHolder(Context context, View itemView, TodoActionListener listener, MeetDetailListener listener2) {
        super(context, itemView, listener);
        titleView4 = itemView.findViewById(R.id.tv_meet_title);
        creatorNameView = itemView.findViewById(R.id.tv_actor_name);
        agendaLayout = itemView.findViewById(R.id.layout_agenda_info);
        agendaView = itemView.findViewById(R.id.tv_meet_des);
        agendaLayout.setLongClickable(false);
        dateView = itemView.findViewById(R.id.tv_meet_date);
        timeView = itemView.findViewById(R.id.tv_meet_time);
        repeatLayout = itemView.findViewById(R.id.layout_repeat);
        repeatView = itemView.findViewById(R.id.tv_meet_repeat);
        urlView = itemView.findViewById(R.id.tv_url_link);
        shareLinkView = itemView.findViewById(R.id.iv_share_link);
        urlLayout = itemView.findViewById(R.id.layout_url_link);
        recordLayout = itemView.findViewById(R.id.layout_record);
        recordsContainer = itemView.findViewById(R.id.ll_records);
        passwordLayout = itemView.findViewById(R.id.layout_meet_password);
        passwordView = itemView.findViewById(R.id.meet_password_text);
        primaryButton = itemView.findViewById(R.id.btn_action_1);
        // Both action buttons and the delete button route to onClick below, which dispatches by
        // view id and then by the tag set in bindButtons.
        primaryButton.setOnClickListener(this);
        secondaryButton = itemView.findViewById(R.id.btn_action_2);
        secondaryButton.setOnClickListener(this);

        deleteButton = itemView.findViewById(R.id.btn_delete_meet);
        deleteButton.setOnClickListener(this);

        attachmentContainer = itemView.findViewById(R.id.layout_attachment_container);

        participantsBg = itemView.findViewById(R.id.view_participants_item_bg);
        participantsLayout = itemView.findViewById(R.id.layout_item_flow_participants);
        infoView = itemView.findViewById(R.id.tv_info);
        avatarLayout = itemView.findViewById(R.id.layout_flow_avatar);
        avatarCountView = itemView.findViewById(R.id.tv_flow_avatar_count);
        warningView = itemView.findViewById(R.id.meet_flow_warning);
        this.listener2 = listener2;

        monthView = itemView.findViewById(R.id.tv_month);
        dayView = itemView.findViewById(R.id.tv_date);
        dateLayout = itemView.findViewById(R.id.layout_date);
    }

    private void bindMeetName(UserBinder meet) {
        Log.i(TAG, "setMeetName");
        if (titleView4 != null) {
            titleView4.setText(meet.getName());
        }
    }

    /**
     * The text is only replaced when a password exists; with an empty password the old text stays
     * but the row is hidden. The row is shown only when the meet is password protected and has a
     * non-empty password.
     */
    private void bindPassword(UserBinder meet) {
        String pwd = meet.getPassword();
        if (passwordView != null && !TextUtils.isEmpty(pwd)) {
            passwordView.setText(com.belrazo.binder.ui.app.BinderSdkController.getFormattedString(R.string.Meeting_Password_x, pwd));
        }
        if (passwordLayout != null) {
            passwordLayout.setVisibility(meet.isPasswordProtected() && !TextUtils.isEmpty(pwd) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The date line shows only the start; the time line shows start and end, which come from
     * getStartTimestamp and getAltSortTime, joined by the x_dash_x format in 12-hour time.
     */
    private void bindTimes(UserBinder meet) {
        Log.i(TAG, "setMeetTimes");
        long start = ConversationUtils.getStartTimestamp(meet);
        long end = ConversationUtils.getAltSortTime(meet);
        if (dateView != null) {
            dateView.setText(DateTimeUtil.formatDateTimeAbbrev(start));
        }
        if (timeView != null) {
            String startTime = DateUtils.formatDateTime(context, start, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
            String endTime = DateUtils.formatDateTime(context, end, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
            timeView.setText(com.belrazo.binder.ui.app.BinderSdkController.getFormattedString(R.string.x_dash_x, startTime, endTime));
        }
        // Recurrence comes from a PageState that the client callback's provider finds for the
        // meet's rrule; without a callback or a matching state, the repeat row is left as it was.
        ViewProviderHolder holder = com.belrazo.binder.ui.app.BinderSdkController.getInstance().getClientCallback();
        if (holder != null) {
            PageState pageState = holder.getProvider().findVo(meet.getRrule());
            if (null != pageState && repeatView != null) {
                // A total of 0 hides the repeat row. Otherwise the text is the recurring
                // description, a newline, then the end line. When getIndex() is 4 the end line
                // reads Never; any other index formats getLastUpdated() as an abbreviated weekday,
                // date and year.
                if (pageState.getTotal() != 0) {
                    String repeatStr = ConversationUtils.getRecurringFlowText(pageState);
                    String endRepeatTime = pageState.getIndex() != 4 ? DateUtils.formatDateTime(context, pageState.getLastUpdated().getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH) : context.getString(R.string.Never);
                    String formatStr = context.getString(R.string.Flow_Msg_End_Repeat, endRepeatTime);
                    repeatStr = repeatStr + " \n" + formatStr;
                    repeatView.setText(repeatStr);
                    repeatLayout.setVisibility(View.VISIBLE);
                } else {
                    repeatLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null meet changes nothing, so the card keeps its previous content. The order of these
     * calls does not matter for correctness, because each one writes only its own views.
     */
    private void bindMeet(UserBinder meet) {
        if (meet == null) return;
        bindMeetName(meet);
        bindCreatedTime(meet);
        bindWarning(meet);
        bindAgenda(meet);
        bindTimes(meet);
        bindLink(meet);
        bindPassword(meet);
        bindButtons(meet);
    }

    /**
     * Calls the superclass first and then rebuilds only the buttons, because bindButtons reads the
     * inherited editable flag.
     */
    @Override
    public void applyEditable(boolean editable) {
        super.applyEditable(editable);
        updateChecklist();
    }

    @Override
    public void onClick(View view) {
        // The action buttons carry an Integer tag from bindButtons, and the int cast unboxes it,
        // so a button must have been bound before it can be clicked.
        int id = view.getId();
        // Secondary button: tag 2 joins, 1 starts and 3 accepts; any other tag does nothing. Every
        // callback is skipped when listener2 is null.
        if (id == R.id.btn_action_2) {
            int actionType = (int) view.getTag();
            if (actionType == 2) {
                if (null != listener2) {
                    listener2.onJoinMeet();
                }
            } else if (actionType == 1) {
                if (null != listener2) {
                    listener2.onStartMeet();
                }
            } else if (actionType == 3){
                if (null != listener2) {
                    listener2.onAcceptMeet();
                }
            }
        } else if (id == R.id.btn_action_1) {
            int actionType = (int) view.getTag();
            if (actionType == 5) {
                if (null != listener2) {
                    listener2.onEditMeet();
                }
            } else if (actionType == 4){
                if (null != listener2) {
                    listener2.onDeclineMeet();
                }
            }
        } else if (id == R.id.btn_delete_meet) {
            if (null != listener2) {
                listener2.onDeleteMeet();
            }
        } else if (id == R.id.iv_share_link) {
            if (null != listener2) {
                listener2.onShareLinkClick(view);
            }
        } else {
            super.onClick(view);
        }
    }

    /**
     * Fills the date badge from getTimestamp using the default Calendar time zone and locale: %td
     * gives a two-digit day of month (day 5 shows as 05), and %tb gives the abbreviated month
     * name. The badge background is then tinted with the branding color filter.
     */
    private void bindCreatedTime(UserBinder meet) {
        Log.i(TAG, "setCreatedTime");
        Calendar calendar = Calendar.getInstance();
        long timestampMs = com.belrazo.binder.ui.util.ConversationUtils.getTimestamp(meet);
        calendar.setTimeInMillis(timestampMs);
        dayView.setText(String.format("%td", calendar));
        monthView.setText(String.format("%tb", calendar));
        dateLayout.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
    }

    /**
     * A null or empty agenda sets empty text and hides the agenda row; any other agenda shows it.
     * agendaLayout is not checked for null here, only agendaView.
     */
    private void bindAgenda(UserBinder meet) {
        Log.i(TAG, "setMeetAgenda");
        String meetAgenda = meet.getAgenda();
        if (agendaView != null) {
            agendaView.setText(TextUtils.isEmpty(meetAgenda) ? "" : meetAgenda);
            agendaLayout.setVisibility(TextUtils.isEmpty(meetAgenda) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Rebinds the buttons for the current entity; bindButtons returns early if no entity has been
     * bound yet.
     */
    private void updateChecklist() {
        bindButtons(entity);
    }

    /**
     * Shows the meet link; for the user's own meet the decoded personal link is shown instead.
     */
    private void bindLink(UserBinder entity) {
        Log.i(TAG, "setMeetLink");
        SessionManager session = SessionManager.getInstance();
        GroupManager store = session.getBinderStore();
        if (store != null) {
            GroupEntity group = store.getCurrentGroup();
            // Without a current group the link is shown, as when there is no store.
            urlLayout.setVisibility(group == null || group.isMeetLinkShown() ? View.VISIBLE : View.GONE);
        } else {
            urlLayout.setVisibility(View.VISIBLE);
        }
        // A meet counts as the user's own when the profile owner exists and its meet session key
        // equals this meet's, compared with InputValidator.isEqual.
        com.belrazo.binder.service.BinderService interactor = MyProfileInteractorImpl.getInstance();
        boolean isOwnMeet = false;
        UserBinder owner = interactor.getOwner();
        if (null != owner && InputValidator.isEqual(owner.getMeetSessionKey(), entity.getMeetSessionKey())) {
            isOwnMeet = true;
        }
        if (urlView != null) {
            if (isOwnMeet) {
                try {
                    // For an own meet the profile token is URL-decoded before display (for example
                    // %3A becomes a colon and + becomes a space). If decoding throws, the stack
                    // trace is printed and the previous text stays.
                    urlView.setText(URLDecoder.decode(MyProfileInteractorImpl.getInstance().getToken(),"UTf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                urlView.setText(entity.getMeetUrl());
            }
        }

        // The share icon's tag holds the undecoded token for an own meet and an empty string
        // otherwise; the icon view itself is passed to onShareLinkClick.
        if (shareLinkView != null) {
            if (isOwnMeet) {
                shareLinkView.setTag(MyProfileInteractorImpl.getInstance().getToken());
            } else {
                shareLinkView.setTag("");
            }
            shareLinkView.setOnClickListener(this);
        }
    }

    /**
     * The warning is hidden only when an instant meet cannot be started and the client is linked.
     * In every other case it is shown and the participants background gets rounded top corners.
     */
    private void bindWarning(UserBinder binder) {
        if (warningView == null) {
            return;
        }
        if (!MeetCalendarUtils.canStartInstantMeet(binder) && MEPClient.isLinked()) {
            warningView.setVisibility(View.GONE);
        } else {
            warningView.setVisibility(View.VISIBLE);
            Resources resources = context.getResources();
            // The corner radii go in x/y pairs in top-left, top-right, bottom-right, bottom-left
            // order, so the first four values round only the top corners. The cast requires the
            // background to be a GradientDrawable.
            float radius = resources.getDimension(R.dimen.meet_flow_participants_radius);
            if (participantsBg != null && participantsBg.getBackground() != null) {
                ((GradientDrawable) participantsBg.getBackground()).setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // no-op
    }

    /**
     * The full meet rebind happens on selection, after the superclass has handled it.
     */
    @Override
    public void onItemSelected(int position) {
        super.onItemSelected(position);
        bindMeet(entity);
    }

    /**
     * Guest and internal members get the team avatar picture; everyone else gets their small
     * avatar, with the avatar name as fallback. The presence indicator is always hidden.
     */
    private View createAvatar(BoardMember member) {
        MXAvatarImageView avatar = new MXAvatarImageView(context);
        String avatarPath = member != null ? AvatarUtils.getSmallAvatar(member) : null;
        avatar.setBorderWidth(2);
        if (member.isGuestType() || member.isInternalType()) {
            avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            avatar.showAvatar(avatarPath, NameUtils.getAvatarName(member));
        }
        avatar.setIndicatorVisible(false);

        return avatar;
    }

    /**
     * Has three outcomes. A non-empty list rebuilds one row per recording. An empty list, when
     * deleteMeet is set and the meet's deadline has not passed, shows a single row without play or
     * more icons. Otherwise the recordings section is hidden. Nothing happens while no record
     * layout exists or no entity is bound, and the list must not be null.
     */
    public void setRecords(List<BinderFileResource> resources, boolean deleteMeet) {
        if (recordLayout == null || null == entity) {
            return;
        }
        if (!resources.isEmpty()) {
            recordsContainer.removeAllViews();
            recordLayout.setVisibility(View.VISIBLE);
            for (BinderFileResource resource : resources) {
                // Because the row is inflated with a null parent, the root's layout_ attributes
                // are ignored, and addView applies the container's default parameters.
                View view = LayoutInflater.from(context).inflate(R.layout.layout_meet_record_item, null);
                TextView duration = view.findViewById(R.id.tv_record_info);
                ImageView playImg = view.findViewById(R.id.iv_play);
                playImg.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                ImageView moreImg = view.findViewById(R.id.iv_record_more);
                // The more icon is shown only when the current group allows sharing meet
                // recordings; with no store or no current group it is hidden.
                SessionManager session = SessionManager.getInstance();
                GroupManager store = session.getBinderStore();
                // store may be null here, as in bindLink.
                GroupEntity binder = store != null ? store.getCurrentGroup() : null;
                moreImg.setVisibility(binder != null && binder.isMeetRecordingSharingAllowed() ? View.VISIBLE : View.GONE);
                duration.setText(resource.getName());
                duration.setTextColor(BrandingManager.getInstance().getMeetColor());
                // The play listener reads the resource back from the tag. The more listener
                // captures the resource id, then triggers the item's long click, so the card's own
                // long-click handling also runs.
                playImg.setTag(resource);
                playImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener2) {
                            listener2.onRecordPlay(v, (BinderFileResource) v.getTag());
                        }
                    }
                });
                moreImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener2) {
                            listener2.onRecordMore(v, resource.getId());
                        }
                        itemView.performLongClick();
                    }
                });
                // From Android 10 on, in night mode, force dark is turned off for the name so the
                // meet color set above is not darkened automatically.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUiUtils.isNightMode(BinderSdkController.getAppContext())) {
                    duration.setForceDarkAllowed(false);
                }
                recordsContainer.addView(view);
            }
        } else if (deleteMeet && !ConversationUtils.hasPassedDeadline(entity)) {
            recordsContainer.removeAllViews();
            View view = LayoutInflater.from(context).inflate(R.layout.layout_meet_record_item, null);
            ImageView playImg = view.findViewById(R.id.iv_play);
            ImageView moreImg = view.findViewById(R.id.iv_record_more);
            playImg.setVisibility(View.GONE);
            moreImg.setVisibility(View.GONE);
            recordsContainer.addView(view);
            recordLayout.setVisibility(View.VISIBLE);
        } else {
            recordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null member clears the creator line; otherwise the line shows the display name through the
     * by_whom format.
     */
    public void setCreatorName(BoardMember member) {
        Log.i(TAG, "setCreatorName");
        if (member == null) {
            if (creatorNameView != null) {
                creatorNameView.setText("");
            }
        } else {
            if (creatorNameView != null) {
                String name = com.belrazo.binder.ui.util.NameUtils.getDisplayName(member);
                creatorNameView.setText(com.belrazo.binder.ui.app.BinderSdkController.getFormattedString(R.string.by_whom, name));
            }
        }
    }

    /**
     * A null or empty list returns at once and leaves earlier avatars in place. Otherwise the work
     * is posted to avatarLayout, so it runs on the UI thread after pending layout work.
     */
    private void showParticipantAvatars(final List<BoardMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        avatarLayout.post(new Runnable() {
            @Override
            public void run() {
                if (infoView != null) {
                    infoView.setText(BinderSdkController.getQuantityString2(com.belrazo.common.framework.R.plurals.meet_participants,
                            members.size(), members.size()));
                }
                // The counter is reset and old avatars are removed before adding, so calling this
                // again replaces the avatars instead of stacking more.
                avatarCount = 0;
                avatarLayout.removeAllViews();

                if (members != null) {
                    int size = members.size();
                    // at most three avatars are shown, the rest is summed up as "+n"
                    if (size > 3) {
                        avatarCountView.setText(com.belrazo.binder.ui.app.BinderSdkController.getFormattedString(R.string.plus_x, size - 3));
                        size = 3;
                    } else {
                        avatarCountView.setText("");
                    }
                    if (!members.isEmpty()) {
                        for (int i = 0; i < size; i++) {
                            if (i < members.size()) {
                                initTodoLayout(createAvatar(members.get(i)));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Each avatar is a 25dp square. Its right margin is avatarCount × 20dp (25dp × 0.8), so every
     * later avatar sits 20dp further left and overlaps the one before it by 5dp. Being added at a
     * higher index, it is drawn on top. At density 2, the third avatar is 50px wide with an 80px
     * margin.
     */
    private void initTodoLayout(View view) {
        Context context = avatarLayout.getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int avatarWidth = (int) (25 * density);
        int avatarHeight = avatarWidth;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(avatarWidth, avatarHeight);
        // avatars are stacked from the right, each overlapping the previous one
        params.rightMargin = (int) (avatarCount * 25 * density * 0.8);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(params);
        avatarLayout.addView(view, avatarCount++);

    }

    /**
     * Both buttons are re-enabled first, because an earlier bind may have disabled the primary
     * one. When the card is not editable, all three buttons are hidden. The meet must have a
     * board, since its invitees are read.
     */
    private void bindButtons(UserBinder entity) {
        if (null == primaryButton || null == secondaryButton || null == deleteButton || null == entity) {
            return;
        }
        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);
        List<BoardMember> invites = entity.getBoard().getInvitees();
        boolean notJoined = false;
        if (null != invites && !invites.isEmpty()) {
            Iterator<BoardMember> it = invites.iterator();
            while (it.hasNext()) {
                BoardMember invite = it.next();
                if (invite.isMyself()) {
                    notJoined = false;
                    break;
                }
            }
        }
        boolean isSecondaryActionStarted = false;
        boolean isPrimaryActionOpen = false;
        boolean canDelete = true;
        // The secondary action is the first that applies: join when reminder-eligible (tag 2),
        // otherwise start when scheduled in the future (tag 1), otherwise accept when
        // isPendingWechat (tag 3, which also sets the primary to decline with tag 4). If none
        // applies, the secondary button is hidden.
        if (editable) {
            boolean join = ConversationUtils.isEligibleForReminder(entity, false);
            if (join) {
                isSecondaryActionStarted = true;
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText(R.string.Join_Meet);
                secondaryButton.setTag(2);
            } else {
                boolean toStart = ConversationUtils.isFutureScheduled(entity);
                if (toStart) {
                    isSecondaryActionStarted = true;
                    secondaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setText(R.string.Start_Meet);
                    secondaryButton.setTag(1);
                } else {
                    notJoined = ConversationUtils.isPendingWechat(entity);
                    if (notJoined) {
                        isSecondaryActionStarted = true;
                        secondaryButton.setVisibility(View.VISIBLE);
                        secondaryButton.setText(R.string.Accept);
                        secondaryButton.setTag(3);
                        isPrimaryActionOpen = true;
                        primaryButton.setVisibility(View.VISIBLE);
                        primaryButton.setText(R.string.Decline);
                        primaryButton.setTag(4);
                    } else {
                        secondaryButton.setVisibility(View.GONE);
                    }
                }
            }
            // When the primary is not already decline, it becomes edit (tag 5) if the meet has a
            // pending state, and the delete button is then suppressed. An owner with a join, start
            // or accept action keeps the primary's previous visibility and text but disabled;
            // anyone else has it hidden.
            if (!isPrimaryActionOpen) {
                boolean mayEdit = ConversationUtils.hasPendingState(entity);
                if (mayEdit) {
                    primaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(R.string.Edit_meet);
                    primaryButton.setTag(5);
                    canDelete = false;
                } else {
                    if (entity.isOwner() && isSecondaryActionStarted) {
                        primaryButton.setEnabled(false);
                    } else {
                        primaryButton.setVisibility(View.GONE);
                    }
                }
            }
            // The delete button needs both no edit action and a pending invitation.
            deleteButton.setVisibility(canDelete && ConversationUtils.isPendingInvitation(entity) ? View.VISIBLE : View.GONE);
        } else {
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list returns without touching the section. Otherwise a tap anywhere on the
     * participants row calls onParticipantsClick, and the avatars are rebuilt.
     */
    protected void bindParticipantsSection(final List<BoardMember> participants) {
        if (null == participants || participants.isEmpty()) {
            return;
        }
        if (participantsLayout != null) {
            participantsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener2) {
                        listener2.onParticipantsClick();
                    }
                }
            });
        }
        showParticipantAvatars(participants);
    }

    /**
     * Callbacks the holder makes for user actions on the card; each call is skipped while the
     * listener is null.
     */
    public interface MeetDetailListener {
        void onStartMeet();

        void onJoinMeet();

        void onEditMeet();

        void onAcceptMeet();

        void onShareLinkClick(View v);

        void onRecordPlay(View v, BinderFileResource binderFileResource);

        void onRecordMore(View v, String id);

        void onDeleteMeet();

        void onParticipantsClick();

        void onDeclineMeet();
    }
}
