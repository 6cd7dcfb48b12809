/*
 * Shows the settings screen for one chat conversation: a collapsing header with cover or avatar,
 * the conversation name, a notification-level picker, an email row, member and guest lists, and
 * leave, delete, duplicate and pending-client sections. The fragment reads the conversation from
 * its arguments in onCreate, builds a ConversationPresenterImpl and an activity-scoped
 * ChatClientPendingViewModel, and then binds every view in onViewCreated. It attaches itself to
 * the presenter last, and the presenter then calls back through the ConversationSettingsView
 * methods (updateHeaderView, updateMembers, updateLeaveDeleteView and so on) to fill the views.
 * User actions go one of three ways: straight to the presenter, to an optional host
 * SettingsListener, or through tagged confirmation dialogs whose button callbacks are dispatched
 * by tag in onClickPositive and onClickNegative.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.ui.chat.ChatFragment;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.chat.ChatClientPendingViewModel;
import com.belrazo.binder.ui.chat.ChatClientPendingViewModelFactory;
import com.belrazo.binder.ui.chat.PendingClientBinder;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.SoftKeyboardListener;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.ReminderVO;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Serves as the presenter's view, the app bar offset listener, the click listener for the back and
 * edit buttons, and the resend listener for the pending-client section, so a single instance
 * handles all of these callbacks.
 */
public class ConversationSettingsFragment extends BaseFragment implements ConversationSettingsView, AppBarLayout.OnOffsetChangedListener, View.OnClickListener, PendingClientBinder.ResendClickListener {

    private static final String TAG = ConversationSettingsFragment.class.getSimpleName();
    /**
     * Host callbacks set through setListener2; it may stay null, so every use below checks it
     * first.
     */
    private SettingsListener settingsListener = null;

    private ConversationPresenter presenter;

    /**
     * Obtained from SessionManager in onCreate, with sessionListener registered on it there and
     * removed in onDestroy.
     */
    private AccountFeatures sessionManager;

    /**
     * The conversation this screen edits, unwrapped from the "user_binder" argument in onCreate
     * and shared with the presenter, the member menus, the invite flow and the duplicate screen.
     */
    private UserBinder userBinder;

    private MXCoverView coverView;
    private MXCoverView avatarView;
    private MXCoverView toolbarCoverView;
    private MXCoverView toolbarAvatarView;
    private View expandCoverMask;
    private View collapseCoverMask;
    private TextView nameText;
    private TextView memberBadgeText;
    private View memberBadge;
    private View notificationGroup;
    private TextView notificationText;
    private View emailGroup;
    private NestedScrollView scrollView;
    private GestureDetector gestureDetector;

    private View collapseGroup;
    private AppBarLayout appBarLayout;
    /**
     * Scroll position saved when the soft keyboard opens, so the scroll view can return to it when
     * the keyboard closes.
     */
    private int savedScrollY = 0;
    /**
     * White, read in onCreate; onOffsetChanged keeps its RGB channels and varies only the alpha of
     * the two cover masks.
     */
    private int textColor;

    /**
     * Members followed by guests, rebuilt on every updateMembers call and handed to the host for
     * the "more" rows and add-members; it stays null until the first non-null member list arrives.
     */
    private List<BoardMember> memberList;

    private RecyclerView membersRecycler;
    private View addMembersView;
    private View membersMoreView;
    private View guestGroupView;
    private View guestMoreView;
    private View addMembersBgView;
    private View addGuestView;
    private TextView addGuestInfoText;
    private View leaveView;
    private View deleteView;
    private View leaveGroupView;

    private ConversationMemberAdapter membersAdapter;

    private RecyclerView guestRecycler;
    private ConversationMemberAdapter guestAdapter;
    private TextView memberCountText;
    private TextView guestCountText;

    private AppCompatImageView backButton;
    private AppCompatImageView editButton;
    private SoftKeyboardListener keyboardHelper;

    private View duplicateView;
    private View pendingClientView;
    private PendingClientBinder pendingClientHelper;
    private ChatClientPendingViewModel pendingViewModel;
    /**
     * Chooses which label the 10 filter level shows in getFilterLabel: "Mentions, Assigned To-Dos"
     * when true, plain "Mentions" otherwise.
     */
    private boolean mentionsAssignedEnabled = true;

    /**
     * Converts the context-menu item ids added in onCreateContextMenu into notification levels:
     * 100 maps to 0, 200 to 10 and 300 to 20. Any other id gives -1, which onContextItemSelected
     * treats as "not a notification item". getFilterLabel maps the same levels back to their
     * labels.
     */
    private static int mapMenuIdToFilter(int menuItemId) {
        switch (menuItemId) {
            case 100:
                return 0;
            case 200:
                return 10;
            case 300:
                return 20;
            default:
                break;
        }
        return -1;
    }

    /**
     * Recomputes the leave/delete section whenever the account changes, because whether delete is
     * offered also depends on sessionManager.canCreateBoard().
     */
    private final AccountFeatures.ChangeListener sessionListener = new AccountFeatures.ChangeListener() {
        @Override
        public void onChanged() {
            updateLeaveDeleteView();
        }
    };

