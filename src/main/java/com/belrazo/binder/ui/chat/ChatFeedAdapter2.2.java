package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.features.FeatureConfig;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileResBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.cards.CardsFactory;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;

import org.json.JSONObject;

/**
 * List adapter for chat feed rows. It binds each DecoratedFeed into a ChatItemViewHolder according
 * to the feed type and, for flow feeds, the type of the flow's base object.
 */
public class ChatFeedAdapter2 extends BaseAdapter2<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatFeedAdapter2.class.getSimpleName();

    /**
     * Built in applyChatConfig only when the outgoing text color is non-zero; otherwise it keeps
     * whatever value it held before.
     */
    private ColorFilter outgoingColorFilter;
    /**
     * Read once when the adapter is created, so branding changes made later do not reach an
     * existing adapter.
     */
    private int        bubbleWidthLimit  = BrandingManager.getInstance().getBubbleWidthLimit();
    private int        bubbleHeightLimit = BrandingManager.getInstance().getBubbleHeightLimit();
    /**
     * Incoming counterpart of outgoingColorFilter. It is set only when the incoming text color is
     * non-zero.
     */
    private ColorFilter colorFilter;
    private int                   mineTextColor           = 0;
    private int                   linkColor               = 0;
    private int                   linkColor2              = 0;
    private int                   highlightColor          = 0;
    private int                   dimColor                = 0;
    private int                   outgoingTransactionTextColor = 0;
    private int                   outgoingBackgroundColor = 0;
    private int                   otherTextColor          = 0;
    private int                   descriptionCount            = 0;
    private int                   incomingMeetTextColor   = 0;
    private int                   addMembersCount         = 0;
    private int                   headerPadding           = 0;
    private int                   incomingTransactionTextColor = 0;
    private int                   actionButtonCount           = 0;
    private int                   dateColor               = 0;
    private int                   chatActorNameTextColor  = 0;
    private Context context;
    protected ContentFormatter contentFormatter;
    private ChatConfig chatConfig;

    enum ItemKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public interface OnItemActionListener {
        void onAction(ActionType type, DecoratedFeed feed, View view, Object o);
    }

    public enum DisplayMode {
        NONE,
        CHAT
    }

    /**
     * Type 610 feeds are handed to bindTodo and get no formatted text content.
     */
    private void bindTextMessage(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        Feed feed = item.getFeed();
        if (feed.getType() == 610) {
            bindTodo(holder, item);
            return;
        }

        String content = contentFormatter.formatContent(feed);
        if (holder.nameText != null) {
            // Removes any line limit a recycled holder may still carry from an earlier row before
            // the full content is shown.
            holder.nameText.setMaxLines(Integer.MAX_VALUE);
            holder.nameText.setText(content);
        }
    }

    // Reads the text and background colors from the chat config, then applies the outgoing text color override
    private void applyChatConfig() {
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
            // 0 stands for "not configured" here. With a zero color no filter is created, and the
            // previous filter, possibly null, is kept.
            if (mineTextColor != 0) {
                // -16777216 is 0xFF000000. With a LightingColorFilter the multiplier's RGB of 0
                // clears the source color and the add value supplies it, so a drawable is tinted
                // to exactly mineTextColor.
                outgoingColorFilter = new LightingColorFilter(-16777216, mineTextColor);
            }
            if (otherTextColor != 0) {
                colorFilter = new LightingColorFilter(-16777216, otherTextColor);
            }
        }
        if (FeatureConfig.getInstance().getBoolean(R.bool.enable_chat_feed_outgoing_text_color_config)) {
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
     * Voice flows with media show the localized "Voice Message" label. Without media they show the
     * item's own text. A missing item or flow leaves the holder untouched.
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
     * The file can be reached either directly or through a page. The creator comes from the page
     * first and then from the file's original resource. If the base object is neither type, the
     * name stays empty and no creator is found.
     */
    private void bindFlowFile(ChatItemViewHolder holder, DecoratedFeed item, Context c) {

        if (item == null) return;

        FileResBase resource = null;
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
            // This path assumes every page returns its owning file. A page without a file would
            // fail at this line.
            fileName = file.getName();
        } else {
            fileName = "";
        }

        if (page != null) {
            creator = page.getCreator();
        }

        // The original-resource lookup runs only when the page gave no creator and a file exists.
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
            // When no uploader name can be resolved, the subtitle is hidden and nothing is set, so
            // no "Uploaded by" line with an empty name is shown.
            holder.subtitleText.setVisibility(TextUtils.isEmpty(uploaderName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(uploaderName)) {
                String formattedString = BinderSdkController.getFormattedString(R.string.Uploaded_by_, uploaderName);
                holder.subtitleText.setText(formattedString);
            }
        }

        bindReplyThumbnail(holder, file, page, true);
    }

    private void bindMessageDetails(ChatItemViewHolder holder, DecoratedFeed item) {

        if (item == null) {
            return;
        }
        Feed feed = item.getFeed();
        BinderItem2 boardComment = feed.getBoardComment();
        bindQuote(holder, item, boardComment);
    }

    /**
     * Shows the meet name after an icon placeholder in the footer. Line breaks are removed so the
     * name stays on one line. An empty name leaves the footer unchanged.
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
            // The placeholder is at index 0 and is 9 characters long, so the span covers [0, 9).
            // For the name "Daily", the quote "[ICONTAG] Daily" has the icon over the first 9
            // characters and the text starts at index 10.
            span.setSpan(buildSpan(item, ItemKind.MEET), quote.indexOf("[ICONTAG]"), quote.indexOf("[ICONTAG]") + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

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
     * Shows a signature file's name and creator, then its reply thumbnail. It returns early when
     * the base object is not a SignatureFile.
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

        // Reuses the same base object as a BoardFile in order to read its first page for the
        // thumbnail.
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
     * Transaction rows always show the transaction logo in a container with no background. An
     * empty title clears the footer, so text from a recycled row is not left behind.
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
     * Rows are recycled, so every optional view is first reset to hidden or to its default
     * background. Only then does the switch show the parts this feed needs. Removing a reset lets
     * state from an earlier row show through.
     */
    private void bindFeedItem2(ChatItemViewHolder holder, DecoratedFeed item, Context c) {

        // These three views are used without a null check, so every holder passed here must have
        // them.
        holder.attachmentLayout.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.GONE);
        holder.statusText.setTag(item);

        if (holder.sendingProgress != null) {
            Feed feed = item.getFeed();
            // Local feeds that the server has not confirmed keep the sending spinner visible.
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
            holder.contentContainer.setBackgroundDrawable(BinderSdkController.getDrawable2(R.drawable.reply_feed_page_container_bg));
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
            case 102:
                // Feeds carrying a flow object are bound by the type of that object
                ActionItem2 flow = feed.getFlow();

                if (flow == null) {
                    break;
                }

                // Flow types that match none of the values below leave the row in its reset,
                // all-hidden state.
                int flowType = flow.getBaseObjectType();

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

            // Type 260 is bound only when the feed is a position-comment reply. Other type 260
            // feeds stay reset.
            case 260:
                if (feed.isPositionCommentReply()) {
                    bindSpecialMessage(holder, item, c);
                }
                break;
            default:
                break;
        }
    }

    private void bindSpecialMessage(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        bindFlowBaseFile(holder, item, c);
        bindTimestamp(holder, item);
    }

    private void bindFileItem(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        bindMeetLabel(holder, item, c);
        bindMessageDetails(holder, item);
    }

    private void bindSignatureItem(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        bindSignatureFile(holder, item, c);
        bindMessageDetails(holder, item);
    }

    private void bindSummaryText(ChatItemViewHolder holder, DecoratedFeed item, Context c) {
        if (holder.emailText != null && item != null) {
            String summary = FeedMessageText.getItemTitle(item.getFeed());
            holder.emailText.setText(summary);
        }
    }

    /**
     * Resets the holder the same way bindFeedItem2 does, but always shows the content container
     * with the transaction logo. The "Created by" subtitle appears only when the feed carries a
     * transaction.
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

            // Each transaction case below shows nothing extra when the feed has no transaction.
            case 1225:
                if (trans != null) {
                    bindTitle(holder, item, trans);
                    String buttonText = FeedMessageText.getTransactionButtonText(feed);
                    String quote = "[QUOTE]" + buttonText;
                    SpannableStringBuilder spanText = new SpannableStringBuilder(quote);
                    // "[QUOTE]" sits at index 0 and is 7 characters long, so the quote span covers
                    // [0, 7) and the visible text starts at index 7.
                    spanText.setSpan(buildSpan(item, ItemKind.QUOTE), quote.indexOf("[QUOTE]"), quote.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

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
                    // Rows whose transaction is not completed, or has no step list, show the
                    // server display status text. They show nothing when that status is null.
                    if (!feed.isTransactionCompleted()
                            || steps == null) {
                        JSONObject cardDisplayStatus = feed.getDisplayStatus();
                        if (cardDisplayStatus != null) {
                            // optString returns an empty string when "text" is absent, so the
                            // status line is then shown with nothing inserted.
                            String statusContent = BinderSdkController.getFormattedString(R.string.Transaction_Updated, cardDisplayStatus.optString("text"));
                            String quote = "[QUOTE]" + statusContent;
                            SpannableStringBuilder spanText = new SpannableStringBuilder(quote);
                            spanText.setSpan(buildSpan(item, ItemKind.QUOTE), quote.indexOf("[QUOTE]"), quote.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (holder.statusText != null) {
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(spanText);
                            }
                        }
                    } else {
                        // Each assignee becomes "@name". For two steps assigned to Ann and Bo the
                        // array is {"@Ann", "@Bo"}, and it is joined with a single space.
                        int size = steps.size();
                        String[] assigneeList = new String[size];
                        int i = 0;
                        for (Task2.Step step : steps) {
                            assigneeList[i++] = String.format("@%s", NameUtils.getDisplayName(step.getAssignee()));
                        }

                        String assigneeListStr = d.a.a.a.a.e_2.a(assigneeList, " ");
                        String actionRequiredStr = BinderSdkController.getFormattedString(R.string.Main_Chat_Transaction_Action_Required, assigneeListStr);
                        String quote = "[QUOTE]" + actionRequiredStr;
                        SpannableStringBuilder spanText = new SpannableStringBuilder(quote);
                        spanText.setSpan(buildSpan(item, ItemKind.QUOTE), quote.indexOf("[QUOTE]"), quote.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
                    spanText.setSpan(buildSpan(item, ItemKind.QUOTE), quote.indexOf("[QUOTE]"), quote.indexOf("[QUOTE]") + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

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
        bindTodoLabel(item, holder, todo.getName(), todo.isCompleted(), c);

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
     * Hidden state is reset before binding, because nothing is shown again when the feed has no
     * transaction.
     */
    private void bindTaskCard(ChatItemViewHolder holder, DecoratedFeed item, Context c) {

        Task2 transaction = item.getFeed().getTransaction();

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

            // A transaction without card JSON is bound as a plain status row with its rich text
            // content. A transaction with card JSON is bound as an item and rendered through
            // CardsFactory.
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
                // The expiry label is shown only when an expiration time is set and the status is
                // below 30. For other statuses the text is still filled in but stays hidden.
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
                holder.richTextView.setVisibility(View.GONE);
                // The branding color is set before the card view is created, so the new view picks
                // it up.
                CardsFactory.setBrandingColor(BrandingManager.getInstance().getBrandingColor2());
                View cardView = CardsFactory.createFeedView(c, card, true, null);
                // Earlier card views are removed first, because a recycled holder would otherwise
                // stack cards from other rows.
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
}
