package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.common.base.ColorClickableSpan;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Meet;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ViewProviderHolder;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.DurationFormatter;
import com.belrazo.binder.ui.util.FeedUtil;
import com.belrazo.binder.ui.util.TimeFormatUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.RecurrenceInfo;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ChatFeedAdapter2
        extends BaseAdapter2<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    enum ItemKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public interface OnItemActionListener {
        void onAction(ActionType type, DecoratedFeed feed, View view, Object arg);
    }

    private static final String TAG = ChatFeedAdapter2.class.getSimpleName();
    public static final Pattern LINK_PATTERN = Pattern.compile(String.format("%s://\\S*", "acmechat"));
    private static final ForegroundColorSpan GREY_SPAN = new ForegroundColorSpan(BinderSdkController.getColor(R.color.mxGrey60));
    private ColorFilter outgoingColorFilter;
    private ColorFilter colorFilter;
    private BinderEntity binderEntity;
    private Bitmap bubbleBitmap;
    private Bitmap bubbleTailBitmap;
    private Bitmap outgoingBubbleBitmap;
    private Bitmap outgoingBubbleTailBitmap;
    private BitmapDrawable bubbleDrawable;
    private BitmapDrawable avatarDrawable;
    private BitmapDrawable fileIconDrawable;
    private BitmapDrawable meetIconDrawable;
    private BitmapDrawable todoIconDrawable;
    private BitmapDrawable transactionIconDrawable;
    private BitmapDrawable quoteIconDrawable;
    private BitmapDrawable signIconDrawable;
    private BitmapDrawable audioDrawable;
    private BitmapDrawable defaultDrawable;
    private OnItemActionListener listener;
    private int bubbleWidthLimit = BrandingManager.getInstance().getBubbleWidthLimit();
    private int bubbleHeightLimit = BrandingManager.getInstance().getBubbleHeightLimit();
    private int outgoingSecondaryTextColor = 0;
    private int outgoingHighlightTextColor = 0;
    private int outgoingPrimaryTextColor = 0;
    private int highlightColor = 0;
    private int dimColor = 0;
    private int outgoingTransactionTextColor = 0;
    private int outgoingBackgroundColor = 0;
    private int incomingSecondaryTextColor = 0;
    private int incomingHighlightTextColor = 0;
    private int incomingPrimaryTextColor = 0;
    private int addMembersCount = 0;
    private int headerPadding = 0;
    private int incomingTransactionTextColor = 0;
    private int actionButtonCount = 0;
    private int dateColor = 0;
    private int chatActorNameTextColor = 0;
    HashMap<String, AsyncTask> asyncTasks = new HashMap<>();
    private boolean isReadOnly = false;
    private Context context;
    protected ContentFormatter contentFormatter;
    private List<Boolean> showTimeFlags;
    protected ChatControllerImpl chatController;
    private ChatConfig chatConfig;

    /**
     * The chat controller is looked up by chat id. Branded chat colors are applied only when it is
     * found; otherwise every color field stays 0.
     */
    public ChatFeedAdapter2(Context context, ContentFormatter contentFormatter) {
        super(context);
        this.context = context;
        this.contentFormatter = contentFormatter;
        showTimeFlags = new ArrayList<>();
        if (contentFormatter != null) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(contentFormatter.getChatId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
                applyChatColors();
            }
            // 是否是只读状态
            isReadOnly = this.contentFormatter.isReadOnly();
        }
    }

    private void bindTitle(ChatItemViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.meetTitleText != null) {
            holder.meetTitleText.setText("");
            holder.meetTitleText.setVisibility(View.GONE);
        }
        FrameLayout actorAvatar = holder.actorAvatar;
        if (actorAvatar != null) {
            actorAvatar.setVisibility(View.GONE);
        }
        if (holder.meetTimeText != null) {
            holder.meetTimeText.setTag(feed);
        }

        // The vCard is bound at once when it is cached. Otherwise the listener updates the row
        // after loading, and the time view keeps the feed as its tag.
        if (feed.getVCard() != null) { // 已经下载过vcard了
            bindVCardInfo(holder, feed, feed.getVCard());
            TextView chatTimeText = holder.meetTimeText;
            if (chatTimeText != null) {
                chatTimeText.setTag(R.id.tag_key_2, feed.getVCard());
            }
        } else { // 从未下载, 需要等vcard下载完毕再更新UI
            BinderFileResource file = feed.getFeed().getResource();
            file.loadContent(new AttachmentVCardListener(this, file, feed, holder));
        }
    }

    private void bindFeedPin(ChatItemViewHolder holder, DecoratedFeed feed) {
        if (holder == null || feed == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
            return;
        }
        UserBinder binderInfo = feed.getFeed().getUserInfo();
        // Without binder info, the footer is hidden and nothing else is bound. Without this, the
        // getName call below would fail.
        if (binderInfo == null) {
            if (holder.footerContainer != null) {
                holder.footerContainer.setVisibility(View.GONE);
            }
            return;
        } else {
            if (holder.footerContainer != null) {
                holder.footerContainer.setVisibility(View.VISIBLE);
            }
        }

        if (holder.dueText != null) {
            holder.dueText.setText(ConversationUtils.getActivityText(feed.getFeed()));
        }

        String binderName = feed.getFeed().getUserInfo().getName();
        if (holder.signatureText != null) {
            // An empty binder name falls back to the formatted feed text, so the signature line is
            // never blank.
            if (TextUtils.isEmpty(binderName)) {
                binderName = formatText(feed);
            }
            holder.signatureText.setText(binderName);
        }

        if (holder.headerText != null) {
            holder.headerText.setText(BinderSdkController.getQuantityString(R.plurals.x_Members, binderInfo.getMemberCount(),
                    new Object[]{binderInfo.getMemberCount()}).toLowerCase());
            // The member count line and the invite action are both hidden when invites are blocked
            // for this chat.
            holder.headerText.setVisibility(contentFormatter.isInviteBlocked() ? View.GONE : View.VISIBLE);
        }

        if (holder.pageText != null) {
            holder.pageText.setText(BinderSdkController.getFormattedString(R.string.add_format,
                    new Object[]{context.getString(R.string.Invite).toUpperCase()}));
        }
        if (holder.pageText != null) {
            if (contentFormatter.isInviteBlocked()) {
                holder.pageText.setVisibility(View.GONE);
            } else {
                // With invite-for-all enabled, the invite action appears only for
                // access-restricted binders. Otherwise it follows the binder's own invite
                // permission.
                if (FlagManager.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                    holder.pageText.setVisibility(ConversationUtils.isAccessRestrictedBinder(binderInfo) ? View.VISIBLE : View.GONE);
                } else {
                    holder.pageText.setVisibility(binderInfo.canInviteMembers() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private void bindFeedItem(ChatItemViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null || holder == null)
            return;

        if (holder.nameText != null) {
            holder.nameText.setText(feed.getFeed().getEmailSubject());
        }

        bindContent(holder, feed);

        bindAvatar(holder, feed);

        // Rows without attachments are cleared, so attachment views from a recycled row do not
        // remain visible.
        List<BinderFileResource> attachments = feed.getFeed().getEmailAttachmentFiles();
        if (attachments == null || attachments.isEmpty()) {
            clearHolder(holder);
        } else {
            bindAttachments(feed, holder);
        }

        // Task icons and colors are applied after the content, which may otherwise reset them.
        bindTaskIcons(holder, feed);

        applyColors(feed, holder);
    }

    private void bindActivityFeed(final ChatItemViewHolder holder, final DecoratedFeed feed, Context context) {
        Feed feedEntity = feed.getFeed();
        // The creation time is appended to every activity line after the formatted message, for
        // example "Ann deleted [ICONTAG] Report - 10:30".
        String timeSuffix = " - " + DateTimeUtil.formatTime(feed.getFeed().getCreatedTime());
        int type = feedEntity.getFeedType();
        // Types 603 and 805 fall through to the shared deleted or canceled rendering at the end of
        // the method. Every other type is handled inside this branch and returns early.
        if (type != 603 && type != 805) {
            if (type == 1200) {
                String fileName = SignatureUtils.getSignFileName(feedEntity);
                String taggedName = "[ICONTAG] " + fileName;
                String message = BinderSdkController.getFormattedString(R.string.Signing_completed_, new Object[]{taggedName});
                ItemKind kind = ItemKind.FILE;
                String text = message + timeSuffix;
                SpannableString spannable = new SpannableString(text);
                // The icon span covers exactly the nine characters of "[ICONTAG]", so the
                // placeholder text is replaced by the drawable from buildSpan. The flag 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. If the tag text changes, the +9 must change
                // with it.
                spannable.setSpan(buildSpan(feed, kind), text.indexOf("[ICONTAG]"), text.indexOf("[ICONTAG]") + 9, 33);
                spannable.setSpan(new ColorClickableSpan(BrandingManager.getInstance().getLinkColor(),
                        new ColorClickableSpan.OnSpanClickListener() {
                    @Override
                    public void onSpanClick(View view, ColorClickableSpan span) {
                        if (listener != null) {
                            listener.onAction(ActionType.SIGN, feed, holder.nameText, null);
                        }
                    }
                }), text.indexOf(fileName), text.indexOf(fileName) + fileName.length(), 33);
                TextView nameText = holder.nameText;
                if (nameText != null) {
                    nameText.setText(spannable);
                    // LinkMovementMethod is needed for the ColorClickableSpan to receive taps.
                    // Without it the span is drawn but never fires.
                    holder.nameText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                return;
            }
            if (type == 1221) {
                String actorName = FeedUtil.getActorName(feedEntity);
                String title = feedEntity.getTransactionTitle();
                // A null transaction title becomes an empty string, so the message still contains
                // the tag and the span indices stay valid.
                String taggedTitle = "[ICONTAG] " + (title == null ? "" : title);
                String message = BinderSdkController.getFormattedString(R.string.deleted, new Object[]{actorName, taggedTitle});
                ItemKind kind = ItemKind.TRANSACTION;
                String text = String.format("%s%s", message, timeSuffix);
                SpannableString spannable = new SpannableString(text);
                spannable.setSpan(buildSpan(feed, kind), text.indexOf("[ICONTAG]"), text.indexOf("[ICONTAG]") + 9, 33);
                TextView nameText = holder.nameText;
                if (nameText != null) {
                    nameText.setText(spannable);
                    holder.nameText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                return;
            }
            String text = contentFormatter.getFeedText(feedEntity) + timeSuffix;
            int objectType = feedEntity.getObjectType();
            if (objectType != 10 && objectType != 20 && objectType != 30) {
                holder.nameText.setText(text);
            } else {
                TextView nameText = holder.nameText;
                if (nameText != null) {
                    nameText.setText(text);
                }
            }
            return;
        }
        String actorName = FeedUtil.getActorName(feedEntity);
        ItemKind kind;
        String message;
        if (type == 603) {
            kind = ItemKind.TODO;
            String taggedName = "[ICONTAG] " + feedEntity.getTodo().getName();
            message = BinderSdkController.getFormattedString(R.string.deleted, new Object[]{actorName, taggedName});
        } else {
            // This guard cannot be reached by type 603, which is handled above, so only 805
            // continues. It keeps kind and message definitely assigned.
            if (type != 805) {
                return;
            }
            kind = ItemKind.MEET;
            String taggedName = "[ICONTAG] " + feedEntity.getMeetTopic();
            message = BinderSdkController.getFormattedString(R.string.canceled_x, new Object[]{actorName, taggedName});
        }
        String text = message + timeSuffix;
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(buildSpan(feed, kind), text.indexOf("[ICONTAG]"), text.indexOf("[ICONTAG]") + 9, 33);
        TextView nameText = holder.nameText;
        if (nameText != null) {
            nameText.setText(spannable);
        }
    }

    private void bindMeetFeed(ChatItemViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        // Every view this method may touch is reset here first. Rows are recycled, so state left
        // over from another feed type would otherwise show through.
        if (holder.repeatText != null) {
            holder.repeatText.setVisibility(View.GONE);
        }
        TextView nameText = holder.nameText;
        if (nameText != null) {
            nameText.setVisibility(View.GONE);
            holder.nameText.setMaxLines(1);
            TextView titleText = holder.nameText;
            // Italic is applied on top of the current typeface. Repeated binds keep the style
            // italic rather than toggling it.
            titleText.setTypeface(titleText.getTypeface(), Typeface.ITALIC);
        }
        TextView subtitleText = holder.subtitleText;
        if (subtitleText != null) {
            subtitleText.setVisibility(View.GONE);
            holder.subtitleText.setTextColor(BinderSdkController.getColor(R.color.chat_text_color));
        }
        ViewGroup recordingContainer = holder.recordingContainer;
        if (recordingContainer != null) {
            recordingContainer.setVisibility(View.GONE);
        }
        ViewGroup meetInfoContainer = holder.meetInfoContainer;
        if (meetInfoContainer != null) {
            meetInfoContainer.setVisibility(View.VISIBLE);
        }
        ViewGroup meetCallingContainer = holder.meetCallingContainer;
        if (meetCallingContainer != null) {
            meetCallingContainer.setVisibility(View.GONE);
        }
        ViewGroup meetDetailContainer = holder.meetDetailContainer;
        if (meetDetailContainer != null) {
            meetDetailContainer.setVisibility(View.VISIBLE);
        }
        TextView canceledText = holder.canceledText;
        if (canceledText != null) {
            canceledText.setVisibility(View.GONE);
        }
        TextView scheduleText = holder.scheduleText;
        if (scheduleText != null) {
            scheduleText.setVisibility(View.GONE);
        }
        Space spacer = holder.spacer;
        if (spacer != null) {
            spacer.setVisibility(View.VISIBLE);
        }
        ImageView meetIcon = holder.meetIcon;
        if (meetIcon != null) {
            meetIcon.clearColorFilter();
        }
        Feed feedEntity = feed.getFeed();
        String actorName = FeedUtil.getActorDisplayName(feedEntity);
        Meet meet = feedEntity.getMeet();
        String meetName;
        if (meet != null) {
            meetName = meet.getName();
        } else {
            meetName = null;
        }
        if (TextUtils.isEmpty(meetName)) {
            meetName = feedEntity.getMeetTopic();
        }
        // A canceled meet shows only the topic and the canceled label, then clears task icons and
        // returns before any type-specific layout.
        if (feedEntity.isMeetCanceled()) {
            String topic = feedEntity.getMeetTopic();
            if (holder.canceledText != null) {
                holder.canceledText.setVisibility(View.VISIBLE);
            }
            if (holder.subtitleText != null) {
                holder.subtitleText.setText(topic);
                holder.subtitleText.setTextColor(BinderSdkController.getColor(R.color.mxGrey20));
                holder.subtitleText.setVisibility(View.VISIBLE);
            }
            holder.meetIcon.setImageResource(R.drawable.ic_meet_cancel_badge);
            holder.meetIcon.setVisibility(View.GONE);
            if (holder.spacer != null) {
                holder.spacer.setVisibility(View.GONE);
            }
            bindTaskIcons(holder, null);
            return;
        }
        holder.canceledText.setVisibility(View.GONE);
        int secondaryColor;
        int primaryColor;
        int nameColor;
        // Outgoing and incoming bubbles use different text colors. A value of 0 means no branded
        // color was applied, and later code falls back to resource colors.
        if (feed.isMine()) {
            secondaryColor = outgoingSecondaryTextColor;
            primaryColor = outgoingPrimaryTextColor;
            nameColor = outgoingHighlightTextColor;
        } else {
            secondaryColor = incomingSecondaryTextColor;
            primaryColor = incomingPrimaryTextColor;
            nameColor = incomingHighlightTextColor;
        }
        boolean useDueDateIcon;
        boolean showTaskIcons;
        if (feedEntity != null) {
            int type = feedEntity.getFeedType();
            int titleRes;
            boolean showIconTitle;
            boolean showTime;
            if (type == 802) {
                // The calling layout is shown only while the meet status is 20 and the feed's
                // start time is not earlier than the meet's own start time. Otherwise the regular
                // info layout is shown, so an older start feed does not show a join button.
                if (feedEntity.getMeetStatus() == 20 && feedEntity.getMeetStartTime() >= meet.getStartTime()) {
                    // the meet is in progress: show the calling layout instead of the details
                    if (holder.meetInfoContainer != null) {
                        holder.meetInfoContainer.setVisibility(View.GONE);
                    }
                    if (holder.meetCallingContainer != null) {
                        holder.meetCallingContainer.setVisibility(View.VISIBLE);
                    }
                    BrandingStateButton joinButton = holder.joinButton;
                    if (joinButton != null) {
                        joinButton.applyBranding();
                        holder.joinButton.setTag(feed);
                    }
                    TextView callingText = holder.callingText;
                    if (callingText != null) {
                        callingText.setText(BinderSdkController.getFormattedString(R.string.x_is_calling_to_meet, new Object[]{actorName}));
                    }
                    titleRes = 0;
                    showIconTitle = false;
                    useDueDateIcon = false;
                    showTaskIcons = false;
                } else {
                    if (holder.meetInfoContainer != null) {
                        holder.meetInfoContainer.setVisibility(View.VISIBLE);
                    }
                    if (holder.meetCallingContainer != null) {
                        holder.meetCallingContainer.setVisibility(View.GONE);
                    }
                    titleRes = R.string.Stared_x;
                    showIconTitle = true;
                    useDueDateIcon = true;
                    showTaskIcons = true;
                }
                showTime = true;
            } else if (type == 803) {
                titleRes = R.string.Ended_x;
                showTime = true;
                useDueDateIcon = true;
                showTaskIcons = false;
                showIconTitle = true;
            } else if (type == 800) {
                titleRes = 0;
                showTime = true;
                useDueDateIcon = false;
                showTaskIcons = true;
                showIconTitle = false;
            } else if (type == 804) {
                titleRes = R.string.flow_available_recording_for;
                if (holder.meetDetailContainer != null) {
                    holder.meetDetailContainer.setVisibility(View.GONE);
                }
                if (holder.recordingContainer != null) {
                    holder.recordingContainer.setVisibility(View.VISIBLE);
                    holder.recordingContainer.setTag(feed);
                }
                if (holder.recordingText != null && feedEntity.getRecordingName() != null) {
                    holder.recordingText.setText(feedEntity.getRecordingName());
                }
                if (holder.nameText != null) {
                    holder.nameText.setMaxLines(2);
                }
                showTime = false;
                useDueDateIcon = true;
                showTaskIcons = false;
                showIconTitle = true;
            } else if (type == 805 || type == 806 || type == 801) {
                if (type == 805) {
                    titleRes = R.string.Removed_x;
                } else if (type == 806) {
                    titleRes = R.string.Renamed_x;
                } else {
                    titleRes = R.string.Rescheduled_x;
                }
                showTime = true;
                useDueDateIcon = true;
                showTaskIcons = false;
                showIconTitle = true;
            } else {
                titleRes = 0;
                showTime = true;
                useDueDateIcon = true;
                showTaskIcons = false;
                showIconTitle = false;
            }
            if (holder.subtitleText != null && secondaryColor != 0) {
                holder.subtitleText.setTextColor(secondaryColor);
            }
            if (holder.nameText != null && primaryColor != 0) {
                holder.nameText.setTextColor(primaryColor);
            }
            if (showIconTitle && holder.nameText != null) {
                boolean empty = TextUtils.isEmpty(meetName);
                // A leading space is added before the tag so the icon is separated from the
                // preceding word in the localized title. The meet name follows the icon.
                String title = BinderSdkController.getFormattedString(titleRes, new Object[]{" [ICONTAG] " + meetName});
                SpannableString spannable = new SpannableString(title);
                spannable.setSpan(buildSpan(feed, ItemKind.MEET), title.indexOf("[ICONTAG]"), title.indexOf("[ICONTAG]") + 9, 33);
                // The name after the icon is tinted only when a name exists. The branded highlight
                // color wins, and grey is the fallback only for types 804 and 801.
                if (!empty) {
                    if (nameColor != 0) {
                        // The color span starts right after the nine-character tag and runs to the
                        // end of the title, so only the icon and name part is recolored, not the
                        // prefix.
                        spannable.setSpan(new ForegroundColorSpan(nameColor), title.indexOf("[ICONTAG]") + 9, title.length(), 33);
                    } else if (type == 804 || type == 801) {
                        spannable.setSpan(GREY_SPAN, title.indexOf("[ICONTAG]") + 9, title.length(), 33);
                    }
                }
                holder.nameText.setText(spannable);
                holder.nameText.setVisibility(View.VISIBLE);
            } else {
                if (holder.subtitleText != null) {
                    holder.subtitleText.setText(meetName);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }
            }
            if (showTime) {
                if (holder.scheduleText != null) {
                    holder.scheduleText.setVisibility(View.VISIBLE);
                    // Types 802 and 803 report the actual meet times, and every other type reports
                    // the scheduled times. Type 802 shows only the start, because the meet has not
                    // ended yet.
                    if (type != 802 && type != 803) {
                        String start = DateUtils.formatDateTime(getContext(), feedEntity.getScheduledStartTime(),
                                TimeFormatUtils.getTimeFormatFlags(getContext()) | 0x15);
                        long startTime = feedEntity.getScheduledStartTime();
                        // The duration is end minus start in milliseconds. For example, a start at
                        // 1,000,000 and an end at 4,600,000 gives 3,600,000, which is one hour.
                        long duration = feedEntity.getScheduledEndTime() - startTime;
                        holder.scheduleText.setText(String.format("%s - %s", start, DurationFormatter.format(getContext(), duration)));
                    } else {
                        String start = DateUtils.formatDateTime(getContext(), feedEntity.getMeetStartTime(),
                                TimeFormatUtils.getTimeFormatFlags(getContext()) | 0x15);
                        long startTime = feedEntity.getMeetStartTime();
                        long endTime = feedEntity.getMeetEndTime();
                        if (type == 802) {
                            holder.scheduleText.setText(start);
                        } else {
                            holder.scheduleText.setText(String.format("%s - %s", start, DurationFormatter.format(getContext(), endTime - startTime)));
                        }
                    }
                }
            } else {
                if (holder.scheduleText != null) {
                    holder.scheduleText.setVisibility(View.GONE);
                }
            }
            if (showTime) {
                if (holder.repeatText != null) {
                    // The repeat line is hidden first and shown again only when the recurrence has
                    // a repeat type other than 0. Recycled rows therefore never keep a stale
                    // repeat text.
                    holder.repeatText.setVisibility(View.GONE);
                    if (type != 802 && type != 803) {
                        ViewProviderHolder providerHolder = BinderSdkController.getInstance().getViewProviderHolder();
                        if (providerHolder != null && meet != null) {
                            RecurrenceInfo recurrence = providerHolder.getProvider().parseRecurrence(meet.getRecurrenceRule());
                            if (recurrence != null) {
                                String repeat = BinderSdkController.getString(R.string.Repeat) + " ";
                                if (recurrence.getRepeatType() != 0) {
                                    repeat = repeat + ConversationUtils.getRepeatText(recurrence);
                                    holder.repeatText.setVisibility(View.VISIBLE);
                                }
                                // An end type of 4 shows the "Never" label. Any other end type
                                // formats the recurrence end date.
                                String endRepeat = recurrence.getEndType() != 4
                                        ? DateUtils.formatDateTime(this.context, recurrence.getEndDate().getTime(), 98326)
                                        : this.context.getString(R.string.Never);
                                String repeatInfo = repeat + " \n" + this.context.getString(R.string.End_Repeat) + ": " + endRepeat;
                                holder.repeatText.setText(repeatInfo);
                            }
                        }
                    }
                }
            } else {
                if (holder.repeatText != null) {
                    holder.repeatText.setVisibility(View.GONE);
                }
            }
        } else {
            useDueDateIcon = true;
            showTaskIcons = false;
        }
        // The icon, its alignment and the time colors are chosen together. The due-date icon sits
        // at the top and uses the secondary color. The meet icon is centered and uses the
        // highlight color. Each falls back to a resource color when the branded color is 0.
        if (holder.meetIcon != null) {
            // The value -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height. New
            // params are built each time, so the alignment rule from an earlier bind does not stay
            // on a recycled view.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            int timeColor;
            int repeatColor;
            if (useDueDateIcon) {
                holder.meetIcon.setImageResource(R.drawable.ic_flow_due_date);
                holder.meetIcon.setColorFilter(BinderSdkController.getColor(R.color.mxGrey40));
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                timeColor = secondaryColor == 0 ? BinderSdkController.getColor(R.color.chat_text_color) : secondaryColor;
                repeatColor = secondaryColor == 0 ? BinderSdkController.getColor(R.color.chat_text_color) : secondaryColor;
            } else {
                holder.meetIcon.setImageResource(R.drawable.ic_meet);
                holder.meetIcon.setColorFilter(BrandingManager.getInstance().getBrandingColor());
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                timeColor = nameColor == 0 ? BinderSdkController.getColor(R.color.mxGrey60) : nameColor;
                repeatColor = nameColor == 0 ? BinderSdkController.getColor(R.color.mxGrey60) : nameColor;
            }
            holder.meetIcon.setLayoutParams(params);
            holder.meetIcon.setVisibility(View.VISIBLE);
            // LightingColorFilter multiplies by 0xFF000000, which clears the RGB channels and
            // keeps alpha, and then adds primaryColor. The icon is therefore drawn entirely in the
            // primary color, replacing the filter set just above.
            if (primaryColor != 0) {
                holder.meetIcon.setColorFilter(new LightingColorFilter(-16777216, primaryColor));
            }
            if (holder.scheduleText != null) {
                holder.scheduleText.setTextColor(timeColor);
            }
            if (holder.repeatText != null) {
                holder.repeatText.setTextColor(repeatColor);
            }
        }
        // Task icons are shown only for types where showTaskIcons was set. Passing null clears
        // them on recycled rows.
        if (showTaskIcons) {
            bindTaskIcons(holder, feed);
        } else {
            bindTaskIcons(holder, null);
        }
    }
}
