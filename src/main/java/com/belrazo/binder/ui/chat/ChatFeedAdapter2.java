/*
 * Renders each chat feed item (a DecoratedFeed) as one list row and reports every tap back through
 * a single OnItemActionListener. newView picks a row layout from the item's type and isHidden()
 * (the _to and _from variants). It fills a ChatItemViewHolder with the views that layout has and
 * stores the holder and the row's bubble GradientDrawable as view tags. bindView later reads those
 * tags, re-points per-row tags at the current item, binds the parts all rows share, dispatches to
 * a type-specific bind method and finally rounds the bubble corners from the row's place in its
 * sender group. Text colours come from a ChatConfig found in the constructor and from a feature
 * flag, and are kept in int fields where 0 means no override; inline badges are ImageSpans laid
 * over placeholder tags such as [ICONTAG] in localized strings. The showTimeFlags list, rebuilt
 * only by updateShowTimeFlags, is read by position for date separators and for bubble grouping.
 */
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
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ViewProviderHolder;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.DurationFormatter;
import android.app.Activity;
import com.belrazo.binder.ui.util.FeedUtil;
import com.belrazo.binder.ui.util.TimeFormatUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.cards.CardsFactory;
import org.json.JSONObject;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.MediaMode;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import org.parceler.Parcels;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.widget.LinearLayout;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.widget.RoundedImageView;
import android.text.util.Linkify;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.core.SessionManager;
import android.graphics.Paint;
import android.text.style.StyleSpan;
import com.belrazo.binder.model.entity.FeedContent;
import com.belrazo.binder.ui.util.TextSpanUtils;
import java.util.Map;
import java.util.Set;
import android.graphics.drawable.Drawable;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.flow.AudioViewHolder;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.util.FileUtils;
import ezvcard.VCard;
import ezvcard.property.Photo;
import ezvcard.property.SimpleProperty;
import ezvcard.property.StructuredName;
import android.widget.Button;
import android.widget.ProgressBar;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import android.graphics.BitmapFactory;
import android.text.style.ImageSpan;
import com.belrazo.binder.api.event.binder.BinderEvent;
import com.belrazo.binder.orgcap.AppConfig;
import java.util.Comparator;

/**
 * Extends BaseAdapter2 over DecoratedFeed items and registers itself as the click and long-click
 * listener on most row views. Because one object listens to many views, onClick and onLongClick
 * tell the sources apart by view id and read the DecoratedFeed from the view's tag, which bindView
 * refreshes on every bind.
 */
