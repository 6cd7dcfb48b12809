package com.belrazo.binder.ui.chat;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.emoji.EmojiFragment;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.flow.AudioPlayer;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.RecordingHudDialog;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked"})
public class ChatFragment extends PresenterFragment<ChatView> implements ChatPanelView, View.OnClickListener, View.OnFocusChangeListener, ChatFeedAdapter2.OnItemActionListener, View.OnTouchListener, AudioPlayer.PlaybackListener, EmojiPicker.EmojiPickerListener, EmojiFragment.EmojiHelperListener, PendingClientBinder.ResendClickListener, AcdStatusPresenter.MentionListener {

    ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private View loadingView;
    private View loadingItemView;

    private LinearLayout chatFragmentLayout;

    private RelativeLayout rootLayout;
    private RelativeLayout voiceRecordLayout;
    private ImageButton voiceButton;
    private BrandingImageButton addFileButton;
    private LinearLayout attachmentPanel;
    private LinearLayout actionLayout;

    private LinearLayout inputBar;
    private RecordingHudDialog inputBar2;
    private TextView inputInfoText;
    private TextView recordTimerText;
    private View dividerTop;
    private ImageView iconView;
    private TextView headerText;
    private Button sendButton;
    private BrandingImageButton brandingButton;
    private CheckableImageButton attachButton;

    private TextView emptyTextView;

    private TextView dateText;
    private boolean holdTalkActive;
    private boolean isRecording;

    private LinearLayout headerLayout;
    private LinearLayout newMessageBadgeText;
    private Handler handler;
    private LinearLayout toolbarLayout;
    private TextView hintView;
    private EmojiconAutoMentionedTextView inputEditText;
    private View divider;

    private Map<BoardMember, Long> entityTimestamps = new HashMap<>();

    private TextView saveText;

    private DecoratedFeed editingMessage;

    private View emptyView;
    private View headerView;
    private FlexibleRichTextView noticeText;
    private ProgressBar loadingProgressBar;
    private int scrollPosition = 0;

    private ChatConfig chatConfig;

    private int retryCount = 0;
    private boolean isScrollEnabled = false;
    private boolean isLocked = false;


    private TextView inactivatedOrPendingText;
    private BrandingImageView logoView;

    private View footerView2;
    private View pendingInvitesView;
    private View pendingDocumentsView;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private FlexibleRichTextView activeTransactionsText;
    private View activeTransactionsView;

    private ImageView badgeImageView;
    private ImageView closeDocNotificationButton;
    private ImageView closeTransactionButton;
    private ChatClientPendingViewModel pendingViewModel;
    private PendingClientBinder pendingClientBinder;

    private View pendingClientLayout, acdStatusLayout;

    ChatFeedAdapter messageAdapter;
    private AcdStatusPresenter acdStatusPresenter;

    private View chatControlLayout;

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        chatFragmentLayout = (LinearLayout)rootView.findViewById(R.id.layout_chat_fragment);

