package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.common.adapter.MentionAdapter;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.conversation.ConversationDetailCallback;
import com.belrazo.binder.ui.emoji.EmojiFragment;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.flow.AudioPlayer;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;
import java.util.List;

public class ChatFragment extends PresenterFragment<ChatView> implements ChatPanelView, View.OnClickListener,
        View.OnFocusChangeListener, ChatFeedAdapter2.OnItemActionListener, View.OnTouchListener,
        AudioPlayer.PlaybackListener, EmojiPicker.EmojiPickerListener, EmojiFragment.EmojiHelperListener,
        PendingClientBinder.ResendClickListener, AcdStatusPresenter.MentionListener {

    private PendingClientBinder attachmentMenu;
    private View emptyView;
    private View loadingView;
    private View headerView;
    private View footerView;
    private EmojiFragment emojiFragment;
    private BrandingImageButton brandingButton;
    private ConversationDetailCallback conversationAdapter;
    ChatMessageAdapter messageAdapter;
    private AudioPlayer flowController;
    private FlexibleRichTextView replyContentView;
    private FlexibleRichTextView editContentView;
    private FlexibleRichTextView quoteContentView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView badgeView;
    private ImageView attachmentIcon;
    private boolean isViewCreated;

    private AlertDialog activeDialog;

    private MentionAdapter binderSession;

    private static enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE;
    }

    private ChatControllerImpl boardChatController;

    private LinearLayout inputBar;
    private RelativeLayout rootLayout;
    private ImageButton voiceButton;

    private BrandingImageButton addFileButton;
    private boolean isRecordLocked = false;

    private AlphaAnimation fadeAnimation;

    private LinearLayout inputContainer;
    private EmojiconAutoMentionedTextView inputEditText;

    private boolean isEditMode = false;
    private boolean isRecording;
    private boolean holdTalkActive;
    /**
     * True while a double-tap (hands-free) recording is pending. holdTalkActive marks
     * press-and-hold recording.
     */
    private boolean hasPendingUpdate = false;
    private int inputMode = 2;

    /**
     * Time of the last typing-triggered feed refresh, in ms.
     */
    private long lastTimestamp = 0L;
    /**
     * While set, the send and add-file buttons are hidden and the input bar loses its voice-button
     * margin.
     */
    private Feed replyTarget = null;

    private boolean isScrolling = false;

    // Initial X positions of the voice button and the root layout
    private float scrollOffset = 0.0F;
    private float lastScrollY = 0.0F;

    /**
     * Both offsets are subtracted from the current X positions. Only the button is clamped, to [0,
     * screen width - button width]. For example, with a 1080 px screen and a 120 px button, a
     * target of 1000 becomes 960. Duration 0 makes the move land in the same frame.
     */
    private void moveVoiceAndLayout(float right, float left) {
        right = voiceButton.getX() - right;
        if (right < 0) {
            right = 0;
        } else if (right > ToastUtil.getScreenSize(getActivity()).width - voiceButton.getWidth()) {
            right = ToastUtil.getScreenSize(getActivity()).width - voiceButton.getWidth();
        }
        left = rootLayout.getX() - left;
        ObjectAnimator translateLayout = ObjectAnimator.ofFloat(rootLayout, "x", rootLayout.getX(), left);
        ObjectAnimator translateButton = ObjectAnimator.ofFloat(voiceButton, "x", voiceButton.getX(), right);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateButton, translateLayout);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    @Override
    public void removeItems(final List<Feed> feeds) {
        // Null or empty input does nothing. A feed that is currently playing has its playback
        // state cleared before it leaves the adapter. The adapter is notified once after all
        // removals.
        if (messageAdapter == null) {
            return;
        }
        if (feeds != null && !feeds.isEmpty()) {
            for (Feed feed : feeds) {
                if (flowController != null && flowController.isPlaying(feed)) {
                    clearFlowState();
                }
                messageAdapter.removeFeed(feed);
            }
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the root layout by the offset with no clamp and no visible animation.
     */
    private void slideLayout(float left) {
        left = rootLayout.getX() - left;
        ObjectAnimator translateLayout = ObjectAnimator.ofFloat(rootLayout, "x", rootLayout.getX(), left);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateLayout);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    @Override
    public void onResendClick(View v) {
        // When more can be loaded this only logs. Otherwise the sending state is shown and the
        // popup menu is opened.
        if (presenter != null && presenter.canLoadMore()) {
            Log.i("chat_fragment", "onSendInvitation: notify callback");
        } else {
            if (this.attachmentMenu != null) {
                this.attachmentMenu.showSendingState();
            }
            if (this.presenter != null) {
                presenter.showPopupMenu(v);
            }
        }
    }

    private void initEmojiFragment(Bundle savedInstanceState) {
        // A fresh emoji fragment is added only on first creation. After a restore the child
        // manager already holds it, so adding again would put a second one in the container.
        if (savedInstanceState == null && this.emojiFragment == null) {
            this.emojiFragment = EmojiFragment.newInstance();
            FragmentUtils.addFragmentWithBundle(getChildFragmentManager(), emojiFragment, null, R.id.layout_emojicon);
        } else {
            // lookup the fragment if exists when recreated.
            this.emojiFragment = (EmojiFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    /**
     * A local feed whose progress status is 10 only refreshes its progress and does not count as
     * new content. The adapter is rebuilt from the whole list, including such feeds, only if at
     * least one other feed is present. Any shown dialog whose objectId and itemId args match an
     * incoming server feed is dismissed.
     */
    @Override
    public void appendItems(final List<Feed> items) {
        if (messageAdapter == null) {
            return;
        }
        boolean flag1 = false;
        for (Feed feed : items) {
            if (activeDialog != null && activeDialog.isAdded()) {
                Bundle args = activeDialog.getArguments();
                final String boardId = args.getString("objectId");
                final String itemId = args.getString("itemId");
                if (feed.isServerFeed() && feed.getObjectId().equals(boardId) && feed.getId().equals(itemId)) {
                    activeDialog.dismiss();
                    activeDialog = null;
                }
            }
            if (feed.isServerFeed() == false) {
                if (feed.getProgressStatus() == 10) {
                    // Only the progress of this local feed is updated
                    updateProgress(feed);
                    continue;
                }
            }
            flag1 = true;
        }

        if (flag1) {
            messageAdapter.resetDecoratedFeeds(items);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The button starts disabled. Its selected state comes from the saved toolbar state, and a
     * selected button skips the 2FA check and toggles directly. presenter must be set before this
     * runs.
     */
    private void initAddButton(View view, final boolean isSatusBar) {
        addFileButton = (BrandingImageButton) view.findViewById(R.id.iv_addbutton);
        addFileButton.setEnabled(false);
        addFileButton.setSelected(isSatusBar);
        addFileButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);
        if (FlagManager.getInstance().isEnabled(R.bool.enable_show_tips_view) && canAddFile() && (Boolean) PreferenceUtils.get(BinderSdkController.getAppContext(), "sharing_content_tips", true)) {
            // The share tip is posted 100 ms later rather than shown inline. It appears only when
            // the flag is on, files can be added and the tip preference is still true.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShareTip(addFileButton);
                }
            }, 100);
        }

        final View.OnClickListener clickListener;
        if (presenter.isFeedLoading()) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boardChatController != null && boardChatController.getAddFilesActionListener() != null) {
                        boardChatController.getAddFilesActionListener().onAction(v, null);
                    }
                }
            };
        } else {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boardChatController != null && boardChatController.get2FAActionListener() != null && !addFileButton.isSelected()) {
                        boardChatController.get2FAActionListener().onAction(addFileButton, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                Log.i("chat_fragment", "ChatFragment add file 2FA: onCompleted() called with: result = {}", result);
                                // The toolbar and emoji panel toggle only when 2FA succeeds. An
                                // error just logs and leaves the panels as they are.
                                if (result) {
                                    toggleToolbar();
                                    toggleEmojiPanel();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e("chat_fragment", "ChatFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                            }
                        });
                    } else {
                        Log.i("chat_fragment", "ChatFragment add file 2FA: no 2FA required");
                        toggleToolbar();
                        toggleEmojiPanel();
                    }
                }
            };
            // Runs once during setup, only when feeds are not loading.
            toggleEmojiPanel();
        }
        this.addFileButton.setOnClickListener(clickListener);
    }

    @Override
    public void showUsers(List<BoardMember> users) {
        MemberListHelper.reloadBinderMembers2(binderSession, users);
    }

    private boolean isSuccessStatus(DecoratedFeed feed) {
        int entityType = feed.getEntityType();
        // Only these three entity types count as success.
        if (entityType == 200 || entityType == 201 || entityType == 606) {
            return true;
        }
        return false;
    }

    private void openTodoDetail(Object object) {
        if (this.conversationAdapter != null) {
            this.conversationAdapter.onTodoChanged((TodoItem) object, true);
        }
    }

    private void initVoiceButton(View view, boolean isStreaming) {
        voiceButton = (ImageButton) view.findViewById(R.id.iv_voice);
        if (!canRecordVoice()) {
            voiceButton.setVisibility(View.GONE);
        }
        // Outside the default style, a tap just toggles voice input mode. The default style uses
        // press-and-hold, double tap and slide-to-cancel.
        if (!isDefaultInputStyle()) {
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVoiceInputMode(!isEditMode);
                }
            });
        } else {
            TextView slideCancel = (TextView) view.findViewById(R.id.tv_slide_to_cancel);
            setVoiceInputMode(false);
            if (slideCancel != null) {
                slideCancel.setOnTouchListener(new View.OnTouchListener() {
                    float lastX = 0;
                    float firstX = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                lastX = event.getRawX();
                                // Zero marks an unset start point, so firstX is taken only from
                                // the first down event after a reset.
                                if (firstX == 0) {
                                    firstX = lastX;
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // This label drags the layout only during a double-tap recording,
                                // where hasPendingUpdate is true.
                                if (isRecording && hasPendingUpdate) {
                                    float offsetX = lastX - event.getRawX();
                                    slideLayout(offsetX);
                                    lastX = event.getRawX();
                                    boolean slideToCancelEnable = event.getRawX() - firstX < -(ToastUtil.getScreenSize(getActivity()).width / 3.0F);
                                    if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                        slideToCancelEnable = event.getRawX() - firstX > (ToastUtil.getScreenSize(getActivity()).width / 3.0F);
                                    }
                                    if (slideToCancelEnable) {
                                        discardRecording();
                                        if (firstX != 0) {
                                            firstX = 0;
                                            animateMicButton();
                                        }
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                if (firstX != 0) {
                                    firstX = 0;
                                    animateMicButton();
                                }
                                break;
                        }
                        return true;
                    }
                });
            }
            final GestureDetectorCompat detector;
            if (voiceButton != null) {
                detector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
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
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (hasPendingUpdate) {
                            return;
                        }
                        if (!checkRecordPermission()) {
                            return;
                        }
                        timerHandler.removeMessages(3);
                        holdTalkActive = true;
                        hasPendingUpdate = false;
                        isRecordLocked = false;
                        if (!isEditMode) {
                            setVoiceInputMode(true);
                        }
                        updateRecordButton(103);
                        preStartRecording();
                        centerFlyingIcon();
                        attachmentIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }
                });

                // A confirmed single tap sets isRecordLocked and leaves it set when it only enters
                // voice mode. Later single taps then return false until a long press or a double
                // tap clears the flag. If a double-tap recording is pending, the tap stops it and
                // resets all three flags.
                detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (isRecordLocked) {
                            return false;
                        }
                        isRecordLocked = true;
                        if (hasPendingUpdate) {
                            if (isRecording) {
                                stopRecording();
                            }
                            holdTalkActive = false;
                            hasPendingUpdate = false;
                            isRecordLocked = false;
                            setVoiceInputMode(false);
                        } else {
                            setVoiceInputMode(true);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (!checkRecordPermission()) {
                            return false;
                        }
                        if (isRecording) {
                            stopRecording();
                            holdTalkActive = false;
                            hasPendingUpdate = false;
                            isRecordLocked = false;
                            setVoiceInputMode(false);
                            return true;
                        }
                        timerHandler.removeMessages(3);
                        holdTalkActive = false;
                        hasPendingUpdate = true;
                        isRecordLocked = false;
                        if (!isEditMode) {
                            setVoiceInputMode(true);
                        }
                        updateRecordButton(104);
                        preStartRecording();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });

                // The button's own slide tracking runs first, then every event is passed to the
                // double-tap detector. Returning true keeps the rest of the gesture coming to this
                // view.
                voiceButton.setOnTouchListener(new View.OnTouchListener() {
                    float lastX = 0;
                    float firstX = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Zero means "not captured yet", so a real position of 0 is captured again
                        // on every touch.
                        if (scrollOffset == 0) {
                            scrollOffset = voiceButton.getX();
                        }
                        if (lastScrollY == 0) {
                            lastScrollY = rootLayout.getX();
                        }

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // A down event during recording is ignored, so firstX keeps the
                                // point where the recording gesture began.
                                if (isRecording) {
                                    break;
                                }
                                lastX = event.getRawX();
                                if (firstX == 0) {
                                    firstX = lastX;
                                }
                                if (presenter != null) {
                                    presenter.setScrollEnabled(true);
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Only press-and-hold recording drags the panel here. Double-tap
                                // recording is dragged through the slide-to-cancel label instead.
                                if (isRecording && holdTalkActive) {
                                    float offsetX = lastX - event.getRawX();
                                    setPanelOffset(offsetX);
                                    lastX = event.getRawX();
                                    // Cancel fires after a drag of a third of the screen width
                                    // from firstX. That is leftward in the default layout and
                                    // rightward in STYLE_CLASSIC. On a 1080 px wide screen it
                                    // takes 360 px.
                                    boolean slideToCancelEnable = event.getRawX() - firstX < -(ToastUtil.getScreenSize(getActivity()).width / 3.0F);
                                    if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                        slideToCancelEnable = event.getRawX() - firstX > (ToastUtil.getScreenSize(getActivity()).width / 3.0F);
                                    }
                                    if (slideToCancelEnable) {
                                        discardRecording();
                                        if (firstX != 0) {
                                            firstX = 0;
                                            animateMicButton();
                                        }
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Releasing a press-and-hold recording queues message 4 after 300
                                // ms instead of acting at once.
                                if (holdTalkActive) {
                                    timerHandler.sendEmptyMessageDelayed(4, 300);
                                    if (firstX != 0) {
                                        firstX = 0;
                                        animateMicButton();
                                    }
                                }
                                if (!isRecording) {
                                    if (presenter != null) {
                                        presenter.setScrollEnabled(false);
                                    }
                                }
                                attachmentIcon.setVisibility(View.GONE);
                                break;
                        }
                        detector.onTouchEvent(event);
                        return true;
                    }

                });
            } else {
                Log.d("chat_fragment", "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
            }

            // The floating icon goes into the window's decor view so it can draw above the
            // fragment's own layout. It is 88 dp square, hidden until a long press, and shown only
            // in the default input style.
            attachmentIcon = new ImageView(getContext());
            attachmentIcon.setImageResource(R.drawable.chat_action_record);
            attachmentIcon.setScaleType(ImageView.ScaleType.CENTER);
            Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
            drawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter2());
            attachmentIcon.setBackgroundDrawable(drawable);
            attachmentIcon.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(attachmentIcon, ToastUtil.dpToPx(getActivity(), 88.0F), ToastUtil.dpToPx(getActivity(), 88.0F));
            attachmentIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateMessage(UserBinder chat, boolean shouldReturnSingleChat) {
        ToastUtil.showShortToast(BinderSdkController.getAppContext(), R.string.Copied_Successfully);
        if (shouldReturnSingleChat) {
            return;
        }
        if (this.boardChatController != null && this.boardChatController.getCopyFileEventListener() != null) {
            this.boardChatController.getCopyFileEventListener().onEvent(new ChatImpl(chat));
        } else {
            if (conversationAdapter != null && FlagManager.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                this.conversationAdapter.jumpToChat(chat);
            }
        }
    }

    /**
     * Opens only the first usable entity: the first non-deleted Page2 or the first BoardFile,
     * whichever comes first. Deleted pages and other types are skipped. A null feed or a missing
     * or deleted list does nothing.
     */
    private void openPage(Feed feed, PageType type) {
        if (feed == null) {
            return;
        }
        FileList fileList = feed.getTodoReference();
        if (fileList == null || fileList.isDeleted()) {
            return;
        }
        List<EntityBase> files = fileList.getFiles();
        if (files != null && !files.isEmpty()) {
            for (EntityBase entity : files) {
                if (entity instanceof Page2) {
                    Page2 page = (Page2) entity;
                    if (!page.isDeleted()) {
                        openAttachment(feed, type, page);
                        break;
                    }
                } else if (entity instanceof BoardFile) {
                    openAttachment(feed, type, (BoardFile) entity);
                    break;
                }
            }
        }
    }

    private void initInput(View v, Bundle savedInstance) {
        inputContainer = (LinearLayout) v.findViewById(R.id.layout_et_input);
        inputEditText = (EmojiconAutoMentionedTextView) v.findViewById(R.id.et_input);
        // Suggestions are attached only when mentions are enabled, but query updates still reach
        // the adapter whenever it exists.
        if (!presenter.isMentionDisabled()) {
            inputEditText.setAdapter(binderSession);
        }

        inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onQueryChanged(CharSequence text) {
                if (binderSession != null) {
                    binderSession.updateQuery(text.toString());
                }
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence input, int start, int before, int count) {
                boolean hasText = !TextUtils.isEmpty(input);
                if (brandingButton != null) {
                    boolean sendEnabled = SessionManager.getInstance().getSessionCallback() == null ? true : SessionManager.getInstance().getSessionCallback().isSendEnabled();
                    // The send button shows only when not replying, and either there is text or
                    // the layout has no voice or add-file button to show instead.
                    boolean visible = replyTarget == null && (hasText || (!canRecordVoice() && getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC)
                            || (!canRecordVoice() && getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile()));
                    brandingButton.setVisibility((visible && sendEnabled) ? View.VISIBLE : View.GONE);
                    // Any non-empty text, even spaces, enables send. The badge below needs
                    // non-blank text.
                    brandingButton.setEnabled(sendEnabled && !TextUtils.isEmpty(input));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
                    // The 44 dp margin leaves room for the voice button: on the left in
                    // STYLE_CLASSIC, on the right otherwise.
                    if (hasText || replyTarget != null || !canRecordVoice()) {
                        params.setMargins(0, 0, 0, 0);
                    } else {
                        if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                            params.setMargins(ToastUtil.dpToPx(getActivity(), 44.0F), 0, 0, 0);
                        } else {
                            params.setMargins(0, 0, ToastUtil.dpToPx(getActivity(), 44.0F), 0);
                        }
                    }
                    inputBar.setLayoutParams(params);
                }
                if (!hasText) {
                    isScrolling = false;
                }
                if (voiceButton != null && canRecordVoice()) {
                    voiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
                }

                if (addFileButton != null && canAddFile()) {
                    addFileButton.setVisibility((replyTarget == null && !hasText) ? View.VISIBLE : View.GONE);
                }

                // Feeds are refreshed at most once per 4 s of typing. A change at t=1000 ms
                // refreshes, and the next refresh comes only after t=5000 ms.
                if (System.currentTimeMillis() - 4000L > lastTimestamp) {
                    lastTimestamp = System.currentTimeMillis();
                    if (presenter != null) {
                        presenter.refreshFeeds();
                    }
                }

                // The keyboard is hidden once when an "@" first appears. isScrolling is cleared
                // only when the text becomes empty.
                if (!isScrolling && input.toString().contains("@") && presenter != null) {
                    isScrolling = true;
                    presenter.hideKeyboard();
                }

                if (badgeView != null) {
                    String text = input.toString().trim();
                    boolean enable = !TextUtils.isEmpty(text);
                    badgeView.setEnabled(enable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence input, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtil.showKeyboard(inputEditText.getContext(), inputEditText);
                // Returning false leaves the long click unconsumed, so the view's default
                // long-click handling still runs.
                return false;
            }
        });

        inputEditText.setDelKeyEventListener(new EmojiconAutoMentionedTextView.DelKeyEventListener() {
            @Override
            public void onDeleteKey() {
                // Deleting in an empty field resets the chat option only when inputMode is 0. It
                // starts at 2.
                if (inputMode == 0 && TextUtils.isEmpty(inputEditText.getText().toString())) {
                    resetChatOption();
                }
            }
        });

        // The restored toolbar state becomes the add button's initial selected state.
        if (savedInstance != null) {
            boolean toolbarState = savedInstance.getBoolean("ToolbarState");
            initAddButton(v, toolbarState);
        } else {
            initAddButton(v, false);
        }
    }


}
