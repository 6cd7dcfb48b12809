/*
 * Backs a RecyclerView of feed entries, optionally preceded by one header row at position 0.
 * headerCount shifts every position: getItem, updateFeed, indexOf, addAll and removeFeed convert
 * between list index and adapter position using that offset. getDataViewType maps each feed's type
 * code to a layout, onCreateViewHolder inflates that layout into a FlowViewHolder that reports
 * clicks back here, and those clicks are forwarded to the OnActionListener along with the extra
 * object.
 */
package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.ClickableViewHolder;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<ClickableViewHolder>
        implements FlowViewHolder.OnFlowItemActionListener {

    /**
     * In the shown adapter, onPlayClick sends AUDIO and onAttachmentClick sends ATTACHMENT.
     */
    public enum ActionType {
        AUDIO,
        MXBUTTON,
        ATTACHMENT,
        DECLINE_SIGN,
        SIGN
    }

    public interface OnActionListener {
        void onFeedAction(ActionType type, DecoratedFeed feed, View view, Object tag);
    }

    private static final int VIEW_TYPE_HEADER = 101;
    private static final int VIEW_TYPE_TEXT_DATA = 102;
    private static final int VIEW_TYPE_AUDIO_DATA = 103;
    private static final int VIEW_TYPE_ATTACHMENT_DATA = 104;
    private static final int VIEW_TYPE_OPERATION = 105;
    private static final int VIEW_TYPE_CLIP = 106;
    private static final int VIEW_TYPE_SYSTEM_MSG = 107;

    protected static final String TAG = "o";

    private ClickableViewHolder headerViewHolder;
    private List<DecoratedFeed> feeds;
    /**
     * Set to 1 when a header holder is set and 0 otherwise. It is the offset between adapter
     * positions and list indexes.
     */
    private int headerCount = 0;
    private int maxLines;
    private TextUtils.TruncateAt ellipsize;
    private boolean hasHeader = false;
    /**
     * When false, holders are built with a header offset of 0 even if a header row is present.
     */
    private boolean headerEnabled = true;
    private OnActionListener actionListener;
    private boolean interactive;
    /**
     * Passed as the tag argument with each forwarded action.
     */
    private Object extra;

    public FeedAdapter(OnActionListener listener) {
        this(listener, false);
    }

    public FeedAdapter(OnActionListener listener, boolean interactive) {
        // With stable ids off, RecyclerView relies on the position-based notify calls made below.
        super.setHasStableIds(false);
        this.actionListener = listener;
        this.interactive = interactive;
    }

    @Override
    public void onPlayClick(View v, DecoratedFeed feed) {
        if (actionListener != null) {
            actionListener.onFeedAction(ActionType.AUDIO, feed, v, extra);
        }
    }

    protected DecoratedFeed getItem(int pos) {
        if (feeds != null && !feeds.isEmpty()) {
            // Example: with a header and three feeds, positions 1 to 3 map to indexes 0 to 2,
            // while position 0 and position 4 or higher return null.
            if (pos >= headerCount && pos < feeds.size() + headerCount) {
                return this.feeds.get(pos - headerCount);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return VIEW_TYPE_HEADER;
        }

        if (getItem(position) != null) {
            return getDataViewType(getItem(position).getFeed());
        }

        // Positions with no feed, such as those past the end, fall back to the text layout.
        return VIEW_TYPE_TEXT_DATA;
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            // The same header holder instance is returned every time, so only one header row can
            // exist.
            return headerViewHolder;
        }

        View view = null;

        switch (viewType) {
            case VIEW_TYPE_TEXT_DATA:
            // System messages reuse the text layout but keep their own view type, which is passed
            // to the holder.
            case VIEW_TYPE_SYSTEM_MSG:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_flow_text_message, parent,
                        false);
                break;
            case VIEW_TYPE_AUDIO_DATA:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_flow_audio_message, parent,
                        false);
                break;
            case VIEW_TYPE_ATTACHMENT_DATA:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_flow_attachment, parent, false);
                break;
            case VIEW_TYPE_OPERATION:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_flow_operation, parent, false);
                break;
            case VIEW_TYPE_CLIP:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.mx_item_flow_clip, parent, false);
                break;
            default:
                break;
        }
        // The adapter is passed in both listener roles. The header offset and the interactive flag
        // are fixed when the holder is created.
        FlowViewHolder holder = new FlowViewHolder(view, this, this, viewType,
                headerEnabled ? headerCount : 0, interactive);
        return holder;
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int pos) {
        // A maxLines of 0 and a null ellipsize mean unset, and holders are left unchanged in that
        // case.
        if (maxLines != 0) {
            ((FlowViewHolder) holder).setMaxLines(maxLines);
        }
        if (ellipsize != null) {
            ((FlowViewHolder) holder).setEllipsize(ellipsize);
        }

        holder.onItemSelected(pos);
    }

    public static int getDataViewType(Feed feed) {
        int feedType = feed.getType();
        Log.i(TAG, "getDataViewType: feedType = " + feedType);
        // The three comment-bearing codes choose the audio layout when their comment has media,
        // 606 chooses attachment unless the attachment was deleted, the grouped codes choose
        // operation, and 1222, 1225 and 1227 choose system. Any other code is text. Example: 605
        // without media gives text, and 606 with a deleted attachment gives operation.
        switch (feedType) {
            case 102:
                if (hasMedia(feed.getBoardComment())) {
                    return VIEW_TYPE_AUDIO_DATA;
                }
                return VIEW_TYPE_TEXT_DATA;
            case 260:
                if (hasMedia(feed.getPageComment())) {
                    return VIEW_TYPE_AUDIO_DATA;
                }
                return VIEW_TYPE_TEXT_DATA;
            case 605:
                if (hasMedia(feed.getTodoComment())) {
                    return VIEW_TYPE_AUDIO_DATA;
                }
                return VIEW_TYPE_TEXT_DATA;

            case 104:
            case 230:
            case 240:
            case 250:
            case 262:
            case 270:
            case 271:
            case 272:
                return VIEW_TYPE_OPERATION;

            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 607:
            case 608:
            case 609:
            case 610:
                return VIEW_TYPE_OPERATION;

            case 606:
                if (feed.isTodoAttachmentDeleted()) {
                    return VIEW_TYPE_OPERATION;
                }
                return VIEW_TYPE_ATTACHMENT_DATA;

            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
                return VIEW_TYPE_OPERATION;

            case 1200:
            case 1201:
            case 1202:
                return VIEW_TYPE_OPERATION;

            case 1222:
            case 1225:
            case 1227:
                return VIEW_TYPE_SYSTEM_MSG;
            default:
                break;
        }
        return VIEW_TYPE_TEXT_DATA;
    }

    public void setDecoratedFeeds(List<DecoratedFeed> feeds) {
        // Keeps the caller's list itself without notifying, so the caller must refresh. addAll and
        // removeFeed later modify this same list.
        this.feeds = feeds;
    }

    public void setHeaderViewHolder(ClickableViewHolder headerView) {
        // The presence flag and the offset are derived together from whether a holder was given.
        hasHeader = headerView != null;
        headerCount = hasHeader ? 1 : 0;
        this.headerViewHolder = headerView;
    }

    /**
     * Turns the rows' actions on or off; rows bound after this call follow it.
     */
    public void setEnabled(boolean enabled) {
        this.interactive = enabled;
        notifyDataSetChanged();
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        // Affects only holders created after the call.
        this.headerEnabled = headerEnabled;
    }

    public void updateFeed(Feed feed) {
        if (feeds == null) {
            feeds = new ArrayList<>();
        }
        if (feed != null) {
            for (int i = 0; i < feeds.size(); i++) {
                // Matches by id but does not replace the stored element; it only requests a
                // rebind. Example: a match at index 2 with a header notifies position 3.
                if (feeds.get(i).getFeed().getId().equals(feed.getId())) {
                    this.notifyItemChanged(i + headerCount);
                    break;
                }
            }
        }
    }

    @Override
    public void onAttachmentClick(View v, DecoratedFeed feed) {
        if (actionListener != null) {
            actionListener.onFeedAction(ActionType.ATTACHMENT, feed, v, extra);
        }
    }

    public int indexOf(DecoratedFeed feed) {
        if (feed != null && feeds != null) {
            for (int i = 0; i < feeds.size(); i++) {
                DecoratedFeed df = feeds.get(i);
                // Matches the same instance or an equal id (a null-safe comparison), and returns
                // the header-adjusted position.
                if (df == feed || TextUtils.equals(feeds.get(i).getFeed().getId(),
                        feed.getFeed().getId())) {
                    return i + headerCount;
                }
            }
        }
        return -1;
    }

    public void addAll(List<Feed> feeds) {
        if (this.feeds == null) {
            this.feeds = new ArrayList<>();
        }

        Feed parent = null;
        if (feeds != null) {

            if (!feeds.isEmpty()) {
                // The first incoming feed is the parent for every feed's signature check in this
                // batch, even if that feed is itself skipped.
                parent = feeds.get(0);
            }
            for (Feed feed : feeds) {
                if (!FeedMessageText.isCommentable(feed)) {
                    Log.w(TAG, "addAll: not supported feed type: {}", feed.getType());
                    continue;
                }
                if (FeedMessageText.isSignatureCompleted(parent, feed)) {
                    Log.w(TAG, "addAll: signature created feed is not supported!");
                    continue;
                }
                // Each accepted feed is appended at the end and announced individually at its
                // header-adjusted position.
                int start = this.feeds.size();
                this.feeds.add(start, DecoratedFeed.wrap(feed));
                notifyItemInserted(start + headerCount);
            }
        }
    }

    protected int getCount() {
        int total = 0;
        if (feeds != null) {
            total += feeds.size();
        }
        total += headerCount;
        return total;
    }

    public void removeFeed(Feed feed) {
        if (this.feeds == null) {
            this.feeds = new ArrayList<>();
        }

        if (feed != null) {
            for (int i = 0; i < feeds.size(); i++) {
                DecoratedFeed old = feeds.get(i);
                if (old.getFeed().getId().equals(feed.getId())) {
                    // Removes by object and then breaks, so only the first feed with that id is
                    // removed and the loop index is never used after the list shrinks.
                    feeds.remove(old);
                    notifyItemRemoved(i + headerCount);
                    break;
                }
            }
        }
    }

    private static boolean hasMedia(BinderItem2 item) {
        return item != null && item.hasMedia();
    }

    public DecoratedFeed getNextItem(DecoratedFeed feed) {
        if (feeds == null || feeds.size() == 0 || feed == null) {
            return null;
        }

        int size = feeds.size();
        for (int i = 0; i < size; i++) {
            // Matches by identity only, and returns null when the feed is last or not present.
            if (feed == feeds.get(i)) {
                if (i == size - 1) {
                    return null;
                }
                return feeds.get(i + 1);
            }
        }
        return null;
    }

}
