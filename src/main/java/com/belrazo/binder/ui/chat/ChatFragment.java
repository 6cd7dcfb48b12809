/*
 * Runs one chat conversation screen. It shows the conversation's feeds in a list fed by a
 * ChatPresenter, and it has a text and voice input bar, an emoji panel, an add-file button panel,
 * and banners for pending invites, documents to sign and active transactions. The presenter is
 * created in onCreate and replaced by bindBinder. It pushes list changes back through the
 * ChatPanelView callbacks such as setListItems, updateItems, appendItems, refreshItems and
 * removeItems. The fragment turns taps, long presses and context-menu choices into presenter
 * calls, confirmation dialogs or navigation. Voice messages rely on shared flags (isRecording,
 * holdTalkActive, hasPendingUpdate, isRecordLocked) and on timerHandler messages: a gesture calls
 * preStartRecording, showItemMenu sets editingMessage and starts the tick loop, and stopRecording
 * or discardRecording ends it. Confirmation dialogs carry objectId and itemId in their extras and
 * are resolved by tag in onClickPositive.
 */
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
import android.text.TextUtils;
import android.view.View;
import android.view.ContextMenu;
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
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.ui.flow.AttachmentFlow;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.ui.todo.add.AddTodoFragment;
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
import com.belrazo.binder.ui.util.UsageLimits;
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
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.fileopen.ShareController;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import com.bumptech.glide.Glide;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import java.util.Iterator;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.belrazo.binder.event.ActionEvent;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.ui.common.SimpleAlertDialogBuilder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.widget.FteBubble;
import java.io.File;
import org.greenrobot.eventbus.Subscribe;
import android.support.v4.content.LocalBroadcastManager;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.selectfiles.SelectFilesFragment;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.conversation.ConversationDetailCallback;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.flow.AudioViewHolder;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.ReminderVO;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.core.AccountFeatures;
import com.belrazo.sdk.meet.impl.MeetImpl;
import java.net.MalformedURLException;
import java.net.URL;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import android.view.Gravity;
import android.widget.AdapterView;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.fileopen.TextShareUtils;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.ui.emoji.EmojiPicker.EmojiPickerListener;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.DocumentUtils;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.annotation.view.ContactDetailsFragment;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.VCardUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.binder.ui.vo.SessionVO;
import com.belrazo.binder.ui.flow.attachments.TodoDetailsFragment;
import com.belrazo.binder.pinfavorite.BookmarksFragment;
import com.belrazo.sdk.common.impl.UserImpl;
import ezvcard.VCard;
import android.support.design.card.MaterialCardView;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.model.entity.ReferenceFiles;

/**
 * One instance is the chat view and also the click, focus, touch, playback, emoji, resend and
 * mention listener, so every view it builds can pass this as the listener. The presenter,
 * mPermissionHelper and mRootView fields it uses are not declared here and come from the
 * PresenterFragment base.
 */
