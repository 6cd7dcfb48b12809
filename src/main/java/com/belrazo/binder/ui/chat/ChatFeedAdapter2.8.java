package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flow.AudioViewHolder;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.common.framework.R;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This adapter builds chat rows for DecoratedFeed items. It also serves as the click and
 * long-click listener for most interactive views in those rows.
 */
public class ChatFeedAdapter2 extends BaseAdapter2<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatFeedAdapter2.class.getSimpleName();

    public static final Pattern LINK_PATTERN = Pattern.compile(String.format("%s://\\S*", "belrazo"));
    /**
     * The span is created once for the class. The same instance is shared by every text it is
     * applied to.
     */
    private static final ForegroundColorSpan GREY_SPAN = new ForegroundColorSpan(BinderSdkController.getColor2(R.color.mxGrey60));
    private OnItemActionListener listener;

    private Context context;

    private int bubbleWidthLimit = BrandingManager.getInstance().getOutgoingMessageBgColor();
    private int bubbleHeightLimit = BrandingManager.getInstance().getIncomingMessageBgColor();

    private int linkColor = 0;
    private int linkColor2 = 0;
    private int otherTextColor = 0;
    private int descriptionCount = 0;
    private int incomingMeetTextColor = 0;
    private int addMembersCount = 0;
    private int headerPadding = 0;
    private int incomingTransactionTextColor = 0;
    private int actionButtonCount = 0;
    private int dateColor = 0;
    private int chatActorNameTextColor = 0;
    private ColorFilter colorFilter;

    private Bitmap iconBitmap;
    private Bitmap badgeBitmap;
    private Bitmap placeholderBitmap;
    private Bitmap overlayBitmap;
    private BitmapDrawable iconDrawable;
    private BitmapDrawable avatarDrawable;
    private BitmapDrawable bubbleDrawable;
    private BitmapDrawable defaultDrawable;
    private BitmapDrawable audioDrawable;

    /**
     * Async work is keyed by string here. A second put under the same key replaces the first
     * entry.
     */
    HashMap<String, AsyncTask> asyncTasks = new HashMap<>();

    protected ContentFormatter contentFormatter;
    private BoardMember binderEntity;
    private boolean isReadOnly = false;
    private List<Boolean> showTimeFlags;

    enum ItemKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION,
    }

    public interface OnItemActionListener {
        void onAction(ActionType action, DecoratedFeed item, View v, Object extra);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        DecoratedFeed feed = getItem(position);
        ChatItemViewHolder holder = new ChatItemViewHolder();
        View view = null;
        GradientDrawable gd = null;

        // the row layout is chosen by the item's own type, not by the type argument
        int itemType = feed.getItemType();
        // Most message kinds pick between a "_to" and a "_from" layout by feed.isHidden(). The
        // layout is inflated with a null parent, so the list sizes it when the row is attached.
        switch (itemType) {
            case 0://audio note
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                view.findViewById(R.id.iv_play_btn).setOnClickListener(this);
                holder.flowCard = new AudioViewHolder(view);
                bindItemView(feed, holder, view);
                bindAudio(feed, holder.flowCard);
                findCommonViews(holder, view);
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
                // The width cap comes from a dimension resource, so the bubble keeps the same
                // maximum on every screen density.
                holder.richTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.richTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                // The same button style value is used by the transaction row, so both render
                // embedded buttons alike.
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
                        // The current item is read from the rich text view's tag at click time. A
                        // reused row therefore reports the feed it now shows, and the click is
                        // dropped while the tag is still null.
                        DecoratedFeed feed = (DecoratedFeed) holder.richTextView.getTag();
                        if (listener != null && null != feed)
                            listener.onAction(ActionType.MXBUTTON, feed, v, 0);
                    }

                    @Override
                    public void onContentClick(View v) {
                        DecoratedFeed data = (DecoratedFeed) holder.richTextView.getTag();
                        // Clicks are ignored in three cases: when no feed is tagged yet, when the
                        // feed is a system type, and when it is not actionable. Only ordinary
                        // actionable messages open the keyboard flow.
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
                            // This uses the feed captured when the row was created, not the holder
                            // tag that the other callbacks read. The long-press target passed on
                            // is the rich text view itself, not v.
                            listener.onAction(ActionType.CONTAINER_LONG, feed, holder.richTextView, null);
                        }
                        return true;
                    }

                };
                // Listeners are attached before bindRichText runs, so content rendered during
                // binding already has click and long-click handling.
                holder.richTextView.setNeedHighLightMentionMe(false);
                holder.richTextView.setLinkClickable(true);
                holder.richTextView.setOnViewClickListener(callback);
                holder.richTextView.setOnLongClickListener(this);
                holder.richTextView.setImgClickable(true);

                // Text content is bound before bindItemView and findCommonViews; the audio and
                // picture rows call bindItemView first.
                bindRichText(feed, holder.richTextView);
                bindItemView(feed, holder, view);
                findCommonViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            case 13:
                // Type 13 is a bare progress spinner with no holder views. gd stays null, and the
                // empty holder is still tagged.
                view = new ProgressBar(context);
                break;
            case 2://flow is replying to this chat
            // Types 2, 24, 25 and 31 share the reply layout and its bindings.
            case 24:
            case 25:
            case 31:
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_flow_reply_from, null);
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
                // bindReply fills the reply views before findCommonViews looks up the shared
                // views.
                bindReply(feed, holder);
                findCommonViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                // statusText may be absent from the inflated layout, so listeners are attached
                // only when it was found.
                if (null != holder.statusText) {
                    holder.statusText.setOnClickListener(this);
                    holder.statusText.setOnLongClickListener(this);
                }
                break;
            case 3://system message
            // Types 3, 20, 21 and 23 all use the one centered info layout, with no to/from variant
            // and no click listeners.
            case 20:
            case 21:
            case 23:
                view = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_text_info);
                holder.timerStampText = (TextView) view.findViewById(R.id.tv_timer_stamp);
                bindSystemInfo(feed, holder);
                break;
            case 5://picture
            // Types 5, 8 and 12 share the picture layout.
            case 8:
            case 12:
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                holder.loadingProgress = (ProgressBar) view.findViewById(R.id.pb_uploading);
                holder.thumbnail = (ImageView) view.findViewById(R.id.iv_pic_src);
                holder.thumbnail.setOnClickListener(this);
                holder.thumbnail.setOnLongClickListener(this);
                holder.shareIcon = (ImageView) view.findViewById(R.id.iv_video_play_btn);
                holder.shareIcon.setOnClickListener(this);
                holder.cancelView = (ImageView) view.findViewById(R.id.iv_cancel);
                // The cancel button exists in only some picture layouts, so it is checked for
                // null. The share icon and thumbnail are used without a check.
                if (null != holder.cancelView) {
                    holder.cancelView.setOnClickListener(this);
                }
                holder.emailText = (TextView) view.findViewById(R.id.tv_title);
                holder.quoteText = (TextView) view.findViewById(R.id.tv_page_count);
                // Page count text is drawn at 60% opacity.
                holder.quoteText.setAlpha(0.6f);
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                bindItemView(feed, holder, view);
                bindPicture(feed, holder);
                findCommonViews(holder, view);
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
                // The annotation title is bound through bindText, not bindItemView.
                bindText(feed, holder.emailText);
                findCommonViews(holder, view);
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
                bindItemView(feed, holder, view);
                bindWebLink(feed, holder);
                findCommonViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            // Braces scope the case body; no variables declared here leak into later cases.
            case 9: {//Meet
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                // The meet row looks up common views before bindItemView runs, the reverse of most
                // other rows.
                holder.nameText = (TextView) view.findViewById(R.id.tv_text_info);
                holder.emailText = (TextView) view.findViewById(R.id.tv_meet_topic);
                holder.fileNameText = (TextView) view.findViewById(R.id.tv_operation_info);
                holder.actionButton = (BrandingStateButton) view.findViewById(R.id.btn_action);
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
                findCommonViews(holder, view);
                bindItemView(feed, holder, view);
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
                // The email row keeps exactly one extra view, the attachment divider, in a
                // one-element array.
                holder.attachmentViews = new View[1];
                holder.attachmentViews[0] = view.findViewById(R.id.attachment_divider);
                holder.attachmentContainer = (LinearLayout) view.findViewById(R.id.layout_attachment_container);
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                bindItemView(feed, holder, view);
                findCommonViews(holder, view);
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
                bindItemView(feed, holder, view);
                findCommonViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
            // The chat-beginning header has no to/from variant. It does not call findCommonViews,
            // so layoutInfoContainer stays unset and gd stays null.
            case 14: {//Binder chat beginning
                view = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
                holder.dueText = (TextView) view.findViewById(R.id.tv_binder_topic);
                holder.signatureText = (TextView) view.findViewById(R.id.tv_description);
                holder.pageText = (TextView) view.findViewById(R.id.tv_add_members);
                holder.headerText = (TextView) view.findViewById(R.id.tv_member_count);
                holder.pageText.setOnClickListener(this);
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
                bindItemView(feed, holder, view);
                bindPositionComment(feed, holder);
                findCommonViews(holder, view);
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
                // The unread-line divider carries no bindings or listeners.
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
                holder.meetIcon = (ImageView) view.findViewById(R.id.iv_play_btn);
                holder.meetIcon.setOnClickListener(this);
                holder.nameText = (TextView) view.findViewById(R.id.tv_timer_conter);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
                holder.flowCard = new AudioViewHolder(view);
                // The pin row gets common views but no container listeners, and gd stays null.
                findCommonViews(holder, view);
                break;
            case 18:
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);
                holder.nameText = (TextView) view.findViewById(R.id.tv_text_info);
                bindText(feed, holder.nameText);
                findCommonViews(holder, view);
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
                findCommonViews(holder, view);
                bindCallLog(feed, holder);
                // Unlike the other rows, layoutInfoContainer is read here without a null check, so
                // the call-log layouts must supply that view through findCommonViews.
                gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                break;
            case 22://sign
            // Types 22 and 26 share the sign layout.
            case 26:
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_sign_from, null);
                holder.emailText = (TextView) view.findViewById(R.id.tv_title);
                bindItemView(feed, holder, view);
                bindText(feed, holder.emailText);
                findCommonViews(holder, view);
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
                holder.meetTimeText = (TextView) view.findViewById(R.id.tv_save);
                // The save action view is optional in the VCF layouts, so its listener is attached
                // only when present.
                if (null != holder.meetTimeText) {
                    holder.meetTimeText.setOnClickListener(this);
                }
                holder.contentContainer = (ViewGroup) view.findViewById(R.id.l_pic_container);
                holder.uploadProgress = (ProgressBar) view.findViewById(R.id.progress);
                bindItemView(feed, holder, view);
                findCommonViews(holder, view);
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
                        // Unlike the text row, a null feed is not returned early here. It is
                        // stopped by the feed != null check below, so no action fires without a
                        // tagged item.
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
                            // As in the text row, this reports the feed captured at creation, not
                            // the tagged one.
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

                // Rich text is bound before the remaining transaction views are looked up; binding
                // only touches the rich text view.
                bindRichText(feed, holder.richTextView);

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
                holder.signatureLayout = (LinearLayout) view.findViewById(R.id.layout_card);
                holder.transactionStatusView = (TransactionStatusView2) view.findViewById(R.id.tran_status);
                bindItemView(feed, holder, view);
                findCommonViews(holder, view);
                // Container listeners are attached, but the background is not read, so gd stays
                // null for transactions.
                if (null != holder.layoutInfoContainer) {
                    holder.layoutInfoContainer.setOnClickListener(this);
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                }
                break;
            case 30://missed meeting or call
                // Type 30 chooses its layout by whether the feed is a missed call, not by
                // isHidden().
                if (isMissedCall(feed)) {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_call, null);
                } else {
                    view = View.inflate(parent.getContext(), R.layout.row_chat_missed_meet, null);
                }
                holder.overlayView = view.findViewById(R.id.layout_missed_call);
                holder.shareText = (TextView) view.findViewById(R.id.tv_missed_call);
                findCommonViews(holder, view);
                break;
            default:
                if (feed.isHidden())
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_to, null);
                else
                    view = View.inflate(parent.getContext(), R.layout.row_chat_other_from, null);
                holder.richTextView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                holder.richTextView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                holder.richTextView.setTextColor(this.context.getResources().getColor(R.color.chat_text_color));
                findCommonViews(holder, view);
                if (null != holder.layoutInfoContainer) {
                    // The fallback row attaches only a long-click listener to its container, with
                    // no tap handling and no rich-text click callback.
                    holder.layoutInfoContainer.setOnLongClickListener(this);
                    gd = (GradientDrawable) holder.layoutInfoContainer.getBackground();
                }
                break;
        }
        // The background drawable and the holder are stored under separate tag keys so later
        // binding can fetch either from the row view. gd stays null for row types that never read
        // a background (beginning, unread line, pin, progress, system info, missed call,
        // transaction).
        view.setTag(R.id.tag_key_1, gd);
        view.setTag(R.id.tag_key_2, holder);
        // Registration happens only after both tags are set, so anything the recycler does with
        // this view can already reach the holder.
        ImageRecycler.registerView(this, view);
        return view;
    }

}
