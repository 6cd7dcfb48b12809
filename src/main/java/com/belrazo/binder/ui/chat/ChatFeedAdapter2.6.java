package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedContent;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.TextSpanUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatFeedAdapter2
        extends BaseAdapter2<DecoratedFeed>
        implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatFeedAdapter2.class.getSimpleName();

    public interface OnItemActionListener {
        void onAction(ActionType type, DecoratedFeed obj, View sourceView, Object data);
    }

    enum ItemKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    private int bubbleWidthLimit = BrandingManager.getInstance().getOutgoingMessageBgColor();
    private int bubbleHeightLimit = BrandingManager.getInstance().getIncomingMessageBgColor();

    private static final ForegroundColorSpan GREY_SPAN = new ForegroundColorSpan(BinderSdkController.getColor(R.color.mxGrey60));
    private int mineTextColor = 0;
    private int linkColor = 0;
    private int linkColor2 = 0;
    private int dimColor = 0;
    private int otherTextColor = 0;
    private int descriptionCount = 0;
    private int incomingMeetTextColor = 0;
    private int headerPadding = 0;
    private int dateColor = 0;

    private BitmapDrawable defaultDrawable;

    private BitmapDrawable iconDrawable;
    private BitmapDrawable audioTintedDrawable;
    private BitmapDrawable defaultTintedDrawable;

    private BitmapDrawable audioDrawable;

    private BitmapDrawable iconTintedDrawable;
    private BitmapDrawable badgeDrawable;
    private BitmapDrawable badgeTintedDrawable;
    private OnItemActionListener listener;
    private List<Boolean> showTimeFlags;
    private Context context;
    private ColorFilter outgoingColorFilter;
    private ColorFilter colorFilter;

    private BitmapDrawable avatarDrawable;
    private BitmapDrawable bubbleDrawable;

    private Bitmap defaultBitmap;
    private Bitmap audioBitmap;
    private Bitmap iconBitmap;
    private Bitmap badgeBitmap;

    HashMap<String, AsyncTask> asyncTasks = new HashMap<String, AsyncTask>();

    /**
     * Frees the cached bitmaps and cancels pending tasks. The bitmaps are recycled, so the adapter
     * must not draw with them after this call.
     */
    public void releaseResources() {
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

        // Tasks are cancelled with interruption allowed. The map is set to null only when it held
        // entries, so an empty map stays usable and a second call is a no-op.
        if (asyncTasks != null && !asyncTasks.isEmpty()) {
            Set<Map.Entry<String, AsyncTask>> entrys = asyncTasks.entrySet();
            for (Map.Entry<String, AsyncTask> entry : entrys) {
                AsyncTask task = entry.getValue();
                task.cancel(true);
            }
            asyncTasks = null;
        }

        // The drawables are dropped together with the bitmaps they may wrap, so that no recycled
        // bitmap is reached through them later.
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

    /**
     * Returns whether the item at this position starts a run of consecutive messages from the same
     * actor. Positions 0 and 1, and any position past the end, always count as a group start.
     */
    private boolean isGroupStart(int position) {
        if (position > 1 && position < getCount()) {
            int preIdx = position - 1;
            Feed preFeed = getItem(preIdx).getFeed();
            Feed feed = getItem(position).getFeed();
            int type = getItem(preIdx).getType();
            // Grouping with the previous item is ruled out when that item has type 20, 21, 3 or
            // 30, when the two actors differ, or when this position shows its own time header.
            if (type != 20 && type != 21 && type != 3 && type != 30 &&
                    TextUtils.equals(preFeed.getActor2().getUserId(), feed.getActor2().getUserId()) &&
                    !showTimeFlags.get(position)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Hidden items use outgoingColorFilter and all others use colorFilter. Nothing changes while
     * the chosen filter is null.
     */
    private void applyIconColorFilter(DecoratedFeed decoratedFeed, ChatItemViewHolder holder) {
        if (decoratedFeed == null) {
            return;
        }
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
        if (holder.richTextView != null) {
            holder.richTextView.setText(BinderSdkController.getText(R.string.Your_version_of_the_app_doesnt_support_this_message_type_Please_update_to_the_latest_version));
        }
    }

    /**
     * Shows a feed's email attachments as rows in the holder. Returns early on a null item or an
     * empty or null attachment list, so the holder and the item's marked flag are left untouched
     * in those cases.
     */
    private void bindAttachments(final DecoratedFeed decoratedFeed, final ChatItemViewHolder holder) {
        if (decoratedFeed == null) {
            return;
        }
        final Feed feed = decoratedFeed.getFeed();
        List<BinderFileResource> emailAttachmentFiles = feed.getEmailAttachmentFiles();

        if (emailAttachmentFiles == null || emailAttachmentFiles.size() <= 0) {
            return;
        }
        // The holder is cleared before rows are added so that attachment rows from the feed this
        // recycled view showed before do not stay in place.
        clearHolder(holder);
        decoratedFeed.setMarked(true);
        // One row is added per attachment, in list order, and each row gets its list index.
        int size = emailAttachmentFiles.size();
        for (int i = 0; i < size; i++) {
            BinderFileResource resItem = emailAttachmentFiles.get(i);
            addAttachmentRow(holder.attachmentContainer, resItem, decoratedFeed, i);
        }
        if (holder != null) {
            View[] childs = holder.attachmentViews;
            // Only the first attachment view is made visible here.
            if (childs != null && childs.length > 0) {
                childs[0].setVisibility(View.VISIBLE);
            }
        }
    }

    private void prepareEntity(final ChatItemViewHolder holder, final DecoratedFeed decoratedFeed) {
        final Feed feed = decoratedFeed.getFeed();
    }

    private void bindTask(final ChatItemViewHolder holder, final DecoratedFeed item, final Context context) {
        TodoItem todoItem = item.getFeed().getTodo();
        if (todoItem != null) {
            this.bindTodo(holder, item, todoItem.getName(), todoItem.isCompleted());
        }
    }

    /**
     * A color of 0 means unset. In that case the view keeps its layout color rather than being
     * painted with 0, which would be transparent.
     */
    private void applyTextColors2(final DecoratedFeed item, final ChatItemViewHolder holder) {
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
        // Hidden items use the linkColor pair and all others use the descriptionCount /
        // incomingMeetTextColor pair.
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

    /**
     * The bookmark icon shows only for favorite feeds. It is recolored only when a branded color
     * is set.
     */
    private void bindFavoriteIcon(final ChatItemViewHolder holder, final DecoratedFeed item) {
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

    /**
     * Checks grouping against the next item (preIdx is position + 1 here), so the last position
     * always counts as a group end.
     */
    private boolean isGroupEnd(int position) {
        if (position < getCount() - 1) {
            int preIdx = position + 1;
            Feed preFeed = getItem(preIdx).getFeed();
            Feed feed = getItem(position).getFeed();
            int type = getItem(preIdx).getType();
            if (type != 20 && type != 21 && type != 3 && type != 30 &&
                    TextUtils.equals(preFeed.getActor2().getUserId(), feed.getActor2().getUserId()) &&
                    !showTimeFlags.get(preIdx)) {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty or null title sets empty text, so a recycled view does not keep the previous title.
     */
    private void bindTitle(final ChatItemViewHolder holder, final DecoratedFeed item, final Task2 task) {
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

    /**
     * Only type 30 feeds with an owner that is not external, a board, and a member list can count
     * as an instant meet.
     */
    private static boolean isInstantMeet(DecoratedFeed item) {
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


    /**
     * Shows a quoted item. A quote with media goes to the flow card in quote mode. Any other quote
     * becomes text whose [QUOTE] prefix (7 characters, at index 0) is covered by the QUOTE span.
     */
    private void bindQuote(final ChatItemViewHolder holder, final DecoratedFeed item, final BinderItem2 quote) {
        if (quote != null) {
            if (quote.hasMedia()) {
                if (holder.attachmentLayout != null) {
                    holder.attachmentLayout.setVisibility(View.VISIBLE);
                }
                if (holder.flowCard != null) {
                    holder.flowCard.setQuoteMode(true);
                    holder.flowCard.bind(item);
                }
            } else {

                String quoteDisplay = "[QUOTE]" + EntityUtils.getDisplayName(quote);
                final SpannableStringBuilder builder = new SpannableStringBuilder(quoteDisplay);
                builder.setSpan(buildSpan(item, ItemKind.QUOTE), quoteDisplay.indexOf("[QUOTE]"), quoteDisplay.indexOf("[QUOTE]") + "[QUOTE]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView textView = holder.statusText;
                if (textView != null) {
                    // The movement method is reset before new text is set, since this view may
                    // have been bound to clickable content before.
                    textView.setMovementMethod(null);

                    textView.setVisibility(View.VISIBLE);
                    if (quote.isModified()) {
                        textView.setText(TextSpanUtils.markModified(builder));
                    } else {
                        textView.setText(builder);
                    }
                    // Linkify rewrites the view's spans, so restoreSpans then puts back the spans
                    // from the builder, including the quote span.
                    Linkify.addLinks(textView, Linkify.ALL);
                    TextSpanUtils.restoreSpans(textView, builder);
                }
            }
        }
    }

    /**
     * Fills versionText for a to-do feed. Entity types 608, 609, 604 and 602 produce a one-line
     * action sentence. Every other type shows the raw to-do text with a checkbox badge.
     */
    private void bindTodo(final ChatItemViewHolder holder, final DecoratedFeed item, String todo, boolean completed) {

        if (null == item || null == holder) {
            return;
        }
        final TextView tv = holder.versionText;
        // The strike-through paint flag is cleared first because views are recycled. A completed
        // to-do bound earlier would otherwise leave this text struck through.
        if (tv != null) {
            tv.getPaint().setFlags(tv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        int color = 0;
        int secondaryColor = 0;
        int secondaryColor2 = 0;
        int descTextColor = 0;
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
                if (assignedTo.isMyself()) {
                    subString = BinderSdkController.getString(R.string.Assigned_to_you, new Object[]{subText});
                } else {
                    subString = BinderSdkController.getString(R.string.Assigned_to_x_x, new Object[]{NameUtils.getDisplayName(assignedTo), subText});
                }
            } else {
                // Removed the assignee [x]
                subString = BinderSdkController.getString(R.string.Removed_the_assignee_x, new Object[]{subText});
            }
            isActionClean = false;
        } else if (type == 602) {
            // Updated the to-do [x]
            subString = BinderSdkController.getString(R.string.Updated_x, new Object[]{subText});
            isActionClean = false;
        } else {
            if (null != holder.brandedBadge) {
                holder.brandedBadge.setVisibility(View.VISIBLE);
            }
            // Here completion is shown with the paint flag over the whole text rather than with a
            // span, and the badge image and enabled state follow the completed flag.
            if (tv != null && holder.brandedBadge != null) {
                tv.setText(todo);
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

            // A trailing space is appended after the formatted sentence.
            subString += " ";
            final SpannableStringBuilder builder = new SpannableStringBuilder(subString);
            builder.setSpan(buildSpan(item, ItemKind.TODO), subString.indexOf("[TODOICON]"),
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
            holder.versionText.setText(builder);
            // style override
            int secondaryColorR = secondaryColor2 == 0 ? context.getResources().getColor(R.color.mxGrey40) : secondaryColor2;
            holder.versionText.setTextColor(secondaryColorR);
            // Action sentences are capped at 2 lines, while plain to-do text gets up to 5 lines.
            holder.versionText.setMaxLines(2);
        } else {
            holder.versionText.setTextColor(color == 0 ? context.getResources().getColor(R.color.chat_text_color) : color);
            holder.versionText.setMaxLines(5);
        }

        applyTodoStyle(item, holder);
        // Only the plain badge case passes the item on. The action-sentence cases pass null.
        if (showBadge) {
            updateItemState(holder, item);
        } else {
            updateItemState(holder, null);
        }
    }

    /**
     * The preview container is made 40dp wider than the preview's real width, so the card frames
     * the preview. Without a preview, the minimum width is reset to 0 because the view may be
     * recycled.
     */
    private void bindPreviewCard(final ChatItemViewHolder holder, final DecoratedFeed item) {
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
        updateItemState(holder, item);
    }

    /**
     * Builds the signature line for feed type 1200 from the file status. Status 0 produces a line
     * only when the signee has completed. Status 30 depends on whether the feed is a self-sign.
     * Any other status leaves the text empty.
     */
    private void bindSignatureRow(ChatItemViewHolder holder, final DecoratedFeed item) {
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
        // The name goes behind a [TAGICON] placeholder that the FILE span covers.
        nameString = "[TAGICON] " + nameString.replaceAll("\n", "");
        if (feed.getType() == 1200) {
            switch (signatureFile.getStatus()) {
                case 0:
                    if (feed.getFeedSignatureSignee().isCompleted()) {
                        subString = BinderSdkController.getString(R.string.Signed_, new Object[]{nameString});
                    }
                    break;
                case 30:
                    if (feed.isFeedSelfSign()) {
                        subString = BinderSdkController.getString(R.string.Signed_, new Object[]{nameString});
                        isClean = true;
                    } else {
                        subString = BinderSdkController.getString(R.string.Signing_completed_, new Object[]{nameString});
                    }
                    break;
                case 20:
                    subString = BinderSdkController.getString(R.string.Msg_Create_File_to_Sign, new Object[]{nameString});
                    isClean = true;
                    break;
                case 40:
                    subString = BinderSdkController.getString(R.string.Declined_to_sign_, new Object[]{nameString});
                    break;

                default:
                    break;
            }
        }

        final SpannableStringBuilder builder = new SpannableStringBuilder(subString);
        builder.setSpan(buildSpan(item, ItemKind.FILE), subString.indexOf("[TAGICON]"),
                subString.indexOf("[TAGICON]") + "[TAGICON]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(secondaryColor2 == 0 ? BinderSdkController.getColor(R.color.mxGrey40) : secondaryColor2);
        // The gray span covers everything before the name. This assumes the formatted string ends
        // with nameString. For example, if the sentence is 20 characters and the name 12, the span
        // covers 0..8.
        builder.setSpan(foregroundColorSpan, 0, subString.length() - nameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.emailText.setText(builder);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.emailText.setLayoutParams(lp);
        holder.emailText.setTextColor(secondaryColor == 0 ? context.getResources().getColor(R.color.mxGrey60) : secondaryColor);

        // isClean is set only for the self-signed status 30 case and for status 20, and only then
        // is the item passed on.
        if (isClean) {
            updateItemState(holder, item);
        } else {
            updateItemState(holder, null);
        }
    }

    /**
     * Returns before touching either view when no branded color is set. The badge text itself is
     * always white on the branded background.
     */
    private void applyBadgeColors(final DecoratedFeed item, final ChatItemViewHolder holder) {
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

    /**
     * Shows a comment tied to a page position. It logs and returns when the feed has none.
     */
    private void bindPositionComment(final ChatItemViewHolder holder, final DecoratedFeed item) {
        CommentPosition commentPosition = item.getFeed().getPagePositionComment();

        if (commentPosition == null) {
            Log.w(TAG, "setFeedPositionComment: no position comment!");
            return;
        }
        Page2 page = commentPosition.getPage();
        // The sending spinner stays visible until the feed has come back from the server.
        if (holder.sendingProgress != null) {
            if (item.getFeed().isServerFeed()) {
                holder.sendingProgress.setVisibility(View.GONE);
            } else {
                holder.sendingProgress.setVisibility(View.VISIBLE);
            }
        }

        holder.commentPreviewText.setVisibility(View.VISIBLE);
        // The item is stored as the view tag, so click handlers can get it back from the view.
        holder.commentPreviewText.setTag(item);
        showPositionPreview(holder, page, commentPosition);
        String statusText = EntityUtils.getDisplayName(commentPosition);
        if (holder.statusText != null) {
            holder.statusText.setTag(item);
            holder.statusText.setVisibility(View.VISIBLE);
            // Modified comments get the modified mark before formatSpans is run. Both branches run
            // formatSpans.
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
        updateItemState(holder, item);
    }

    /**
     * Forwards the attachment index as the action data. Nothing is sent without a listener or an
     * item.
     */
    private void notifyEmailResourceShare(DecoratedFeed item, Integer dataIndex) {
        if (null != listener && null != item) {
            listener.onAction(ActionType.EMAIL_RESOURCE_SHARE, item, null, dataIndex);
        }
    }

    private void applyDateColor(final DecoratedFeed decoratedFeed, final ChatItemViewHolder holder) {
        if (decoratedFeed == null || holder == null) {
            return;
        }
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
                builder.setSpan(buildSpan(item, ItemKind.TODO), subString.indexOf("[TODOICON]"),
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
}
