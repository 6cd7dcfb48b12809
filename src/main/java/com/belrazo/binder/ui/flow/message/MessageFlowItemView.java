package com.belrazo.binder.ui.flow.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flow.TodoViewHolder;
import com.belrazo.binder.ui.pageview.selection.PageSelection;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.MediaMode;
import com.belrazo.common.framework.R;
import com.belrazo.core.audio.AudioPlayer;
import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * Holder of chat list item.
 */
public class MessageFlowItemView extends TodoViewHolder<BinderItem2> implements AudioPlayer.PlaybackCallback {
    private TextView todoTitle;
    private BrandingSwitch todoSwitch;
    private FlexibleRichTextView commentText;
    private LinearLayout audioLayout;
    private ImageView playButton;
    private ProgressBar sendingProgress;
    private ProgressBar audioProgress;
    private TextView timerText;
    private TextUtils.TruncateAt textEllipsize;
    /**
     * commentText gets these values in onItemSelected only when they are set, so 0 and null leave
     * the view's own line limit and ellipsizing in place.
     */
    private int maxLines;
    /**
     * Playback state for the bound entity, rebuilt in setEntity. updatePlayerViews reads the
     * entity id as the clip duration, the view object as the MediaMode, the index as the progress
     * percent and the zoom as the remaining time.
     */
    private PageSelection audioPlayer;
    /**
     * Set when this holder starts a download and playback. While it is non-null, onProgress writes
     * progress into it, and isCurrentPlayer compares against it to decide whether a tap means
     * stop.
     */
    private PageSelection pendingAudioPlayer;
    /**
     * Assigned only in playAudio, so updateTodoFields does nothing on a holder whose play button
     * was never tapped.
     */
    private AudioPlayer audioController;
    private TodoCheckedListener todoCheckedListener;
    private final View todoOptionLayout;
    private ContentClickListener contentClickListener;

    public MessageFlowItemView(Context context, View rootView, com.belrazo.binder.ui.flow.TodoViewHolder.TodoActionListener todoListener,
                               ContentClickListener contentListener, com.belrazo.binder.ui.flow.message.MessageFlowItemView.ActionListener2 actionListener, View.OnClickListener clickListener) {
        // Delegates with readOnly set to false.
        this(context, rootView, todoListener, contentListener, actionListener, clickListener, false);
    }

