/*
 * Runs a chat composer bar on top of an existing view tree: a text field with send and add
 * buttons, and a voice button that records audio through the shared VoiceRecorder. Callers create
 * it with newInstance, chain setters, and call init, which looks up the views, wires the text,
 * touch and gesture listeners, and adds a floating record bubble to the window decor view. Setters
 * that touch views need init to have run first. A long press starts a hold recording, which ends
 * on release or is cancelled by sliding left a third of the screen width; a double tap starts a
 * locked recording that a later tap stops. The recording, holdRecording, recordLocked,
 * tapConfirmed and inputClicked flags are shared by the gesture callbacks and a Handler that ticks
 * the timer and runs delayed resets, and results leave through InputListener.
 */
package com.belrazo.binder.ui.flow;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chat.VoiceRecorder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.SessionManager;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class ChatInputBar {
    private static final String TAG = "s";
    private Activity activity;
    private BrandingImageButton sendButton;
    private BrandingImageButton addButton;
    private InputListener listener;
    /**
     * The caller's permission for the add button; updateAttachVisibility shows the button only
     * when both this flag and its argument are true.
     */
    private boolean attachable;
    private ImageView recordIndicator;
    /**
     * The caller's voice permission, read by canRecord together with the session and meet checks.
     */
    private boolean voiceAllowed;
    private AlphaAnimation blinkAnimation;
    /**
     * True from startRecording until stopRecording or cancelRecording; it gates timer ticks and
     * most gesture branches.
     */
    private boolean recording;
    private TextView timerText;
    private RelativeLayout voiceLayout;
    private LinearLayout textLayout;
    private EmojiconAutoMentionedTextView inputField;
    /**
     * True while a long-press recording runs; on release the voice button schedules message 4 to
     * end it.
     */
    private boolean holdRecording;
    /**
     * Set by a double tap; message 4 leaves a locked recording running, and the slide-to-cancel
     * label moves only while this is true.
     */
    private boolean recordLocked = false;
    private TextView holdInfo;
    /**
     * Stops onSingleTapConfirmed from acting twice before the flags are cleared; while set,
     * setVoiceMode(true) shows the hold hint and schedules message 3.
     */
    private boolean tapConfirmed = false;
    private ImageButton voiceButton;
    /**
     * Home x positions of the voice button and voice layout, captured on the first touch; 0 means
     * not yet captured, so a view that really sits at x 0 is re-read on every touch.
     */
    private float voiceButtonX = 0.0f;
    private float voiceLayoutX = 0.0f;
    /**
     * Reused buffer for getLocationInWindow in updateBubblePosition.
     */
    private int[] location = new int[2];
    private ImageView recordBubble;
    /**
     * Zero means unset, so the next timer tick stores its own time as the start.
     */
    private long recordStartTime = 0;
    /**
     * Whether the voice input mode is currently shown.
     */
    private boolean inputClicked = false;
    /**
     * A no-argument Handler, bound to the looper of the thread that creates the bar. Message 0 is
     * the recording timer tick, message 3 clears the hold hint after a single tap, and message 4
     * ends a hold recording after release.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                // Elapsed time is measured from the first tick after startRecording. For example,
                // 5300 ms elapsed shows as "0:05" with the m:ss pattern.
                long nowTime = System.currentTimeMillis();
                if (recordStartTime == 0) {
                    recordStartTime = nowTime;
                }
                long recordTime = nowTime - recordStartTime;
                // 60 * 1000 - 200 = 59800 ms, so the first tick at or past 59.8 s stops the
                // recording instead of updating the timer.
                int maxRecordTimeLimit = 60 * 1000 - 200;
                if (recordTime >= maxRecordTimeLimit) {
                    stopRecording();
                } else if (recording) {
                    if (timerText != null) {
                        timerText.setText(DurationFormatUtils.formatDuration(recordTime, "m:ss"));
                    }
                    // The tick reschedules itself every 200 ms only while recording, so
                    // stopRecording or cancelRecording ends the loop.
                    Message newMsg = obtainMessage(0);
                    sendMessageDelayed(newMsg, 200);
                }
                break;

                case 3: // remove the hold info with delay
                    // Sent 3000 ms after a single tap showed the hold hint. It clears every flag
                    // and leaves voice mode. Long press, double tap and setVoiceMode(false) remove
                    // it while it is pending.
                    timerHandler.removeMessages(3);
                    holdRecording = false;
                    recordLocked = false;
                    tapConfirmed = false;
                    if (!holdRecording && !recordLocked) {
                        setVoiceMode(false);
                    }
                    break;
                case 4://remove the record layout if still in voice mode
                    // Sent 300 ms after the voice button is released during a hold recording. If
                    // the recording is locked by then, it returns without changes. Otherwise the
                    // flags are cleared before stopRecording, so the sendPendingRecording call at
                    // the end of stopRecording does not start a new recording.
                    timerHandler.removeMessages(4);
                    if (recordLocked) {
                        return;
                    }
                    holdRecording = false;
                    recordLocked = false;
                    tapConfirmed = false;
                    if (recording) {
                        stopRecording();
                    }
                    setVoiceMode(false);
                    break;
            }
        }
    };
    private MentionAdapter mentionAdapter;

    /**
     * The bar's only outlet. Every call is null-checked, so the bar runs without a listener, but
     * isInputReady then returns false and no gesture can start a recording.
     */
    public interface InputListener {
        void onSendText(String text);

        /**
         * @return whether chat input is available or not
         */
        boolean isChatAvailable();

        /**
         * Callback when the record is cancelled.
         */
        void onRecordCancel();

        /**
         * Callback when the record start
         */
        void onRecordStart();

        /**
         * Callback when the hold button is released
         */
        void onRecordTouchEnd();

        /**
         * Callback when the record stop.
         */
        void onRecordStop();

        /**
         * Callback when record is done.
         *
         * @param recordPath     Path of record file.
         * @param recordDuration Duration of record file.
         */
        void onRecordFinished(String recordPath, long recordDuration);

        /**
         * Callback for input text box is focused.
         */
        void onInputFocused();

        /**
         * Callback when click button add.
         */
        void onAddClicked(View v);

        /**
         * Callback when voice recording.
         */
        void onSendRecording(String path);
    }

    public static ChatInputBar newInstance() {
        return new ChatInputBar();
    }

    /**
     * @param enable <code>true</code> to allow user access voice record
     */
    public ChatInputBar setVoiceEnabled(boolean enable) {
        // Touches voiceButton and inputField, so this needs init first. The text watcher later
        // sets the voice button visibility again from the text state.
        this.voiceAllowed = enable;
        updateVoiceButtonVisibility(enable);
        updateSendButton();
        return this;
    }

    /**
     * If hidden, the add button cannot be clicked.
     *
     * @param visible   make the button either visible or hidden.
     */
    public ChatInputBar setAttachable(boolean visible) {
        // Uses addButton from init. The text watcher later calls updateAttachVisibility with the
        // text-empty state, which still needs this flag to be true.
        this.attachable = visible;
        updateAttachVisibility(visible);
        return this;
    }

    /**
     * Register the listeners.
     */
    public ChatInputBar setListener(InputListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set the custom hint to the input field which will be shown when the input text is empty.
     */
    public ChatInputBar setHintRes(int resId) {
        // inputField is bound in bindViews, so call this after init.
        inputField.setHint(resId);
        return this;
    }

    /**
     * The adapter is always stored, but it is attached to the field only when inputField already
     * exists; bindViews does not attach it later, so call this after init.
     */
    public ChatInputBar setMentionAdapter(MentionAdapter mentionAdapter) {
        this.mentionAdapter = mentionAdapter;
        if (null != inputField) {
            inputField.setAdapter(mentionAdapter);
            inputField.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onMention(CharSequence mentionId) {
                    // Reads the field on each mention rather than a captured copy, so a
                    // replacement adapter set later receives the filter text.
                    if (ChatInputBar.this.mentionAdapter != null) {
                        ChatInputBar.this.mentionAdapter.updateFilter(mentionId.toString());
                    }
                }
            });
        }
        return this;
    }

    /**
     * Stop any ongoing recording and hide the keyboard.
     */
    public void reset() {
        // Stop any recording if it's on going.
        if (recording) {
            // cancelRecording discards the file. Removing message 0 afterwards drops the timer
            // tick that is already queued.
            cancelRecording();
            if (null != timerHandler) {
                timerHandler.removeMessages(0);
            }
        }
        setInputFocus(false);
    }

    private void updateAttachVisibility(boolean visible) {
        // The argument is the text-empty state from the watcher, or the caller's value from
        // setAttachable. The button shows only when it and attachable are both true.
        if (visible && attachable) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the activity, which is later used for the keyboard, resources, screen size and the
     * decor view that holds the record bubble.
     */
    public ChatInputBar init(Activity context, View root) {
        activity = context;

        bindViews(root);
        return this;
    }

    public void setAddSelected(boolean selected) {
        // Writes only on a change of state, so repeated calls leave the button untouched.
        if (addButton != null && addButton.isSelected() != selected) {
            addButton.setSelected(selected);
        }
    }

    protected void setInputFocus(boolean focus) {
        // Any request other than a focus request on a bound field hides the keyboard and, if the
        // field exists, clears its focus.
        if (focus && inputField != null) {
            inputField.requestFocus();
            AppUiUtils.showSoftKeyboard(activity, inputField);
        } else {
            AppUiUtils.hideSoftKeyboard(activity, inputField);
            if (inputField != null) {
                inputField.clearFocus(); // Remove the cursor.
            }
        }
    }

    private void updateVoiceButtonVisibility(boolean hasInput) {
        // The argument is true when the button may show: the watcher passes true for empty text,
        // and setVoiceEnabled passes its flag. The button still needs canRecord.
        if (hasInput && canRecord()) {
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            voiceButton.setVisibility(View.GONE);
        }
    }

    private void updateSendButton() {
        // Concatenation turns the Editable into a String for the emptiness test.
        String content = inputField.getText() + "";
        boolean hasInput = !TextUtils.isEmpty(content);
        // testCustomed is 1 when the send button takes its slot: text is typed, or recording is
        // not possible. Example: empty text with canRecord true gives 0, so send hides and the
        // text layout keeps a 44 dp end margin for the voice button.
        int testCustomed = (hasInput || !canRecord()) ? 1 : 0;
        if (sendButton != null) {
            boolean canPostMessage = true;
            // Without a session callback, sharing counts as allowed; with one, canShare decides
            // whether send shows or works.
            if (SessionManager.getInstance().getSessionCallback() != null){
                canPostMessage = SessionManager.getInstance().getSessionCallback().canShare();
            }
            sendButton.setVisibility(testCustomed != 0 && canPostMessage ? View.VISIBLE : View.GONE);

            // The button can be visible but disabled, for example with sharing allowed, recording
            // impossible and the field empty.
            sendButton.setEnabled(canPostMessage && hasInput);

            RelativeLayout.LayoutParams lp = new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (testCustomed != 0) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(0, 0, ToastUtil.dpToPx(activity, 44f), 0);
            }
            textLayout.setLayoutParams(lp);
        }
    }

    /**
     * Recording needs all three: the caller's voice flag, the session's canPostMessage (true when
     * there is no callback), and MeetFeatures.
     */
    private boolean canRecord() {
        boolean canPostMessage = true;
        if(SessionManager.getInstance().getSessionCallback() != null) {
            canPostMessage = SessionManager.getInstance().getSessionCallback().canPostMessage();
        }

        return voiceAllowed && canPostMessage && MeetFeatures.isAllowed();
    }

    private void bindViews(View root) {
        addButton = root.findViewById(R.id.iv_addbutton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected add button hides the keyboard before the listener runs; a selected
                // one leaves focus as it is.
                if (!v.isSelected()) {
                    setInputFocus(false);
                }

                if (listener != null) {
                    listener.onAddClicked(v);
                }
            }
        });
        textLayout = root.findViewById(R.id.layout_send_text);

        holdInfo = root.findViewById(R.id.tv_voice_record_hold_info);
        timerText = root.findViewById(R.id.tv_record_timer);
        voiceLayout = root.findViewById(R.id.layout_voice_record);
        recordIndicator = root.findViewById(R.id.iv_record_indicator);
        voiceButton = root.findViewById(R.id.iv_voice);
        sendButton = root.findViewById(R.id.btn_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sendText = inputField.getText().toString();
                // Text made only of spaces and newlines is ignored and left in the field. Example:
                // "  \n " loses its spaces and newlines, becomes empty, and returns. Other
                // whitespace such as tabs counts as content, and the text is sent as typed, with
                // surrounding spaces kept.
                if(TextUtils.isEmpty(sendText) || TextUtils.isEmpty(sendText.replaceAll(" ", "").replaceAll("\n", "")))
                    return;

                // The field is cleared before the callback. That fires the text watcher, which
                // brings back the voice and add buttons.
                inputField.setText("");

                // update UI
                if (!TextUtils.isEmpty(sendText) && listener != null) {
                    listener.onSendText(sendText);
                }
            }
        });

        inputField = root.findViewById(R.id.et_input);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the voice and add buttons, subject to canRecord and attachable.
                // Any text hides them and refreshes the send button.
                boolean hasInput = !TextUtils.isEmpty(s);
                updateSendButton();
                updateVoiceButtonVisibility(!hasInput);

                // Change the add button when has/without input
                if (addButton != null) {
                    updateAttachVisibility(!hasInput);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes that arrive before init set the activity are ignored.
                if (activity == null) {
                    return;
                }

                // Either way the window is set to resize for the keyboard; only gaining focus
                // notifies the listener.
                if (hasFocus) {
                    if (listener != null) {
                        listener.onInputFocused();
                    }

                    activity.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams
                                    .SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    activity.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams
                                    .SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });

        inputField.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onInputFocused();
                }

                setInputFocus(true);
                // Returning false leaves the long click unconsumed, so the view's default
                // long-click handling still runs.
                return false;
            }
        });

        inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onInputFocused();
                }
            }
        });

        // Acts only for locked recordings. Dragging the label moves the voice layout with the
        // finger, and a drag left of more than a third of the screen width from the first down
        // point cancels the recording.
        TextView mSlideToCancelLayout = (TextView) root.findViewById(R.id.tv_slide_to_cancel);
        // Starts in text mode. voiceButton is bound by now, which setVoiceMode needs in order to
        // do anything.
        setVoiceMode(false);
        if (mSlideToCancelLayout != null) {
            mSlideToCancelLayout.setOnTouchListener(new View.OnTouchListener() {
                float preX = 0.0f;
                float downX = 0.0f;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        preX = event.getRawX();
                        // downX survives between touches and is reset to 0 only after a cancel or
                        // release, so 0 doubles as "not set".
                        if (downX == 0.0f) {
                            downX = event.getRawX();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (recording && recordLocked) {
                            // The offset is positive when the finger moves left. Example: preX 500
                            // and raw x 480 give 20, and the layout's x drops by 20.
                            float offsetX = preX - event.getRawX();
                            slideVoiceLayout(offsetX);
                            preX = event.getRawX();
                            // Example: a screen 1080 px wide gives a threshold of 360. With downX
                            // 900, a raw x of 530 gives -370, which is below -360, so the
                            // recording is cancelled.
                            if (event.getRawX() - downX < -(ToastUtil.getScreenSize(ChatInputBar.this
                                    .activity).width / 3)) {
                                cancelRecording();
                                //change the flag to reach one time
                                if (downX != 0.0f) {
                                    downX = 0.0f;
                                    resetBubble();
                                }
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (downX != 0.0f) {
                            downX = 0.0f;
                            resetBubble();
                        }
                    }
                    // Consumes every event so the label receives the whole touch stream.
                    return true;
                }
            });
        }

        if (voiceButton != null) {
            //Filter buttons to enter voice recording
            final GestureDetectorCompat gesture = new GestureDetectorCompat(activity, new GestureDetector
                    .OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
                        distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (recording) {
                        return;
                    }
                    // Without a listener, or when it reports chat unavailable, a long press does
                    // nothing.
                    if (!isInputReady()) {
                        return;
                    }
                    // Drops a pending message 3 so it cannot leave voice mode during the new
                    // recording.
                    timerHandler.removeMessages(3);
                    holdRecording = true;
                    recordLocked = false;
                    tapConfirmed = false;
                    // inputClicked true means voice mode is already shown, so it is not entered
                    // again.
                    if (!inputClicked) {
                        setVoiceMode(true);
                    }
                    // Audio shared by a live meeting blocks recording. The dialog comes from
                    // setVoiceMode, so it appears only when that call ran above.
                    if (LiveMeetManager.isInMeet() && LiveMeetManager.getInstance().isAudioSharing()) {
                        holdRecording = false;
                        return;
                    }
                    // Order: style the button, prepare and start recording, then place the bubble
                    // over the button's center and show it.
                    updateVoiceButton(VOICE_SLIDE_CANCEL_RECORD);
                    sendRecording();
                    updateBubblePosition();
                    recordBubble.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float
                        velocityY) {
                    return false;
                }
            });

            gesture.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Repeated confirmations are ignored until a reset clears tapConfirmed.
                    if (tapConfirmed) {
                        return false;
                    }
                    tapConfirmed = true;
                    // A tap during a locked recording stops it. The flags are cleared first so
                    // stopRecording does not start a new recording.
                    if (recordLocked) {
                        holdRecording = false;
                        recordLocked = false;
                        tapConfirmed = false;
                        if (recording) {
                            stopRecording();
                        }
                        setVoiceMode(false);
                    } else {
                        // Otherwise it enters voice mode with tapConfirmed set, which shows the
                        // hold hint and schedules message 3 after 3000 ms.
                        setVoiceMode(true);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!isInputReady()) {
                        return false;
                    }

                    // A double tap while any recording runs stops it and returns to text mode.
                    if (recording) {
                        holdRecording = false;
                        recordLocked = false;
                        tapConfirmed = false;
                        stopRecording();
                        setVoiceMode(false);
                        return true;
                    }

                    timerHandler.removeMessages(3);
                    holdRecording = false;
                    // Locks the recording so that it continues without a finger held down and
                    // stops on a later tap.
                    recordLocked = true;
                    tapConfirmed = false;
                    if (!inputClicked) {
                        setVoiceMode(true);
                    }
                    // Blocked by meeting audio: the lock is cleared and nothing is recorded.
                    if (LiveMeetManager.isInMeet() && LiveMeetManager.getInstance().isAudioSharing()) {
                        recordLocked = false;
                        return true;
                    }
                    updateVoiceButton(VOICE_STOP_RECORD);
                    sendRecording();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            // Captures home positions, tracks the horizontal drag of a hold recording, and on
            // release or cancel notifies the listener and schedules message 4. Every event is then
            // passed to the gesture detector, and the listener returns true to keep the stream.
            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                float downX = 0.0f;
                float moveX = 0.0f;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (voiceButtonX == 0.0f) {
                        voiceButtonX = voiceButton.getX();
                    }
                    if (voiceLayoutX == 0.0f) {
                        voiceLayoutX = voiceLayout.getX();
                    }
                    // A down event during a recording is not used for drag tracking.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && !recording) {
                        moveX = event.getRawX();
                        if (downX == 0.0f) {
                            downX = event.getRawX();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Only hold recordings follow the finger; locked ones are dragged through
                        // the slide-to-cancel label.
                        if (recording && holdRecording) {
                            float offsetX = moveX - event.getRawX();
                            slideBubble(offsetX);
                            moveX = event.getRawX();
                            if (event.getRawX() - downX < -(ToastUtil.getScreenSize(ChatInputBar.this
                                    .activity).width / 3)) {
                                cancelRecording();
                                //change the flag to reach one time
                                if (downX != 0.0f) {
                                    downX = 0.0f;
                                    resetBubble();
                                }
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() ==
                            MotionEvent.ACTION_CANCEL) {
                        if (listener != null) {
                            listener.onRecordTouchEnd();
                        }
                        if (holdRecording) {
                            // The end is deferred 300 ms through message 4, which skips a
                            // recording that is locked by then.
                            timerHandler.sendEmptyMessageDelayed(4, 300);
                            //change the flag to reach one time
                            if (downX != 0.0f) {
                                downX = 0.0f;
                                resetBubble();
                            }
                        }
                        // The bubble hides on every release, whether or not a hold recording was
                        // running.
                        recordBubble.setVisibility(View.GONE);
                    }

                    // Runs after this listener's own handling, so the flags it updates for this
                    // event apply from the next event on.
                    gesture.onTouchEvent(event);
                    return true;
                }
            });

        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), mTextOrVoiceButton is null.");
        }
        // An 88 dp square bubble in branding colors, added to the window decor view so it floats
        // above the bar. updateBubblePosition centers it on the voice button, and it stays hidden
        // until a long press.
        recordBubble = new ImageView(activity);
        recordBubble.setImageResource(R.drawable.chat_action_record);
        recordBubble.setScaleType(ImageView.ScaleType.CENTER);
        Drawable circle = activity.getResources().getDrawable(R.drawable
                .blue_circle_bg);
        circle.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        recordBubble.setBackgroundDrawable(circle);
        recordBubble.setColorFilter(BrandingManager.getInstance()
                .getBrandingForegroundColorFilter());

        ((ViewGroup) activity.getWindow().getDecorView()).addView(recordBubble, ToastUtil
                .dpToPx(activity, 88f), ToastUtil.dpToPx(activity, 88f));
        recordBubble.setVisibility(View.GONE);

        // Update the UI based on the feature flags
        AccountFeatures features = SessionManager.getInstance().getSessionCallback();
        // Both flags default to true when there is no session callback; MeetFeatures then has no
        // effect here.
        boolean canPostMessage = true;
        boolean canShareBinder = true;
        if (features != null) {
            canPostMessage = SessionManager.getInstance().getSessionCallback().canPostMessage();
            canShareBinder = SessionManager.getInstance().getSessionCallback().canShare();
            // A meeting-feature denial removes only voice posting, not text sending.
            if (!MeetFeatures.isAllowed()) {
                canPostMessage = false;
            }
        }

        // Send starts enabled only with sharing allowed and text already in the field.
        boolean enableSend = canShareBinder && !TextUtils.isEmpty(inputField.getText().toString());
        sendButton.setEnabled(enableSend);
        sendButton.setVisibility(canShareBinder ? View.VISIBLE : View.GONE);

        if (voiceButton != null) {
            voiceButton.setEnabled(canPostMessage);
            voiceButton.setVisibility(canPostMessage ? View.VISIBLE : View.GONE);
            // The button is hidden when posting is denied, so in practice the grey tint shows on a
            // visible button when sharing is denied.
            if (!(canShareBinder && canPostMessage)) {
                voiceButton.setColorFilter(BrandingManager.getInstance()
                        .getDisableGreyColorFilter());
            }
        }

        // Note: make input field also be able to be set focusable based on the chat permission
        inputField.setFocusable(canShareBinder);
        // The field is disabled and hidden when sharing is denied.
        inputField.setEnabled(canShareBinder);
        inputField.setVisibility(canShareBinder ? View.VISIBLE : View.GONE);
    }

    /**
     * Visual states for updateVoiceButton. START and DOWN_START look the same, SLIDE_CANCEL is the
     * filled hold look, and STOP shows the stop icon.
     */
    private static final int VOICE_START_RECORD = 101;
    private static final int VOICE_DOWN_START_RECORD = 102;
    private static final int VOICE_SLIDE_CANCEL_RECORD = 103;
    private static final int VOICE_STOP_RECORD = 104;

    private void updateVoiceButton(int state) {
        if (voiceButton == null) return;

        switch (state) {
            case VOICE_START_RECORD:
            case VOICE_DOWN_START_RECORD:
                voiceButton.setBackgroundDrawable(null);
                // Idle look: no background, with the brand tint when enabled or grey when
                // disabled.
                if (voiceButton.isEnabled()) {
                    voiceButton.setColorFilter(BrandingManager.getInstance()
                            .getBrandingColorFilter());
                } else {
                    voiceButton.setColorFilter(BrandingManager.getInstance()
                            .getDisableGreyColorFilter());
                }
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            case VOICE_SLIDE_CANCEL_RECORD:
                voiceButton.setImageResource(R.drawable.chat_action_record);
                // Hold look: a brand-colored circle behind the icon, which is tinted with the
                // foreground color.
                Drawable drawable = activity.getResources().getDrawable(R.drawable
                        .blue_circle_bg);
                drawable.setColorFilter(BrandingManager.getInstance()
                        .getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(drawable);
                voiceButton.setColorFilter(BrandingManager.getInstance()
                        .getBrandingForegroundColorFilter());
                break;
            case VOICE_STOP_RECORD:
                // Locked look: the stop icon with no tint or background.
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
        }
    }

    /**
     * False without a listener, so gestures cannot record until setListener is called.
     */
    private boolean isInputReady() {
        if (listener != null) {
            return listener.isChatAvailable();
        }
        return false;
    }

    /**
     * The argument false restores the full-width text layout, with an end margin when the voice
     * button is shown, and the idle button. True shrinks the text layout to 1 x 1 px and shows the
     * down look. During meeting audio sharing it shows a dialog and returns before any layout
     * change, with inputClicked already set to true.
     */
    private void setVoiceMode(boolean isClicked) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (voiceButton != null) {
            inputClicked = isClicked;
            if (!isClicked) {
                timerHandler.removeMessages(3);
                textLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);
                if (voiceButton.isShown()) {
                    lp.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen
                            .flow_input_box_margin_right));
                }
                textLayout.setLayoutParams(lp);

                updateVoiceButton(VOICE_START_RECORD);
            } else {
                if (LiveMeetManager.isInMeet() && LiveMeetManager.getInstance().isAudioSharing()) {
                    // Click Record but Audio device is using by meet, don't record.
                    MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(), BinderSdkController.getLocalizedString(R.string.Concurrent_Audio_Device), null);
                    return;
                }

                textLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout
                        .LayoutParams(1, 1);
                textLayout.setLayoutParams(lp);
                updateVoiceButton(VOICE_DOWN_START_RECORD);
                // Only a single tap schedules message 3 and shows the hold hint; long press and
                // double tap enter voice mode with the hint hidden.
                if (tapConfirmed) {
                    timerHandler.sendEmptyMessageDelayed(3, 3000);
                }
                holdInfo.setVisibility(tapConfirmed ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Starts a new recording whenever a hold or lock flag is set. stopRecording calls it last,
     * which is why callers clear those flags before stopping.
     */
    public void sendPendingRecording() {
        if (holdRecording || recordLocked) {
            sendRecording();
        }
    }

    /**
     * Order: notify the listener, stop the recorder keeping the file, unlock orientation, clear
     * recording, measure and hand off the file, hide the layout, stop the blink, then
     * sendPendingRecording. blinkAnimation is created by startRecording, so this needs a started
     * recording.
     */
    private void stopRecording() {
        if (listener != null) {
            listener.onRecordStop();
        }

        VoiceRecorder.getInstance().stop(false);
        // VERSION_CODES.O is API 26. Orientation is locked and unlocked on every other API level.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AppUiUtils.lockOrientation(false, activity);
        }
        recording = false;
        uploadRecording();
        setVoiceLayoutVisible(false);
        blinkAnimation.cancel();
        sendPendingRecording();
    }

    public void startRecording() {
        recording = true;
        if (listener != null) {
            listener.onRecordStart();
        }

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AppUiUtils.lockOrientation(true, activity);
        }

        VoiceRecorder.getInstance().start();
        // The start time is reset, and message 0 is sent at once so the first tick records the
        // start and the timer starts at 0:00.
        recordStartTime = 0;
        timerHandler.sendEmptyMessage(0);
        startBlink();
    }

    private void startBlink() {
        // Alpha goes from 1 to 0 in 700 ms and then reverses without end, so one full blink takes
        // 1400 ms.
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(700);
        blinkAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        blinkAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        recordIndicator.startAnimation(blinkAnimation);
    }

    private void updateBubblePosition() {
        // Centers the bubble on the button in window coordinates. Example: a 96 px button at (900,
        // 1700) has its center at (948, 1748); a 264 px bubble is moved to (816, 1616).
        voiceButton.getLocationInWindow(location);
        int x = location[0] + voiceButton.getWidth() / 2;
        int y = location[1] + voiceButton.getHeight() / 2;
        Log.i(TAG, "centerX: " + x + "centerY: " + y);
        float translateX = x - recordBubble.getWidth() / 2f;
        float translateY = y - recordBubble.getHeight() / 2f;
        recordBubble.setTranslationX(translateX);
        recordBubble.setTranslationY(translateY);
    }

    private void cancelRecording() {
        // true discards the recording, unlike stopRecording, which keeps it.
        VoiceRecorder.getInstance().stop(true);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            AppUiUtils.lockOrientation(false, activity);
        }
        recording = false;
        holdRecording = false;
        recordLocked = false;
        // Returns to text mode and hides the recording layout before telling the listener.
        setVoiceMode(false);
        setVoiceLayoutVisible(false);
        blinkAnimation.cancel();
        if (listener != null) {
            listener.onRecordCancel();
        }
    }

    private void uploadRecording() {
        final String recordPath = VoiceRecorder.getInstance().getRecordAbsPath();
        // Nothing to report without a recorded path.
        if (TextUtils.isEmpty(recordPath)) {
            return;
        }

        if (activity != null) {
            long duration = 0;
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            FileInputStream inputStream = null;
            try {
                // The duration is read through the file descriptor. Any failure logs, skips the
                // listener and returns. finally closes the stream and releases the retriever in
                // every case.
                inputStream = new FileInputStream(recordPath);
                mmr.setDataSource(inputStream.getFD());
                String sDuration = mmr.extractMetadata(MediaMetadataRetriever
                        .METADATA_KEY_DURATION);
                if (!StringUtils.isEmpty(sDuration)) {
                    duration = Long.parseLong(sDuration);
                }
            } catch (Throwable e) {
                Log.e(TAG, "uploadRecording()", e);
                return;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // duration / 1000 is whole seconds in long arithmetic, so the result must reach 1.
            // Example: 950 ms gives 0 and is cancelled; 1200 ms gives 1 and is reported.
            if (0.8 < (duration / 1000)) {
                if (listener != null) {
                    listener.onRecordFinished(recordPath, duration);
                }
            } else {
                // A short recording goes through cancelRecording, so the listener gets
                // onRecordCancel instead of onRecordFinished.
                cancelRecording();
            }
        }
    }

    private void sendRecording() {
        // prepare runs before the path is read. A null path is logged but still passed to the
        // listener, and recording starts anyway.
        VoiceRecorder.getInstance().prepare();
        String path = VoiceRecorder.getInstance().getRecordAbsPath();
        if (path == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }

        setVoiceLayoutVisible(true);
        if (listener != null) {
            listener.onSendRecording(path);
        }

        startRecording();
    }

    /**
     * True shows the recording layout and hides the hold hint; false does the reverse.
     */
    private void setVoiceLayoutVisible(boolean isRecording) {
        if (isRecording) {
            holdInfo.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
        } else {
            holdInfo.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
        }
    }

    private void slideVoiceLayout(float move) {
        // A zero-length animator set moves the layout to its new x at once.
        float llDx = voiceLayout.getX() - move;
        ObjectAnimator llTranslationAnimator = ObjectAnimator.ofFloat(voiceLayout, "x", voiceLayout
                .getX(), llDx);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(llTranslationAnimator);
        set.setDuration(0);
        set.start();
    }

    private void slideBubble(float move) {
        // The layout and button move by the same offset; the button is clamped to the screen in
        // animateViews, and the bubble follows the button.
        animateViews(move, move);

        updateBubblePosition();

        recordBubble.setVisibility(View.VISIBLE);
    }

    private void animateViews(float dxBubble, float dX) {
        // Keeps the button on screen. Example: a 1080 px screen and a 96 px button clamp x to the
        // range 0 to 984.
        float dxButton = voiceButton.getX() - dxBubble;
        if (dxButton < 0) {
            dxButton = 0;
        } else if (dxButton > ToastUtil.getScreenSize(activity).width - voiceButton.getWidth()) {
            dxButton = ToastUtil.getScreenSize(activity).width - voiceButton.getWidth();
        }

        float dx = voiceLayout.getX() - dX;
        ObjectAnimator llTranslationAnimator = ObjectAnimator.ofFloat(voiceLayout, "x", voiceLayout
                .getX(), dx);
        ObjectAnimator voiceTranslationAnimator = ObjectAnimator.ofFloat(voiceButton, "x",
                voiceButton.getX(), dxButton);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(voiceTranslationAnimator, llTranslationAnimator);
        set.setDuration(0);
        set.start();
    }

    private void resetBubble() {
        // dx and dX are distances from the captured home positions; animateViews subtracts them.
        // Example: button at 700 with home 900 gives dx -200, and 700 - (-200) = 900.
        float dx = voiceButton.getX() - voiceButtonX;
        float dX = voiceLayout.getX() - voiceLayoutX;
        animateViews(dx, dX);

        // Animates scale from 1 to 1 over 500 ms, which holds the button at its normal size.
        ObjectAnimator translationAnimatorX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1, 1);
        ObjectAnimator translationAnimatorY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1, 1);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationAnimatorX, translationAnimatorY);
        set.setDuration(500);
        set.start();

        updateBubblePosition();

        // The bubble is hidden after every reset, even while a recording continues.
        recordBubble.setVisibility(View.GONE);
    }
}
