package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.MediaMode;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.common.framework.R;

import java.util.List;
import org.parceler.Parcels;

public class ChatFeedAdapter2 extends BaseAdapter2<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private Bitmap bitmapL;
    private int bubbleWidthLimit = BrandingManager.getInstance().getOutgoingMessageBgColor();
    private int bubbleHeightLimit = BrandingManager.getInstance().getIncomingMessageBgColor();
    private OnItemActionListener listener;
    protected ChatContentFormatter contentFormatter;
    private int linkColor = 0;
    private int linkColor2;
    private int highlightColor;
    private int dimColor;
    private int outgoingBackgroundColor;
    private int addMembersCount;
    private int headerPadding;
    private int actionButtonCount;

    private List<Boolean> showTimeFlags;

    enum ContentKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION
    }

    public enum ChatMode {
        NONE, CHAT
    }

    public interface OnItemActionListener {
        void onAction(ActionType actionType, DecoratedFeed object, View view, Object extra);
    }

    private String formatText(DecoratedFeed decoratedFeed) {
        if (decoratedFeed == null) {
            return null;
        }
        return contentFormatter.format(decoratedFeed.getFeed());
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFeed item = getItem(position);
        if (item == null) {
            // A missing item reports -1, which falls outside every type * 2 + variant value
            // produced below.
            return -1;
        }
        int type = 1;
        // Type 16 always uses the compact variant; type 30 uses it only for instant meets; every
        // other type uses it when the item is hidden.
        if (item.getType() == 16) {
            type = 0;
        } else if (item.getType() == 30) {
            type = (isInstantMeet(item)) ? 0 : 1;
        } else {
            if (item.isHidden()) {
                type = 0;
            }
        }
        // The low bit separates the two layouts of one feed type; for type 7, 14 and 15 become its
        // two view type ids, so each feed type owns a distinct pair.
        return type + item.getType() * 2;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Rebuilds one flag per item, front-inserted while walking from the second-to-last item back
     * to the first, and then a leading true for the first item is prepended.
     */
    public void updateShowTimeFlags() {
        showTimeFlags.clear();
        if (getCount() > 0) {
            // The last item seeds the day comparison; with no feed, Long.MAX_VALUE is used, so the
            // next dated item almost surely starts a new day.
            Feed csFeed = getItem(getCount() - 1).getFeed();
            long lastTimestamp = (csFeed == null) ? Long.MAX_VALUE : csFeed.getTimestamp();
            int size = getCount();
            for (int i = size - 2; i >= 0; i-- ) {
                DecoratedFeed decoratedFeed = getItem(i);
                // Null items add no flag, so the list can end up shorter than getCount() and its
                // indices then shift against the adapter positions.
                if (decoratedFeed == null ) {
                    continue;
                }

                Feed currentFeed = decoratedFeed.getFeed();
                if (currentFeed == null ) {
                    showTimeFlags.add(0, false);
                    continue;
                }

                // Types 16 and 14 always show the time and do not move lastTimestamp, so the
                // following items are still compared against the earlier day.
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
                    // The comparison base moves only when a new day begins, so a run of items on
                    // one day shows a single time header.
                    lastTimestamp = milliSec;
                }
            }
            // The first item always shows its time because nothing precedes it.
            showTimeFlags.add(0, true);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The limits are only replaced by non-zero values, so while a field is still 0 the
        // branding default chosen at construction stays.
        super.notifyDataSetChanged();
        if (outgoingBackgroundColor != 0) {
            bubbleWidthLimit = outgoingBackgroundColor;
        }

        if ( actionButtonCount != 0 ) {
            bubbleHeightLimit = actionButtonCount;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        if (tag instanceof DecoratedFeed) {
            DecoratedFeed decoratedFeed = (DecoratedFeed) tag;
            ActionType action = null;
            // Cancel is handled before the actionable check so an upload still in progress can be
            // cancelled.
            if (id == R.id.iv_cancel) {
                if (listener != null) {
                    listener.onAction(ActionType.CANCEL_UPLOADING, decoratedFeed, v, v.getTag());
                }
                return;
            }

            // Items that are not actionable, such as ones still sending, ignore every other click.
            if ((decoratedFeed != null) && (!decoratedFeed.isActionable())) {
                return;
            }

            if (id == R.id.iv_play_btn) {
                action = ActionType.AUDIO;
            } else if (id == R.id.iv_pic_src || id == R.id.iv_video_src || id == R.id.tv_file_name) {
                // Feed type 250 opens nothing from its picture, video or file name.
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
                if (decoratedFeed == null || decoratedFeed.isDeleted()) {
                    return;
                }
                if (decoratedFeed.getFeed().getType() == 250) {
                    return; //do nothing
                }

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
                    // Clicks on a deleted meet are dropped.
                    Feed feed = decoratedFeed.getFeed();
                    if (feed.isMeetDeleted()) {
                        return;
                    }
                    action = ActionType.FLOW;
                } else if (decoratedFeed.getType() == 0 || decoratedFeed.getType() == 1) {
                    // Plain messages from the system user open nothing; other users' messages open
                    // the flow with the keyboard shown.
                    boolean isSystemMessage = ConversationUtils.isSystemMessage(decoratedFeed.getFeed().getUserInfo());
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
                    listener.onAction(ActionType.BEGINNING_ADD_MEMBERS, null, v, null);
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
                // The page and its thumbnail view are stored under separate tag keys;
                // inline-playable video loads its thumbnail and hides the play button instead of
                // opening a viewer.
                Page2 page = (Page2) v.getTag(R.id.tag_key_1);
                ImageView imageView = (ImageView) v.getTag(R.id.tag_key_2);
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
                action = decoratedFeed.getType() == 31
                        ? ActionType.FLOW
                        : ActionType.FLOW_BASE_OBJECT_PAGE;
            } else if (id == R.id.iv_read_status) {
                // Read receipts open their screen directly and set no action, so the listener is
                // not called.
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

            // Only branches that set an action reach the listener here; branches that notify it
            // directly return or leave the action null.
            if (listener != null && decoratedFeed != null && action != null) {
                listener.onAction(action, decoratedFeed, v, null);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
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
        // Always consumes the long press, even when the view id matched nothing, so no click
        // follows it.
        return true;
    }

    private void bindUploadState(ChatItemViewHolder holder, final DecoratedFeed decoratedFeed, Context context) {
        final Feed feed = decoratedFeed.getFeed();
        // An unselected contact card is not drawn here: its type is changed to 28 and the list
        // refreshed after posting, because a refresh during binding would re-enter binding.
        if (FeedMessageText.isContactCard(feed) && !decoratedFeed.isSelected()) {
            if (holder.loadingProgress != null) {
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

        // The sending spinner shows until the item becomes actionable.
        boolean isActionable = decoratedFeed.isActionable();
        if (holder.sendingProgress != null) {
            holder.sendingProgress.setVisibility(isActionable ? View.GONE : View.VISIBLE);
        }

        if (holder.reactionIcon != null) {
            boolean needDownload = decoratedFeed.needsDownload();
            holder.reactionIcon.setVisibility(needDownload ? View.VISIBLE : View.GONE);
        }

        if (holder.loadingProgress != null) {
            int visibility = decoratedFeed.needsDownload() ? View.VISIBLE : View.GONE;
            holder.loadingProgress.setVisibility(visibility);
            holder.loadingProgress.setProgress((int) feed.getProgress());
        }

        bindPageImage(holder, decoratedFeed, true);
        // Summary text
        bindSummaryText(holder, decoratedFeed, context);
        // Task icons
        bindTaskIcons(holder, decoratedFeed);

        updateStatusVisibility(holder, feed);
    }

    private void bindAudioItem(ChatItemViewHolder holder, final DecoratedFeed item, Context context) {
        // Content
        bindContent(holder, item);

        // Summary text
        bindSummaryText(holder, item, context);

        if (holder.shareIcon != null) {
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
            // A missing first page counts as still sending, and play is disabled until the upload
            // finishes.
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

    private void bindAttachmentItem(ChatItemViewHolder holder, final DecoratedFeed decoratedFeed, BinderItem2 binderItem) {
        bindQuote(holder, decoratedFeed, binderItem);
    }

    private void bindStatusText(ChatItemViewHolder holder, DecoratedFeed decoratedFeed) {
        if (decoratedFeed == null) {
            return;
        }

        Feed feed = decoratedFeed.getFeed();
        FileList fileList = feed.getTodoReference();
        if (fileList != null) {
            final boolean isDeleted = fileList.isDeleted();
            // Picks one of four colours from hidden and deleted state; a value of 0 means no
            // custom colour was set and a default is used below.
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
                    holder.messageText.setTextColor(BrandingManager.getInstance().getBrandingColor2());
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

    private void bindTransactionItem(ChatItemViewHolder holder, DecoratedFeed decoratedFeed) {
        Feed feed = decoratedFeed.getFeed();
        Task2 transaction = feed.getTransaction();

        int transactionStatus = transaction.getStatus();
        int iconResId;
        String actionText = null, noteText = null;
        // Status 30 and above is final: 30 completed, 40 canceled, 50 stopped, with other final
        // values keeping the canceled icon and no text.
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

            // MIN_VALUE marks "not found". completedStatusTurn ends as the order number of the
            // first pending step (status 0 or 10); userStatusTurn is the order number of a step
            // assigned to the current user.
            int completedStatusTurn = Integer.MIN_VALUE;
            int userStatusTurn = Integer.MIN_VALUE;

            int stepIndex = 0;

            int icurrentStepIndex = 0;
            boolean isAfterInProgress = false;
            for (Task2.Step step : steps) {
                stepIndex++;

                int status = step.getStatus();
                if (status == 0 || status == 10) {
                    // Only pending steps that share the first pending order number are counted, so
                    // parallel steps in one turn merge into that turn.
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
            // With no pending step the process is done; with pending steps but none for the user,
            // the ring is drawn disabled.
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

            for (Task2.Step step : steps) {
                int status1 = step.getStatus();
                // Any status other than 0 or 10 counts as completed. With a user turn, pending
                // steps before that turn are counted as remaining; for example, with user turn 3
                // and pending steps at orders 1 and 2, "before you" shows 2.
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
                noteText = BinderSdkController.getFormattedString(R.string.before_you,
                        new Object[]{remainingStepCount});
            } else if (userStatusTurn < completedStatusTurn) {
                actionText = BinderSdkController.getLocalizedString(R.string.Youre_done);
                noteText = BinderSdkController.getFormattedString(R.string.remaining,
                        new Object[]{steps.size() - completedStepCount});
            }

            holder.transactionProgress.setMaxNum(steps.size());
            // A finished process fills the ring completely; otherwise the ring shows completed
            // steps out of the total, for example 2 of 5.
            float progress = completedStatusTurn == Integer.MIN_VALUE ? (float) steps.size() : completedStepCount;
            holder.transactionProgress.setProgressNum(progress);
            // -90 degrees starts the ring at the top.
            holder.transactionProgress.setStartAngle(-90.0F);
            holder.transactionProgress.setStatus(status);
        }

        // Final statuses other than 30, 40 and 50 leave both texts null, so the views keep
        // whatever they showed before.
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

}