    public MessageFlowItemView(Context context, final View rootView, com.belrazo.binder.ui.flow.TodoViewHolder.TodoActionListener todoListener,
                               ContentClickListener contentListener, final com.belrazo.binder.ui.flow.message.MessageFlowItemView.ActionListener2 actionListener,
                               View.OnClickListener clickListener, boolean readOnly) {
        super(context, rootView, todoListener, readOnly, !readOnly);
        commentText = (FlexibleRichTextView) rootView.findViewById(R.id.tv_comment);
        commentText.setImgClickable(true);
        commentText.setTextColor(BinderSdkController.getColor2(R.color.flow_text_color_1));
        commentText.setButtonStyle(201);
        // Caps the rich-text width at the screen width less 32dp.
        commentText.setContentWidth(ViewUtils.getScreenSize(this.context).width - ViewUtils.dpToPx(context, 32.0F));
        commentText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {

            @Override
            public void onContentClick(View v) {
                // Reads the field at click time, so the listener assigned at the end of the
                // constructor, or null, is the one that gets called.
                if (contentClickListener != null) {
                    contentClickListener.onContentClick(v);
                }
            }

            @Override
            public void onImageClick(ImageView v) {
                ViewUtils.openImageLink(MessageFlowItemView.this.context, v);
            }

            @Override
            public void onBBCodeClick(BBCodeElement v) {

            }

            @Override
            public void onItemAction(View v) {
                if (actionListener != null) {
                    actionListener.onItemAction(v);
                }
            }

            @Override
            public boolean onViewLongClick(View v) {
                // Long presses on rich-text content are redirected to the row so the row's own
                // long-click handling runs. Returning true consumes the event.
                rootView.performLongClick();
                return true;
            }
        });
        commentText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                rootView.performLongClick();
                return true;
            }
        });

        //for audio
        audioLayout = (LinearLayout) rootView.findViewById(R.id.layout_audio);
        playButton = (ImageView) rootView.findViewById(R.id.iv_play_btn);
        sendingProgress = (ProgressBar) rootView.findViewById(R.id.pb_sending);
        audioProgress = (ProgressBar) rootView.findViewById(R.id.pb_audio_progressing);
        timerText = (TextView) rootView.findViewById(R.id.tv_timer_counter);

        //for Todo
        todoOptionLayout = (RelativeLayout) rootView.findViewById(R.id.layout_todo_option);
        todoSwitch = (BrandingSwitch) rootView.findViewById(R.id.btn_todo_switch);
        updateChecklist();
        todoTitle = (TextView) rootView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitle != null) {
                // The initial title colour mirrors the switch's current state, and the change
                // listener below keeps it in sync afterwards.
                todoTitle.setTextColor(BinderSdkController.getColor2(todoSwitch.isChecked() ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Clears titleAlertEnabled on any touch of the switch. Returning false lets
                    // the switch still process the touch and toggle.
                    titleAlertEnabled = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (todoCheckedListener != null) {
                        // Fires for user toggles and also for programmatic setChecked calls that
                        // change the state, such as the sync in onItemSelected.
                        todoCheckedListener.onTodoToggled(buttonView, isChecked);
                    }
                    if (todoTitle != null) {
                        todoTitle.setTextColor(BinderSdkController.getColor2(isChecked ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        contentClickListener = contentListener;
    }

    private boolean isAudioBusy() {
        // Busy means the shared player is playing anything at all, not necessarily this holder's
        // clip.
        AudioPlayer audioPlayer = AudioPlayer.getInstance(BinderSdkController.getAppContext());
        return audioPlayer.isPlaying();
    }

    private void stopPlayback() {
        // Resets the view mode only if this holder had started playback. The player itself is not
        // stopped here.
        if (pendingAudioPlayer != null) {
            setMediaMode(MediaMode.NORMAL);
            pendingAudioPlayer = null;
        }
    }

    @Override
    public void onStop() {
        // Resets the display but keeps pendingAudioPlayer, unlike onCompletion.
        setMediaMode(MediaMode.NORMAL);
    }

    @Override
    public void onCompletion() {
        setMediaMode(MediaMode.NORMAL);
        pendingAudioPlayer = null;
    }

    @Override
    public void onProgress(float maxDuration, float currDuration) {
        // Each tick forces PLAYING mode, which also redraws the row through setMediaMode.
        setMediaMode(MediaMode.PLAYING);
        if (pendingAudioPlayer != null) {
            float remainDuration = maxDuration - currDuration;
            // When less than 400 remains, progress snaps to 100 and the remaining time to 0 so the
            // bar shows full. Otherwise, for example, max 10000 and current 2500 give index 25 and
            // zoom 7500.
            if (remainDuration < 400) {
                pendingAudioPlayer.setIndex((int) (maxDuration * 100 / maxDuration));
                pendingAudioPlayer.setZoom(maxDuration - maxDuration);
            } else {
                pendingAudioPlayer.setIndex((int) (currDuration * 100 / maxDuration));
                pendingAudioPlayer.setZoom(remainDuration);
            }
            // When playback was started from this row's play button, pendingAudioPlayer is the
            // same object as audioPlayer, so this redraw shows the new index and zoom.
            updatePlayerViews();
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
    }

    public interface TodoCheckedListener {
        void onTodoToggled(CompoundButton switchView, boolean state);
    }

    public interface ActionListener2 {
        void onItemAction(View view);
    }

    public interface ContentClickListener {
        void onContentClick(View view);
    }

    public void updateChecklist() {
        if (todoOptionLayout != null) {
            // Shown only when the item is editable and the enable_todo_option flag is on.
            // Otherwise it is GONE and takes no space.
            todoOptionLayout.setVisibility((editable && FlagManager.getInstance().isEnabled(R.bool.enable_todo_option)) ? View.VISIBLE : View.GONE);
        }
    }

    public void updateTodoFields() {
        // Stops and resets the shared player whenever it is playing, even if another row started
        // it, then returns this row to NORMAL.
        if (audioController != null && audioController.isPlaying()) {
            audioController.stopPlayback();
            audioController.reset();
            setMediaMode(MediaMode.NORMAL);
            pendingAudioPlayer = null;
        }
    }

    public void updatePlayerViews() {
        // Defaults used when no selection exists: duration 0 and NORMAL mode.
        long timeMs = 0;
        MediaMode mode = null;
        if (audioPlayer != null) {
            // The entity id is formatted below as the clip length in milliseconds. For example,
            // 75000 shows as 1:15.
            timeMs = audioPlayer.getEntityId();
            mode = audioPlayer.getViewObject();
        }
        if (sendingProgress != null) {
            // Hidden up front; only the DOWNLOAD branch shows it again.
            sendingProgress.setVisibility(View.GONE);
        }
        if (mode == null)
            mode = MediaMode.NORMAL;
        if (mode == MediaMode.NORMAL) {
            playButton.setImageResource(R.drawable.ic_play_w);
            String timerString = DurationFormatUtils.formatDuration(timeMs, "m:ss");
            timerText.setText(timerString);
            ViewGroup.LayoutParams layoutParams = audioProgress.getLayoutParams();
            // The bar width scales with the clip length. It is set only in NORMAL mode, so it
            // stays fixed during download and playback.
            layoutParams.width = ViewUtils2.getTimeOffset(timeMs);
            audioProgress.setLayoutParams(layoutParams);
            audioProgress.setProgress(0);
        } else if (mode == MediaMode.DOWNLOAD) {
            playButton.setImageResource(R.drawable.ic_play_w);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
            String timerString = DurationFormatUtils.formatDuration(timeMs, "m:ss");
            timerText.setText(timerString);
            audioProgress.setProgress(0);
        } else if (mode == MediaMode.PLAYING) {
            playButton.setImageResource(R.drawable.ic_stop_w);
            audioProgress.setProgress(audioPlayer.getIndex());
            String timerString = DurationFormatUtils.formatDuration((long) (audioPlayer.getZoom()), "m:ss");
            timerText.setText(timerString);
        } else {
            // Any other mode clears the icon and shows a bare 0.
            playButton.setImageResource(0);
            timerText.setText("0");
            audioProgress.setProgress(0);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        }
        BinderSdkController binderSdkController = BinderSdkController.getInstance();
        // User interaction is enabled only while a clip plays and is disabled in every other mode.
        if (mode == MediaMode.PLAYING) {
            binderSdkController.setUserInteractionEnabled(true);
        } else {
            binderSdkController.setUserInteractionEnabled(false);
        }
    }

    @Override
    public void applyEditable(boolean enable) {
        super.applyEditable(enable);
        updateChecklist();
    }

    @Override
    public void setEntity(BinderItem2 item) {
        super.setEntity(item);
        // Rebuilt on each bind, so this field never carries state from a previously bound entity.
        // pendingAudioPlayer, however, still points to the old selection.
        audioPlayer = PageSelection.create(entity);
    }

    @Override
    public void onItemSelected(int state) {
        // While editing, a state of 0 returns before anything is rebound.
        if (editing && state == 0) {
            return;
        }
        if (todo != null && todoSwitch != null) {
            todoSwitch.setChecked(todo.isFlowTodo());
        }
        super.onItemSelected(state);
        //set name and time
        if (entity != null) {
            setNameAndTime(entity.getActor(), entity.getCreatedTime());

            // Media entries show the audio controls and hide the text; text entries do the
            // reverse.
            if (entity.hasMedia()) {
                audioLayout.setVisibility(View.VISIBLE);
                commentText.setVisibility(View.GONE);
                updatePlayerViews();
                // Passes the field, so the tap uses whatever selection the latest setEntity
                // created.
                playButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playAudio(v, audioPlayer);
                    }
                });
            } else {
                audioLayout.setVisibility(View.GONE);
                commentText.setVisibility(View.VISIBLE);

                if (maxLines != 0) {
                    commentText.setMaxLines(maxLines);
                }
                if (textEllipsize != null) {
                    commentText.setEllipsize(textEllipsize);
                }
                String itemText = EntityUtils.getDisplayName(entity);
                if (entity.isModified()) {
                    // Modified entries get a fixed marker appended before the text is handed to
                    // commentText.
                    itemText += "~!@#_EDIT_TAG_~!@#";
                }
                commentText.setText(itemText);
            }
        }
    }

    private void playAudio(View v, PageSelection audioPlayer) {
        if (audioPlayer == null)
            return;
        audioController = AudioPlayer.getInstance(BinderSdkController.getAppContext());
        // A second tap on the clip that is still playing acts as stop: it resets the player and
        // returns the row to NORMAL.
        if (isCurrentPlayer(audioPlayer)) {
            if (audioController != null) {
                audioController.reset();
            }
            setMediaMode(MediaMode.NORMAL);
            pendingAudioPlayer = null;
        } else {
            // already played other item
            if (isAudioBusy()) {
                if (audioController != null) {
                    audioController.reset();
                }
                // stopPlayback resets this row only if it owned the playback.
                stopPlayback();
            }
            // Recorded before the download starts, so onProgress and isCurrentPlayer already treat
            // this clip as pending.
            pendingAudioPlayer = audioPlayer;
            EntityBase page = pendingAudioPlayer.getEntity();
            // The download is asynchronous. Playback starts in onCompleted with this holder
            // registered as the callback, so later progress and completion events come back here.
            page.requestFile(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String entityId, String filePath) {
                    if (audioController != null) {
                        audioController.setCallback(MessageFlowItemView.this);
                        audioController.play(filePath);
                    }
                }

                @Override
                public void onError(String binderId, int errCode, String errMsg) {
                }

                @Override
                public void onProgress(String binderId, long current, long total) {
                    // Every download progress tick switches the row to DOWNLOAD, which shows the
                    // sending spinner.
                    setMediaMode(MediaMode.DOWNLOAD);
                }
            });
        }
    }

    private boolean isCurrentPlayer(PageSelection player) {
        // A match needs this clip to be pending and the shared player to be playing. A pending
        // clip that is still downloading returns false, so another tap issues a new request.
        if (pendingAudioPlayer != null && pendingAudioPlayer.equals(player)) {
            AudioPlayer audioPlayer = AudioPlayer.getInstance(BinderSdkController.getAppContext());
            return audioPlayer.isPlaying();
        } else {
            return false;
        }
    }

    private void setMediaMode(MediaMode mode) {
        // Requires setEntity to have run, because audioPlayer is created there.
        audioPlayer.setViewObject(mode);
        updatePlayerViews();
    }

    @Override
    protected boolean isEditable() {
        // editable only for a todo that is not completed.
        return editable && todo != null && todo.isCompleted() == false;
    }

    public void setTodo(TodoCheckedListener listener) {
        // The registered listener receives every switch toggle; with null, toggles only recolour
        // the title.
        todoCheckedListener = listener;
    }
}