        // A color value of 0 is taken as "not configured" and leaves the layout's own background.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0 ) {
            chatFragmentLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        /* Init ChatInput layout */
        final ViewStub chatInputStyleView = (ViewStub)rootView.findViewById(R.id.chat_input_style_view);
        // The stub can be inflated only once. Every view of the input bar is looked up on the
        // inflated view v, not on rootView.
        int layoutResId = R.layout.layout_chat_input_default_style;
        if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
            layoutResId = R.layout.layout_chat_input_style_classic;
        }
        chatInputStyleView.setLayoutResource(layoutResId);
        final View v = chatInputStyleView.inflate();

        footerView2 = rootView.findViewById(R.id.layout_relation_inactived);
        inactivatedOrPendingText = (TextView) rootView.findViewById(R.id.tv_inactived_or_pending);
        logoView = (BrandingImageView) rootView.findViewById(R.id.iv_pending_icon);
        logoView.setOnClickListener(this);

        rootLayout = (RelativeLayout) v.findViewById(R.id.layout_voice_record_root);
        inputBar = (LinearLayout) v.findViewById(R.id.layout_send_text);
        chatControlLayout = v.findViewById(R.id.layout_chat_control);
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

        // Rows going to the scrap heap release their thumbnail through Glide. A recycled row then
        // cannot keep showing, or holding, the previous item's bitmap.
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

        // The footer is added before setAdapter. Older platform versions reject footers added
        // after an adapter is set.
        listView.addFooterView(loadingView);

        loadingItemView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Positions are read before the branches, so both branches and the date label
                // below use the same snapshot.
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                // Starting a drag closes the keyboard and any open file or emoji panel.
                // performClick goes through the buttons' own toggle handlers, so button state and
                // panel state stay in step.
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
                    // If the index from applyChatColors is on screen, the unread badge has served
                    // its purpose and is hidden.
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
                    // Reaching the last item, past the loading footer, ends any pull-to-refresh
                    // and loading state.
                    if (lastVisiblePosition == getItemCount()) {
                        if (presenter != null) {
                            presenter.setRefreshing(false);
                        }

                        setLoading(false, 0);
                    }
                }

                // The floating date label always reflects the first visible row, even while it is
                // hidden.
                DecoratedFeed item = (DecoratedFeed) messageAdapter.getItem(firstVisiblePosition);
                if (item != null) {
                    dateText.setText(DateTimeUtil.formatRelativeTime(item.getFeed().getCreatedTime()));
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setDivider(null);

        messageAdapter = new ChatFeedAdapter(BinderSdkController.getInstance().getApplication(), (ChatFeedDataSource) presenter);
        messageAdapter.setListener(this);
        listView.setAdapter(messageAdapter);
        listView.setOnCreateContextMenuListener(contextMenuListener);
        actionLayout = (LinearLayout) rootView.findViewById(R.id.layout_chat_buttons);

        attachmentPanel = (LinearLayout) rootView.findViewById(R.id.layout_emojicon);
        attachButton = (CheckableImageButton)v.findViewById(R.id.iv_emoji);

        boolean isEnabled = FlagManager.getInstance().isEnabled(R.bool.enable_emoji);
        // A supplied chatConfig decides emoji visibility. The global flag is used only when there
        // is no config.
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


        initFromSavedState(savedInstanceState);

        initEmojiFragment(savedInstanceState);

        initInput(v, savedInstanceState);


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
                timerHandler.sendEmptyMessage(2);
            }
        });
        refreshLayout.setColorSchemeColors(BrandingManager.getInstance().getBrandingColor2());

        // Send Button
        brandingButton = (BrandingImageButton)v.findViewById(R.id.btn_send);

        brandingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(false);
            }
        });

        // Without voice recording, the send button stays visible as long as sending is allowed,
        // except in the classic layout when files can be added. The input bar also loses its
        // margins.
        if (!canRecordVoice()) {
            // Modify layout if recording voice denied by UI config.
            boolean canSendMsg = true;
            if (SessionManager.getInstance().getSessionCallback() != null) {
                canSendMsg = SessionManager.getInstance().getSessionCallback().isSendMessageEnabled();
            }
            // This reduces to: not classic, or classic without file adding.
            if (getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC
                || (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile())) {
                brandingButton.setVisibility(canSendMsg ? View.VISIBLE : View.GONE);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }

        initVoiceButton(v, true);

        updateInputHint();

        // The draft is loaded only on first creation. After recreation, the input text comes from
        // the saved state instead.
        if (savedInstanceState == null) {
            // retrieve Draft
            restoreDraft();
        }

        headerLayout = (LinearLayout)rootView.findViewById(R.id.unread_badge_layout);

        // Both badges use the branding color only when bubble branding is enabled. Otherwise they
        // use the default primary color.
        GradientDrawable headerBackground = (GradientDrawable) headerLayout.getBackground();
        boolean enableNewBubbleBranding = FlagManager.getInstance().isEnabled(R.bool.enable_chat_bubble_branding);
        headerBackground.setColor(enableNewBubbleBranding ? BrandingManager.getInstance().getBrandingColor2() : BinderSdkController.getColor2(R.color.def_primary_color));
        emptyTextView = (TextView)rootView.findViewById(R.id.unread_badge);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                if(messageAdapter != null) {
                    // A known index scrolls to that message, 50 px from the top. The scroll is
                    // posted so it runs after any pending layout.
                    final int index = messageAdapter.applyChatColors();
                    if (index != -1) {
                        listView.post(new Runnable() {
                            public void run() {
                                listView.setSelectionFromTop(index, 50);
                            }
                        });
                    } else {
                        isScrollEnabled = true;
                        // Otherwise, if fewer messages are needed than are already loaded, it
                        // jumps to the top. If not, the presenter is asked to load diff more.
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
        background.setColor(enableBranding ? BrandingManager.getInstance().getBrandingColor2() : BinderSdkController.getColor2(R.color.def_primary_color));
        headerText = (TextView) rootView.findViewById(R.id.new_message_badge);

        newMessageBadgeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLocked is set before the presenter reloads from the latest position.
                isLocked = true;
                if (presenter != null) {
                    ((ChatView) presenter).updateTimestamp((String) null, (Long) null);
                    ((ChatView) presenter).showLoading();
                }
                ChatFragment.this.setLoading(false, 0);
            }
        });

        // 48 px bottom padding leaves room below the last message. The side padding is then
        // managed by the layout listener.
        listView.setPadding(0, 0, 0, 48);

        // On views wider than 600 dp, adds horizontal padding of 10% of the width on each side.
        // For example, a 1500 px wide list gets 150 px left and right. Narrower views go back to
        // 0.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                int offset = i2 - i;
                int scrollPadding = 0;
                // means width > 600
                if (offset > ToastUtil.dpToPx(getActivity(), 600.0F)) {
                    scrollPadding = offset * 10 / 100;
                }
                // scrollPosition holds the padding applied last. Padding is re-applied only when
                // it changes, which avoids a layout loop, because setPadding itself triggers
                // another layout.
                if (scrollPosition != scrollPadding) {
                    listView.setPadding(scrollPadding, listView.getPaddingTop(), scrollPadding, listView.getPaddingBottom());
                    // Posted so the rows rebind after the new padding has been laid out.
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
                switch (msg.what) {
                    case 1:
                        List<BoardMember> entityList = (ArrayList<BoardMember>) msg.obj;
                        // With no "chat_feed_timestamp" in the data, the member is stamped with
                        // the time the message is handled.
                        long msgTime = System.currentTimeMillis();
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            if (bundle.containsKey("chat_feed_timestamp")) {
                                msgTime = bundle.getLong("chat_feed_timestamp", System.currentTimeMillis());
                            }
                        }
                        boolean isShow = (msg.arg1 == 2);
                        // Your own account is skipped, so you never appear in "is typing".
                        for (BoardMember entity : entityList) {
                            if (entity != null && !entity.isMyself()) {
                                // Same lock as the clear in message 2, so the map is not cleared
                                // halfway through an update.
                                synchronized (ChatFragment.this) {
                                    if (isShow) {
                                        // A new typing signal cancels the pending auto-hide; a new
                                        // one is queued below after the text is refreshed.
                                        removeMessages(2);
                                    }
                                    // Removes this member's old entry, or one entry older than
                                    // 7000 ms. The loop breaks right after the removal, so the
                                    // iterator is never advanced once the map has changed; at most
                                    // one entry goes per member per message.
                                    for (Iterator<BoardMember> iterator = entityTimestamps.keySet().iterator(); iterator.hasNext(); ) {
                                        BoardMember entity1 = iterator.next();
                                        if (entity.equals(entity1)
                                                || System.currentTimeMillis() - (long) entityTimestamps.get(entity1) > 7000) {
                                            entityTimestamps.remove(entity1);
                                            break;
                                        }
                                    }

                                    // A stop signal (arg1 != 2) only removes the member; it never
                                    // adds one back.
                                    if (isShow) {
                                        entityTimestamps.put(entity, msgTime);
                                    }
                                }
                            }
                        }

                        StringBuilder namesBuilder = new StringBuilder();
                        int count = entityTimestamps.keySet().size();
                        // HashMap key order is not defined, so with three or more typists, which
                        // two names are shown can vary.
                        Object[] entities = entityTimestamps.keySet().toArray();
                        String entityName = null;
                        if (count == 1) {
                            entityName = NameUtils.getDisplayName((BoardMember) entities[0]);
                            if (!TextUtils.isEmpty(entityName)) {
                                namesBuilder.append(entityName);
                            }
                        } else if (count >= 2) {
                            // At most two names are joined, for example "Ann, Bob". A third typist
                            // only changes the text to the "and others" form.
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
                        // An empty map, or members without display names, hides the line through
                        // message 2 instead of showing an empty sentence.
                        if (count == 0 || TextUtils.isEmpty(names)) {
                            removeMessages(2);
                            sendEmptyMessage(2);
                            return;
                        } else {
                            String showName;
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
                            // Only a typing signal schedules the hide. If no new signal arrives
                            // within 7000 ms, the line disappears.
                            if (isShow) {
                                sendEmptyMessageDelayed(2, 7000);
                            }
                        }
                        break;
                    case 2:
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
        // In night mode on Android 10 and later, the pending-documents text is forced to white.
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

        badgeImageView = (ImageView) rootView.findViewById(R.id.btn_close_notification);
        // INVISIBLE, not GONE, keeps the close buttons' space, so the banner layout does not shift
        // when a flag is off.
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

        dividerTop = v.findViewById(R.id.input_text_layout);

        sendButton = (Button)v.findViewById(R.id.btn_hold_talk);

        inputBar2 = RecordingHudDialog.create(getActivity());
        if (sendButton != null) {
            sendButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    // Recording starts only on the first down event while idle and with
                    // permission. Without permission, nothing changes.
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
                            // Releasing above the button's top edge (negative y) means "slide up
                            // to cancel" and discards the clip. Releasing anywhere else sends it.
                            if (motionEvent.getY() < 0) {
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                    // Returns false so the button still receives its normal press handling.
                    return false;
                }
            });
        }

        boolean enableBrandingButton = true;
        boolean enableRecordControl = true;

        // Without a session callback, both sending and voice default to enabled.
        if (SessionManager.getInstance().getSessionCallback() != null) {
            enableBrandingButton = SessionManager.getInstance().getSessionCallback().isSendMessageEnabled();
            enableRecordControl = SessionManager.getInstance().getSessionCallback().isVoiceEnabled() && MeetFeatures.isAllowed();
        }

        // Send starts disabled unless sending is allowed and the input already holds text, for
        // example a restored draft.
        brandingButton.setEnabled(enableBrandingButton && !TextUtils.isEmpty(inputEditText.getText().toString()));
        voiceButton.setEnabled(enableRecordControl);

        // The voice button is greyed out when either sending or voice is disallowed, even if voice
        // itself is enabled.
        if (!enableBrandingButton || !enableRecordControl) {
            voiceButton.setColorFilter(BrandingManager.getInstance().getDisableGreyColorFilter());
        }

        pendingClientLayout = rootView.findViewById(R.id.layout_pending_client);
        pendingClientBinder = new PendingClientBinder();

        acdStatusLayout = rootView.findViewById(R.id.acd_status_layout);
        acdStatusPresenter = new AcdStatusPresenter();
        acdStatusPresenter.setEnabled(true);
        acdStatusPresenter.init(getActivity(), acdStatusLayout, this);

        // Without a presenter, the pending-client section is not bound and the fragment is not
        // registered with the view.
        if (presenter != null) {
            pendingClientBinder.bind(getActivity(), pendingViewModel, pendingClientLayout, presenter.getUnreadCount(), this);

            ((ChatView) presenter).setFragment(this);
        }
    }
}
