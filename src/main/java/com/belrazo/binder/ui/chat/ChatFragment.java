package com.belrazo.binder.ui.chat;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.base.BaseAdapter2;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.fileimport.FileImportFragment;
import com.belrazo.binder.transactions.TransactionListFragment;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.emoji.EmojiFragment;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.files.ItemLoader;
import com.belrazo.binder.ui.files.signature.SignFileListFragment;
import com.belrazo.binder.ui.flow.AudioPlayer;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.DownloadUtil;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.MediaMode;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.RecordingHudDialog;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.parceler.Parcels;

public class ChatFragment extends PresenterFragment<ChatView> implements ChatPanelView, View.OnClickListener, View.OnFocusChangeListener,
        ChatFeedAdapter2.OnItemActionListener, View.OnTouchListener, AudioPlayer.PlaybackListener,
        EmojiPicker.EmojiPickerListener, EmojiFragment.EmojiHelperListener, PendingClientBinder.ResendClickListener,
        AcdStatusPresenter.MentionListener {

    private static final int MAX_RECORD_TIME = 60; // 60 seconds
    private static final int MSG_REFRESH_FEEDS = 2;
    private static final int MSG_CLEAR_FOCUS = 3;
    private static final int MSG_VOICE_RESET = 4;
    private static final String DRAFT_KEY_PREFIX = "C_";
    private static final int INPUT_MODE_TODO = 0;
    private static final int INPUT_MODE_SILENT = 1;
    private static final int INPUT_MODE_TEXT = 2;
    private static final int RECORD_TIMER_INTERVAL = 200; // 200ms

    private View footerView2;
    private TextView recordTimerText;
    private ImageButton voiceButton;
    private View dividerTop;
    private EmojiconAutoMentionedTextView inputEditText;
    private RecordingHudDialog inputBar2;
    private ImageView attachmentIcon;
    ListView listView;
    private View emptyStateView;
    private RelativeLayout rootLayout;
    private FileImportFragment bindingHelper;
    private FlexibleRichTextView richTextView;
    private TextView emptyTextView;
    private TextView headerText;
    private ImageView iconView;
    private LinearLayout headerLayout;
    private View activeTransactionsView;
    private View headerView;
    private LinearLayout actionLayout;
    private BrandingImageButton brandingButton;
    private CheckableImageButton attachButton;
    private LinearLayout attachmentPanel;
    private View loadingView;
    private AlphaAnimation fadeAnimation;
    private int inputMode = INPUT_MODE_TEXT;
    private boolean isRecording;
    private boolean isRecordLocked = false;
    private boolean holdTalkActive;
    private boolean hasPendingUpdate = false;
    private DecoratedFeed pendingFile = null;
    private BoardFile pendingDocument = null;
    private Page2 selectedAttachment = null;
    private Feed replyTarget = null;

    ChatFeedAdapter messageAdapter;
    private AudioPlayer flowController;
    private DecoratedFeed editingMessage;
    private String draftText = null;
    private float scrollOffset = 0;
    private float lastScrollY = 0;
    private int[] location = new int[2];
    private boolean editMode;
    private int retryCount = 0;
    private ChatConfig chatConfig;
    private long focusedId = 0;

    // Drives the recording timer and resets the voice input state
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_FEEDS:
                    ((ChatView) presenter).setRefreshing(true);
                    break;

                case MSG_CLEAR_FOCUS:
                    // Drops any queued duplicates so that several clear requests in a row are
                    // handled once.
                    timerHandler.removeMessages(MSG_CLEAR_FOCUS);
                    holdTalkActive = false;
                    hasPendingUpdate = false;
                    isRecordLocked = false;
                    if (!holdTalkActive && !hasPendingUpdate) {
                        setVoiceInputMode(false);
                    }
                    break;

                case MSG_VOICE_RESET:
                    // Drops queued duplicates first. While hasPendingUpdate is set, the reset is
                    // skipped completely, so recording and voice mode stay as they are.
                    timerHandler.removeMessages(MSG_VOICE_RESET);
                    if (hasPendingUpdate) break;
                    if (isRecording) {
                        stopRecording();
                    }
                    holdTalkActive = false;
                    hasPendingUpdate = false;
                    isRecordLocked = false;
                    setVoiceInputMode(false);
                    break;

                // Recording tick. focusedId holds the start time in ms, and 0 means it has not
                // been taken yet, so the first tick sets it and measures a span of 0.
                case 0:
                    long time = System.currentTimeMillis();
                    if (focusedId == 0) {
                        focusedId = time;
                    }
                    long span = time - focusedId;

                    // The limit is 60 * 1000 - 200 = 59800 ms, one timer interval before 60 s. At
                    // 59600 ms the next tick is scheduled; at 59800 ms recording stops, so a take
                    // never runs past 60 s.
                    if (span < MAX_RECORD_TIME * 1000 - 200) {
                        if (isRecording) {
                            // Only the default input layout shows the elapsed time in
                            // recordTimerText, formatted as "m:ss".
                            if (isDefaultInputStyle() && recordTimerText != null) {
                                recordTimerText.setText(d.a.a.a.a.g.a_2.b(span, "m:ss"));
                            }
                            // The next tick is queued only while isRecording is true. Clearing
                            // that flag ends the loop without removing messages.
                            sendMessageDelayed(obtainMessage(0), RECORD_TIMER_INTERVAL);
                        }
                    } else {
                        // Only non-default layouts call inputBar2 here before the recording is
                        // stopped.
                        if (!isDefaultInputStyle()) {
                            inputBar2.startTimer();
                        }
                        stopRecording();
                    }
                    break;
            }
        }
    };

    private void openBinderInfo() {
        Bundle args = new Bundle();
        args.putString("binderId", getBinderId());
        ViewUtils.showFragment(getContext(), NavigationHelper.getActivityClass(8), TransactionListFragment.class, args);
    }

    private boolean hasPendingAction() {
        if (presenter != null) {
            return presenter.hasPendingAction();
        }
        return false;
    }

    private void clearReplyTarget() {
        // Does nothing unless a reply is in progress. Otherwise it leaves edit mode and drops both
        // the reply target and the unsent text.
        if (replyTarget == null) {
            return;
        }

        setEditingMode(false);
        updateInputVisibility(false);
        replyTarget = null;
        draftText = null;
        if (inputEditText != null) {
            inputEditText.setText("");
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the activity content view, so it works
        // whichever view has focus.
        imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id
                .content).getWindowToken(), 0);
    }

    private void hideRecordingPanel() {
        if (dividerTop != null) {
            dividerTop.setVisibility(View.GONE);
        }
    }

    private void hideEmptyState() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    private void hideSharePanel() {
        if (activeTransactionsView != null) {
            activeTransactionsView.setVisibility(View.GONE);
        }
    }

    private boolean checkRecordPermission() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return false;
        }
        // The request uses a null callback, so the returned value is the permission state at the
        // time of the call, not the user's answer to this request.
        mPermissionHelper.requestPermissions(activity, 20190, null);
        return PermissionHelper.hasPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    private String getBinderId() {
        // Returns null when there are no arguments or no "UserBinderVO" parcel. Callers treat that
        // as having no binder.
        if (getArguments() == null) {
            return null;
        }
        BinderVO binder = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        return binder != null ? binder.getUserBinder().getBoardId() : null;
    }

    final int getItemCount() {
        BaseAdapter2 adapter = messageAdapter;
        if (adapter != null && listView != null) {
            // The count includes ListView header views, so it matches ListView positions rather
            // than adapter positions.
            return adapter.getCount() + listView.getHeaderViewsCount();
        }
        return 0;
    }

    private UserBinder getBinderVO() {
        if (getArguments() == null) {
            return null;
        }
        BinderVO userBinder = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        return userBinder != null ? userBinder.getUserBinder() : null;
    }

    private ChatConfig.InputLayout getInputLayout() {
        // Without a ChatConfig the default layout is used.
        ChatConfig.InputLayout inputType = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (chatConfig != null) {
            inputType = chatConfig.getInputLayout();
        }
        return inputType;
    }

    private boolean isDefaultInputStyle() {
        return ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayout();
    }

    private boolean canAddFile() {
        boolean enable = true;
        if (chatConfig != null) {
            enable = chatConfig.isAddFileEnabled();
        }
        // Without a ChatConfig adding files is allowed, but only while a presenter exists and
        // reports being in the foreground.
        return presenter != null && presenter.isInForeground() && enable;
    }

    private boolean canRecordVoice() {
        // When there is no feature config, audio counts as allowed. The config flag and the meet
        // feature check must also pass.
        boolean allowAudio = SessionManager.getInstance().getFeatureConfig() != null
                ? SessionManager.getInstance().getFeatureConfig().isAudioAllowed() : true;

        boolean enabled = true;
        if (chatConfig != null) {
            enabled = chatConfig.isVoiceMessageEnabled();
        }

        return enabled && allowAudio && MeetFeatures.isVoiceMessageSupported();
    }

    private void ensureFlowController() {
        if (flowController == null) {
            flowController = new AudioPlayer(this);
        }
    }

    /**
     * Stop recording, upload a recording file
     */
    private void stopRecording() {
        Log.d("chat_fragment", "stopRecording");
        VoiceRecorder.getInstance().stop(false);

        // The screen is released only when the audio player is not active, because playback still
        // needs it kept on.
        if (flowController != null && !flowController.isActive()) {
            AppUiUtils.keepScreenOn(false, getActivity());
        }

        // Cleared before the upload so that the next timer tick stops rescheduling itself.
        isRecording = false;

        uploadRecording3();
        setPlaceholderVisible(false);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        // Posted so the selection is applied after the list has processed the pending changes.
        listView.post(new Runnable() {

            @Override
            public void run() {
                // scroll to the end when stop recording
                if (messageAdapter != null) {
                    listView.setSelection(messageAdapter.getCount() - 1);
                }
            }
        });
    }

    private void discardRecording() {
        Log.d("chat_fragment", "discardRecording");
        VoiceRecorder.getInstance().stop(true);
        if (flowController != null) {
            if (!flowController.isActive()) {
                AppUiUtils.keepScreenOn(false, getActivity());
            }
        }
        // Clearing editingMessage means a later uploadRecording3 call will not send this
        // recording.
        isRecording = false;
        editingMessage = null;
        holdTalkActive = false;
        hasPendingUpdate = false;
        isRecordLocked = false;
        setVoiceInputMode(false);
        setPlaceholderVisible(false);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
    }

    private void clearFlowState() {
        if (flowController != null) {
            flowController.stop();
        }
        AppUiUtils.keepScreenOn(false, getActivity());
    }

    private void updateInputHint() {
        switch (inputMode) {
            case INPUT_MODE_TODO:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Add_a_To_Do_item_);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(BinderSdkController
                            .getDrawable(R.drawable.chat_todo_indicator), null, null, null);
                    inputEditText.setCompoundDrawablePadding(ViewUtils.dipToPixels(getActivity(), 4.0F));
                }
                break;

            case INPUT_MODE_SILENT:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_a_silent_message_);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(BinderSdkController
                            .getDrawable(R.drawable.chat_silent_indicator), null, null, null);
                }
                break;

            case INPUT_MODE_TEXT:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_message);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    inputEditText.setCompoundDrawablePadding(0);
                }
                break;
        }
    }

    @Override
    public boolean hasMoreItems() {
        // Returns true when the last visible child is headerView, when the list has no children,
        // or when the list or adapter is not available yet.
        if (listView != null && messageAdapter != null) {
            int count = listView.getChildCount();
            if (count > 0) {
                View view = listView.getChildAt(count - 1);
                return view == headerView;
            }
            return true;
        }
        return true;
    }

    private void updateUnreadIndicator2() {
        if (presenter == null || ((ChatView) presenter).canUpdateUnreadIndicator()) {
            if (listView == null || headerLayout == null || messageAdapter == null) {
                Log.e("chat_fragment", "updateUnreadIndicator(), no instances");
                return;
            }

            // This is the position of the first unread item. The unread banner is shown only when
            // that position is off screen and the list is not at its first item.
            int firstUnreadPos = messageAdapter.applyChatColors();
            boolean visible = firstUnreadPos >= listView.getFirstVisiblePosition() && firstUnreadPos <= listView
                    .getLastVisiblePosition();

            if (!visible && listView.getFirstVisiblePosition() != 0) {
                int unreadCount = messageAdapter.canShowReadStatus();
                // A negative count from the adapter falls back to retryCount.
                if (unreadCount < 0) {
                    unreadCount = retryCount;
                }

                if (unreadCount > 0) {
                    headerLayout.setVisibility(View.VISIBLE);
                    emptyTextView.setText(getString(R.string._Unread_Messages, unreadCount));
                    // The count is also kept as the view tag so it can be read back without
                    // parsing the text.
                    emptyTextView.setTag(unreadCount);
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
            } else {
                headerLayout.setVisibility(View.GONE);
            }
        }
    }

    private void uploadRecording3() {
        String filePath = VoiceRecorder.getInstance().getRecordAbsPath();
        // Without a recorded file there is nothing to upload.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // A recording is sent only while a target message is set and the fragment is attached to
        // an activity.
        if (editingMessage != null && getActivity() != null) {
            long duration = 0;

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);
                metaRetriever.setDataSource(inputStream.getFD());
                String str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // When the duration metadata is empty, duration stays 0 and the recording is
                // discarded below.
                if (!d.a.a.a.a.e_2.a((CharSequence) str)) {
                    duration = Long.parseLong(str);
                }
            } catch (Throwable e) {
                Log.e("chat_fragment", "uploadRecording()", e);
                // Any failure while reading the file returns without sending or discarding. The
                // finally block still closes the stream and releases the retriever.
                return;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                metaRetriever.release();
            }

            // Duration is in ms. Anything up to 0.8 s is discarded: 800 ms gives exactly 0.8 and
            // is dropped, while 801 ms is sent.
            if (duration / 1000.0 > 0.8) {
                if (presenter != null) {
                    presenter.openFileViewer(editingMessage.getFeed(), filePath, duration, getActivity()
                            .getString(R.string.Audio));
                }

                applyItemOption(editingMessage, MediaMode.NORMAL);
            } else {
                discardRecording();
            }
        }
    }

    /*******************************************************************************************************/
    /********************************************* Voice Button       **************************************/
    /******************************************************************************************************/

    private void animateMicButton() {
        // Offsets are taken from the current positions minus the saved lastScrollY and
        // scrollOffset.
        float offsetY = rootLayout.getX() - lastScrollY;
        float offsetX = voiceButton.getX() - scrollOffset;

        moveVoiceAndLayout(offsetX, offsetY);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1f, 1f);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleX, scaleY);
        scaleDown.setDuration(500);
        scaleDown.start();

        // Places the flying icon over the mic button before hiding it.
        centerFlyingIcon();
        attachmentIcon.setVisibility(View.GONE);
    }

    /*******************************************************************************************************/
    /********************************************* Permission Callbacks**************************************/
    /******************************************************************************************************/

    public void handleOpenInBinder() {
        if (isDetached()) {
            return;
        }
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermissions(activity, 20150, new PermissionHelper.PermissionCallback() {

            @Override
            public void onPermissionsGranted(int requestCode) {
                UserBinder binder;
                // The extra is removed after it is read, so a later grant callback cannot open the
                // same binder twice.
                if (getArguments().containsKey("extra_open_in_binder")) {
                    binder = ((BinderVO) Parcels.unwrap(getArguments().getParcelable("extra_open_in_binder")))
                            .getUserBinder();
                    getArguments().remove("extra_open_in_binder");
                } else {
                    binder = null;
                }
                if (presenter != null && binder != null) {
                    presenter.openBinder(binder);
                }
            }
        });
    }

    public void showSharePicker() {
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // Each grant handles one pending item, in this priority order: pendingFile, then
        // pendingDocument, then selectedAttachment. Each item is cleared only when its download
        // callback fires.
        PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {

            @Override
            public void onPermissionsGranted(int requestCode) {
                if (pendingFile != null) {
                    DownloadUtil.downloadFeed(getActivity(), (ItemLoader) presenter, pendingFile.getFeed(),
                            new DownloadUtil.DownloadCallback() {

                                @Override
                                public void onFileDownloaded(String path, BinderFileResource binderFile) {
                                    if (presenter != null) {
                                        presenter.openContactCard(path, binderFile);
                                    }
                                    pendingFile = null;
                                }

                                @Override
                                public void onPagesDownloaded(String path, List<Page2> pages, boolean renderFinish) {
                                    if (presenter != null) {
                                        presenter.showSelectedItems(path, pages, renderFinish);
                                    }
                                    pendingFile = null;
                                }
                            });
                } else if (pendingDocument != null) {
                    DownloadUtil.downloadBoardFile(getActivity(), (ItemLoader) presenter, pendingDocument,
                            new DownloadUtil.DownloadCallback() {

                                @Override
                                public void onFileDownloaded(String path, BinderFileResource binderFile) {
                                    if (presenter != null) {
                                        presenter.openContactCard(path, binderFile);
                                    }
                                    pendingDocument = null;
                                }

                                @Override
                                public void onPagesDownloaded(String path, List<Page2> pages, boolean renderFinish) {
                                    if (presenter != null) {
                                        presenter.showSelectedItems(path, pages, renderFinish);
                                    }
                                    pendingDocument = null;
                                }
                            });
                } else if (selectedAttachment != null) {
                    DownloadUtil.downloadPage(getActivity(), (ItemLoader) presenter, selectedAttachment,
                            new DownloadUtil.DownloadCallback() {

                                @Override
                                public void onFileDownloaded(String path, BinderFileResource binderFile) {
                                    if (presenter != null) {
                                        presenter.openContactCard(path, binderFile);
                                    }
                                    selectedAttachment = null;
                                }

                                @Override
                                public void onPagesDownloaded(String path, List<Page2> pages, boolean renderFinish) {
                                    if (presenter != null) {
                                        presenter.showSelectedItems(path, pages, renderFinish);
                                    }
                                    selectedAttachment = null;
                                }
                            });
                }
            }
        };
        // The request code differs from the audio (20190) and open-in-binder (20150) requests.
        mPermissionHelper.requestPermissions(activity, 20160, permissionCallback);
    }

    private void openMemberList() {
        ViewUtils.showFragment(getContext(), NavigationHelper.getActivityClass(8), MemberRequestsFragment.class, super.getArguments());
    }

    private void openFilePicker() {
        ViewUtils.showFragment(getContext(), NavigationHelper.getActivityClass(8), SignFileListFragment.class, super.getArguments());
    }

    private void toggleAttachmentPanel() {
        if (attachmentPanel != null && attachButton != null) {
            // By the time this runs the checked state already reflects the new toggle. Opening the
            // attachment panel closes the emoji panel, so at most one panel is shown.
            if (attachButton.isChecked()) {
                // show the panel
                ViewUtils.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
                inputEditText.requestFocus();

                attachmentPanel.setVisibility(View.VISIBLE);
                if (actionLayout != null && brandingButton != null && brandingButton.isSelected()) {
                    brandingButton.setSelected(false);
                    actionLayout.setVisibility(View.GONE);
                }
            } else {
                // hide the panel
                ViewUtils.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
                attachmentPanel.setVisibility(View.GONE);
            }
        }
    }

    private void toggleEmojiPanel() {
        if (actionLayout != null && brandingButton != null) {
            ViewUtils.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
            // Selected state means the emoji panel should be shown. Showing it unchecks and hides
            // the attachment panel.
            if (brandingButton.isSelected()) {
                inputEditText.requestFocus();
                actionLayout.setVisibility(LinearLayout.VISIBLE);
                if (attachmentPanel != null && attachButton != null) {
                    if (attachButton.isChecked()) {
                        attachButton.setChecked(false);
                        attachmentPanel.setVisibility(View.GONE);
                    }
                }
            } else {
                actionLayout.setVisibility(LinearLayout.GONE);
                if (bindingHelper != null) {
                    bindingHelper.scrollToTop();
                }
            }
        }
    }

    private void showChatTyping() {
        if (messageAdapter != null) {
            messageAdapter.setFilter(ChatFeedAdapter2.ChatMode.CHAT);
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void hideChatTyping() {
        if (messageAdapter != null) {
            messageAdapter.setFilter(ChatFeedAdapter2.ChatMode.NONE);
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void preStartRecording() {
        Log.d("chat_fragment", "preStartRecording");
        VoiceRecorder.getInstance().start();
        String filePath = VoiceRecorder.getInstance().getRecordAbsPath();
        // A null path is only logged. The placeholder and presenter call still run.
        if (filePath == null) {
            Log.e("chat_fragment", "getRecordAbsPath() returns null");
        }
        setPlaceholderVisible(true);

        if (presenter != null) {
            presenter.showErrorMessage(filePath);
        }
    }

    private void clearInputFocus() {
        inputEditText.clearFocus();
        ViewUtils.hideSoftKeyboard(getActivity(), inputEditText);
    }

    /*******************************************************************************************************/
    /***************************************** Draft View      **************************************/
    /******************************************************************************************************/

    private void restoreDraft() {
        // The draft key is the prefix plus the binder id, e.g. id "B1" gives "C_B1". The key is
        // removed after reading, so a draft is restored once.
        String id = getBinderId();
        if (!TextUtils.isEmpty(id)) {
            String key = DRAFT_KEY_PREFIX + id;
            String cache = ConfigPrefs.getString(key, null);
            if (inputEditText != null && !TextUtils.isEmpty(cache)) {
                inputEditText.setText(cache);
            }
            ConfigPrefs.remove(key);
        }
    }

    private void saveDraft() {
        String id = getBinderId();
        if (!TextUtils.isEmpty(id)) {
            // Empty input writes nothing. Because restoreDraft already removed the key, nothing
            // old is left behind.
            if (inputEditText != null && !TextUtils.isEmpty(inputEditText.getText())) {
                // do not save while reply
                if (replyTarget == null) {
                    ConfigPrefs.putString(DRAFT_KEY_PREFIX + id, inputEditText.getText().toString());
                }
            }
        }
    }

    private void centerFlyingIcon() {
        voiceButton.getLocationInWindow(location);
        // Example: a button at window x = 100 with width 40 has its center at 120. An icon 20 wide
        // then gets translationX 110, so its center lines up with the button's center.
        int x = location[0] + voiceButton.getWidth() / 2;
        int y = location[1] + voiceButton.getHeight() / 2;
        float offsetX = x - attachmentIcon.getWidth() / 2.0F;
        float offsetY = y - attachmentIcon.getHeight() / 2.0F;
        attachmentIcon.setTranslationX(offsetX);
        attachmentIcon.setTranslationY(offsetY);
    }

    private void startBlinkAnimation() {
        // Fades from opaque to clear over 500 ms and back, repeating until cancelled. The field is
        // kept so that stopRecording and discardRecording can cancel it.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        iconView.startAnimation(fadeAnimation);
    }

    private void showMessagingInactiveDialog() {
        AlertDialog.Builder builder = new AlertDialogBuilder(getContext());
        builder.b(BinderSdkController.getString(R.string.Messaging_Inactive));
        builder.a(BinderSdkController.getString(R.string.You_can_only_send_messages_when_all_users_are_in_the_conversation));
        builder.a(BinderSdkController.getString(R.string.Dismiss), null);
        builder.c();
    }

    public boolean handleBackPressed() {
        // The emoji panel is closed first, then the attachment panel. performClick runs the same
        // toggle logic as a tap. Returns true only when a panel was closed.
        if (actionLayout != null && actionLayout.getVisibility() == View.VISIBLE) {
            if (brandingButton != null && brandingButton.isSelected()) {
                brandingButton.performClick();
                return true;
            }
        }

        if (attachmentPanel != null && attachmentPanel.getVisibility() == View.VISIBLE) {
            if (attachButton != null && attachButton.isChecked()) {
                attachButton.performClick();
                return true;
            }
        }

        return false;
    }

}
