package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.data.service.ScreenSize;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.HashMap;
import java.util.List;

public class ChatFeedAdapter2 extends BaseAdapter2<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatFeedAdapter2.class.getSimpleName();
    private Context context;

    private ChatConfig chatConfig;

    protected ContentFormatter contentFormatter;
    private List<Boolean> showTimeFlags;
    private BoardMember binderEntity;

    private ColorFilter colorFilter;
    private ColorFilter outgoingColorFilter;

    private OnItemActionListener itemActionListener;
    private int primaryColor = BrandingManager.getInstance().getPrimaryColor();
    private int secondaryColor = BrandingManager.getInstance().getSecondaryColor();
    private int mineTextColor = 0;
    private int mineSecondaryColor = 0;
    private int linkColor = 0;
    private int mineAccentColor = 0;
    private int otherTextColor = 0;
    private int incomingMeetTextColor = 0;
    private int otherSecondaryColor = 0;
    private int otherAccentColor = 0;
    HashMap<String, AsyncTask> runningTasks = new HashMap<>();
    private boolean isReadOnly = false;

    enum ItemKind {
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

    public interface OnItemActionListener {
        /**
         * Called when an action is performed on a feed item.
         */
        void onAction(ActionType actionType, DecoratedFeed feed, View view, Object data);
    }

    /**
     * bind item title
     */
    private void bindTitle(ChatItemViewHolder holder, DecoratedFeed deco_feed) {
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
            // Rich text takes precedence and the plain text is only a fallback. An empty rich text
            // string counts the same as null here.
            if(!TextUtils.isEmpty(binderComment.getRichText())) {
                markdownStr = binderComment.getRichText();
            }else{
                markdownStr = binderComment.getText();
            }
            final String limitMarkdownStr = markdownStr;
            final String text;
            // The suffix marker is appended to the raw string rather than shown separately, so the
            // view that renders it is expected to recognise and replace it.
            if (binderComment.isModified()) {
                // mark the edited message with a suffix tag
                text = limitMarkdownStr + "~!@#_EDIT_TAG_~!@#";
            } else {
                text = limitMarkdownStr;
            }
            holder.richTextView.setText(text);
        } else {
            // Cleared explicitly so a reused holder does not keep the previous feed's text.
            holder.richTextView.setText("");
        }
        // The tag lets click handlers recover the bound feed from the view.
        holder.richTextView.setTag(deco_feed);
        if (holder.sendingProgress != null) {
            // Progress shows only while the feed has not come from the server, that is, while it
            // is still being sent.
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
            // A non-null chat config replaces the flag default completely, even when it turns read
            // receipts off.
            configReadStatusEnabled = chatConfig.isReadReceiptEnabled();
        }
        available = configReadStatusEnabled;

        // Org Admin 后台控制
        if (ScreenSize.getInstance().getSettings() != null) {
            // Org settings, when loaded, override both the flag and the chat config. Each later
            // source wins over the earlier ones.
            available = ScreenSize.getInstance().getSettings().isReadReceiptEnabled();
        }

        // SessionCallback 是否打开？
        if (SessionManager.getInstance().getSessionCallback() != null) {
            // The session callback can only turn read status off, never back on, because its
            // result is ANDed with the value so far.
            available = available && SessionManager.getInstance().getSessionCallback().isAvailable();
        }

        // 非 Readonly 状态下() 是否可见。
        boolean notReadOnly = !isReadOnly;
        // Read-only mode hides read status no matter what the other sources say.
        return available && notReadOnly;
    }

    /**
     * bind miss call
     */
    private void bindMissedCall(ChatItemViewHolder holder, DecoratedFeed deco_feed) {
        if (holder.shareText != null) {
            Feed feed = deco_feed.getFeed();
            long meetTime = feed.getMeetEndedTime();
            String text = BinderSdkController.getFormattedString(R.string.Miss_Call_AT_TIME,
                    new Object[]{DateTimeUtil.formatFullDateTime(meetTime)});
            holder.shareText.setText(text);
        }
        if (holder.overlayView != null) {
            // The overlay becomes clickable only for instant meets. Other missed calls leave any
            // existing listener in place.
            if (isInstantMeet(deco_feed)) {
                holder.overlayView.setOnClickListener(this);
            }
        }
    }

    private void bindContent(ChatItemViewHolder holder, DecoratedFeed feed) {
        bindPageImage(holder,feed, false);
    }

    /**
     * apply color to text
     */
    private void applyTextColor(DecoratedFeed feed, final ChatItemViewHolder holder) {
        if (feed == null || holder == null)
            return;

        // Hidden feeds use the "mine" colour and others use the "other" colour. A value of 0 means
        // unset, and the view's existing colour is left as it is.
        int color = feed.isHidden() ? mineTextColor : otherTextColor;
        if (color != 0) {
            holder.statusText.setTextColor(color);
        }
    }

    /**
     * bind pinned message, link or file
     */
    private void setFeedPin2(ChatItemViewHolder holder, DecoratedFeed feed, Context context) {
        if (holder == null || feed == null) {
            // A null holder or feed is logged and skipped rather than thrown, so one bad item does
            // not break the list.
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + feed);
            return;
        }
        Feed feedObject = feed.getFeed();
        if (feedObject == null) {
            Log.e(TAG, "setFeedPin(), feedObject is null");
            return;
        }
        if (holder.dateText != null) {
            holder.dateText.setTag(feed);
        }
        if (holder.detailsLayout != null)
            holder.detailsLayout.setTag(feed);
        int contentType = feedObject.getPinnedContentType();
        // Every optional section is hidden first. Each content type then shows only its own parts,
        // so leftovers from a reused holder never appear.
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
                        holder.ratingText.setText(String.format("\"%s\"", comment.getText()));
                    }
                }
                String name = NameUtils.getName(comment.getActor());
                if (name == null)
                    name = "";

                // Date and time are both shown, with the 12/24 hour flag taken from the app
                // settings.
                int flags = DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME
                        | AppUiUtils.getTimeFormatFlag(getContext());
                String msgTime = DateUtils.formatDateTime(getContext(), comment.getUpdatedTime(), flags);

                if (holder.replyCountText != null) {
                    holder.replyCountText.setVisibility(View.VISIBLE);
                    // The name is joined to the time by a middle dot, for example "Ann・Mar 3,
                    // 10:15 AM". A null name becomes empty so "null" is never shown.
                    holder.replyCountText.setText(String.format("%s%s%s",
                            name,
                            "\u30fb",
                            msgTime));
                }
            }
        } else if (FeedMessageText.isLinkFeed(feedObject)) {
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
                // The resource name is preferred. The first page's name is used only when that
                // name is empty. If both are missing, the text keeps whatever it had before.
                if (!TextUtils.isEmpty(fileName)) {
                    holder.replyCountText.setText(fileName);
                } else if (page != null) {
                    holder.replyCountText.setText(page.getName());
                }
            }
            // The thumbnail area is shown only when a first page exists to load an image from.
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
        Binder2 binder = feed.getFeed().getUserInfo();
        if (binder == null) {
            return;
        }
        List<BoardMember> binderEntities = binder.getMembers();
        // A binder with zero or one member has nobody else to read the message. The icon is hidden
        // in that case and also whenever read status is disabled.
        if (!canShowReadStatus() || binderEntities == null || binderEntities.size() <= 1) {
            if (holder.readStatusIcon != null) {
                holder.readStatusIcon.setVisibility(View.GONE);
            }
            return;
        }
        // Only hidden feeds get the read icon. For other feeds the icon keeps whatever visibility
        // an earlier binding left on a reused view.
        if (feed.isHidden()) {
            if (binderEntities.size() > 0) {
                for (BoardMember binderEntity : binderEntities) {
                    if (!binderEntity.isMyself()) {
                        // This writes to the adapter field rather than a local variable. The pick
                        // carries over to later bindings until another hidden feed overwrites it.
                        this.binderEntity = binderEntity;
                        break;
                    }
                }
                for (BoardMember binderEntity : binderEntities) {
                    // Second pass keeps the other member with the smallest accessed time, so the
                    // icon reflects the member who has read least recently. The first pass seeds
                    // the choice with the first member who is not myself.
                    if (!binderEntity.isMyself() && this.binderEntity.getAccessedTime() > binderEntity.getAccessedTime()) {
                        this.binderEntity = binderEntity;
                    }
                }
            }

            if (holder.readStatusIcon != null) {
                holder.readStatusIcon.setVisibility(View.VISIBLE);
                holder.readStatusIcon.setImageResource(R.drawable.unread_status);
                long accessedTime = binderEntity != null ? binderEntity.getAccessedTime() : 0;
                // The icon turns blue only when that least recent access is strictly later than
                // the feed's creation time. An equal time, or no member picked (time 0), leaves it
                // grey.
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
        if (holder.externalIndicator != null) {
            // Hidden feeds and feeds of type 10 never show the external indicator.
            if (feed.isHidden() || feed.getType() == 10) {
                holder.externalIndicator.setVisibility(View.GONE);
                return;
            }
            BoardMember actor = feed.getFeed().getActor2();
            // 消息不能为空，还需要是 Flag 打开、需要是Screen已经加载完、需要是其他组织的消息。
            if (hasContent(formatText(feed))
                    && FlagManager.getInstance().isEnabled(R.bool.enable_chat_external_indicator)
                    && ScreenSize.getInstance().isLoaded()
                    && !actor.getOrgId().equals(ScreenSize.getInstance().getOrgId())) {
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
        // All task icons start hidden, so a non-task feed or an early return leaves nothing from a
        // reused holder.
        if (holder.dueDateIcon != null) holder.dueDateIcon.setVisibility(View.GONE);
        if (holder.checklistIcon != null) holder.checklistIcon.setVisibility(View.GONE);
        if (holder.assigneeIcon != null) holder.assigneeIcon.setVisibility(View.GONE);
        if (holder.priorityIcon != null) holder.priorityIcon.setVisibility(View.GONE);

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

            // Completion is read only inside this branch. Without a due date icon the other icons
            // stay enabled even for a completed task.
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
            // The instanceof check already fails on null, so the base object is only cast when it
            // is a Task.
            if (flowObj != null && flowObj instanceof Task) {
                task = (Task) flowObj;
            }

            if (holder.dueDateIcon != null) {
                long due = flow.getDueTime();
                // A due time of 0 on the flow falls back to the due time of its underlying task,
                // if the base object is one.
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
        // The uploader line is shown for any first page except type 60, and for type 60 only when
        // it has a cover.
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
            // Stays true only when there is no cover, no name and no description. In that case the
            // URL alone fills the item, so it gets full, linkified space.
            boolean emailWhenEmpty = true;
            // Without a cover the content container is hidden and the owner text may become a
            // multi-line, auto-linked block.
            if (!binderPage.hasCover()) {
                holder.contentContainer.setVisibility(View.GONE);
            } else {
                holder.contentContainer.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                // The page size is scaled into chat thumbnail bounds. For example, 800x600 with a
                // scale of 0.3 gives 240x180.
                float scale = BitmapUtils.getChatPageScale((int)binderPage.getWidth(), (int)binderPage.getHeight());
                int width = (int) (binderPage.getWidth() * scale);
                int height = (int) (binderPage.getHeight() * scale);
                if (holder.thumbnail != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
                    lp.width = width;
                    lp.height = height;
                    holder.thumbnail.setLayoutParams(lp);
                }
                // The thumbnail is loaded at the computed size so the image matches the layout
                // params just set.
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
                if (emailWhenEmpty) {
                    holder.ownerText.setSingleLine(false);
                    holder.ownerText.setEllipsize(null);
                    holder.ownerText.setAutoLinkMask(Linkify.ALL);
                } else {
                    // With other content present, the URL is kept to one ellipsized line with no
                    // auto-link.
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
        Feed feed = deco_feed.getFeed();
        Page2 page = feed.getFirstPage();
        BoardFile file = feed.getFile();
        // When the feed has no first page, the file's first page is used instead.
        if (page == null && file != null) {
            page = file.getFirstPage();
        }
        User2 user = null;
        if (page != null) {
            user = page.getCreator();
        }
        // The resource creator is a fallback for when no page creator is available.
        if (user == null && file != null) {
            BinderFileResource resource = file.getResource();
            if (resource != null) {
                user = resource.getCreator();
            }
        }
        if (holder.subtitleText != null) {
            String name = NameUtils.getName(user);
            // The subtitle is hidden when no uploader name can be found.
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
        if (feed == null || holder == null)
            return;

        int textColor = feed.isHidden() ? mineTextColor : otherTextColor;
        // Icons use the link colour for hidden feeds and the incoming meet text colour otherwise.
        // A value of 0 skips tinting.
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
                    // Each child of the attachment container is assumed to be a ViewGroup holding
                    // the file icon and name views.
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
        bindFlowFile(holder, feed, context);

        bindMessageDetails(holder,feed);
    }

}
