package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.flow.AudioViewHolder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.util.FileUtils;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.Photo;
import ezvcard.property.SimpleProperty;
import ezvcard.property.StructuredName;
import java.util.List;

/**
 * List adapter for chat feed rows; item.isHidden() selects the "mine" color set throughout, and a
 * color field left at 0 means the view keeps its own color.
 */
public class ChatFeedAdapter2 extends BaseAdapter2<DecoratedFeed> implements View
        .OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatFeedAdapter2.class.getSimpleName();
    private Context context;

    /**
     * Indexed by adapter position; bindDateSeparator skips positions at or past its size, so a
     * shorter list hides no separators and throws nothing.
     */
    private List<Boolean> showTimeFlags;

    private int mineTextColor = 0;
    private int linkColor = 0;
    private int otherTextColor = 0;
    private int descriptionCount = 0;
    private int dateColor = 0;
    private int chatActorNameTextColor = 0;

    /**
     * Fills the actor name line; at a group start it shows the name plus " - " and the full time,
     * otherwise only the time with an empty name.
     */
    private void bindSenderAndTime(ChatItemViewHolder holder, DecoratedFeed item) {
        Feed feed = item.getFeed();
        long timestamp = feed.getTimestamp();

        //Add username prefix.
        String userName;
        // Type 10 takes the name from the subtitle and falls back to the sender email when the
        // subtitle is empty; all other types ask FeedMessageText.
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
            ViewGroup.LayoutParams params = actorNameView.getLayoutParams();
            // Width is reset to WRAP_CONTENT on every bind so a recycled row does not keep a width
            // set for an earlier item.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.actorName.setLayoutParams(params);
            if (dateColor != 0) {
                holder.actorName.setTimeTextColor(dateColor);
            }

            // Hidden items and rows that continue a group both get the time only; the name color
            // is applied only on the branch that shows a name.
            if (item.isHidden() || !isGroupStart(formatText(item))) {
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

    /**
     * The info icon is shown only for a displayable feed whose first page has type 20; a missing
     * first page or any other type hides it.
     */
    private void updateStatusVisibility(final ChatItemViewHolder holder, final Feed feed) {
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

    /**
     * Returns false for a null feed, for the listed types, and for type 200 when the access type
     * is 5 or 6; every other type is displayable.
     */
    private boolean isMessageDisplayable(Feed feed) {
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

    /**
     * Newlines are stripped so the footer stays on one line; an empty or null text clears the
     * footer rather than leaving a recycled value. isRead is not used here.
     */
    private void setTextContent(ChatItemViewHolder holder, String formatText, boolean isRead) {
        if (holder.footerText != null) {
            if (!TextUtils.isEmpty(formatText)) {
                holder.footerText.setText(formatText.replaceAll("\n", ""));
            } else {
                holder.footerText.setText("");
            }
        }
    }

    private void setFlowTextColor(DecoratedFeed item, AudioViewHolder viewHolder) {
        if (item == null || viewHolder == null) {
            return;
        }
        // The timer follows the same mine/other choice as the text colors; a 0 color leaves the
        // timer color unchanged.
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
            // The non-hidden description color comes from descriptionCount, and the hidden one
            // from linkColor; both go to the owner text and its links.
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

    /**
     * Sizes the content box and thumbnail for a page preview, or a file icon when the feed has no
     * first page.
     */
    private void bindPageImage(ChatItemViewHolder holder, DecoratedFeed item, boolean autoLoad) {
        Feed feed = item.getFeed();
        ActionItem2 at = feed.getFlow();
        int minWidth = (int) context.getResources().getDimension(R.dimen.page_min_width);
        // For a to-do flow the box is at least the actor name width plus 40dp, so the name line
        // fits above it; otherwise page_min_width is used.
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
        // Type 22 shows the original signature file; page counts and icons below come from that
        // file instead of feed.getFile().
        if (item.getType() == 22) {
            file = feed.getOriginalSignatureFile();
        } else {
            file = feed.getFile();
        }

        if (page == null) {//Show file icon instead of page image
            // With no page the box is 1.2 times the minimum width wide and the minimum width tall,
            // e.g. a 100px minimum gives 120x100.
            holder.contentContainer.setMinimumWidth((int) (minWidth * 1.2));
            holder.contentContainer.setMinimumHeight(minWidth * 1);
            holder.thumbnail.setVisibility(View.VISIBLE);
            // The tag is cleared so a pending image load for an earlier item does not overwrite
            // the file icon.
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
            // The resource file is only a fallback when the feed carries no file of its own.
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
            // The page count label appears only for multi-page files; with one page or no file it
            // stays hidden from the earlier reset.
            if (holder.quoteText != null && totalPages > 1) {
                holder.quoteText.setVisibility(View.VISIBLE);

                holder.quoteText.setText(BinderSdkController.getFormattedString(R.string
                                ._Pages,
                        new Object[]{totalPages}));
            }
            int chatBubbleW, chatBubbleH;
            int pageKeepW, pageKeepH;
            int maxW = (int) context.getResources().getDimensionPixelSize(R.dimen
                    .chat_page_max_width_h);
            // The page is scaled first; if either scaled side passes maxW, the longer side is set
            // to maxW and the other keeps the page's aspect ratio. Example: with maxW 300, a
            // scaled 600x400 page becomes 300x200.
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
                // A zero scaled side, such as a page with no size yet, falls back to a maxW square
                // so the box never collapses.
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
                // Off Wi-Fi, an image page not yet downloaded whose original is over 2 MiB
                // (2,097,152 bytes) is not loaded; the share icon is shown instead and tagged with
                // the page and target view for a later tap.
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
                // Without auto-load, or for a non-image page, the thumbnail is loaded at the
                // bubble size.
                GlideImageHelper.loadPageThumbnail(page, holder.thumbnail, chatBubbleW,
                        chatBubbleH);
            }
        }
    }

    /**
     * Draws the comment marker over the page; a page with an empty thumbnail URL is drawn from a
     * local drawable, and any other page from the URL.
     */
    private void showPositionPreview(ChatItemViewHolder holder, final Page2 page,
                                     final CommentPosition position) {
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
                    holder.commentPreviewText.showBitmapPreview(AppUiUtils
                            .drawableToBitmap(thumnail), position.getCommentIndex(), (int) page
                            .getWidth(), (int) page.getHeight(), position.getX(), position.getY(), page.getRotation());
                }
            });
        } else {
            // server page
            holder.commentPreviewText.post(new Runnable() {
                @Override
                public void run() {
                    holder.commentPreviewText.showUrlPreview(text, position.getCommentIndex(), (int) page
                            .getWidth(), (int) page.getHeight(), position.getX(), position.getY(), page.getRotation());
                }
            });
        }
    }

    private void bindPositionPreview(ChatItemViewHolder holder, Page2 page,
                                     CommentPosition position, DecoratedFeed item) {
        ImageView shareIcon = holder.shareIcon;
        if (shareIcon != null) {
            shareIcon.setVisibility(View.GONE);
        }

        // A position comment shows the preview in place of the content box, and the row item is
        // kept as the preview's tag.
        holder.commentPreviewText.setVisibility(View.VISIBLE);
        holder.contentContainer.setVisibility(View.GONE);
        holder.commentPreviewText.setTag(item);
        showPositionPreview(holder, page, position);
    }

    /**
     * Same size and load rules as bindPageImage, using the reply scale and the reply min and max
     * dimensions.
     */
    private void bindReplyThumbnail(ChatItemViewHolder holder, BoardFile file, Page2 page, boolean
            allowLoadPreview) {
        ImageView shareIcon = holder.shareIcon;
        if (shareIcon != null) {
            shareIcon.setVisibility(View.GONE);
        }

        if (holder.contentContainer != null) {
            holder.contentContainer.setVisibility(View.VISIBLE);
        }

        // With no page, the whole thumbnail area and subtitle are hidden and the method returns
        // before any sizing.
        if (page == null) {
            if (holder.contentContainer != null) {
                holder.contentContainer.setVisibility(View.GONE);
            }
            holder.thumbnail.setVisibility(View.GONE);
            holder.thumbnail.setTag(R.id.glide_image_view_tag, "");

            if (holder.subtitleText != null) {
                holder.subtitleText.setVisibility(View.GONE);
            }

            // Page type 60 without a thumbnail gets the web link icon and a wrap-content box, and
            // no image load.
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
            maxW = (int) context.getResources().getDimensionPixelSize(R.dimen
                    .chat_reply_page_max_width_s);
            maxH = (int) context.getResources().getDimensionPixelSize(R.dimen
                    .chat_reply_page_max_height_s);
            chatBubbleW = maxW;
            chatBubbleH = maxH;
        }

        // Each side is raised to at least chat_reply_page_min_size, so a small page is not
        // stretched into a tiny box.
        if (holder.contentContainer != null) {
            //show min size to avoid thumbnail scale.
            int minSize = (int) context.getResources().getDimensionPixelSize(R.dimen
                    .chat_reply_page_min_size);
            ViewGroup.LayoutParams layout = holder.contentContainer.getLayoutParams();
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

    /**
     * Shows the relative time above a row only where showTimeFlags is true at that position.
     */
    private void bindDateSeparator(ChatItemViewHolder holder, final int pos, Feed feed) {
        if (holder.timerStampText == null || pos >= showTimeFlags.size()) {
            return;
        }

        if (dateColor != 0) {
            holder.timerStampText.setTextColor(dateColor);
        }

        boolean showTitme = showTimeFlags.get(pos);
        if (showTitme) {
            long timestamp = feed.getTimestamp();

            holder.timerStampText.setText(DateTimeUtil.formatRelativeTime(timestamp));
            holder.timerStampText.setVisibility(View.VISIBLE);
        } else {
            holder.timerStampText.setVisibility(View.GONE);
        }
    }

    // apply view color
    private void applyViewTextColor(DecoratedFeed item, View view) {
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

    /**
     * Fills title, avatar and name from a parsed vCard; a null card or any exception turns the
     * item into type 8 and rebinds the list.
     */
    private void bindVCardInfo(final ChatItemViewHolder holder, final DecoratedFeed item, VCard
            vcard) {
        if (vcard == null) {
            if (holder.meetTitleText != null) {
                // The type change and refresh are posted, not run inline, so the data set is not
                // changed while this row is still binding.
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
            SimpleProperty vProp = vcard.g();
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
                // Only the first photo is used; with no photos the avatar gets a null URL and the
                // built name.
                byte[] feedImage = pList.get(0).getData();
                if (holder.actorAvatar != null) {
                    holder.actorAvatar.setVisibility(View.VISIBLE);
                    holder.actorAvatar.setAvatarData(feedImage, NameUtils.buildName(given, family));
                }
            } else {
                if (holder.actorAvatar != null) {
                    holder.actorAvatar.setVisibility(View.VISIBLE);
                    holder.actorAvatar.setAvatarUrl((String) null, NameUtils.buildName(given, family));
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

    enum ItemKind {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }
}