public class ChatFeedAdapter2
        extends BaseAdapter2<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Chooses which badge bitmap createBadgeSpan loads. Every kind keeps separate cached drawables
     * for isHidden() rows and for the other rows, so the two directions can carry different tints
     * at the same time.
     */
    enum ItemKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public interface OnItemActionListener {
        void onAction(ActionType action, DecoratedFeed feed, View view, Object extra);
    }

    private static final String TAG = ChatFeedAdapter2.class.getSimpleName();

    /**
     * Matches the app's own scheme followed by :// and then the longest run of non-whitespace
     * characters. In a message where such a link is followed by a space and more words, only the
     * link part up to the space is matched.
     */
    public static final Pattern LINK_PATTERN = Pattern.compile(String.format("%s://\\S*", "belrazo"));

    /**
     * One span instance shared by every meet title that uses it. bindMeetFeed puts it on the meet
     * name of feed types 804 and 801 when no name colour override exists, so the name shows in
     * grey 60.
     */
    private static final ForegroundColorSpan GREY_SPAN = new ForegroundColorSpan(BinderSdkController.getColor2(R.color.mxGrey60));

    /**
     * Built in applyChatConfig only when the ChatConfig outgoing text colour is non-zero.
     * applyIconColorFilter uses it on the task icons of isHidden() rows and does no tinting while
     * it is null.
     */
    private ColorFilter outgoingColorFilter;

    /**
     * Counterpart of outgoingColorFilter for the other rows, built from the ChatConfig incoming
     * text colour; while null the task icons keep the tint their layout gives them.
     */
    private ColorFilter colorFilter;

    /**
     * Set by bindUnreadStatus to the other member with the earliest accessed time and kept between
     * binds, so it reflects the most recently bound isHidden() row. onBinderEvent compares its id
     * with the event's binder id to decide whether to redraw.
     */
    private BoardMember binderEntity;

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

    /**
     * Receives every action. clearListener sets it to null, and each dispatch site checks for null
     * first, so taps then do nothing.
     */
    private OnItemActionListener listener;

    /**
     * Background colour of isHidden() bubbles, applied in bindView. It starts as the branding
     * outgoing message colour and is replaced by the ChatConfig outgoing background colour in
     * notifyDataSetChanged when that colour is non-zero.
     */
    private int bubbleWidthLimit = BrandingManager.getInstance().getOutgoingMessageBgColor();

    /**
     * Background colour of the other bubbles. It starts as the branding incoming message colour
     * and takes the ChatConfig incoming background colour (kept in actionButtonCount) in
     * notifyDataSetChanged when that is non-zero; bindView leaves the bubble's own colour
     * untouched while this field is 0.
     */
    private int bubbleHeightLimit = BrandingManager.getInstance().getIncomingMessageBgColor();

    /**
     * Every int colour field in this class uses 0 as no override: the bind helpers test for 0 and
     * then keep the layout colour or fall back to a resource colour such as grey 40, grey 60 or
     * the branding colour.
     */
    private int outgoingSecondaryTextColor = 0;

    private int outgoingHighlightTextColor = 0;

    private int outgoingPrimaryTextColor = 0;

    /**
     * Outgoing colour for the file name of a deleted to-do attachment in bindStatusText. It comes
     * from the ChatConfig outgoing text colour and is replaced by the flag colour when the
     * outgoing text colour flag is on.
     */
    private int highlightColor = 0;

    /**
     * Outgoing colour for the file name of a live to-do attachment and for the activated tint of
     * an open to-do checkbox in bindTodo; set the same way as highlightColor.
     */
    private int dimColor = 0;

    private int outgoingTransactionTextColor = 0;

    /**
     * ChatConfig outgoing message background colour; notifyDataSetChanged copies it into
     * bubbleWidthLimit when it is non-zero.
     */
    private int outgoingBackgroundColor = 0;

    private int incomingSecondaryTextColor = 0;

    private int incomingHighlightTextColor = 0;

    private int incomingPrimaryTextColor = 0;

    /**
     * Incoming colour for the file name of a deleted to-do attachment in bindStatusText, taken
     * from the ChatConfig incoming text colour.
     */
    private int addMembersCount = 0;

    /**
     * Incoming colour for the file name of a live to-do attachment and for the activated tint of
     * an open to-do checkbox in bindTodo, taken from the ChatConfig incoming text colour.
     */
    private int headerPadding = 0;

    private int incomingTransactionTextColor = 0;

    /**
     * Holds the ChatConfig incoming message background colour; notifyDataSetChanged copies it into
     * bubbleHeightLimit when it is non-zero.
     */
    private int actionButtonCount = 0;

    /**
     * ChatConfig system message text colour. It colours the date separators, the time part of the
     * sender line and the text of system info rows, each only when non-zero.
     */
    private int dateColor = 0;

    /**
     * ChatConfig colour for the sender name, applied only on rows that show the name, which are
     * the first rows of a group that are not isHidden().
     */
    private int chatActorNameTextColor = 0;

    /**
     * Pending background tasks keyed by string. releaseResources cancels each one and then sets
     * the map to null, so anything that adds to it has to run before that call.
     */
    HashMap<String, AsyncTask> asyncTasks = new HashMap<>();

    /**
     * Copied from the data source in the constructor. While it is true canShowReadStatus returns
     * false and no read-status icon is shown on any row.
     */
    private boolean isReadOnly = false;

    private Context context;

    /**
     * Source of the chat id, the read-only and invite-blocked state and the formatted text of
     * feeds. The constructor accepts null and then skips the controller and config lookup
     * entirely.
     */
    protected ChatFeedDataSource contentFormatter;

    /**
     * One flag per list position telling whether that row shows a date separator. It is rebuilt
     * only by updateShowTimeFlags and is read by position in bindDateSeparator, isGroupStart and
     * isGroupEnd.
     */
    private List<Boolean> showTimeFlags;

    /**
     * Found by chat id under the key ChatController in ActionListenerManager. It stays null when
     * nothing is registered, and then no ChatConfig is read and all colour fields keep their
     * defaults.
     */
    protected ChatControllerImpl chatController;

    /**
     * Null when there is no chat controller; every reader checks for null and then falls back to
     * the feature flag or AppConfig values.
     */
    private ChatConfig chatConfig;

    public ChatFeedAdapter2(Context context, ChatFeedDataSource contentFormatter) {
        super(context);
        this.context = context;
        this.contentFormatter = contentFormatter;
        // The list starts empty, so no date separator appears until updateShowTimeFlags runs for
        // the first time.
        showTimeFlags = new ArrayList<>();
        if (contentFormatter != null) {
            // The registered object is cast to ChatControllerImpl, so whatever is stored under
            // this chat id and key has to be that class.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(contentFormatter.getChatId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
                // Runs before any row can be bound, so the colour fields and colour filters are
                // set for the first layout pass; the flag override inside it applies as well.
                applyChatConfig();
            }
            // 是否是只读状态
            isReadOnly = this.contentFormatter.isReadOnly();
        }
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Binds a contact card row. It clears the name and avatar left from a recycled row, then shows
     * the parsed VCard if the item already holds one; otherwise it asks the feed's resource to
     * fetch its content and hands it an AttachmentVCardListener built from this adapter, the
     * resource, the item and the holder.
     */
    private void bindTitle(ChatItemViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder.meetTitleText != null) {
            holder.meetTitleText.setText("");
            holder.meetTitleText.setVisibility(View.GONE);
        }
        View actorAvatar = holder.actorAvatar;
        if (actorAvatar != null) {
            actorAvatar.setVisibility(View.GONE);
        }
        if (holder.meetTimeText != null) {
            // The save button carries the item so that onClick's tv_save branch finds a
            // DecoratedFeed tag and reports SAVE_CONTACT.
            holder.meetTimeText.setTag(feed);
        }

        if (feed.getVCard() != null) { // 已经下载过vcard了
            bindVCardInfo(holder, feed, feed.getVCard());
            TextView chatTimeText = holder.meetTimeText;
            if (chatTimeText != null) {
                // The VCard is also kept under tag_key_2 of the save button, next to the item tag
                // stored above.
                chatTimeText.setTag(R.id.tag_key_2, feed.getVCard());
            }
        } else { // 从未下载, 需要等vcard下载完毕再更新UI
            BinderFileResource file = feed.getFeed().getResource();
            // feed.getResource() has to be non-null on this path because it is dereferenced at
            // once.
            file.uploadContent(new AttachmentVCardListener(this, file, feed, holder));
        }
    }

    /**
     * Binds the chat-beginning header (item type 14): the topic line, the description, the member
     * count and the invite link. The invite link's visibility depends on invite blocking, a
     * feature flag and whether the member may invite.
     */
    private void bindFeedPin(ChatItemViewHolder holder, DecoratedFeed feed) {
        if (holder == null || feed == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
            return;
        }
        UserBinder binderInfo = feed.getFeed().getUserInfo();
        // Without binder info, the footer is hidden and nothing else is bound. Without this, the
        // calls below would fail.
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
            // The topic view shows the feed's activity text from ConversationUtils, not the
            // binder's name.
            holder.dueText.setText(ConversationUtils.getActivityText(feed.getFeed()));
        }

        String description = feed.getFeed().getBinder().getDescription();
        if (holder.signatureText != null) {
            // An empty description falls back to the formatted feed text, so the signature line is
            // never blank. A tap on it edits the description.
            if (TextUtils.isEmpty(description)) {
                description = formatText(feed);
            }
            holder.signatureText.setText(description);
            // Tagged so that onClick's tv_description branch can report BEGINNING_EDIT with the
            // binder's current description as extra.
            holder.signatureText.setTag(feed);
        }

        if (holder.headerText != null) {
            // Formats the total member count through the x_Members plural resource, passing the
            // count both as quantity and as the format argument, then lowercases the whole result.
            holder.headerText.setText(BinderSdkController.getQuantityString(R.plurals.x_Members, binderInfo.getTotalMembers(),
                    new Object[]{binderInfo.getTotalMembers()}).toLowerCase());
            // The member count hides when the data source blocks invites, the same condition that
            // hides the invite link below.
            holder.headerText.setVisibility(contentFormatter.isInviteBlocked() ? View.GONE : View.VISIBLE);
        }

        if (holder.pageText != null) {
            // Builds the invite link label by passing the upper-cased Invite string into the
            // add_format resource.
            holder.pageText.setText(BinderSdkController.getFormattedString(R.string.add_format,
                    new Object[]{context.getString(R.string.Invite).toUpperCase()}));
        }
        if (holder.pageText != null) {
            // Visibility rule: blocked invites hide the link; otherwise, with
            // enable_invite_members_for_all on, it shows only for access-restricted binders, and
            // with that flag off it shows when the member may invite.
            if (contentFormatter.isInviteBlocked()) {
                holder.pageText.setVisibility(View.GONE);
            } else {
                if (FlagManager.getInstance().isEnabled(R.bool.enable_invite_members_for_all)) {
                    holder.pageText.setVisibility(ConversationUtils.isAccessRestrictedBinder(binderInfo.getBoard()) ? View.VISIBLE : View.GONE);
                } else {
                    holder.pageText.setVisibility(binderInfo.canInviteMembers() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Binds an email row (item type 10): subject, preview image, avatar, attachment list, task
     * icons and colours, in that order.
     */
    private void bindFeedItem(ChatItemViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null || holder == null)
            return;

        if (holder.nameText != null) {
            // The subject goes into tv_email, which the email layout stores as nameText.
            holder.nameText.setText(feed.getFeed().getEmailSubject());
        }

        bindContent(holder, feed);

        bindAvatar(holder, feed);

        List<BinderFileResource> attachments = feed.getFeed().getEmailAttachmentFiles();
        if (attachments == null || attachments.isEmpty()) {
            // With no attachments the container is emptied and the divider hidden, so rows from a
            // recycled email view do not stay visible.
            clearHolder(holder);
        } else {
            // bindAttachments clears the container itself, marks the item and inflates one row per
            // attachment.
            bindAttachments(feed, holder);
        }

        bindTaskIcons(holder, feed);

        // applyColors tints the attachment rows by walking the container's children, so it has to
        // run after bindAttachments has added them.
        applyColors(feed, holder);
    }

    /**
     * Builds the single text line of a system row (item types 3, 20, 21 and 23). Every branch
     * appends ' - ' and the formatted creation time. Feed types 1200 and 1221 and the 603/805 pair
     * get an inline badge, 1200 also makes the file name clickable, and any other feed type shows
     * the data source's text.
     */
    private void bindActivityFeed(final ChatItemViewHolder holder, final DecoratedFeed feed, Context context) {
        Feed feedEntity = feed.getFeed();
        // Example: a creation time that formats as 14:05 gives the suffix ' - 14:05', which is
        // appended after the localized message.
        String timeSuffix = " - " + DateTimeUtil.formatTime(feed.getFeed().getCreatedTime());
        int type = feedEntity.getType();
        // Feed types 603 and 805 skip this block and reach the badge code after it; every other
        // type returns from inside the block.
        if (type != 603 && type != 805) {
            if (type == 1200) {
                // Signature name of the feed; it is placed after the badge tag and searched again
                // in the full text below to attach the click span.
                String fileName = SignatureUtils.getSignatureName(feedEntity);
                String taggedName = "[ICONTAG] " + fileName;
                String message = BinderSdkController.getFormattedString(R.string.Signing_completed_, new Object[]{taggedName});
                ItemKind kind = ItemKind.FILE;
                String text = message + timeSuffix;
                SpannableString spannable = new SpannableString(text);
                // The icon span covers exactly the nine characters of "[ICONTAG]", so the
                // placeholder text is replaced by the drawable from createBadgeSpan. The flag 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. If the tag text changes, the +9 must change
                // with it.
                spannable.setSpan(createBadgeSpan(feed, kind), text.indexOf("[ICONTAG]"), text.indexOf("[ICONTAG]") + 9, 33);
                // The file name part becomes a branding-coloured clickable span that reports SIGN
                // for this item, with nameText as the view.
                spannable.setSpan(new ColorClickableSpan(BrandingManager.getInstance().getBrandingColor(),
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
                    // LinkMovementMethod lets the TextView pass taps to the clickable span;
                    // without it the span is drawn but does not react.
                    holder.nameText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                return;
            }
            if (type == 1221) {
                String actorName = FeedUtil.getActorName(feedEntity);
                String title = feedEntity.getTitle();
                // A null title becomes empty text so the tagged string still begins with the
                // placeholder the badge span is set on.
                String taggedTitle = "[ICONTAG] " + (title == null ? "" : title);
                String message = BinderSdkController.getFormattedString(R.string.deleted, new Object[]{actorName, taggedTitle});
                ItemKind kind = ItemKind.TRANSACTION;
                String text = String.format("%s%s", message, timeSuffix);
                SpannableString spannable = new SpannableString(text);
                spannable.setSpan(createBadgeSpan(feed, kind), text.indexOf("[ICONTAG]"), text.indexOf("[ICONTAG]") + 9, 33);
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
        // 603 shows the deleted message with a to-do badge and the to-do name; 805 shows the
        // canceled message with a meet badge and the meet topic.
        if (type == 603) {
            kind = ItemKind.TODO;
            String taggedName = "[ICONTAG] " + feedEntity.getTodo().getName();
            message = BinderSdkController.getFormattedString(R.string.deleted, new Object[]{actorName, taggedName});
        } else {
            if (type != 805) {
                return;
            }
            kind = ItemKind.MEET;
            String taggedName = "[ICONTAG] " + feedEntity.getMeetTopic();
            message = BinderSdkController.getFormattedString(R.string.canceled_x, new Object[]{actorName, taggedName});
        }
        String text = message + timeSuffix;
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(createBadgeSpan(feed, kind), text.indexOf("[ICONTAG]"), text.indexOf("[ICONTAG]") + 9, 33);
        TextView nameText = holder.nameText;
        if (nameText != null) {
            nameText.setText(spannable);
        }
    }

    /**
     * Binds a meeting row. It first resets every optional part (repeat, recording, calling,
     * canceled, schedule, spacer and icon tint) so a recycled row starts clean. A deleted meeting
     * is then handled on its own; otherwise the feed type decides between a badge title line and a
     * plain subtitle, whether a schedule line and repeat rule show, which icon is used and whether
     * task icons show.
     */
    private void bindMeetFeed(ChatItemViewHolder holder, DecoratedFeed feed, Context context) {
        if (feed == null) {
            return;
        }
        if (holder.repeatText != null) {
            holder.repeatText.setVisibility(View.GONE);
        }
        TextView nameText = holder.nameText;
        if (nameText != null) {
            nameText.setVisibility(View.GONE);
            // One line with italic style by default; the recording case (804) raises the limit to
            // two lines.
            holder.nameText.setMaxLines(1);
            TextView titleText = holder.nameText;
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
        UserBinder meet = feedEntity.getMeet();
        String meetName;
        // The meet's own name wins; a missing meet or an empty name falls back to the feed's meet
        // topic.
        if (meet != null) {
            meetName = meet.getName();
        } else {
            meetName = null;
        }
        if (TextUtils.isEmpty(meetName)) {
            meetName = feedEntity.getMeetTopic();
        }
        // Deleted meeting: canceled label, topic as a grey subtitle, no icon and no spacer, task
        // icons cleared, and nothing else is bound.
        if (feedEntity.isMeetDeleted()) {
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
        // Three colours picked by direction; each 0 keeps the layout colour further down.
        if (feed.isHidden()) {
            secondaryColor = outgoingSecondaryTextColor;
            primaryColor = outgoingPrimaryTextColor;
            nameColor = outgoingHighlightTextColor;
        } else {
            secondaryColor = incomingSecondaryTextColor;
            primaryColor = incomingPrimaryTextColor;
            nameColor = incomingHighlightTextColor;
        }
        // Per-type switches: useDueDateIcon picks the calendar icon over the meet icon,
        // showTaskIcons decides whether bindTaskIcons receives the item or null, showIconTitle
        // picks the badge title line over the plain subtitle, and showTime enables the schedule
        // and repeat lines.
        boolean useDueDateIcon;
        boolean showTaskIcons;
        if (feedEntity != null) {
            int type = feedEntity.getType();
            int titleRes;
            boolean showIconTitle;
            boolean showTime;
            if (type == 802) {
                // Type 802 with last meet status 20 and an actual start at or after the scheduled
                // start shows the calling layout with a join button. Example: scheduled 10:00 and
                // started 10:05 gives the calling layout; started 9:55 gives the Stared_x title
                // line instead.
                if (feedEntity.getMeetLastStatus() == 20 && feedEntity.getMeetStartedTime() >= meet.getScheduledStartTime()) {
                    // the meet is in progress: show the calling layout instead of the details
                    if (holder.meetInfoContainer != null) {
                        holder.meetInfoContainer.setVisibility(View.GONE);
                    }
                    if (holder.meetCallingContainer != null) {
                        holder.meetCallingContainer.setVisibility(View.VISIBLE);
                    }
                    BrandingStateButton joinButton = holder.joinButton;
                    if (joinButton != null) {
                        joinButton.updateBackground();
                        // The join button carries the item so that onClick's btn_action branch
                        // reports JOIN_MEET.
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
                // Recording (804): the detail block hides and the recording block shows, tagged
                // for onClick's PLAY_MEET_RECORDING branch; no schedule line is shown.
                titleRes = R.string.flow_available_recording_for;
                if (holder.meetDetailContainer != null) {
                    holder.meetDetailContainer.setVisibility(View.GONE);
                }
                if (holder.recordingContainer != null) {
                    holder.recordingContainer.setVisibility(View.VISIBLE);
                    holder.recordingContainer.setTag(feed);
                }
                if (holder.recordingText != null && feedEntity.getSessionRecordingName() != null) {
                    holder.recordingText.setText(feedEntity.getSessionRecordingName());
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
                // The title resource receives ' [ICONTAG] ' plus the meet name, and the badge span
                // replaces the nine-character tag inside the formatted result.
                String title = BinderSdkController.getFormattedString(titleRes, new Object[]{" [ICONTAG] " + meetName});
                SpannableString spannable = new SpannableString(title);
                spannable.setSpan(createBadgeSpan(feed, ItemKind.MEET), title.indexOf("[ICONTAG]"), title.indexOf("[ICONTAG]") + 9, 33);
                if (!empty) {
                    if (nameColor != 0) {
                        // The colour span runs from the end of the tag to the end of the title.
                        // Example: if the text after the tag is ' Standup', that part is coloured,
                        // and any text the resource places after the name is coloured too.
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
                    // Types other than 802 and 803 show the planned start and planned length; 802
                    // shows only the actual start and 803 the actual start with the actual length.
                    if (type != 802 && type != 803) {
                        String start = DateUtils.formatDateTime(getContext(), feedEntity.getMeetScheduleStartTime(),
                                TimeFormatUtils.getTimeFormatFlags(getContext()) | 0x15);
                        long startTime = feedEntity.getMeetScheduleStartTime();
                        // Example: a schedule from 10:00 to 10:45 gives a duration of 45 minutes
                        // in milliseconds, formatted by DurationFormatter after the start text.
                        long duration = feedEntity.getMeetScheduleEndTime() - startTime;
                        holder.scheduleText.setText(String.format("%s - %s", start, DurationFormatter.formatDuration(getContext(), duration)));
                    } else {
                        String start = DateUtils.formatDateTime(getContext(), feedEntity.getMeetStartedTime(),
                                TimeFormatUtils.getTimeFormatFlags(getContext()) | 0x15);
                        long startTime = feedEntity.getMeetStartedTime();
                        long endTime = feedEntity.getMeetEndedTime();
                        if (type == 802) {
                            holder.scheduleText.setText(start);
                        } else {
                            holder.scheduleText.setText(String.format("%s - %s", start, DurationFormatter.formatDuration(getContext(), endTime - startTime)));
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
                    holder.repeatText.setVisibility(View.GONE);
                    if (type != 802 && type != 803) {
                        // Repeat info needs both the view provider and a meet; the provider turns
                        // the meet's rrule into a PageState.
                        ViewProviderHolder providerHolder = BinderSdkController.getInstance().getViewProviderHolder();
                        if (providerHolder != null && meet != null) {
                            PageState recurrence = providerHolder.getProvider().findVo(meet.getRrule());
                            if (recurrence != null) {
                                String repeat = BinderSdkController.getString(R.string.Repeat) + " ";
                                // The repeat view becomes visible only when the parsed rule's
                                // total is non-zero, although its text is set whenever a rule is
                                // found.
                                if (recurrence.getTotal() != 0) {
                                    repeat = repeat + ConversationUtils.getRecurringText(recurrence);
                                    holder.repeatText.setVisibility(View.VISIBLE);
                                }
                                // Index 4 shows the Never string; any other index shows the rule's
                                // last-updated date with a fixed set of DateUtils flags.
                                String endRepeat = recurrence.getIndex() != 4
                                        ? DateUtils.formatDateTime(this.context, recurrence.getLastUpdated().getTime(), 98326)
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
        if (holder.meetIcon != null) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            int timeColor;
            int repeatColor;
            // The due-date icon sits at the top with a grey tint and secondary text colours; the
            // meet icon is centred with the branding tint and the name colour for the texts.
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
            // A LightingColorFilter with multiply 0xFF000000 sets every pixel's red, green and
            // blue to 0 and then adds primaryColor, while alpha is left as it is, so the icon
            // becomes a solid primaryColor shape; this replaces the tint set just above.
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
        if (showTaskIcons) {
            bindTaskIcons(holder, feed);
        } else {
            bindTaskIcons(holder, null);
        }
    }

    private int                   mineTextColor           = 0;

    private int                   linkColor               = 0;

    private int linkColor2 = 0;

    private int                   otherTextColor          = 0;

    private int                   descriptionCount            = 0;

    private int                   incomingMeetTextColor   = 0;

    public enum DisplayMode {
        NONE,
        CHAT
    }

    /**
     * Binds a text or audio-note row (item type 0). A feed of type 610 is bound as a to-do line
     * instead; otherwise the data source's formatted content goes into nameText with no line
     * limit.
     */
    private void bindTextMessage(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        Feed feed = item.getFeed();
        if (feed.getType() == 610) {
            bindTask(holder, item, c);
            return;
        }

        String content = contentFormatter.formatContent(feed);
        if (holder.nameText != null) {
            holder.nameText.setMaxLines(Integer.MAX_VALUE);
            holder.nameText.setText(content);
        }
    }

    // Reads the text and background colors from the chat config, then applies the outgoing text color override
    private void applyChatConfig() {
        // Copies ChatConfig colours into the fields the bind helpers use. The incoming text colour
        // goes to otherTextColor, descriptionCount, incomingMeetTextColor, addMembersCount,
        // headerPadding and incomingTransactionTextColor; the outgoing text colour goes to
        // mineTextColor, linkColor, linkColor2, highlightColor, dimColor and
        // outgoingTransactionTextColor; the two background colours go to actionButtonCount and
        // outgoingBackgroundColor.
        if (chatConfig != null) {
            chatActorNameTextColor = chatConfig.getChatActorNameTextColor();
            dateColor = chatConfig.getSystemMessageTextColor();
            otherTextColor = chatConfig.getIncomingChatMessageTextColor();
            descriptionCount = chatConfig.getIncomingChatMessageTextColor();
            incomingMeetTextColor = chatConfig.getIncomingChatMessageTextColor();
            addMembersCount = chatConfig.getIncomingChatMessageTextColor();
            headerPadding = chatConfig.getIncomingChatMessageTextColor();
            chatConfig.getIncomingChatMessageTextColor();
            incomingTransactionTextColor = chatConfig.getIncomingChatMessageTextColor();
            actionButtonCount = chatConfig.getIncomingChatMessageBackgroundColor();
            mineTextColor = chatConfig.getOutgoingChatMessageTextColor();
            linkColor = chatConfig.getOutgoingChatMessageTextColor();
            linkColor2 = chatConfig.getOutgoingChatMessageTextColor();
            highlightColor = chatConfig.getOutgoingChatMessageTextColor();
            dimColor = chatConfig.getOutgoingChatMessageTextColor();
            chatConfig.getOutgoingChatMessageTextColor();
            outgoingTransactionTextColor = chatConfig.getOutgoingChatMessageTextColor();
            outgoingBackgroundColor = chatConfig.getOutgoingChatMessageBackgroundColor();
            // The filters turn task icons into solid text-coloured shapes in the same way as the
            // LightingColorFilter in bindMeetFeed; they stay null when the colour is 0.
            if (mineTextColor != 0) {
                outgoingColorFilter = new LightingColorFilter(-16777216, mineTextColor);
            }
            if (otherTextColor != 0) {
                colorFilter = new LightingColorFilter(-16777216, otherTextColor);
            }
        }
        // The flag runs even when there is no ChatConfig and replaces only the outgoing text
        // colours; the colour filters above were already built from the config values and keep
        // them.
        if (FlagManager.getInstance().isEnabled(R.bool.enable_chat_feed_outgoing_text_color_config)) {
            mineTextColor = BinderSdkController.getColor(R.color.mx_chat_feed_outgoing_text_color);
            linkColor = BinderSdkController.getColor(R.color.mx_chat_feed_outgoing_text_color);
            linkColor2 = BinderSdkController.getColor(R.color.mx_chat_feed_outgoing_text_color);
            highlightColor = BinderSdkController.getColor(R.color.mx_chat_feed_outgoing_text_color);
            dimColor = BinderSdkController.getColor(R.color.mx_chat_feed_outgoing_text_color);
            BinderSdkController.getColor(R.color.mx_chat_feed_outgoing_text_color);
            outgoingTransactionTextColor = BinderSdkController.getColor(R.color.mx_chat_feed_outgoing_text_color);
        }
    }

    /**
     * Binds the footer line of a voice-comment reply: media comments show the localized Voice
     * Message label, others their own text, both with newlines removed by setTextContent.
     */
    private void bindVoiceMessage(ChatItemViewHolder holder, DecoratedFeed item, Context c) {

        if (item == null) return;

        EntityBase base;
        Feed feed = item.getFeed();
        ActionItem2 flow = feed.getFlow();
        if (flow == null) return;

        base = flow.getBaseObject();
        if (base instanceof BinderItem2) {
            BinderItem2 voice = (BinderItem2) base;
            String content;
            if (voice.hasMedia()) {
                content = BinderSdkController.getLocalizedString(R.string.Voice_Message);
            } else {
                content = voice.getText();
            }
            setTextContent(holder, content, false);
        }
    }

    /**
     * Binds a file reply. The base object may be a BoardFile, whose first page is used, or a
     * Page2, whose file is used; any other object leaves the name empty. The uploader is the
     * page's creator or else the file's original resource creator, and bindReplyThumbnail sizes
     * the preview with auto-loading allowed.
     */
    private void bindFlowFile(ChatItemViewHolder holder, DecoratedFeed item, Context c) {

        if (item == null) return;

        BinderFileResource resource = null;
        User2 creator = null;
        EntityBase base;
        Page2 page = null;
        BoardFile file = null;
        String fileName = "";

        Feed feed = item.getFeed();
        ActionItem2 flow = feed.getFlow();
        if (flow == null) return;

        base = flow.getBaseObject();
        if (base instanceof BoardFile) {
            file = (BoardFile) base;
            page = file.getFirstPage();
            fileName = file.getName();
        } else if (base instanceof Page2) {
            page = (Page2) base;
            file = page.getFile();
            fileName = file.getName();
        } else {
            fileName = "";
        }

        if (page != null) {
            creator = page.getCreator();
        }

        // The original resource's creator is used only when the page gave no creator and a file
        // exists.
        if (creator == null && file != null) {
            resource = file.getOriginalResource();
            if (resource != null) {
                creator = resource.getCreator();
            }
        } else if (file == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }

        setTextContent(holder, fileName, true);

        if (holder.subtitleText != null) {
            String uploaderName = NameUtils.getDisplayName(creator);
            // The subtitle shows the Uploaded_by_ text with the uploader's name and hides when
            // that name is empty.
            holder.subtitleText.setVisibility(TextUtils.isEmpty(uploaderName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(uploaderName)) {
                String formattedString = BinderSdkController.getFormattedString(R.string.Uploaded_by_, uploaderName);
                holder.subtitleText.setText(formattedString);
            }
        }

        bindReplyThumbnail(holder, file, page, true);
    }

    /**
     * Shows the flow's board comment under the reply, either as an audio card or as a quoted line.
     */
    private void bindMessageDetails(ChatItemViewHolder holder, DecoratedFeed item) {

        if (item == null) {
            return;
        }
        Feed feed = item.getFeed();
        BinderItem2 boardComment = feed.getBoardComment();
        bindQuote(holder, item, boardComment);
    }

    /**
     * Writes '[ICONTAG] name' with a meet badge into the footer for a flow whose base object is a
     * UserBinder. Newlines are stripped first so the line stays single. An empty name leaves the
     * footer as it was.
     */
    private void bindMeetLabel(ChatItemViewHolder holder, DecoratedFeed item, Context c) {

        if (item == null) return;

        UserBinder userBinderInfo = null;
        EntityBase base;
        Feed feed = item.getFeed();
        ActionItem2 flow = feed.getFlow();

        if (flow == null) return;

        base = flow.getBaseObject();
        if (base instanceof UserBinder) {
            userBinderInfo = (UserBinder) base;
        }

        if (userBinderInfo == null) return;

        String meetpassName = userBinderInfo.getName();
        if (!TextUtils.isEmpty(meetpassName)) {
            meetpassName = meetpassName.replaceAll("\n", "");
            String quote = "[ICONTAG] " + meetpassName;
            SpannableString span = new SpannableString(quote);
            span.setSpan(createBadgeSpan(item, ItemKind.MEET), quote.indexOf("[ICONTAG]"), quote.indexOf("[ICONTAG]") + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (holder.footerText != null) {
                if (!TextUtils.isEmpty(span)) {
                    holder.footerText.setText(span);
                } else {
                    holder.footerText.setText("");
                }
            }
        }
    }

    /**
     * Binds a signature file reply: the footer gets the file name, the subtitle gets Created_by_
     * with the creator, and the first page drives the preview without auto-loading.
     */
    private void bindSignatureFile(ChatItemViewHolder holder, DecoratedFeed item, Context c) {

        if (item == null) return;

        EntityBase base;
        Feed feed = item.getFeed();
        ActionItem2 flow = feed.getFlow();
        if (flow == null) return;

        SignatureFile file = null;
        base = flow.getBaseObject();
        if (base instanceof SignatureFile) {
            file = (SignatureFile) base;
        }

        if (file == null) return;

        String fileName = file.getName();
        if (!TextUtils.isEmpty(fileName)) {
            setTextContent(holder, fileName, true);
        }

        BoardFile boardFile = (BoardFile) base;
        Page2 page = boardFile.getFirstPage();
        BoardMember creator = file.getCreator();

        if (holder.subtitleText != null) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            String uploaderName = NameUtils.getDisplayName((User2) creator);
            holder.subtitleText.setText(BinderSdkController.getFormattedString(R.string.Created_by_, uploaderName));
        }

        bindReplyThumbnail(holder, boardFile, page, false);
    }

    /**
     * Binds a transaction reply: the title goes into the footer, the transaction logo shows as
     * thumbnail in a container without background, and the subtitle gets Created_by_ with the
     * creator.
     */
    private void bindTransactionTitle(ChatItemViewHolder holder, DecoratedFeed item, Context c) {

        if (item == null) return;

        EntityBase base;
        Feed feed = item.getFeed();
        ActionItem2 flow = feed.getFlow();
        if (flow == null) return;

        Task2 transaction = null;
        base = flow.getBaseObject();
        if (base instanceof Task2) {
            transaction = (Task2) base;
        }

        if (transaction == null) return;

        String transactionTitle = transaction.getTitle();
        if (holder.footerText != null) {
            if (!TextUtils.isEmpty(transactionTitle)) {
                holder.footerText.setText(transactionTitle);
            } else {
                holder.footerText.setText("");
            }
        }

        if (holder.contentContainer != null) {
            holder.contentContainer.setVisibility(View.VISIBLE);
            // Removes the rounded background that bindFeedItem2 installs on each pass, so the logo
            // sits without a frame.
            holder.contentContainer.setBackgroundDrawable(null);
        }

        if (holder.thumbnail != null) {
            holder.thumbnail.setImageResource(R.drawable.ic_trans_logo);
            holder.thumbnail.setVisibility(View.VISIBLE);
        }

        if (holder.subtitleText != null) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            String creatorName = NameUtils.getDisplayName(transaction.getCreator());
            holder.subtitleText.setText(BinderSdkController.getFormattedString(R.string.Created_by_, creatorName));
        }
    }

    /**
     * Binds a flow reply row (item types 24 and 25). It resets the shared parts of the reply
     * layout, then picks a binder from the feed type and, for feed type 102, from the flow's base
     * object type.
     */
    private void bindFeedItem2(ChatItemViewHolder holder, DecoratedFeed item, Context c) {

        // These views are looked up without checks by the reply layout case in newView, which
        // these item types use.
        holder.attachmentLayout.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.GONE);
        holder.statusText.setTag(item);

        // The sending spinner shows until the feed comes from the server.
        if (holder.sendingProgress != null) {
            Feed feed = item.getFeed();
            if (feed.isServerFeed()) {
                holder.sendingProgress.setVisibility(View.GONE);
            } else {
                holder.sendingProgress.setVisibility(View.VISIBLE);
            }
        }

        if (holder.thumbnail != null) {
            holder.thumbnail.setVisibility(View.GONE);
        }

        if (holder.subtitleText != null) {
            holder.subtitleText.setVisibility(View.GONE);
        }

        if (holder.contentContainer != null) {
            holder.contentContainer.setVisibility(View.GONE);
            // Restores the default container background on each pass, because bindTransactionTitle
            // removes it for transaction replies.
            holder.contentContainer.setBackgroundDrawable(BinderSdkController.getDrawable2(R.drawable.reply_feed_page_container_bg));
        }

        if (holder.footerText != null) {
            // Resets ellipsizing in case the row was last bound for another reply.
            holder.footerText.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (holder.editedText != null) {
            holder.editedText.setVisibility(View.GONE);
        }

        if (holder.commentPreviewText != null) {
            holder.commentPreviewText.setVisibility(View.GONE);
        }

        Feed feed = item.getFeed();

        switch (feed.getType()) {
            case 102:
                // Feeds carrying a flow object are bound by the type of that object
                ActionItem2 flow = feed.getFlow();

                if (flow == null) {
                    break;
                }

                int flowType = flow.getBaseObjectType();

                // Base object type to binder: 10 comment text and author, 70 flow file plus quote,
                // 60 meet label plus quote, 50 signature file plus quote, 80 transaction plus
                // quote; other values leave the row in its reset state.
                if (flowType == 10) {
                    bindCommentMeta(holder, item, c);
                } else if (flowType == 70) {
                    bindAttachments(holder, item, c);
                } else if (flowType == 60) {
                    bindFileItem(holder, item, c);
                } else if (flowType == 50) {
                    bindSignatureItem(holder, item, c);
                } else if (flowType == 80) {
                    bindTransactionOverview(holder, item, c);
                }
                break;

            case 260:
                // Feed type 260 is bound only when it is a position comment reply: file name, page
                // preview and the sender and time line.
                if (feed.isPositionCommentReply()) {
                    bindSpecialMessage(holder, item, c);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Position comment reply: file name and page preview first, then the sender and time line.
     */
    private void bindSpecialMessage(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        setFlowBaseFile(holder, item, c);
        bindSenderAndTime(holder, item);
    }

    private void bindFileItem(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        bindMeetLabel(holder, item, c);
        bindMessageDetails(holder, item);
    }

    private void bindSignatureItem(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        bindSignatureFile(holder, item, c);
        bindMessageDetails(holder, item);
    }

    /**
     * Writes the feed's item title into the title view; a missing view or item leaves the view
     * unchanged.
     */
    private void bindSummaryText(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        if (holder.emailText != null && item != null) {
            String summary = FeedMessageText.getItemTitle(item.getFeed());
            holder.emailText.setText(summary);
        }
    }

    /**
     * Binds a transaction update row (item type 30). It hides the shared reply parts, shows
     * Created_by_ and the transaction logo, then for feed types 1225, 1222 and 1227 writes a
     * quoted status line with a badge into statusText.
     */
    private void bindTransactionItem2(ChatItemViewHolder holder, DecoratedFeed item) {
        holder.attachmentLayout.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.GONE);
        holder.statusText.setTag(item);

        if (holder.sendingProgress != null) {
            Feed feed = item.getFeed();
            if (feed.isServerFeed()) {
                holder.sendingProgress.setVisibility(View.GONE);
            } else {
                holder.sendingProgress.setVisibility(View.VISIBLE);
            }
        }
        Task2 trans = item.getFeed().getTransaction();
        if (holder.subtitleText != null) {
            // The subtitle shows only when the feed carries a transaction.
            holder.subtitleText.setVisibility(trans != null ? View.VISIBLE : View.GONE);
            if (trans != null) {
                String creatorName = NameUtils.getDisplayName(trans.getCreator());
                holder.subtitleText.setText(BinderSdkController.getFormattedString(R.string.Created_by_, creatorName));
            }
        }

        if (holder.contentContainer != null) {
            holder.contentContainer.setVisibility(View.VISIBLE);
            holder.contentContainer.setBackgroundDrawable(null);
        }

        if (holder.thumbnail != null) {
            holder.thumbnail.setImageResource(R.drawable.ic_trans_logo);
            holder.thumbnail.setVisibility(View.VISIBLE);
        }

        if (holder.footerText != null) {
            holder.footerText.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (holder.editedText != null) {
            holder.editedText.setVisibility(View.GONE);
        }

        if (holder.commentPreviewText != null) {
            holder.commentPreviewText.setVisibility(View.GONE);
        }

        Feed feed = item.getFeed();

        switch (feed.getType()) {

            case 1225:
                if (trans != null) {
                    bindTitle(holder, item, trans);
                    String buttonText = FeedMessageText.getTransactionButtonText(feed);
                    // Every status line is '[QUOTE]' plus text, and the badge span covers exactly
                    // those seven characters.
                    String quote = "[QUOTE]" + buttonText;
                    SpannableStringBuilder spanText = new SpannableStringBuilder(quote);
                    spanText.setSpan(createBadgeSpan(item, ItemKind.QUOTE), quote.indexOf("[QUOTE]"), quote.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (holder.statusText != null) {
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText(spanText);
                    }
                }

                break;

            case 1222:
                if (trans != null) {
                    bindTitle(holder, item, trans);
                    List<Task2.Step> steps = feed.getTransactionSteps();
                    // An unfinished transaction, or one without steps, shows the card's display
                    // status text; a finished one with steps lists every step assignee as a
                    // mention.
                    if (!feed.isTransactionCompleted()
                            || steps == null) {
                        JSONObject cardDisplayStatus = feed.getDisplayStatus();
                        if (cardDisplayStatus != null) {
                            // optString returns empty text when the display status has no text
                            // key, so the resource still formats.
                            String statusContent = BinderSdkController.getFormattedString(R.string.Transaction_Updated, cardDisplayStatus.optString("text"));
                            String quote = "[QUOTE]" + statusContent;
                            SpannableStringBuilder spanText = new SpannableStringBuilder(quote);
                            spanText.setSpan(createBadgeSpan(item, ItemKind.QUOTE), quote.indexOf("[QUOTE]"), quote.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (holder.statusText != null) {
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(spanText);
                            }
                        }
                    } else {
                        int size = steps.size();
                        String[] assigneeList = new String[size];
                        int i = 0;
                        for (Task2.Step step : steps) {
                            // Example: steps assigned to Ann and Bo give '@Ann @Bo' after the join
                            // with single spaces.
                            assigneeList[i++] = String.format("@%s", NameUtils.getDisplayName(step.getAssignee()));
                        }

                        String assigneeListStr = org.apache.commons.lang3.StringUtils.join(assigneeList, " ");
                        String actionRequiredStr = BinderSdkController.getFormattedString(R.string.Main_Chat_Transaction_Action_Required, assigneeListStr);
                        String quote = "[QUOTE]" + actionRequiredStr;
                        SpannableStringBuilder spanText = new SpannableStringBuilder(quote);
                        spanText.setSpan(createBadgeSpan(item, ItemKind.QUOTE), quote.indexOf("[QUOTE]"), quote.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (holder.statusText != null) {
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.statusText.setText(spanText);
                        }
                    }
                }
                break;

            case 1227:
                if (trans != null) {
                    bindTitle(holder, item, trans);
                    String quote = "[QUOTE]" + BinderSdkController.getLocalizedString(R.string.Transaction_expired);
                    SpannableStringBuilder spanText = new SpannableStringBuilder(quote);
                    spanText.setSpan(createBadgeSpan(item, ItemKind.QUOTE), quote.indexOf("[QUOTE]"), quote.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (holder.statusText != null) {
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText(spanText);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds a to-do row (item type 11): sending spinner, hidden reply parts, the to-do line, then
     * for feed type 605 the to-do comment as a quote and for 606 the referenced attachment.
     */
    private void bindTodoItem(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        if (holder.sendingProgress != null) {
            if (item.getFeed().isServerFeed()) {
                holder.sendingProgress.setVisibility(View.GONE);
            } else {
                holder.sendingProgress.setVisibility(View.VISIBLE);
            }
        }
        if (holder.attachmentLayout != null) {
            holder.attachmentLayout.setVisibility(View.GONE);
        }

        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }

        if (holder.statusText != null) {
            holder.statusText.setVisibility(View.GONE);
            holder.statusText.setTag(item);
        }

        if (holder.contentContainer != null) {
            holder.contentContainer.setVisibility(View.GONE);
        }

        if (holder.editedText != null) {
            holder.editedText.setVisibility(View.GONE);
        }

        TodoItem todo = item.getFeed().getTodo();
        BinderItem2 todoComment = item.getFeed().getTodoComment();
        // getTodo() has to be non-null here; its name and completion drive bindTodo.
        bindTodo(holder, item, todo.getName(), todo.isCompleted());

        if (item.getFeed().getType() == 605) {
            bindAttachmentItem(holder, item, todoComment);
        } else if (item.getFeed().getType() == 606) {
            bindStatusText(holder, item);
        }
    }

    private void bindTransactionOverview(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        bindTransactionTitle(holder, item, c);
        bindMessageDetails(holder, item);
    }

    /**
     * Binds a transaction card (item type 29): title, a progress ring built from the steps,
     * subtitle, expiry label and either a card view built from the card string or the plain
     * content text.
     */
    private void bindTaskCard(ChatItemViewHolder holder, DecoratedFeed item, Context c) {

        Task2 transaction = item.getFeed().getTransaction();

        // Hidden first so a recycled row does not keep a retry button, status badge or expiry
        // label from another transaction.
        if (holder.retryButton != null) {
            holder.retryButton.setVisibility(View.GONE);
        }

        if (holder.transactionStatusView != null) {
            holder.transactionStatusView.setVisibility(View.GONE);
        }

        if (holder.signerText != null) {
            holder.signerText.setVisibility(View.GONE);
        }

        if (transaction != null) {
            if (holder.emailText != null) {
                holder.emailText.setText(transaction.getTitle());
            }

            int status = transaction.getStatus();
            String card = transaction.getCard();

            // An empty card string goes to bindTransactionStatus, which counts steps by their
            // action logs; a card goes to bindTransactionItem, which reads step statuses.
            if (TextUtils.isEmpty(card)) {
                bindTransactionStatus(holder, item);
            } else {
                bindTransactionItem(holder, item);
            }

            String documentName = transaction.getSubTitle();
            if (TextUtils.isEmpty(documentName)) {
                if (holder.fileNameText != null) {
                    holder.fileNameText.setVisibility(View.GONE);
                }
            } else {
                if (holder.fileNameText != null) {
                    holder.fileNameText.setVisibility(View.VISIBLE);
                    holder.fileNameText.setText(documentName);
                }
            }

            long expirationDate = transaction.getExpirationTime();

            if (holder.signerText != null) {
                // The expiry label shows only with a positive expiration time and a status below
                // 30; both progress binders treat 30 and above as a closed transaction.
                holder.signerText.setVisibility(expirationDate > 0 && status < 30 ? View.VISIBLE : View.GONE);
            }

            if (expirationDate > 0) {
                if (holder.signerText != null) {
                    holder.signerText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_expiring_text));
                    holder.signerText.setTextColor(context.getResources().getColor(R.color.mxGrey60));
                    holder.signerText.setText(BinderSdkController.getFormattedString(R.string.Expiry_Date_,
                            DateTimeUtil.formatRelativeDateOptional(expirationDate, false)));
                }
            }

            if (!TextUtils.isEmpty(card)) {
                // Card branch: CardsFactory receives the branding colour first, and the container
                // is emptied before adding so a recycled row holds exactly one card.
                holder.richTextView.setVisibility(View.GONE);
                CardsFactory.setBrandingColor(BrandingManager.getInstance().getBrandingColor());
                View cardView = CardsFactory.createFeedView(c, card, true, null);
                holder.signatureLayout.removeAllViews();
                holder.signatureLayout.addView(cardView);
                holder.signatureLayout.setVisibility(View.VISIBLE);
            } else {
                if (holder.richTextView != null) {
                    holder.richTextView.setVisibility(View.VISIBLE);
                    holder.richTextView.setText(transaction.getContent());
                }
                holder.signatureLayout.setVisibility(View.GONE);
            }
        }
    }

    private Bitmap bitmapL;

    enum ContentKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public enum ChatMode {
        NONE,
        CHAT
    }

    /**
     * Returns null for a null item; otherwise the data source's formatted content.
     */
    private String formatText(DecoratedFeed decoratedFeed) {
        if (decoratedFeed == null) {
            return null;
        }
        return contentFormatter.formatContent(decoratedFeed.getFeed());
    }

    /**
     * Each item type gets two view types, an even one and an odd one. Type 16 always takes the
     * even one, type 30 takes it only for instant meets, and every other type takes it when
     * isHidden(). Example: type 5 and isHidden() gives 0 + 5 × 2 = 10, otherwise 11; type 16 gives
     * 32.
     */
    @Override
    public int getItemViewType(int position) {
        DecoratedFeed item = getItem(position);
        if (item == null) {
            // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the row of a missing item is not
            // recycled.
            return -1;
        }
        int type = 1;
        if (item.getType() == 16) {
            type = 0;
        } else if (item.getType() == 30) {
            type = (isInstantMeet(item)) ? 0 : 1;
        } else {
            if (item.isHidden()) {
                type = 0;
            }
        }
        // getViewTypeCount returns 64, which covers item types 0 to 31.
        return type + item.getType() * 2;
    }

    /**
     * After this every dispatch site finds a null listener and ignores taps.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * Rebuilds showTimeFlags from the end of the list. The last item's timestamp is the first
     * reference; walking back from the second-to-last item, a row is flagged when its day differs
     * from the reference and then becomes the new reference. Types 14 and 16 are always flagged.
     * Each flag is inserted at the front and a final true is inserted after the loop, so with no
     * null items the list has one entry per item.
     */
    public void updateShowTimeFlags() {
        showTimeFlags.clear();
        if (getCount() > 0) {
            Feed csFeed = getItem(getCount() - 1).getFeed();
            long lastTimestamp = (csFeed == null) ? Long.MAX_VALUE : csFeed.getTimestamp();
            int size = getCount();
            // Example: days A, A, B at positions 0 to 2. The reference is B; i = 1 is day A, so
            // true and the reference becomes A; i = 0 is the same day, so false. The list is
            // [false, true], and the leading true makes it [true, false, true].
            for (int i = size - 2; i >= 0; i-- ) {
                DecoratedFeed decoratedFeed = getItem(i);
                // A null item adds no entry, which makes the list one shorter than the item count.
                if (decoratedFeed == null ) {
                    continue;
                }

                Feed currentFeed = decoratedFeed.getFeed();
                if (currentFeed == null ) {
                    showTimeFlags.add(0, false);
                    continue;
                }

                if (decoratedFeed.getType() == 16) {
                    showTimeFlags.add(0, true);
                    continue;
                }

                if (decoratedFeed.getType() == 14) {
                    showTimeFlags.add(0, true);
                    continue;
                }

                long milliSec = currentFeed.getTimestamp();
                if (DateTimeUtil.isSameDay(lastTimestamp, milliSec)) {
                    showTimeFlags.add(0, false);
                } else {
                    showTimeFlags.add(0, true);
                    lastTimestamp = milliSec;
                }
            }
            showTimeFlags.add(0, true);
        }
    }

    /**
     * After the base refresh, copies the ChatConfig bubble backgrounds into the fields bindView
     * uses; a 0 keeps the branding colour set when the fields were initialised.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (outgoingBackgroundColor != 0) {
            bubbleWidthLimit = outgoingBackgroundColor;
        }

        if ( actionButtonCount != 0 ) {
            bubbleHeightLimit = actionButtonCount;
        }
    }

    /**
     * Handles taps for every view this adapter registers itself on. Only views whose tag is a
     * DecoratedFeed react. Cancel is handled first, then non-actionable items are ignored, then
     * the view id picks an action; most branches only set the action and fall through to one
     * listener call with no extra, while a few call the listener with their own extra and return.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        if (tag instanceof DecoratedFeed) {
            DecoratedFeed decoratedFeed = (DecoratedFeed) tag;
            ActionType action = null;
            // Checked before the actionable test so an upload in progress can still be cancelled;
            // the extra is the view's tag, which is the item itself.
            if (id == R.id.iv_cancel) {
                if (listener != null) {
                    listener.onAction(ActionType.CANCEL_UPLOADING, decoratedFeed, v, v.getTag());
                }
                return;
            }

            if ((decoratedFeed != null) && (!decoratedFeed.isActionable())) {
                return;
            }

            if (id == R.id.iv_play_btn) {
                action = ActionType.AUDIO;
            } else if (id == R.id.iv_pic_src || id == R.id.iv_video_src || id == R.id.tv_file_name) {
                // Feed type 250 ignores media taps; signature rows (item type 22) report SIGN and
                // all other rows report PAGE.
                if (decoratedFeed.getFeed().getType() == 250) {
                    return; //do nothing
                }
                if (decoratedFeed.getType() == 22) {
                    action = ActionType.SIGN;
                }  else if (decoratedFeed.getType() == 7) {
                    action = ActionType.PAGE;
                } else {
                    action = ActionType.PAGE;
                }
            } else if (id == R.id.layout_info_container || id == R.id.tv_comment) {
                // Deleted items ignore taps on the bubble and on the comment.
                if (decoratedFeed == null || decoratedFeed.isDeleted()) {
                    return;
                }
                if (decoratedFeed.getFeed().getType() == 250) {
                    return; //do nothing
                }

                // To-do feeds call the listener directly with the Task as extra and leave the
                // action null, so the final dispatch does nothing for them.
                if (decoratedFeed.getFeed().isTodoFeed()) {
                    Task task = decoratedFeed.getFeed().getTodo();
                    if (listener != null && task != null) {
                        listener.onAction(ActionType.TODO, decoratedFeed, v, task);
                    }
                } else if (decoratedFeed.getType() == 7) {
                    action = ActionType.PAGE;
                } else if (decoratedFeed.getType() == 28) {
                    action = ActionType.SHOW_CONTACT_DETAILS;
                } else if (decoratedFeed.getType() == 29 || decoratedFeed.getType() == 15
                        || decoratedFeed.getType() == 2 || decoratedFeed.getType() == 31
                        || decoratedFeed.getType() == 24) {
                    action = ActionType.FLOW;
                } else if (decoratedFeed.getType() == 22) {
                    action = ActionType.SIGN;
                }  else if (decoratedFeed.getType() == 9) {
                    Feed feed = decoratedFeed.getFeed();
                    if (feed.isMeetDeleted()) {
                        return;
                    }
                    action = ActionType.FLOW;
                } else if (decoratedFeed.getType() == 0 || decoratedFeed.getType() == 1) {
                    // Text and audio rows open the flow with the keyboard unless the binder is a
                    // system message binder.
                    boolean isSystemMessage = ConversationUtils.isSystemMessage(decoratedFeed.getFeed().getBinder());
                    if (!isSystemMessage) {
                        action = ActionType.FLOW_SHOW_KEYBOARD;
                    }
                } else {
                    action = ActionType.PAGE;
                }
            } else if (id == R.id.avatar) {
                action = ActionType.AVATAR;
            } else if (id == R.id.tv_add_members) {
                if (listener != null) {
                    // Adding members is not tied to an item, so the listener receives a null feed.
                    listener.onAction(ActionType.BEGINNING_ADD_MEMBERS, null, v, null);
                }
                return;
            } else if (id == R.id.tv_description) {
                if (listener != null) {
                    listener.onAction(ActionType.BEGINNING_EDIT, decoratedFeed, v, decoratedFeed.getFeed().getBinder().getDescription());
                }
                return;
            } else if (id == R.id.btn_action) {
                if (listener != null) {
                    listener.onAction(ActionType.JOIN_MEET, decoratedFeed, v, v.getTag());
                }
                return;
            } else if (id == R.id.btn_play_layout) {
                    if (listener != null) {
                        listener.onAction(ActionType.PLAY_MEET_RECORDING, decoratedFeed, v, v.getTag());
                    }
                    return;
            } else if(id == R.id.tv_all_pinned_items){
                if (decoratedFeed == null || decoratedFeed.isDeleted()) {
                    return;
                }
                if (listener != null) {
                    listener.onAction(ActionType.ALL_PINNED_ITEMS, null, v, v.getTag());
                }
                return;
            } else if (id == R.id.iv_video_play_btn) {
                Page2 page = (Page2) v.getTag(R.id.tag_key_1);
                ImageView imageView = (ImageView) v.getTag(R.id.tag_key_2);
                // An inline-playable page loads its thumbnail into the image view stored under
                // tag_key_2 by bindPageImage and hides the play button; any other page reports
                // VIDEO.
                if (page != null && page.isInlinePlayable()) {
                    PageUtils.loadThumbnail(page, imageView);
                    v.setVisibility(View.GONE);
                } else {
                    action = ActionType.VIDEO;
                }
            } else if (id == R.id.tv_reply_title || id == R.id.tv_annotation_title
                    || id == R.id.iv_position_base || id == R.id.iv_position_reply) {
                Feed feed = decoratedFeed.getFeed();
                if (feed.isTodoFeed()) {
                    Task task = decoratedFeed.getFeed().getTodo();
                    if (listener != null && task != null) {
                        listener.onAction(ActionType.TODO, decoratedFeed, v, task);
                    }
                } else {
                    action = ActionType.FLOW;
                }
            } else if (id == R.id.layout_flow_attachment) {
                // Attachment of a todo feed or of a flow feed
                Feed feed = decoratedFeed.getFeed();
                // Feed type 606 refers to a to-do attachment and the rest to a flow attachment;
                // either is ignored once its reference is deleted.
                if (feed.getType() == 606) {
                    FileList fileList = feed.getTodoReference();
                    if (fileList.isDeleted()) {
                        return;
                    }

                    action = ActionType.TODO_ATTACHMENT;
                } else {
                    if (feed.getFlowReference().isDeleted()) {
                        return;
                    }

                    action = ActionType.FLOW_ATTACHMENT;
                }
            } else if (id == R.id.iv_reply_base_object_pic_src) {
                // Item type 31 opens the flow; other reply rows open the base object's page.
                action = decoratedFeed.getType() == 31
                        ? ActionType.FLOW
                        : ActionType.FLOW_BASE_OBJECT_PAGE;
            } else if (id == R.id.iv_read_status) {
                // Opens read receipts directly: the feed goes into a PageVO, which is parcelled
                // with Parceler under BinderFeedVO and passed to ReadReceiptsFragment in the
                // activity class NavigationHelper returns. The action stays null, so the listener
                // is not called.
                decoratedFeed = (DecoratedFeed)v.getTag();
                PageVO target = new PageVO();
                target.setFeed(decoratedFeed.getFeed());
                Bundle args = new Bundle();
                args.putParcelable("BinderFeedVO", Parcels.wrap(target));
                ViewUtils.startStackActivityWithFragment(getContext(),
                        NavigationHelper.getActivityClass(8),
                        ReadReceiptsFragment.class.getName(), args);
            } else if (id == R.id.tv_save) {
                action = ActionType.SAVE_CONTACT;
            } else if (id == R.id.layout_missed_call) {
                action = ActionType.INITIATE_AUDIO_CALL;
            } else if (id == R.id.btn_review) {
                action = ActionType.FLOW;
            }

            // Single dispatch for all branches that only set the action, with no extra.
            if (listener != null && decoratedFeed != null && action != null) {
                listener.onAction(action, decoratedFeed, v, null);
            }
        }
    }

    /**
     * Long taps on the avatar report AVATAR_LONG and long taps on the listed content views report
     * CONTAINER_LONG, both with the view's DecoratedFeed tag. The method returns true for every
     * view, so the long press is always consumed and no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        // The cast requires every view with a long-click listener to carry a DecoratedFeed or a
        // null tag.
        DecoratedFeed decoratedFeed = (DecoratedFeed)v.getTag();
        ActionType action = null;
        if (id == R.id.avatar) {
            action = ActionType.AVATAR_LONG;
            if (listener != null) {
                listener.onAction(action, decoratedFeed, v, null);
            }
        } else if (id == R.id.layout_info_container || id == R.id.tv_talk_content_flex
                || id == R.id.layout_audio_content || id == R.id.tv_reply_title
                || id == R.id.iv_reply_base_object_pic_src || id == R.id.iv_position_base
                || id == R.id.iv_pic_src || id == R.id.layout_flow_attachment
                || id == R.id.iv_position_reply || id == R.id.tv_comment) {
            action = ActionType.CONTAINER_LONG;
            if (listener != null) {
                listener.onAction(action, decoratedFeed, v, null);
            }
        }
        return true;
    }

    /**
     * Binds picture, file and contact rows (item types 5, 8, 12 and 28). A file-backed feed that
     * is not selected is switched to item type 28 and the list redrawn, with nothing else bound on
     * this pass. Otherwise it binds the sending spinner, cancel button, download indicator and
     * progress, the page image with auto-loading, the title, the task icons and the info icon.
     */
    private void bindUploadState(ChatItemViewHolder holder, final DecoratedFeed decoratedFeed, Context context) {
        final Feed feed = decoratedFeed.getFeed();
        if (FeedMessageText.isFileBacked(feed) && !decoratedFeed.isSelected()) {
            if (holder.loadingProgress != null) {
                // Posting runs the type change on the progress view's message queue after this
                // bind returns, not in the middle of it.
                holder.loadingProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-render the item as a contact item
                        decoratedFeed.type = 28;
                        ChatFeedAdapter2.this.notifyDataSetChanged();
                    }
                });
                return;
            }
        }

        boolean isActionable = decoratedFeed.isActionable();
        if (holder.sendingProgress != null) {
            // The sending spinner shows while the item is not actionable.
            holder.sendingProgress.setVisibility(isActionable ? View.GONE : View.VISIBLE);
        }
        // a file still being sent (its feed not yet the server's) can be cancelled
        if (holder.cancelView != null) {
            holder.cancelView.setTag(decoratedFeed);
            // The cancel button shows until the feed comes from the server and carries the item
            // for onClick's iv_cancel branch.
            holder.cancelView.setVisibility(feed.isServerFeed() ? View.GONE : View.VISIBLE);
        }

        if (holder.reactionIcon != null) {
            boolean needDownload = decoratedFeed.needsDownload();
            holder.reactionIcon.setVisibility(needDownload ? View.VISIBLE : View.GONE);
        }

        if (holder.loadingProgress != null) {
            int visibility = decoratedFeed.needsDownload() ? View.VISIBLE : View.GONE;
            holder.loadingProgress.setVisibility(visibility);
            // The progress value is truncated to int; for example 42.9 shows as 42.
            holder.loadingProgress.setProgress((int) feed.getProgress());
        }

        bindPageImage(holder, decoratedFeed, true);
        // Summary text
        bindSummaryText(holder, decoratedFeed, context);
        // Task icons
        bindTaskIcons(holder, decoratedFeed);

        updateStatusVisibility(holder, feed);
    }

    /**
     * Binds a meet row (item type 9) in an audio-style layout: page content, title, a play or stop
     * image chosen by the item's MediaMode tag, the sending state from the first page's upload
     * status, the download indicator and the task icons.
     */
    private void bindAudioItem(ChatItemViewHolder holder, final DecoratedFeed item, Context context) {
        // Content
        if (holder.contentContainer != null) {
            bindContent(holder, item);
        }

        // Summary text
        bindSummaryText(holder, item, context);

        if (holder.shareIcon != null) {
            // The play button hides while the media still needs a download and is tagged with the
            // item.
            int visibility = item.needsDownload() ? View.GONE : View.VISIBLE;
            holder.shareIcon.setVisibility(visibility);
            holder.shareIcon.setTag(item);
        }
        Object tag = item.getTag();
        if (tag instanceof MediaMode) {
            MediaMode mode = (MediaMode) tag;
            if (holder.shareIcon != null) {
                if ( mode == MediaMode.PLAYING ) {
                    holder.shareIcon.setImageResource(R.drawable.stop_button);
                } else {
                    holder.shareIcon.setImageResource(R.drawable.play_button);
                }
            }
        }

        if (holder.sendingProgress != null) {
            Page2 page = item.getFeed().getFirstPage();
            // Sending lasts while there is no first page or it is not uploaded yet; the play
            // button is disabled meanwhile.
            boolean isSending = page == null || !page.isUploaded();
            holder.sendingProgress.setVisibility(isSending ? View.VISIBLE : View.GONE);
            if ( holder.shareIcon != null ) holder.shareIcon.setEnabled(! isSending );
        }

        if (holder.reactionIcon != null) {
            int visible = item.needsDownload() ? View.VISIBLE : View.GONE;
            holder.reactionIcon.setVisibility(visible);
        }

        if (holder.loadingProgress != null) {
            int visibility = item.needsDownload() ? View.VISIBLE : View.GONE;
            holder.loadingProgress.setVisibility(visibility);
            holder.loadingProgress.setProgress((int) item.getFeed().getProgress());
        }

        // Task icons
        bindTaskIcons(holder, item);
    }

    /**
     * Shows a to-do comment the same way as a flow comment, as an audio card or a quoted line.
     */
    private void bindAttachmentItem(ChatItemViewHolder holder, final DecoratedFeed decoratedFeed, BinderItem2 binderItem) {
        bindQuote(holder, decoratedFeed, binderItem);
    }

    /**
     * Shows the first file of a to-do's referenced file list in the attachment row, with the
     * deleted label and a deleted colour when the list is deleted.
     */
    private void bindStatusText(ChatItemViewHolder holder, DecoratedFeed decoratedFeed) {
        if (decoratedFeed == null) {
            return;
        }

        Feed feed = decoratedFeed.getFeed();
        FileList fileList = feed.getTodoReference();
        if (fileList != null) {
            final boolean isDeleted = fileList.isDeleted();
            // Colour table: isHidden() and deleted gives highlightColor, isHidden() and live
            // dimColor, other deleted addMembersCount, other live headerPadding. A 0 falls back
            // below to grey 20 for deleted and to the branding colour for live.
            int edited = decoratedFeed.isHidden() ? (isDeleted ? highlightColor : dimColor) : (isDeleted ? addMembersCount : headerPadding);

            List<EntityBase> list = fileList.getFiles();
            String filename = null;
            if (list != null && !list.isEmpty()) {
                EntityBase entity = list.get(0);
                if (entity != null) {
                    filename = PageUtils.getDisplayName(entity);
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.messageText.setText(filename);
                }
            }

            if (isDeleted) {
                holder.editedText.setVisibility(View.VISIBLE);
                holder.messageText.setTextColor(edited == 0 ? BinderSdkController.getColor2(R.color.mxGrey20) : edited);
            } else {
                holder.editedText.setVisibility(View.GONE);
                if (edited == 0) {
                    holder.messageText.setTextColor(BrandingManager.getInstance().getBrandingColor());
                    // Keep the branding color when dark mode is on
                    if (Build.VERSION.SDK_INT >= 29) {
                        holder.messageText.setForceDarkAllowed(false);
                    }
                } else {
                    holder.messageText.setTextColor(edited);
                }
            }
        }

    }

    /**
     * Binds a transaction's progress from step statuses. Status 30 and above shows a closed state
     * with a status badge and icon; below 30 it works out whose turn it is and how many steps are
     * done, then sets the two text lines and the progress ring.
     */
    private void bindTransactionItem(ChatItemViewHolder holder, DecoratedFeed decoratedFeed) {
        Feed feed = decoratedFeed.getFeed();
        Task2 transaction = feed.getTransaction();

        int transactionStatus = transaction.getStatus();
        int iconResId;
        String actionText = null, noteText = null;
        if (transactionStatus >= 30) {
            Task2.DisplayStatus status = transaction.getDisplayStatus();
            if (status != null) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(status);
            }
            holder.transactionProgress.setVisibility(View.GONE);
            holder.checkmarkIcon.setVisibility(View.VISIBLE);
            if (holder.transactionAmountText != null) {
                holder.transactionAmountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                holder.transactionAmountText.setTextColor(context.getResources().getColor(R.color.mxGrey60));
            }
            iconResId = R.drawable.ic_trans_canceled;
            // 30 is completed and uses the completed icon; 40 and 50 keep the canceled icon and
            // apply the canceled or stopped badge style.
            if (transactionStatus == 30) {
                actionText = BinderSdkController.getLocalizedString(R.string.Process_completed);
                noteText = BinderSdkController.getLocalizedString(R.string.No_action_required);
                iconResId = R.drawable.ic_trans_completed;
            } else if (transactionStatus == 40) {
                actionText = BinderSdkController.getLocalizedString(R.string.Process_canceled);
                noteText = BinderSdkController.getLocalizedString(R.string.No_action_allowed);
                holder.transactionStatusView.applyCanceledStyle();
            } else if (transactionStatus == 50) {
                actionText = BinderSdkController.getLocalizedString(R.string.Process_canceled);
                noteText = BinderSdkController.getLocalizedString(R.string.No_action_allowed);
                holder.transactionStatusView.applyStoppedStyle();
            }

            holder.checkmarkIcon.setImageResource(iconResId);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionProgress.setVisibility(View.VISIBLE);
            holder.checkmarkIcon.setVisibility(View.GONE);
            if (holder.transactionAmountText != null) {
                holder.transactionAmountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.chat_feed_text_size_large));
                holder.transactionAmountText.setTextColor(context.getResources().getColor(R.color.mxGrey90));
            }
            List<Task2.Step> steps = transaction.getSteps();

            // Integer.MIN_VALUE marks not found for both turn markers.
            int completedStatusTurn = Integer.MIN_VALUE;
            int userStatusTurn = Integer.MIN_VALUE;

            int stepIndex = 0;

            int icurrentStepIndex = 0;
            boolean isAfterInProgress = false;
            for (Task2.Step step : steps) {
                stepIndex++;

                int status = step.getStatus();
                // Statuses 0 and 10 count as pending. completedStatusTurn becomes the order number
                // of the first pending step and keeps it; later pending steps only match it again
                // when they share that order number.
                if (status == 0 || status == 10) {
                    if (completedStatusTurn == Integer.MIN_VALUE
                            || completedStatusTurn == step.getOrderNumber()) {
                        completedStatusTurn = step.getOrderNumber();
                    }
                } else if (status == 30 && !isAfterInProgress) {
                    isAfterInProgress = true;
                }

                User2 assignee = step.getAssignee();
                if (assignee == null || !assignee.isMyself()) {
                    continue;
                }

                // The first step assigned to the current user sets userStatusTurn. A later one
                // replaces it only when the step chosen before it (icurrentStepIndex, counted from
                // 1) has a status above 10; icurrentStepIndex then moves to the new step.
                if (userStatusTurn == Integer.MIN_VALUE) {
                    userStatusTurn = step.getOrderNumber();
                } else if (steps.get(icurrentStepIndex - 1).getStatus() > 10) {
                    userStatusTurn = step.getOrderNumber();
                } else {
                    continue;
                }

                icurrentStepIndex = stepIndex;
            }

            TransactionProgressView.ProgressStatus status = TransactionProgressView.ProgressStatus.PROGRESS;
            // No pending step gives DONE; pending steps but none for the user give DISABLE;
            // anything else stays PROGRESS.
            if (completedStatusTurn == Integer.MIN_VALUE) {
                status = TransactionProgressView.ProgressStatus.DONE;
            } else {
                if (userStatusTurn == Integer.MIN_VALUE) {
                    status = TransactionProgressView.ProgressStatus.DISABLE;
                }
            }

            int completedStepCount = 0;
            int userStepNumber = 0;
            int remainingStepCount = 0;

            // Non-pending steps count as completed; pending steps ordered before the user's turn
            // count as remaining before the user.
            for (Task2.Step step : steps) {
                int status1 = step.getStatus();
                if (status1 != 0 && status1 != 10) {
                    completedStepCount++;
                } else if (userStatusTurn == Integer.MIN_VALUE) {
                    continue;
                } else if (userStatusTurn > step.getOrderNumber()) {
                    remainingStepCount++;
                } else {
                    userStepNumber = step.getOrderNumber();
                }
            }

            // Example: orders 1, 2, 3 with statuses 20, 10, 0 and the user on step 2.
            // completedStatusTurn is 2, userStatusTurn is 2, icurrentStepIndex is 2 and one step
            // is completed. The turns match and step 2's status is 10, so Its_your_turn shows, the
            // retry button follows transactionStatus == 10, and the ring shows 1 of 3.
            if (completedStatusTurn == Integer.MIN_VALUE) {
                actionText = BinderSdkController.getLocalizedString(R.string.Process_completed);
                noteText = BinderSdkController.getLocalizedString(R.string.No_action_required);
            } else if (userStatusTurn == Integer.MIN_VALUE) {
                actionText = BinderSdkController.getLocalizedString(R.string.In_progress_);
                noteText = BinderSdkController.getFormattedString(R.string.remaining,
                        new Object[]{steps.size() - completedStepCount});
            } else if (userStatusTurn == completedStatusTurn) {
                if (steps.get(icurrentStepIndex - 1).getStatus() == 20) {
                    actionText = BinderSdkController.getLocalizedString(R.string.Youre_done);
                    noteText = BinderSdkController.getFormattedString(R.string.remaining,
                            new Object[]{steps.size() - completedStepCount});
                } else if (steps.get(icurrentStepIndex - 1).getStatus() == 20) {
                    actionText = BinderSdkController.getLocalizedString(R.string.Canceled);
                    noteText = BinderSdkController.getLocalizedString(R.string.Process_canceled);
                } else {
                    actionText = BinderSdkController.getLocalizedString(R.string.Its_your_turn);
                    noteText = BinderSdkController.getLocalizedString(R.string.Waiting_on_your_input);

                    if (holder.retryButton != null) {
                        holder.retryButton.setVisibility(
                                transactionStatus == 10 ? View.VISIBLE : View.GONE
                        );
                        holder.retryButton.setTag(decoratedFeed);
                    }
                }
            } else if (userStatusTurn > completedStatusTurn) {
                actionText = BinderSdkController.getLocalizedString(R.string.Awaiting_Input);
                // Waiting on earlier steps: the note shows how many pending steps come before the
                // user's step.
                noteText = BinderSdkController.getFormattedString(R.string.before_you,
                        new Object[]{remainingStepCount});
            } else if (userStatusTurn < completedStatusTurn) {
                actionText = BinderSdkController.getLocalizedString(R.string.Youre_done);
                noteText = BinderSdkController.getFormattedString(R.string.remaining,
                        new Object[]{steps.size() - completedStepCount});
            }

            holder.transactionProgress.setMaxNum(steps.size());
            // A transaction with no pending step fills the ring with the full step count;
            // otherwise the ring shows the completed count.
            float progress = completedStatusTurn == Integer.MIN_VALUE ? (float) steps.size() : completedStepCount;
            holder.transactionProgress.setProgressNum(progress);
            holder.transactionProgress.setStartAngle(-90.0F);
            holder.transactionProgress.setStatus(status);
        }

        // Empty texts leave the view's previous text in place.
        if (!TextUtils.isEmpty(actionText)) {
            if (holder.transactionAmountText != null) {
                holder.transactionAmountText.setText(actionText);
            }
        }

        if (!TextUtils.isEmpty(noteText)) {
            if (holder.transactionNoteText != null) {
                holder.transactionNoteText.setVisibility(View.VISIBLE);
                holder.transactionNoteText.setText(noteText);
            }
        }
    }

    private int outgoingTextColor = 0;

    private int incomingTextColor = 0;

    private int incomingDescriptionColor = 0;

    /**
     * Binds a transaction's progress from action logs: a step counts as done once it has any
     * action log. Closed transactions (status 30 and above) get a status badge and icon as in
     * bindTransactionItem; open ones compute the current step, the user's step and the counts,
     * then set the title, subtitle and progress ring.
     */
    private void bindTransactionStatus(final ChatItemViewHolder holder, DecoratedFeed item) {

        Task2 tr = item.getFeed().getTransaction();

        String statusTitle = null;
        String statusDesc = null;
        int iconId = R.drawable.ic_trans_canceled;
        int transStatus = tr.getStatus();

        if (transStatus >= 30) { // the transaction is closed
            Task2.DisplayStatus displayStatus = tr.getDisplayStatus();
            if (displayStatus != null) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(displayStatus);
            }

            holder.transactionProgressView.setVisibility(View.GONE);
            holder.transactionStatusIcon.setVisibility(View.VISIBLE);

            if (holder.transactionTitle != null) {
                holder.transactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chat_feed_text_size_medium));
                holder.transactionTitle.setTextColor(context.getResources().getColor(R.color.mxGrey60));
            }

            if (transStatus == 30) {
                statusTitle = AppResources.getString(R.string.Process_completed);
                statusDesc = AppResources.getString(R.string.No_action_required);
                iconId = R.drawable.ic_trans_completed;
            } else if (transStatus == 40) {
                statusTitle = AppResources.getString(R.string.Process_canceled);
                statusDesc = AppResources.getString(R.string.No_action_allowed);
                holder.transactionStatusView.applyCanceledStyle();
            } else if (transStatus == 50) {
                statusTitle = AppResources.getString(R.string.Process_canceled);
                statusDesc = AppResources.getString(R.string.No_action_allowed);
                holder.transactionStatusView.applyStoppedStyle();
            }
            holder.transactionStatusIcon.setImageResource(iconId);

        } else {

            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionProgressView.setVisibility(View.VISIBLE);
            holder.transactionStatusIcon.setVisibility(View.GONE);

            if (holder.transactionTitle != null) {
                holder.transactionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chat_feed_text_size_large));
                holder.transactionTitle.setTextColor(context.getResources().getColor(R.color.mxGrey90));
            }

            List<Task2.Step> steps = tr.getSteps();
            int currentStep = Integer.MIN_VALUE;
            int selfStep = Integer.MIN_VALUE;
            int stepCount = 0;
            int doneCount = 0;
            int selfIndex = 0;
            // doneCount counts steps with at least one log; currentStep becomes the order number
            // of the first step without a log; selfStep and selfIndex (counted from 1) record the
            // user's first assigned step.
            for (Task2.Step step : steps) {
                stepCount++;
                List<Task2.ActionLog> logList = step.getActionLogs();
                Task2.ActionLog lastLog = logList != null && logList.size() > 0 ? logList.get(logList.size() - 1) : null;
                if (lastLog != null) {
                    doneCount++;
                } else if (currentStep == Integer.MIN_VALUE || currentStep == step.getOrderNumber()) {
                    currentStep = step.getOrderNumber();
                }
                User2 u = step.getAssignee();
                if (u != null && u.isMyself()) {
                    if (selfStep == Integer.MIN_VALUE) {
                        selfStep = step.getOrderNumber();
                        selfIndex = stepCount;
                    }
                }
            }

            // count the open steps that come before the current user's step
            int stepIndex = 0;
            // Counts the steps without logs whose order number is before the user's step; the
            // result fills the before_you text.
            for (Task2.Step step : steps) {
                List<Task2.ActionLog> logList = step.getActionLogs();
                Task2.ActionLog lastLog = logList != null && logList.size() > 0 ? logList.get(logList.size() - 1) : null;
                if (lastLog != null || selfStep == Integer.MIN_VALUE) {
                    continue;
                }
                if (selfStep > step.getOrderNumber()) {
                    stepIndex++;
                    continue;
                }
                step.getOrderNumber();
            }

            TransactionProgressView.ProgressStatus status = TransactionProgressView.ProgressStatus.DONE;
            // Example: orders 1, 2, 3, only step 1 has a log, the user is on step 3. doneCount is
            // 1, currentStep 2, selfStep 3 and the before count 1, so Awaiting_Input shows with 1
            // before the user and the ring shows 1 of 3.
            if (currentStep == Integer.MIN_VALUE) {
                statusTitle = AppResources.getString(R.string.Process_completed);
                statusDesc = AppResources.getString(R.string.No_action_required);
                status = TransactionProgressView.ProgressStatus.DONE;
            } else if (selfStep == Integer.MIN_VALUE) {//not invited.
                statusTitle = AppResources.getString(R.string.In_progress_);
                statusDesc = AppResources.getFormattedString(R.string.remaining, new Object[]{steps.size() - doneCount});
                status = TransactionProgressView.ProgressStatus.DISABLE;
            } else if (selfStep == currentStep) {
                if (steps.get(selfIndex - 1).getStatus() == 20) {
                    statusTitle = AppResources.getString(R.string.Youre_done);
                    statusDesc = AppResources.getFormattedString(R.string.remaining, new Object[]{steps.size() - doneCount});
                    status = TransactionProgressView.ProgressStatus.PROGRESS;
                } else if (steps.get(selfIndex - 1).getStatus() == 20) {
                    statusTitle = AppResources.getString(R.string.Canceled);
                    statusDesc = AppResources.getString(R.string.Process_canceled);
                    status = TransactionProgressView.ProgressStatus.PROGRESS;
                } else {
                    statusTitle = AppResources.getString(R.string.Its_your_turn);
                    statusDesc = AppResources.getString(R.string.Waiting_on_your_input);
                    status = TransactionProgressView.ProgressStatus.PROGRESS;
                    // The action button shows only for transaction status 10 and carries the item
                    // for onClick.
                    if (holder.transactionActionButton != null) {
                        holder.transactionActionButton.setVisibility(transStatus == 10 ? View.VISIBLE : View.GONE);
                        holder.transactionActionButton.setTag(item);
                    }
                }
            } else if (selfStep > currentStep) {
                statusTitle = AppResources.getString(R.string.Awaiting_Input);
                statusDesc = AppResources.getFormattedString(R.string.before_you, new Object[]{stepIndex});
                status = TransactionProgressView.ProgressStatus.PROGRESS;
            } else {
                statusTitle = AppResources.getString(R.string.Youre_done);
                statusDesc = AppResources.getFormattedString(R.string.remaining, new Object[]{steps.size() - doneCount});
                status = TransactionProgressView.ProgressStatus.PROGRESS;
            }

            holder.transactionProgressView.setMaxNum(steps.size());
            holder.transactionProgressView.setProgressNum(currentStep == Integer.MIN_VALUE ? (float) steps.size() : doneCount);
            holder.transactionProgressView.setStartAngle(-90.0F);
            holder.transactionProgressView.setStatus(status);
        }

        if (!TextUtils.isEmpty(statusTitle)) {
            if (holder.transactionTitle != null) {
                holder.transactionTitle.setText(statusTitle);
            }
        }

        if (!TextUtils.isEmpty(statusDesc)) {
            if (holder.transactionSubtitle != null) {
                holder.transactionSubtitle.setVisibility(View.VISIBLE);
                holder.transactionSubtitle.setText(statusDesc);
            }
        }

    }

    /**
     * Writes the note update line: the note text with newlines removed is formatted into
     * Updated_a_note_, a file badge replaces the nine-character [TAGICON] placeholder, everything
     * before the note text takes the name colour, and the view's text colour applies to the rest.
     */
    private void bindNote(final ChatItemViewHolder holder, DecoratedFeed item) {
        String name = "";

        name += FeedMessageText.getMessageText(item.getFeed()).replaceAll("\n", "");

        String text = AppResources.getFormattedString(R.string.Updated_a_note_, new Object[]{name});
        int channelColor = 0;
        int textColor = 0;
        if (item.isHidden()) {
            channelColor = linkColor2;
            textColor = linkColor;
        } else {
            channelColor = incomingMeetTextColor;
            textColor = descriptionCount;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(createBadgeSpan(item, ItemKind.FILE), text.indexOf("[TAGICON]"), text.indexOf("[TAGICON]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int nameColor = channelColor == 0 ? AppResources.getColor(R.color.mxGrey40) : channelColor;
        // The span ends name.length() characters before the end. Example: a 20-character line
        // ending in a 4-character name is coloured over characters 0 to 16.
        builder.setSpan(new ForegroundColorSpan(nameColor), 0, text.length() - name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.messageText.setText(builder);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.messageText.setLayoutParams(params);
        // Zero colours fall back to grey 40 for the span and grey 60 for the text.
        textColor = textColor == 0 ? context.getResources().getColor(R.color.mxGrey60) : textColor;
        holder.messageText.setTextColor(textColor);

    }

    /**
     * Binds an annotation row (item type 6): the quote of the content item, then the message text,
     * with the text view tagged for onClick.
     */
    private void bindQuotedMessage(ChatItemViewHolder holder, DecoratedFeed item, Context context) {
        bindQuote(holder, item, FeedMessageText.getContentItem(item.getFeed()));
        if (holder.messageText != null) {
            holder.messageText.setTag(item);
            String msg = FeedMessageText.getMessageText(item.getFeed());
            if (!TextUtils.isEmpty(msg)) {
                holder.messageText.setText(msg);
            } else {
                holder.messageText.setText("");
            }

        }
    }

    /**
     * Binds a position comment reply: the file name from the comment position, then a preview of
     * the page with the comment marker when the page still exists.
     */
    private void setFlowBaseFile(ChatItemViewHolder holder, DecoratedFeed item, Context context) {
        if (item == null) {
            return;
        }

        ActionItem2 todo = item.getFeed().getActivityFlow();
        if (todo == null) {
            return;
        }

        EntityBase base = todo.getBaseObject();
        if (base instanceof CommentPosition) {
            CommentPosition position = (CommentPosition) base;
            Page2 page = position.getPage();

            String fileName = EntityUtils.getFileName(position);
            if (!TextUtils.isEmpty(fileName)) {
                bindFileName(holder, fileName, true);
            }

            if (page == null || page.isDeleted()) {
                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
            } else {
                bindPositionPreview(holder, page, position, item);
            }

        }
    }

    /**
     * Replaces any earlier listener; one listener serves every row.
     */
    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Binds one row. It reads the holder and bubble drawable that newView stored as tags,
     * re-points every tagged view at the current item so taps on a recycled row report the right
     * feed, binds the parts every row shares, dispatches on item type, and finally rounds the
     * bubble and any preview image by the row's place in its sender group.
     */
    @Override
    protected void bindView(final View convertView, Context context, int position) {
        final ChatItemViewHolder holder = (ChatItemViewHolder) convertView.getTag(R.id.tag_key_2);
        GradientDrawable bubble = (GradientDrawable) convertView.getTag(R.id.tag_key_1);
        DecoratedFeed item = getItem(position);
        if (item == null) {
            return;
        }

        // reset the tag to the latest feed
        if (holder.previewImage != null) {
            holder.previewImage.setTag(item);
        }

        // reset the tag to the latest item
        if (holder.actionIcon != null) {
            holder.actionIcon.setTag(item);
        }

        if (holder.contentContainer != null) {
            holder.contentContainer.setTag(item);
        }

        if (holder.secondaryIcon != null) {
            holder.secondaryIcon.setTag(item);
        }

        if (holder.contentText != null) {
            holder.contentText.setTag(item);
        }

        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setTag(item);
        }

        if (holder.subtitleText != null) {
            holder.subtitleText.setTag(item);
        }

        if (holder.layoutInfoContainer != null) {
            holder.layoutInfoContainer.setTag(item);
        }

        // reset the tag to the latest feed
        if (holder.fileContainer != null) {
            holder.fileContainer.setTag(item);
        }

        if (holder.fileIcon != null) {
            holder.fileIcon.setTag(item);
        }

        if (holder.fileNameText != null) {
            holder.fileNameText.setTag(item);
        }

        if (holder.progressBar != null) {
            holder.progressBar.setTag(item);
        }

        if (holder.moreButton != null)
            holder.moreButton.setTag(item);
        if (holder.actionView != null)
            holder.actionView.setTag(item);
        if (holder.readStatusIcon != null)
            holder.readStatusIcon.setTag(item);

        // Shared parts, bound for every item type: date separator, avatar, a cleared sender name,
        // the sender and time line, read status and selection state.
        bindDateSeparator(holder, position, item.getFeed());

        bindAvatar(holder, item);

        bindSenderName(holder, item);

        bindSenderAndTime(holder, item);

        bindUnreadStatus(holder, item);

        bindSelection(holder, item);

        // Set by the item types whose rows hold a preview image whose corners have to follow the
        // bubble.
        boolean hasBackground = false;
        switch (item.getType()) {
            case 0:
                bindTextMessage(holder, item, context);
                // the audio note's card: its play button, icon and timer
                if (holder.flowCard != null) {
                    holder.flowCard.bind(item);
                }
                break;
            case 1:
                bindSystemMessage(holder, item);
                break;
            case 2:
                bindAttachmentFeed(holder, item);
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                bindActivityFeed(holder, item, context);
                break;
            case 5:
                bindUploadState(holder, item, context);
                hasBackground = true;
                break;
            case 6:
                bindQuotedMessage(holder, item, context);
                break;
            case 7:
                setFeedBookMark(holder, item, context);
                hasBackground = true;
                break;
            case 8:
            case 12:
                bindUploadState(holder, item, context);
                hasBackground = true;
                break;
            case 9:
                bindAudioItem(holder, item, context);
                break;
            case 10:
                bindFeedItem(holder, item, context);
                hasBackground = true;
                break;
            case 11:
                bindTodoItem(holder, item, context);
                break;
            case 14:
                bindFeedPin(holder, item);
                break;
            case 15:
                bindPositionComment(holder, item);
                break;
            case 17:
                setFeedPin(holder, item, context);
                break;
            case 18:
                bindSignatureRow(holder, item);
                break;
            case 19:
                bindStickerMessage(holder, item);
                break;
            case 22:
                bindPositionComment(holder, item);
                break;
            case 24:
                bindFeedItem2(holder, item, context);
                break;
            case 25:
                bindFeedItem2(holder, item, context);
                break;
            case 26:
                bindNote(holder, item);
                break;
            case 28:
                bindUploadState(holder, item, context);
                hasBackground = true;
                break;
            case 29:
                bindTaskCard(holder, item, context);
                break;
            case 30:
                bindTransactionItem2(holder, item);
                break;
            case 31:
                bindMissedCall(holder, item);
                break;
            default:
                bindUnsupportedMessage(holder);
                break;
        }

        // GradientDrawable.setCornerRadii takes eight values: x and y radii for top-left,
        // top-right, bottom-right and bottom-left. A 0 pair squares the corner where the bubble
        // meets a neighbouring row from the same sender.
        float radius = this.context.getResources().getDimension(R.dimen.chat_bubble_radius);
        float topRightRadius = 0;

        if (bubble != null) {
            float[] radiusArray = null;
            if (item.isHidden()) {
                // isHidden() rows: a group's first row squares bottom-right, a middle row squares
                // top-right and bottom-right, a single row squares bottom-right, the last row
                // squares top-right. topRightRadius is non-zero only for first and single rows.
                bubble.setColor(bubbleWidthLimit);
                if (isGroupStart(position) && !isGroupEnd(position)) {
                    radiusArray = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
                    topRightRadius = radius;
                } else if (!isGroupStart(position) && !isGroupEnd(position)) {
                    radiusArray = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                } else if (isGroupStart(position) && isGroupEnd(position)) {
                    radiusArray = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
                    topRightRadius = radius;
                } else {
                    radiusArray = new float[]{radius, radius, 0, 0, radius, radius, radius, radius};
                }

            } else {
                // Other rows: first and single rows square bottom-left, a middle row squares
                // top-left and bottom-left, the last row squares top-left. Middle and last rows
                // set radius to 0, so their preview's top-left corner is square.
                if (bubbleHeightLimit != 0) {
                    bubble.setColor(bubbleHeightLimit);
                }

                if (isGroupStart(position) && !isGroupEnd(position)) {
                    radiusArray = new float[]{radius, radius, radius, radius, radius, radius, 0, 0};
                    topRightRadius = radius;
                } else if (!isGroupStart(position) && !isGroupEnd(position)) {
                    radiusArray = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                    topRightRadius = radius;
                    radius = 0;
                } else if (isGroupStart(position) && isGroupEnd(position)) {
                    radiusArray = new float[]{radius, radius, radius, radius, radius, radius, 0, 0};
                    topRightRadius = radius;
                } else {
                    radiusArray = new float[]{0, 0, radius, radius, radius, radius, radius, radius};
                    topRightRadius = radius;
                    radius = 0;
                }
            }
            bubble.setCornerRadii(radiusArray);
        } else {
            // Without a bubble drawable both radii are 0, so previews get square corners.
            radius = 0;
        }

        if (hasBackground) {
            if (holder.previewContainer != null) {
                if (holder.previewContainer.getBackground() != null) {
                    // Preview corners: top-left uses radius, top-right uses topRightRadius, and
                    // both bottom corners are square.
                    float[] radiusArray = new float[]{radius, radius, topRightRadius, topRightRadius, 0, 0, 0, 0};
                    ((GradientDrawable) holder.previewContainer.getBackground()).setCornerRadii(radiusArray);
                }
            }

            if (holder.previewImage != null) {
                ((RoundedImageView) holder.previewImage).setCornerRadius(radius, topRightRadius, 0, 0);
            }
        }

        // this type gets the branding color as its background
        if (item.getType() == 29) {
            // A new GradientDrawable is built on each bind rather than changing the layout's own
            // background, and only when the message view already has a background.
            if (holder.messageText != null && holder.messageText.getBackground() != null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(BrandingManager.getInstance().getBrandingColor());
                drawable.setCornerRadii(new float[]{radius, radius, topRightRadius, topRightRadius, 0, 0, 0, 0});
                holder.messageText.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Builds a due-date line for a to-do: the due_x text with the formatted due time, then the
     * to-do name. Feed type 610 uses the feed's to-do, others the activity flow. The prefix is
     * grey and a completed to-do's name is struck through.
     */
    private void bindTodoDueDate(ChatItemViewHolder holder, DecoratedFeed item) {
        ItemKind kind = null;
        long timestamp = 0;
        boolean isCompleted = false;
        String text = "";
        int txtLength = 0;
        Feed feed = item.getFeed();
        if (feed.getType() == 610) {
            String name = feed.getTodo().getName();
            kind = ItemKind.TODO;
            text += name;
            timestamp = feed.getTodoDueDate();
            isCompleted = feed.getTodo().isCompleted();
            // txtLength records how many trailing characters form the name, for the strikethrough
            // span.
            txtLength = name.length();
        } else {
            ActionItem2 todo = feed.getActivityFlow();
            if (todo != null) {
                timestamp = feed.getFlowDueDate();
                kind = ItemKind.TODO;
                String name = todo.getName();
                isCompleted = todo.isCompleted();
                txtLength = name.length();
                text += name;
            }
        }

        String message = context.getString(R.string.due_x, AppUiUtils.formatDate(context, timestamp)) + text;

        SpannableString messageString = new SpannableString(message);

        if (kind != null) {
            messageString.setSpan(createBadgeSpan(item, kind), message.indexOf("[ICONTAG]"), message.indexOf("[ICONTAG]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        messageString.setSpan(new ForegroundColorSpan(AppResources.getColor(R.color.mxGrey40)), 0, message.length() - text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isCompleted) {
            // Example: the name 'Pay bills' (9 characters) strikes the last 9 characters of the
            // message.
            messageString.setSpan(new StrikethroughSpan(), message.length() - txtLength, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (holder.contentText != null) {
            holder.contentText.setMaxLines(2);
            holder.contentText.setText(messageString);
        }
    }

    /**
     * Binds the feed's own resource as the attachment; a null item binds nothing.
     */
    private void bindAttachmentFeed(ChatItemViewHolder holder, DecoratedFeed item) {
        if (item == null) {
            return;
        }

        final Feed feed = item.getFeed();
        bindAttachment(holder, item, feed.getResource());
    }

    /**
     * Binds the sender avatar: hidden on isHidden() rows, the email picture on type 10 rows,
     * otherwise the actor's small avatar with initials, a Glide load when the actor has no small
     * avatar path, and the online dot when presence is enabled.
     */
    private void bindAvatar(ChatItemViewHolder holder, DecoratedFeed item) {
        if (holder.avatarView == null) {
            return;
        }

        if (item.isHidden()) {
            holder.avatarView.setVisibility(View.GONE);
            return;
        }

        // Tagged so that onClick's avatar branch reports AVATAR for this item.
        holder.avatarView.setTag(item);
        if (item.getType() == 10) {
            holder.avatarView.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
        } else {
            BoardMember actor = item.getFeed().getActor();
            if (actor != null) {
                String avatarPath = AvatarUtils.getSmallAvatar(actor);
                holder.avatarView.showAvatar(avatarPath, NameUtils.getInitials(actor));
                if (TextUtils.isEmpty(avatarPath)) {
                    String glideTag = String.format("", item.getFeed().getBoardId(), item.getFeed().getId(), actor.getUpdatedTime());
                    holder.avatarView.setTag(R.id.glide_image_view_tag, glideTag);
                    GlideImageHelper.loadUserAvatarForEntity(item, actor, holder.avatarView);
                }
            } else {
                // With no actor the avatar shows an empty path and the initials NameUtils gives
                // for null.
                holder.avatarView.showAvatar("", NameUtils.getUserInitials(null));
            }

            if (actor != null) {
                holder.avatarView.setIndicatorVisible(actor.isOnline() && MeetFeatures.isUserPresenceEnabled());
            }
        }

        // Final visibility depends only on the feed having a non-empty actor id and overrides
        // whatever was set above.
        holder.avatarView.setVisibility(shouldShowAvatar(getSenderId(item)) ? View.VISIBLE : View.GONE);
    }

    private OnItemActionListener itemActionListener;

    private int primaryColor = BrandingManager.getInstance().getBrandingColor();

    private int secondaryColor = BrandingManager.getInstance().getBrandingForegroundColor();

    private int mineSecondaryColor = 0;

    private int mineAccentColor = 0;

    private int otherSecondaryColor = 0;

    private int otherAccentColor = 0;

    HashMap<String, AsyncTask> runningTasks = new HashMap<>();

    /**
     * bind item title
     */
    private void bindTitle(ChatItemViewHolder holder, DecoratedFeed deco_feed) {
        // Binds a rich text row. A flow to-do gets a minimum width of the actor-name width plus
        // 20dp so the bubble is not narrower than its header; other rows reset it to 0. The board
        // comment's rich text is shown, with its plain text as fallback, and an edited comment
        // gets the edit tag appended.
        if(null == holder.richTextView){
            return;
        }
        Feed feed = deco_feed.getFeed();
        ActionItem2 flow = feed.getFlow();
        if (flow != null && flow.isFlowTodo()){
            NameAndTimeTextView nameAndTimeTextView = holder.actorName;
            if(nameAndTimeTextView != null){
                int minWidth = nameAndTimeTextView.getRealWidth() + ViewUtils.dpToPx(context,20.0f);
                holder.richTextView.setMinWidth(minWidth);
            }
        }else {
            holder.richTextView.setMinWidth(0);
        }

        BinderItem2 binderComment = feed.getBoardComment();
        if(binderComment != null) {
            String markdownStr;
            if(!TextUtils.isEmpty(binderComment.getRichText())) {
                markdownStr = binderComment.getRichText();
            }else{
                markdownStr = binderComment.getText();
            }
            final String limitMarkdownStr = markdownStr;
            final String text;
            if (binderComment.isModified()) {
                // mark the edited message with a suffix tag
                text = limitMarkdownStr + "~!@#_EDIT_TAG_~!@#";
            } else {
                text = limitMarkdownStr;
            }
            holder.richTextView.setText(text);
        } else {
            holder.richTextView.setText("");
        }
        // The rich text callbacks created in newView read this tag to find the item.
        holder.richTextView.setTag(deco_feed);
        if (holder.sendingProgress != null) {
            if (feed.isServerFeed()) {
                holder.sendingProgress.setVisibility(View.GONE);
            } else {
                holder.sendingProgress.setVisibility(View.VISIBLE);
            }
        }
        bindTaskIcons(holder, deco_feed);
    }

    /**
     * 检测"读过"的标志是否显示/可用。
     */
    private boolean canShowReadStatus() {
        // 通过 FlagManager 控制的默认值
        boolean available = FlagManager.getInstance().isEnabled(R.bool.enable_read_unread_status);

        // Chat mode 终端控制
        // 默认使用 FlagManager 的值
        boolean configReadStatusEnabled = available;
        // 检测终端控制开关
        if (chatConfig != null) {
            // Precedence: a ChatConfig replaces the flag default outright, loaded profile settings
            // then replace that value, a session callback can only turn it off, and read-only mode
            // always turns it off. Example: flag on, config on, settings present without read
            // receipts gives false.
            configReadStatusEnabled = chatConfig.isReadReceiptEnabled();
        }
        available = configReadStatusEnabled;

        // Org Admin 后台控制
        if (MyProfileInteractorImpl.getInstance().getSettings() != null) {
            available = MyProfileInteractorImpl.getInstance().getSettings().hasReadReceipt();
        }

        // SessionCallback 是否打开？
        if (SessionManager.getInstance().getSessionCallback() != null) {
            available = available && SessionManager.getInstance().getSessionCallback().isAvailable();
        }

        // 非 Readonly 状态下() 是否可见。
        boolean notReadOnly = !isReadOnly;
        return available && notReadOnly;
    }

    /**
     * bind miss call
     */
    private void bindMissedCall(ChatItemViewHolder holder, DecoratedFeed deco_feed) {
        // Binds a missed call or meeting row: the text carries the meeting end time in full
        // date-time form, and only an instant meet's overlay gets a click listener.
        if (holder.shareText != null) {
            Feed feed = deco_feed.getFeed();
            long meetTime = feed.getMeetEndedTime();
            String text = BinderSdkController.getFormattedString(R.string.Miss_Call_AT_TIME,
                    new Object[]{DateTimeUtil.formatFullDateTime(meetTime)});
            holder.shareText.setText(text);
        }
        if (holder.overlayView != null) {
            if (isInstantMeet(deco_feed)) {
                // Taps reach onClick's layout_missed_call branch, which reports
                // INITIATE_AUDIO_CALL.
                holder.overlayView.setOnClickListener(this);
            }
        }
    }

    /**
     * Binds the preview image without auto-loading large images.
     */
    private void bindContent(ChatItemViewHolder holder, DecoratedFeed feed) {
        bindPageImage(holder,feed, false);
    }

    /**
     * apply color to text
     */
    private void applyTextColor(DecoratedFeed feed, final ChatItemViewHolder holder) {
        // Colours statusText by direction when a colour override exists.
        if (feed == null || holder == null)
            return;

        int color = feed.isHidden() ? mineTextColor : otherTextColor;
        if (color != 0 && holder.statusText != null) {
            holder.statusText.setTextColor(color);
        }
    }

    /**
     * bind pinned message, link or file
     */
    private void setFeedPin(ChatItemViewHolder holder, DecoratedFeed feed, Context context) {
        // Binds a pin row (item type 17). All optional parts are hidden first; pinned content type
        // 102 then shows the message as an audio card or quoted text with author and time, a link
        // shows its URL, and content type 200 shows the file name and page thumbnail.
        if (holder == null || feed == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
            return;
        }
        Feed feedObject = feed.getFeed();
        if (feedObject == null) {
            Log.e(TAG, "setFeedPin(), feedObject is null");
            return;
        }
        if (holder.dateText != null) {
            // Tagged for onClick's tv_all_pinned_items branch, which reports ALL_PINNED_ITEMS.
            holder.dateText.setTag(feed);
        }
        if (holder.detailsLayout != null)
            holder.detailsLayout.setTag(feed);
        int contentType = feedObject.getPinnedContentType();
        if (holder.replyCountText != null)
            holder.replyCountText.setVisibility(View.GONE);
        if (holder.replyContainer != null)
            holder.replyContainer.setVisibility(View.GONE);
        if (holder.reactionContainer != null)
            holder.reactionContainer.setVisibility(View.GONE);
        if (holder.ratingText != null)
            holder.ratingText.setVisibility(View.GONE);
        if (contentType == 102) {
            if (holder.commentCountText != null)
                holder.commentCountText.setText(R.string.Pinned_a_message);
            BinderItem2 comment = feedObject.getBoardComment();
            if (comment != null) {
                if (comment.hasMedia()) {
                    if (holder.replyContainer != null)
                        holder.replyContainer.setVisibility(View.VISIBLE);
                    if (holder.flowCard != null) {
                        holder.flowCard.bind(feed);
                    }
                } else {
                    if (holder.ratingText != null) {
                        holder.ratingText.setVisibility(View.VISIBLE);
                        // Text messages appear inside straight double quotes.
                        holder.ratingText.setText(String.format("\"%s\"", comment.getText()));
                    }
                }
                String name = NameUtils.getName(comment.getActor());
                if (name == null)
                    name = "";

                // Date and time, with the user's 12 or 24 hour setting added by AppUiUtils.
                int flags = DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME
                        | AppUiUtils.getTimeFormatFlag(getContext());
                String msgTime = DateUtils.formatDateTime(getContext(), comment.getUpdatedTime(), flags);

                if (holder.replyCountText != null) {
                    holder.replyCountText.setVisibility(View.VISIBLE);
                    // The subtitle joins the author name, a middle dot (U+30FB) and the message
                    // time with no spaces.
                    holder.replyCountText.setText(String.format("%s%s%s",
                            name,
                            "\u30fb",
                            msgTime));
                }
            }
        } else if (FeedMessageText.isLink(feedObject)) {
            if (holder.commentCountText != null)
                holder.commentCountText.setText(R.string.Pinned_a_link);
            if (holder.replyCountText != null) {
                holder.replyCountText.setVisibility(View.VISIBLE);
                holder.replyCountText.setText(FeedMessageText.getLinkUrl(feedObject));
            }
        } else if (contentType == 200) {
            if (holder.commentCountText != null)
                holder.commentCountText.setText(R.string.Pinned_a_file);
            Page2 page = feedObject.getFirstPage();
            String fileName = null;
            BinderFileResource resource = feedObject.getResource();
            if (resource != null) {
                fileName = resource.getName();
            }
            if (holder.replyCountText != null) {
                holder.replyCountText.setVisibility(View.VISIBLE);
                // The resource name wins; the first page's name is the fallback.
                if (!TextUtils.isEmpty(fileName)) {
                    holder.replyCountText.setText(fileName);
                } else if (page != null) {
                    holder.replyCountText.setText(page.getName());
                }
            }
            if (page != null) {
                if (holder.reactionContainer != null)
                    holder.reactionContainer.setVisibility(View.VISIBLE);
                GlideImageHelper.loadPageThumbnailDefault(page, holder.thumbnail);
            }
        }
    }

    /**
     * 在去除sender和时间之后显示的未读标志
     */
    private void bindUnreadStatus(ChatItemViewHolder holder, DecoratedFeed feed) {
        // Shows a read-status icon on isHidden() rows in binders with more than one member. It
        // finds the other member with the earliest accessed time and colours the icon blue when
        // that time is after the feed's creation, grey otherwise, so blue means every other member
        // has accessed the binder since then.
        Binder2 binder = feed.getFeed().getBinder();
        if (binder == null) {
            return;
        }
        List<BoardMember> binderEntities = binder.getMembers();
        if (!canShowReadStatus() || binderEntities == null || binderEntities.size() <= 1) {
            if (holder.readStatusIcon != null) {
                holder.readStatusIcon.setVisibility(View.GONE);
            }
            return;
        }
        if (feed.isHidden()) {
            if (binderEntities.size() > 0) {
                // First takes any other member, then scans for one with an earlier accessed time;
                // the result stays in binderEntity for onBinderEvent.
                for (BoardMember binderEntity : binderEntities) {
                    if (!binderEntity.isMyself()) {
                        this.binderEntity = binderEntity;
                        break;
                    }
                }
                for (BoardMember binderEntity : binderEntities) {
                    if (!binderEntity.isMyself() && this.binderEntity.getAccessedTime() > binderEntity.getAccessedTime()) {
                        this.binderEntity = binderEntity;
                    }
                }
            }

            if (holder.readStatusIcon != null) {
                holder.readStatusIcon.setVisibility(View.VISIBLE);
                holder.readStatusIcon.setImageResource(R.drawable.unread_status);
                long accessedTime = binderEntity != null ? binderEntity.getAccessedTime() : 0;
                // Example: other members accessed at 10:05 and 10:20 and the message was created
                // at 10:10; the earliest, 10:05, is before 10:10, so the icon is grey.
                if (accessedTime > feed.getFeed().getCreatedTime()) {
                    LightingColorFilter filter = new LightingColorFilter(0xFF000000,
                            BinderSdkController.getColor2(R.color.mxBlue));
                    holder.readStatusIcon.setColorFilter(filter);
                } else {
                    LightingColorFilter filter = new LightingColorFilter(0xFF000000,
                            BinderSdkController.getColor2(R.color.mxGrey60));
                    holder.readStatusIcon.setColorFilter(filter);
                }
            }
        }
    }

    /**
     * 显示外部组织成员消息的标识。
     */
    private void bindExternalIndicator(ChatItemViewHolder holder, DecoratedFeed feed) {
        // Shows the external indicator on rows from other organisations: never on isHidden() or
        // email rows, and otherwise only when the text is not blank, the flag is on, the profile
        // is loaded and the actor's org id differs from the user's.
        if (holder.externalIndicator != null) {
            if (feed.isHidden() || feed.getType() == 10) {
                holder.externalIndicator.setVisibility(View.GONE);
                return;
            }
            BoardMember actor = feed.getFeed().getActor();
            // 消息不能为空，还需要是 Flag 打开、需要是Screen已经加载完、需要是其他组织的消息。
            if (hasContent(formatText(feed))
                    && FlagManager.getInstance().isEnabled(R.bool.enable_chat_external_indicator)
                    && MyProfileInteractorImpl.getInstance().isLoaded()
                    && !actor.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
                holder.externalIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.externalIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bind due date, checklist, priority icon and assignee icon of todo
     */
    private void bindTaskIcons(ChatItemViewHolder holder, DecoratedFeed feed) {
        // Hides all four task icons, then shows them from the feed's data. To-do rows (item type
        // 11) read the Task: due time, assignee, priority. Other rows read the flow: due time with
        // a Task base object's as fallback, checklist count, assignee and priority. Each shown
        // icon is disabled once its item is complete.
        if (holder.dueDateIcon != null) holder.dueDateIcon.setVisibility(View.GONE);
        if (holder.checklistIcon != null) holder.checklistIcon.setVisibility(View.GONE);
        if (holder.assigneeIcon != null) holder.assigneeIcon.setVisibility(View.GONE);
        if (holder.priorityIcon != null) holder.priorityIcon.setVisibility(View.GONE);

        // A null item leaves all icons hidden; callers pass null to clear them.
        if (feed == null) {
            return;
        }

        Feed f = feed.getFeed();
        boolean isTodo = feed.getType() == 11;

        if(isTodo){
            Task task = f.getTodo();

            if (task == null) {
                return;
            }

            boolean isComplete = false;

            if (holder.dueDateIcon != null) {
                isComplete = task.isCompleted();
                if (task.getDueTime() > 0) {
                    holder.dueDateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIcon.setVisibility(View.GONE);
                }
                holder.dueDateIcon.setEnabled(!isComplete);
            }
            if (holder.assigneeIcon != null) {
                if (task.getAssignee() != null) {
                    holder.assigneeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.assigneeIcon.setVisibility(View.GONE);
                }
                holder.assigneeIcon.setEnabled(!isComplete);
            }
            if (holder.priorityIcon != null) {
                if (task.isPriority()) {
                    holder.priorityIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIcon.setVisibility(View.GONE);
                }
                holder.priorityIcon.setEnabled(!isComplete);
            }
        }else {

            ActionItem2 flow = f.getFlow();
            if (flow == null) {
                return;
            }
            boolean isComplete = flow.isCompleted();
            EntityBase flowObj = flow.getBaseObject();
            Task task = null;
            if (flowObj != null && flowObj instanceof Task) {
                task = (Task) flowObj;
            }

            if (holder.dueDateIcon != null) {
                long due = flow.getDueTime();
                // The flow's own due time wins; 0 falls back to the Task's.
                if (due == 0 && task != null)
                    due = task.getDueTime();
                if (due > 0) {
                    holder.dueDateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.dueDateIcon.setVisibility(View.GONE);
                }
                holder.dueDateIcon.setEnabled(!isComplete);
            }

            if (holder.checklistIcon != null) {
                if (flow.getChecklistCount() > 0) {
                    holder.checklistIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checklistIcon.setVisibility(View.GONE);
                }
                holder.checklistIcon.setEnabled(!isComplete);
            }

            if (holder.assigneeIcon != null) {
                if (flow.getAssignee() != null) {
                    holder.assigneeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.assigneeIcon.setVisibility(View.GONE);
                }
                holder.assigneeIcon.setEnabled(!isComplete);
            }

            if (holder.priorityIcon != null) {
                if (flow.isPriority()) {
                    holder.priorityIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.priorityIcon.setVisibility(View.GONE);
                }
                holder.priorityIcon.setEnabled(!isComplete);
            }
        }
    }

    /**
     * reuse 时复位 feed 的视图
     */
    private void resetFeedViews(ChatItemViewHolder holder, DecoratedFeed deco_feed) {

        // Resets a reused flow row: sending spinner, hidden reply parts, the uploader for pages
        // that are not web pages without cover, the item title and the page comment quote.
        if (holder.sendingProgress != null) {
            if (deco_feed.getFeed().isServerFeed()) {
                holder.sendingProgress.setVisibility(View.GONE);
            } else {
                holder.sendingProgress.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Begin to reset chat group views.
         */
        if (holder.attachmentLayout != null)
            holder.attachmentLayout.setVisibility(View.GONE);
        if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }
        if (holder.statusText != null) {
            holder.statusText.setVisibility(View.GONE);
            holder.statusText.setTag(deco_feed);
        }
        if (holder.contentContainer != null) {
            holder.contentContainer.setVisibility(View.GONE);
        }
        if (holder.subtitleText != null)
            holder.subtitleText.setVisibility(View.GONE);
        if (holder.footerText != null) {
            holder.footerText.setEllipsize(TextUtils.TruncateAt.END);
        }

        Feed feed = deco_feed.getFeed();
        BinderItem2 feedComment = feed.getPageComment();

        Page2 tempPage = feed.getFirstPage();
        // Page type 60 without a cover skips the uploader line.
        if (tempPage != null && (tempPage.getPageType() != 60 || tempPage.hasCover())) {
            bindUploader(holder, deco_feed, true);
        }

        String text = FeedMessageText.getItemTitle(feed);
        setTextContent(holder, text, true);

        bindQuote(holder, deco_feed, feedComment);
    }

    /**
     * extra fields of chat for book mark item
     */
    private void setFeedBookMark(ChatItemViewHolder holder, DecoratedFeed feed, Context context) {
        // Binds a web link row (item type 7). Only a first page of page type 60 is bound; anything
        // else is logged. With a cover the thumbnail is sized by getChatPageScale, then title,
        // abstract and URL show when present.
        if (feed == null || holder == null) {
            return;
        }
        Page2 binderPage = feed.getFeed().getFirstPage();
        if (binderPage == null) {
            Log.w(TAG, "setFeedBookMark, BinderPage is null, SHOULD NOT BE HERE!");
        } else if (binderPage.getPageType() != 60) {
            Log.w(TAG, "setFeedBookMark, page type({}) is not expected, SHOULD NOT BE HERE!", binderPage.getPageType());
        } else {
            BoardFile boardFile = binderPage.getFile();
            String email = boardFile != null ? boardFile.getName() : binderPage.getName();
            String title = binderPage.getDescription();
            String owner = binderPage.getUrl();
            Log.d(TAG, "setFeedBookMark, hasCover={}, title={}, description={}, url={}", binderPage.hasCover(), email, title, owner);
            boolean emailWhenEmpty = true;
            // emailWhenEmpty stays true only when there is no cover, no title and no abstract.
            if (!binderPage.hasCover()) {
                holder.contentContainer.setVisibility(View.GONE);
            } else {
                holder.contentContainer.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                // Example: a 1200×800 page with a scale of 0.25 gives a 300×200 thumbnail.
                float scale = BitmapUtils.getChatPageScale((int)binderPage.getWidth(), (int)binderPage.getHeight());
                int width = (int) (binderPage.getWidth() * scale);
                int height = (int) (binderPage.getHeight() * scale);
                if (holder.thumbnail != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
                    lp.width = width;
                    lp.height = height;
                    holder.thumbnail.setLayoutParams(lp);
                }
                GlideImageHelper.loadPageThumbnail(binderPage, holder.thumbnail, width, height);
                emailWhenEmpty = false;
            }
            if (TextUtils.isEmpty(email)) {
                holder.emailText.setVisibility(View.GONE);
            } else {
                holder.emailText.setVisibility(View.VISIBLE);
                holder.emailText.setText(email);
                emailWhenEmpty = false;
            }
            if (TextUtils.isEmpty(title)) {
                holder.fileNameText.setVisibility(View.GONE);
            } else {
                holder.fileNameText.setVisibility(View.VISIBLE);
                holder.fileNameText.setText(title);
                emailWhenEmpty = false;
            }
            if (TextUtils.isEmpty(owner)) {
                Log.w(TAG, "setFeedBookMark, url is empty, SHOULD NOT BE HERE!");
                holder.ownerText.setVisibility(View.GONE);
            } else {
                holder.ownerText.setVisibility(View.VISIBLE);
                // When the URL is the only content it shows in full and becomes clickable through
                // Linkify.ALL; otherwise it is one ellipsized line without auto links.
                if (emailWhenEmpty) {
                    holder.ownerText.setSingleLine(false);
                    holder.ownerText.setEllipsize(null);
                    holder.ownerText.setAutoLinkMask(Linkify.ALL);
                } else {
                    holder.ownerText.setSingleLine();
                    holder.ownerText.setEllipsize(TextUtils.TruncateAt.END);
                    holder.ownerText.setAutoLinkMask(0);
                }
                holder.ownerText.setText(owner);
            }
        }
        bindTaskIcons(holder, feed);
    }

    /**
     * 设置上传者信息.
     */
    private void bindUploader(ChatItemViewHolder holder, DecoratedFeed deco_feed, boolean isOriginFile) {
        // Binds the Uploaded_by_ subtitle and the reply thumbnail. The page is the feed's first
        // page or the file's first page; the uploader is the page creator or the original
        // resource's creator.
        Feed feed = deco_feed.getFeed();
        Page2 page = feed.getFirstPage();
        BoardFile file = feed.getFile();
        if (page == null && file != null) {
            page = file.getFirstPage();
        }
        User2 user = null;
        if (page != null) {
            user = page.getCreator();
        }
        if (user == null && file != null) {
            BinderFileResource resource = file.getOriginalResource();
            if (resource != null) {
                user = resource.getCreator();
            }
        }
        if (holder.subtitleText != null) {
            String name = NameUtils.getName(user);
            holder.subtitleText.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                String conv_data = BinderSdkController.getFormattedString(R.string.Uploaded_by_,
                        new Object[]{name});
                holder.subtitleText.setText(conv_data);
            }
        }
        bindReplyThumbnail(holder, file, page, isOriginFile);
    }


    /**
     * set text color and icon color
     */
    private void applyColors(DecoratedFeed feed, final ChatItemViewHolder holder) {
        // Applies direction colours: the text colour to nameText, the icon colour to the branded
        // image and to every attachment row's file icon, where it is set both as default colour
        // and as a solid LightingColorFilter.
        if (feed == null || holder == null)
            return;

        int textColor = feed.isHidden() ? mineTextColor : otherTextColor;
        int iconColor = feed.isHidden() ? linkColor : incomingMeetTextColor;

        if (holder.nameText != null) {
            if (textColor != 0) {
                holder.nameText.setTextColor(textColor);
            }
        }

        if (holder.brandedImage != null) {
            if (iconColor != 0) {
                holder.brandedImage.setDefaultColor(iconColor);
            }
        }

        if (holder.attachmentContainer != null) {
            if (iconColor != 0) {
                for (int i = 0; i < holder.attachmentContainer.getChildCount(); i++) {
                    ViewGroup item = (ViewGroup) holder.attachmentContainer.getChildAt(i);
                    View img = item.findViewById(R.id.iv_file_icon);
                    View name = item.findViewById(R.id.tv_attachment_name);
                    if(img != null && img instanceof BrandingStateImageView) {
                        ((BrandingStateImageView) img).setDefaultColor(iconColor);
                        ((BrandingStateImageView) img).setColorFilter(new LightingColorFilter(0xFF000000, iconColor));
                    }
                    if(img != null && name instanceof TextView) {
                    }
                }
            }
        }
    }

    /**
     * bind the flow file and the message details
     */
    private void bindAttachments(ChatItemViewHolder holder, DecoratedFeed feed, Context context) {
        // Flow file reply: file footer and preview, then the quoted comment.
        bindFlowFile(holder, feed, context);

        bindMessageDetails(holder,feed);
    }

    private BitmapDrawable iconDrawable;

    private BitmapDrawable audioTintedDrawable;

    private BitmapDrawable defaultTintedDrawable;

    private BitmapDrawable iconTintedDrawable;

    private BitmapDrawable badgeDrawable;

    private BitmapDrawable badgeTintedDrawable;

    private Bitmap defaultBitmap;

    private Bitmap audioBitmap;

    private Bitmap iconBitmap;

    private Bitmap badgeBitmap;

    public void releaseResources() {
        // Frees the cached bitmaps, cancels pending tasks and drops drawable references. After
        // this asyncTasks is null, and the null check makes a second call skip the loop.
        if (defaultBitmap != null) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }

        if (audioBitmap != null) {
            audioBitmap.recycle();
            audioBitmap = null;
        }

        if (iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }

        if (badgeBitmap != null) {
            badgeBitmap.recycle();
            badgeBitmap = null;
        }

        if (asyncTasks != null && !asyncTasks.isEmpty()) {
            Set<Map.Entry<String, AsyncTask>> entrys = asyncTasks.entrySet();
            for (Map.Entry<String, AsyncTask> entry : entrys) {
                AsyncTask task = entry.getValue();
                // cancel(true) also interrupts a task that is already running.
                task.cancel(true);
            }
            asyncTasks = null;
        }

        defaultDrawable = null;
        defaultTintedDrawable = null;
        audioDrawable = null;
        audioTintedDrawable = null;
        iconTintedDrawable = null;
        iconDrawable = null;
        badgeTintedDrawable = null;
        badgeDrawable = null;
        avatarDrawable = null;
        bubbleDrawable = null;
    }

    private boolean isGroupStart(int position) {
        // Returns false, meaning the row continues the previous one, only when the previous row's
        // type is not 20, 21, 3 or 30, both rows have the same actor user id and this row shows no
        // date separator. Everything else, including positions 0 and 1, starts a group.
        if (position > 1 && position < getCount()) {
            int preIdx = position - 1;
            Feed preFeed = getItem(preIdx).getFeed();
            Feed feed = getItem(position).getFeed();
            int type = getItem(preIdx).getType();
            if (type != 20 && type != 21 && type != 3 && type != 30 &&
                    TextUtils.equals(preFeed.getActor().getUserId(), feed.getActor().getUserId()) &&
                    !showTimeFlags.get(position)) {
                return false;
            }
        }

        return true;
    }

    private void applyIconColorFilter(DecoratedFeed decoratedFeed, ChatItemViewHolder holder) {
        if (decoratedFeed == null) {
            return;
        }
        // isHidden() rows use the outgoing filter; without a filter the icons keep their tint.
        ColorFilter effectedCF = decoratedFeed.isHidden() ? outgoingColorFilter : colorFilter;
        if (effectedCF == null) {
            return;
        }
        if (holder.dueDateIcon != null) {
            holder.dueDateIcon.setColorFilter(effectedCF);
        }
        if (holder.checklistIcon != null) {
            holder.checklistIcon.setColorFilter(effectedCF);
        }
        if (holder.assigneeIcon != null) {
            holder.assigneeIcon.setColorFilter(effectedCF);
        }
        if (holder.priorityIcon != null) {
            holder.priorityIcon.setColorFilter(effectedCF);
        }
    }

    private void bindUnsupportedMessage(final ChatItemViewHolder holder) {
        // Unknown types show the localized text that asks for an app update.
        if (holder.richTextView != null) {
            holder.richTextView.setText(BinderSdkController.getText(R.string.Your_version_of_the_app_doesnt_support_this_message_type_Please_update_to_the_latest_version));
        }
    }

    private void bindAttachments(final DecoratedFeed decoratedFeed, final ChatItemViewHolder holder) {
        // Rebuilds the email attachment list: clears old rows, marks the item, adds one row per
        // attachment with its index, then shows the divider.
        if (decoratedFeed == null) {
            return;
        }
        final Feed feed = decoratedFeed.getFeed();
        List<BinderFileResource> emailAttachmentFiles = feed.getEmailAttachmentFiles();

        if (emailAttachmentFiles == null || emailAttachmentFiles.size() <= 0) {
            return;
        }
        clearHolder(holder);
        decoratedFeed.setMarked(true);
        int size = emailAttachmentFiles.size();
        for (int i = 0; i < size; i++) {
            BinderFileResource resItem = emailAttachmentFiles.get(i);
            addAttachmentRow(holder.attachmentContainer, resItem, decoratedFeed, i);
        }
        if (holder != null) {
            View[] childs = holder.attachmentViews;
            if (childs != null && childs.length > 0) {
                childs[0].setVisibility(View.VISIBLE);
            }
        }
    }

    private void prepareEntity(final ChatItemViewHolder holder, final DecoratedFeed decoratedFeed) {
        final Feed feed = decoratedFeed.getFeed();
    }

    private void bindTask(final ChatItemViewHolder holder, final DecoratedFeed item, final Context context) {
        // Binds the to-do line when the feed carries a to-do; otherwise the row keeps its previous
        // content.
        TodoItem todoItem = item.getFeed().getTodo();
        if (todoItem != null) {
            this.bindTodo(holder, item, todoItem.getName(), todoItem.isCompleted());
        }
    }

    private void applyTextColors2(final DecoratedFeed item, final ChatItemViewHolder holder) {
        // Colours the reply row parts by direction: linkColor and linkColor2 for isHidden() rows,
        // descriptionCount and incomingMeetTextColor for the others, each only when non-zero; the
        // audio card timer and the comment follow.
        if (item == null || holder == null) {
            return;
        }

        int descTextColor = 0;
        int timeAgoTextColor = 0;
        if (item.isHidden()) {
            descTextColor = linkColor;
            timeAgoTextColor = linkColor2;
        } else {
            descTextColor = descriptionCount;
            timeAgoTextColor = incomingMeetTextColor;
        }
        if (holder.timeAgoText != null && timeAgoTextColor != 0) {
            holder.timeAgoText.setTextColor(timeAgoTextColor);
        }
        if (holder.footerText != null && descTextColor != 0) {
            holder.footerText.setTextColor(descTextColor);
        }
        if (holder.subtitleText != null && timeAgoTextColor != 0) {
            holder.subtitleText.setTextColor(timeAgoTextColor);
        }
        if (holder.editedText != null && descTextColor != 0) {
            holder.editedText.setTextColor(descTextColor);
        }
        if (holder.flowCard != null) {
            setFlowTextColor(item, holder.flowCard);
        }
        applyViewTextColor(item, holder.statusText);
    }

    private void bindFavoriteIcon(final ChatItemViewHolder holder, final DecoratedFeed item) {
        // Shows the bookmark icon when the feed is a favourite and tints it with the direction
        // text colour. A null item returns at once and leaves the icon as it was.
        if (item == null) {
            return;
        }

        int textColor = item.isHidden() ? mineTextColor : otherTextColor;
        if (holder.bookmarkIcon != null) {
            holder.bookmarkIcon.setVisibility(item.getFeed().isFavorite() ? View.VISIBLE : View.GONE);
            if (textColor != 0) {
                ((BrandingStateImageView) holder.bookmarkIcon).setDefaultColor(textColor);
            }
        }

    }

    private boolean isGroupEnd(int position) {
        // Mirror of isGroupStart toward the next row: false only when the next row's type is not
        // 20, 21, 3 or 30, it has the same actor and it shows no date separator. The last row
        // always ends its group.
        if (position < getCount() - 1) {
            int preIdx = position + 1;
            Feed preFeed = getItem(preIdx).getFeed();
            Feed feed = getItem(position).getFeed();
            int type = getItem(preIdx).getType();
            if (type != 20 && type != 21 && type != 3 && type != 30 &&
                    TextUtils.equals(preFeed.getActor().getUserId(), feed.getActor().getUserId()) &&
                    !showTimeFlags.get(preIdx)) {
                return false;
            }
        }

        return true;
    }

    private void bindTitle(final ChatItemViewHolder holder, final DecoratedFeed item, final Task2 task) {
        // The footer shows the task title, or empty text when there is none.
        if (holder.footerText != null) {
            holder.footerText.setVisibility(View.VISIBLE);
            String title = task.getTitle();
            if (!TextUtils.isEmpty(title)) {
                holder.footerText.setText(title);
            } else {
                holder.footerText.setText("");
            }
        }
    }

    private static boolean isInstantMeet(DecoratedFeed item) {
        // Only type 30 items can be instant meets.
        if (item.getType() == 30) {
            Feed feed = item.getFeed();
            if (feed != null && feed.getMeet() != null) {
                UserBinder meet = feed.getMeet();
                // if the meeting owner is external, don't treat it as instant meet
                if (meet.getOwner() == null || meet.getOwner().isExternal()) {
                    return false;
                }

                // if the group has two members and the scheduled start time is 0, treat it as instant meet
                Binder2 binder = meet.getBoard();
                if (null == binder) {
                    return false;
                }
                List<BoardMember> members = binder.getMembers();
                if (null == members) {
                    return false;
                }
                if (members.size() == 2 && meet.getScheduledStartTime() == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    private void bindCommentMeta(final ChatItemViewHolder holder, final DecoratedFeed item, Context context) {
        bindFeedCommentSpannable(holder, item, context);
        bindCommentDetails(holder, item);
    }


    private void bindQuote(final ChatItemViewHolder holder, final DecoratedFeed item, final BinderItem2 quote) {
        // Shows a quoted comment: media comments expand and bind the audio card; the others get
        // '[QUOTE]' plus the display name, with the badge over the seven-character tag and an
        // edited mark when modified.
        if (quote != null) {
            if (quote.hasMedia()) {
                if (holder.attachmentLayout != null) {
                    holder.attachmentLayout.setVisibility(View.VISIBLE);
                }
                if (holder.flowCard != null) {
                    holder.flowCard.setExpanded(true);
                    holder.flowCard.bind(item);
                }
            } else {

                String quoteDisplay = "[QUOTE]" + EntityUtils.getDisplayName(quote);
                final SpannableStringBuilder builder = new SpannableStringBuilder(quoteDisplay);
                builder.setSpan(createBadgeSpan(item, ItemKind.QUOTE), quoteDisplay.indexOf("[QUOTE]"), quoteDisplay.indexOf("[QUOTE]") + "[QUOTE]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView textView = holder.statusText;
                if (textView != null) {
                    // Linkify.addLinks installs a link movement method when it finds links;
                    // clearing it first keeps one from an earlier bind off rows that have no
                    // links.
                    textView.setMovementMethod(null);

                    textView.setVisibility(View.VISIBLE);
                    if (quote.isModified()) {
                        textView.setText(TextSpanUtils.markModified(builder));
                    } else {
                        textView.setText(builder);
                    }
                    Linkify.addLinks(textView, Linkify.ALL);
                    TextSpanUtils.restoreSpans(textView, builder);
                }
            }
        }
    }

    private void bindTodo(final ChatItemViewHolder holder, final DecoratedFeed item, String todo, boolean completed) {

        // Builds the to-do line of a row. Entity types 608, 609, 604 and 602 become an italic
        // activity sentence with a to-do badge and a coloured name; any other type shows the plain
        // name beside a checkbox badge, struck through when completed.
        if (null == item || null == holder) {
            return;
        }
        final TextView tv = holder.versionText;
        if (tv != null) {
            // Clears a strikethrough left from a recycled row before anything else.
            tv.getPaint().setFlags(tv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        int color = 0;
        int secondaryColor = 0;
        int secondaryColor2 = 0;
        int descTextColor = 0;
        // Direction colours: main text, the colour of the name span, the sentence colour and the
        // checkbox tint.
        if (item.isHidden()) {
            color = mineTextColor;
            secondaryColor = linkColor2;
            secondaryColor2 = linkColor;
            descTextColor = dimColor;
        } else {
            color = otherTextColor;
            secondaryColor = incomingMeetTextColor;
            secondaryColor2 = descriptionCount;
            descTextColor = headerPadding;
        }

        boolean isActionClean = false;
        boolean showBadge = false;
        String subString = null;
        int type = item.getEntityType();
        // Newlines are removed so the name stays on one line and can be found again with indexOf.
        String todoText = todo.replaceAll("\n", "");
        String subText = " [TODOICON] " + todoText;
        if (type == 608) {
            // Completed [x]
            subString = context.getString(R.string.Completed_x, subText);
            isActionClean = true;
        } else if (type == 609) {
            // Reopened [x]
            subString = context.getString(R.string.Reopened_x, subText);
            isActionClean = false;
        } else if (type == 604) {
            BoardMember assignedTo = item.getFeed().getFirstEffectedUser();
            if (assignedTo != null && !TextUtils.isEmpty(assignedTo.getName())) {
                // Assigned to the user, to another member by display name, or, with no named
                // assignee, the assignee removed.
                if (assignedTo.isMyself()) {
                    subString = BinderSdkController.getFormattedString(R.string.Assigned_to_you, new Object[]{subText});
                } else {
                    subString = BinderSdkController.getFormattedString(R.string.Assigned_to_x_x, new Object[]{NameUtils.getDisplayName(assignedTo), subText});
                }
            } else {
                // Removed the assignee [x]
                subString = BinderSdkController.getFormattedString(R.string.Removed_the_assignee_x, new Object[]{subText});
            }
            isActionClean = false;
        } else if (type == 602) {
            // Updated the to-do [x]
            subString = BinderSdkController.getFormattedString(R.string.Updated_x, new Object[]{subText});
            isActionClean = false;
        } else {
            if (null != holder.brandedBadge) {
                holder.brandedBadge.setVisibility(View.VISIBLE);
            }
            if (tv != null && holder.brandedBadge != null) {
                tv.setText(todo);
                // Completed to-dos get the strikethrough paint flag and a disabled checked badge;
                // open ones an activated empty badge tinted with descTextColor.
                tv.getPaint().setFlags(completed ? (tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG) : (tv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG));
                if (!completed) {
                    holder.brandedBadge.setImageResource(R.drawable.ic_chat_todo_empty);
                    if (descTextColor != 0) {
                        holder.brandedBadge.setActivateDefaultColor(descTextColor);
                    }
                    holder.brandedBadge.setActivated(true);
                    holder.brandedBadge.setEnabled(true);
                } else {
                    holder.brandedBadge.setImageResource(R.drawable.ic_chat_todo);
                    if (secondaryColor != 0) {
                        holder.brandedBadge.setDisableDefaultColor(secondaryColor);
                    }
                    holder.brandedBadge.setActivated(false);
                    holder.brandedBadge.setEnabled(false);
                }
            }

            subString = null;
            isActionClean = false;
            showBadge = true;
        }
        if (!TextUtils.isEmpty(subString)) {

            if (null != holder.brandedBadge) {
                holder.brandedBadge.setVisibility(View.GONE);
            }

            subString += " ";
            final SpannableStringBuilder builder = new SpannableStringBuilder(subString);
            builder.setSpan(createBadgeSpan(item, ItemKind.TODO), subString.indexOf("[TODOICON]"),
                    subString.indexOf("[TODOICON]") + "[TODOICON]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondaryColor == 0 ? BinderSdkController.getColor(R.color.mxGrey60) : secondaryColor);
            // wrap foreground color span around of item name
            int iTodo = subString.indexOf(todoText, subString.indexOf("[TODOICON]") + "[TODOICON]".length());
            builder.setSpan(foregroundColorSpan, iTodo, iTodo + todoText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isActionClean) {
                builder.setSpan(new StrikethroughSpan(), iTodo, iTodo + todoText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // italicize the whole line
            builder.setSpan(new StyleSpan(Typeface.ITALIC), 0, subString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Activity lines: up to two lines in the sentence colour, with grey 40 as fallback.
            holder.versionText.setText(builder);
            // style override
            int secondaryColorR = secondaryColor2 == 0 ? context.getResources().getColor(R.color.mxGrey40) : secondaryColor2;
            holder.versionText.setTextColor(secondaryColorR);
            holder.versionText.setMaxLines(2);
        } else {
            // Plain to-do: up to five lines in the text colour or the default chat text colour.
            holder.versionText.setTextColor(color == 0 ? context.getResources().getColor(R.color.chat_text_color) : color);
            holder.versionText.setMaxLines(5);
        }

        applyTextColor(item, holder);
        // Only the plain to-do line passes the item on; activity lines pass null.
        if (showBadge) {
            bindFavoriteIcon(holder, item);
        } else {
            bindFavoriteIcon(holder, null);
        }
    }

    private void bindPreviewCard(final ChatItemViewHolder holder, final DecoratedFeed item) {
        // Widens the preview container to the preview view's width plus 40dp when the feed has a
        // link preview, and resets it to 0 otherwise.
        FeedContent feedContent = item.getFeed().getFeedContent();
        if (feedContent != null && feedContent.hasPreview()) {
            if (holder.previewContainer != null) {
                int minWidth = holder.previewView.getRealWidth() + ViewUtils.dp2px(context, 40.0F);
                holder.previewContainer.setMinimumWidth(minWidth);
            }
        } else {
            holder.previewContainer.setMinimumWidth(0);
        }
        if (holder.flowCard != null) {
            holder.flowCard.bind(item);
        }
        bindFavoriteIcon(holder, item);
    }

    private void bindSignatureRow(ChatItemViewHolder holder, final DecoratedFeed item) {
        // Builds a signature activity line (item type 18) for feed type 1200: status 0 with a
        // completed signee gives Signed_, 30 gives Signed_ for self-sign and Signing_completed_
        // otherwise, 20 the created-for-signing text, 40 the declined text. A file badge replaces
        // '[TAGICON]' and the text before the name takes the name colour.
        final Feed feed = item.getFeed();
        SignatureFile signatureFile = feed.getFeedSignatureFile();
        String nameString = SignatureUtils.getSignatureName(feed);

        int secondaryColor = 0;
        int secondaryColor2 = 0;
        if (item.isHidden()) {
            secondaryColor2 = linkColor2;
            secondaryColor = linkColor;
        } else {
            secondaryColor2 = incomingMeetTextColor;
            secondaryColor = descriptionCount;
        }

        String subString = "";
        boolean isClean = false;
        nameString = "[TAGICON] " + nameString.replaceAll("\n", "");
        if (feed.getType() == 1200) {
            switch (signatureFile.getStatus()) {
                case 0:
                    if (feed.getFeedSignatureSignee().isCompleted()) {
                        subString = BinderSdkController.getFormattedString(R.string.Signed_, new Object[]{nameString});
                    }
                    break;
                case 30:
                    if (feed.isFeedSelfSign()) {
                        subString = BinderSdkController.getFormattedString(R.string.Signed_, new Object[]{nameString});
                        isClean = true;
                    } else {
                        subString = BinderSdkController.getFormattedString(R.string.Signing_completed_, new Object[]{nameString});
                    }
                    break;
                case 20:
                    subString = BinderSdkController.getFormattedString(R.string.Msg_Create_File_to_Sign, new Object[]{nameString});
                    isClean = true;
                    break;
                case 40:
                    subString = BinderSdkController.getFormattedString(R.string.Declined_to_sign_, new Object[]{nameString});
                    break;

                default:
                    break;
            }
        }

        final SpannableStringBuilder builder = new SpannableStringBuilder(subString);
        if (!TextUtils.isEmpty(subString)) {
            builder.setSpan(createBadgeSpan(item, ItemKind.FILE), subString.indexOf("[TAGICON]"),
                    subString.indexOf("[TAGICON]") + "[TAGICON]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondaryColor2 == 0 ? BinderSdkController.getColor(R.color.mxGrey40) : secondaryColor2);
            // The span ends nameString.length() characters before the end, covering the text
            // before the badge and name.
            builder.setSpan(foregroundColorSpan, 0, subString.length() - nameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.emailText.setText(builder);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.emailText.setLayoutParams(lp);
        holder.emailText.setTextColor(secondaryColor == 0 ? context.getResources().getColor(R.color.mxGrey60) : secondaryColor);

        // Self-signed completion and newly created files pass the item to bindFavoriteIcon; the
        // others pass null.
        if (isClean) {
            bindFavoriteIcon(holder, item);
        } else {
            bindFavoriteIcon(holder, null);
        }
    }

    private void applyBadgeColors(final DecoratedFeed item, final ChatItemViewHolder holder) {
        // Picture rows: a white badge label on the direction text colour and the title in that
        // colour; nothing changes when the colour is 0.
        if (item == null || holder == null) {
            return;
        }
        int textColor = item.isHidden() ? mineTextColor : otherTextColor;
        if (textColor == 0) {
            return;
        }
        if (holder.badgeText != null) {
            holder.badgeText.setTextColor(context.getResources().getColor(R.color.white));
            holder.badgeText.setBackgroundColor(textColor);
        }
        if (holder.emailText != null) {
            holder.emailText.setTextColor(textColor);
        }
    }

    private void bindPositionComment(final ChatItemViewHolder holder, final DecoratedFeed item) {
        // Binds a position comment: spinner while sending, the page preview with the comment
        // marker, and the comment text with its spans formatted and an edited mark when modified.
        CommentPosition commentPosition = item.getFeed().getPagePositionComment();

        if (commentPosition == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }
        Page2 page = commentPosition.getPage();
        if (holder.sendingProgress != null) {
            if (item.getFeed().isServerFeed()) {
                holder.sendingProgress.setVisibility(View.GONE);
            } else {
                holder.sendingProgress.setVisibility(View.VISIBLE);
            }
        }

        holder.commentPreviewText.setVisibility(View.VISIBLE);
        holder.commentPreviewText.setTag(item);
        showPositionPreview(holder, page, commentPosition);
        String statusText = EntityUtils.getDisplayName(commentPosition);
        if (holder.statusText != null) {
            holder.statusText.setTag(item);
            holder.statusText.setVisibility(View.VISIBLE);
            if (commentPosition.isModified()) {
                SpannableStringBuilder builder = TextSpanUtils.markModified(new SpannableStringBuilder(statusText));
                TextSpanUtils.formatSpans(builder);
                holder.statusText.setText(builder);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(statusText);
                TextSpanUtils.formatSpans(builder);
                holder.statusText.setText(builder);
            }
        }
        bindFavoriteIcon(holder, item);
    }

    private void notifyEmailResourceShare(DecoratedFeed item, Integer dataIndex) {
        // Reports EMAIL_RESOURCE_SHARE with the attachment index as extra.
        if (null != listener && null != item) {
            listener.onAction(ActionType.EMAIL_RESOURCE_SHARE, item, null, dataIndex);
        }
    }

    private void applyDateColor(final DecoratedFeed decoratedFeed, final ChatItemViewHolder holder) {
        if (decoratedFeed == null || holder == null) {
            return;
        }
        // System rows use the system message colour for their text.
        if (holder.nameText != null && dateColor != 0) {
            holder.nameText.setTextColor(dateColor);
        }
    }

    private void bindTodoLabel(final DecoratedFeed item, final ChatItemViewHolder holder, String todo, boolean completed, Context context) {
        if (holder.footerText != null) {
            if (!TextUtils.isEmpty(todo)) {
                todo = todo.replaceAll("\n", "");
                String subString = "[TODOICON] " + todo;
                final SpannableStringBuilder builder = new SpannableStringBuilder(subString);
                builder.setSpan(createBadgeSpan(item, ItemKind.TODO), subString.indexOf("[TODOICON]"),
                        subString.indexOf("[TODOICON]") + "[TODOICON]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (completed) {
                    builder.setSpan(new StrikethroughSpan(), subString.length() - todo.length(), subString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.footerText.setText(builder);
            } else {
                holder.footerText.setText("");
            }
        }

    }

    private void bindSenderAndTime(ChatItemViewHolder holder, DecoratedFeed item) {
        // Binds the name and time line. Email rows use the feed subtitle or the sender email;
        // others the feed's user name. isHidden() rows and rows that continue a group show only
        // the time; a group's first row shows the name, ' - ' and the time.
        Feed feed = item.getFeed();
        long timestamp = feed.getTimestamp();

        //Add username prefix.
        String userName;
        if (item.getType() == 10) {
            userName = item.getFeed().getSubtitle();
            if (TextUtils.isEmpty(userName)) {
                userName = item.getFeed().getSenderEmail();
            }

        } else {
            userName = FeedMessageText.getUserName(feed);
        }

        View actorNameView = holder.actorName;
        if (actorNameView != null) {
            // The width resets to WRAP_CONTENT so a width from another row does not stick.
            ViewGroup.LayoutParams params = actorNameView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.actorName.setLayoutParams(params);
            if (dateColor != 0) {
                holder.actorName.setTimeTextColor(dateColor);
            }

            // items.indexOf scans the list to find this item's position for isGroupStart.
            if (item.isHidden() || !isGroupStart(items.indexOf(item))) {
                holder.actorName.setVisibility(View.VISIBLE);
                holder.actorName.setNameAndTime("", DateTimeUtil.formatFullDateTime(timestamp));
            } else {
                if (chatActorNameTextColor != 0) {
                    holder.actorName.setNameTextColor(chatActorNameTextColor);
                }
                holder.actorName.setVisibility(View.VISIBLE);
                holder.actorName.setNameAndTime(userName, " - " + DateTimeUtil.formatFullDateTime(timestamp));
            }
        }
    }

    private void updateStatusVisibility(final ChatItemViewHolder holder, final Feed feed) {
        // Shows the info icon only for displayable feeds whose first page has page type 20.
        if (holder.infoIcon == null || feed == null) {
            return;
        }

        if (isMessageDisplayable(feed)) {
            final Page2 firstPage = feed.getFirstPage();
            if (firstPage == null) {
                holder.infoIcon.setVisibility(View.GONE);
                return;
            }
            switch (firstPage.getPageType()) {
                case 20:
                    holder.infoIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.infoIcon.setVisibility(View.GONE);
            }
        } else {
            holder.infoIcon.setVisibility(View.GONE);
        }
    }

    private boolean isMessageDisplayable(Feed feed) {
        // The feed types listed here (250, 100 to 102, 270 to 272, 500 to 506, 700 to 703) are not
        // displayable; type 200 is not displayable for access types 5 and 6; every other type is.
        if (feed == null) {
            return false;
        } else {
            switch (feed.getType()) {
                case 250:
                    return false;
                case 100:
                case 101:
                case 102:
                    return false;
                case 270:
                case 271:
                case 272:
                    return false;
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                    return false;
                case 700:
                case 701:
                case 702:
                case 703:
                    return false;

                case 200:
                    int accessType = FeedMessageText.getAccessType(feed);
                    if (5 == accessType
                            || 6 == accessType) {
                        return false;
                    } else {
                        return true;
                    }
                default:
                    return true;
            }
        }
    }

    private void setTextContent(ChatItemViewHolder holder, String formatText, boolean isRead) {
        // Footer text with newlines removed; null or empty text clears it.
        if (holder.footerText != null) {
            if (!TextUtils.isEmpty(formatText)) {
                holder.footerText.setText(formatText.replaceAll("\n", ""));
            } else {
                holder.footerText.setText("");
            }
        }
    }

    private void setFlowTextColor(DecoratedFeed item, AudioViewHolder viewHolder) {
        // Timer colour of the audio card by direction, when an override exists.
        if (item == null || viewHolder == null) {
            return;
        }
        int timerColor;
        if (item.isHidden()) {
            timerColor = mineTextColor;
        } else {
            timerColor = otherTextColor;
        }

        if (timerColor != 0) {
            viewHolder.setTimerColor(timerColor);
        }

    }

    private void applyTextColors(DecoratedFeed item, ChatItemViewHolder holder) {
        // Web link row colours: title and abstract in the text colour, the URL and its links in
        // the description colour.
        if (item == null || holder == null) {
            return;
        }

        int textColor;
        int descriptionColor;
        if (item.isHidden()) {
            textColor = mineTextColor;
            descriptionColor = linkColor;
        } else {
            textColor = otherTextColor;
            descriptionColor = descriptionCount;
        }

        if (holder.emailText != null && textColor != 0) {
            holder.emailText.setTextColor(textColor);
        }

        if (holder.fileNameText != null && textColor != 0) {
            holder.fileNameText.setTextColor(textColor);
        }

        if (holder.ownerText != null && descriptionColor != 0) {
            holder.ownerText.setTextColor(descriptionColor);
            holder.ownerText.setLinkTextColor(descriptionColor);
        }
    }

    private void bindPageImage(ChatItemViewHolder holder, DecoratedFeed item, boolean autoLoad) {
        // Binds the row's preview. With no page it shows a file-type icon in a box 1.2 times the
        // minimum width wide and the minimum width high; with a page it shows a thumbnail sized to
        // the page's aspect ratio within the maximum width, a page count when the file has more
        // than one page, and for large images off Wi-Fi a manual load button.
        Feed feed = item.getFeed();
        ActionItem2 at = feed.getFlow();
        int minWidth = (int) context.getResources().getDimension(R.dimen.page_min_width);
        // Flow to-dos widen the container to the actor-name width plus 40dp, never below
        // page_min_width.
        if (at != null && at.isFlowTodo()) {
            if (holder.contentContainer != null) {
                int textWidth = holder.actorName.getRealWidth() + ToastUtil.dpToPx(context, 40.0F);
                holder.contentContainer.setMinimumWidth(textWidth > minWidth ? textWidth : minWidth);
            }
        } else {
            holder.contentContainer.setMinimumWidth(minWidth);
        }

        if (holder.quoteText != null) {
            holder.quoteText.setVisibility(View.GONE);
        }

        Page2 page = feed.getFirstPage();
        ImageView shareView = holder.shareIcon;
        if (shareView != null) {
            shareView.setVisibility(View.GONE);
        }
        BoardFile file;
        if (item.getType() == 22) {
            file = feed.getOriginalSignatureFile();
        } else {
            file = feed.getFile();
        }

        if (page == null) {//Show file icon instead of page image
            // Example: a page_min_width of 100px gives a 120×100 box.
            holder.contentContainer.setMinimumWidth((int) (minWidth * 1.2));
            holder.contentContainer.setMinimumHeight(minWidth * 1);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setTag(R.id.glide_image_view_tag, "");

            if (holder.thumbnail != null) {
                // set a fixed thumbnail size
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder
                        .thumbnail.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.thumbnail.setLayoutParams(params);
            }

            BinderFileResource res = feed.getResource();
            // Without a file the resource's own file decides the icon; with neither, the default
            // large icon shows.
            if (file == null && res != null) {
                file = res.getResourceFile();
            }

            if (file != null) {
                holder.thumbnail.setImageResource(FileUtils.getFileIconRes(file, true));
            } else {
                holder.thumbnail.setImageResource(R.drawable.file_type_default_large);
            }
        } else {
            holder.contentContainer.setMinimumWidth(minWidth);
            holder.contentContainer.setMinimumHeight(minWidth);
            holder.thumbnail.setVisibility(View.VISIBLE);
            int totalPages = 0;
            if (file != null) {
                totalPages = file.getPageCount();
            }
            if (holder.quoteText != null && totalPages > 1) {
                holder.quoteText.setVisibility(View.VISIBLE);

                holder.quoteText.setText(BinderSdkController.getFormattedString(R.string
                                ._Pages,
                        new Object[]{totalPages}));
            }
            int chatBubbleW, chatBubbleH;
            int pageKeepW, pageKeepH;
            int maxW = context.getResources().getDimensionPixelSize(R.dimen
                    .chat_page_max_width_h);
            // Example with a 300px maximum: a scaled 600×400 page becomes 300 wide and 400 / 600 ×
            // 300 = 200 high; a scaled 200×150 page keeps its size; a zero scaled size gives a
            // 300×300 box.
            float scale_h = BitmapUtils.getPageScale((int) page.getWidth(), (int) page.getHeight());
            pageKeepW = (int) (page.getWidth() * scale_h);
            pageKeepH = (int) (page.getHeight() * scale_h);
            if (pageKeepW != 0 && pageKeepH != 0) {
                if (pageKeepW > maxW || pageKeepH > maxW) {
                    if (pageKeepW > pageKeepH) {
                        chatBubbleW = maxW;
                        chatBubbleH = (int) ((float) page.getHeight() / page.getWidth() * chatBubbleW);
                    } else {
                        chatBubbleH = maxW;
                        chatBubbleW = (int) ((float) page.getWidth() / page.getHeight() * chatBubbleH);
                    }
                } else {
                    chatBubbleW = pageKeepW;
                    chatBubbleH = pageKeepH;
                }
            } else {
                chatBubbleW = chatBubbleH = maxW;
            }

            if (holder.thumbnail != null) {
                // set a fixed thumbnail size, same as page
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder
                        .thumbnail.getLayoutParams();
                params.width = chatBubbleW;
                params.height = chatBubbleH;
                holder.thumbnail.setLayoutParams(params);
            }
            Drawable defaultDrawable = PageUtils.createSizedDrawable(chatBubbleW, chatBubbleH);

            if (autoLoad && page.isImagePage()) {
                // Auto-loading is skipped off Wi-Fi for an image not yet downloaded whose original
                // is larger than 2 × 1024 × 1024 = 2,097,152 bytes; the play button then carries
                // the page and thumbnail tags that onClick's iv_video_play_btn branch reads.
                if (!AppUiUtils.isWifiConnected() && !page.isDownloaded()
                        && page.getOriginalResource() != null
                        && page.getOriginalResource().getSize() > 2 * 1024 * 1024) {
                    if (shareView != null) {
                        shareView.setVisibility(View.VISIBLE);
                        holder.shareIcon.setTag(R.id.tag_key_1, page);
                        holder.shareIcon.setTag(R.id.tag_key_2, holder.thumbnail);
                    }
                } else {
                    if (shareView != null) {
                        shareView.setVisibility(View.GONE);
                    }
                    PageUtils.loadThumbnail(page, holder.thumbnail, defaultDrawable);
                }
            } else {
                // Pages that are not images, or calls without auto-loading, go through Glide at
                // the computed size.
                GlideImageHelper.loadPageThumbnail(page, holder.thumbnail, chatBubbleW,
                        chatBubbleH);
            }
        }
    }

    private void showPositionPreview(ChatItemViewHolder holder, final Page2 page,
                                     final CommentPosition position) {
        // Draws the page with the comment marker at the position's coordinates and index: pages
        // without a thumbnail URL render from a local drawable, the others from the URL, both
        // posted to the preview view after this bind.
        if (page == null || page.isDeleted()) {//null or gone
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }
        String text = page.getThumbnailUrl();
        if (TextUtils.isEmpty(text)) {
            // local page
            holder.commentPreviewText.post(new Runnable() {
                @Override
                public void run() {
                    Drawable thumnail = PageUtils.createThumbnailDrawable(page);
                    holder.commentPreviewText.showPositionComment(AppUiUtils
                            .drawableToBitmap(thumnail), position.getCommentIndex(), (int) page
                            .getWidth(), (int) page.getHeight(), position.getX(), position.getY(), page.getRotate());
                }
            });
        } else {
            // server page
            holder.commentPreviewText.post(new Runnable() {
                @Override
                public void run() {
                    holder.commentPreviewText.showUrlPreview(text, position.getCommentIndex(), (int) page
                            .getWidth(), (int) page.getHeight(), position.getX(), position.getY(), page.getRotate());
                }
            });
        }
    }

    private void bindPositionPreview(ChatItemViewHolder holder, Page2 page,
                                     CommentPosition position, DecoratedFeed item) {
        // Shows the position preview in place of the reply container.
        ImageView shareIcon = holder.shareIcon;
        if (shareIcon != null) {
            shareIcon.setVisibility(View.GONE);
        }

        holder.commentPreviewText.setVisibility(View.VISIBLE);
        holder.contentContainer.setVisibility(View.GONE);
        holder.commentPreviewText.setTag(item);
        showPositionPreview(holder, page, position);
    }

    private void bindReplyThumbnail(ChatItemViewHolder holder, BoardFile file, Page2 page, boolean
            allowLoadPreview) {
        // Sizes and loads the reply thumbnail. No page hides the preview and subtitle; a web page
        // without thumbnail shows the link icon at wrap size; otherwise the page is scaled by
        // getChatReplyScale, with the reply maximum size as fallback and the container at least
        // chat_reply_page_min_size on each side.
        ImageView shareIcon = holder.shareIcon;
        if (shareIcon != null) {
            shareIcon.setVisibility(View.GONE);
        }

        if (holder.contentContainer != null) {
            holder.contentContainer.setVisibility(View.VISIBLE);
        }

        if (page == null) {
            if (holder.contentContainer != null) {
                holder.contentContainer.setVisibility(View.GONE);
            }
            holder.thumbnail.setVisibility(View.GONE);
            holder.thumbnail.setTag(R.id.glide_image_view_tag, "");

            if (holder.subtitleText != null) {
                holder.subtitleText.setVisibility(View.GONE);
            }

            return;
        } else if (page.getPageType() == 60 && !page.hasThumbnail()) {
            // web page without thumbnail: show the default web link icon, wrapping the content
            ViewGroup.LayoutParams layout = holder.contentContainer.getLayoutParams();
            layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.contentContainer.setLayoutParams(layout);
            holder.thumbnail.setImageResource(R.drawable.weblink);
            holder.thumbnail.setTag(R.id.glide_image_view_tag, "");
            return;
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
        }

        int chatBubbleW, chatBubbleH;
        int maxW, maxH;
        int pageKeepW, pageKeepH;
        float scale_h = BitmapUtils.getChatReplyScale((int) page.getWidth(), (int) page.getHeight());
        pageKeepW = (int) (page.getWidth() * scale_h);
        pageKeepH = (int) (page.getHeight() * scale_h);
        if (pageKeepW != 0 && pageKeepH != 0) {
            chatBubbleW = pageKeepW;
            chatBubbleH = pageKeepH;
        } else {
            maxW = context.getResources().getDimensionPixelSize(R.dimen
                    .chat_reply_page_max_width_s);
            maxH = context.getResources().getDimensionPixelSize(R.dimen
                    .chat_reply_page_max_height_s);
            chatBubbleW = maxW;
            chatBubbleH = maxH;
        }

        if (holder.contentContainer != null) {
            //show min size to avoid thumbnail scale.
            int minSize = context.getResources().getDimensionPixelSize(R.dimen
                    .chat_reply_page_min_size);
            ViewGroup.LayoutParams layout = holder.contentContainer.getLayoutParams();
            // Example with a 48px minimum: a 30×60 thumbnail gets a 48×60 container.
            layout.width = chatBubbleW < minSize ? minSize : chatBubbleW;
            layout.height = chatBubbleH < minSize ? minSize : chatBubbleH;
            holder.contentContainer.setLayoutParams(layout);
        }

        Drawable defaultDrawable = PageUtils.createSizedDrawable(chatBubbleW, chatBubbleH);

        if (allowLoadPreview && page.isImagePage()) {
            if (!AppUiUtils.isWifiConnected() && !page.isDownloaded()
                    && page.getOriginalResource() != null
                    && page.getOriginalResource().getSize() > 2 * 1024 * 1024) {
                if (shareIcon != null) {
                    shareIcon.setVisibility(View.VISIBLE);
                    holder.shareIcon.setTag(R.id.tag_key_1, page);
                    holder.shareIcon.setTag(R.id.tag_key_2, holder.thumbnail);
                }
            } else {
                if (shareIcon != null) {
                    shareIcon.setVisibility(View.GONE);
                }
                PageUtils.loadThumbnail(page, holder.thumbnail, defaultDrawable);
            }
        } else {
            GlideImageHelper.loadPageThumbnail(page, holder.thumbnail, chatBubbleW, chatBubbleH);
        }
    }

    private void bindDateSeparator(ChatItemViewHolder holder, final int pos, Feed feed) {
        // Nothing changes when the row has no separator view or showTimeFlags has no entry for
        // this position, for example before updateShowTimeFlags has run.
        if (holder.timerStampText == null || pos >= showTimeFlags.size()) {
            return;
        }

        if (dateColor != 0) {
            holder.timerStampText.setTextColor(dateColor);
        }

        boolean showTitme = showTimeFlags.get(pos);
        if (showTitme) {
            long timestamp = feed.getTimestamp();

            // The separator shows the feed's time relative to now.
            holder.timerStampText.setText(DateTimeUtil.formatRelativeTime(timestamp));
            holder.timerStampText.setVisibility(View.VISIBLE);
        } else {
            holder.timerStampText.setVisibility(View.GONE);
        }
    }

    // apply view color
    private void applyViewTextColor(DecoratedFeed item, View view) {
        // Direction text colour for a rich text or plain text view; FlexibleRichTextView is
        // checked first so its own setTextColor is used.
        if (item != null && view != null) {
            int textColor;
            if (item.isHidden()) {
                textColor = mineTextColor;
            } else {
                textColor = otherTextColor;
            }
            if (view instanceof FlexibleRichTextView) {
                if (textColor != 0) {
                    ((FlexibleRichTextView) view).setTextColor(textColor);
                }
            } else if (view instanceof TextView) {
                if (textColor != 0) {
                    ((TextView) view).setTextColor(textColor);
                }
            }
        }
    }

    void bindVCardInfo(final ChatItemViewHolder holder, final DecoratedFeed item, VCard
            vcard) {
        // Fills a contact card from a parsed VCard. A null card, or any exception while reading
        // it, turns the item into type 8 (a plain file row) and redraws the list, posted to the
        // name view. Otherwise it stores the card on the item and on the save button, shows the
        // formatted name, and shows the first photo as avatar or initials built from the given and
        // family names.
        if (vcard == null) {
            if (holder.meetTitleText != null) {
                holder.meetTitleText.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        item.type = 8;
                        notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        try {
            String title = "";
            String given = "";
            String family = "";

            if (holder.meetTimeText != null) {
                holder.meetTimeText.setTag(R.id.tag_key_2, vcard);
            }
            item.setVCard(vcard);
            SimpleProperty vProp = vcard.getFormattedName();
            if (vProp != null) {
                title = (String) vProp.getValue();
            }

            StructuredName nameInfo = vcard.getStructuredName();
            if (nameInfo != null) {
                given = nameInfo.getGiven();
                family = nameInfo.getFamily();
            }

            List<Photo> pList = vcard.getPhotos();
            if (pList != null && !pList.isEmpty()) {
                byte[] feedImage = pList.get(0).getData();
                if (holder.actorAvatar != null) {
                    holder.actorAvatar.setVisibility(View.VISIBLE);
                    holder.actorAvatar.setAvatarData(feedImage, NameUtils.buildName(given, family));
                }
            } else {
                if (holder.actorAvatar != null) {
                    holder.actorAvatar.setVisibility(View.VISIBLE);
                    holder.actorAvatar.showAvatar(null, NameUtils.buildName(given, family));
                }
            }
            if (holder.meetTitleText != null) {
                holder.meetTitleText.setText(title);
                holder.meetTitleText.setVisibility(View.VISIBLE);
            }

            if (holder.uploadProgress != null) {
                holder.uploadProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (holder.meetTitleText != null) {
                holder.meetTitleText.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        item.type = 8;
                        notifyDataSetChanged();
                    }
                });
            }
        }

    }

    private Bitmap placeholderBitmap;

    private Bitmap overlayBitmap;

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        // Creates the row for the item at this position. The layout comes from the item's type and
        // isHidden(); each case fills the holder fields its layout has, wires taps to this
        // adapter, and keeps the info container's background as the bubble drawable. The holder
        // and that drawable are stored as tags for bindView.
        DecoratedFeed feed = getItem(position);
        ChatItemViewHolder holder = new ChatItemViewHolder();
        View view = null;
        GradientDrawable gd = null;

        // the row layout is chosen by the item's own type, not by the type argument
        int itemType = feed.getType();
        switch (itemType) {
            case 0://audio note
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                // The play button reaches onClick's iv_play_btn branch, which reports AUDIO.
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.flowCard = new AudioViewHolder(view);
                bindFeedViews(feed, holder, view);
                setFlowTextColor(feed, holder.flowCard);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            case 1://text
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                holder.richTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                // Rich text rows cap their width at chat_message_max_width and start in the
                // default chat text colour.
                holder.richTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.richTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.richTextView.setButtonStyle(201);
                FlexibleRichTextView.OnViewClickListener callback = new FlexibleRichTextView.OnViewClickListener() {

                    @Override
                    public void onElementClick(BBCodeElement element) {
                    }

                    @Override
                    public void onImageClick(ImageView iv) {
                        ViewUtils.openImageLink(ChatFeedAdapter2.this.getContext(), iv);
                    }

                    @Override
                    public void onButtonClick(View v) {
                        // The callbacks read the item from the rich text view's tag, which
                        // bindTitle sets on each bind.
                        DecoratedFeed feed = (DecoratedFeed) holder.richTextView.getTag();
                        if (listener != null && null != feed)
                            listener.onAction(ActionType.MXBUTTON, feed, v, 0);
                    }

                    @Override
                    public void onContentClick(View v) {
                        // Content taps skip system feed types and non-actionable items, then
                        // report FLOW_SHOW_KEYBOARD.
                        DecoratedFeed data = (DecoratedFeed) holder.richTextView.getTag();
                        if (data == null)
                            return;
                        if (ConversationUtils.isSystemType(data.getFeed().getType()))
                            return;
                        if (!data.isActionable())
                            return;

                        ActionType action = ActionType.FLOW_SHOW_KEYBOARD;
                        if (listener != null) {
                            listener.onAction(action, data, v, null);
                        }
                    }

                    @Override
                    public boolean onContentLongClick(View v) {
                        if (listener != null) {
                            listener.onAction(ActionType.CONTAINER_LONG, feed, holder.richTextView, null);
                        }
                        return true;
                    }

                };
                // Listeners are attached before applyViewTextColor runs, so content rendered during
                // binding already has click and long-click handling.
                holder.richTextView.setNeedHighLightMentionMe(false);
                holder.richTextView.setLinkClickable(true);
                holder.richTextView.setOnViewClickListener(callback);
                holder.richTextView.setOnLongClickListener(this);
                holder.richTextView.setImgClickable(true);

                // Text content is bound before bindFeedViews and bindViews; the audio and
                // picture rows call bindFeedViews first.
                applyViewTextColor(feed, holder.richTextView);
                bindFeedViews(feed, holder, view);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            case 13:
                // Type 13 is a bare progress bar: no holder views are set and no bubble drawable
                // is stored.
                view = new ProgressBar(context);
                break;
            case 2://flow is replying to this chat
            case 24:
            case 25:
            case 31:
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
                // Reply rows wire the thumbnail, title, attachment and position preview to both
                // click handlers.
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_reply_base_object_pic_src);
                holder.thumbnail.setOnClickListener(this);
                holder.thumbnail.setOnLongClickListener(this);
                holder.footerText = (TextView) view.findViewById(R.id.tv_reply_title);
                holder.footerText.setOnClickListener(this);
                holder.footerText.setOnLongClickListener(this);
                holder.timeAgoText = (TextView) view.findViewById(R.id.tv_re);
                holder.statusText = (TextView) view.findViewById(R.id.tv_comment);
                holder.subtitleText = (TextView) view.findViewById(R.id.tv_base_object_owner);
                holder.attachmentLayout = (LinearLayout) view.findViewById(R.id.layout_audio);
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.attachmentContainer = (ViewGroup) view.findViewById(R.id.layout_flow_attachment);
                holder.attachmentContainer.setOnClickListener(this);
                holder.attachmentContainer.setOnLongClickListener(this);
                holder.attachmentNameText = (TextView) view.findViewById(R.id.tv_attachment_name);
                holder.editedText = (TextView) view.findViewById(R.id.tv_delete_info);
                holder.brandedAvatar = (BrandingStateImageView) view.findViewById(R.id.iv_attachment_indicator);
                holder.flowCard = new AudioViewHolder(view);
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.commentPreviewText = (PositionCommentPreview) view.findViewById(R.id.iv_position_reply);
                holder.commentPreviewText.setOnClickListener(this);
                holder.commentPreviewText.setOnLongClickListener(this);
                // applyTextColors2 colours the reply views before bindViews looks up the shared
                // views.
                applyTextColors2(feed, holder);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                if (null != holder.statusText) {
                    holder.statusText.setOnClickListener(this);
                    holder.statusText.setOnLongClickListener(this);
                }
                break;
            case 3://system message
            case 20:
            case 21:
            case 23:
                view = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_text_info);
                // System info rows hold only the text and separator views and take the system
                // colour when created.
                holder.timerStampText = (TextView) view.findViewById(R.id.tv_timer_stamp);
                applyDateColor(feed, holder);
                break;
            case 5://picture
            case 8:
            case 12:
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                // Picture rows: the play button doubles as the manual load button for large
                // images, and the cancel button stops an upload.
                holder.loadingProgress = (ProgressBar) view.findViewById(R.id.pb_uploading);
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.thumbnail.setOnClickListener(this);
                holder.thumbnail.setOnLongClickListener(this);
                holder.shareIcon = (ImageView) view.findViewById(R.id.iv_video_play_btn);
                holder.shareIcon.setOnClickListener(this);
                holder.cancelView = (ImageView) view.findViewById(R.id.iv_cancel);
                if (null != holder.cancelView) {
                    holder.cancelView.setOnClickListener(this);
                }
                holder.emailText = (TextView) view.findViewById(R.id.tv_title);
                holder.quoteText = (TextView) view.findViewById(R.id.tv_page_count);
                // The page count label is drawn at 60 percent opacity.
                holder.quoteText.setAlpha(0.6f);
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                bindFeedViews(feed, holder, view);
                applyBadgeColors(feed, holder);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            case 6://annotation
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from, null);
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.emailText = (TextView) view.findViewById(R.id.tv_annotation_title);
                holder.emailText.setOnClickListener(this);
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                // The annotation title is bound through applyViewTextColor, not bindFeedViews.
                applyViewTextColor(feed, holder.emailText);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            case 7://web link
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from, null);
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.thumbnail.setOnClickListener(this);
                holder.thumbnail.setOnLongClickListener(this);
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.emailText = (TextView) view.findViewById(R.id.tv_weblink_title);
                holder.fileNameText = (TextView) view.findViewById(R.id.tv_weblink_abstract);
                holder.ownerText = (TextView) view.findViewById(R.id.tv_weblink_url);
                bindFeedViews(feed, holder, view);
                applyTextColors(feed, holder);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            case 9: {//Meet
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                // The meet row looks up common views before bindFeedViews runs, the reverse of most
                // other rows.
                holder.nameText = (TextView) view.findViewById(R.id.tv_text_info);
                holder.emailText = (TextView) view.findViewById(R.id.tv_meet_topic);
                holder.fileNameText = (TextView) view.findViewById(R.id.tv_operation_info);
                holder.actionButton = (BrandingStateButton) view.findViewById(R.id.btn_action);
                // The join button reports JOIN_MEET and the recording layout PLAY_MEET_RECORDING
                // through onClick.
                holder.actionButton.setOnClickListener(this);
                holder.durationText = (TextView) view.findViewById(R.id.tv_repeat);
                holder.commentPreview = (TextView) view.findViewById(R.id.tv_scheduled_time);
                holder.bubbleContainer = (ViewGroup) view.findViewById(R.id.layout_meet_info);
                holder.fileContainer = (ViewGroup) view.findViewById(R.id.layout_join_meet);
                holder.playIcon = (ImageView) view.findViewById(R.id.miv_indicator);
                holder.spanContainer = (LinearLayout) view.findViewById(R.id.btn_play_layout);
                holder.spanContainer.setOnClickListener(this);
                holder.thumbnailContainer = (ViewGroup) view.findViewById(R.id.layout_meet_sub_info);
                holder.pageNumberText = (TextView) view.findViewById(R.id.tv_record_title);
                holder.countText = (TextView) view.findViewById(R.id.tv_meet_cancel_info);
                holder.spacer = (Space) view.findViewById(R.id.space);
                bindViews(holder, view);
                bindFeedViews(feed, holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            }
            case 10://email
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_email_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_email);
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.thumbnail.setOnClickListener(this);
                holder.thumbnail.setOnLongClickListener(this);
                holder.brandedImage = (BrandingStateImageView) view.findViewById(R.id.email_indicator);
                // One-element array holding the divider shown above the attachment list.
                holder.attachmentViews = new View[1];
                holder.attachmentViews[0] = view.findViewById(R.id.attachment_divider);
                holder.attachmentContainer = (LinearLayout) view.findViewById(R.id.layout_attachment_container);
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                bindFeedViews(feed, holder, view);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            case 11://To-do-List
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                holder.versionText = (TextView) view.findViewById(R.id.tv_todo_title);
                holder.brandedBadge = (BrandingStateImageView) view.findViewById(R.id.iv_todo_checkbox);
                bindFeedViews(feed, holder, view);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            // The chat-beginning header has no to/from variant. It does not call bindViews,
            // so layoutInfoContainer stays unset and gd stays null.
            case 14: {//Binder chat beginning
                view = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.dueText = (TextView) view.findViewById(R.id.tv_binder_topic);
                holder.signatureText = (TextView) view.findViewById(R.id.tv_description);
                holder.pageText = (TextView) view.findViewById(R.id.tv_add_members);
                holder.headerText = (TextView) view.findViewById(R.id.tv_member_count);
                holder.pageText.setOnClickListener(this);
                holder.signatureText.setOnClickListener(this);
                holder.dividerView = view.findViewById(R.id.separator);
                holder.footerContainer = (ViewGroup) view.findViewById(R.id.rootView);
                break;
            }
            case 15://position based comment
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_position_comment_from, null);
                holder.statusText = (TextView) view.findViewById(R.id.tv_comment);
                holder.commentPreviewText = (PositionCommentPreview) view.findViewById(R.id.iv_position_base);
                holder.commentPreviewText.setOnClickListener(this);
                holder.commentPreviewText.setOnLongClickListener(this);
                bindFeedViews(feed, holder, view);
                // Position comments are bound once here already, before bindView binds them again.
                bindPositionComment(holder, feed);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                if (null != holder.statusText) {
                    holder.statusText.setOnClickListener(this);
                    holder.statusText.setOnLongClickListener(this);
                }
                break;
            case 16://unread line
                // Unread divider row with no holder views.
                view = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line, null);
                break;
            case 17://a message pin
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);
                holder.dateText = (TextView) view.findViewById(R.id.tv_all_pinned_items);
                holder.dateText.setOnClickListener(this);
                holder.commentCountText = (TextView) view.findViewById(R.id.tv_pin_title);
                holder.replyCountText = (TextView) view.findViewById(R.id.tv_pin_subtitle);
                holder.ratingText = (TextView) view.findViewById(R.id.tv_pin_content);
                holder.replyContainer = (ViewGroup) view.findViewById(R.id.layout_audio_content);
                holder.reactionContainer = (ViewGroup) view.findViewById(R.id.pic_container);
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_pic_src);
                // The pin row's play button is stored as meetIcon and reports AUDIO through
                // iv_play_btn.
                holder.meetIcon = (ImageView) view.findViewById(R.id.iv_play_btn);
                holder.meetIcon.setOnClickListener(this);
                holder.nameText = (TextView) view.findViewById(R.id.tv_timer_conter);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
                holder.flowCard = new AudioViewHolder(view);
                bindViews(holder, view);
                break;
            case 18:
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_text_info);
                applyViewTextColor(feed, holder.nameText);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            case 19://uc call log
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_uc_call_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_uc_call_from, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_text_info);
                bindViews(holder, view);
                bindDecorations(feed, holder);
                // Unlike the other rows, layoutInfoContainer is read here without a null check, so
                // the call-log layouts must supply that view through bindViews.
                gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                break;
            case 22://sign
            case 26:
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                holder.emailText = (TextView) view.findViewById(R.id.tv_title);
                bindFeedViews(feed, holder, view);
                applyViewTextColor(feed, holder.emailText);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            case 28://VCF
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_vcf_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_vcf_from, null);
                holder.actorAvatar = (MXAvatarImageView) view.findViewById(R.id.vcf_avatar);
                holder.meetTitleText = (TextView) view.findViewById(R.id.vcf_name);
                // The save button, stored as meetTimeText, reaches onClick's tv_save branch.
                holder.meetTimeText = (TextView) view.findViewById(R.id.tv_save);
                if (null != holder.meetTimeText) {
                    holder.meetTimeText.setOnClickListener(this);
                }
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.uploadProgress = (ProgressBar) view.findViewById(R.id.progress);
                bindFeedViews(feed, holder, view);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            case 29://Transaction
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_transaction_from, null);
                holder.richTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.richTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.richTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                holder.richTextView.setButtonStyle(201);
                FlexibleRichTextView.OnViewClickListener transactionCallback = new FlexibleRichTextView.OnViewClickListener() {

                    @Override
                    public void onButtonClick(View v) {
                        DecoratedFeed feed = (DecoratedFeed) holder.richTextView.getTag();
                        if (listener != null && null != feed)
                            listener.onAction(ActionType.MXBUTTON, feed, v, 0);
                    }

                    @Override
                    public void onContentClick(View v) {
                        DecoratedFeed feed = (DecoratedFeed) holder.richTextView.getTag();
                        if (null != feed && !feed.isActionable())
                            return;
                        ActionType action = ActionType.FLOW;
                        if (listener != null && feed != null && action != null) {
                            listener.onAction(action, feed, v, null);
                        }
                    }

                    @Override
                    public boolean onContentLongClick(View v) {
                        if (listener != null) {
                            listener.onAction(ActionType.CONTAINER_LONG, feed, holder.richTextView, null);
                        }
                        return true;
                    }

                    @Override
                    public void onImageClick(ImageView iv) {
                        ViewUtils.openImageLink(ChatFeedAdapter2.this.getContext(), iv);
                    }

                    @Override
                    public void onElementClick(BBCodeElement element) {
                    }
                };
                holder.richTextView.setNeedHighLightMentionMe(false);
                holder.richTextView.setLinkClickable(true);
                holder.richTextView.setOnViewClickListener(transactionCallback);
                holder.richTextView.setOnLongClickListener(this);
                holder.richTextView.setImgClickable(true);

                applyViewTextColor(feed, holder.richTextView);

                holder.emailText = (TextView) view.findViewById(R.id.tv_title);
                holder.fileNameText = (TextView) view.findViewById(R.id.tv_subtitle);
                holder.expiryDateText = (TextView) view.findViewById(R.id.tv_expiry_date);

                holder.retryButton = (Button) view.findViewById(R.id.btn_review);
                holder.retryButton.setOnClickListener(this);

                holder.transactionProgress = (TransactionProgressView) view.findViewById(R.id.transaction_progress);
                holder.transactionAmountText = (TextView) view.findViewById(R.id.tv_info_1);
                holder.transactionNoteText = (TextView) view.findViewById(R.id.tv_info_2);
                holder.signatureLayout = (LinearLayout) view.findViewById(R.id.layout_card);
                holder.checkmarkIcon = (ImageView) view.findViewById(R.id.iv_progress);
                // transactionProgressView and transactionStatusIcon point at the same views as
                // transactionProgress and checkmarkIcon, so bindTransactionStatus and
                // bindTransactionItem drive the same widgets.
                holder.transactionProgressView = holder.transactionProgress;
                holder.transactionStatusIcon = holder.checkmarkIcon;
                holder.signatureLayout = (LinearLayout) view.findViewById(R.id.layout_card);
                holder.transactionStatusView = (TransactionStatusView2) view.findViewById(R.id.tran_status);
                bindFeedViews(feed, holder, view);
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                }
                break;
            case 30://missed meeting or call
                // Instant meets use the missed-call layout, others the missed-meet layout.
                if (isMissedCall(feed)) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.overlayView = view.findViewById(R.id.layout_missed_call);
                holder.shareText = (TextView) view.findViewById(R.id.tv_missed_call);
                bindViews(holder, view);
                break;
            default:
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                // Unknown types get a plain rich text row that only reacts to long presses.
                holder.richTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.richTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.richTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                bindViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
        }
        // tag_key_1 carries the bubble drawable, which may be null, and tag_key_2 the holder;
        // bindView reads both.
        view.setTag(R.id.tag_key_1, gd);
        view.setTag(R.id.tag_key_2, holder);
        ImageRecycler.registerView(this, view);
        return view;
    }

    private static final String FILTER_CHAT = "chat";

    private BitmapDrawable quoteFromDrawable;

    private BitmapDrawable quoteToDrawable;

    private BitmapDrawable fileFromDrawable;

    private BitmapDrawable fileToDrawable;

    private BitmapDrawable meetFromDrawable;

    private BitmapDrawable meetToDrawable;

    private BitmapDrawable todoFromDrawable;

    private BitmapDrawable todoToDrawable;

    private BitmapDrawable transactionFromDrawable;

    private BitmapDrawable transactionToDrawable;

    private int outgoingIconColor = 0;

    private int outgoingQuoteColor = 0;

    private int outgoingAccentColor = 0;

    private int incomingIconColor = 0;

    private int incomingQuoteColor = 0;

    private int incomingAccentColor = 0;

    private int neutralIconColor = 0;

    private void bindViews(ChatItemViewHolder holder, View convertView) {
        // Looks up the views most layouts share; a layout without one leaves that field null. The
        // avatar gets border width 2, a grey border and both click handlers, and the read-status
        // icon reports through onClick.
        holder.externalIndicator = (ImageView) convertView.findViewById(R.id.external_indicator);
        holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_chat_sending);
        holder.layoutInfoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);

        holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
        holder.avatarView = holder.avatar;
        if (holder.avatar != null) {
            holder.avatar.setBorderWidth(2);
            holder.avatar.setAvatarBorderColor(getContext().getResources().getColor(R.color.mxGrey04));
            holder.avatar.setOnClickListener(this);
            holder.avatar.setOnLongClickListener(this);
        }


        holder.timerStampText = (TextView) convertView.findViewById(R.id.tv_timer_stamp);
        holder.actorName = (NameAndTimeTextView) convertView.findViewById(R.id.tv_actor_name);

        holder.readStatusIcon = (ImageView) convertView.findViewById(R.id.iv_read_status);
        if (holder.readStatusIcon != null) {
            holder.readStatusIcon.setOnClickListener(this);
        }

        holder.bookmarkIcon = (ImageView) convertView.findViewById(R.id.iv_chat_bookmark);
    }

    private void bindFeedViews(DecoratedFeed decoratedFeed, ChatItemViewHolder holder, View convertView) {
        // Looks up the four task icons and tints them at once with the direction colour filter.
        holder.priorityIcon = (ImageView) convertView.findViewById(R.id.ic_chat_feed_priority);
        holder.dueDateIcon = (ImageView) convertView.findViewById(R.id.ic_chat_feed_due_date);
        holder.assigneeIcon = (ImageView) convertView.findViewById(R.id.ic_chat_feed_assignee);
        holder.checklistIcon = (ImageView) convertView.findViewById(R.id.ic_chat_feed_checklist);
        applyIconColorFilter(decoratedFeed, holder);
    }

    /**
     * Adds one item at the end of the list.
     */
    protected void addItem(DecoratedFeed feed) {
        // Appends through addItems with a one-element list.
        addItems(Collections.singletonList(feed));
    }

    /**
     * Inserts one item at the given position of the list.
     */
    protected void insertItem(DecoratedFeed feed, int position) {
        // Inserts into the base class's full list under the lock on items, then reapplies the
        // current search text so the shown list is rebuilt.
        synchronized (items) {
            allItems.add(position, feed);
        }
        filter(searchText);
    }

    public DecoratedFeed getNextItem(DecoratedFeed feed) {
        // Finds the item by identity, not equals, and returns the one after it; null when it is
        // last or absent. Takes time linear in the item count.
        int i = 0;
        int count = getCount();
        DecoratedFeed result = null;
        while (i < count) {
            DecoratedFeed item = getItem(i);
            if (feed == item) {
                if (i != count - 1) {
                    result = getItem(i + 1);
                }
                break;
            }
            ++i;
        }
        return result;
    }

    private void clearHolder(ChatItemViewHolder holder) {
        // Removes the attachment rows and hides the divider.
        if (holder != null && holder.attachmentContainer != null) {
            holder.attachmentContainer.removeAllViews();
        }
        if (holder != null && holder.attachmentViews != null && holder.attachmentViews.length > 0) {
            holder.attachmentViews[0].setVisibility(View.GONE);
        }
    }

    private void addAttachmentRow(ViewGroup container, BinderFileResource attachment, DecoratedFeed feed, int position) {
        // Inflates one attachment row in the direction variant. Tapping the name reports
        // EMAIL_RESOURCE and tapping share EMAIL_RESOURCE_SHARE, both with this position as extra.
        // Share hides when AppConfig disables file sharing or a ChatConfig disables it for this
        // chat.
        View newView;
        if (feed.isHidden()) {
            newView = View.inflate(container.getContext(), R.layout.row_attachment_to, null);
        } else {
            newView = View.inflate(container.getContext(), R.layout.row_attachment_from, null);
        }

        if (newView != null) {
            TextView attachmentName = (TextView) newView.findViewById(R.id.tv_attachment_name);
            if (attachmentName != null) {
                attachmentName.setText(attachment.getName());
                attachmentName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fireAttachmentAction(feed, position);
                    }
                });
            }
            ImageView shareView = (ImageView) newView.findViewById(R.id.iv_attachment_share);
            if (shareView != null) {
                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyEmailResourceShare(feed, position);
                    }
                });
                boolean isUserSharingFiles = AppConfig.getInstance().isFileSharingEnabled();
                if (chatConfig != null) {
                    // Example: AppConfig on and ChatConfig off gives false, so the share button
                    // hides.
                    isUserSharingFiles = isUserSharingFiles && chatConfig.isShareFileEnabled();
                }
                if (!isUserSharingFiles) {
                    shareView.setVisibility(View.GONE);
                }
            }
            container.addView(newView);
        }
    }

    protected void fireAttachmentAction(DecoratedFeed feed, Integer position) {
        if (listener != null && feed != null) {
            listener.onAction(ActionType.EMAIL_RESOURCE, feed, null, position);
        }
    }

    /**
     * Builds the small badge shown in front of a feed's text, tinted by feed type and direction.
     */
    private ImageSpan createBadgeSpan(DecoratedFeed feed, ItemKind kind) {
        // Picks a tint colour by item type and direction, then returns an ImageSpan on the cached
        // badge drawable for the kind and direction, creating it on first use. Every span of one
        // kind and direction shares that drawable, so setting its colour filter here also re-tints
        // badges already shown with it. A 0 colour leaves the filter as it was.
        int color;
        switch (feed.getType()) {
            case 2:
            case 24:
            case 25:
                if (kind == ItemKind.QUOTE) {
                    color = feed.isHidden() ? outgoingQuoteColor : incomingQuoteColor;
                } else {
                    color = feed.isHidden() ? outgoingIconColor : incomingIconColor;
                }
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                // System rows use one neutral colour in both directions.
                color = neutralIconColor;
                break;
            default:
                color = feed.isHidden() ? outgoingIconColor : incomingIconColor;
                break;
        }

        int alignment = ImageSpan.ALIGN_BASELINE;
        BitmapDrawable drawable;
        switch (kind) {
            case QUOTE:
                if (feed.isHidden()) {
                    if (quoteToDrawable == null) {
                        quoteToDrawable = loadDrawable(R.drawable.ic_quote_badge);
                    }
                    if (color != 0) {
                        quoteToDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    drawable = quoteToDrawable;
                } else {
                    if (quoteFromDrawable == null) {
                        quoteFromDrawable = loadDrawable(R.drawable.ic_quote_badge);
                    }
                    if (color != 0) {
                        quoteFromDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    drawable = quoteFromDrawable;
                }
                // Quote badges align to the bottom of the line; all other kinds to the baseline.
                alignment = ImageSpan.ALIGN_BOTTOM;
                break;
            case FILE: {
                Feed binderFeed = feed.getFeed();
                SignatureFile signatureFile = binderFeed.getFeedSignatureFile();
                // Signature files in this state always use the branding tint, not a cached badge
                if (binderFeed.getType() == 1200 && signatureFile != null && signatureFile.getStatus() == 30
                        && !binderFeed.isCompleted()) {
                    drawable = loadDrawable(R.drawable.ic_chat_file);
                    drawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                    break;
                }
                if (feed.isHidden()) {
                    if (fileToDrawable == null) {
                        fileToDrawable = loadDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        fileToDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    drawable = fileToDrawable;
                    break;
                }
                if (fileFromDrawable == null) {
                    fileFromDrawable = loadDrawable(R.drawable.ic_chat_file);
                }
                if (color != 0) {
                    fileFromDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                }
                drawable = fileFromDrawable;
                break;
            }
            case MEET:
                if (feed.isHidden()) {
                    if (meetToDrawable == null) {
                        meetToDrawable = loadDrawable(R.drawable.ic_chat_meet);
                    }
                    if (color != 0) {
                        meetToDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    drawable = meetToDrawable;
                    break;
                }
                if (meetFromDrawable == null) {
                    meetFromDrawable = loadDrawable(R.drawable.ic_chat_meet);
                }
                if (color != 0) {
                    meetFromDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                }
                drawable = meetFromDrawable;
                break;
            case TODO:
                if (feed.isHidden()) {
                    if (todoToDrawable == null) {
                        todoToDrawable = loadDrawable(R.drawable.ic_chat_to_do);
                    }
                    if (color != 0) {
                        todoToDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    drawable = todoToDrawable;
                    break;
                }
                if (todoFromDrawable == null) {
                    todoFromDrawable = loadDrawable(R.drawable.ic_chat_to_do);
                }
                if (color != 0) {
                    todoFromDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                }
                drawable = todoFromDrawable;
                break;
            case TRANSACTION:
                if (feed.isHidden()) {
                    if (transactionToDrawable == null) {
                        transactionToDrawable = loadDrawable(R.drawable.ic_chat_file);
                    }
                    if (color != 0) {
                        transactionToDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                    }
                    drawable = transactionToDrawable;
                    break;
                }
                if (transactionFromDrawable == null) {
                    transactionFromDrawable = loadDrawable(R.drawable.ic_chat_file);
                }
                if (color != 0) {
                    transactionFromDrawable.setColorFilter(new LightingColorFilter(0xFF000000, color));
                }
                drawable = transactionFromDrawable;
                break;
            default:
                drawable = null;
                break;
        }
        // Null only for a kind with no case above.
        if (drawable == null) {
            return null;
        }
        return new ImageSpan(drawable, alignment);
    }

    private BitmapDrawable loadDrawable(int resId) {
        // Decodes the resource into a bitmap and sets bounds to its intrinsic size, clamping
        // negative sizes to 0; an ImageSpan draws its drawable at the size of those bounds.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), resId));
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, intrinsicWidth <= 0 ? 0 : intrinsicWidth, intrinsicHeight <= 0 ? 0 : intrinsicHeight);
        return drawable;
    }

    public void onBinderEvent(BinderEvent event) {
        // Ignored once the hosting activity is finishing; otherwise redraws when the stored
        // member's id equals the event binder's id.
        if (!isActive()) {
            return;
        }
        if (binderEntity != null && binderEntity.getId().equals(event.binder.getId())) {
            notifyDataSetChanged();
        }
    }

    private boolean isActive() {
        // Contexts that are not activities always count as active.
        Context c = getContext();
        return !(c instanceof Activity) || !((Activity) c).isFinishing();
    }

    private static boolean hasContent(String text) {
        // Whitespace-only text counts as empty.
        return text != null && text.trim().length() > 0;
    }

    private String getSenderId(DecoratedFeed item) {
        return item.getFeed().getActorId();
    }

    /**
     * Only rows with a known sender get an avatar.
     */
    private boolean shouldShowAvatar(String senderId) {
        return !TextUtils.isEmpty(senderId);
    }

    /**
     * A missed instant meet (a call between two members) is shown as a missed call, any other one
     * as a missed meet.
     */
    private boolean isMissedCall(DecoratedFeed item) {
        return isInstantMeet(item);
    }

    /**
     * Clears the sender name of a recycled row; bindSenderAndTime fills it in again.
     */
    private void bindSenderName(ChatItemViewHolder holder, DecoratedFeed item) {
        if (holder.actorName != null) {
            holder.actorName.setNameAndTime("", "");
        }
    }

    private void bindSelection(ChatItemViewHolder holder, DecoratedFeed item) {
        // Mirrors the item's selection in the container's activated state.
        if (holder.layoutInfoContainer != null) {
            holder.layoutInfoContainer.setActivated(item.isSelected());
        }
    }

    // system rows (row_chat_info) carry one text view for the feed's text
    private void bindSystemMessage(ChatItemViewHolder holder, DecoratedFeed item) {
        // the text row (view type 1) shows the message's rich text
        if (holder.richTextView != null) {
            bindTitle(holder, item);
            return;
        }
        if (holder.nameText != null) {
            holder.nameText.setText(formatText(item));
        }
    }

    // call-log rows show the feed's text
    private void bindStickerMessage(ChatItemViewHolder holder, DecoratedFeed item) {
        // Call-log rows show the formatted feed text.
        if (holder.nameText != null) {
            holder.nameText.setText(formatText(item));
        }
    }

    private void bindFileName(ChatItemViewHolder holder, String fileName, boolean visible) {
        // Sets the file name and its visibility together.
        if (holder.fileNameText != null) {
            holder.fileNameText.setText(fileName);
            holder.fileNameText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void bindAttachment(ChatItemViewHolder holder, DecoratedFeed item, BinderFileResource resource) {
        // Writes the resource name to the attachment and file name views and picks the file-type
        // icon from the resource's file, or the default icon without one.
        if (resource == null) {
            return;
        }
        if (holder.attachmentNameText != null) {
            holder.attachmentNameText.setText(resource.getName());
            holder.attachmentNameText.setTag(item);
        }
        bindFileName(holder, resource.getName(), true);
        if (holder.fileIcon != null) {
            BoardFile file = resource.getResourceFile();
            holder.fileIcon.setImageResource(file != null ? FileUtils.getFileIconRes(file, true) : R.drawable.file_type_default_large);
        }
    }

    // the reply's own comment (tv_comment) of a flow reply row
    private void bindFeedCommentSpannable(ChatItemViewHolder holder, DecoratedFeed item, Context context) {
        if (holder.statusText != null) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(formatText(item));
        }
    }

    // who wrote the reply (tv_base_object_owner)
    private void bindCommentDetails(ChatItemViewHolder holder, DecoratedFeed item) {
        if (holder.subtitleText != null) {
            holder.subtitleText.setText(FeedUtil.getActorDisplayName(item.getFeed()));
        }
    }

    private void bindPlaceholder(DecoratedFeed decoratedFeed, ChatItemViewHolder holder) {

    }

    private void bindDecorations(DecoratedFeed decoratedFeed, ChatItemViewHolder holder) {

    }

    @Override
    protected Comparator<? super DecoratedFeed> getComparator() {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns 0 or 1 plus item type × 2, so item types 0 to 31 fit in these 64
        // slots.
        return 64;
    }

    public void setFilter(ChatMode type) {
        // CHAT shows only plain comments through matchesFilter; NONE and any other mode pass an
        // empty filter.
        switch (type) {
            case CHAT:
                super.filter(FILTER_CHAT);
                break;
            case NONE:
            default:
                super.filter("");
        }
    }

    /**
     * Returns true if the feed is to be shown under the given filter.
     */
    @Override
    public boolean matchesFilter(DecoratedFeed feed, String filter) {
        // The chat filter keeps plain comments; any other filter string keeps everything.
        if (filter.equals(FILTER_CHAT)) {
            return feed.isPlainComment();
        }
        return true;
    }

    /**
     * Actions reported to OnItemActionListener.
     */
    public enum ActionType {
        AUDIO,
        AVATAR,
        AVATAR_LONG,
        VIDEO,
        PAGE,
        EDIT_PAGE,
        EMAIL_RESOURCE,
        EMAIL_RESOURCE_SHARE,
        TODO,
        TODO_ACTIVITIES,
        NOTE,
        CONTAINER_LONG,
        BEGINNING_EDIT,
        BEGINNING_ADD_MEMBERS,
        BEGINNING_ADD_SERVICE,
        BEGINNING_EMAIL_TO_BINDER,
        PLAY_MEET_RECORDING,
        JOIN_MEET,
        ALL_PINNED_ITEMS,
        CANCEL_UPLOADING,
        MXBUTTON,
        SIGN,
        FLOW,
        FLOW_SHOW_KEYBOARD,
        FLOW_ATTACHMENT,
        TODO_ATTACHMENT,
        FLOW_BASE_OBJECT_PAGE,
        SAVE_CONTACT,
        SHOW_CONTACT_DETAILS,
        INITIATE_AUDIO_CALL
    }

    /**
     * Holds every view any row layout may need. Each newView case fills only the fields its layout
     * has and the rest stay null, which is why most bind methods check fields before use.
     */
    public static class ChatItemViewHolder {
        public ImageView actionIcon;
        public View actionView;
        public TextView attachmentNameText;
        public MXAvatarImageView avatarView;
        public TextView badgeText;
        public ViewGroup bubbleLayout;
        public TextView callingText;
        public ImageView cancelView;
        public TextView canceledText;
        public TextView contentText;
        public TextView expiryDateText;
        public ImageView fileIcon;
        public TextView footerText;
        public BrandingStateButton joinButton;
        public ViewGroup meetCallingContainer;
        public ViewGroup meetDetailContainer;
        public ViewGroup meetInfoContainer;
        public TextView messageText;
        public ImageView moreButton;
        public ViewGroup previewContainer;
        public ImageView previewImage;
        public NameAndTimeTextView previewView;
        public ViewGroup recordingContainer;
        public TextView recordingText;
        public TextView repeatText;
        public TextView scheduleText;
        public ImageView secondaryIcon;
        public Button transactionActionButton;
        public TextView transactionAmountText;
        public TextView transactionNoteText;
        public TransactionProgressView transactionProgressView;
        public ImageView transactionStatusIcon;
        public TextView transactionSubtitle;
        public TextView transactionTitle;
        public TextView pageText;
        public TransactionStatusView2 transactionStatusView;
        public View overlayView;
        public ImageView externalIndicator;
        public BrandingStateButton actionButton;
        public BrandingStateImageView brandedAvatar;
        public TextView ownerText;
        public LinearLayout detailsLayout;
        public TextView nameText;
        public TextView emailText;
        public TextView pageNumberText;
        public ViewGroup fileContainer;
        public ViewGroup contentContainer;
        public ImageView thumbnail;
        public ViewGroup replyContainer;
        public TextView dateText;
        public TextView timeAgoText;
        public TextView statusText;
        public TextView quoteText;
        public PositionCommentPreview commentPreviewText;
        public BrandingStateImageView brandedBadge;
        public LinearLayout signatureLayout;
        public ImageView dueDateIcon;
        public ImageView checklistIcon;
        public ImageView assigneeIcon;
        public ImageView priorityIcon;
        public ViewGroup layoutInfoContainer;
        public ViewGroup thumbnailContainer;
        public ProgressBar sendingProgress;
        public com.belrazo.binder.ui.flow.AudioViewHolder flowCard;
        public ProgressBar progressBar;
        public TextView headerText;
        public FlexibleRichTextView richTextView;
        public TextView signatureText;
        public TextView signerText;
        public ViewGroup footerContainer;
        public TextView timeAgoSignatureText;
        public ViewGroup reactionContainer;
        public TextView bottomText;
        public ViewGroup meetContainer;
        public TextView dueText;
        public TextView commentPreview;
        public TextView versionText;
        public TextView editedText;
        public TextView fileNameText;
        public ImageView readStatusIcon;
        public ViewGroup bubbleContainer;
        public Space spacer;
        public TextView durationText;
        public NameAndTimeTextView actorName;
        public ImageView playIcon;
        public MXAvatarImageView actorAvatar;
        public ImageView checkmarkIcon;
        public TextView replyCountText;
        public ImageView reactionIcon;
        public TextView countText;
        public ViewGroup spanContainer;
        public ProgressBar uploadProgress;
        public MXAvatarImageView avatar;
        public ImageView bookmarkIcon;
        public TextView timerStampText;
        public View[] attachmentViews;
        public ProgressBar loadingProgress;
        public View dividerView;
        public ImageView shareIcon;
        public TextView commentCountText;
        public ImageView meetIcon;
        public Button retryButton;
        public ViewGroup attachmentContainer;
        public TransactionProgressView transactionProgress;
        public TextView ratingText;
        public TextView shareText;
        public BrandingStateImageView brandedImage;
        public TextView meetTitleText;
        public TextView meetTimeText;
        public TextView subtitleText;
        public TextView checklistCountText;
        public LinearLayout attachmentLayout;
        public TextView assigneeCountText;
        public ImageView infoIcon;
    }
}
