package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.api.event.binder.BinderEvent;
import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.core.config.AppConfig;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter for the feeds of a binder chat.
 */
public class ChatFeedAdapter2 extends BaseAdapter2<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String FILTER_CHAT = "chat";

    private BinderEntity binderEntity;
    private ChatConfig chatConfig;

    private Context context;
    private OnItemActionListener listener;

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

    private int bubbleWidthLimit = BrandingManager.getInstance().getOutgoingMessageBgColor();
    private int bubbleHeightLimit = BrandingManager.getInstance().getIncomingMessageBgColor();

    private int outgoingIconColor = 0;
    private int outgoingQuoteColor = 0;
    private int outgoingAccentColor = 0;
    private int incomingIconColor = 0;
    private int incomingQuoteColor = 0;
    private int incomingAccentColor = 0;
    private int neutralIconColor = 0;

    private List<Boolean> showTimeFlags;

    /**
     * Looks up the views shared by all item layouts. Each one may be absent from a given layout,
     * so listeners are attached only to views that were found.
     */
    private void bindViews(ChatItemViewHolder holder, View convertView) {
        holder.externalIndicator = (ImageView) convertView.findViewById(R.id.external_indicator);
        holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_chat_sending);
        holder.layoutInfoContainer = (ViewGroup) convertView.findViewById(R.id.layout_info_container);

        holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
        if (holder.avatar != null) {
            holder.avatar.setAvatarBorderColor(2, getAdapterContext().getResources().getColor(R.color.mxGrey04));
            // The adapter is the click and long-click handler for every avatar, so one listener
            // serves all rows.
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

    /**
     * Binds the task indicator icons and then tints them. The lookups must come first so that
     * applyColorFilter sees the current views.
     */
    private void bindFeedViews(DecoratedFeed decoratedFeed, ChatItemViewHolder holder, View convertView) {
        holder.priorityIcon = (ImageView) convertView.findViewById(R.id.ic_chat_feed_priority);
        holder.dueDateIcon = (ImageView) convertView.findViewById(R.id.ic_chat_feed_due_date);
        holder.assigneeIcon = (ImageView) convertView.findViewById(R.id.ic_chat_feed_assignee);
        holder.checklistIcon = (ImageView) convertView.findViewById(R.id.ic_chat_feed_checklist);
        applyColorFilter(decoratedFeed, holder);
    }

    /**
     * Finds the item that follows feed in the current list by reference identity, not by equals.
     * Returns null when feed is absent or is the last item, for example at index 4 of a list of 5.
     */
    public DecoratedFeed getNextItem(DecoratedFeed feed) {
        int i = 0;
        int count = getCount();
        DecoratedFeed result = null;
        while (i < count) {
            DecoratedFeed item = getItem(i);
            // This is a reference comparison, so an equal but distinct DecoratedFeed instance does
            // not match.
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

    /**
     * Resets a recycled holder before rebinding. It drops dynamically added attachment rows and
     * hides only the first static attachment view.
     */
    private void clearHolder(ChatItemViewHolder holder) {
        // Both fields are checked because layouts that lack these views leave them null.
        if (holder != null && holder.attachmentContainer != null) {
            holder.attachmentContainer.removeAllViews();
        }
        if (holder != null && holder.attachmentViews != null && holder.attachmentViews.length > 0) {
            holder.attachmentViews[0].setVisibility(View.GONE);
        }
    }

    /**
     * The row layout follows the feed direction: hidden feeds get the "to" layout and others the
     * "from" layout.
     */
    private void addAttachmentRow(ViewGroup container, BinderFileResource attachment, DecoratedFeed feed, int position) {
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
                // feed and position are captured when the row is built. Rebinding the container
                // therefore requires new rows, which clearHolder allows by removing the old ones.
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
                // The share icon stays visible only when file sharing is enabled app-wide and is
                // not turned off by the chat configuration.
                boolean isUserSharingFiles = AppConfig.getInstance().isFileSharingEnabled();
                if (chatConfig != null && chatConfig.isShareFileEnabled()) {
                    isUserSharingFiles = isUserSharingFiles && chatConfig.isShareFileEnabled();
                }
                if (!isUserSharingFiles) {
                    shareView.setVisibility(View.GONE);
                }
            }
            container.addView(newView);
            // This notifies the adapter after every row is added, so adding n attachments triggers
            // n refresh passes.
            notifyDataSetChanged();
        }
    }

    /**
     * Both a tap on the name and one on the share icon reach the listener with position as the
     * extra. The name tap reports EMAIL_RESOURCE.
     */
    private void fireAttachmentAction(DecoratedFeed feed, Integer position) {
        // With no listener attached, or with a null feed, the tap is silently ignored.
        if (listener != null && feed != null) {
            listener.onAction(ActionType.EMAIL_RESOURCE, feed, null, position);
        }
    }

    /**
     * Builds the small badge shown in front of a feed's text, tinted by feed type and direction.
     */
    private ImageSpan createBadgeSpan(DecoratedFeed feed, ItemKind kind) {
        int color;
        // Feed types are grouped by raw type number. The first group is tinted by direction and,
        // for quotes, by the quote colour; the second group always uses the neutral colour; every
        // other type falls back to the direction icon colour.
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
                    // Each kind keeps separate cached drawables for outgoing (hidden) and incoming
                    // feeds. Sharing one instance would let the filter set for one direction
                    // recolour every span already drawn with it.
                    if (quoteToDrawable == null) {
                        quoteToDrawable = loadDrawable(R.drawable.ic_quote_badge);
                    }
                    // A colour of 0 means no tint was configured. The drawable then keeps whatever
                    // filter it last received, because the cached instance is reused across calls.
                    if (color != 0) {
                        // LightingColorFilter(0xFF000000, color) multiplies the colour channels by
                        // zero and adds the tint, so the badge becomes a solid colour and keeps
                        // its alpha. For example, a white pixel with tint 0xFF3366CC turns into
                        // 0xFF3366CC.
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
                // Quote badges sit on the bottom of the line. All other badges keep the baseline
                // alignment set above.
                alignment = ImageSpan.ALIGN_BOTTOM;
                break;
            case FILE: {
                BinderFeed binderFeed = feed.getFeed();
                SignatureFile signatureFile = binderFeed.getSignatureFile();
                // Signature files in this state always use the branding tint, not a cached badge
                if (binderFeed.getType() == 1200 && signatureFile != null && signatureFile.getStatus() == 30
                        && !binderFeed.isCompleted()) {
                    drawable = loadDrawable(R.drawable.ic_chat_file);
                    drawable.setColorFilter(BrandingManager.getInstance().getPrimaryColorFilter());
                    // Breaking here skips the direction-based tint entirely for this file state.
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
                // An ItemKind without a case yields no badge, and callers receive null instead of
                // a span.
                drawable = null;
                break;
        }
        if (drawable == null) {
            return null;
        }
        return new ImageSpan(drawable, alignment);
    }

    private BitmapDrawable loadDrawable(int resId) {
        // context must be set before the first badge is built, because every badge bitmap is
        // decoded through its resources.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), resId));
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Bounds must be set, or ImageSpan draws nothing. A non-positive intrinsic size is clamped
        // to 0 so the bounds stay valid.
        drawable.setBounds(0, 0, intrinsicWidth <= 0 ? 0 : intrinsicWidth, intrinsicHeight <= 0 ? 0 : intrinsicHeight);
        return drawable;
    }

    /**
     * Events for other binders, and all events while the adapter is inactive, are dropped without
     * a refresh.
     */
    public void onBinderEvent(BinderEvent event) {
        if (!isActive()) {
            return;
        }
        // binderEntity must have a non-null id here, and event.binder must be present, or the
        // comparison throws.
        if (binderEntity != null && binderEntity.getId().equals(event.binder.getId())) {
            notifyDataSetChanged();
        }
    }

    private void bindPlaceholder(DecoratedFeed decoratedFeed, ChatItemViewHolder holder) {

    }

    private void bindDecorations(DecoratedFeed decoratedFeed, ChatItemViewHolder holder) {

    }

    @Override
    protected Comparator<? super DecoratedFeed> getComparator() {
        // A null comparator leaves items in insertion order.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they are not stable when items are inserted or filtered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to stay below this count. Each view type used by the
        // list must therefore be in the range 0 to 63.
        return 64;
    }

    /**
     * NONE and any unlisted mode both clear the filter by using the empty string.
     */
    public void setFilter(ChatMode type) {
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
        // Only the chat filter narrows the list, to feeds whose type is ready. Any other filter
        // string, including the empty one, keeps every feed.
        if (filter.equals(FILTER_CHAT)) {
            return feed.isTypeReady();
        }
        return true;
    }

    /**
     * extra carries action-specific data. For attachment taps it is the row position.
     */
    public interface OnItemActionListener {
        void onAction(ActionType action, DecoratedFeed feed, View view, Object extra);
    }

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

    public enum ChatMode {
        NONE,
        CHAT
    }

    /**
     * Selects which badge createBadgeSpan builds and caches. FILE and TRANSACTION use the same
     * image but keep separate caches.
     */
    enum ItemKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    /**
     * Plain field holder for recycled rows. Any field is null when the inflated layout lacks that
     * view.
     */
    public static class ChatItemViewHolder {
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
        public TextView commentPreviewText;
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
        public PositionCommentPreview commentPreview;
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