    /**
     * Only a single tap does anything: it opens the notification context menu. The other callbacks
     * return false or do nothing, so presses, scrolls, flings and long presses have no effect on
     * that row.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // From API 24 (N) the menu can be anchored at the tap position; older versions only
            // have the no-argument form, which places the menu at the view's default position.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationGroup.showContextMenu(e.getX(), e.getY());
            } else {
                notificationGroup.showContextMenu();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {


        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Feeds every touch on the notification row to gestureDetector and returns true. That consumes
     * the event, so the row's own long-press context-menu handling does not run and a single tap
     * becomes the only way to open the menu.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    /**
     * Opens DuplicateConversationActivity with this conversation wrapped in a BinderVO under
     * "user_binder", the same key and type that onCreate reads from its arguments.
     */
    private void openDuplicateConversation() {
        Bundle bundle = new Bundle();
        BinderVO vo = new BinderVO();
        vo.setBinder(userBinder);
        bundle.putParcelable("user_binder", Parcels.wrap(vo));
        Intent intent = new Intent(getActivity(), DuplicateConversationActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The "delete_conversation_dialog" tag is what onClickPositive matches to call
     * presenter.deleteConversation; Delete is drawn in the danger color.
     */
    private void showDeleteDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        AlertDialog.AlertDialogBuilder builder =  new AlertDialog.AlertDialogBuilder(activity);
        builder.setTitle(R.string.Delete_Conversation);
        builder.setMessage(R.string.You_wont_be_able_to_recover);
        builder.setPositiveButtonWithColor(R.string.Delete, this, BinderSdkController.getColor2(R.color.mxColorDanger));
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "delete_conversation_dialog");
    }

