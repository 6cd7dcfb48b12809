/*
 * Shows favorited or pinned feeds as list rows and plays a row's audio comment through one shared
 * MediaPlayer. createView inflates a layout for the row type and caches its child views in a
 * holder stored as the view tag, and bindView fills that holder for each position. A tap on a
 * row's indicator goes to the ItemClickListener, and a tap on the play button goes to
 * togglePlayback, which stops any current audio, finds the comment that carries the media and
 * either plays the local file or marks the row for download. Each playback change sets the row's
 * cached MediaMode and calls notifyDataSetChanged, so rows redraw from that mode. mediaPlayer and
 * playingItem are shared by all rows, and progressHandler reads them to update a progress bar
 * every 200 ms.
 */
package com.belrazo.binder.pinfavorite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.flow.AudioViewHolder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.MediaMode;
import com.belrazo.common.framework.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;

public class PinFavoriteAdapter extends ViewItemAdapter<DecoratedFeed> implements
        View.OnClickListener {

    /**
     * Remaining time is formatted as seconds with one decimal; for example 1500 ms divided by
     * 1000f gives 1.5, shown as "1.5s".
     */
    public static final DecimalFormat DURATION_FORMAT = new DecimalFormat("#0.0s");

    private ItemClickListener clickListener;

    /**
     * May be null; bindView then leaves the title null and treats image rows as pictures.
     */
    private final RowProvider textProvider;
    // the lists lie on the light screen background, so their rows draw dark text
    private boolean darkTheme = true;

    /**
     * Picks the indicator icon in createView: 1 sets the bookmark icon, 2 sets the search pin
     * button, and any other value keeps the layout's own image.
     */
    private int listType;

    /**
     * One player serves every row, so at most one audio comment plays at a time; togglePlayback
     * creates a new one if this is null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Compared by reference in isCurrentlyPlaying and progressHandler; it is cleared when playback
     * stops, completes or fails to start.
     */
    private DecoratedFeed playingItem = null; // for single audio playing
    /**
     * Read by progressHandler; updates apply only while the bar's tag is the same object as
     * playingItem.
     */
    private ProgressBar progressBar = null;
    private TextView timerText = null;

    private Activity activity;

    /**
     * Sorted by time in descending order
     */
    private static final Comparator<DecoratedFeed> BY_TIME_DESC = new Comparator<DecoratedFeed>() {
        @Override
        public int compare(DecoratedFeed lhs, DecoratedFeed rhs) {
            // A null on either side compares as equal instead of throwing.
            if (lhs == null || rhs == null) {
                return 0;
            }
            Feed lhsFeed = lhs.getFeed();
            Feed rhsFeed = rhs.getFeed();
            long lhsTime = lhsFeed.getFavoriteTimestamp();
            long rhsTime = rhsFeed.getFavoriteTimestamp();
            // A larger timestamp sorts first; with times 200 and 100 this returns -1, so the item
            // favorited at 200 comes before the one at 100.
            if (lhsTime > rhsTime) {
                return -1;
            } else if (lhsTime < rhsTime) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    public PinFavoriteAdapter(Context context, int listType, ItemClickListener listener,
            RowProvider textProvider) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException; the activity is
        // used to lock and unlock screen orientation around playback.
        activity = (Activity) context;
        this.listType = listType;
        this.clickListener = listener;
        this.textProvider = textProvider;
    }

    @Override
    public void onClick(View v) {
        // createView registers this adapter on both views, and bindView puts the row's
        // DecoratedFeed in their tag.
        if (v.getId() == R.id.indicator) {
            if (clickListener != null) {
                DecoratedFeed feed = (DecoratedFeed) v.getTag();
                clickListener.onItemClick2(feed);
            }
        } else if (v.getId() == R.id.iv_play_btn) {
            DecoratedFeed item = (DecoratedFeed) v.getTag();
            togglePlayback(item);
        }
    }

    private void togglePlayback(DecoratedFeed item) {
        if (item == null) {
            return;
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // Tapping the row that is playing stops it: reset returns the player to idle, orientation
        // is unlocked, and the row goes back to NORMAL and redraws.
        if (isCurrentlyPlaying(item)) {
            mediaPlayer.reset();
            AppUiUtils.lockOrientation(false, activity);
            item.getCachedItem().uploadMedia(MediaMode.NORMAL);
            notifyDataSetChanged();
            playingItem = null;
        } else {
            // A different row is playing, so it is stopped first and the shared player can take a
            // new data source; playingItem is replaced further down.
            if (isPlayingAudio()) {
                mediaPlayer.reset();
                AppUiUtils.lockOrientation(false, activity);
                playingItem.getCachedItem().uploadMedia(MediaMode.NORMAL);
                notifyDataSetChanged();
            }

            int type = item.getType();
            BinderItem2 binderItem = null;
            // Type 102 takes the board comment and 260 the page comment; for any other type
            // binderItem stays null and the method returns without playing.
            if (type == 102) {
                binderItem = item.getFeed().getBoardComment();
            } else if (type == 260) {
                binderItem = item.getFeed().getPageComment();
            }

            if (binderItem == null || !binderItem.hasMedia()) {
                return;
            }
            // Set before the path check, so a row waiting for its download is still the tracked
            // item.
            playingItem = item;
            String audioPath = binderItem.getMediaPath();
            boolean pathEmpty = isPathEmpty(audioPath);
            // With no local file the row is only marked DOWNLOAD and redrawn; nothing is played.
            if (pathEmpty) {
                item.getCachedItem().uploadMedia(MediaMode.DOWNLOAD);
                notifyDataSetChanged();
                return;
            }
            playAudioFile(item, audioPath);
        }
    }

    private boolean isPlayingAudio() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    /**
     * Orders rows by favorite timestamp, newest first, then redraws the list.
     */
    public void sortItems() {
        super.sortItems(BY_TIME_DESC);
        super.notifyDataSetChanged();

    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // createView stored this holder as the view tag.
        PinFavoriteHolder holder = (PinFavoriteHolder) view.getTag();

        DecoratedFeed feedItem = this.getItem(position);
        if (holder.indicator != null) {
            holder.indicator.setTag(feedItem);
        }
        String title = null;
        Feed feed = feedItem.getFeed();
        // Without a provider the title stays null, which clears any text left from a recycled row.
        if (this.textProvider != null) {
            title = this.textProvider.getLabel(context, feedItem);
        }
        if (holder.titleView != null) {
            holder.titleView.setText(title);
        }

        // Keys on the same value as createView, so each case only touches holder fields that its
        // layout filled.
        int rowType = this.getItemViewType(position);
        switch (rowType) {
            case 0: // Chat msg
                if (holder.contentView != null) {
                    holder.contentView.setText(getDescription(feed));
                }
                break;
            case 1: // file
                if (holder.contentView != null) {
                    holder.contentView.setText(feed.getDisplayFileName());
                }
                break;
            case 2: // image
                // A null provider counts as a picture item, so the thumbnail is shown.
                if (textProvider == null || textProvider.isPictureItem(feedItem)) {
                    holder.contentView.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.VISIBLE);
                    Page2 page = feed.getFirstPage();
                    if (page != null) {
                        // set the thumbnail to the content ImageView
                        GlideImageHelper.loadPageThumbnailDefault(page, holder.contentImage);
                    }
                } else {
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.contentImage.setVisibility(View.GONE);
                    if (holder.contentView != null) {
                        String fileName = feed.getDisplayFileName();
                        if (fileName != null) {
                            holder.contentView.setText(fileName);
                        }
                    }
                }
                break;
            case 3: // Audio
                // The tag lets onClick find this row's item when the play button is tapped.
                holder.playButton.setTag(feedItem);
                holder.audioControl.bind(feedItem);
                break;
            case 4:
                break;
            case 5: // others
                if (holder.contentView != null) {
                    holder.contentView.setText(getDescription(feed));
                }
                break;
            default:
                break;
        }

    }

    private void playAudioFile(final DecoratedFeed item, String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showLongToastRes(BinderSdkController.getAppContext(), R.string.Failed);
            return;
        }

        FileInputStream fis = null;
        try {
            // setDataSource takes the descriptor, so the stream can be closed in finally once the
            // call has returned.
            fis = new FileInputStream(path);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            // Orientation is locked only after prepare succeeds; togglePlayback unlocks it when
            // playback is stopped by a tap.
            AppUiUtils.lockOrientation(true, activity);
            mediaPlayer.start();
            item.getCachedItem().uploadMedia(MediaMode.PLAYING);
            notifyDataSetChanged();
        } catch (FileNotFoundException e) {
            playingItem = null;
            item.getCachedItem().uploadMedia(MediaMode.NORMAL);
            notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            playingItem = null;
            item.getCachedItem().uploadMedia(MediaMode.NORMAL);
            notifyDataSetChanged();
        } catch (SecurityException e) {
            playingItem = null;
            item.getCachedItem().uploadMedia(MediaMode.NORMAL);
            notifyDataSetChanged();
        } catch (IllegalStateException e) {
            playingItem = null;
            item.getCachedItem().uploadMedia(MediaMode.NORMAL);
            notifyDataSetChanged();
        } catch (IOException e) {
            playingItem = null;
            item.getCachedItem().uploadMedia(MediaMode.NORMAL);
            notifyDataSetChanged();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Registered even when starting failed; on completion it resets the player, restores the
        // row, clears playingItem and drops pending progress messages with what = 1.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.reset();
                item.getCachedItem().uploadMedia(MediaMode.NORMAL);
                notifyDataSetChanged();
                playingItem = null;
                progressHandler.removeMessages(1);
            }
        });
    }

    private boolean isCurrentlyPlaying(DecoratedFeed item) {
        // Needs both the same object and an active player, so a row whose audio has completed or
        // failed is not seen as playing.
        return item == playingItem && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private boolean isPathEmpty(String path) {
        return TextUtils.isEmpty(path);
    }

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Returns without rescheduling, which ends the update loop when nothing is
                    // playing or the bar belongs to another row.
                    if (!isPlayingAudio()
                            || progressBar.getTag() != playingItem) {
                        return;
                    }
                    // With under 400 ms left the bar shows full: duration * 100 / duration is 100,
                    // and the timer gets (d - d) / 1000f = 0, shown as "0.0s".
                    if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 400) {
                        progressBar.setProgress(mediaPlayer.getDuration() * 100
                                / mediaPlayer.getDuration());
                        timerText.setText(DURATION_FORMAT.format((mediaPlayer.getDuration() -
                                mediaPlayer.getDuration()) / 1000f));
                    } else {
                        // For example, position 3000 and duration 12000 give progress 25 and a
                        // timer of 9000 / 1000f = "9.0s".
                        progressBar.setProgress(mediaPlayer.getCurrentPosition() * 100
                                / mediaPlayer.getDuration());
                        timerText.setText(DURATION_FORMAT.format((mediaPlayer.getDuration() -
                                mediaPlayer.getCurrentPosition()) / 1000f));
                    }
                    // Each run queues the next one 200 ms later, so updates continue until one of
                    // the checks above returns.
                    sendMessageDelayed(obtainMessage(1), 200);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int type) {
        PinFavoriteHolder holder = new PinFavoriteHolder();
        View view;
        // The layout is chosen by getItemViewType, not by the type argument.
        int rowType = this.getItemViewType(position);
        switch (rowType) {
            case 0: // Chat msg
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
                holder.contentView = (TextView) view.findViewById(R.id.content);
                holder.contentView.setTextColor(darkTheme ? Color.BLACK : Color.WHITE);
                break;
            case 1:// file
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_file, null);
                holder.contentView = (TextView) view.findViewById(R.id.content);
                holder.contentView.setTextColor(darkTheme ? Color.BLACK : Color.WHITE);
                break;
            case 2:// image
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_pic, null);
                holder.contentImage = (ImageView) view.findViewById(R.id.content);
                holder.contentView = (TextView) view.findViewById(R.id.content_name);
                holder.contentView.setTextColor(darkTheme ? Color.BLACK : Color.WHITE);
                break;
            case 3: // Audio
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_audio, null);

                holder.playButton = (ImageView) view.findViewById(R.id.iv_play_btn);
                holder.playButton.setOnClickListener(this);

                holder.audioProgress = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
                // The progress drawable is picked by theme, the same way the text colors are.
                holder.audioProgress
                        .setProgressDrawable(BinderSdkController.getDrawable2(darkTheme ? R.drawable.progress_horizontal
                                : R.drawable.progress_audio_comment));
                holder.audioLoading = (ProgressBar) view.findViewById(R.id.pb_audio_loading);
                holder.audioTimer = (TextView) view.findViewById(R.id.tv_timer_conter);
                holder.audioTimer.setTextColor(darkTheme ? Color.BLACK : Color.WHITE);

                // Wraps the same row view; bindView passes the row's item to it.
                holder.audioControl = new AudioViewHolder(view);
                break;
            case 4:
            case 5: // others
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
                holder.contentView = (TextView) view.findViewById(R.id.content);
                holder.contentView.setTextColor(darkTheme ? Color.BLACK : Color.WHITE);
                break;
            default:
                // An empty layout has no indicator or title, so both lookups below return null and
                // stay unset.
                view = new RelativeLayout(parent.getContext());
                break;
        }

        // Looked up for every layout; a layout without an indicator leaves it null, and bindView
        // checks for that.
        holder.indicator = (ImageView) view.findViewById(R.id.indicator);
        if (holder.indicator != null) {
            holder.indicator.setOnClickListener(this);
            if (listType == 1) {
                holder.indicator.setImageResource(R.drawable.ic_bookmark_on);
            } else if (listType == 2) {
                holder.indicator.setImageResource(R.drawable.search_pin_button);
            }
        }
        holder.titleView = (TextView) view.findViewById(R.id.title);
        if (holder.titleView != null) {
            holder.titleView.setTextColor(darkTheme ? Color.BLACK : Color.WHITE);
        }
        view.setTag(holder);
        return view;
    }

    private String getDescription(Feed feed) {
        return FeedMessageText.getMessageText(feed);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 5, which createView and bindView handle as a text row filled
        // from FeedMessageText.
        return 5;
    }

    /**
     * Stored as each row's tag; fields that the inflated layout does not contain stay null.
     */
    public static class PinFavoriteHolder {

        ImageView indicator;
        ImageView playButton;
        ProgressBar audioProgress;
        ProgressBar audioLoading;
        TextView audioTimer;
        TextView titleView;
        TextView contentView;
        public AudioViewHolder audioControl;
        ImageView contentImage;
    }

    public interface ItemClickListener {

        void onItemClick2(DecoratedFeed item);
    }

    /**
     * Supplies each row's title and decides whether an image row shows a thumbnail or the file
     * name.
     */
    public interface RowProvider {

        boolean isPictureItem(DecoratedFeed item);

        String getLabel(Context context, DecoratedFeed item);
    }

}
