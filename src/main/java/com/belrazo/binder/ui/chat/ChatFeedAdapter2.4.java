package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.feature.FeatureFlags;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.ActionItemBase;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.RoundImageView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;
import java.util.List;

public class ChatFeedAdapter2 extends BaseAdapter2<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = ChatFeedAdapter2.class.getSimpleName();

    private int bubbleWidthLimit = BrandingManager.getInstance().getOutgoingMessageBgColor();
    private int bubbleHeightLimit = BrandingManager.getInstance().getIncomingMessageBgColor();
    private int linkColor = 0;
    private int linkColor2 = 0;
    private int outgoingTextColor = 0;
    private int descriptionCount = 0;
    private int incomingMeetTextColor = 0;
    private int incomingTextColor = 0;
    private int incomingDescriptionColor = 0;
    private Context context;
    private List<Boolean> showTimeFlags;

    enum ItemKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public interface OnItemActionListener {
        void onItemAction(ItemAction action, DecoratedFeed item, View view, Object data);
    }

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
                holder.transactionStatusView.markTerminated();
            } else if (transStatus == 50) {
                statusTitle = AppResources.getString(R.string.Process_canceled);
                statusDesc = AppResources.getString(R.string.No_action_allowed);
                holder.transactionStatusView.markVoided();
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
            for (Task2.Step step : steps) {
                stepCount++;
                List<Task2.ActionLog> logList = step.getActionLogs();
                Task2.ActionLog lastLog = logList != null && logList.size() > 0 ? logList.get(logList.size() - 1) : null;
                if (lastLog != null) {
                    doneCount++;
                } else if (currentStep == Integer.MIN_VALUE || currentStep == step.getOrder()) {
                    currentStep = step.getOrder();
                }
                User2 u = step.getAssignee();
                if (u != null && u.isMyself()) {
                    if (selfStep == Integer.MIN_VALUE) {
                        selfStep = step.getOrder();
                        selfIndex = stepCount;
                    }
                }
            }

            // count the open steps that come before the current user's step
            int stepIndex = 0;
            for (Task2.Step step : steps) {
                List<Task2.ActionLog> logList = step.getActionLogs();
                Task2.ActionLog lastLog = logList != null && logList.size() > 0 ? logList.get(logList.size() - 1) : null;
                if (lastLog != null || selfStep == Integer.MIN_VALUE) {
                    continue;
                }
                if (selfStep > step.getOrder()) {
                    stepIndex++;
                    continue;
                }
                step.getOrder();
            }

            TransactionProgressView.ProgressStatus status = TransactionProgressView.ProgressStatus.DONE;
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

    private void bindNote(final ChatItemViewHolder holder, DecoratedFeed item) {
        String name = "";

        name += FeedMessageText.getMessageText(item.getFeed()).replaceAll("\n", "");

        String text = AppResources.getFormattedString(R.string.Updated_a_note_, new Object[]{name});
        int channelColor = 0;
        int textColor = 0;
        if (item.isMine()) {
            channelColor = linkColor2;
            textColor = linkColor;
        } else {
            channelColor = incomingMeetTextColor;
            textColor = descriptionCount;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(createIconSpan(item, ItemKind.FILE), text.indexOf("[TAGICON]"), text.indexOf("[TAGICON]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int nameColor = channelColor == 0 ? AppResources.getColor(R.color.mxGrey40) : channelColor;
        builder.setSpan(new ForegroundColorSpan(nameColor), 0, text.length() - name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.messageText.setText(builder);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.messageText.setLayoutParams(params);
        textColor = textColor == 0 ? context.getResources().getColor(R.color.mxGrey60) : textColor;
        holder.messageText.setTextColor(textColor);

    }

    private void bindQuotedMessage(ChatItemViewHolder holder, DecoratedFeed item, Context context) {
        bindQuote(holder, item, true);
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

    private void setFlowBaseFile(ChatItemViewHolder holder, DecoratedFeed item, Context context) {
        if (item == null) {
            return;
        }

        ActionItemBase todo = item.getFeed().getActionItem();
        if (todo == null) {
            return;
        }

        EntityBase base = todo.getTarget();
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
                bindPageThumbnail(holder, page, position, item);
            }

        }
    }

    private OnItemActionListener listener;

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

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

        if (holder.bubbleLayout != null) {
            holder.bubbleLayout.setTag(item);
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

        bindDateDivider(holder, position, item.getFeed());

        bindAvatar(holder, item);

        bindSenderName(holder, item);

        bindTimestamp(holder, item);

        bindSendStatus(holder, item);

        bindSelection(holder, item);

        boolean hasBackground = false;
        switch (item.getViewType()) {
            case 0:
                bindChatMessage(holder, item);
                break;
            case 1:
                bindSystemMessage(holder, item);
                break;
            case 2:
                bindFileMessage(holder, item);
                break;
            case 3:
            case 20:
            case 21:
            case 23:
                bindEventMessage(holder, item, context);
                break;
            case 5:
                bindImageMessage(holder, item, context);
                hasBackground = true;
                break;
            case 6:
                bindQuotedMessage(holder, item, context);
                break;
            case 7:
                bindPagePreview(holder, item, context);
                hasBackground = true;
                break;
            case 8:
            case 12:
                bindMediaPreview(holder, item, context);
                hasBackground = true;
                break;
            case 9:
                bindAudioMessage(holder, item, context);
                break;
            case 10:
                bindEmailMessage(holder, item, context);
                hasBackground = true;
                break;
            case 11:
                bindMeetMessage(holder, item, context);
                break;
            case 14:
                bindTodoMessage(holder, item);
                break;
            case 15:
                bindCommentMessage(holder, item);
                break;
            case 17:
                bindLinkMessage(holder, item, context);
                break;
            case 18:
                bindSignatureMessage(holder, item, context);
                break;
            case 19:
                bindStickerMessage(holder, item);
                break;
            case 22:
                bindPositionComment(holder, item);
                break;
            case 24:
                bindAnnotationMessage(holder, item, context);
                break;
            case 25:
                bindWebPreview(holder, item, context);
                break;
            case 26:
                bindNote(holder, item);
                break;
            case 28:
                bindVideoMessage(holder, item, context);
                hasBackground = true;
                break;
            case 29:
                bindMailMessage(holder, item, context);
                break;
            case 30:
                bindTransactionFeed(holder, item);
                break;
            case 31:
                bindCallLog(holder, item);
                break;
            default:
                bindUnsupportedMessage(holder);
                break;
        }

        float radius = this.context.getResources().getDimension(R.dimen.chat_bubble_radius);
        float topRightRadius = 0;

        if (bubble != null) {
            float[] radiusArray = null;
            if (item.isMine()) {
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
            radius = 0;
        }

        if (hasBackground) {
            if (holder.previewContainer != null) {
                if (holder.previewContainer.getBackground() != null) {
                    float[] radiusArray = new float[]{radius, radius, topRightRadius, topRightRadius, 0, 0, 0, 0};
                    ((GradientDrawable) holder.previewContainer.getBackground()).setCornerRadii(radiusArray);
                }
            }

            if (holder.previewImage != null) {
                ((RoundImageView) holder.previewImage).setCornerRadius(radius, topRightRadius, 0, 0);
            }
        }

        // this type gets the branding color as its background
        if (item.getViewType() == 29) {
            if (holder.messageText != null && holder.messageText.getBackground() != null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(BrandingManager.getInstance().getChannelColor());
                drawable.setCornerRadii(new float[]{radius, radius, topRightRadius, topRightRadius, 0, 0, 0, 0});
                holder.messageText.setBackgroundDrawable(drawable);
            }
        }
    }

    private void bindTodoDueDate(ChatItemViewHolder holder, DecoratedFeed item) {
        ItemKind kind = null;
        long timestamp = 0;
        boolean isCompleted = false;
        String text = "";
        int txtLength = 0;
        Feed feed = item.getFeed();
        if (feed.getFeedType() == 610) {
            String name = feed.getTodo().getName();
            kind = ItemKind.TODO;
            text += name;
            timestamp = feed.getDueDate();
            isCompleted = feed.getTodo().isCompleted();
            txtLength = name.length();
        } else {
            ActionItem2 todo = feed.getActionItem();
            if (todo != null) {
                timestamp = feed.getActionDueDate();
                kind = ItemKind.TODO;
                String name = todo.getName();
                isCompleted = todo.isCompleted();
                txtLength = name.length();
                text += name;
            }
        }

        String message = context.getString(R.string.due_x, AppUiUtils.formatDate(timestamp)) + text;

        SpannableString messageString = new SpannableString(message);

        if (kind != null) {
            messageString.setSpan(createIconSpan(item, kind), message.indexOf("[ICONTAG]"), message.indexOf("[ICONTAG]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        messageString.setSpan(new ForegroundColorSpan(AppResources.getColor(R.color.mxGrey40)), 0, message.length() - text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isCompleted) {
            messageString.setSpan(new StrikethroughSpan(), message.length() - txtLength, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (holder.contentText != null) {
            holder.contentText.setMaxLines(2);
            holder.contentText.setText(messageString);
        }
    }

    private void bindAttachmentFeed(ChatItemViewHolder holder, DecoratedFeed item) {
        if (item == null) {
            return;
        }

        final Feed feed = item.getFeed();
        bindAttachment(holder, item, feed.getAttachment());
    }

    private void bindAvatar(ChatItemViewHolder holder, DecoratedFeed item) {
        if (holder.avatarView == null) {
            return;
        }

        if (item.isMine()) {
            holder.avatarView.setVisibility(View.GONE);
            return;
        }

        holder.avatarView.setTag(item);
        if (item.getViewType() == 10) {
            holder.avatarView.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
        } else {
            BinderMember actor = item.getFeed().getActor();
            if (actor != null) {
                String avatarPath = AvatarUtils.getAvatarPath(actor);
                holder.avatarView.setAvatar(avatarPath, NameUtils.getInitials(actor));
                if (TextUtils.isEmpty(avatarPath)) {
                    String glideTag = String.format("", item.getFeed().getBinderId(), item.getFeed().getId(), Long.valueOf(actor.getUpdatedTime()));
                    holder.avatarView.setTag(R.id.glide_image_view_tag, glideTag);
                    GlideImageHelper.loadAvatar(item, actor, holder.avatarView);
                }
            } else {
                holder.avatarView.setAvatar("", NameUtils.getUserInitials((BaseUser) null));
            }

            if (actor != null) {
                holder.avatarView.setOnlineIndicatorVisible(actor.isOnline() && FeatureFlags.isPresenceEnabled());
            }
        }

        holder.avatarView.setVisibility(shouldShowAvatar(getSenderId(item)) ? View.VISIBLE : View.GONE);
    }

    public enum ChatMode {
        NONE,
        CHAT,
    }
}