    /**
     * Tagged "leave_conversation_dialog" so that a positive click reaches
     * presenter.leaveConversation in onClickPositive.
     */
    private void showLeaveDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        AlertDialog.AlertDialogBuilder builder =  new AlertDialog.AlertDialogBuilder(activity);
        builder.setTitle(R.string.Leave_Conversation_x);
        builder.setMessage(R.string.You_will_need_to_be_invited);
        builder.setPositiveButtonWithColor(R.string.Leave, this, BinderSdkController.getColor2(R.color.mxColorDanger));
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "leave_conversation_dialog");
    }

    /**
     * Uses this fragment as the view provider, so getView(AlertDialog) supplies the text field for
     * the dialog tagged "rename_conversation_dialog". Saving is handled in onClickPositive and
     * cancelling in onClickNegative.
     */
    private void showRenameDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        AlertDialog.AlertDialogBuilder builder =  new AlertDialog.AlertDialogBuilder(activity);
        builder.setTitle(R.string.Rename_Conversation);
        builder.setViewProvider(this);
        builder.setPositiveButton(R.string.Save, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "rename_conversation_dialog");
    }

    // implements ConversationSettingsView
    @Override
    public void onFinishRequested() {
        // Passes the presenter's request to close this screen on to the host, if a host listener
        // is set.
        if (settingsListener != null) {
            settingsListener.onCloseRequested();
        }
    }

    /**
     * Called by AlertDialog to get custom content. Only the rename dialog gets one: a branded edit
     * field with a "Conversation Name" hint, pre-filled with the current title and fully selected
     * so typing replaces it. It returns null if the fragment has no activity. Any other tag falls
     * through to the base implementation.
     */
    @Override
    public View getView(AlertDialog alertDialog) {
        View dialogView = null;
        if ("rename_conversation_dialog".equals(alertDialog.getTag())) {
            Activity activity = getActivity();
            if (activity == null) return null;

            dialogView = activity.getLayoutInflater().inflate(
                    R.layout.layout_dialog_with_branding_edit, null);
            EditText editText = dialogView.findViewById(R.id.edit_dialog);
            TextInputLayout input = dialogView.findViewById(R.id.edit_layout_dialog);
            input.setHint(BinderSdkController.getLocalizedString(R.string.Conversation_Name));
            editText.setText(presenter.getTitle());
            editText.selectAll();
            return dialogView;
        }
        return super.getView(alertDialog);
    }

    /**
     * If presenter.resendRelationInvite() returns true, that call has already handled the resend
     * and nothing else runs. Otherwise the pending section switches to its sending state and the
     * presenter sends a member invite with the clicked view.
     */
    @Override
    public void onResendClick(View v) {
        if (presenter != null && presenter.resendRelationInvite()) {
            Log.i(TAG, "onSendInvitation: notify callback");
            return;
        }
        if (pendingClientHelper != null) {
            pendingClientHelper.showSendingState();
        }
        if (presenter != null) {
            presenter.inviteMember(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 141 is the one startInviteFlow passes. The "isSuccess" extra becomes
        // pending state 200 when true and 0 when false, the same two values onBinderStateChanged
        // uses, and then the pending views are refreshed.
        if (requestCode == 141 && resultCode == Activity.RESULT_OK) {
            if (pendingClientHelper != null) {
                boolean success = data.getBooleanExtra("isSuccess", false);
                pendingClientHelper.setState(success ? 200 : 0);
                pendingClientHelper.updateViews();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Back is left to the host; the edit (pencil) button opens the rename dialog.
        if (viewId == R.id.iv_conversation_settings_toolbar_back) {
            if (settingsListener != null) {
                settingsListener.onBackClicked();
            }

        } else if (viewId == R.id.iv_conversation_settings_toolbar_edit) {
            showRenameDialog();
        }
    }

    @Override
    public void onClickNegative(AlertDialog alertDialog) {
        super.onClickNegative(alertDialog);
        if ("rename_conversation_dialog".equals(alertDialog.getTag())) {
            Dialog dialog = alertDialog.getDialog();
            EditText editText = (EditText) dialog.findViewById(R.id.edit_dialog);
            ToastUtil.hideKeyboardForView(getActivity(), editText);
        }
    }

    @Override
    public void onClickPositive(AlertDialog alertDialog) {
        super.onClickPositive(alertDialog);
        String tag = alertDialog.getTag();
        if ("rename_conversation_dialog".equals(tag)) {
            String newName;
            Dialog dialog = alertDialog.getDialog();
            EditText editText = (EditText) dialog.findViewById(R.id.edit_dialog);
            // The text is checked twice, once as typed and once after trim, so blank input never
            // renames. For example, "  Team  " is renamed to "Team", while "   " trims to empty
            // and is skipped. The keyboard is hidden in both cases.
            if (!TextUtils.isEmpty((newName = editText.getText().toString()))
                    && !TextUtils.isEmpty((newName = newName.trim()))) {
                this.presenter.renameConversation(newName);
            }
            ToastUtil.hideKeyboardForView(this.getActivity(), editText);
        } else if ("delete_conversation_dialog".equals(tag)) {
            this.presenter.deleteConversation();
        } else if ("leave_conversation_dialog".equals(tag)) {
            this.presenter.leaveConversation();
        } else if ("remove_member_dlg".equals(tag)) {
            // removeMember stored a ReminderVO with the member's id as title and object id as id.
            // toBoardMember rebuilds a BoardMember from those two values for
            // presenter.deleteMember. An argument that does not unwrap to a ReminderVO is ignored.
            Bundle bundle = alertDialog.getArguments();
            if (bundle != null) {
                Parcelable parcelable = bundle.getParcelable("entity");
                Object obj = Parcels.unwrap(parcelable);
                if (obj instanceof ReminderVO) {
                    ReminderVO reminderVO = (ReminderVO) obj;
                    BoardMember entity = reminderVO.toBoardMember();
                    if (this.presenter != null) {
                        this.presenter.deleteMember(entity);
                    }
                }
            }
        }
    }

    // 处理通知选项菜单项的点击事件
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items outside the notification menu map to -1 and are left to the superclass. A
        // notification item is checked and its level is sent to the presenter; for example, id 200
        // sets level 10.
        int filterValue = mapMenuIdToFilter(item.getItemId());
        if (filterValue != -1) {
            item.setChecked(true);
            this.presenter.setNotificationLevel(filterValue);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener added here is removed in onDestroy, matching the fragment's create/destroy
        // lifetime.
        this.sessionManager = SessionManager.getInstance().getSessionCallback();
        this.sessionManager.addSessionListener(this.sessionListener);
        // userBinder is dereferenced unconditionally a few lines below, so this fragment has to be
        // created with a "user_binder" argument that wraps a BinderVO.
        if (getArguments() != null) {
            Parcelable parcelable = getArguments().getParcelable("user_binder");
            Object obj = Parcels.unwrap(parcelable);
            if (obj instanceof BinderVO) {
                BinderVO vo = (BinderVO) obj;
                this.userBinder = vo.toBinder();
            }
        }
        // The presenter receives the binder here but gets its view only at the end of
        // onViewCreated. View callbacks therefore cannot arrive before the views are bound.
        this.presenter = new ConversationPresenterImpl();
        this.presenter.setBinder(this.userBinder);
        this.membersAdapter = new ConversationMemberAdapter(getContext());
        this.guestAdapter = new ConversationMemberAdapter(this.getContext());
        this.textColor = getResources().getColor(R.color.mxWhite);
        Binder2 binder2 = new Binder2();
        binder2.setObjectId(userBinder.getBoardId());
        // ViewModelProviders.of(activity, ...) scopes the view model to the hosting activity. The
        // factory is used only when the activity has no ChatClientPendingViewModel yet; otherwise
        // the existing instance is returned. load() is called again on every onCreate.
        ChatClientPendingViewModelFactory factory = new ChatClientPendingViewModelFactory(ChatClientPendingViewModel.fromBinder(binder2));
        FragmentActivity activity = getActivity();
        ViewModelProvider provider = ViewModelProviders.of(activity, factory);
        pendingViewModel = provider.get(ChatClientPendingViewModel.class);
        pendingViewModel.load();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the notification menu with ids 100, 200 and 300, which mapMenuIdToFilter turns
        // into levels 0, 10 and 20. The label for 200 depends on whether the presenter reports
        // that to-dos can be shown.
        if (v == notificationGroup) {
            int groupId = 0;
            int itemId = 100;
            int order = 0;
            menu.add(groupId, itemId, order, R.string.All_Activities);
            if (presenter.canShowTodo()) {
                menu.add(groupId, 200, order, R.string.Mentions_Assigned_ToDos);
            } else {
                menu.add(groupId, 200, order, R.string.Mentions);
            }
            menu.add(groupId, 300, order, R.string.Nothing_Muted);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_conversation_settings, container, false);
    }

    @Override
    public void onDestroy() {
        // Cleans up the presenter and unregisters the session listener before the base teardown;
        // both were set up in onCreate.
        if (presenter != null) {
            presenter.cleanup();
        }
        if (sessionManager != null) {
            sessionManager.removeSessionListener(sessionListener);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Reverses onViewCreated: the keyboard listener attached there is removed, and the
        // presenter stops updating views that are being destroyed.
        super.onDestroyView();
        keyboardHelper.removeLayoutListener();
        presenter.detachView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged, onStart and setUserVisibleHint all feed the same visibility flag to the
        // presenter.
        presenter.setVisible(!hidden);
    }

    // implements OnOffsetChangedListener
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        Log.d(TAG, "onOffsetChanged(), verticalOffset: {}", verticalOffset);
        // verticalOffset runs from 0 (fully expanded) down to -totalScrollRange (fully collapsed),
        // so the absolute value is the distance scrolled. The expanded-cover mask uses that
        // distance as its alpha and darkens as the bar collapses.
        int absOffset = Math.abs(verticalOffset);
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        Log.d(TAG, "totalScrollRange: {}", totalScrollRange);
        int red = Color.red(this.textColor);
        int green = Color.green(this.textColor);
        int blue = Color.blue(this.textColor);
        int expandColor = Color.argb(absOffset, red, green, blue);
        // The collapsed mask's alpha is twice the remaining scroll range, clamped so it never goes
        // below zero. For example, with a range of 300 and an offset of -200: the expand alpha is
        // 200, the remaining range is 100, the collapse alpha is 200, and 200 is past half the
        // range, so the collapsed toolbar group is shown.
        int remaining = totalScrollRange - absOffset;
        if (remaining < 0) {
            remaining = 0;
        }

        int collapseAlpha = remaining * 2;
        int collapseRed = Color.red(this.textColor);
        int collapseGreen = Color.green(this.textColor);
        int collapseBlue = Color.blue(this.textColor);
        int collapseColor = Color.argb(collapseAlpha, collapseRed, collapseGreen, collapseBlue);
        // The collapsed toolbar group stays invisible until the bar has scrolled more than half
        // its range; its mask color is updated only while it is visible.
        if (absOffset <= totalScrollRange / 2) {
            this.collapseGroup.setVisibility(View.INVISIBLE);
        } else {
            this.collapseGroup.setVisibility(View.VISIBLE);
            this.collapseCoverMask.setBackgroundColor(collapseColor);
        }

        this.expandCoverMask.setBackgroundColor(expandColor);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.presenter.setVisible(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the layout's toolbar the activity's action bar with title and up button turned
        // off, because the layout draws its own back and edit buttons.
        android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.conversation_settings_toolbar);
            toolbar.setTitle(null);
            activity.setSupportActionBar(toolbar);
            android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                this.setHasOptionsMenu(true);
            }
        }

        coverView = (MXCoverView) view.findViewById(R.id.conversation_settings_cover);
        avatarView = (MXCoverView) view.findViewById(R.id.conversation_settings_avatar);
        toolbarCoverView = (MXCoverView) view.findViewById(R.id.cover_conversation_settings_toolbar);
        toolbarAvatarView = (MXCoverView) view.findViewById(R.id.avatar_conversation_settings_toolbar);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.abl_conversation_settings);
        appBarLayout.addOnOffsetChangedListener(this);
        backButton = (AppCompatImageView) view.findViewById(R.id.iv_conversation_settings_toolbar_back);
        editButton = (AppCompatImageView) view.findViewById(R.id.iv_conversation_settings_toolbar_edit);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        expandCoverMask = view.findViewById(R.id.v_conversation_settings_expand_cover_mask);
        collapseCoverMask = view.findViewById(R.id.v_conversation_settings_collapse_cover_mask);
        collapseGroup = view.findViewById(R.id.fl_conversation_settings_collapse_group);

        nameText = (TextView) view.findViewById(R.id.conversation_settings_name);
        memberBadge = view.findViewById(R.id.conversation_settings_member_badge);
        memberBadgeText = (TextView) view.findViewById(R.id.conversation_settings_member_badge_text);

        notificationGroup = view.findViewById(R.id.conversation_settings_notification_group);

        // The notification row can be hidden by feature configuration. updateNotificationView
        // re-applies the same check and also hides the row for social chats.
        notificationGroup.setVisibility(FeatureConfig.isChatNotificationsSettingHidden() ? View.GONE : View.VISIBLE);

        // 自定义的手势识别检测
        gestureDetector = new GestureDetector(notificationGroup.getContext(), gestureListener);
        // 设置触屏事件回调，通过自定义的手势检测器来处理该触摸事件
        notificationGroup.setOnTouchListener(touchListener);
        // The menu is registered for the row, but touchListener consumes all touches, so the menu
        // opens only through gestureListener.onSingleTapUp.
        registerForContextMenu(notificationGroup);

        notificationText = (TextView) view.findViewById(R.id.conversation_settings_notification_text);
        //email
        emailGroup = view.findViewById(R.id.conversation_settings_email_group);
        // The email row exists only when the presenter enables email. A click needs a host
        // listener; conversations that require email verification ask the host to verify instead
        // of opening the email.
        if (presenter.isEmailEnabled()) {
            emailGroup.setVisibility(View.VISIBLE);
            emailGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingsListener != null) {
                        if (userBinder != null && userBinder.requiresEmailVerification()) {
                            settingsListener.onEmailVerifyRequired();
                        } else {
                            settingsListener.onEmailClicked(presenter.getEmail());
                        }
                    }
                }
            });
        } else {
            emailGroup.setVisibility(View.GONE);
        }

        // Members
        memberCountText = (TextView) view.findViewById(R.id.conversation_settings_member_count);
        membersRecycler = view.findViewById(R.id.conversation_settings_members);
        membersRecycler.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        // Nested scrolling is turned off so the lists scroll with the outer NestedScrollView
        // rather than on their own.
        membersRecycler.setNestedScrollingEnabled(false);
        membersRecycler.setAdapter(membersAdapter);

        // Guest
        guestCountText = (TextView) view.findViewById(R.id.conversation_settings_guest_count);
        guestRecycler = view.findViewById(R.id.conversation_settings_guest);
        guestRecycler.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        guestRecycler.setNestedScrollingEnabled(false);
        guestRecycler.setAdapter(guestAdapter);

        // A tap opens another member's profile, except for yourself, teams, when the profile-page
        // flag is off, or when the fragment has no activity. A long press shows the actions
        // MemberMenuHelper allows for that member.
        membersAdapter.setListener(new ConversationMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(BoardMember member) {
                if (!member.isMyself()) {
                    if (member.isTeam()) {
                        return;
                    }
                    if (!FlagManager.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    Intent intent = ProfileDetailsActivity.createIntentWithOptions(activity, member, true, true);
                    startActivity(intent);
                }
            }

            @Override
            public void onMemberLongClick(View view, BoardMember member) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                PopupMenu popup = new PopupMenu(activity, view);
                MemberMenuHelper.setupMenu(popup, member, userBinder,
                        presenter.canManageMembers());

                // MemberMenuHelper adds no items when the member has no allowed actions; no popup
                // is shown then.
                if (popup.getMenu().size() == 0) {
                    return;
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Item id 1 goes to setMemberRole and item id 2 to removeMember. Returning
                        // false reports the click as unhandled to PopupMenu.
                        if (item.getItemId() == 1) {
                            setMemberRole(member);
                        }

                        if (item.getItemId() == 2) {
                            removeMember(member);
                        }
                        return false;
                    }
                });

                popup.show();
            }
        });

        // The guest list gets the same tap and long-press behavior as the members list.
        guestAdapter.setListener(new ConversationMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(BoardMember member) {
                if (!member.isMyself()) {
                    if (member.isTeam()) {
                        return;
                    }
                    if (!FlagManager.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    Intent intent = ProfileDetailsActivity.createIntentWithOptions(activity, member, true, true);
                    startActivity(intent);
                }
            }

            @Override
            public void onMemberLongClick(View view, BoardMember member) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                PopupMenu popup = new PopupMenu(activity, view);
                MemberMenuHelper.setupMenu(popup, member, userBinder,
                        presenter.canManageMembers());

                if (popup.getMenu().size() == 0) {
                    return;
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            setMemberRole(member);
                        }

                        if (item.getItemId() == 2) {
                            removeMember(member);
                        }
                        return false;
                    }
                });

                popup.show();
            }
        });

        membersMoreView = view.findViewById(R.id.conversation_settings_members_more);
        // Sends the host the full memberList (members plus guests) so it can show everyone beyond
        // the five rows shown here.
        membersMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsListener != null) {
                    settingsListener.onMembersMoreClicked(userBinder, memberList);
                }
            }
        });

        guestMoreView = view.findViewById(R.id.conversation_settings_guest_more);
        // The guest "more" row sends the host the same combined list as the members "more" row.
        guestMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsListener != null) {
                    settingsListener.onMembersMoreClicked(userBinder, memberList);
                }
            }
        });

        guestGroupView = view.findViewById(R.id.conversation_settings_guest_group);
        addMembersView = view.findViewById(R.id.layout_add_members);
        addMembersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A remove/add delegate registered on the MEPClient delegate takes precedence.
                // When one is set and a conversation is loaded, it receives the board id and the
                // host listener is not called.
                ActionListener<String> addMemberDelegate = ((MEPClientDelegate) MEPClient.getClientDelegate()).getAddChatMemberListener();
                if (addMemberDelegate != null && userBinder != null) {
                    Log.i(TAG, "callback to third-party for adding chat member");
                    addMemberDelegate.onAction(null, userBinder.getBoardId());
                    return;
                }
                if (settingsListener != null) {
                    settingsListener.onAddMembersClicked(memberList);
                }
            }
        });
        addMembersBgView = view.findViewById(R.id.layout_add_members_bg);
        addGuestView = view.findViewById(R.id.tv_add_guest);
        addGuestInfoText = view.findViewById(R.id.tv_can_add_guest_info);

        leaveView = view.findViewById(R.id.conversation_settings_leave);
        leaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog();
            }
        });

        deleteView = view.findViewById(R.id.conversation_settings_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        leaveGroupView = view.findViewById(R.id.conversation_settings_leave_group);

        scrollView = (NestedScrollView) view.findViewById(R.id.conversation_settings_scroll);
        // On keyboard show the current scroll position is saved, and on keyboard hide the view
        // scrolls smoothly back to it. This undoes any scroll the keyboard caused, for example
        // while the rename field was being edited.
        keyboardHelper = SoftKeyboardListener.attach(getActivity(), new SoftKeyboardListener.KeyboardCallback() {
            @Override
            public void onKeyboardHide(int keyboardHeight) {
                scrollView.smoothScrollTo(0, savedScrollY);
            }

            @Override
            public void onKeyboardShow(int keyboardHeight) {
                savedScrollY = scrollView.getScrollY();
            }
        });

        pendingClientView = view.findViewById(R.id.layout_pending_client);
        pendingClientHelper = new PendingClientBinder();
        // The pending-client section is bound to the activity-scoped view model and the
        // conversation's social type. This fragment receives its resend clicks through
        // onResendClick.
        pendingClientHelper.bind(getActivity(), pendingViewModel, pendingClientView, userBinder.getSocialType(), this);
        duplicateView = view.findViewById(R.id.conversation_settings_duplicate);
        duplicateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDuplicateConversation();
            }
        });

        // Attaching last means every presenter callback finds all view fields already assigned.
        presenter.attachView(this);
    }

    // implements ConversationSettingsView
    @Override
    public void updateNotificationView() {
        // Social chats never show the notification row. For other chats the feature configuration
        // decides, and the label follows the presenter's current level.
        if (presenter.isSocialChat()) {
            notificationGroup.setVisibility(View.GONE);
        } else {
            notificationGroup.setVisibility(FeatureConfig.isChatNotificationsSettingHidden() ? View.GONE : View.VISIBLE);
            notificationText.setText(getFilterLabel(presenter.getNotificationLevel()));
        }
    }

    @StringRes
    private int getFilterLabel(int filter) {
        switch (filter) {
            case 0:
                return R.string.All_Activities;
            case 10:
                return mentionsAssignedEnabled ? R.string.Mentions_Assigned_ToDos : R.string.Mentions;
            case 20:
                return R.string.Nothing_Muted;
            default:
                return R.string.All_Activities;
        }
    }

    // implements ConversationSettingsView
    @Override
    public void onInvitationSent() {
        // Confirms to the user that the invitation was sent.
        ToastUtil.showLongToastRes(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints from a pager are forwarded to the presenter as well.
        this.presenter.setVisible(isVisibleToUser);
    }

    // implements ConversationSettingsView
    @Override
    public void updateDuplicateView() {
        // The duplicate-conversation row is shown only when the presenter says the team can be
        // managed.
        if (presenter.canManageTeam()) {
            duplicateView.setVisibility(View.VISIBLE);
        } else {
            duplicateView.setVisibility(View.GONE);
        }
    }

    // implements ConversationSettingsView
    @Override
    public void updateHeaderView() {
        // The rename button is hidden if any one of these holds: the conversation is read-only, it
        // is locked, guests are enabled, the presenter disallows renaming, or renaming is turned
        // off by feature configuration.
        if (presenter.isReadOnly() || presenter.isLocked() || userBinder.isGuestEnabled() || !presenter.canRename() || !FeatureConfig.isRenameChatEnabled()) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }

        nameText.setText(presenter.getTitle());

        // header area
        if (userBinder.isDirectConversation() || userBinder.isSelfConversation() || SessionManager.getInstance().getContactManager().isMatchingEntity(userBinder)) {
            avatarView.setVisibility(View.VISIBLE);
            toolbarAvatarView.setVisibility(View.VISIBLE);
            Binder2 binder2 = new Binder2();
            binder2.setObjectId(userBinder.getBoardId());
            AvatarHelper.setChat(avatarView, binder2);
            AvatarHelper.setChat(toolbarAvatarView, binder2);
            coverView.setVisibility(View.GONE);
            toolbarCoverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            toolbarCoverView.setVisibility(View.VISIBLE);
            Binder2 binder2 = new Binder2();
            binder2.setObjectId(userBinder.getBoardId());
            AvatarHelper.setChatWithFlag(coverView, binder2, true);
            AvatarHelper.setChatWithFlag(toolbarCoverView, binder2, true);
            avatarView.setVisibility(View.GONE);
            toolbarAvatarView.setVisibility(View.GONE);
        }

        if (UserNameUtils.canManageMeet(userBinder)) {
            memberBadge.setVisibility(View.VISIBLE);
        } else {
            memberBadge.setVisibility(View.GONE);
        }
        // The badge text is hidden in social chats; otherwise it reads Client for external
        // conversations and internal for the rest.
        memberBadgeText.setVisibility(presenter.isSocialChat() ? View.GONE : View.VISIBLE);
        memberBadgeText.setText(presenter.isExternal() ? R.string.Client : R.string.internal);
    }

    // implements ConversationSettingsView
    @Override
    public void updateLeaveDeleteView() {
        // Delete also requires permission to create boards. For example, if canLeave is false and
        // canDelete is true but canCreateBoard() is false, the whole leave/delete group is hidden.
        // If only one action is allowed, the group is shown with just that row.
        boolean canLeave = presenter.canLeave();
        boolean canDelete = presenter.canDelete();
        if (sessionManager != null) {
            canDelete = canDelete && sessionManager.canCreateBoard();
        }

        if (!canLeave && !canDelete) {
            this.leaveGroupView.setVisibility(View.GONE);
        } else {
            this.leaveGroupView.setVisibility(View.VISIBLE);
            this.leaveView.setVisibility(canLeave ? View.VISIBLE : View.GONE);
            this.deleteView.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        }
    }

    private void setMemberRole(BoardMember member) {
        this.presenter.removeMember(member);
    }

    private void removeMember(BoardMember member) {
        // Conversations that need email verification send the host to verification before anything
        // else, but only when a host listener is set.
        if (settingsListener != null && userBinder != null && userBinder.requiresEmailVerification()) {
            settingsListener.onEmailVerifyRequired();
            return;
        }
        if (member == null) {
            return;
        }
        // A registered remove-member delegate receives the member wrapped as a ChatMemberImpl
        // instead of the confirmation dialog.
        ActionListener<ChatMember> delegate = ((MEPClientDelegate) MEPClient.getClientDelegate()).getRemoveChatMemberListener();
        if (delegate != null) {
            Log.i(TAG, "callback to third-party for removing chat member");
            delegate.onAction(null, new ChatMemberImpl(member));
            return;
        }
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setMessageText(BinderSdkController.getFormattedString(R.string.Msg_remove_member,
                new Object[]{NameUtils.getDisplayName(member)}));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.NO, this);
        // Only the member's id and object id travel in the dialog arguments. onClickPositive
        // rebuilds the member from them, so they must stay in these two fields.
        EntityVO reminderVO = new ReminderVO();
        reminderVO.setTitle(member.getId());
        reminderVO.setId(member.getObjectId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", Parcels.wrap(reminderVO));
        builder.setArguments(bundle);
        super.showDialog(builder.create(), "remove_member_dlg");
    }

    @Override
    public void onUserRelationPending(boolean isPending) {
        if (pendingClientView != null) {
            boolean canUserShowInvite = true;
            if (presenter != null) {
                canUserShowInvite = presenter.canShowResendInvite();
            }
            Log.i(TAG, "onUserRelationPending: canShow={}", canUserShowInvite);
            pendingClientView.setVisibility((isPending && canUserShowInvite) ? View.VISIBLE : View.GONE);
        }

        if (isPending && pendingClientHelper != null) {
            pendingClientHelper.updateViews();
        }
    }

    @Override
    public void updateMembers(List<BoardMember> members, int memberCount, List<BoardMember> guests, int guestCount) {
        if (members == null) {
            return;
        }
        if (memberList == null) {
            memberList = new ArrayList<>();
        }
        memberList.clear();
        if (members != null) {
            memberList.addAll(members);
        }
        if (guests != null) {
            memberList.addAll(guests);
        }
        memberCountText.setText(BinderSdkController.getQuantityString2(R.plurals.x_Members, memberCount, new Object[]{memberCount}));
        // Social chats list every member. Other chats list at most five and show the "more" row
        // when there are more; for example, 8 members show the first 5 and the "more" row.
        if (presenter.isSocialChat()) {
            membersAdapter.setMembers(members);
            membersMoreView.setVisibility(View.GONE);
        } else if (members.size() > 5) {
            membersAdapter.setMembers(members.subList(0, 5));
            membersMoreView.setVisibility(View.VISIBLE);
        } else {
            membersAdapter.setMembers(members);
            membersMoreView.setVisibility(View.GONE);
        }

        // Add-members appears only for users who may manage members. It is enabled and branded
        // only when the conversation does not require email verification; otherwise it is disabled
        // and tinted grey.
        if (presenter.canManageMembers()) {
            addMembersView.setVisibility(View.VISIBLE);
            boolean isInternalUser = (userBinder != null) && !userBinder.requiresEmailVerification();
            addMembersView.setEnabled(isInternalUser);
            if (isInternalUser) {
                addMembersBgView.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            } else {
                addMembersBgView.getBackground().setColorFilter(BrandingManager.getInstance().getDisableGreyColorFilter());
            }

            if (userBinder != null && userBinder.isGuestEnabled()) {
                addGuestView.setVisibility(View.VISIBLE);
            } else {
                addGuestView.setVisibility(View.GONE);
            }
        } else {
            addMembersView.setVisibility(View.GONE);
        }

        // With no guests the whole guest section is hidden; otherwise it shows the guest count and
        // all guests.
        if (guests == null || guests.isEmpty()) {
            guestCountText.setVisibility(View.GONE);
            guestGroupView.setVisibility(View.GONE);
            guestMoreView.setVisibility(View.GONE);
        } else {
            guestCountText.setVisibility(View.VISIBLE);
            guestGroupView.setVisibility(View.VISIBLE);
            addGuestInfoText.setVisibility(View.GONE);
            guestCountText.setText(BinderSdkController.getQuantityString2(R.plurals.x_Guests, guestCount, new Object[]{guestCount}));
            if (presenter.isSocialChat()) {
                guestAdapter.setMembers(guests);
                guestMoreView.setVisibility(View.GONE);
            } else {
                guestAdapter.setMembers(guests);
            }
        }
        // Whichever branch ran, the guest "more" row and the add-guest info text end up hidden.
        guestMoreView.setVisibility(View.GONE);
        addGuestInfoText.setVisibility(View.GONE);
    }

    /**
     * Sets the host listener; passing null stops all host callbacks.
     */
    public void setListener2(SettingsListener listener) {
        this.settingsListener = listener;
    }

    @Override
    public void startInviteFlow(View view) {
        Bundle bundle = new Bundle();
        BinderVO vo = new BinderVO();
        vo.setBinder(this.userBinder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        // Opens ChatFragment inside MXStackActivity for a result with request code 141.
        // onActivityResult matches that code to update the pending section. The conversation
        // travels as a BinderVO under "UserBinderVO".
        ToastUtil.startFragmentForResult(this.getActivity(), this, 141, MXStackActivity.class, ChatFragment.class.getName(), bundle);
    }

    @Override
    public void onBinderStateChanged(UserBinder binder, boolean isActive) {
        // An active conversation sets pending state 200 and an inactive one sets 0, the same
        // values used after the invite flow returns.
        if (pendingClientHelper != null) {
            pendingClientHelper.setState(isActive ? 200 : 0);
            pendingClientHelper.updateViews();
        }
    }

    @Override
    public void showOwnerDelegateDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A dismiss-only message telling the user that an owner delegate has been assigned.
        new AlertDialogBuilder(activity)
                .setMessage(R.string.mep_owner_delegate_assigned)
                .setPositiveButton(com.belrazo.common.framework.R.string.Dismiss, null)
                .show();
    }

    @Override
    public void showErrorDialog(int errorCode, DialogInterface.OnClickListener retry) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        android.support.v7.app.AlertDialog.Builder errorDlgBuilder = new AlertDialogBuilder(activity);
        // Error code 3000 gets the no-internet title and message; any other code gets the generic
        // error text. Both dialogs offer Dismiss, which has no listener, and Retry, which runs the
        // presenter's retry callback.
        if (errorCode == 3000) {
            errorDlgBuilder.setTitle(com.belrazo.common.framework.R.string.No_Internet_Connection);
            errorDlgBuilder.setMessage(com.belrazo.common.framework.R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            errorDlgBuilder.setTitle(com.belrazo.common.framework.R.string.Something_went_wrong);
            errorDlgBuilder.setMessage(com.belrazo.common.framework.R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        errorDlgBuilder.setNegativeButton(com.belrazo.common.framework.R.string.Dismiss, null);
        errorDlgBuilder.setPositiveButton(com.belrazo.common.framework.R.string.Retry, retry);
        errorDlgBuilder.show();
    }


    /**
     * Callbacks the host receives for navigation and actions that this screen does not handle
     * itself: adding members, going back, closing, opening or verifying email, and viewing the
     * full member list.
     */
    public interface SettingsListener {
        void onAddMembersClicked(List<BoardMember> members);

        void onBackClicked();

        void onCloseRequested();

        void onEmailClicked(String email);

        void onEmailVerifyRequired();

        void onMembersMoreClicked(UserBinder binder, List<BoardMember> members);
    }
}