public class ChatFragment extends PresenterFragment<ChatView> implements ChatPanelView, View.OnClickListener, View.OnFocusChangeListener,
        ChatFeedAdapter2.OnItemActionListener, View.OnTouchListener, AudioPlayer.PlaybackListener,
        EmojiPicker.EmojiPickerListener, EmojiFragment.EmojiHelperListener, PendingClientBinder.ResendClickListener,
        AcdStatusPresenter.MentionListener {

    /**
     * The tick in timerHandler compares elapsed milliseconds against MAX_RECORD_TIME * 1000 - 200,
     * which is 59,800 ms. A recording therefore ends at the first tick that finds 59.8 s or more
     * elapsed.
     */
    private static final int MAX_RECORD_TIME = 60; // 60 seconds

    /**
     * Message codes for timerHandler. Code 0 has no constant and is the recording tick that
     * showItemMenu starts and onPause removes.
     */
    private static final int MSG_REFRESH_FEEDS = 2;

    private static final int MSG_CLEAR_FOCUS = 3;

    private static final int MSG_VOICE_RESET = 4;

    /**
     * Draft text is stored under this prefix plus the binder id. For binder "b1" the key is
     * "C_b1".
     */
    private static final String DRAFT_KEY_PREFIX = "C_";

    /**
     * Input modes switched on by updateInputHint and sendMessage. The delete-key listener in
     * initInput compares inputMode with the literal 0 for this mode.
     */
    private static final int INPUT_MODE_TODO = 0;

    private static final int INPUT_MODE_SILENT = 1;

    /**
     * resetChatOption and onCreate assign the literal 2, which is this mode.
     */
    private static final int INPUT_MODE_TEXT = 2;

    /**
     * A tick is posted this often while recording, so a full 60 s recording passes through about
     * 300 ticks.
     */
    private static final int RECORD_TIMER_INTERVAL = 200; // 200ms

    /**
     * Footer shown by setControlsState when the conversation is deactivated or temporarily
     * inactive.
     */
    private View footerView2;

    /**
     * Shows elapsed time as m:ss, and only in the default input style.
     */
    private TextView recordTimerText;

    private ImageButton voiceButton;

    /**
     * Text input with auto-mention. binderSession is its adapter unless mentions are disabled.
     */
    private EmojiconAutoMentionedTextView inputEditText;

    /**
     * HUD dialog shown while the hold-to-talk button is pressed. In non-default styles its timer
     * is started when the maximum recording time is reached.
     */
    private RecordingHudDialog inputBar2;

    /**
     * Floating mic icon created in initVoiceButton and added to the window's decor view.
     * centerFlyingIcon places it over voiceButton during hold-to-talk.
     */
    private ImageView attachmentIcon;

    ListView listView;

    /**
     * Voice-record root layout. Its x slides during slide-to-cancel, and setPlaceholderVisible
     * toggles it.
     */
    private RelativeLayout rootLayout;

    /**
     * FileImportFragment child placed in layout_chat_buttons. setupButtonsFragment keeps it and
     * its listener in step across recreation.
     */
    private FileImportFragment bindingHelper;
    /**
     * Created lazily by buttonsListener, and only when the chat has no parent fragment.
     * onActivityResult forwards results to it.
     */
    private AttachmentFlow attachmentFlow;

    /**
     * Description text inside the edit-mode header card that setBinder builds.
     */
    private FlexibleRichTextView richTextView;

    /**
     * Text of the unread badge. Its tag holds the unread count shown.
     */
    private TextView emptyTextView;

    /**
     * Text of the new-message badge. setPlaceholderVisible and setVoiceInputMode also toggle its
     * visibility.
     */
    private TextView headerText;

    /**
     * Record indicator that startBlinkAnimation fades in and out. isBlinkEnabled checks that it
     * exists.
     */
    private ImageView iconView;

    /**
     * Unread badge layout. updateUnreadIndicator and the scroll listener show or hide it, and
     * tapping it jumps to the first unread feed.
     */
    private LinearLayout headerLayout;

    private View activeTransactionsView;

    /**
     * This view is added as the list's footer. hasMoreItems compares the last attached child
     * against it, and loadingView is its progress bar.
     */
    private View headerView;             // load-more header

    /**
     * layout_chat_buttons, holding the FileImportFragment. It is visible while addFileButton is
     * selected.
     */
    private LinearLayout actionLayout;

    /**
     * Send button. It is enabled only while the input has text and the session allows sending.
     */
    private BrandingImageButton brandingButton;

    /**
     * Emoji toggle. Its checked state decides whether attachmentPanel is shown.
     */
    private CheckableImageButton attachButton;

    /**
     * layout_emojicon, which holds the EmojiFragment.
     */
    private LinearLayout attachmentPanel;

    private View loadingView;

    private AlphaAnimation fadeAnimation;

    /**
     * Starts in text mode. onCreate restores it from saved state, and sendMessage resets it after
     * every send.
     */
    private int inputMode = INPUT_MODE_TEXT;

    /**
     * True from showItemMenu until stopRecording or discardRecording. The timer tick stops
     * rescheduling itself once this is false.
     */
    private boolean isRecording;

    /**
     * Set by the first single tap on the mic. While it is set, entering voice mode schedules
     * MSG_CLEAR_FOCUS three seconds later, and further single taps are ignored.
     */
    private boolean isRecordLocked = false;

    /**
     * True during a press-and-hold recording, set on long press. Releasing the button queues
     * MSG_VOICE_RESET.
     */
    private boolean holdTalkActive;

    /**
     * True during a tap-to-record recording started by double tap. While set, long presses are
     * ignored and MSG_VOICE_RESET does nothing.
     */
    private boolean hasPendingUpdate = false;

    /**
     * Share targets picked in handleContextMenu. showSharePicker checks pendingFile, then
     * pendingDocument, then selectedAttachment, and clears the one it used when the download
     * finishes.
     */
    private DecoratedFeed pendingFile = null;

    private BoardFile pendingDocument = null;

    private Page2 selectedAttachment = null;

    /**
     * Feed being edited in the input bar, set by startTextEdit. tv_save sends the new text for it,
     * and saveDraft skips saving while it is set.
     */
    private Feed replyTarget = null;

    /**
     * Adapter for the feed list. It is created in onViewCreated and released and nulled in
     * onDestroy, so most callers check it for null.
     */
    ChatFeedAdapter messageAdapter;

    /**
     * Audio playback controller. ensureFlowController creates it on first playback, and onDestroy
     * releases it.
     */
    private AudioPlayer flowController;

    /**
     * Wraps the feed handed to showItemMenu for the current recording. uploadRecording sends only
     * while it is set, discardRecording clears it, and updateItems clears it when that feed
     * instance comes back.
     */
    private DecoratedFeed editingMessage;

    /**
     * Text the input held when editing began. Saving identical text just ends the edit without
     * calling the presenter.
     */
    private String draftText = null;

    // Initial X positions of the voice button and the root layout
    private float scrollOffset = 0.0F;

    private float lastScrollY = 0;

    /**
     * Reused buffer for getLocationInWindow in centerFlyingIcon.
     */
    private int[] location = new int[2];

    /**
     * Set once a touch on the list moves more than PAGE_SIZE pixels from its down point, and
     * cleared on down and up. It is distinct from isEditMode.
     */
    private boolean editMode;

    /**
     * Read only by the unread-badge click, which subtracts getItemCount from it to decide how far
     * back to load.
     */
    private int retryCount = 0;

    private ChatConfig chatConfig;

    /**
     * Wall-clock start of the current recording in ms. 0 means the first tick has not run yet.
     */
    private long recordStartTime = 0;

    // Drives the recording timer and resets the voice input state
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by the swipe-to-refresh listener. The presenter then loads older feeds.
                case MSG_REFRESH_FEEDS:
                    presenter.setRefreshing(true);
                    break;

                // Posted three seconds after voice mode is entered while a single tap has locked
                // recording. It returns the bar to text if no recording gesture followed.
                case MSG_CLEAR_FOCUS:
                    timerHandler.removeMessages(MSG_CLEAR_FOCUS);
                    holdTalkActive = false;
                    hasPendingUpdate = false;
                    isRecordLocked = false;
                    // The three flags were just cleared, so this check passes.
                    // setVoiceInputMode(false) also removes any further MSG_CLEAR_FOCUS.
                    if (!holdTalkActive && !hasPendingUpdate) {
                        setVoiceInputMode(false);
                    }
                    break;

                // Posted 300 ms after a press-and-hold is released. Stopping here, rather than on
                // release, lets the gesture detector finish recognising the tap first.
                case MSG_VOICE_RESET:
                    timerHandler.removeMessages(MSG_VOICE_RESET);
                    // A double tap in that window switched to tap-to-record, so the reset is
                    // dropped and that recording keeps running.
                    if (hasPendingUpdate) break;
                    if (isRecording) {
                        // stopRecording uploads the file through uploadRecording.
                        stopRecording();
                    }
                    holdTalkActive = false;
                    hasPendingUpdate = false;
                    isRecordLocked = false;
                    setVoiceInputMode(false);
                    break;

                // Recording tick. recordStartTime is in ms, and 0 means it has not been taken yet,
                // so the first tick sets it and measures a span of 0.
                case 0:
                    long time = System.currentTimeMillis();
                    if (recordStartTime == 0) {
                        recordStartTime = time;
                    }
                    long span = time - recordStartTime;

                    // With a 59,800 ms limit, a tick at 59,600 ms posts another tick, and the tick
                    // at 59,800 ms or later stops the recording.
                    if (span < MAX_RECORD_TIME * 1000 - 200) {
                        // Once isRecording is false, because the recording was stopped or
                        // discarded elsewhere, no new tick is posted and the loop ends.
                        if (isRecording) {
                            if (isDefaultInputStyle() && recordTimerText != null) {
                                recordTimerText.setText(org.apache.commons.lang3.time.DurationFormatUtils.formatDuration(span, "m:ss"));
                            }
                            sendMessageDelayed(obtainMessage(0), RECORD_TIMER_INTERVAL);
                        }
                    } else {
                        // Non-default styles have no inline timer text, so the HUD's timer is
                        // started before the recording stops.
                        if (!isDefaultInputStyle()) {
                            inputBar2.startTimer();
                        }
                        stopRecording();
                    }
                    break;
            }
        }
    };

    /**
     * Opens TransactionListFragment for this binder inside the activity class that
     * NavigationHelper.getActivityClass(8) returns. Both the transactions banner and its text call
     * this.
     */
    private void openBinderInfo() {
        Bundle args = new Bundle();
        args.putString("binderId", getBinderId());
        ViewUtils.showFragment(getContext(), NavigationHelper.getActivityClass(8), TransactionListFragment.class, args);
    }

    /**
     * Returns false when there is no presenter. openBinderSelector uses the result as
     * show_current_binder.
     */
    private boolean hasPendingAction() {
        if (presenter != null) {
            return presenter.hasPendingAction();
        }
        return false;
    }

    /**
     * Ends an in-progress edit. It does nothing when no feed is being edited. Otherwise it
     * restores the normal controls, clears the text and hides the keyboard against the content
     * view's window token.
     */
    private void clearReplyTarget() {
        if (replyTarget == null) {
            return;
        }

        // Leaves editing mode first, so updateInputVisibility(false) then applies the session's
        // share and post permissions to the restored controls.
        setEditingMode(false);
        updateInputVisibility(false);
        replyTarget = null;
        draftText = null;
        if (inputEditText != null) {
            inputEditText.setText("");
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id
                .content).getWindowToken(), 0);
    }

    /**
     * Hides the documents-to-sign banner. Its close button calls this.
     */
    private void hideRecordingPanel() {
        if (pendingDocumentsView != null) {
            pendingDocumentsView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the pending-invites banner. Its close button calls this.
     */
    private void hideEmptyState() {
        if (pendingInvitesView != null) {
            pendingInvitesView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the active-transactions banner. Its close button calls this.
     */
    private void hideSharePanel() {
        if (activeTransactionsView != null) {
            activeTransactionsView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a permission request with code 20190 and no callback, then reports whether
     * RECORD_AUDIO is already held. If the press triggers the system prompt, the result is false
     * and the gesture is abandoned, so the user has to press again after granting.
     */
    private boolean checkRecordPermission() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return false;
        }
        mPermissionHelper.requestPermission(activity, 20190, null);
        return PermissionHelper.hasPermissions(activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Unwraps the UserBinderVO argument on every call, so it follows bindBinder's rewrite of that
     * argument. It returns null when there are no arguments or no VO.
     */
    private String getBinderId() {
        if (getArguments() == null) {
            return null;
        }
        BinderVO binder = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        return binder != null ? binder.toBinder().getBoardId() : null;
    }

    /**
     * Counts feed rows plus header views. This equals the footer's list position: with 2 headers
     * and 10 feeds the footer sits at position 12. The idle scroll check uses that to detect that
     * the end was reached.
     */
    final int getItemCount() {
        BaseAdapter2 adapter = messageAdapter;
        if (adapter != null && listView != null) {
            return adapter.getCount() + listView.getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Same unwrap as getBinderId, but returns the whole UserBinder.
     */
    private UserBinder getBinderVO() {
        if (getArguments() == null) {
            return null;
        }
        BinderVO userBinder = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        return userBinder != null ? userBinder.toBinder() : null;
    }

    /**
     * Falls back to STYLE_DEFAULT when no ChatConfig was found for this binder.
     */
    private ChatConfig.InputLayout getInputLayout() {
        ChatConfig.InputLayout inputType = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (chatConfig != null) {
            inputType = chatConfig.getInputLayout();
        }
        return inputType;
    }

    private boolean isDefaultInputStyle() {
        return ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayout();
    }

    /**
     * Requires the presenter to report the chat in the foreground. The config's add-file flag is
     * applied only when a ChatConfig exists and defaults to enabled.
     */
    private boolean canAddFile() {
        boolean enable = true;
        if (chatConfig != null) {
            enable = chatConfig.isAddFileEnabled();
        }
        return presenter != null && presenter.isInForeground() && enable;
    }

    /**
     * Voice messages need three things: the session callback, when one exists, allowing voice; the
     * config, when present, allowing voice messages; and MeetFeatures reporting support.
     */
    private boolean canRecordVoice() {
        boolean allowAudio = SessionManager.getInstance().getSessionCallback() != null
                ? SessionManager.getInstance().getSessionCallback().isVoiceEnabled() : true;

        boolean enabled = true;
        if (chatConfig != null) {
            enabled = chatConfig.isVoiceMessageEnabled();
        }

        return enabled && allowAudio && MeetFeatures.isVoiceMessageSupported();
    }

    /**
     * Creates the player on first use with this fragment as its listener, so onPlaybackStarted and
     * onPlaybackStopped reach this class.
     */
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
        // Passes false where discardRecording passes true. uploadRecording then reads the file
        // from the recorder's path.
        VoiceRecorder.getInstance().stop(false);

        // The screen is only allowed to turn off again if no audio playback is running.
        if (flowController != null && !flowController.isActive()) {
            AppUiUtils.keepScreenOn(false, getActivity());
        }

        isRecording = false;

        // The upload runs before the recording UI is hidden, so a short clip that uploadRecording
        // discards still goes through discardRecording's full reset.
        uploadRecording();
        setPlaceholderVisible(false);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        // The scroll to the last feed is posted so that it runs after the list has laid out any
        // new row.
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
        // stop(true) is the discarding form, as opposed to stop(false) in stopRecording.
        VoiceRecorder.getInstance().stop(true);
        // Keep-screen-on is released only when there is a player and it is idle.
        if (flowController != null) {
            if (!flowController.isActive()) {
                AppUiUtils.keepScreenOn(false, getActivity());
            }
        }
        // Clearing editingMessage means a later uploadRecording call will not send this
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

    /**
     * Stops any playback and releases keep-screen-on. It is called before opening pages or
     * attachments and when a played feed is deleted.
     */
    private void clearFlowState() {
        if (flowController != null) {
            flowController.stop();
        }
        AppUiUtils.keepScreenOn(false, getActivity());
    }

    /**
     * Sets the input hint and the leading indicator drawable for the current mode. Only the to-do
     * and text modes set the drawable padding, so silent mode keeps whatever padding was set
     * before.
     */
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

    /**
     * Returns true when the list or adapter is missing or the list has no children. Otherwise it
     * is true only when the last attached child is the load-more footer.
     */
    @Override
    public boolean hasMoreItems() {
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

    /**
     * Shows the unread badge only when the first unread row is off screen and the list is not at
     * its top. A presenter that is present and answers false to canUpdateUnreadIndicator skips the
     * whole update.
     */
    private void updateUnreadIndicator() {
        if (presenter == null || presenter.canUpdateUnreadIndicator()) {
            if (listView == null || headerLayout == null || messageAdapter == null) {
                Log.e("chat_fragment", "updateUnreadIndicator(), no instances");
                return;
            }

            // applyChatColors returns the position of the first unread feed, which is compared
            // with the visible range below.
            int firstUnreadPos = messageAdapter.applyChatColors();
            boolean visible = firstUnreadPos >= listView.getFirstVisiblePosition() && firstUnreadPos <= listView
                    .getLastVisiblePosition();

            // With the first unread at 40 and rows 10 to 25 visible, the count is asked for. An
            // answer of 5 shows the badge with 5 and stores 5 as its tag.
            if (!visible && listView.getFirstVisiblePosition() != 0) {
                int unreadCount = messageAdapter.canShowReadStatus();
                // A negative count from the adapter falls back to the unread count kept in query.
                if (unreadCount < 0) {
                    unreadCount = query;
                }

                if (unreadCount > 0) {
                    headerLayout.setVisibility(View.VISIBLE);
                    emptyTextView.setText(getString(R.string._Unread_Messages, unreadCount));
                    emptyTextView.setTag(unreadCount);
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
            } else {
                headerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the finished recording as a reply to editingMessage. Nothing happens when the recorder
     * has no path or editingMessage was cleared by discardRecording.
     */
    private void uploadRecording() {
        String filePath = VoiceRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (editingMessage != null && getActivity() != null) {
            long duration = 0;

            // The duration is read from the file's metadata through its file descriptor. A missing
            // or empty value leaves duration at 0.
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);
                metaRetriever.setDataSource(inputStream.getFD());
                String str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!org.apache.commons.lang3.StringUtils.isEmpty(str)) {
                    duration = Long.parseLong(str);
                }
            } catch (Throwable e) {
                Log.e("chat_fragment", "uploadRecording()", e);
                return;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Clips of 0.8 s or less are discarded. For example, 750 ms gives 0.75 and is
            // discarded, while 1,200 ms gives 1.2 and is sent.
            if (duration / 1000.0 > 0.8) {
                if (presenter != null) {
                    presenter.openFileViewer(editingMessage.getFeed(), filePath, duration, getActivity()
                            .getString(R.string.Audio));
                }

                // Switches the recording row back to MediaMode.NORMAL and refreshes the list.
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
        // Computes how far both views moved from the x positions recorded at the first touch.
        // moveVoiceAndLayout subtracts these deltas from the current x, so the mic button and root
        // layout land back on their recorded starting x.
        float offsetY = rootLayout.getX() - lastScrollY;
        float offsetX = voiceButton.getX() - scrollOffset;

        moveVoiceAndLayout(offsetX, offsetY);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1f, 1f);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleX, scaleY);
        scaleDown.setDuration(500);
        scaleDown.start();

        // The floating icon is centred on the button and then hidden, ending the slide visuals.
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

        mPermissionHelper.requestPermission(activity, 20150, new PermissionHelper.PermissionCallback() {

            @Override
            public void onPermissionsGranted(int requestCode) {
                UserBinder binder;
                // The argument is checked inside the callback, which runs after the grant, not
                // when the request was made.
                if (getArguments().containsKey("extra_open_in_binder")) {
                    binder = ((BinderVO) Parcels.unwrap(getArguments().getParcelable("extra_open_in_binder")))
                            .toBinder();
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

    /**
     * Downloads the chosen share target after permission request 20160 is granted. A finished file
     * goes to presenter.openContactCard, and rendered pages go to presenter.showSelectedItems. The
     * presenter is cast to ItemLoader for the download helpers.
     */
    public void showSharePicker() {
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {

            @Override
            public void onPermissionsGranted(int requestCode) {
                // Only one target is used per grant. pendingFile wins, then pendingDocument, then
                // selectedAttachment, and each callback clears only the field it served.
                if (pendingFile != null) {
                    DownloadUtil.downloadMessageFiles(getActivity(), (ItemLoader) presenter, pendingFile.getFeed(),
                            new DownloadUtil.DownloadCallback() {

                                @Override
                                public void onResourceReady(String path, BinderFileResource binderFile) {
                                    if (presenter != null) {
                                        presenter.openContactCard(path, binderFile);
                                    }
                                    pendingFile = null;
                                }

                                @Override
                                public void onPagesReady(String path, List<Page2> pages, boolean renderFinish) {
                                    if (presenter != null) {
                                        presenter.showSelectedItems(path, pages, renderFinish);
                                    }
                                    pendingFile = null;
                                }
                            });
                } else if (pendingDocument != null) {
                    DownloadUtil.downloadBinderFile(getActivity(), (ItemLoader) presenter, pendingDocument,
                            new DownloadUtil.DownloadCallback() {

                                @Override
                                public void onResourceReady(String path, BinderFileResource binderFile) {
                                    if (presenter != null) {
                                        presenter.openContactCard(path, binderFile);
                                    }
                                    pendingDocument = null;
                                }

                                @Override
                                public void onPagesReady(String path, List<Page2> pages, boolean renderFinish) {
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
                                public void onResourceReady(String path, BinderFileResource binderFile) {
                                    if (presenter != null) {
                                        presenter.openContactCard(path, binderFile);
                                    }
                                    selectedAttachment = null;
                                }

                                @Override
                                public void onPagesReady(String path, List<Page2> pages, boolean renderFinish) {
                                    if (presenter != null) {
                                        presenter.showSelectedItems(path, pages, renderFinish);
                                    }
                                    selectedAttachment = null;
                                }
                            });
                }
            }
        };
        mPermissionHelper.requestPermission(activity, 20160, permissionCallback);
    }

    private void openMemberList() {
        // Passes this fragment's own arguments, which include UserBinderVO, to
        // MemberRequestsFragment.
        ViewUtils.showFragment(getContext(), NavigationHelper.getActivityClass(8), MemberRequestsFragment.class, super.getArguments());
    }

    /**
     * Opens SignFileListFragment with the same arguments. The documents banner and its text call
     * this.
     */
    private void openFilePicker() {
        ViewUtils.showFragment(getContext(), NavigationHelper.getActivityClass(8), SignFileListFragment.class, super.getArguments());
    }

    /**
     * Makes the emoji panel follow attachButton's checked state, which the button has already
     * flipped by the time this runs. Showing it closes the add-file panel and deselects its
     * button, so only one panel is open at a time.
     */
    private void toggleAttachmentPanel() {
        if (attachmentPanel != null && attachButton != null) {
            if (attachButton.isChecked()) {
                // show the panel
                ViewUtils.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
                inputEditText.requestFocus();

                attachmentPanel.setVisibility(View.VISIBLE);
                if (actionLayout != null && addFileButton != null && addFileButton.isSelected()) {
                    addFileButton.setSelected(false);
                    actionLayout.setVisibility(View.GONE);
                }
            } else {
                // hide the panel
                ViewUtils.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
                attachmentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes actionLayout, the add-file panel, follow addFileButton's selected state. Showing it
     * closes the emoji panel. Hiding it scrolls the buttons fragment back to its top. onResume and
     * showEmptyState call it to resync the panel with the button.
     */
    private void toggleEmojiPanel() {
        if (actionLayout != null && addFileButton != null) {
            ViewUtils.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
            if (addFileButton.isSelected()) {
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

    /**
     * Filters the adapter to CHAT items. Only the hidden show_chat checkbox calls this.
     */
    private void showChatTyping() {
        if (messageAdapter != null) {
            messageAdapter.setFilter(ChatFeedAdapter2.ChatMode.CHAT);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the adapter filter again.
     */
    private void hideChatTyping() {
        if (messageAdapter != null) {
            messageAdapter.setFilter(ChatFeedAdapter2.ChatMode.NONE);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the recorder and shows the recording placeholder. The path is then handed to
     * presenter.showErrorMessage. isRecording is not set here; showItemMenu sets it.
     */
    private void preStartRecording() {
        Log.d("chat_fragment", "preStartRecording");
        VoiceRecorder.getInstance().start();
        String filePath = VoiceRecorder.getInstance().getRecordAbsPath();
        if (filePath == null) {
            Log.e("chat_fragment", "getRecordAbsPath() returns null");
        }
        setPlaceholderVisible(true);

        if (presenter != null) {
            presenter.showErrorMessage(filePath);
        }
    }

    /**
     * Clears focus and hides the keyboard. It runs when the user starts dragging the list.
     */
    private void clearInputFocus() {
        inputEditText.clearFocus();
        ViewUtils.hideSoftKeyboard(getActivity(), inputEditText);
    }

    /*******************************************************************************************************/
    /***************************************** Draft View      **************************************/
    /******************************************************************************************************/

    private void restoreDraft() {
        String id = getBinderId();
        if (!TextUtils.isEmpty(id)) {
            String key = DRAFT_KEY_PREFIX + id;
            String cache = ConfigPrefs.getString(key, null);
            if (inputEditText != null && !TextUtils.isEmpty(cache)) {
                inputEditText.setText(cache);
            }
            ConfigPrefs.removeKey(key);
        }
    }

    /**
     * Saves non-empty text when the view is destroyed. Empty text writes nothing, and since
     * restoreDraft removed the old key, no draft remains. Text being edited is not saved.
     */
    private void saveDraft() {
        String id = getBinderId();
        if (!TextUtils.isEmpty(id)) {
            if (inputEditText != null && !TextUtils.isEmpty(inputEditText.getText())) {
                // do not save while reply
                if (replyTarget == null) {
                    ConfigPrefs.putString(DRAFT_KEY_PREFIX + id, inputEditText.getText().toString());
                }
            }
        }
    }

    /**
     * Centres the floating icon on the voice button's window position. A button at (900, 1700) of
     * 100 by 100 has its centre at (950, 1750). With a 264 px icon, the translation is (818,
     * 1618).
     */
    private void centerFlyingIcon() {
        voiceButton.getLocationInWindow(location);
        int x = location[0] + voiceButton.getWidth() / 2;
        int y = location[1] + voiceButton.getHeight() / 2;
        float offsetX = x - attachmentIcon.getWidth() / 2.0F;
        float offsetY = y - attachmentIcon.getHeight() / 2.0F;
        attachmentIcon.setTranslationX(offsetX);
        attachmentIcon.setTranslationY(offsetY);
    }

    /**
     * Fades the record indicator from opaque to clear over 500 ms and back, with no end.
     * stopRecording and discardRecording cancel it.
     */
    private void startBlinkAnimation() {
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        iconView.startAnimation(fadeAnimation);
    }

    /**
     * Shown when the pending icon in the inactive footer is tapped.
     */
    private void showMessagingInactiveDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(BinderSdkController.getString(R.string.Messaging_Inactive));
        builder.setMessage(BinderSdkController.getString(R.string.You_can_only_send_messages_when_all_users_are_in_the_conversation));
        builder.setPositiveButton(BinderSdkController.getString(R.string.Dismiss), null);
        builder.show();
    }

    /**
     * Returns true when back closed a panel. The add-file panel is closed before the emoji panel.
     * performClick runs each button's own handler, and because the add-file button is already
     * selected, its 2FA check is not run.
     */
    public boolean handleBackPressed() {
        if (actionLayout != null && actionLayout.getVisibility() == View.VISIBLE) {
            if (addFileButton != null && addFileButton.isSelected()) {
                addFileButton.performClick();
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

    private static final String ARG_CHAT_OPTION = "chat_option";

    /**
     * Used as a touch slop in pixels by onTouch, not as a page size.
     */
    private static int PAGE_SIZE = 20;

    /**
     * Dialog tags matched in onClickPositive. The methods that show these dialogs pass identical
     * string literals.
     */
    private static final String TAG_DELETE_PAGES = "delete_pages_dlg";

    private static final String TAG_DELETE_FLOW_ATTACHMENT = "delete_flow_attachment_dlg";

    private static final String TAG_DELETE_TODO_ATTACHMENT = "delete_todo_attachment_dlg";

    private static final String TAG_DELETE_TODO = "delete_todo_dlg";

    private static final String TAG_DELETE_CHAT_MESSAGE = "delete_chat_message_dlg";

    private static final String TAG_DELETE_CHAT_REPLY = "delete_chat_reply_dlg";

    private static final String TAG_DELETE_PAGE_REPLY = "delete_page_reply_dlg";

    private static final String TAG_DELETE_TODO_REPLY = "delete_todo_reply_dlg";

    private static final String TAG_DELETE_PURE_TODO = "delete_pure_todo_dlg";

    private static final String TAG_CANCEL_UPLOADING = "cancel_uploading_dlg";

    private static final String TAG_DELETE_POSITION_COMMENT = "tag_delete_position_comment";

    private static final String TAG_DELETE_SIGN_FILE = "delete_sign_file_dlg";

    private static final String TAG_DIAL_MISSED_CALL = "dial_missed_call_dlg";

    /**
     * Chat controller looked up by binder id through ActionListenerManager. It may be null, in
     * which case every listener hook it offers is skipped.
     */
    private ChatControllerImpl chatController;

    private View emptyView2;

    private View emptyView;

    /**
     * Typing-indicator handler built in onViewCreated. Message 1 updates the typing members and
     * message 2 hides the indicator.
     */
    private Handler handler;

    /**
     * Mention adapter holding the conversation's members and bots. The extractMentions and
     * findMentions calls read mentioned members from it.
     */
    private MentionAdapter binderSession;

    /**
     * Toggles the add-file panel. It starts disabled until setControlsState enables it, and its
     * selected state is saved as ToolbarState.
     */
    private BrandingImageButton addFileButton;

    /**
     * Dialog kept so that appendItems can dismiss it once the server feed with the same ids
     * arrives. Only showCancelUploadDialog sets it.
     */
    private AlertDialog activeDialog;

    /**
     * Typing members mapped to the time they were last seen typing. Reads and writes happen under
     * a lock on this fragment, and onDestroy clears the map.
     */
    private Map<BoardMember, Long> entityTimestamps = new HashMap<BoardMember, Long>();

    /**
     * Time of the last refreshFeeds call triggered by typing. sendMessage resets it to 0 so the
     * next keystroke refreshes at once.
     */
    private long lastTimestamp = 0L;

    /**
     * Feed to highlight once feeds load. It comes from the BinderFeedVO argument, removeItem or
     * updateStatus, and is cleared when found.
     */
    private Feed focusedMessage = null;

    private int query = 0; // unread feed count

    /**
     * Activity-scoped view model for pending clients. bindBinder replaces it with one keyed by
     * board id.
     */
    private ChatClientPendingViewModel pendingViewModel;

    /**
     * The binder this fragment opened with. The ACD check in setRefreshing and the call-button
     * callback use it.
     */
    private UserBinder chatInfo;

    private float downX;

    private float downY;

    /**
     * Resets the chat input option to its default.
     */
    public void resetChatOption() {
        // 2 is INPUT_MODE_TEXT.
        inputMode = 2;
        updateInputHint();
    }

    /* Toggles the selected state of the toolbar button.
     */
    public void toggleToolbar() {
        if (addFileButton != null) {
            addFileButton.setSelected(!addFileButton.isSelected());
        }
    }


    /**
     * Hides the load-more progress. dismiss shows it again.
     */
    @Override
    public void scrollToTop() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCopyFailed() {
        ViewUtils.showMessage(BinderSdkController.getAppContext(), R.string.Failed_to_copy);
    }

    /**
     * A DescriptionEditorFragment restored by the fragment manager after recreation has no
     * presenter, so it is given the current one here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("descriptionEditor");
        if (fragment instanceof DescriptionEditorFragment) {
            ((DescriptionEditorFragment) fragment).setPresenter(presenter);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 141 with RESULT_OK reports a resend outcome. isSuccess true sets the
        // pending-client state to 200 and false sets it to 0.
        if (requestCode == 141
                && resultCode == Activity.RESULT_OK) {
            if (pendingClientBinder != null) {
                boolean success = data.getBooleanExtra("isSuccess", false);
                pendingClientBinder.setState(success ? 200 : 0);
                pendingClientBinder.updateViews();
            }
        }
        // Every result is then passed to the attachment flow when one exists.
        if (attachmentFlow != null) {
            attachmentFlow.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Routes clicks by view id for the views that registered this fragment as their listener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // tv_cancel abandons an edit and tv_save commits it.
        if (id == R.id.tv_cancel) {
            clearReplyTarget();
        } else if (id == R.id.tv_save) {
            String text = "";
            if (inputEditText != null) {
                text = inputEditText.getText().toString();
            }
            // Blank or whitespace-only text is ignored and the edit stays open.
            if (TextUtils.isEmpty(text.trim())) { // ignore
                return;
            } else {
                if (inputEditText != null && org.apache.commons.lang3.StringUtils.equals(text, draftText)) {
                    // no changes made
                    clearReplyTarget();
                    return;
                }

                // Sends the new text with the mentions found in it for the feed being edited.
                if (presenter != null && replyTarget != null) {
                    presenter.updateMentions(replyTarget, text, MemberListHelper.extractMentions(text, binderSession.getMentionedMembers()));
                }
                // The send button is disabled and the input reset before any server answer.
                setSending(true);
                setEditingMode(false);
                updateInputVisibility(false);
                replyTarget = null;
                draftText = null;
                inputEditText.setText("");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
            }

        } else if (id == R.id.btn_close_notification) {
            hideEmptyState();
        } else if (id == R.id.pending_invites_holder) {
            openMemberList();
        } else if (id == R.id.btn_close_doc_notification) {
            hideRecordingPanel();
        } else if (id == R.id.pending_documents_holder) {
            openFilePicker();
        } else if (id == R.id.et_input) {
            if (attachmentPanel != null && attachButton != null && attachButton.isChecked()) {
                attachButton.setChecked(false);
                attachmentPanel.setVisibility(View.GONE);
            }
            if (addFileButton.isSelected()) {
                addFileButton.setSelected(false);
                actionLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_close_transaction) {
            hideSharePanel();
        } else if (id == R.id.transaction_holder) {
            openBinderInfo();
        } else if (id == R.id.iv_pending_icon) {
            showMessagingInactiveDialog();
        }
    }

    /**
     * Resolves a confirmed dialog by its tag. Each branch rebuilds a bare Feed, or a BoardMember,
     * from the objectId and itemId extras; itemId is stored back as the entity id. The presenter
     * identifies items by these two ids alone.
     */
    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();

        // Deleting pages goes through presenter.onFeedLongClicked with the rebuilt feed.
        if (TAG_DELETE_PAGES.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.onFeedLongClicked(feed);
            }
        } else if (TAG_DELETE_FLOW_ATTACHMENT.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deleteFlowAttachment(feed);
            }
        } else if (TAG_DELETE_TODO_ATTACHMENT.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deleteTodoAttachment(feed);
            }
        } else if (TAG_DELETE_TODO.equals(tag)) {
            // To-do and chat-message deletions both call setFeedSelected(feed, false). Playback is
            // stopped if it is playing the deleted message.
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.setFeedSelected(feed, false);
                if (flowController != null && flowController.isSameMessage(feed)) {
                    clearFlowState();
                }
            }
        } else if (TAG_DELETE_CHAT_MESSAGE.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.setFeedSelected(feed, false);
                if (flowController != null && flowController.isSameMessage(feed)) {
                    clearFlowState();
                }
            }
        } else if (TAG_DELETE_CHAT_REPLY.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deleteChatReply(feed);
            }
        } else if (TAG_DELETE_PAGE_REPLY.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deletePageReply(feed);
            }
        } else if (TAG_DELETE_TODO_REPLY.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deleteTodoReply(feed);
            }
        } else if (TAG_DELETE_PURE_TODO.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.deletePureTodo(feed);
            }
        } else if (TAG_CANCEL_UPLOADING.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                Feed feed = new Feed();
                feed.setObjectId(objectId);
                feed.setEntityId(itemId);
                presenter.cancelUploading(feed);
            }
        } else if (TAG_DELETE_POSITION_COMMENT.equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                PageVO feed = Parcels.unwrap(args
                        .getParcelable("BinderFeedVO"));
                presenter.deletePageReply(feed.toFeed());
            }
        } else if (TAG_DELETE_SIGN_FILE.equals(tag)) {
            Bundle args = dialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            Feed feed = new Feed();
            feed.setObjectId(objectId);
            feed.setEntityId(itemId);

            if (presenter != null) {
                presenter.deleteSignatureFile(feed);
            }
        } else if (TAG_DIAL_MISSED_CALL.equals(tag)) {
            Bundle args = dialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            final BoardMember boardMember = new BoardMember();
            boardMember.setObjectId(objectId);
            boardMember.setEntityId(itemId);
            if (mPermissionHelper != null) {
                mPermissionHelper.requestPermission(getActivity(), 20190, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode) {
                        if (presenter != null) {
                            presenter.showAttachment(boardMember);
                        }
                    }
                });
            }
        }
    }

    /**
     * Menu items in group 1 are the feed menu built by contextMenuListener. The superclass result
     * is returned either way.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int gid = item.getGroupId();
           if (gid == 1) {
               handleContextMenu(item);
           }
        return super.onContextItemSelected(item);
    }

    /**
     * Reads UserBinderVO from the arguments, which must be present because the VO is used without
     * a null check. It builds and binds the presenter, loads the pending-client view model,
     * restores the input mode, finds the chat controller and decides where the list should open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("chat_fragment", "onCreate()");
        super.onCreate(savedInstanceState);
        Bundle args = super.getArguments();
        BinderVO binderVo = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        presenter = new ChatPresenter();
        chatInfo = binderVo.toBinder();
        presenter.bindBinder(chatInfo);
        // Registers with the default holder. onDestroy unregisters it.
        DefaultHolders.getDefaultHolder().register(this);

        // Create pending view model from Binder
        Binder2 binder = new Binder2();
        binder.setObjectId(chatInfo.getBoardId());
        ChatClientPendingViewModelFactory factory = new ChatClientPendingViewModelFactory(
                ChatClientPendingViewModel.fromBinder(binder));
        // The provider is scoped to the activity with the class's default key. bindBinder later
        // uses a key that includes the board id.
        pendingViewModel = ViewModelProviders.of(getActivity(), factory)
                .get(ChatClientPendingViewModel.class);
        pendingViewModel.load();

        if (savedInstanceState != null) {
            // restore the saved input option
            inputMode = savedInstanceState.getInt(ARG_CHAT_OPTION, 2);
        } else {
            inputMode = 2;
        }

        binderSession = new MentionAdapter(getActivity(), new ArrayList<>());

        // The controller may not exist yet. onCreateView looks it up again when it is still null.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // Opening priority: a BinderFeedVO argument becomes focusedMessage and loads around its
        // sequence; otherwise a sequence type and value load around that point; otherwise the
        // binder's unread count is kept in query for the unread badge.
        if (args.containsKey("BinderFeedVO")) {
            PageVO feed = Parcels.unwrap(args
                    .getParcelable("BinderFeedVO"));
            focusedMessage = feed.toFeed();
            presenter.updateTimestamp(null, focusedMessage.getFeedSequence());
        } else if (args.containsKey("sequence_type") && args.containsKey("entity_sequence")) {
            String type = args.getString("sequence_type");
            long seq = args.getLong("entity_sequence");
            presenter.updateTimestamp(type, seq);
        } else {
            UserBinder binder2 = getBinderVO();
            query = binder2.getUnreadFeedCount();
        }
        // Registers for processEvents. onDestroy unregisters.
        EventBus.getDefault().register(this);
        Log.d("chat_fragment", "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // A second controller lookup for the case where it was not available in onCreate.
        if (chatController == null) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }

        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // Inflates the load-more view here so that onViewCreated can attach it as the list footer.
        headerView = inflater.inflate(R.layout.mx_chat_load_more, null);
        loadingView = headerView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    /**
     * Releases what onCreate and onViewCreated set up: holder registration, adapter resources,
     * playback, the ShareController, typing-handler messages, the typing map and the EventBus
     * registration.
     */
    @Override
    public void onDestroy() {
        DefaultHolders.getDefaultHolder().unregister(this);
        if (messageAdapter != null) {
            ImageRecycler.recycleViews(messageAdapter);
            messageAdapter.clearListener();
            messageAdapter.releaseResources();
            messageAdapter = null;
        }
        focusedMessage = null;
        ShareController.getInstance().release();
        if (flowController != null) {
            flowController.release();
            flowController = null;
        }
        // Locks on this fragment, the same lock the typing handler holds while it edits
        // entityTimestamps.
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (entityTimestamps != null) {
                entityTimestamps.clear();
            }
        }
        activeDialog = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Dismisses presenter loading, cancels pending refresh messages and saves the draft while the
     * input view still exists.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.dismissLoading();
        }

        super.onDestroyView();
        // Only MSG_REFRESH_FEEDS is removed here; onPause removes message 0 when a recording is
        // discarded.
        if (timerHandler != null) {
            timerHandler.removeMessages(MSG_REFRESH_FEEDS);
        }
        saveDraft();
    }

    /**
     * When the input gains focus, the list scrolls to the last feed after layout, so the newest
     * message stays visible above the keyboard.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.et_input) {
            if (hasFocus) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageAdapter != null) {
                            listView.setSelection(messageAdapter.getCount() - 1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops scrolling updates, ends paused playback, and throws away any recording in progress,
     * removing its tick, so nothing is sent from the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.setScrollEnabled(false);
        }
        if (flowController != null && flowController.isPaused()) {
            clearFlowState();
        }
        if (isRecording) {
            discardRecording();
            if (timerHandler != null) {
                timerHandler.removeMessages(0);
            }
        }
    }


    /**
     * toggleEmojiPanel resyncs the add-file panel with its button's saved state.
     */
    @Override
    public void onResume() {

        super.onResume();
        toggleEmojiPanel();
        if (presenter != null) {
            presenter.setScrollEnabled(true);
        }

        Log.d("chat_fragment", "onResume()");
    }

    /**
     * ToolbarState is read back by initInput through initAddButton, and the chat option by
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // need to save toolbar status if the activity is recreated
        if (addFileButton != null) {
            boolean buttonChecked = addFileButton.isSelected();
            outState.putBoolean("ToolbarState", buttonChecked);
        }

        outState.putInt(ARG_CHAT_OPTION, inputMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Tracks whether a touch on the list has moved. A down at (100, 200) followed by a move to
     * (115, 222) gives dy 22, which is above 20 and sets editMode. The event still goes to the
     * view's own handling, so the list scrolls normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editMode = false;
            downX = event.getX();
            downY = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && !editMode) {
            float x = Math.abs(event.getX() - downX);
            float y = Math.abs(event.getY() - downY);
            if (x > PAGE_SIZE || y > PAGE_SIZE) {
                editMode = true;
            }
        }
        
        if(event.getAction()== MotionEvent.ACTION_UP){
            editMode = false;
        }

        return v.onTouchEvent(event);
    }

    private SwipeRefreshLayout refreshLayout;

    private LinearLayout chatFragmentLayout;

    private RelativeLayout voiceRecordLayout;

    private LinearLayout inputBar;

    private TextView inputInfoText;

    private Button sendButton;

    private TextView dateText;

    private LinearLayout newMessageBadgeText;

    private LinearLayout toolbarLayout;

    private TextView hintView;

    private View divider;

    private TextView saveText;

    private FlexibleRichTextView noticeText;

    private ProgressBar loadingProgressBar;

    /**
     * Last horizontal padding applied by the list's layout listener. Padding is reset only when
     * the computed value changes.
     */
    private int scrollPosition = 0;

    /**
     * Set when the unread badge asks for older feeds. refreshItems reads and clears it to jump to
     * the first unread feed after those feeds arrive.
     */
    private boolean isScrollEnabled = false;

    /**
     * Set by the new-message badge. The next setListItems scrolls to the newest feed and clears
     * it.
     */
    private boolean isLocked = false;


    private TextView inactivatedOrPendingText;

    private BrandingImageView logoView;

    private View pendingInvitesView;

    private View pendingDocumentsView;

    private FlexibleRichTextView pendingInvitesText;

    private FlexibleRichTextView pendingDocumentsText;//You have {number} document to sign.

    private FlexibleRichTextView activeTransactionsText;

    private ImageView badgeImageView;

    private ImageView closeDocNotificationButton;

    private ImageView closeTransactionButton;

    /**
     * Drives the pending-client bar. onActivityResult, insertMessage, setRefreshing and
     * onResendClick update its state.
     */
    private PendingClientBinder pendingClientBinder;

    private View pendingClientLayout, acdStatusLayout;

    /**
     * Shows ACD status in acd_status_layout. showBinder feeds it binder updates.
     */
    private AcdStatusPresenter acdStatusPresenter;

    private View chatControlLayout;

    /**
     * Builds the whole screen in this order: background, input layout, list and adapter, panels,
     * input, voice button, badges, typing handler, banners, hold-to-talk, enabled states, pending
     * and ACD bars. The presenter is attached last, so its first callbacks find every view ready.
     */
    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        chatFragmentLayout = (LinearLayout)rootView.findViewById(R.id.layout_chat_fragment);

        // A config color of 0 keeps the layout's own background.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0 ) {
            chatFragmentLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        /* Init ChatInput layout */
        final ViewStub chatInputStyleView = (ViewStub)rootView.findViewById(R.id.chat_input_style_view);
        // STYLE_CLASSIC picks the classic layout. Every other style uses the default layout.
        int layoutResId = R.layout.layout_chat_input_default_style;
        if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
            layoutResId = R.layout.layout_chat_input_style_classic;
        }
        chatInputStyleView.setLayoutResource(layoutResId);
        // v is the inflated input bar. Input widgets are looked up in v, while list, badges and
        // banners are looked up in rootView.
        final View v = chatInputStyleView.inflate();

        footerView2 = rootView.findViewById(R.id.layout_relation_inactived);
        inactivatedOrPendingText = (TextView) rootView.findViewById(R.id.tv_inactived_or_pending);
        logoView = (BrandingImageView) rootView.findViewById(R.id.iv_pending_icon);
        logoView.setOnClickListener(this);

        rootLayout = (RelativeLayout) v.findViewById(R.id.layout_voice_record_root);
        inputBar = (LinearLayout) v.findViewById(R.id.layout_send_text);
        chatControlLayout = v.findViewById(R.id.layout_chat_control);
        // The chat controls stay hidden until setControlsState decides they may show.
        chatControlLayout.setVisibility(View.GONE);
        divider = v.findViewById(R.id.layout_edit_chat);
        divider.setVisibility(View.GONE);

        View mCancelEditText = v.findViewById(R.id.tv_cancel);
        mCancelEditText.setOnClickListener(this);
        saveText = (TextView) v.findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);

        /* Init ListView */
        listView = (ListView) rootView.findViewById(R.id.lv_chat_content_list);
        listView.setOnTouchListener(this);

        // A recycled row's thumbnail request is cleared, so a late image cannot land in a reused
        // row.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ChatFeedAdapter2.ChatItemViewHolder holder = (ChatFeedAdapter2.ChatItemViewHolder) view.getTag();
                if (holder != null && holder.thumbnail != null) {
                    // Manually clear the bitmap shown in the thumbnail.
                    Glide.with(BinderSdkController.getAppContext()).clear(holder.thumbnail);
                }
            }
        });

        // The load-more view is added as a footer before the adapter is set.
        listView.addFooterView(headerView);

        loadingView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    clearInputFocus();
                    if (addFileButton != null && addFileButton.isSelected()) {
                        addFileButton.performClick();
                    }

                    dateText.setVisibility(View.VISIBLE);

                    if (attachButton != null && attachButton.isChecked()) {
                        attachButton.performClick();
                    }
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    int index = messageAdapter.applyChatColors();
                    boolean canFindPostion = false;
                    if (listView != null) {
                        if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
                            canFindPostion = true;
                        }
                    }
                    if (headerLayout != null && canFindPostion)
                        headerLayout.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                    // lastVisiblePosition equals getItemCount when the footer row is on screen.
                    if (lastVisiblePosition == getItemCount()) {
                        if (presenter != null) {
                            presenter.setRefreshing(false);
                        }

                        setLoading(false, 0);
                    }
                }

                // The date label shows the creation time of the adapter item at the first visible
                // list position.
                DecoratedFeed item = messageAdapter.getItem(firstVisiblePosition);
                if (item != null) {
                    dateText.setText(DateTimeUtil.formatRelativeTime(item.getFeed().getCreatedTime()));
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setDivider(null);

        // The presenter is the adapter's data source. The adapter gets the application context so
        // it does not hold the activity.
        messageAdapter = new ChatFeedAdapter(BinderSdkController.getInstance().getApplication(), (ChatFeedDataSource) presenter);
        messageAdapter.setOnItemActionListener(this);
        listView.setAdapter(messageAdapter);
        listView.setOnCreateContextMenuListener(contextMenuListener);
        actionLayout = (LinearLayout) rootView.findViewById(R.id.layout_chat_buttons);

        attachmentPanel = (LinearLayout) rootView.findViewById(R.id.layout_emojicon);
        attachButton = (CheckableImageButton)v.findViewById(R.id.iv_emoji);

        boolean isEnabled = FlagManager.getInstance().isEnabled(R.bool.enable_emoji);
        // A ChatConfig decides whether the emoji button shows; without one, the enable_emoji flag
        // decides.
        boolean isEmoji = chatConfig != null ? chatConfig.isEmojiEnabled() : isEnabled;
        if (isEmoji) {
            attachButton.setVisibility(View.VISIBLE);
        }

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentPanel();
            }
        });


        // The buttons fragment and emoji fragment are attached before initInput, because initInput
        // calls initAddButton, which may toggle the panel holding the buttons fragment.
        setupButtonsFragment(savedInstanceState);

        initEmojiFragment(savedInstanceState);

        initInput(v, savedInstanceState);


        // A fresh view starts with no recording, whatever state the fragment held before.
        isRecording = false;
        editingMessage = null;

        // progress bar
        if (AppUiUtils.isPhone(getActivity())) {
            loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_binder_loading);
        }

        final CheckBox showChatBox = (CheckBox) rootView.findViewById(R.id.show_chat);
        showChatBox.setVisibility(View.GONE);
        showChatBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                if (showChatBox.isChecked()) {
                    showChatTyping();
                } else {
                    hideChatTyping();
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is routed through timerHandler's MSG_REFRESH_FEEDS rather than called
                // directly.
                timerHandler.sendEmptyMessage(MSG_REFRESH_FEEDS);
            }
        });
        refreshLayout.setColorSchemeColors(BrandingManager.getInstance().getBrandingColor());

        // Send Button
        brandingButton = (BrandingImageButton)v.findViewById(R.id.btn_send);

        brandingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(false);
            }
        });

        // Without voice there is no mic slot next to the input. The send button stays visible when
        // sending is allowed, except in the classic style when the add-file button is present, and
        // the input bar's margins are cleared.
        if (!canRecordVoice()) {
            // Modify layout if recording voice denied by UI config.
            boolean canSendMsg = true;
            if (SessionManager.getInstance().getSessionCallback() != null) {
                canSendMsg = SessionManager.getInstance().getSessionCallback().isSendMessageEnabled();
            }
            if (getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC
                || (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile())) {
                brandingButton.setVisibility(canSendMsg ? View.VISIBLE : View.GONE);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }

        // Runs after the send-button setup, because initVoiceButton calls setVoiceInputMode, which
        // toggles input bar views.
        initVoiceButton(v, true);

        updateInputHint();

        // A draft is restored only on a fresh start. After recreation the input keeps its own
        // saved text.
        if (savedInstanceState == null) {
            // retrieve Draft
            restoreDraft();
        }

        headerLayout = (LinearLayout)rootView.findViewById(R.id.unread_badge_layout);

        // Badge backgrounds are shape drawables. With the bubble-branding flag on they take the
        // branding color, otherwise def_primary_color.
        GradientDrawable headerBackground = (GradientDrawable) headerLayout.getBackground();
        boolean enableNewBubbleBranding = FlagManager.getInstance().isEnabled(R.bool.enable_chat_bubble_branding);
        headerBackground.setColor(enableNewBubbleBranding ? BrandingManager.getInstance().getBrandingColor() : BinderSdkController.getColor2(R.color.def_primary_color));
        emptyTextView = (TextView)rootView.findViewById(R.id.unread_badge);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                if(messageAdapter != null) {
                    // If the first unread feed is loaded, the list jumps there, 50 px from the
                    // top.
                    final int index = messageAdapter.applyChatColors();
                    if (index != -1) {
                        listView.post(new Runnable() {
                            public void run() {
                                listView.setSelectionFromTop(index, 50);
                            }
                        });
                    } else {
                        // Otherwise the jump is deferred. When retryCount minus getItemCount is
                        // negative, the list goes to the top. Otherwise
                        // presenter.setOnlineState(true, diff, false) is asked for more, and
                        // refreshItems later finds isScrollEnabled set and jumps to the first
                        // unread feed.
                        isScrollEnabled = true;
                        int diff = retryCount - getItemCount();
                        if (diff < 0) {
                            listView.post(new Runnable() {
                                public void run() {
                                    listView.setSelectionFromTop(0, 50);
                                }
                            });

                        } else {
                            if (presenter != null) {
                                presenter.setOnlineState(true, diff, false);
                            }
                        }
                    }
                }
                headerLayout.setVisibility(View.GONE);
            }
        });

        newMessageBadgeText = (LinearLayout)rootView.findViewById(R.id.new_message_badge_layout);
        GradientDrawable background = (GradientDrawable) newMessageBadgeText.getBackground();
        boolean enableBranding = FlagManager.getInstance().isEnabled(R.bool.enable_chat_bubble_branding);
        background.setColor(enableBranding ? BrandingManager.getInstance().getBrandingColor() : BinderSdkController.getColor2(R.color.def_primary_color));
        headerText = (TextView) rootView.findViewById(R.id.new_message_badge);

        newMessageBadgeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads from the newest feed. isLocked tells the next setListItems to scroll to
                // the end, and the badge count is reset.
                isLocked = true;
                if (presenter != null) {
                    presenter.updateTimestamp(null, null);
                    presenter.showLoading();
                }
                ChatFragment.this.setLoading(false, 0);
            }
        });

        // Bottom padding of 48 px on the list.
        listView.setPadding(0, 0, 0, 48);

        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                int offset = i2 - i;
                int scrollPadding = 0;
                // means width > 600
                if (offset > ToastUtil.dpToPx(getActivity(), 600.0F)) {
                    scrollPadding = offset * 10 / 100;
                }
                if (scrollPosition != scrollPadding) {
                    listView.setPadding(scrollPadding, listView.getPaddingTop(), scrollPadding, listView.getPaddingBottom());
                    // The adapter is notified after padding changes so rows are measured again at
                    // the new width.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (messageAdapter != null) {
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    scrollPosition = scrollPadding;
                }
            }
        });

        toolbarLayout = (LinearLayout) rootView.findViewById(R.id.typing_indicator_layout);
        hintView = (TextView) rootView.findViewById(R.id.typing_indicator_text);
        // Message 1 updates the typing members, message 2 hides the typing indicator.
        handler = new Handler() {

            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                // Message 1 carries a member list in obj. arg1 of 2, sent by
                // updateProgress(member, timestamp), marks them typing. Any other arg1, as sent by
                // updateItems, removes them. A chat_feed_timestamp extra overrides the current
                // time.
                switch (msg.what) {
                    case 1:
                        List<BoardMember> entityList = (ArrayList<BoardMember>) msg.obj;
                        long msgTime = System.currentTimeMillis();
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            if (bundle.containsKey("chat_feed_timestamp")) {
                                msgTime = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
                            }
                        }
                        boolean isShow = (msg.arg1 == 2);
                        // The current user is skipped. A new typing event cancels the pending
                        // hide.
                        for (BoardMember entity : entityList) {
                            if (entity != null && !entity.isMyself()) {
                                synchronized (ChatFragment.this) {
                                    if (isShow) {
                                        removeMessages(2);
                                    }
                                    // Each pass removes at most one entry, either this member's
                                    // old entry or the first entry older than 7 s, then stops.
                                    // Other stale entries wait for later messages or the hide.
                                    for (Iterator<BoardMember> iterator = entityTimestamps.keySet().iterator(); iterator.hasNext(); ) {
                                        BoardMember entity1 = iterator.next();
                                        if (entity.equals(entity1)
                                                || System.currentTimeMillis() - (long) entityTimestamps.get(entity1) > 7000) {
                                            entityTimestamps.remove(entity1);
                                            break;
                                        }
                                    }

                                    if (isShow) {
                                        entityTimestamps.put(entity, msgTime);
                                    }
                                }
                            }
                        }

                        // One typing member shows one name. Two or more show the first two names
                        // joined by ", ". HashMap key order is not fixed, so which two appear can
                        // vary.
                        StringBuilder namesBuilder = new StringBuilder();
                        int count = entityTimestamps.keySet().size();
                        Object[] entities = entityTimestamps.keySet().toArray();
                        String entityName = null;
                        if (count == 1) {
                            entityName = NameUtils.getDisplayName((BoardMember) entities[0]);
                            if (!TextUtils.isEmpty(entityName)) {
                                namesBuilder.append(entityName);
                            }
                        } else if (count >= 2) {
                            for (int i = 0; i < 2; i++) {
                                BoardMember entity = (BoardMember) entities[i];
                                if (i != 0) {
                                    namesBuilder.append(", ");
                                }
                                entityName = NameUtils.getDisplayName(entity);
                                if (!TextUtils.isEmpty(entityName)) {
                                    namesBuilder.append(entityName);
                                }
                            }
                        }

                        final String names = namesBuilder.toString();
                        // No members, or no printable name, hides the indicator through message 2.
                        if (count == 0 || TextUtils.isEmpty(names)) {
                            removeMessages(2);
                            sendEmptyMessage(2);
                            return;
                        } else {
                            String showName;
                            // The count picks the string: 1 uses is_typing, 2 uses are_typing, 3
                            // or more use and_others_are_typing with the first two names.
                            switch (count) {
                                case 1:
                                    showName = BinderSdkController.getFormattedString(R.string.is_typing, new Object[]{names});
                                    break;
                                case 2:
                                    showName = BinderSdkController.getFormattedString(R.string.are_typing, new Object[]{names});
                                    break;
                                default:
                                    showName = BinderSdkController.getFormattedString(R.string.and_others_are_typing, new Object[]{names});
                            }
                            if (hintView != null) {
                                hintView.setText(showName);
                            }
                            if (toolbarLayout != null) {
                                toolbarLayout.setVisibility(View.VISIBLE);
                            }
                            // Only typing events schedule the 7 s auto-hide. Removals just redraw.
                            if (isShow) {
                                sendEmptyMessageDelayed(2, 7000);
                            }
                        }
                        break;
                    case 2:
                        // Hiding also forgets all typing members.
                        if (toolbarLayout != null) {
                            toolbarLayout.setVisibility(View.GONE);
                        }
                        if (entityTimestamps != null) {
                            synchronized (ChatFragment.this) {
                                ChatFragment.this.entityTimestamps.clear();
                            }
                        }
                }
                super.handleMessage(msg);
            }
        };

        // Each banner's holder and rich text both open the same screen as the banner.
        pendingInvitesView = rootView.findViewById(R.id.pending_invites_holder);
        pendingInvitesView.setOnClickListener(this);
        pendingDocumentsView = rootView.findViewById(R.id.pending_documents_holder);
        pendingDocumentsView.setOnClickListener(this);
        activeTransactionsView = rootView.findViewById(R.id.transaction_holder);
        activeTransactionsView.setOnClickListener(this);

        pendingInvitesText = (FlexibleRichTextView) rootView.findViewById(R.id.tv_pending_invites);
        pendingInvitesText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onLinkClick(View link) {

            }

            @Override
            public void onTagClick(BBCodeElement tag) {

            }

            @Override
            public void onImageClick(ImageView image) {

            }

            @Override
            public void onClick(View view) {
                openMemberList();
            }

            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        pendingDocumentsText = (FlexibleRichTextView) rootView.findViewById(R.id.tv_pending_documents);
        pendingDocumentsText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onLinkClick(View link) {

            }

            @Override
            public void onTagClick(BBCodeElement tag) {

            }

            @Override
            public void onImageClick(ImageView image) {

            }

            @Override
            public void onClick(View view) {
                openFilePicker();
            }

            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        // On Android Q and later in night mode, the documents text is switched to white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (getContext() != null && AppUiUtils.isNightMode(getContext()))) {
            pendingDocumentsText.setTextColor(Color.WHITE);
        }

        activeTransactionsText = (FlexibleRichTextView) rootView.findViewById(R.id.tv_transaction);
        activeTransactionsText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onLinkClick(View link) {

            }

            @Override
            public void onTagClick(BBCodeElement tag) {

            }

            @Override
            public void onImageClick(ImageView image) {

            }

            @Override
            public void onClick(View view) {
                openBinderInfo();
            }

            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        // Each banner's close button shows only when its flag is on. Otherwise it becomes
        // INVISIBLE and keeps its space in the layout.
        badgeImageView = (ImageView) rootView.findViewById(R.id.btn_close_notification);
        if (FlagManager.getInstance().isEnabled(R.bool.enable_chat_close_invite_approve)) {
            badgeImageView.setVisibility(View.VISIBLE);
            badgeImageView.setOnClickListener(this);
        } else {
            badgeImageView.setVisibility(View.INVISIBLE);
        }

        closeDocNotificationButton = (ImageView) rootView.findViewById(R.id.btn_close_doc_notification);
        if (FlagManager.getInstance().isEnabled(R.bool.enable_chat_close_esign)) {
            closeDocNotificationButton.setVisibility(View.VISIBLE);
            closeDocNotificationButton.setOnClickListener(this);
        } else {
            closeDocNotificationButton.setVisibility(View.INVISIBLE);
        }

        closeTransactionButton = (ImageView) rootView.findViewById(R.id.btn_close_transaction);
        if (FlagManager.getInstance().isEnabled(R.bool.enable_chat_close_transaction)) {
            closeTransactionButton.setVisibility(View.VISIBLE);
            closeTransactionButton.setOnClickListener(this);
        } else {
            closeTransactionButton.setVisibility(View.INVISIBLE);
        }

        inputInfoText = (TextView)v.findViewById(R.id.tv_voice_record_hold_info);
        recordTimerText = (TextView) v.findViewById(R.id.tv_record_timer);
        voiceRecordLayout = (RelativeLayout) v.findViewById(R.id.layout_voice_record);
        iconView = (ImageView) v.findViewById(R.id.iv_record_indicator);

        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        dateText.setVisibility(View.GONE);

        sendButton = (Button)v.findViewById(R.id.btn_hold_talk);

        // The HUD dialog is created here for all styles, but only the hold_talk button, which may
        // be absent from the layout, shows it.
        inputBar2 = RecordingHudDialog.create(getActivity());
        if (sendButton != null) {
            sendButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_DOWN && !isRecording) {
                        if (!checkRecordPermission()) {
                            return false;
                        }

                        inputBar2.show();
                        sendButton.setText(R.string.Slide_up_to_cancel);
                        sendButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        sendButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));

                        holdTalkActive = true;

                        preStartRecording();

                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        inputBar2.dismiss();
                        sendButton.setText(R.string.Hold_to_Talk);
                        sendButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        sendButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));
                        if (isRecording) {
                            holdTalkActive = false;
                            if (motionEvent.getY() < 0) {
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                    // Returns false so the button's normal touch handling still runs.
                    return false;
                }
            });
        }

        boolean enableBrandingButton = true;
        boolean enableRecordControl = true;

        if (SessionManager.getInstance().getSessionCallback() != null) {
            enableBrandingButton = SessionManager.getInstance().getSessionCallback().isSendMessageEnabled();
            enableRecordControl = SessionManager.getInstance().getSessionCallback().isVoiceEnabled() && MeetFeatures.isAllowed();
        }

        // Sending also needs text, so an empty input starts with the send button disabled.
        brandingButton.setEnabled(enableBrandingButton && !TextUtils.isEmpty(inputEditText.getText().toString()));
        voiceButton.setEnabled(enableRecordControl);

        // The mic is greyed out when either sending or voice is disallowed.
        if (!enableBrandingButton || !enableRecordControl) {
            voiceButton.setColorFilter(BrandingManager.getInstance().getDisableGreyColorFilter());
        }

        pendingClientLayout = rootView.findViewById(R.id.layout_pending_client);
        pendingClientBinder = new PendingClientBinder();

        acdStatusLayout = rootView.findViewById(R.id.acd_status_layout);
        acdStatusPresenter = new AcdStatusPresenter();
        acdStatusPresenter.setEnabled(true);
        acdStatusPresenter.init(getActivity(), acdStatusLayout, this);

        if (presenter != null) {
            // The pending-client bar starts with the presenter's unread count. The presenter is
            // attached last so its callbacks reach views that now exist.
            pendingClientBinder.bind(getActivity(), pendingViewModel, pendingClientLayout, presenter.getUnreadCount(), this);

            presenter.setFragment(this);
            presenter.attachView(this);
        }
    }

    private final static String TAG = "chat_fragment";


    /**
     * States for updateRecordButton. IDLE and START look the same; LOCKED shows the mic on a
     * branded circle; STOP shows the stop icon.
     */
    private static final int RECORD_BUTTON_IDLE = 101;

    private static final int RECORD_BUTTON_START = 102;

    private static final int RECORD_BUTTON_LOCKED = 103;

    private static final int RECORD_BUTTON_STOP = 104;

    private RelativeLayout contentLayout;

    private FlexibleRichTextView flexibleTextView;

    private View inputDivider;

    private ImageView iconImageView;

    private boolean isEditMode = false;

    /**
     * Called by EventBus for ActionEvent and rebuilds the presenter for the event's binder.
     */
    @Subscribe
    public void processEvents(ActionEvent events){
        UserBinder userBinder = events.getEntity();
        bindBinder(userBinder);
    }

    /**
     * Feeds are only replaced when a binder VO exists, but the adapter is notified either way. A
     * focused message wins over the scroll request, and handleOpenInBinder runs after every list
     * update.
     */
    @Override
    public void setListItems(List<Feed> data) {
        refreshLayout.setRefreshing(false);
        if (messageAdapter != null) {
            UserBinder vo = getBinderVO();
            if (vo != null) {
                messageAdapter.setFeeds(data, vo.getAccessedTime());
            }
            messageAdapter.notifyDataSetChanged();
        }

        // The unread check waits 1 s so it runs after the new rows are laid out.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);

        // highlight focused message, else scroll to the newest one if requested
        if (focusedMessage != null) {
            highlightFeed(focusedMessage, false);
        }else if(isLocked) {
            clearList();
            isLocked = false;
        }

        // handleOpenInBinder consumes its argument on grant, so only the first update after it was
        // set opens a binder.
        handleOpenInBinder();
    }

    /**
     * Smooth-scrolls to getItemCount minus 1, the last feed row, because the footer sits at
     * getItemCount.
     */
    @Override
    public void clearList() {
        if (listView != null && messageAdapter != null) {
            int scrollPosition = getItemCount() - 1;
            listView.smoothScrollToPosition(scrollPosition);
        }
    }

    /**
     * 显示分享文件提示
     */
    private void showShareTip(View view) {
        // The popup is built from bubble_share_content and anchored to the given view at offsets
        // of -15 dp and -30 dp. Any failure is printed and ignored.
        try {
            View bubbleView = LayoutInflater.from(getContext()).inflate(R.layout.bubble_share_content, null);

            FteBubble bubbleLinearLayout = (FteBubble) bubbleView.findViewById(R.id.bubble_layout);
            BubblePopupWindow helper = new BubblePopupWindow(bubbleView, bubbleLinearLayout);
            helper.a(true);
            helper.b(true);
            helper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing stores false, so initAddButton does not show the tip again.
                    PreferenceUtils.put(BinderSdkController.getAppContext(), "sharing_content_tips", false);
                }
            });
            RelativePos pos = new RelativePos(2, 1);
            helper.showArrowTo(view, pos, -ToastUtil.dpToPx(BinderSdkController.getAppContext(), 15), -ToastUtil.dpToPx(BinderSdkController.getAppContext(), 30));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative indexes are ignored. The scroll waits for a global layout pass, which the adapter
     * notification forces.
     */
    private void scrollToPositionWhenLaidOut(int index) {
        if (index < 0) return;
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollOnLayoutListener(this, index));
        messageAdapter.notifyDataSetChanged(); // Force layout refresh so listener gets called
    }

    /**
     * Sets the mic's icon, background and tint for a RECORD_BUTTON state. A missing button is
     * ignored.
     */
    private void updateRecordButton(int state) {
        if (voiceButton == null) {
            return;
        }

        switch (state) {
            case RECORD_BUTTON_IDLE:
            case RECORD_BUTTON_START:
                voiceButton.setBackgroundDrawable(null);
                // In the idle look, a disabled mic keeps the grey filter that onViewCreated
                // applied.
                if (voiceButton.isEnabled()) {
                    voiceButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                } else {
                    voiceButton.setColorFilter(BrandingManager.getInstance().getDisableGreyColorFilter());
                }
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            case RECORD_BUTTON_LOCKED:
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(drawable);
                voiceButton.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());

                break;
            case RECORD_BUTTON_STOP:
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);

                voiceButton.setColorFilter(null);

                break;
        }
    }

    /**
     * Switches the input bar between text and voice. The default style hides the whole input bar
     * and shows the recording bar in its place; other styles only swap the divider, send button and icon.
     */
    private void setVoiceInputMode(boolean isVoice) {
        // isEditMode records whether voice mode is on, and the non-default style's click toggles
        // from it.
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isVoice);

        if (voiceButton == null) {
            return;
        }
        // Leaving voice restores the text input. In the default style this also cancels a pending
        // MSG_CLEAR_FOCUS.
        if (!isVoice) {
            isEditMode = false;
            if (isDefaultInputStyle()) {
                inputBar.setVisibility(View.VISIBLE);
                if (voiceRecordLayout != null) voiceRecordLayout.setVisibility(View.GONE);
                // Cancels the delayed MSG_CLEAR_FOCUS that a locked recording schedules, so it
                // cannot fire after voice mode is left.
                timerHandler.removeMessages(MSG_CLEAR_FOCUS);
                updateRecordButton(RECORD_BUTTON_IDLE);
            } else {
                inputDivider.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                voiceButton.setImageResource(R.drawable.chat_action_record);
            }
        } else {
            // voice input is not allowed while audio is shared in a meet
            if (LiveMeetManager.isMeetActive() && LiveMeetManager.getInstance().isAudioSharing()) {
                MXAlertDialog.showAlert(BinderSdkController.getAppContext(), BinderSdkController.getLocalizedString(R.string.Concurrent_Audio_Device), null);
                isRecordLocked = false;
                return;
            }
            isEditMode = true;
            if (isDefaultInputStyle()) {
                inputBar.setVisibility(View.INVISIBLE);
                if (voiceRecordLayout != null) voiceRecordLayout.setVisibility(View.VISIBLE);
                updateRecordButton(RECORD_BUTTON_START);
                if (isRecordLocked) {
                    // MSG_CLEAR_FOCUS is posted 3000 ms later, and only while recording is locked.
                    timerHandler.sendEmptyMessageDelayed(MSG_CLEAR_FOCUS, 3000L);
                }
            } else {
                inputDivider.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                voiceButton.setImageResource(R.drawable.keyboard_emoji);
            }
            // The new-message badge text shows only while recording is locked.
            if(headerText!=null){
                headerText.setVisibility(isRecordLocked?View.VISIBLE:View.GONE);
            }
            // Voice mode closes the emoji panel by clicking its button, so its own handler hides
            // the panel.
            if (attachmentPanel != null && attachButton != null && attachButton.isChecked()) {
                attachButton.performClick();
            }
        }
    }

    /**
     * Sends the input's text. The send button passes false, which sends a new message in the
     * current mode. true comments on replyTarget instead, choosing by its type: 260 goes to
     * commentOnMeet, 605 to commentOnItem, others to commentOnFeed.
     */
    private void sendMessage(boolean isInputMode) {
        if (inputEditText == null) {
            return;
        }

        String data = inputEditText.getText().toString();
        // Whitespace-only text is not sent and the input is left as it is.
        if (TextUtils.isEmpty(data.trim())) {
            return;
        }
        String filterData = data;
        // The controller's message filter, when present, rewrites the text before sending, and
        // mentions are extracted from the filtered text.
        if (chatController != null && chatController.getChatMessageFilter() != null)
            filterData = chatController.getChatMessageFilter().filter(data);
        if (presenter != null) {
            if (isInputMode) {
                int feedType = replyTarget.getType();
                if (feedType == 260) {
                    presenter.commentOnMeet(replyTarget, filterData, MemberListHelper.extractMentions(filterData, binderSession.getMentionedMembers()));
                } else if (feedType == 605) {
                    presenter.commentOnItem(replyTarget, filterData, MemberListHelper.extractMentions(filterData, binderSession.getMentionedMembers()));
                } else {
                    presenter.commentOnFeed(replyTarget, filterData, MemberListHelper.extractMentions(filterData, binderSession.getMentionedMembers()));
                }
            } else {
                // To-do mode goes through sendText. Silent and text modes both use sendTextMessage
                // with the same arguments.
                switch (inputMode) {
                    case INPUT_MODE_TODO:
                        presenter.sendText(filterData, MemberListHelper.extractMentions(filterData, binderSession.getMentionedMembers()));
                        break;
                    case INPUT_MODE_SILENT:
                    case INPUT_MODE_TEXT:
                        presenter.sendTextMessage(filterData,  null, 0L, null, MemberListHelper.extractMentions(filterData, binderSession.getMentionedMembers()));
                        break;
                }
                notifyTyping(false);
            }
        }

        if (inputEditText != null) {
            inputEditText.setText("");
        }

        // reset default input mode to text
        inputMode = INPUT_MODE_TEXT;
        updateInputHint();

        // clear recent timestamp
        lastTimestamp = 0;

        // The scroll to the newest feed is posted so it runs after the list lays out.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (messageAdapter != null) {
                    listView.setSelection(messageAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Editing hides send, add-file, content layout and mic, and shows the edit bar. Leaving
     * restores them and gives the input bar a 44 dp margin where the mic sits: right in the
     * default style, left otherwise.
     */
    private void setEditingMode(boolean editing) {
        if (editing) {
            setVoiceInputMode(false);
            divider.setVisibility(View.VISIBLE);
            brandingButton.setVisibility(View.INVISIBLE);
            addFileButton.setVisibility(View.INVISIBLE);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.INVISIBLE);
            }
            voiceButton.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            addFileButton.setVisibility(canAddFile() ? View.VISIBLE : View.INVISIBLE);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            voiceButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                params.setMargins(0, 0, ToastUtil.dpToPx(getActivity(), 44), 0);
            } else {
                params.setMargins(ToastUtil.dpToPx(getActivity(), 44), 0, 0, 0);
            }
            inputBar.setLayoutParams(params);
        }
    }

    /**
     * Passes the typing state to presenter.setLoading. sendMessage calls it with false.
     */
    private void notifyTyping(boolean isTyping) {
        if (presenter != null) {
            presenter.setLoading(isTyping);
        }
    }

    /**
     * Type 200 counts when any non-null page is playable. Type 260 counts when its board comment
     * has media longer than 0. Every other type is not playable.
     */
    private boolean hasPlayableContent(Feed feed) {
        if (feed == null) {
            return false;
        }
        int type = feed.getType();
        if (type == 200) {
            List<Page2> attachments = feed.getPages();
            if (attachments != null) {
                for (Page2 attach : attachments) {
                    if (attach == null) {
                        continue;
                    }
                    if (attach.isPlayable()) {
                        return true;
                    }
                }
            }
        } else if (type == 260) {
            BinderItem2 audio = feed.getBoardComment();
            if (audio.hasMedia() && audio.getMediaDuration() > 0) {
                return true;
            }
        }
        return false;
    }

    private void openRecordingPage(Feed feed) {
        if (feed == null) {
            return;
        }
        dispatchFeedAction(feed, PageType.RECORDING_PAGE);
    }

    /**
     * Only type 200 reaches playback here. The local file is used when its path is set and the
     * file exists; with no local path the page URL is parsed instead.
     */
    private void openAttachment(Feed feed) {
        if (feed == null || !hasPlayableContent(feed)) {
            return;
        }
        int type = feed.getType();
        if (type == 200) {
            Page2 attach = findPlayableAttachment(feed);
            if (attach != null) {
                String file_path = attach.getLocalPath();
                Uri uri = null;
                if (TextUtils.isEmpty(file_path)) {
                    file_path = attach.getUrl();
                    uri = Uri.parse(file_path);
                } else {
                    File file = new File(file_path);
                    if (file.exists()) {
                        uri = FileUriHelper.getUriForFile(BinderSdkController.getAppContext(), file);
                    }
                }
                // No local path and no URL means nothing to open.
                if (TextUtils.isEmpty(file_path)) {
                    return;
                }
                clearFlowState();
                int fileType = attach.getFileType();
                // File types 30 and 70 go to playVideo and type 40 to playAudio. Other types open
                // nothing, although playback was already stopped.
                if (fileType == 30 || fileType == 70) {
                    ToastUtil.playVideo(BinderSdkController.getAppContext(), uri);
                } else if (fileType == 40) {
                    ToastUtil.playAudio(BinderSdkController.getAppContext(), uri);
                }
            }
        }
    }

    /**
     * Chooses which NavigationHelper screen openPage(feed, type, file) opens.
     */
    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }


    private void mentionUser(Feed feed) {
        if (inputEditText == null || feed == null || TextUtils.isEmpty(FeedMessageText.getUserName(feed))) {
            return;
        }
        clearReplyTarget();

        String data = String.format("@%s", FeedMessageText.getUserName(feed).trim());
        int position = inputEditText.getSelectionStart();
        Editable editable = inputEditText.getText();
        String insertString = position > 0 ? String.format(" %s ", data) : String.format("%s ", data);
        editable.insert(position, insertString);

        if (!TextUtils.isEmpty(editable)) {
            Selection.setSelection(editable, editable.length());
        }

        // Focus and keyboard are requested 200 ms later, after the text change has settled.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.requestFocus();
                ToastUtil.showSoftKeyboard(inputEditText.getContext(), inputEditText);
            }
        }, 200);
    }

    /**
     * Asks for a to-do title and adds it to the feed. Done is disabled until the trimmed text is
     * non-empty.
     */
    private void showAddToDoDialog(final Feed feed) {
        if (feed == null) {
            return;
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Add_a_To_Do_item);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLaout = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText input = (EditText) dialogLaout.findViewById(R.id.editText);
        builder.setView(dialogLaout);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.hideSoftKeyboard(getActivity(), input);
                String toDo = input.getText().toString();
                if (toDo.trim().length() > 0 && presenter!=null) {
                    presenter.addTodo(feed, toDo, MemberListHelper.extractMentions(toDo, binderSession.getMentionedMembers()));
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //取消按钮隐藏软键盘
                ToastUtil.hideSoftKeyboard(getActivity(), input);
            }
        });
        android.support.v7.app.AlertDialog dialog = builder.create();
        // The dialog opens with the keyboard already showing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // getButton is called after show(), because an AlertDialog creates its buttons only when
        // shown.
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Confirms cancelling an upload. The dialog is kept in activeDialog so that appendItems can
     * close it if the upload finishes first.
     */
    private void showCancelUploadDialog(Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String message = BinderSdkController.getLocalizedString(R.string.Msg_confirm_cancel_upload);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setExtras(args);
        activeDialog = builder.build();
        super.showDialog(activeDialog, "cancel_uploading_dlg");
    }

    /**
     * Swaps to another binder. The old presenter is detached and cleaned up, the UserBinderVO
     * argument is rewritten so getBinderId and getBinderVO follow the new binder, and a new
     * presenter with auto mark-read is attached.
     */
    private void bindBinder(UserBinder binderVO) {
        if(presenter!=null){
            presenter.detachView();
            presenter.cleanup();
            presenter = null;
        }

        if (getArguments() != null) {
            Parcelable wrapped = Parcels.wrap(BinderVO.fromBinder(binderVO));
            getArguments().putParcelable("UserBinderVO", wrapped);
        }

        presenter = new ChatPresenter();
        presenter.bindModel(binderVO);
        presenter.setAutoMarkRead(true);
        // Config comes from the new binder's controller. When that controller is missing, the
        // previous chatConfig stays.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderVO.getBoardId(), "ChatController");

        if(null != chatController)
        {
            chatConfig = chatController.getChatConfig();
        }

        ChatClientPendingViewModelFactory factory = new ChatClientPendingViewModelFactory(ChatClientPendingViewModel.fromBinder(binderVO.getBoard()));
        // The view model is scoped to the activity and keyed by board id, so the provider returns an
        // existing instance only if one was created before for this binder. refresh() is called on
        // every bind.
        pendingViewModel = ViewModelProviders.of(getActivity(), factory)
                .get(ChatClientPendingViewModel.class.getName() + ":" + binderVO.getBoardId(), ChatClientPendingViewModel.class);
        pendingViewModel.refresh();
        presenter.attachView(this);
    }

    /**
     * Confirms deleting a signature file. onClickPositive handles delete_sign_file_dlg.
     */
    private void showDeleteSignFileDialog(Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Dlg_title_delete_file);
        String message = BinderSdkController.getLocalizedString(R.string.Msg_delete_sign_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setExtras(args);
        super.showDialog(builder.build(), "delete_sign_file_dlg");
    }

    /**
     * Flips the feed's favorite state through the presenter.
     */
    private void toggleFavorite(Feed feed) {
        if(presenter!=null){
            presenter.setFavorite(feed, !feed.isFavorite());
        }
    }

    /**
     * Error 3000 gets the no-network title and message. Other errors show only the Dismiss and
     * Retry buttons. Retry reloads the list.
     */
    @Override
    public void showMemberCount(int error) {
        android.support.v7.app.AlertDialog.Builder builder = new SimpleAlertDialogBuilder(getActivity());
        if (error == 3000) {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        }

        builder.setNegativeButton(R.string.Dismiss, null);
        builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter!=null) {
                    presenter.refreshList();
                }
            }
        });
        builder.show();
    }

    @Override
    public void showUnreadCount(int unreadCount) {
        if (activeTransactionsView != null) {
            activeTransactionsView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }

        if (activeTransactionsText !=null && unreadCount > 0) {
            if( unreadCount ==1) {
                // The branding color goes in as "#" plus its hex, alpha included. For example,
                // 0xFF1A73E8 becomes "#ff1a73e8".
                String quantity = String.format(getResources().getString(R.string.you_have_one_active_transaction), "#"+ Integer.toHexString( BrandingManager.getInstance().getBrandingColor()));
                activeTransactionsText.setText(quantity);
            }
            else {
                String quantity = String.format(getResources().getString(R.string.you_have_number_active_transaction), "#"+ Integer.toHexString(BrandingManager.getInstance().getBrandingColor()), unreadCount);
                activeTransactionsText.setText(quantity);
            }
        }
    }

    /**
     * Deselects the add-file button and hides its panel.
     */
    @Override
    public void showEmptyState() {
        addFileButton.setSelected(false);
        toggleEmojiPanel();
    }

    /**
     * Replaces any open description editor with a new one on the back stack, wired to the current
     * presenter.
     */
    public void showDescriptionEditor(final String defaultValue) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DescriptionEditorFragment newFragment = DescriptionEditorFragment.newInstance(defaultValue);
        newFragment.setPresenter(presenter);
        newFragment.show(ft, "descriptionEditor");
    }

    @Override
    public void clearInput() {
        refreshLayout.setRefreshing(false);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);
        highlightFeed(focusedMessage, false);
    }

    /**
     * Hidden items are removed only while the presenter reports a network. This method does not
     * scroll.
     */
    @Override
    public void scrollToBottom() {
        if (messageAdapter != null) {
            if(presenter.isNetworkAvailable())
                messageAdapter.removeHiddenItems();
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEmojiBackspace(View backspaceView) {
        if (inputEditText != null)
            EmojiFragment.backspace(inputEditText);
    }


    /**
     * Drives the documents-to-sign banner. The singular string is used for 1 and the plural with
     * the count otherwise.
     */
    @Override
    public void setProgress(int pendingDocumentsCount) {
        Log.i(TAG, "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentsCount);
        if (pendingDocumentsView != null) {
            // The banner follows the count: visible above 0, gone otherwise. The text is not
            // updated when the count is 0.
            pendingDocumentsView.setVisibility(pendingDocumentsCount>0 ? View.VISIBLE : View.GONE);
        }

        if (pendingDocumentsText !=null && pendingDocumentsCount>0) {
            if( pendingDocumentsCount ==1) {
                String quantity = String.format(getResources().getString(R.string.You_have_document_to_sign), "#"+ Integer.toHexString( BrandingManager.getInstance().getBrandingColor()));
                pendingDocumentsText.setText(quantity);
            }
            else {
                String quantity = String.format(getResources().getString(R.string.You_have_documents_to_sign), "#"+ Integer.toHexString(BrandingManager.getInstance().getBrandingColor()), pendingDocumentsCount);
                pendingDocumentsText.setText(quantity);
            }
        }
    }

    /**
     * Delegate set by setDelegate. When it is null, to-dos open locally and the beginning-message
     * add-members action does nothing.
     */
    private ConversationDetailCallback conversationAdapter;

    private LinearLayout inputContainer;

    private View emptyHeaderView;

    /**
     * Tracks whether emptyHeaderView is currently in the list, so setRefreshing adds it only once.
     */
    private boolean emptyHeaderAdded = false;

    /**
     * Plays a feed's audio, creating the player if needed.
     */
    private void sendToFlow(DecoratedFeed decoratedFeed) {
        if (flowController == null) {
            ensureFlowController();
        }
        if (flowController != null) {
            flowController.play(decoratedFeed);
        }
    }

    /**
     * Opens a member's profile by local broadcast. The current user, deleted users, a disabled
     * profile flag, and members for which presenter.canShowAttachment answers true are all
     * skipped.
     */
    private void openMemberProfile(DecoratedFeed decoratedFeed) {
        if (decoratedFeed == null) {
            return;
        }
        final Feed feed = decoratedFeed.getFeed();
        BoardMember member = feed.getActor();
        if (member == null || member.isMyself() || member.isBoardUserDeleted()) {
            Log.w("chat_fragment", "openMemberProfile: invalid member!");
            return;
        }
        if (!FlagManager.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }

        if (presenter != null && presenter.canShowAttachment(member)) {
            return;
        }

        Intent intent = new Intent(IntentActions.showUserProfileAction);
        ReminderVO vo = new ReminderVO();
        vo.setBoardMember(member);
        intent.putExtra("BinderMemberVO", Parcels.wrap(vo));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Only feeds of type 200 are searched. The first non-null playable page is returned. Every
     * other type, and a feed with no pages, yields null.
     */
    private Page2 findPlayableAttachment(Feed feed) {
        if (feed == null) {
            return null;
        }
        List<Page2> pages;
        switch (feed.getType()) {
            case 200:
                pages = feed.getPages();
                if (pages != null) {
                    for (Page2 page : pages) {
                        if (page == null) {
                            continue;
                        }
                        if (page.isPlayable()) {
                            return page;
                        }
                    }
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Opens folder selection to move a file out of this binder. The file's id goes in as the VO
     * title and its objectId as the VO id, with action 126.
     */
    private void moveFiles(BoardFile file) {
        if (file == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getBinderId());
        bundle.putBoolean("only_show_folders", true);
        bundle.putInt("action_module", 2);
        bundle.putString("action_type", "action_move_files");
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        IdTitlePair vo = new SignatureVO();
        vo.setTitle(file.getId());
        vo.setId(file.getObjectId());
        bundle.putParcelable("entity", Parcels.wrap(vo));
        bundle.putInt("action_id", 126);
        bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
        ToastUtil.startStackActivityWithTag(getActivity(),
                NavigationHelper.getActivityClass(8),
                SelectFilesFragment.class.getName(), bundle, SelectFilesFragment.TAG);
    }

    /**
     * Updates a visible row's progress bar in place. It does nothing when the row is off screen or
     * its bar's tag wraps a different Feed instance. Progress is truncated to int.
     */
    public void updateProgress(Feed feed) {
        ProgressBar progressBar = null;
        if (listView != null && messageAdapter != null) {
            int position = messageAdapter.findItemPositionById(feed.getId());
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                View convertView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                ChatFeedAdapter2.ChatItemViewHolder holder =
                        (ChatFeedAdapter2.ChatItemViewHolder) convertView.getTag(R.id.tag_key_2);
                progressBar = holder != null ? holder.loadingProgress : null;
            }
        }
        if (progressBar != null && ((DecoratedFeed) progressBar.getTag()).getFeed() == feed) {
            progressBar.setProgress((int) feed.getProgress());
        }
    }

    /**
     * visible=true shows the recording layout and hides the new-message badge text; false does the
     * reverse.
     */
    private void setPlaceholderVisible(boolean visible) {
        if (headerText != null) {
            headerText.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (rootLayout != null) {
            rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Confirms deleting a message and its replies. onClickPositive handles
     * delete_chat_message_dlg.
     */
    private void confirmDeleteMessage(Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Delete_Message);
        String msg = BinderSdkController.getLocalizedString(R.string.Delete_this_message_and_any_associated_replies);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(BinderSdkController.getLocalizedString(R.string.Delete),
                this);
        builder.setNegativeButton(BinderSdkController.getLocalizedString(R.string.Cancel), this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setExtras(args);
        AlertDialog dlg = builder.create();
        super.showDialog(dlg, "delete_chat_message_dlg");
    }

    /**
     * This method is called on user relation action.
     *
     * @param pending True if the user relation is in pending
     */
    @Override
    public void setRefreshing(boolean pending) {
        // The bar shows only when pending and allowed by the controller's callback.
        if (pendingClientLayout != null) {
            boolean canShow = true;
            // With no resend-invite callback, the pending-client bar is shown whenever the
            // relation is pending.
            if (chatController != null && chatController.getResendInviteCallback() != null) {
                canShow = chatController.getResendInviteCallback().canShowResendInviteView();
            }
            Log.i("chat_fragment", "onUserRelationPending: canShow={}", canShow);
            pendingClientLayout.setVisibility(pending && canShow ? View.VISIBLE : View.GONE);
        }

        // Pending adds the empty header once, or in edit mode shows the header spacer. Not pending
        // removes the header, or hides the spacer unless the chat is ACD.
        if (pending) {
            if (!presenter.isInEditMode()) {
                if (emptyHeaderView == null) {
                    emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
                }
                if (!emptyHeaderAdded) {
                    listView.addHeaderView(emptyHeaderView);
                    emptyHeaderAdded = true;
                }
            } else if (emptyView2 != null) {
                emptyView2.setVisibility(View.VISIBLE);
            }
        } else {
            if (!presenter.isInEditMode()) {
                if (emptyHeaderView != null) {
                    listView.removeHeaderView(emptyHeaderView);
                    emptyHeaderAdded = false;
                }
            } else if (emptyView2 != null && !chatInfo.isAcd()) {
                emptyView2.setVisibility(View.GONE);
            }
        }

        // Not pending also resets the pending-client count to 0.
        if (pending) {
            if (pendingClientBinder != null) {
                pendingClientBinder.updateViews();
            }
        } else {
            pendingViewModel.getPendingClientCount().setValue(0);
        }
    }

    /**
     * Handles server updates to listed feeds. The recording feed coming back ends its upload, new
     * feeds are merged, and their actors are removed from the typing indicator.
     */
    @Override
    public void updateItems(final List<Feed> feed, boolean isNew) {
        if (messageAdapter == null) {
            return;
        }

        if (feed != null && !feed.isEmpty()) {
            for (Feed o : feed) {
                // Only the same Feed instance matches. If a recording gesture is still active, the
                // next recording starts on a posted call.
                if (editingMessage != null && editingMessage.getFeed() == o) {
                    if (timerHandler != null) {
                        timerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (holdTalkActive || hasPendingUpdate) {
                                    preStartRecording();
                                }
                            }
                        });
                    }

                    editingMessage = null;
                }
            }
            // Feeds are appended when the presenter has no older feeds left, otherwise added with
            // addAllFeeds.
            if (isNew) {
                if (presenter != null && !presenter.hasMoreFeeds()) {
                    messageAdapter.appendFeeds(feed);
                } else {
                    messageAdapter.addAllFeeds(feed);
                }

                messageAdapter.notifyDataSetChanged();
            }

            final List<BoardMember> members = new ArrayList<>();
            for (Feed o : feed) {
                members.add(o.getActor());
            }

            // Message 1 with arg1 1 removes these actors. It is sent only when the presenter is
            // null or reports no network.
            if (!members.isEmpty() && (presenter == null || !presenter.isNetworkAvailable())) {
                Message msg = handler.obtainMessage(1, 1, (0), members);
                msg.setData(new Bundle());
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Opens ChatInfoFragment with the given value under binder_email.
     */
    @Override
    public void showText(String eid) {
        Bundle bundle = new Bundle();
        bundle.putString("binder_email", eid);
        ToastUtil.startStackActivityWithFragment(
                getActivity(),
                NavigationHelper.getActivityClass(8),
                ChatInfoFragment.class.getName(),
                bundle);
    }

    /**
     * Rebinds the audio card of the playing feed if it is visible and its play button still
     * belongs to that feed.
     */
    @Override
    public void onPlaybackStarted(DecoratedFeed decoratedFeed) {
        AudioViewHolder holder = null;
        if (listView != null && messageAdapter != null && decoratedFeed.getFeed() != null) {
            int position = messageAdapter.findItemPositionById(decoratedFeed.getFeed().getId());
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                View convertView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                ChatFeedAdapter2.ChatItemViewHolder itemHolder =
                        (ChatFeedAdapter2.ChatItemViewHolder) convertView.getTag(R.id.tag_key_2);
                holder = itemHolder != null ? itemHolder.flowCard : null;
            }
        }

        if (holder != null) {
            final DecoratedFeed df = (DecoratedFeed) holder.playButton.getTag();
            if (df == decoratedFeed && decoratedFeed.getFeed() != null) {
                holder.bind(decoratedFeed);
            }
        }
    }

    /**
     * Playback end moves on to the next feed through openMatchingItem.
     */
    @Override
    public void onPlaybackStopped(final DecoratedFeed decoratedFeed) {
        Log.i("chat_fragment", "onPlayCompleted: feed={}");
        openMatchingItem(decoratedFeed);
    }

    /**
     * Opens the binder picker to forward the given item.
     *
     * @param binder The item to be forwarded.
     */
    public void forwardBinder(Task binder) {
        // The presenter is told about the to-do first, then the binder picker opens with action
        // 115 and the current binder hidden.
        if (binder != null && presenter != null) {
            presenter.showInfo(binder);

            Bundle bundle = new Bundle();
            bundle.putInt("page_choice_mode", 1);
            bundle.putBoolean("show_create_binder", FlagManager.getInstance().isEnabled(R.bool.enable_create_binder));
            bundle.putBoolean("show_current_binder", false);
            bundle.putInt("action_id", 115);
            ToastUtil.startStackActivityWithTag(
                    getActivity(),
                    NavigationHelper.getActivityClass(8),
                    ForwardBinderFragment.class.getName(), bundle, "forward_binder_fragment");
        }
    }

    /**
     * Confirms deleting a position comment. The feed is passed as a PageVO, and Cancel has no
     * listener.
     */
    private void confirmDeleteComment(Feed data) {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(getResources().getString(R.string.Delete_Conversation));
        builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        Bundle args = new Bundle();
        PageVO page = new PageVO();
        page.setFeed(data);
        args.putParcelable("BinderFeedVO", Parcels.wrap(page));
        builder.setExtras(args);
        AlertDialog dlg = builder.create();
        super.showDialog(dlg, "tag_delete_position_comment");
    }

    /**
     * Plays the following feed when it comes from the same actor; otherwise
     * unlocks the screen orientation unless recording.
     *
     * @param decoratedFeed feed
     */
    private void openMatchingItem(DecoratedFeed decoratedFeed) {
        // getNextItem reads the adapter, so this runs only while it exists. Consecutive audio from
        // the same actor plays on.
        DecoratedFeed target = messageAdapter.getNextItem(decoratedFeed);
        if (target != null && decoratedFeed != null) {
            Feed feed = target.getFeed();
            Feed playFeed = decoratedFeed.getFeed();
            if (TextUtils.equals(feed.getActorId(), playFeed.getActorId())) {
                sendToFlow(target);
                return;
            }
        }

        if (!isRecording) {
            AppUiUtils.lockOrientation(false, getActivity());
        }
    }

    @Override
    public void insertEmoji(Emojicon emoji) {
        if (inputEditText != null) {
            EmojiFragment.input(inputEditText, emoji);
        }
    }

    /**
     * Sets the chat conversation callback delegate.
     *
     * @param delegate The conversation callback delegate
     */
    public void setDelegate(ConversationDetailCallback delegate) {
        Log.i("chat_fragment", "setDelegate delegate={}", delegate);
        conversationAdapter = delegate;
    }

    /**
     * Passes a meet feed to the controller's edit-meet listener, and only when its flow's base
     * object is a UserBinder.
     */
    public void editMeet(Feed feed) {
        if (feed == null) {
            return;
        }

        ActionItem2 act = feed.getFlow();
        if (act == null) {
            return;
        }

        EntityBase entity = act.getBaseObject();
        if (!(entity instanceof UserBinder)) {
            return;
        }

        if (chatController != null && chatController.getEditMeetActionListener() != null) {
            chatController.getEditMeetActionListener().onAction(null, new MeetImpl((UserBinder) entity));
        }
    }

    /**
     * Drives the pending-invites banner. The singular string is used for 1 and the plural with the
     * count otherwise.
     */
    @Override
    public void setUnreadCount(int count) {
        if (pendingInvitesView != null) {
            pendingInvitesView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        if (pendingInvitesText != null && count > 0) {
            if (count == 1) {
                String text = String.format(getResources().getString(R.string.you_have_one_pending_invites_to_approve),
                        "#" + Integer.toHexString(BrandingManager.getInstance().getBrandingColor()));
                pendingInvitesText.setText(text);
            } else {
                String text = String.format(getResources().getString(R.string.you_have_number_pending_invites_to_approve),
                        "#" + Integer.toHexString(BrandingManager.getInstance().getBrandingColor()), count);
                pendingInvitesText.setText(text);
            }
        }
    }

    /**
     * The conversation that holds the chat acts on the panel's entries. A chat opened on its own
     * (from the inbox or the conversation's settings) has no parent: an AttachmentFlow acts there,
     * and what it picks is sent into the chat.
     */
    private FileImportFragment.ItemActionListener buttonsListener() {
        // With a parent fragment, the parent must implement ItemActionListener, because the cast
        // fails otherwise.
        if (getParentFragment() != null) {
            return (FileImportFragment.ItemActionListener) getParentFragment();
        }
        // The flow is created once and reused by later calls.
        if (attachmentFlow == null) {
            attachmentFlow = new AttachmentFlow(this, mPermissionHelper, new AttachmentFlow.FlowCallback() {
                public void onFilesSelected(Folder3 group, List<String> files) {
                    // When the quota check returns true, none of the files are sent.
                    if (UsageLimits.checkFilesQuota(files)) {
                        return;
                    }
                    for (String path : files) {
                        sendAttachment(path);
                    }
                }

                public void onFilesCreated(Folder3 group, List<String> files, boolean addToNote) {
                    onFilesSelected(group, files);
                }

                // URIs that do not resolve to a path are dropped before sending.
                public void onUrisSelected(Folder3 group, List<Uri> files, boolean addToNote) {
                    List<String> paths = new ArrayList<>();
                    for (Uri uri : files) {
                        String path = FileUriHelper.getFilePath(getContext(), uri);
                        if (path != null) {
                            paths.add(path);
                        }
                    }
                    onFilesSelected(group, paths);
                }

                public void onDeviceFolderSelected(Device device, Folder2 folder) {
                }

                public void onLocationPicked(MediaPickTask.ImageInfo info, String location) {
                    chatSender().createImageFile(null, info.path, location, info.width, info.height, info.rotation, info.description, false, null, null);
                }

                // Photos over the size limit are skipped one by one. originalUrl is passed only
                // when it is a valid URL.
                public void onPhotosSelected(List<MediaPickTask.ImageInfo> photos) {
                    for (MediaPickTask.ImageInfo photo : photos) {
                        if (UsageLimits.checkFileSizeLimit(photo.path)) {
                            continue;
                        }
                        chatSender().createImageFile(null, photo.path, new File(photo.path).getName(), photo.width, photo.height, photo.rotation,
                                AppUiUtils.isValidUrl(photo.originalUrl) ? photo.originalUrl : null, false, null, fileError);
                    }
                }

                public void onWebUrl(String url, String name) {
                    chatSender().sendTextMessage(null, url, name, false, null);
                }

                public void onWebNoteCreated(String url, String name) {
                    sendAttachment(url);
                }

                public void onVideoSelected(MediaPickTask.VideoInfo info) {
                    // The video is sent only when the storage check returns false.
                    if (!UsageLimits.checkStorageLimit(info.getSize())) {
                        sendAttachment(info.path);
                    }
                }

                // Creates a screen-sized whiteboard named with the localized Whiteboard word, an
                // underscore and a timestamp, then opens it in this board when created. Errors are
                // ignored.
                public void onCreateNote() {
                    final Binder2 board = new Binder2();
                    board.setObjectId(getBinderId());
                    ChatFileCreator creator = new ChatFileCreator();
                    creator.resendMessage(board);
                    int[] size = AppUiUtils.getScreenSize(getActivity().getApplication());
                    creator.sendPageRange(null, size[0], size[1], BinderSdkController.getLocalizedString(R.string.Whiteboard)
                            + "_" + DateTimeUtil.getTimestamp(getActivity()), false, new Callback<BoardFile>() {
                        public void onCompleted(BoardFile file) {
                            NavigationHelper.openFile(getActivity(), board, file);
                        }

                        public void onError(int errorCode, String message) {
                        }
                    });
                }

                public void onPagesImported(String sourceBinderId, List<BoardFile> pages) {
                }
            }, null);
        }
        // To-do and Clip, which the flow leaves to a menu provider, open as the conversation opens them.
        return new FileImportFragment.ItemActionListener() {
            public void onItemAction(View.OnClickListener handler, int id, View anchor, Bundle bundle) {
                if (id == 90) {
                    ToastUtil.startFragmentWithTag(getActivity(), MXStackActivity.class, AddTodoFragment.class.getName(), getArguments(), AddTodoFragment.TAG);
                } else if (id == 50) {
                    mPermissionHelper.requestPermission(getActivity(), 20140, new PermissionHelper.PermissionCallback() {
                        public void onPermissionsGranted(int request) {
                            if (LiveMeetManager.isMeetInProgress()) {
                                MXAlertDialog.showMessage(BinderSdkController.getAppContext(),
                                        BinderSdkController.getLocalizedString(R.string.Concurrent_Audio_Device), null);
                            } else {
                                NavigationHelper.openBinderClip(getActivity(), getBinderVO(), null);
                            }
                        }
                    });
                } else {
                    attachmentFlow.getButtonListener().onItemAction(handler, id, anchor, bundle);
                }
            }
        };
    }

    /** Uploads the file into the chat under its own name, as the conversation does. */
    private void sendAttachment(String path) {
        if (path != null) {
            chatSender().sendContentMessage(null, path, new File(path).getName(), false, null, fileError);
        }
    }

    /** Tells the user of a file not sent (the filter refused it, or it failed), as the conversation's showFileError does. */
    private final Callback<BoardFile> fileError = new Callback<BoardFile>() {
        public void onCompleted(BoardFile file) {
        }

        public void onError(int errorCode, String message) {
            AppUiUtils.showFileErrorDialog(BinderSdkController.getAppContext(), errorCode, message);
        }
    };

    /** What sends files into this chat's board, as the conversation's presenter sends them. */
    private ChatFileCreator chatSender() {
        Binder2 board = new Binder2();
        board.setObjectId(getBinderId());
        ChatFileCreator creator = new ChatFileCreator();
        creator.resendMessage(board);
        if (chatController != null) {
            creator.setChatContentFilteredListener(chatController.getChatContentFilteredListener());
        }
        return creator;
    }

    /**
     * The buttons fragment's listener is not saved with it. After recreation, any restored
     * instance is removed and a new one added with REQUEST_FROM CHAT; otherwise one is created
     * once, or the existing one is looked up and its listener set again.
     */
    private void setupButtonsFragment(final Bundle bundle) {
        if (bundle != null) {
            bindingHelper = (FileImportFragment) FragmentUtils.findFragmentById(
                    getChildFragmentManager(),
                    R.id.layout_chat_buttons);

            if (bindingHelper != null) {
                FragmentUtils.removeFragmentById(
                        getChildFragmentManager(),
                        R.id.layout_chat_buttons);
            }

            bindingHelper = FileImportFragment.newInstance(
                    buttonsListener(), getBinderId(), false);
            Bundle args = bindingHelper.getArguments();
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtils.addFragmentWithBundle(
                    getChildFragmentManager(),
                    bindingHelper,
                    args,
                    R.id.layout_chat_buttons);
        } else {
            if (bindingHelper == null) {
                bindingHelper = FileImportFragment.newInstance(
                        buttonsListener(), getBinderId(), false);
                Bundle args = bindingHelper.getArguments();
                args.putString("REQUEST_FROM", "CHAT");
                FragmentUtils.addFragmentWithBundle(
                        getChildFragmentManager(),
                        bindingHelper,
                        args,
                        R.id.layout_chat_buttons);
            } else {
                bindingHelper = (FileImportFragment) FragmentUtils.findFragmentById(
                        getChildFragmentManager(),
                        R.id.layout_chat_buttons);
                if (bindingHelper != null) {
                    bindingHelper.setListener(buttonsListener());
                }
            }
        }
    }

    /**
     * Stores the feed as focusedMessage. The next setListItems or clearInput highlights it.
     */
    @Override
    public void removeItem(Feed feed) {
        focusedMessage = feed;
    }

    /**
     * true forces the input visible while editing. false shows input, divider and container only
     * when the session can share, and the mic only when it can post messages and MeetFeatures
     * allows it.
     */
    private void updateInputVisibility(boolean disableNewMessage) {
        if (disableNewMessage) {
            if (inputEditText != null) {
                inputEditText.setVisibility(View.VISIBLE);
            }
            if (inputContainer != null) {
                inputContainer.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (presenter == null) {
            return;
        }

        boolean hasPermission = true;
        AccountFeatures sessionCallBack = SessionManager.getInstance().getSessionCallback();
        if (sessionCallBack != null) {
            hasPermission = SessionManager.getInstance().getSessionCallback().canShare();
        }
        if (inputEditText != null) {
            inputEditText.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        }
        if (inputDivider != null) {
            inputDivider.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        }
        if (inputContainer != null) {
            inputContainer.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
        }
        boolean canPostMessage = true;
        if (SessionManager.getInstance().getSessionCallback() != null) {
            canPostMessage = SessionManager.getInstance().getSessionCallback().canPostMessage() && MeetFeatures.isAllowed();
        }
        if (voiceButton != null) {
            voiceButton.setVisibility(canPostMessage ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Asks the presenter to show the file list for the folder.
     */
    private void openFolder(BoardFile folder) {
        if (presenter != null) {
            presenter.showFileList(folder, null);
        }
    }

    /**
     * Uses the delete_chat_message_dlg tag, so confirming goes through setFeedSelected like a
     * message delete.
     */
    private void confirmDeleteItem(Feed feed) {
        if (feed == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Delete_Item_);
        String msg = BinderSdkController.getLocalizedString(R.string.confirm_delete_position_comment);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete,
                this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setExtras(args);
        AlertDialog dlg = builder.create();
        super.showDialog(dlg, "delete_chat_message_dlg");
    }

    /**
     * Empty input only stops the spinner. Older feeds go on top; newer feeds go to the end.
     */
    @Override
    public void refreshItems(List<Feed> feed, boolean addToTop, boolean keepLast) {
        if (feed == null || feed.isEmpty()) {
            refreshLayout.setRefreshing(false);
            return;
        }

        if (messageAdapter != null) {
            if (addToTop) {
                // Keeps the viewport still when prepending. For example, 30 rows plus 20 new gives
                // 50, and setSelection(20) keeps the old first row at the top.
                int currentCount = listView.getCount();
                messageAdapter.addFeedsAtTop(feed);
                messageAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // After an unread-badge request, the list jumps to the first unread feed instead,
                // 50 px from the top.
                if (isScrollEnabled) {
                    isScrollEnabled = false;
                    final int topPosition = messageAdapter.applyChatColors();
                    if (topPosition != -1) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(topPosition, 50);
                            }
                        });
                    }
                } else listView.setSelection(listView.getCount() - currentCount);
            } else {
                // Unless keepLast is set, the list is nudged by 1 px with scrollListBy, which
                // needs API 19.
                if (!keepLast && Build.VERSION.SDK_INT >= 19) {
                    listView.scrollListBy(-1);
                }
                messageAdapter.appendFeeds(feed);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the resource-not-ready toast only when presenter.checkPermission returns false.
     */
    @Override
    public void showAlert(int e, String eid) {
        if (presenter != null) {
            if (!presenter.checkPermission(e, eid)) {
                ToastUtil.showLongToastRes(BinderSdkController.getAppContext(),
                        R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    /**
     * Shows the pages-not-ready toast only when presenter.checkPermission returns false.
     */
    @Override
    public void showToast(int e, String eid) {
        if (presenter != null) {
            if (!presenter.checkPermission(e, eid)) {
                ToastUtil.showLongToastRes(BinderSdkController.getAppContext(),
                        R.string.Pages_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    /**
     * A malformed URL is printed, and null is then passed to openUrl.
     */
    @Override
    public void showTitle(String url) {
        if (!TextUtils.isEmpty(url)) {
            URL u = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
            ToastUtil.openUrl(getActivity(), u);
        }
    }

    @Override
    public void refresh() {
        ToastUtil.showShortToast(BinderSdkController.getAppContext(), R.string.Failed_to_move);
    }

    private EmojiFragment emojiFragment;

    private FlexibleRichTextView replyContentView;

    private FlexibleRichTextView editContentView;

    private FlexibleRichTextView quoteContentView;

    private TextView titleView;

    private TextView subtitleView;

    private TextView badgeView;

    private boolean isViewCreated;

    private ChatControllerImpl boardChatController;

    /**
     * Set when the input first contains "@" and cleared when the input empties, so hideKeyboard is
     * called once per stretch of typing.
     */
    private boolean isScrolling = false;

    /**
     * Shifts both views left by their deltas with zero-duration animators, which take effect at
     * once. The button's x is clamped between 0 and the screen width minus its width. A button at
     * 900 moved by 50 goes to 850.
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

    /**
     * Removes deleted feeds, stopping playback first if it is playing one of them.
     */
    @Override
    public void removeItems(final List<Feed> feeds) {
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
     * Shifts only the recording layout, used while sliding tap-to-record to cancel.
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
        // When presenter.canLoadMore is true only a log is written. Otherwise the bar shows
        // sending and the presenter opens the resend popup on the view.
        if (presenter != null && presenter.canLoadMore()) {
            Log.i("chat_fragment", "onSendInvitation: notify callback");
        } else {
            if (this.pendingClientBinder != null) {
                this.pendingClientBinder.showSendingState();
            }
            if (this.presenter != null) {
                presenter.showPopupMenu(v);
            }
        }
    }

    /**
     * A fresh start adds a new EmojiFragment once. After recreation the restored one is looked up.
     */
    private void initEmojiFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null && this.emojiFragment == null) {
            this.emojiFragment = EmojiFragment.newInstance();
            FragmentUtils.addFragmentWithBundle(getChildFragmentManager(), emojiFragment, null, R.id.layout_emojicon);
        } else {
            // lookup the fragment if exists when recreated.
            this.emojiFragment = (EmojiFragment) FragmentUtils.findFragmentById(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    /**
     * Applies server updates to listed feeds. An open confirmation dialog for an updated server
     * feed is closed. Local feeds still uploading, with status 10, only update their progress
     * bars. Any other item triggers a full reset of the decorated feeds.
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
     * Sets up the add-file button: disabled until setControlsState, selected from saved state, and
     * visible only when files may be added. It shows the share tip 100 ms later when the tip flag
     * is on and the tip was not dismissed before.
     */
    private void initAddButton(View view, final boolean isSatusBar) {
        addFileButton = (BrandingImageButton) view.findViewById(R.id.iv_addbutton);
        addFileButton.setEnabled(false);
        addFileButton.setSelected(isSatusBar);
        addFileButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);
        if (FlagManager.getInstance().isEnabled(R.bool.enable_show_tips_view) && canAddFile() && (Boolean) PreferenceUtils.get(BinderSdkController.getAppContext(), "sharing_content_tips", true)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShareTip(addFileButton);
                }
            }, 100);
        }

        final View.OnClickListener clickListener;
        // While the presenter reports feeds loading, taps go only to the controller's add-files
        // listener.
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
                    // Opening the panel first goes through the controller's 2FA listener when one
                    // exists. Closing it, when the button is already selected, skips 2FA.
                    if (boardChatController != null && boardChatController.get2FAActionListener() != null && !addFileButton.isSelected()) {
                        boardChatController.get2FAActionListener().onAction(addFileButton, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                Log.i("chat_fragment", "ChatFragment add file 2FA: onCompleted() called with: result = {}", result);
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
            // Syncs the panel with the initial selection.
            toggleEmojiPanel();
        }
        this.addFileButton.setOnClickListener(clickListener);
    }

    /**
     * Reloads the mention adapter's members.
     */
    @Override
    public void showUsers(List<BoardMember> users) {
        MemberListHelper.reloadBinderMembers(binderSession, users);
    }

    /**
     * Entity types 200, 201 and 606 need the 2FA check before the context menu opens.
     */
    private boolean isSuccessStatus(DecoratedFeed feed) {
        int entityType = feed.getEntityType();
        if (entityType == 200 || entityType == 201 || entityType == 606) {
            return true;
        }
        return false;
    }

    private void openTodoDetail(Object object) {
        if (this.conversationAdapter != null) {
            this.conversationAdapter.onTodoChanged((TodoItem) object, true);
        } else {
            // A chat opened on its own (no conversation around it) opens the to-do as the conversation does.
            Bundle bundle = new Bundle();
            SessionVO vo = new SessionVO();
            vo.setTask((Task) object);
            bundle.putParcelable("BinderTodoVO", Parcels.wrap(vo));
            bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
            ToastUtil.startFragmentWithTag(getActivity(), NavigationHelper.getActivityClass(8),
                    TodoDetailsFragment.class.getName(), bundle, TodoDetailsFragment.TAG);
        }
    }

    /**
     * Non-default styles get a simple click that toggles voice mode. The default style gets
     * slide-to-cancel, a gesture detector and the floating icon.
     */
    private void initVoiceButton(View view, boolean isStreaming) {
        voiceButton = (ImageButton) view.findViewById(R.id.iv_voice);
        if (!canRecordVoice()) {
            voiceButton.setVisibility(View.GONE);
        }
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
                        // Slide-to-cancel for tap-to-record. The first down records the start x.
                        // Moving more than a third of the screen width the wrong way discards:
                        // left in the default style, right in the classic style.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                lastX = event.getRawX();
                                if (firstX == 0) {
                                    firstX = lastX;
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (isRecording && hasPendingUpdate) {
                                    float offsetX = lastX - event.getRawX();
                                    slideLayout(offsetX);
                                    lastX = event.getRawX();
                                    // On a 1,080 px screen, starting at 900 and reaching 500 gives
                                    // -400, past -360, so the recording is discarded.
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
                        // Long press starts a hold-to-talk recording unless a tap-to-record is
                        // running or permission is missing. It shows the locked-button look and
                        // the floating icon over the mic.
                        if (hasPendingUpdate) {
                            return;
                        }
                        if (!checkRecordPermission()) {
                            return;
                        }
                        timerHandler.removeMessages(MSG_CLEAR_FOCUS);
                        holdTalkActive = true;
                        hasPendingUpdate = false;
                        isRecordLocked = false;
                        if (!isEditMode) {
                            setVoiceInputMode(true);
                        }
                        updateRecordButton(RECORD_BUTTON_LOCKED);
                        preStartRecording();
                        centerFlyingIcon();
                        attachmentIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }
                });

                detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // The first single tap locks and enters voice mode, and a second tap while
                        // locked is ignored. If a tap-to-record is running, the tap stops and
                        // sends it instead.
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
                        // Double tap stops and sends an active recording. Otherwise it starts
                        // tap-to-record with the stop icon and cancels the pending
                        // MSG_CLEAR_FOCUS.
                        if (isRecording) {
                            stopRecording();
                            holdTalkActive = false;
                            hasPendingUpdate = false;
                            isRecordLocked = false;
                            setVoiceInputMode(false);
                            return true;
                        }
                        timerHandler.removeMessages(MSG_CLEAR_FOCUS);
                        holdTalkActive = false;
                        hasPendingUpdate = true;
                        isRecordLocked = false;
                        if (!isEditMode) {
                            setVoiceInputMode(true);
                        }
                        updateRecordButton(RECORD_BUTTON_STOP);
                        preStartRecording();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });

                voiceButton.setOnTouchListener(new View.OnTouchListener() {
                    float lastX = 0;
                    float firstX = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The first touch records the mic's and root layout's starting x, which
                        // animateMicButton returns them to.
                        if (scrollOffset == 0) {
                            scrollOffset = voiceButton.getX();
                        }
                        if (lastScrollY == 0) {
                            lastScrollY = rootLayout.getX();
                        }

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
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
                                // During hold-to-talk the views follow the finger, and passing a
                                // third of the screen width discards the recording as in
                                // slide-to-cancel.
                                if (isRecording && holdTalkActive) {
                                    float offsetX = lastX - event.getRawX();
                                    setPanelOffset(offsetX);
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
                            case MotionEvent.ACTION_CANCEL:
                                // Releasing a press-and-hold recording queues MSG_VOICE_RESET after
                                // 300 ms instead of acting at once.
                                if (holdTalkActive) {
                                    timerHandler.sendEmptyMessageDelayed(MSG_VOICE_RESET, 300);
                                    if (firstX != 0) {
                                        firstX = 0;
                                        animateMicButton();
                                    }
                                }
                                // Presenter scrolling is switched back off after release unless a
                                // recording is running.
                                if (!isRecording) {
                                    if (presenter != null) {
                                        presenter.setScrollEnabled(false);
                                    }
                                }
                                attachmentIcon.setVisibility(View.GONE);
                                break;
                        }
                        // Every event also goes to the gesture detector, and the touch is always
                        // consumed.
                        detector.onTouchEvent(event);
                        return true;
                    }

                });
            } else {
                Log.d("chat_fragment", "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
            }

            // The 88 dp floating icon is added to the activity's decor view, so it can be drawn
            // anywhere over the screen.
            attachmentIcon = new ImageView(getContext());
            attachmentIcon.setImageResource(R.drawable.chat_action_record);
            attachmentIcon.setScaleType(ImageView.ScaleType.CENTER);
            Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
            drawable.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            attachmentIcon.setBackgroundDrawable(drawable);
            attachmentIcon.setColorFilter(BrandingManager.getInstance().getBrandingForegroundColorFilter());
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(attachmentIcon, ToastUtil.dpToPx(getActivity(), 88.0F), ToastUtil.dpToPx(getActivity(), 88.0F));
            attachmentIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateMessage(UserBinder chat, boolean shouldReturnSingleChat) {
        // The copied toast always shows. With shouldReturnSingleChat nothing else happens.
        // Otherwise a copy-file listener gets the chat, or, with the jump flag on and a delegate,
        // the target binder opens.
        ToastUtil.showShortToast(BinderSdkController.getAppContext(), R.string.Copied_Successfully);
        if (shouldReturnSingleChat) {
            return;
        }
        if (this.boardChatController != null && this.boardChatController.getCopyFileEventListener() != null) {
            this.boardChatController.getCopyFileEventListener().onEvent(new ChatImpl(chat));
        } else {
            if (conversationAdapter != null && FlagManager.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                this.conversationAdapter.openTargetBinder(chat);
            }
        }
    }

    /**
     * Opens the first non-deleted page, or the first file, in the feed's to-do reference. A
     * missing or deleted reference opens nothing.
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
                        openPage(feed, type, page);
                        break;
                    }
                } else if (entity instanceof BoardFile) {
                    openPage(feed, type, (BoardFile) entity);
                    break;
                }
            }
        }
    }

    /**
     * Wires the input: mention adapter, mention filtering, visibility rules on each change, focus
     * and click handling, delete-key handling and the add-file button.
     */
    private void initInput(View v, Bundle savedInstance) {
        inputContainer = (LinearLayout) v.findViewById(R.id.layout_et_input);
        inputEditText = (EmojiconAutoMentionedTextView) v.findViewById(R.id.et_input);
        if (!presenter.isMentionDisabled()) {
            inputEditText.setAdapter(binderSession);
        }

        inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onMention(CharSequence text) {
                if (binderSession != null) {
                    binderSession.updateFilter(text.toString());
                }
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence input, int start, int before, int count) {
                // With text, the send button shows (unless editing), the mic and add-file button
                // hide, and margins are 0. Empty with voice in the default style hides send and
                // leaves a 44 dp right margin for the mic.
                boolean hasText = !TextUtils.isEmpty(input);
                if (brandingButton != null) {
                    boolean sendEnabled = SessionManager.getInstance().getSessionCallback() == null ? true : SessionManager.getInstance().getSessionCallback().isSendEnabled();
                    boolean visible = replyTarget == null && (hasText || (!canRecordVoice() && getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC)
                            || (!canRecordVoice() && getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile()));
                    brandingButton.setVisibility((visible && sendEnabled) ? View.VISIBLE : View.GONE);
                    brandingButton.setEnabled(sendEnabled && !TextUtils.isEmpty(input));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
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

                // Typing calls refreshFeeds at most once per 4 s. Keystrokes at 0 s and 4.1 s call
                // it; one at 3 s does not.
                if (System.currentTimeMillis() - 4000L > lastTimestamp) {
                    lastTimestamp = System.currentTimeMillis();
                    if (presenter != null) {
                        presenter.refreshFeeds();
                    }
                }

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
                return false;
            }
        });

        inputEditText.setDelKeyEventListener(new EmojiconAutoMentionedTextView.DelKeyEventListener() {
            @Override
            public void onDeleteKey() {
                // Deleting on an empty input in to-do mode returns to text mode.
                if (inputMode == 0 && TextUtils.isEmpty(inputEditText.getText().toString())) {
                    resetChatOption();
                }
            }
        });

        // Restores the add-file button's selection saved as ToolbarState.
        if (savedInstance != null) {
            boolean toolbarState = savedInstance.getBoolean("ToolbarState");
            initAddButton(v, toolbarState);
        } else {
            initAddButton(v, false);
        }
    }

    /**
     * Deactivated shows a centred notice without the icon. Temporarily inactive shows the notice
     * with the tappable icon. In both cases the chat controls hide.
     */
    @Override
    public void setControlsState(boolean inGroup, boolean isDeactivated, boolean isTempInactivated) {
        if (isDeactivated || isTempInactivated) {
            if (footerView2 != null) {
                footerView2.setVisibility(View.VISIBLE);
            }

            if (isDeactivated) {
                if (inactivatedOrPendingText != null) {
                    inactivatedOrPendingText.setGravity(Gravity.CENTER);
                    inactivatedOrPendingText.setText(BinderSdkController.getLocalizedString(R.string.This_conversation_was_deactivated));
                }
                if (logoView != null) {
                    logoView.setVisibility(View.GONE);
                }
            } else {
                if (inactivatedOrPendingText != null) {
                    inactivatedOrPendingText.setGravity(Gravity.CENTER_VERTICAL);
                    inactivatedOrPendingText.setText(BinderSdkController.getLocalizedString(R.string.Messaging_temporarily_inactive));
                }
                if (logoView != null) {
                    logoView.setVisibility(View.VISIBLE);
                }

            }
            if (chatControlLayout != null) {
                chatControlLayout.setVisibility(View.GONE);
            }
        } else {
            if (footerView2 != null) {
                footerView2.setVisibility(View.GONE);
            }
            if (chatControlLayout != null) {
                AccountFeatures features = SessionManager.getInstance().getSessionCallback();
                // Active controls show only in a group, when there is no session callback or it
                // reports online or can share.
                boolean bVisible = inGroup && (features == null || features.isOnline() || features.canShare());
                chatControlLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
            }
        }

        boolean isActionVisible = false;
        // An open add-file panel stays open only in a group. The button is enabled and its
        // selection matches the panel.
        if (actionLayout != null) {
            isActionVisible = (actionLayout.getVisibility() == View.VISIBLE);
            if (isActionVisible) {
                actionLayout.setVisibility(inGroup ? View.VISIBLE : View.GONE);
            }
        }
        if (addFileButton != null) {
            addFileButton.setEnabled(true);
            addFileButton.setSelected(isActionVisible);
        }

        // Leaving the group ends any edit before the input visibility is refreshed.
        if (!inGroup) {
            clearReplyTarget();
        }
        updateInputVisibility(false);
    }

    /**
     * Adds a member to the typing indicator with the given timestamp. The current user is skipped,
     * and the message is sent only when the presenter is null or reports no network.
     */
    @Override
    public void updateProgress(BoardMember boardMember, long timestamp) {
        if (boardMember != null && !boardMember.isMyself()
                && (presenter == null || !presenter.isNetworkAvailable())) {
            List<BoardMember> members = new ArrayList<>();
            members.add(boardMember);
            Message msg = handler.obtainMessage(1, 2, 0, members);
            Bundle data = new Bundle();
            data.putLong("chat_feed_timestamp", timestamp);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Confirms a to-do deletion. The caller's tag tells onClickPositive which delete to run.
     */
    private void showDeleteItemDialog(Feed f, String tag) {
        if (f == null) {
            return;
        }
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Confirm);
        String text = BinderSdkController.getLocalizedString(R.string.Do_you_want_to_delete_the_to_do_item);

        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle data = new Bundle();
        data.putString("objectId", f.getObjectId());
        data.putString("itemId", f.getId());
        builder.setExtras(data);
        super.showDialog(builder.create(), tag);
    }

    /**
     * Moves both voice views by the same delta and keeps the floating icon over the mic.
     */
    private void setPanelOffset(float offset) {
        moveVoiceAndLayout(offset, offset);
        centerFlyingIcon();
        attachmentIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the display mode on the feed's cached item and refreshes the list. Feeds without a
     * cached item are skipped.
     */
    private void applyItemOption(DecoratedFeed item, MediaMode option) {
        if (item == null || item.getCachedItem() == null) {
            return;
        }
        item.getCachedItem().setMode(option);
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Offers to call back a missed caller. External members get no dialog.
     */
    private void showCallBackDialog(BoardMember member) {
        if (member == null) {
            return;
        }
        if (member.isExternal()) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.You_are_about_to_make_a_call);
        String text = BinderSdkController.getFormattedString(R.string.You_are_about_to_call_back,
                new Object[]{NameUtils.getDisplayName(member)});
        builder.setTitle(title);
        builder.setMessage(text);
        Bundle data = new Bundle();
        data.putString("objectId", member.getObjectId());
        data.putString("itemId", member.getId());
        builder.setExtras(data);
        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "dial_missed_call_dlg");
    }

    /**
     * Handle the menu item selected event for the item context menu
     *
     * @param item the menu item selected
     */
    private void handleContextMenu(MenuItem item) {
        // Positions outside 0 to getItemCount - 1 are ignored.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info.position < 0 || info.position >= getItemCount()) {
            Log.i("chat_fragment", "java.lang.IndexOutOfBoundsException  return");
            return;
        }
        DecoratedFeed di =
                (DecoratedFeed) listView.getItemAtPosition(info.position);

        if (di == null) {
            return;
        }
        Feed feed = di.getFeed();

        switch (item.getItemId()) {
            case 100:
                // Copy uses the item title for type 7 rows and plain message text otherwise.
                if (di.getType() == 7) {
                    String copyText = FeedMessageText.getItemTitle(feed);
                    ClipboardUtils.copyText(getActivity(), copyText);
                } else {
                    String copyText = EntityUtils.toPlainText(FeedMessageText.getMessageText(feed));
                    ClipboardUtils.copyText(getActivity(), copyText);
                }
                break;
            case 101:
                // With the delete-message flag, deletion is confirmed first. Without it, messages
                // with replies still get a confirmation and others are deleted at once.
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    confirmDeleteMessage(feed);
                } else {
                    int replyCount = FeedMessageText.getItemCount(feed);
                    if (replyCount > 0) {
                        confirmDeleteItem(feed);
                    } else if (presenter != null) {
                        presenter.setFeedSelected(feed, false);
                    }
                }
                break;
            case 102:
                openFlow(di, true);
                break;
            case 103: {
                BinderItem2 textItem = feed.getBoardComment();
                if (null == textItem) {
                    break;
                }
                // Forwarding text prefers rich text over plain text and opens the binder picker
                // with action 114.
                String text = !TextUtils.isEmpty(textItem.getRichText()) ? textItem.getRichText() : textItem.getText();
                Bundle bundle = new Bundle();
                bundle.putBoolean("show_create_binder",
                        FlagManager.getInstance().isEnabled(R.bool.enable_create_binder));
                bundle.putBoolean("show_current_binder", false);
                bundle.putString("data", text);
                bundle.putInt("action_id", 114);
                FragmentLauncher.showNavigationFragment(getActivity(), NavigationHelper.getActivityClass(8),
                        ForwardBinderFragment.class.getName(), bundle, "forward_binder_fragment");
                break;
            }
            case 104: {
                BinderItem2 foundMentionText = feed.getBoardComment();
                if (null == foundMentionText) {
                    break;
                }
                String editText = foundMentionText.getText();
                if (!TextUtils.isEmpty(editText) && presenter != null) {
                    // Resend sends the stored text again with mentions found among the adapter's
                    // members.
                    presenter.sendTextMessage(editText, null, MemberListHelper.findMentions(editText, binderSession.getMembers()));
                }
                break;
            }
            case 105:
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    confirmDeleteMessage(feed);
                } else {
                    if (null != feed && presenter != null) {
                        presenter.setFeedSelected(feed, false);
                    }
                    if (flowController != null && flowController.isCurrent(di)) {
                        clearFlowState();
                    }
                }
                break;
            case 106: {
                if (feed == null) {
                    break;
                }
                Task namedEntity = feed.getTodo();
                if (namedEntity == null) {
                    break;
                }
                String name = namedEntity.getName();
                ClipboardUtils.copyText(getActivity(), name);
                break;
            }
            case 107: {
                if (feed == null) {
                    break;
                }
                Task task = feed.getTodo();
                if (task == null) {
                    break;
                }
                forwardBinder(task);
                break;
            }
            case 108:
                showDeleteItemDialog(feed, "delete_todo_dlg");
                break;
            case 109:
                if (presenter != null && feed.getFlow() != null) {
                    presenter.setPinned(feed.getFlow(), !feed.getFlow().isBookmarked());
                }
                break;
            case 110:
                if (null == feed) {
                    break;
                }
                toggleFavorite(feed);
                break;
            case 111:
                startTextEdit(di, feed.getBoardComment());
                break;
            case 112:
                if (presenter != null) {
                    presenter.showComment(feed.getBoardComment(), true);
                }
                break;
            // Type 9 rows join a meet when the feed type is 804, otherwise share the meet URL.
            // Rows with a binder id act on their resource; others open the first page.
            case 113:
                if (di.getType() == 9) {
                    UserBinder meet = feed.getMeet();
                    if (di.getFeed().getType() == 804) {
                        presenter.joinMeet(di.getFeed(), meet, feed.getMeetInfo());
                    } else if (meet != null) {
                        String shareUrl = meet.getMeetUrl();
                        if (!TextUtils.isEmpty(shareUrl)) {
                            TextShareUtils.shareText(shareUrl);
                        }
                    }
                } else if (di.hasBinderId()) {
                    onResourceAction(feed, feed.getResource());
                } else {
                    openPage(feed, PageType.NORMAL_PAGE, feed.getFirstPage());
                }
                break;
            // Share for a message row. The other share targets are cleared so showSharePicker uses
            // this one.
            case 114:
                pendingFile = di;
                pendingDocument = null;
                selectedAttachment = null;
                showSharePicker();
                break;
            case 115:
                DocumentUtils.openDocument(feed.getFile());
                break;
            case 116:
                if (presenter != null) {
                    presenter.showComment(feed.getBoardComment(), false);
                }
                break;
            // Copy takes the first page's file when there are pages. Otherwise it takes the
            // resource's file, or all the feed's files.
            case 117: {
                List<BoardFile> files = new ArrayList<>();
                List<Page2> pages = feed.getPages();
                if (CollectionUtils.isEmpty(pages)) {
                    BinderFileResource resource = feed.getResource();
                    if (resource != null) {
                        files.add(resource.getFile());
                    } else {
                        files.addAll(feed.getFiles());
                    }
                } else {
                    files.add(pages.get(0).getFile());
                }
                openBinderSelector(feed, files, pages);
                break;
            }
            case 118:
                openAttachment(feed);
                break;
            case 119:
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_chat_reply_dlg");
                } else {
                    if (null != feed && presenter != null) {
                        presenter.onFeedUpdated(feed);
                    }
                }
                break;
            case 120:
                showDeleteFileDialog(feed, "delete_flow_attachment_dlg");
                break;
            case 121:
                startTextEdit(di, FeedMessageText.getMessageText(feed));
                break;
            case 122:
                startTextEdit(di, feed.getPageComment());
                break;
            case 123:
                startTextEdit(di, feed.getPageComment());
                break;
            case 124:
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_page_reply_dlg");
                } else {
                    if (null != feed && presenter != null) {
                        presenter.openAttachment(feed);
                    }
                }
                break;
            case 125:
                startTextEdit(di, feed.getFlowComment());
                break;
            case 126:
                if (FlagManager.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(feed, "delete_todo_reply_dlg");
                } else {
                    if (null != feed && presenter != null) {
                        presenter.deleteTodoReply(feed);
                    }
                }
                break;
            case 127:
                showDeleteFileDialog(feed, "delete_todo_attachment_dlg");
                break;
            // Pages in the flow's references are copied as their files, so the page list passed on
            // stays empty.
            case 128: {
                List<BoardFile> files = new ArrayList<>();
                ArrayList<Page2> replyPages = new ArrayList<>();
                for (EntityBase entity : feed.getFlowReference().getReferences()) {
                    if (entity instanceof BoardFile) {
                        files.add((BoardFile) entity);
                    } else if (entity instanceof Page2) {
                        files.add(((Page2) entity).getFile());
                    }
                }
                openBinderSelector(feed, files, replyPages);
                break;
            }
            case 129: {
                List<BoardFile> files = new ArrayList<>();
                List<Page2> pageList = new ArrayList<>();
                for (EntityBase entity : feed.getTodoReference().getFiles()) {
                    if (entity instanceof BoardFile) {
                        files.add((BoardFile) entity);
                    } else if (entity instanceof Page2) {
                        pageList.add((Page2) entity);
                    }
                }
                openBinderSelector(feed, files, pageList);
                break;
            }
            case 130: {
                List<BoardFile> files = new ArrayList<>();
                for (EntityBase entity : feed.getFlowReference().getReferences()) {
                    if (entity instanceof BoardFile) {
                        files.add((BoardFile) entity);
                    } else if (entity instanceof Page2) {
                        files.add(((Page2) entity).getFile());
                    }
                }
                openFolder(files.get(0));
                break;
            }
            case 131: {
                List<BoardFile> files = new ArrayList<>();
                for (EntityBase entity : feed.getTodoReference().getFiles()) {
                    if (entity instanceof BoardFile) {
                        files.add((BoardFile) entity);
                    }
                }
                openFolder(files.get(0));
                break;
            }
            case 132: {
                List<BoardFile> replyFiles = new ArrayList<>();
                List<Page2> replyToPages = new ArrayList<>();
                for (EntityBase entity : feed.getFlowReference().getReferences()) {
                    if (entity instanceof BoardFile) {
                        replyFiles.add((BoardFile) entity);
                    } else if (entity instanceof Page2) {
                        replyToPages.add((Page2) entity);
                    }
                }
                if (!replyFiles.isEmpty()) {
                    pendingDocument = replyFiles.get(0);
                } else if (!replyToPages.isEmpty()) {
                    selectedAttachment = replyToPages.get(0);
                }
                pendingFile = null;
                showSharePicker();
                break;
            }
            case 133: {
                List<BoardFile> annoFiles = new ArrayList<>();
                List<Page2> annoPages = new ArrayList<>();
                for (EntityBase entity : feed.getTodoReference().getFiles()) {
                    if (entity instanceof BoardFile) {
                        annoFiles.add((BoardFile) entity);
                    } else if (entity instanceof Page2) {
                        annoPages.add((Page2) entity);
                    }
                }
                if (!annoFiles.isEmpty()) {
                    pendingDocument = annoFiles.get(0);
                } else if (!annoPages.isEmpty()) {
                    selectedAttachment = annoPages.get(0);
                }
                pendingFile = null;
                showSharePicker();
                break;
            }
            case 134:
                showAddToDoDialog(feed);
                break;
            case 135:
                showDeleteSignFileDialog(feed);
                break;
            case 136:
                showDeleteFileDialog(feed, "delete_pages_dlg");
                break;
            case 137:
                showDeleteItemDialog(feed, "delete_pure_todo_dlg");
                break;
            case 138:
                openTodoDetail(feed.getTodo());
                break;
            case 139:
                editMeet(feed);
                break;
            // Move takes the first page's file, else the resource's file, else the feed's first
            // file.
            case 140: {
                List<Page2> pages = feed.getPages();
                BoardFile boardFile;
                if (CollectionUtils.isEmpty(pages)) {
                    BinderFileResource resource = feed.getResource();
                    if (resource != null) {
                        boardFile = resource.getFile();
                    } else {
                        boardFile = feed.getFiles().get(0);
                    }
                } else {
                    boardFile = pages.get(0).getFile();
                }
                moveFiles(boardFile);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showMembers(List<Bot> bots) {
        MemberListHelper.updateBots(binderSession, bots);
    }

    /**
     * Starts recording for the given feed: it wraps the feed as editingMessage, stops playback,
     * enters recording mode, starts the recorder and the tick loop and, when the indicator exists,
     * its blink.
     */
    @Override
    public void showItemMenu(Feed feed) {
        Log.d("chat_fragment", "startRecording");
        if (feed == null) {
            Log.e("chat_fragment", "startRecording recordingFeed = null");
            return;
        }
        editingMessage = DecoratedFeed.wrap(feed);
        if (editingMessage == null) {
            return;
        }
        isRecording = true;
        if (flowController != null) {
            flowController.stop();
        }
        AppUiUtils.setRecordingMode(true, getActivity());
        VoiceRecorder.getInstance().start();
        // recordStartTime is reset before the first timer tick is posted to timerHandler.
        recordStartTime = 0L;
        timerHandler.sendEmptyMessage(0);
        if (isBlinkEnabled()) {
            startBlinkAnimation();
        }
    }

    /**
     * Chooses the page to open: first a page comment's page, then a board comment positioned on a
     * page, then the first page when the feed has no file, else the feed's first non-deleted page.
     */
    private void dispatchFeedAction(Feed feed, PageType pageType) {
        if (feed == null) {
            return;
        }
        Page2 page_work = null;

        if (feed.getPageComment() != null) {
            page_work = feed.getPageComment().getPage();
            if (page_work != null) {
                openPage(feed, pageType, page_work);
                return;
            }
        }

        if (feed.getBoardComment() != null
                && feed.getBoardComment().getPosition() != null
                && feed.getBoardComment().getPosition() instanceof CommentPosition) {
            page_work = ((CommentPosition) feed.getBoardComment().getPosition()).getPage();
            if (page_work != null) {
                openPage(feed, pageType, page_work);
                return;
            }
        }

        if (feed.getFile() == null) {
            openPage(feed, pageType, feed.getFirstPage());
        } else {
            List<Page2> pages = feed.getPages();
            if (pages != null) {
                for (int i = 0; i < pages.size(); i++) {
                    page_work = pages.get(i);
                    if (page_work == null) {
                        continue;
                    }
                    if (!page_work.isDeleted()) {
                        break;
                    }
                }
            }
            openPage(feed, pageType, page_work);
        }
    }

    /**
     * Confirms deleting a reply. The caller's tag selects chat, page or to-do reply handling in
     * onClickPositive.
     */
    private void showDeleteReplyDialog(Feed feed, String tag) {
        if (feed == null) {
            return;
        }
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Delete_Reply);
        String text = BinderSdkController.getLocalizedString(R.string.Delete_your_reply);

        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(BinderSdkController.getLocalizedString(R.string.Delete), this);
        builder.setNegativeButton(BinderSdkController.getLocalizedString(R.string.Cancel), this);
        Bundle data = new Bundle();
        data.putString("objectId", feed.getObjectId());
        data.putString("itemId", feed.getId());
        builder.setExtras(data);
        super.showDialog(builder.create(), tag);
    }

    /**
     * Routes adapter item actions. The keyboard is hidden after each action, except the paths that
     * return early: JOIN_MEET sent to a listener, SIGN on a deleted file, and INITIATE_AUDIO_CALL
     * in an ACD chat.
     */
    @Override
    public void onAction(ChatFeedAdapter2.ActionType type, DecoratedFeed feed, View view, Object obj) {
        switch (type) {
            case AUDIO:
                sendToFlow(feed);
                break;
            case AVATAR:
                openMemberProfile(feed);
                break;
            case AVATAR_LONG:
                handleAvatarLongClick(feed, view);
                break;
            case PAGE:
                dispatchFeedAction(feed.getFeed(), PageType.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                dispatchFeedAction(feed.getFeed(), PageType.EDIT_PAGE);
                break;
            case VIDEO:
                openAttachment(feed.getFeed());
                break;
            case EMAIL_RESOURCE:
                openEmailResource(feed.getFeed(), (Integer) obj);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareEmailResource(feed.getFeed(), (Integer) obj);
                break;
            case TODO:
                openTodoDetail(obj);
                break;

            case TODO_ACTIVITIES:
                showTodoActivities(obj);
                break;
            case ALL_PINNED_ITEMS:
                onViewReady();
                break;
            case NOTE:
                openRecordingPage(feed.getFeed());
                break;
            case CONTAINER_LONG:
                showContextMenuWith2FA(feed, view);
                break;
            case BEGINNING_ADD_MEMBERS:
                //Beginning message: Add people to board
                if (conversationAdapter != null) {
                    BinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                    conversationAdapter.addMembers(binderVO.toBinder().getBoard());
                }
                break;
            case BEGINNING_ADD_SERVICE:
                //Beginning message: open the service website
                URL website = null;
                try {
                    website = new URL("http://www.chatapp.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                ToastUtil.openUrl(BinderSdkController.getAppContext(), website);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (presenter != null) {
                    presenter.scrollToBottom();
                }
                break;
            case BEGINNING_EDIT:
                //Beginning message: edit description
                showDescriptionEditor((String) obj);
                break;
            case PLAY_MEET_RECORDING: {
                String uri = feed.getFeed().getSessionRecordingUrl();
                if (uri != null) {
                    ToastUtil.openFileChecked(BinderSdkController.getAppContext(), uri);
                } else {
                    Log.e("chat_fragment", "PLAY_MEET_RECORDING, uri is null");
                }
                break;
            }
            case JOIN_MEET: {
                if (feed == null) {
                    Log.e("chat_fragment", "JOIN_MEET, feed is null");
                    break;
                }
                Feed f = feed.getFeed();
                if (f == null) {
                    Log.e("chat_fragment", "JOIN_MEET, originalFeed is null");
                    break;
                }
                UserBinder chat = f.getMeet();
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    MeetImpl meet = new MeetImpl(chat);
                    chatController.getJoinMeetActionListener().onAction(null, meet);
                    return;
                }
                break;
            }
            case CANCEL_UPLOADING: {
                if (feed == null) {
                    break;
                }
                showCancelUploadDialog(feed.getFeed());
                break;
            }
            case MXBUTTON: {
                if (feed == null) {
                    break;
                }

                // Bot buttons keep their type and payload in view tags 1 to 4. account_link calls
                // onFeedReplyClicked. postback posts with the domain URL. callback does nothing.
                String tag2 = (String) view.getTag(R.id.tag_key_1);
                String tag3 = (String) view.getTag(R.id.tag_key_2);
                String tag4 = (String) view.getTag(R.id.tag_key_3);
                String tag5 = (String) view.getTag(R.id.tag_key_4);
                Log.e("chat_fragment", "MxButton:" + tag2 + " -- " + tag3);
                if ("bot_account_link".equals(tag2)) {
                    // account_link
                    if (presenter != null) {
                        presenter.onFeedReplyClicked(feed.getFeed());
                    }
                } else if ("bot_postback".equals(tag2)) {
                    // postback
                    if (presenter != null) {
                        presenter.postComment(feed.getFeed(), tag4, tag3, tag5, BinderSdkController.getInstance().getDomainUrl());
                    }
                } else if ("callback".equals(tag2)) {
                    // no action for callback buttons
                }
                break;
            }
            case SIGN: {
                SignatureFile file = feed.getFeed().getOriginalSignatureFile();

                if (file.isDeleted()) {
                    return;
                }

                Binder2 binderInfo = feed.getFeed().getBinder();
                NavigationHelper.navigateToSignFileFromSdk(getContext(), binderInfo, file, false);
                break;
            }
            case FLOW_ATTACHMENT:
                openPageForEntity(feed.getFeed(), PageType.NORMAL_PAGE);
                break;
            case TODO_ATTACHMENT:
                openPage(feed.getFeed(), PageType.NORMAL_PAGE);
                break;
            case FLOW:
                openFlow(feed, false);
                break;
            case FLOW_SHOW_KEYBOARD:
                openFlow(feed, true);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openFeedResource(feed.getFeed(), PageType.NORMAL_PAGE);
                break;
            case SHOW_CONTACT_DETAILS:
                BoardFile contact = feed.getFeed().getFile();
                if (contact != null) {
                    Bundle bundle = new Bundle();
                    BinderFileVO binderFileVO = new SignatureVO();
                    binderFileVO.setBinderFile(contact);
                    bundle.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
                    ToastUtil.startStackActivityWithFragment(getContext(), MXStackActivity.class, ContactDetailsFragment.class.getName(), bundle);
                }
                break;
            case SAVE_CONTACT:
                VCard vCard = (VCard) view.getTag(R.id.tag_key_2);
                VCardUtil.shareVCard(getActivity(), vCard);
                break;
            case INITIATE_AUDIO_CALL: {
                // Missed call icon tapped
                if (feed.getFeed().getBinder().isAcd()) {
                    return;
                }
                BoardMember boardMember = feed.getFeed().getMeet().getOwner();

                // Missed Call Button
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(boardMember));
                    break;
                }
                boolean isHandled = false;
                if (chatController != null && chatController.getCallButtonListener() != null) {
                    Log.i("chat_fragment", "click miss call button: notify callback");
                    isHandled = chatController.getCallButtonListener().onCallTapped(view, new ChatImpl(chatInfo));
                }

                // Offer to call back when no listener handled the tap
                if ((SessionManager.getInstance().getSessionCallback() == null
                        || SessionManager.getInstance().getSessionCallback().isCallEnabled()) && !isHandled) {
                    showCallBackDialog(boardMember);
                }
                break;
            }
            default:
                break;
        }
        // Hide the keyboard after any item action
        ToastUtil.hideKeyboardForView(getActivity(), inputEditText);
    }

    /**
     * Avatar long press is ignored while recording. A controller listener takes it when present;
     * otherwise the actor is mentioned, unless the row is hidden, and the text input is restored.
     */
    private void handleAvatarLongClick(DecoratedFeed feed, View anchor) {
        if (feed == null || isRecording) {
            return;
        }
        if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
            BoardMember boardMember = feed.getFeed().getActor();
            chatController.getMemberAvatarLongClickedActionListener().onAction(anchor, new UserImpl(boardMember));
            return;
        }
        if (!feed.isHidden()) {
            mentionUser(feed.getFeed());
        }
        inputBar.setVisibility(View.VISIBLE);
        if (!isDefaultInputStyle() && canRecordVoice()) {
            inputDivider.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            voiceButton.setImageResource(R.drawable.chat_action_record);
        }
    }

    /**
     * Shares one email attachment by index. Feeds without attachments are skipped.
     */
    private void shareEmailResource(Feed feed, int fileIndex) {
        if (feed == null) {
            Log.e("chat_fragment", "onEmailResourceShareClick(), feed is null");
            return;
        }
        if (feed.getEmailAttachmentFiles() == null) {
            return;
        }

        BinderFileResource resource = getEmailResource(feed, fileIndex);
        onResourceAction(feed, resource);
    }

    private void showTodoActivities(Object obj) {
        if (conversationAdapter != null) {
            Task task = (Task) obj;
            conversationAdapter.showTodoDetail(task);
        }
    }

    /**
     * Returns null for a null feed or an index outside the list. With 3 attachments, index 3 gives
     * null.
     */
    private BinderFileResource getEmailResource(Feed feed, int index) {
        BinderFileResource resource = null;
        if (feed != null && index >= 0) {
            List<BinderFileResource> resources = feed.getEmailAttachmentFiles();
            if (index < resources.size()) {
                resource = resources.get(index);
            }
        }
        return resource;
    }

    /**
     * Opens a flow's base object: a non-deleted page or any file as a page, or a non-deleted
     * signature file in the sign screen.
     */
    private void openFeedResource(Feed feed, PageType pageType) {
        if (feed == null) return;
        ActionItem2 item2 = feed.getFlow();
        if (item2 == null) return;
        EntityBase item = item2.getBaseObject();
        if (null == item) return;

        if (item instanceof Page2) {
            if (!((Page2) item).isDeleted()) {
                openPage(feed, pageType, item);
            }
        } else if (item instanceof SignatureFile) {
            SignatureFile file = (SignatureFile) item;

            if (file.isDeleted()) {
                return;
            }
            Binder2 binderInfo = feed.getBinder();
            NavigationHelper.navigateToSignFileFromSdk(getContext(), binderInfo, file, false);
        } else if (item instanceof BoardFile) {
            openPage(feed, pageType, item);
        }
    }

    /**
     * Only pages or files of a feed that has a binder are opened. Playback stops before
     * navigating.
     */
    private void openPage(Feed feed, PageType pageType, EntityBase file) {
        if (feed == null || pageType == null || file == null) {
            return;
        }
        if (!(file instanceof Page2 || file instanceof BoardFile)) {
            return;
        }
        Binder2 binderInfo = feed.getBinder();
        if (binderInfo == null) {
            return;
        }

        clearFlowState();
        switch (pageType) {
            case NORMAL_PAGE:
                NavigationHelper.navigateToPageView(getActivity(), binderInfo, file);

                break;
            case COMMENT_PAGE:
                NavigationHelper.navigateToCommentAtPageView(getActivity(), binderInfo, null, file);
                break;
            case ANNOTATE_PAGE:
                NavigationHelper.navigateToAnnotationAtPageView(getActivity(), binderInfo, file, false);
                break;
            case EDIT_PAGE:
                NavigationHelper.navigateToEditAtPageView(getActivity(), binderInfo, file, false);
                break;
            case RECORDING_PAGE:
                NavigationHelper.navigateToAutoRecordingAtPageView(getActivity(), binderInfo, file);
                break;
            default:
                break;
        }
    }

    /**
     * Edits an item using its display name as the starting text.
     */
    private void startTextEdit(final DecoratedFeed feed, final BinderItem2 target) {
        startTextEdit(feed, target != null ? EntityUtils.getDisplayName(target) : null);
    }

    /**
     * Enters edit mode for the feed even when there is no text to fill in. To-do mode is reset
     * first, and draftText keeps the original for the no-change check.
     */
    private void startTextEdit(final DecoratedFeed feed, final String text) {
        clearReplyTarget();
        Feed editedFeed = replyTarget = feed.getFeed();
        if (inputMode == 0) {
            resetChatOption();
        }
        setEditingMode(true);

        if (editedFeed == null || inputEditText == null || text == null) {
            return;
        }
        draftText = text;
        updateInputVisibility(true);
        inputEditText.setText(draftText);
        inputEditText.setSelection(draftText.length());
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEditText.requestFocus();
                ToastUtil.showKeyboard(inputEditText.getContext(), inputEditText);
            }
        }, 200);
    }

    /**
     * A null feed opens the menu at once. Otherwise the feed's own board controller may require
     * 2FA, but only for success-status entity types, and the menu opens only on a true result.
     */
    private void showContextMenuWith2FA(final DecoratedFeed feed, final View view) {
        Log.i("chat_fragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", feed, view);

        if (feed == null) {
            getActivity().openContextMenu(view);
            return;
        }
        //On long press check whether 2FA (Two Factor Authentication) is required on this board
        //if yes, dont popup context menu till 2FA is successfully completed
        //if no, open context menu right away
        String boardId = feed.getFeed().getBoardId();
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(boardId, "ChatController");
        if (controller != null && controller.get2FAActionListener() != null && isSuccessStatus(feed)) {
            controller.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i("chat_fragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result);
                    //2FA is successful, open context menu as on long press
                    if (result) {
                        getActivity().openContextMenu(view);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("chat_fragment", "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i("chat_fragment", "check2FABeforeShowContextMenu: No 2FA required");
            //2FA is not required on this board, open context menu as on long press
            getActivity().openContextMenu(view);
        }
    }

    /**
     * Confirms a file deletion. The caller's tag selects which delete runs in onClickPositive.
     */
    private void showDeleteFileDialog(Feed feed, String tag) {
        if (feed == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = BinderSdkController.getLocalizedString(R.string.Dlg_title_delete_file);
        String message = BinderSdkController.getLocalizedString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(BinderSdkController.getLocalizedString(R.string.Delete), this);
        builder.setNegativeButton(BinderSdkController.getLocalizedString(R.string.Cancel), this);

        Bundle bundle = new Bundle();
        bundle.putString("objectId", feed.getObjectId());
        bundle.putString("itemId", feed.getId());
        builder.setExtras(bundle);

        super.showDialog(builder.create(), tag);
    }

    /**
     * Starts sharing a file when presenter.validateInput returns false. The shared ShareController
     * is released and set up again for this presenter and activity first.
     */
    @Override
    public void showChatDetails(BoardFile binderFile, List<Page2> selectedPages, String binderId, String subjectLine, String msgBody) {
        if (presenter != null) {
            if (!presenter.validateInput(binderId, subjectLine, msgBody)) {
                ShareController.getInstance().release();
                ShareController.getInstance().setFileBrowser((ItemLoader) presenter);
                ShareController.getInstance().setActivity(getActivity());
                FileInfoUtils.sendFileEvent((ItemLoader) presenter, binderFile, binderId);
            }
        }
    }

    /**
     * Same validation. The controller targets the feed's resource, and the first flag of the share
     * options is the negation of isMeetFeed.
     */
    @Override
    public void showInviteDialog(Feed feed, String summary, String email, String binderId) {
        if (presenter != null) {
            if (!presenter.validateInput(summary, email, binderId)) {
                ShareController.getInstance().release();
                ShareController.getInstance().setFileBrowser((ItemLoader) presenter);
                ShareController.getInstance().setActivity(getActivity());
                ShareController.getInstance().setTarget(feed.getResource());
                ShareController.getInstance().showShareOptions(!feed.isMeetFeed(), false, summary, 2);
            }
        }
    }

    /**
     * Downloads from the given id under the given name and logs the download for the file.
     */
    @Override
    public void showAttachment(String id, String text, BoardFile childFile) {
        DownloadUtil.downloadFile(getActivity(), Uri.parse(id.toString()), text);

        ActivityLogReporter.sendFileDownloaded(childFile);
    }

    /**
     * Scrolls to a feed of this binder. Non-Feed entities keep an empty binder id and are skipped
     * by the binder check.
     */
    @Override
    public void updateStatus(EntityBase file, boolean fileAction) {
        if (file == null) {
            return;
        }

        String binderId = "";

        int index = 0;

        if (file instanceof Feed) {
            Feed bFile = (Feed) file;
            binderId = bFile.getBoardId();
            index = messageAdapter.findPositionById(bFile.getId());
        }

        if (!binderId.equals(getBinderVO().getBoardId())) {
            Log.w("chat_fragment", "scrollToFeed: not this binder, skip!");
            return;
        }

        // A loaded feed scrolls once laid out. When it is missing and fileAction is true, it is
        // remembered and loaded around its sequence.
        if (index != -1) {
            scrollToPositionWhenLaidOut(index);
            focusedMessage = null;
        } else if (fileAction) {
            focusedMessage = (Feed) file;
            presenter.updateTimestamp(null, focusedMessage.getFeedSequence());
            presenter.dismissLoading();
        }
    }

    /**
     * Opens the feed's flow, optionally with the keyboard. Document-image rows are skipped.
     */
    private void openFlow(DecoratedFeed feed, boolean openKeyboard) {
        if (feed == null || feed.isDocumentImage()) {
            return;
        }
        Feed f = feed.getFeed();
        NavigationHelper.navigateToFeedFlow(getActivity(), f, openKeyboard);
    }

    /**
     * The view is tagged with this fragment before the controller's resend listener gets it and
     * the binder.
     */
    @Override
    public void showPopup(View view) {
        if (chatController != null && chatController.getResendInvitationActionListener() != null) {
            BinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            view.setTag(this);
            chatController.getResendInvitationActionListener().onAction(view, binderVO.toBinder());
        }
    }

    @Override
    public void onTimeChanged(long timeInMilli) {
        if (presenter != null) {
            presenter.showHistoryLimit(timeInMilli);
        }
    }

    /**
     * With attachments, the selection is a copy with action 124 and the presenter is told the
     * files. Logged-in users pick a binder; others go straight to folder selection.
     */
    private void openBinderSelector(Feed itemObject, List<BoardFile> attachments, List<Page2> pages) {
        if (itemObject == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getBinderId());
        bundle.putInt("action_module", 2);
        if (attachments != null && !attachments.isEmpty()) {
            bundle.putString("action_type", "action_copy_feed_resource");
            bundle.putInt("action_id", 124);

            if (this.presenter != null) {
                presenter.showFiles(attachments);
            }
        }

        bundle.putBoolean("only_show_folders", true);
        bundle.putBoolean("show_create_binder", FlagManager.getInstance().isEnabled(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", hasPendingAction());
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));

        if ((presenter != null && presenter.isLoggedIn())) {
            ToastUtil.startStackActivityWithTag(getActivity(), NavigationHelper
                    .getActivityClass(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            ToastUtil.startStackActivityWithTag(getActivity(), NavigationHelper
                    .getActivityClass(8), SelectFilesFragment.class.getName(), bundle, SelectFilesFragment.TAG);
        }
    }

    /**
     * Opens one email attachment's file as a page. A missing resource or file opens nothing.
     */
    private void openEmailResource(Feed feed, Integer fileIndex) {
        BinderFileResource resource = getEmailResource(feed, fileIndex);
        if (resource == null) {
            Log.e("chat_fragment", "No resource");
            return;
        }
        BoardFile childFile = resource.getResourceFile();
        if (childFile != null)
            NavigationHelper.navigateToPageView(getActivity(), feed.getBinder(), childFile);
    }

    /**
     * Passes the feed and resource to presenter.showOwnerInfo.
     */
    private void onResourceAction(Feed feed, BinderFileResource resource) {
        if (presenter != null) {
            presenter.showOwnerInfo(feed, resource);
        }
    }

    /**
     * Running total shown on the new-message badge. setLoading(false, …) resets it.
     */
    private int newMessageCount = 0;

    private MaterialCardView cardView;

    /**
     * Opens the first non-deleted page, or the first file, among a flow's references.
     */
    private void openPageForEntity(Feed intoEntity, PageType type) {
        if (intoEntity != null) {
            ReferenceFiles referenceFiles = intoEntity.getFlowReference();
            if (referenceFiles != null && !referenceFiles.isDeleted()) {
                List<EntityBase> references = referenceFiles.getReferences();
                if (references != null && !references.isEmpty()) {
                    Iterator<EntityBase> iterator = references.iterator();

                    while (iterator.hasNext()) {
                        EntityBase entity = iterator.next();
                        if (entity instanceof Page2) {
                            Page2 p = (Page2) entity;
                            if (p.isDeleted()) {
                                continue;
                            }

                            this.openPage(intoEntity, type, p);
                            break;
                        }

                        if (entity instanceof BoardFile) {
                            this.openPage(intoEntity, type, (BoardFile) entity);
                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Forwards a chat event to the adapter.
     */
    @Override
    public void addReceipt(BinderApi.ItemUpdate args) {
        if (this.messageAdapter != null) {
            this.messageAdapter.onChatEvent(args);
        }
    }

    /**
     * Shows or hides the new-message badge, passing 0 (VISIBLE) or 8 (GONE). Showing adds msgCnt
     * to the total, so 3 and then 2 display 5.
     */
    @Override
    public void setLoading(boolean loading, int msgCnt) {
        if (this.newMessageBadgeText != null) {
            this.newMessageBadgeText.setVisibility(loading ? 0 : 8);
        }

        if (this.newMessageBadgeText != null) {
            if (loading) {
                this.headerText.setText(this.getString(R.string._New_Messages, new Object[]{this.newMessageCount += msgCnt}));
            } else {
                this.newMessageCount = 0;
            }
        }

    }

    @Override
    public void addMessage(UserBinder message) {
        ViewUtils.showToast(BinderSdkController.getAppContext(), R.string.Move_successfully);
    }

    @Override
    public void insertMessage(UserBinder message, boolean error) {
        if (this.pendingClientBinder != null) {
            this.pendingClientBinder.setState(error ? 200 : 0);
            this.pendingClientBinder.updateViews();
        }

    }

    @Override
    public void updateItem(int index, UserBinder item) {
        this.showErrorDialog(item, index);
    }

    /**
     * Code 3000 gets the no-network text, and anything else the generic error. Retry opens the
     * resend popup on the pending bar's resend view.
     */
    private void showErrorDialog(UserBinder message, int index) {
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialogBuilder(this.getActivity());
        // 3000: no network connection
        if (index == 3000) {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong);
            builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }

        builder.setNegativeButton(R.string.Dismiss, null);
        builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChatFragment.this.presenter.showPopupMenu(ChatFragment.this.pendingClientBinder.resendView);
            }
        });
        builder.show();
    }

    /**
     * The ACD layout shows only for ACD binders. A non-ACD binder returns before the status
     * presenter is updated, while a null binder still reaches it.
     */
    @Override
    public void showBinder(Binder2 binder, boolean onEvent) {
        if (binder != null) {
            if (this.acdStatusLayout != null) {
                this.acdStatusLayout.setVisibility(binder.isAcd() ? 0 : 8);
            }

            if (!binder.isAcd()) {
                return;
            }

            // ACD chats get the empty header when the list has no header yet, or in edit mode the
            // spacer.
            if (!this.presenter.isInEditMode()) {
                if (this.listView != null && this.listView.getHeaderViewsCount() < 1) {
                    if (this.emptyHeaderView == null) {
                        this.emptyHeaderView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
                    }

                    this.listView.addHeaderView(this.emptyHeaderView);
                }
            } else if (this.emptyView2 != null && this.emptyView2.getVisibility() != View.VISIBLE) {
                this.emptyView2.setVisibility(View.VISIBLE);
            }
        }

        if (this.acdStatusPresenter != null) {
            this.acdStatusPresenter.updateBinder(binder, onEvent);
        }

    }

    /**
     * In edit mode the list gets a header card with the binder description. The card and text use
     * the config's incoming-message colors when set, otherwise branding.
     */
    @Override
    public void setBinder(Binder2 binder) {
        if (this.presenter.isInEditMode()) {
            this.emptyView = LayoutInflater.from(this.getActivity()).inflate(R.layout.mx_chat_header_view, null);
            this.listView.addHeaderView(this.emptyView);
            this.emptyView2 = this.emptyView.findViewById(R.id.pending_space);
            this.cardView = (MaterialCardView) this.emptyView.findViewById(R.id.card_mx_chat_header);
            this.richTextView = (FlexibleRichTextView) this.emptyView.findViewById(R.id.tv_chat_header_description);
            this.cardView.setCardBackgroundColor(this.chatConfig == null || this.chatConfig.getIncomingChatMessageBackgroundColor() == 0 ? BrandingManager.getInstance().getIncomingMessageBgColor() : this.chatConfig.getIncomingChatMessageBackgroundColor());
            if (this.chatConfig != null && this.chatConfig.getIncomingChatMessageTextColor() != 0) {
                this.richTextView.setTextColor(this.chatConfig.getIncomingChatMessageTextColor());
            }
            this.richTextView.setText(binder.getDescription());
        }
    }

    private void noOp() {
    }

    @Override
    public void showErrorMessage(int errCode, String errMsg) {
    }

    /**
     * Throws any Throwable without declaring it. The cast to T is erased at runtime, so checked
     * exceptions pass through unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Same as an active group chat: controls on, footer hidden.
     */
    @Override
    public void enableInput() {
        setControlsState(true, false, false);
    }

    /**
     * Offsets the feed position by the header count. Negative positions are ignored.
     */
    @Override
    public void showMessageAt(int position, UserBinder message) {
        if (listView != null && position >= 0) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    /**
     * Asks the presenter to reload the list.
     */
    @Override
    public void reload() {
        if (presenter != null) {
            presenter.refreshList();
        }
    }

    /**
     * Builds the long-press menu of a feed; the ids are the ones handleContextMenu acts on.
     */
    private final View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Only adapter rows holding a DecoratedFeed get a menu.
            if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo) || listView == null) {
                return;
            }
            Object item = listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
            if (!(item instanceof DecoratedFeed) || ((DecoratedFeed) item).getFeed() == null) {
                return;
            }
            Feed feed = ((DecoratedFeed) item).getFeed();
            boolean textMessage = feed.getBoardComment() != null;
            // Every item is in group 1 so that onContextItemSelected passes it to
            // handleContextMenu.
            menu.add(1, 100, 0, R.string.Copy);
            if (textMessage) {
                menu.add(1, 103, 0, R.string.Copy_to);
                // one's own text shows for editing (112), another's to read (116)
                menu.add(1, feed.isActorMyself() ? 112 : 116, 0, R.string.Show_Text);
            }
            menu.add(1, 102, 0, R.string.Write_a_reply);
            menu.add(1, 110, 0, feed.isFavorite() ? R.string.Unfavorite : R.string.Favorite);
            if (feed.getFlow() != null) {
                menu.add(1, 109, 0, feed.getFlow().isBookmarked() ? R.string.Unpin : R.string.Pin);
            }
            // Own messages can be deleted. Own text already on the server can be edited; own text
            // still local can be resent.
            if (feed.isActorMyself()) {
                if (textMessage && feed.isServerFeed()) {
                    menu.add(1, 111, 0, R.string.Edit);
                }
                if (textMessage && !feed.isServerFeed()) {
                    menu.add(1, 104, 0, R.string.Resend);
                }
                menu.add(1, 101, 0, R.string.Delete);
            }
        }
    };

    /**
     * Opens the list of all the items pinned in this conversation.
     */
    private void onViewReady() {
        UserBinder binder = getBinderVO();
        if (binder == null) {
            return;
        }
        Bundle bundle = new Bundle();
        TaskVO taskVO = new TaskVO();
        taskVO.setId(binder.getBoardId());
        taskVO.setObjectId(binder.getBoardId());
        bundle.putParcelable("entity", Parcels.wrap(taskVO));
        ToastUtil.startStackActivityWithFragment(getContext(), MXStackActivity.class, BookmarksFragment.class.getName(), bundle);
    }

    /**
     * The list position of the first feed row, below the list's header views.
     */
    int findSelectionPosition() {
        return listView != null ? listView.getHeaderViewsCount() : 0;
    }

    /**
     * Converts the adapter position to a list position by adding header views, scrolls there, and
     * marks the feed highlighted. Feeds not loaded are ignored.
     */
    private void highlightFeed(Feed feed, boolean smooth) {
        if (feed == null || listView == null || messageAdapter == null) {
            return;
        }
        int position = messageAdapter.findItemPositionById(feed.getId());
        if (position < 0) {
            return;
        }
        position += listView.getHeaderViewsCount();
        if (smooth) {
            listView.smoothScrollToPosition(position);
        } else {
            listView.setSelection(position);
        }
        if (presenter != null) {
            presenter.setFeedHighlighted(feed, true);
        }
    }

    /**
     * Turns the send button off while sending.
     */
    private void setSending(boolean sending) {
        if (brandingButton != null) {
            brandingButton.setEnabled(!sending);
        }
    }

    /**
     * Blinking needs the record indicator, which only some input layouts have.
     */
    private boolean isBlinkEnabled() {
        return iconView != null;
    }
}
