/*
 * Hosts one binder's conversation screen as tabs: chat, files, to-dos and any extra tabs from the
 * board's chat controller, all shown in one content container. A BinderConversationPresenter bound
 * to the binder drives it through the ConversationView callbacks, and every tab switch goes
 * through a checked radio button, onCheckedChanged and then selectTab. Requests to open feeds,
 * pages or to-dos wait in pending fields until onDataReady marks the data ready. Add-content
 * actions from the import menu first pass a permission check, then start pickers or editors. Their
 * results come back through onActivityResult or the media message callback, which hand them to the
 * presenter for upload.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrazo.binder.fileimport.FileImportFragment;
import com.belrazo.binder.fileimport.EntriesSerializer;
import com.belrazo.binder.agent.DesktopListFragment;
import com.belrazo.binder.agent.DesktopPage;
import com.belrazo.binder.event.ActionEvent;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.location.LocationPickerFragment;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.pagemenu.PageMenuProvider;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.EntityInfoProvider;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flow.attachments.TodoDetailsFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.scan.DocScanActivity;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.add.AddTodoFragment;
import com.belrazo.binder.ui.todo.detail.comments.CommentsFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.CameraUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ImagePickerUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.VCardUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.binder.ui.vo.SessionVO;
import com.belrazo.binder.ui.vo.TodoVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.common.framework.R;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class BinderFragment extends PresenterFragment<ConversationListener> implements
        ConversationView, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ImagePickerUtil.ResultCallback,
        FileImportFragment.ItemActionListener, BaseActivity.BackPressHandler, ConversationDetailCallback,
        TodoController.TodoDetailActionListener {

    /**
     * The binder on screen. onCreate reads it from the "UserBinderVO" argument, and setBinder
     * replaces it whenever an ActionEvent arrives. Its board id keys the chat controller lookup,
     * the notification state and every entity this fragment builds to navigate.
     */
    protected UserBinder binder = null;

    // Tabs
    private RadioGroup tabGroup;
    /**
     * The three fixed buttons map to tab indices 0 (chat), 1 (files) and 2 (to-do). Buttons added
     * by addExtraTabs come after them, starting at index 3.
     */
    private RadioButton chatButton;
    private RadioButton filesButton;
    private RadioButton todoButton;
    /**
     * The tab fragments are created lazily by createTabFragment. After recreation, onCreate finds
     * them again by tag so the existing instances are reused.
     */
    private ChatFragment chatFragment;
    private FilesFragment filesFragment;
    private TodoFragment todoFragment;
    private View contentView;
    private ChatConfig chatConfig;
    /**
     * Looked up in onActivityCreated by board id. When it is null, or one of its listeners is
     * null, the fragment falls back to its own navigation for deletes and to-do opening.
     */
    private ChatControllerImpl chatController;
    /**
     * Set only by setTodoEnabled and read by updateTabVisibility to show or hide the to-do button.
     */
    private boolean todoEnabled;
    /**
     * The tab fragment shown in content_container. selectTab hides it before showing or adding the
     * next one, so switching tabs never removes a fragment.
     */
    private Fragment currentFragment;

    /**
     * Created once in showImportInProgress and also used as the key that dismissProgress passes to
     * MXAlertDialog.dismiss. It is set back to null when the dialog's action runs.
     */
    private MXAlertDialog.ActionCallback importDialogListener = null;

    String mCurrentFragmentTag;
    /**
     * Current tab index in the numbering of createTabFragment and getTabTag. restoreSelectedTab
     * uses it to check the matching button once the conversation is ready.
     */
    int mSelectedTab = 0;

    /**
     * To-do taken from the "BinderTodoVO" argument. onConversationReady opens it only while
     * openTodoDetail is true, and onDestroy drops it.
     */
    private Task pendingTodo = null;
    private Boolean openTodoDetail = true;
    /**
     * Ids asked for by openFeed, openPage or openTodo before ready was set. onDataReady replays
     * them, and each open method clears its own field once it acts.
     */
    private String pendingFeedId = null;
    private String pendingPageId = null;
    private String pendingTodoId = null;
    /**
     * Becomes true in onDataReady and is never reset, so after the first data load every open
     * request acts at once.
     */
    private boolean ready = false;

    // Retries until the todo list fragment exists, then registers this fragment as its detail listener
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 0 is posted by createTabFragment while the to-do list fragment is not built
            // yet. It re-posts itself every 500 ms until the list exists, and onDestroy removes
            // any queued retry.
            switch (msg.what) {
                case 0:
                    if (todoFragment != null && todoFragment.getTodoListFragment() != null) {
                        todoFragment.getTodoListFragment().setDetailListener(BinderFragment.this);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 500);
                    }

                    break;
            }
        }
    };

    public BinderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getBinderVO unwraps the "UserBinderVO" argument, and the board id of the result is used
        // straight away below.
        binder = getBinderVO().toBinder();
        if (binder != null) {
            BinderSdkController.getInstance().setUserEntity(binder);
        }

        // After recreation the child fragment manager already holds the tab fragments. Looking
        // them up with the same tags selectTab gives them rebinds the fields, so createTabFragment
        // does not build second copies.
        FragmentManager fm = super.getChildFragmentManager();
        if (savedInstanceState != null) {
            Fragment fragment = null;

            fragment = fm.findFragmentByTag(getTabTag(0));
            if (fragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) fragment;
            }

            fragment = fm.findFragmentByTag(getTabTag(2));
            if (fragment instanceof TodoFragment) {
                todoFragment = (TodoFragment) fragment;
            }

            fragment = fm.findFragmentByTag(getTabTag(1));
            if (fragment instanceof FilesFragment) {
                filesFragment = (FilesFragment) fragment;
            }

        }
        // Null on first creation, so the first selectTab has nothing to hide. After recreation it
        // is the fragment that was last in the container.
        currentFragment = fm.findFragmentById(R.id.content_container);
        e.a_2.a(this, savedInstanceState);

        Log.i("binder_fragment", "Open binder: {}", binder.getBoardId());

        // The presenter is created and bound to the model here, but it is attached to this view
        // only in onActivityCreated, after the chat config and tabs are set up.
        presenter = new BinderConversationPresenter();
        presenter.bindModel(binder);

        // Only a fresh start reads the start tab from arguments: "arg_jump_to_tab" first,
        // otherwise the target view argument, which defaults to 0 (chat). On recreation the
        // arguments are not consulted for it.
        if (savedInstanceState == null) {
            if (bundle.containsKey("arg_jump_to_tab")) {
                mSelectedTab = bundle.getInt("arg_jump_to_tab");
            } else {
                mSelectedTab = getTargetView();
            }
        }
        Log.i("binder_fragment", "onCreate: mSelectedTab={}", mSelectedTab);

        // A to-do handed in as a SessionVO becomes pendingTodo. A missing "arg_open_todo_detail"
        // flag counts as true, so the detail opens unless the caller turns it off.
        if (bundle.containsKey("BinderTodoVO")) {
            SessionVO sessionVO = Parcels.unwrap(bundle.getParcelable("BinderTodoVO"));
            if (sessionVO != null) {
                pendingTodo = sessionVO.toTask();
            }

            openTodoDetail = bundle.getBoolean("arg_open_todo_detail", true);
        }


        // hide message notification if exist
        NotificationHelper.clearNotificationByBinderId(binder.getBoardId());

        // Pairs with the unregister in onDestroy. While registered, every ActionEvent on the
        // default bus reaches processEvents. The ConversationEventBus listener is set again in
        // onResume to this fragment's presenter.
        EventBus.getDefault().register(this);
        ConversationEventBus.setListener(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isTabletOverride returns true in this class, so the inflater is always rewrapped with
        // R.style.MXTheme unless a subclass returns false and the device is not a tablet.
        if (AppUiUtils.isTablet(getActivity()) || isTabletOverride()) {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MXTheme));
        }
        mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        return mRootView;
    }

    protected boolean isTabletOverride() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatButton = (RadioButton) view.findViewById(R.id.btn_chat);
        filesButton = (RadioButton) view.findViewById(R.id.btn_files);
        todoButton = (RadioButton) view.findViewById(R.id.btn_todo);
        tabGroup.setOnCheckedChangeListener(this);
        contentView = view.findViewById(R.id.content);
        // Whenever the content area's top edge moves, its new top and its on-screen Y position are
        // passed to the MeetConfigManager value listener. Nothing is reported when no listener is
        // set or only other edges change.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top != oldTop && MeetConfigManager.getValueChangeListener() != null) {
                    int[] location = new int[2];
                    contentView.getLocationOnScreen(location);
                    int offset = location[1];
                    MeetConfigManager.getValueChangeListener().onValueChanged(top, offset);
                }
            }
        });
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Returns the fragment for a tab index, creating fixed tabs only on first use and giving them
     * this fragment's arguments bundle. An extra tab's fragment comes from the ChatTab stored on
     * its button, and null is returned for an index with no such button.
     */
    private Fragment createTabFragment(int index) {
        Fragment fragment = null;

        switch (index) {
            case 0:
                if (chatFragment == null) {
                    chatFragment = new ChatFragment();
                    Bundle arguments = getArguments();
                    // A pending feed id that is not all digits goes to the new chat fragment
                    // inside the arguments as "BinderFeedVO", with the id as title and the board
                    // id as id, and is then cleared so it is handed over only once. Numeric ids
                    // stay for openFeed's scrollToItem path.
                    if (pendingFeedId != null && !isNumeric(pendingFeedId)) {
                        IdTitlePair feed = new PageVO();
                        feed.setTitle(pendingFeedId);
                        feed.setId(binder.getBoardId());
                        arguments.putParcelable("BinderFeedVO", Parcels.wrap(feed));
                        pendingFeedId = null;
                    }
                    chatFragment.setArguments(arguments);
                    Log.i("binder_fragment", "First time to init chat fragment");
                }

                chatFragment.setUserVisibleHint(true);
                fragment = chatFragment;
                chatFragment.setDelegate(this);
                break;
            case 1:
                if (filesFragment == null) {
                    filesFragment = FilesFragment.newInstance();
                    filesFragment.setArguments(getArguments());
                }

                filesFragment.setUserVisibleHint(true);
                fragment = filesFragment;
                break;
            case 2:
                if (todoFragment == null) {
                    todoFragment = new TodoFragment();
                    todoFragment.setArguments(getArguments());
                }
                if (todoFragment.getTodoListFragment() == null) {
                    handler.sendEmptyMessageDelayed(0, 500);
                } else {
                    todoFragment.getTodoListFragment().setDetailListener(this);
                }
                todoFragment.setUserVisibleHint(true);
                fragment = todoFragment;
                break;
            default:
                RadioButton radioButton = (RadioButton) tabGroup.getChildAt(index);
                if (radioButton != null && radioButton.getTag(R.id.tag_key_1) != null
                        && radioButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    return ((ChatController.ChatTab) radioButton.getTag(R.id.tag_key_1)).getFragment();
                }
                break;
        }

        return fragment;
    }

    /**
     * Gives the tag under which each tab's fragment sits in the child fragment manager. It is the
     * fragment class's simple name, which is also the tag selectTab uses when adding, so later
     * lookups find the same instance.
     */
    private String getTabTag(int index) {
        String tag = null;
        switch (index) {
            case 0:
                tag = ChatFragment.class.getSimpleName();
                break;
            case 2:
                tag = TodoFragment.class.getSimpleName();
                break;
            case 1:
                tag = FilesFragment.class.getSimpleName();
                break;
            default:
                RadioButton radioButton = (RadioButton) tabGroup.getChildAt(index);
                // An extra tab's tag is its ChatTab fragment's class name. It is null when the
                // button is missing or carries no ChatTab, and findFragmentByTag then finds
                // nothing.
                tag = (radioButton == null || radioButton.getTag(R.id.tag_key_1) == null || !(radioButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab)) ? null :
                        ((ChatController.ChatTab) radioButton.getTag(R.id.tag_key_1)).getFragment().getClass().getSimpleName();
                break;
        }

        return tag;
    }

    /**
     * Switches the container to one tab in a single transaction: hide the current fragment, then
     * show the existing one or add a newly created one. Index -1 is ignored and the keyboard is
     * hidden first.
     */
    private void selectTab(int index) {
        if (-1 == index) {
            return;
        }
        ToastUtil.hideKeyboard(getActivity());

        mSelectedTab = index;
        Log.i("binder_fragment", "Switch to tab: {}", index);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();

        String tag = getTabTag(index);
        if (currentFragment != null) {
            tr.hide(currentFragment);
        }
        // An already-added fragment is only shown again, which keeps its state. Otherwise
        // createTabFragment builds it and it is added under its class simple name.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null && fragment.isAdded()) {
            if (fragment.isAdded()) {
                tr.show(fragment);
            }
        } else {
            fragment = createTabFragment(index);
            tr.add(R.id.content_container, fragment, fragment.getClass().getSimpleName());
        }
        currentFragment = fragment;
        // commit only schedules the transaction, but currentFragment is updated above straight
        // away, so the next switch hides the right fragment even before this one runs.
        tr.commit();
    }

    /**
     * Appends a radio button for each extra ChatTab from the chat controller, then makes every
     * child of the tab group share the width equally. It does nothing when there is no controller
     * or no extra tabs.
     */
    private void addExtraTabs() {

        if (chatController == null || chatController.getExtraTabs() == null || chatController.getExtraTabs().isEmpty()) {
            return;
        }

        List<ChatController.ChatTab> tabList = chatController.getExtraTabs();
        for (ChatController.ChatTab tabVO : tabList) {
            // A ChatTab whose title resource id is 0 is labelled with R.string.Other.
            int titleResId = R.string.Other;
            if (tabVO.getTitleResId() != 0) {
                titleResId = tabVO.getTitleResId();
            }
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.layout_binder_tabbutton, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            lp.gravity = Gravity.CENTER;
            radioButton.setText(titleResId);
            radioButton.setLayoutParams(lp);
            // The plain tag 0 is the base that onCheckedChanged adds to the button's position.
            // tag_key_1 holds the ChatTab that createTabFragment and getTabTag read.
            radioButton.setTag(0);
            radioButton.setTag(R.id.tag_key_1, tabVO);
            if (tabGroup != null) {
                tabGroup.addView(radioButton);
            }
        }

        // All buttons, fixed ones included, get width 0 and weight 1. With three visible fixed
        // buttons and two extra ones, each takes a fifth of the row, and buttons set to GONE take
        // no share.
        if (tabList != null && !tabList.isEmpty()) {
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                View radioButton = tabGroup.getChildAt(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                lp.gravity = Gravity.CENTER;
                radioButton.setLayoutParams(lp);
            }
            tabGroup.invalidate();
        }
    }

    /**
     * Pickers and editors are started from the parent fragment when this one is nested, so the
     * parent is the one that gets their results.
     */
    private Fragment getHostFragment() {
        Fragment parentFragment = getParentFragment();
        return parentFragment == null ? this : parentFragment;
    }

    /**
     * Null when the fragment has no arguments. setBinder writes the current binder back under this
     * key, so the arguments always describe the binder on screen.
     */
    public BinderVO getBinderVO() {
        if (getArguments() == null) {
            return null;
        }
        return Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
    }

    @Override
    public void onResume() {
        ConversationEventBus.setListener(presenter);
        super.onResume();
    }

    /**
     * Makes this binder the SDK's current user entity and the notification center's current binder
     * while the screen is visible. onStop clears the entity and onDestroy clears the binder id.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.binder != null) {
            BinderSdkController.getInstance().setUserEntity(binder);
            NotificationCenter.getInstance().setCurrentBinderId(binder.getBoardId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BinderSdkController.getInstance().setUserEntity(null);
    }

    /**
     * Unregisters from EventBus and removes every queued handler message, so the 500 ms to-do list
     * retry cannot run after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().setCurrentBinderId(null);
        EventBus.getDefault().unregister(this);
        pendingTodo = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e.a_2.b(this, outState);
    }

    /**
     * Get the tab to show initially from the arguments
     */
    private int getTargetView() {
        if (getArguments() == null) {
            return 0;
        }
        // A missing key gives 0, the chat tab.
        return getArguments().getInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
    }

    /**
     * Get the folder passed in the arguments
     */
    private Folder3 getBinderFolder() {
        // The folder comes from the "BinderFolderVO" argument and is null when that key is absent.
        // onItemAction replaces the key on every menu action, so this reflects the latest request.
        Folder3 folder = null;
        if (super.getArguments().containsKey("BinderFolderVO")) {
            FileVO folderVo = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
            folder = folderVo.toFolder();
        }
        return folder;
    }

    /**
     * The value is compared with "CHAT" and "FILES" by the action handlers. It decides whether
     * uploads go to the folder argument or to no folder.
     */
    private String getRequestFrom() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("REQUEST_FROM");
    }

    /**
     * Back goes first to the active tab: chat or files, by mSelectedTab. A visible to-do detail is
     * then hidden as well and counts as handled, so one press can do both.
     */
    @Override
    public boolean handleBackPress() {
        boolean bHandled = false;

        if (mSelectedTab == 0 && chatFragment != null) {//chat fragment in tab
            bHandled = chatFragment.handleBackPressed();
        } else if (mSelectedTab == 1 && filesFragment != null) {
            bHandled = filesFragment.onBackPressed();
        }
        Fragment fragment = FragmentUtils.findFragmentByTag(getChildFragmentManager(), "todo_detail_fragment_tag");
        if (fragment != null && !fragment.isHidden()) {
            FragmentUtils.hideFragmentWithAnimation(getChildFragmentManager(), fragment, R.anim.push_bottom_out);
            bHandled = true;
        }
        return bHandled;
    }

    /**
     * The fixed buttons are recognised by id. Any other checked button is an extra tab whose index
     * is its Integer tag, 0 from addExtraTabs, plus its position in the group.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            selectTab(0);
            return;
        }

        if (checkedId == R.id.btn_files) {
            selectTab(1);
            return;
        }

        if (checkedId == R.id.btn_todo) {
            selectTab(2);
            return;
        }

        // For example, with three fixed buttons and one extra tab, checking the fourth button
        // gives offset 3 and tag 0, so selectTab(3) runs. That matches createTabFragment's default
        // branch, which reads child 3.
        int tabCount = group.getChildCount();
        int offsetIndex = 0;
        for (int i = 0; i < tabCount; i++) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if (radioButton.isChecked()) {
                selectTab((Integer) radioButton.getTag() + offsetIndex);
                break;
            }
            offsetIndex = offsetIndex + 1;
        }
    }

    @Override
    public void onHistoryLoaded() {

    }

    /**
     * Marks data as loaded and replays any feed, page and to-do requests made before. Each open
     * method now takes its non-pending path and clears its pending field.
     */
    @Override
    public void onDataReady() {
        ready = true;
        // jump to feed
        if (pendingFeedId != null) {
            openFeed(pendingFeedId);
        }
        // jump to page
        if (pendingPageId != null) {
            openPage(pendingPageId);
        }
        // jump to todo
        if (pendingTodoId != null) {
            openTodo(pendingTodoId);
        }
    }

    @Override
    public void onIdTitleListLoaded(ArrayList<IdTitlePair> items) {

    }

    @Override
    public void onBinderLoaded(Binder2 binder) {

    }

    @Override
    public void onTodoCountChanged(int todoCount) {
    }

    /**
     * Checking the saved tab's button fires onCheckedChanged, which adds the tab fragment. The
     * pending to-do is then opened if the caller asked for its detail.
     */
    @Override
    public void onConversationReady() {
        restoreSelectedTab();

        if (pendingTodo != null && openTodoDetail) {
            openEntity(pendingTodo);
        }
    }

    /**
     * When the chat controller supplies a delete listener, it is told with a null event and
     * decides what happens. Otherwise the hosting activity is finished if it is still alive.
     */
    @Override
    public void onBinderRemoved() {
        if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        } else {
            if (AppUiUtils.isActivityAlive(getActivity())) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onChatTitleChanged(String title) {
    }

    @Override
    public void onChatEnabledChanged(boolean bEnabled) {

    }

    @Override
    public void onTodoVisibilityChanged(boolean bVisible) {

    }

    /**
     * Returns true when a visible to-do detail fragment was found and hidden with the slide-out
     * animation. It is the same check handleBackPress makes.
     */
    public boolean dismissTodoDetail() {
        Fragment fragment = FragmentUtils.findFragmentByTag(getChildFragmentManager(), "todo_detail_fragment_tag");
        if (fragment != null && !fragment.isHidden()) {
            FragmentUtils.hideFragmentWithAnimation(getChildFragmentManager(), fragment, R.anim.push_bottom_out);
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        dismissTodoDetail();
    }

    /**
     * Turns mSelectedTab back into a checked radio button. Checking it fires onCheckedChanged and
     * so selectTab.
     */
    private void restoreSelectedTab() {
        Log.i("binder_fragment", "The initial selected tab is: {}", mSelectedTab);
        if (mSelectedTab == 1) {
            filesButton.setChecked(true);
        } else if (mSelectedTab == 0) {
            chatButton.setChecked(true);
        } else if (mSelectedTab == 2) {
            todoButton.setChecked(true);
        } else if (mSelectedTab >= 3) {
            int tabCount = tabGroup.getChildCount();
            if (mSelectedTab < tabCount) {
                ((RadioButton) tabGroup.getChildAt(mSelectedTab)).setChecked(true);
            }
        }
    }

    public boolean openEntity(TodoItem flow, boolean fromOM) {
        PayloadHolder ev = new PayloadHolder(108);
        ev.setPayload(flow);

        Bundle ext = new Bundle();
        ext.putInt("arg_start_from_tag", 2);
        ev.setExtras(ext);
        DefaultHolders.getDefaultHolder().post(ev);

        Bundle bundle = new Bundle();
        if (flow instanceof Task) {
            SessionVO vo = new SessionVO();
            vo.setTask((Task) flow);
            bundle.putParcelable("BinderTodoVO", Parcels.wrap(vo));
            bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
            ToastUtil.startFragmentWithTag(getActivity(),
                    NavigationHelper.getActivityClass(8),
                    TodoDetailsFragment.class.getName(),
                    bundle,
                    TodoDetailsFragment.TAG);
        } else if (flow instanceof ActionItem2) {
            TodoVO vo = new TodoVO();
            vo.setFlow((ActionItem2) flow);
            bundle.putParcelable("BinderFlowVO", Parcels.wrap(vo));
            NavigationHelper.navigateToFlowWithKeyboardAndSync(getActivity(), (ActionItem2) flow, false, fromOM);
        }

        return false;
    }

    public boolean openEntity(TodoItem todoItem) {
        return openEntity(todoItem, false);
    }

    @Override
    public void openFlow(ActionItem2 flow) {
        openFlowDetail(flow);
    }

    public void openFlowDetail(ActionItem2 flow) {
        Log.i("binder_fragment", "openFlowDetail: flow={}", flow);
        NavigationHelper.openFlow(getContext(), flow, false);
    }

    @Override
    public void openTodoItem(TodoItem todoItem) {
        openItem(todoItem, true);
    }

    @Override
    public void onTodoChanged(TodoItem todo, boolean fromOM) {
        openItem(todo, fromOM);
    }

    @Override
    public void openItem(TodoItem todoItem, boolean fromOM) {
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(todoItem));
            return;
        }
        openEntity(todoItem, fromOM);
    }

    /**
     * Opens the task only when its object id equals this binder's object id. Tasks from other
     * binders are logged and skipped.
     */
    @Override
    public void scrollToFeed(Task feedId) {
        if (feedId != null && binder != null && feedId.getObjectId().equals(binder.getObjectId())) {
            openEntity(feedId);
        } else {
            Log.w("binder_fragment", "scrollToFeed: not this binder, skip!");
        }
    }

    @Override
    public void addMembers(Binder2 binder) {
        openBinderInfo(binder != null ? binder.getObjectId() : null);
    }

    @Override
    public void openBinderInfo(String boardId) {
        Bundle bundle = new Bundle();
        NavigationHelper.openBinderSettings(getContext(), bundle);
    }

    @Override
    public void scrollToItem(String type, long id) {
        if (id == -1) {
            id = getArguments().getLong("feed_sequence", -1);
            type = getArguments().getString("type", "");
        }

        if (id != -1 && !TextUtils.isEmpty(type)) {
            if (type.equals("flow")) {
                presenter.fetchEntity("flow", id);
            } else if (type.equals("todo")) {
                presenter.fetchEntity("todo", id);
            } else if (type.equals("feed")) {
                presenter.fetchEntity("feed", id);
            } else if (type.equals("page")) {
                presenter.fetchEntity("page", id);
            }
        }
    }

    /**
     * Before data is ready the id is only stored for onDataReady. Afterwards an all-digit id such
     * as "42" is fetched by sequence through scrollToItem, and any other id becomes a Task on this
     * board opened through openTodoItem.
     */
    public void openTodo(String todoId) {
        if (!ready) {
            this.pendingTodoId = todoId;
            return;
        }
        this.pendingTodoId = null;
        if (isNumeric(todoId)) {
            scrollToItem("todo", Long.parseLong(todoId));
        } else {
            Task todo = new Task();
            todo.setEntityId(todoId);
            todo.setObjectId(binder.getBoardId());
            openTodoItem(todo);
        }
    }

    /**
     * The same pending and numeric rule as openTodo. A non-numeric id is posted as a Feed on this
     * board in a 128 payload event instead of being opened directly.
     */
    public void openFeed(String feedId) {
        if (!ready) {
            this.pendingFeedId = feedId;
            return;
        }
        this.pendingFeedId = null;
        if (isNumeric(feedId)) {
            scrollToItem("feed", Long.parseLong(feedId));
        } else {
            EntityBase feed = new Feed();
            feed.setEntityId(feedId);
            feed.setObjectId(binder.getBoardId());
            PayloadHolder ev = new PayloadHolder(feed, 128);

            DefaultHolders.getDefaultHolder().post(ev);
        }
    }

    /**
     * Posts the feed in the same 128 payload event that openFeed uses. A null feed is ignored.
     */
    @Override
    public void openFeedItem(Feed feed) {
        if (feed != null) {
            PayloadHolder ev = new PayloadHolder(feed, 128);
            DefaultHolders.getDefaultHolder().post(ev);
        }
    }

    /**
     * The same pending and numeric rule as openTodo. A non-numeric id becomes a Page2 on this
     * board opened through openPageEntity.
     */
    public void openPage(String pageId) {
        if (!ready) {
            this.pendingPageId = pageId;
            return;
        }
        this.pendingPageId = null;
        if (isNumeric(pageId)) {
            scrollToItem("page", Long.parseLong(pageId));
        } else {
            Page2 page = new Page2();
            page.setEntityId(pageId);
            page.setObjectId(binder.getBoardId());
            openPageEntity(page);
        }
    }

    @Override
    public void openPageEntity(Page2 page) {
        // The navigator gets a Binder2 that carries only this binder's board id as object id.
        Binder2 binderObject = new Binder2();
        binderObject.setObjectId(binder.getBoardId());
        NavigationHelper.openPage(getActivity(), binderObject, page);
    }

    @Override
    public void openFile(BoardFile file) {
        // Only files whose first page has page type 0 are opened. Other files, or files with no
        // first page, are ignored.
        if (file != null && file.getFirstPage() != null && file.getFirstPage().getPageType() == 0) {
            Binder2 binderObject = new Binder2();
            binderObject.setObjectId(binder.getBoardId());
            NavigationHelper.openFile(getActivity(), binderObject, file);
        }
    }

    /**
     * True only for a non-empty string made up entirely of ASCII digits. "007" is numeric, while
     * "-5", "1.5", "" and null are not.
     */
    private boolean isNumeric(String str) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(str)) {
            return false;
        }
        return str.matches("[0-9]+");
    }

    /**
     * Binders for which isAcd() is true never show files. Otherwise the chat config decides, and
     * with no config the files tab is on.
     */
    private boolean isAddFileEnabled() {
        if (this.binder != null && this.binder.isAcd()) {
            return false;
        }
        boolean isEnabled = true;
        if (null != chatConfig) {
            isEnabled = chatConfig.isAddFileEnabled();
        }
        return isEnabled;
    }

    private void updateTabVisibility() {
        int todoVisibility = (todoEnabled) ? View.VISIBLE : View.GONE;
        todoButton.setVisibility(todoVisibility);
        int filesVisibility = (isAddFileEnabled()) ? View.VISIBLE : View.GONE;
        filesButton.setVisibility(filesVisibility);
    }

    /**
     * Swaps in a new binder: the old presenter is detached and cleaned up, the arguments and SDK
     * and notification state are pointed at the new binder, and a fresh presenter is bound and
     * attached to this view.
     */
    private void setBinder(UserBinder binder) {
        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
            presenter = null;
        }
        this.binder = binder;
        if (getArguments() != null) {
            getArguments().putParcelable("UserBinderVO", Parcels.wrap(BinderVO.fromBinder(binder)));
        }
        BinderSdkController.getInstance().setUserEntity(binder);
        NotificationCenter.getInstance().setCurrentBinderId(this.binder.getBoardId());
        presenter = new BinderConversationPresenter();
        presenter.bindModel(this.binder);
        presenter.attachView(this);
    }

    /**
     * Every ActionEvent, whatever its type, first rebinds the fragment to the event's binder. A
     * CREATE_WHITEBOARD event then also creates a whiteboard on the new presenter, sized to the
     * screen, with the event's detail and subtitle.
     */
    @Subscribe
    public void processEvents(ActionEvent event) {
        setBinder(event.getEntity());
        if (event.getEvent() == ActionEvent.EventType.CREATE_WHITEBOARD && presenter != null) {
            int[] size = AppUiUtils.getScreenSize(BinderSdkController.getAppContext());
            presenter.onCreateWhiteboard(event.getDetail(), size[0], size[1], event.getSubtitle());
        }
    }

    /**
     * Org public boards never show to-dos. Otherwise the tab needs both the caller's flag and the
     * enable_todo feature flag.
     */
    @Override
    public void setTodoEnabled(boolean enabled) {
        if (binder.isOrgPublicBoard()) {
            todoEnabled = false;
        } else {
            todoEnabled = enabled && FlagManager.getInstance().isEnabled(R.bool.enable_todo);
        }
        updateTabVisibility();
    }

    @Override
    public void onBinderClosed() {
        if (AppUiUtils.isActivityAlive(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void showError() {
        ToastUtil.showErrorMessage(getContext());
    }

    @Override
    public void onInviteSent() {
        ToastUtil.showToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void setChatTabsEnabled(boolean enabled) {
        if (!enabled && null != chatConfig && chatConfig.isTabsEnabled()) {
            return;
        }
    }

    @Override
    public void showConnecting() {
        ProgressHud.show(getActivity(), BinderSdkController.getLocalizedString(R.string.Connecting));
    }

    @Override
    public void showStarting() {
        ProgressHud.show(getActivity(), BinderSdkController.getLocalizedString(R.string.Starting));
    }

    /**
     * Once the activity exists, the board's chat controller and config are read. Tab visibility
     * and extra tabs are set from them, listeners are reattached to fragments restored in
     * onCreate, and only then is the presenter attached to this view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(binder.getBoardId(), "ChatController");

        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // With tabs disabled in the chat config, the whole tab row is hidden, but the selected
        // tab's fragment is still shown by restoreSelectedTab.
        if (null != chatConfig && !chatConfig.isTabsEnabled()) {
            tabGroup.setVisibility(View.GONE);
        }

        // Fixed tab visibility is set before the extra tabs are added, so the new buttons are not
        // affected by it. The to-dos tab follows the chat config, on when there is none.
        setTodoEnabled(null == chatConfig || chatConfig.isTodoEnabled());
        updateTabVisibility();
        addExtraTabs();

        // Restored fragments lose their non-saved listeners, so the chat delegate and the to-do
        // list detail listener are set again here.
        if (chatFragment != null) {
            chatFragment.setDelegate(this);
        }

        if (todoFragment != null) {
            FragmentManager todoFM = todoFragment.getChildFragmentManager();
            Fragment fragment = todoFM.findFragmentById(R.id.todo_list_container);
            if (fragment instanceof TodoListFragment) {
                TodoListFragment todoListFragment = (TodoListFragment) fragment;
                todoListFragment.setDetailListener(this);
            }
        }

        if (presenter != null) {
            presenter.attachView(this);
        }

    }

    /**
     * ImagePickerUtil sees every result, including cancelled ones, before the result code is
     * checked. It reports media through onResult, while the cases below run only for RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePickerUtil.onActivityResult(getActivity(), this, requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Invitees come back as an InviteesVO extra and are passed on to the presenter. A null
            // intent is ignored.
            case 124: {
                if (data != null) {
                    InviteesVO invitees = data.getParcelableExtra(InviteesVO.KEY_INVITEES);
                    if (presenter != null) {
                        presenter.inviteMembers(invitees);
                    }
                }
                break;
            }
            // Result of the contact picker from openLocalContacts. The chosen contact is exported
            // as a vCard file, which is uploaded to the folder argument when the export gives a
            // path.
            case 135: {
                Uri retUri = data.getData();
                String path = VCardUtil.exportContactVCard(getActivity(), retUri);
                if (path != null) {
                    File orgFile = new File(path);
                    if (presenter != null) {
                        presenter.createResourceFile(getBinderFolder(), path, orgFile.getName());
                    }
                }
                break;
            }
            // 300 is the note editor started for entry 60; the note it wrote is uploaded as a file.
            case 300: {
                File noteFile = new File(data.getData().getPath());
                if (presenter != null) {
                    presenter.createResourceFile(getBinderFolder(), noteFile.getPath(), noteFile.getName());
                }
                break;
            }
            // Result of DocScanActivity from scanDoc. The "file_name" extra is uploaded as a PDF
            // to the folder argument, and an empty or missing name does nothing.
            case 2012: {//do scan result
                String scanFilePath = null;
                if (data != null) {
                    scanFilePath = data.getStringExtra("file_name");
                }
                Log.d("binder_fragment", "Doc Scan file created: " + scanFilePath);
                if (!TextUtils.isEmpty(scanFilePath) && presenter != null) {
                    File orgFile = new File(scanFilePath);
                    presenter.createPdfFile(getBinderFolder(), orgFile.getPath(), orgFile.getName());
                }
                break;
            }
            // Result of the file picker from openLocalStorage. Every URI in the intent is uploaded
            // to the folder argument.
            case 132: {
                //File chooser
                List<Uri> uris = FileUtils.getUrisFromIntent(data);
                Log.d("binder_fragment", "Pick files, {}", uris);
                presenter.createFilesFromUris(uris, getBinderFolder());
                break;
            }
            // The "arg_meet_from_calendar" BinderVO names the meet's binder. The "join_meer_flag"
            // extra chooses between joining it and starting it as scheduled.
            case 133: {
                Bundle bundle = data.getExtras();
                boolean isJoinMeet = data.getBooleanExtra("join_meer_flag", false);
                if (presenter != null) {
                    BinderVO binderVO = Parcels.unwrap(bundle.getParcelable("arg_meet_from_calendar"));
                    if (binderVO != null) {
                        if (isJoinMeet) {
                            presenter.joinMeet(binderVO.toBinder());
                        } else {
                            presenter.startScheduledMeet(binderVO.toBinder());
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows the import-in-progress message with one shared callback object, so dismissProgress can
     * close the same dialog later.
     */
    @Override
    public void showImportInProgress() {
        if (importDialogListener == null) {
            importDialogListener = new MXAlertDialog.ActionCallback() {

                @Override
                public void onAction() {
                    importDialogListener = null;
                }
            };
        }

        MXAlertDialog.showMessage(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), importDialogListener);
    }

    /**
     * Does nothing when no import dialog was shown, or when its action already cleared the
     * callback.
     */
    @Override
    public void dismissProgress() {
        if (importDialogListener != null) {
            MXAlertDialog.dismiss(importDialogListener);
        }
    }

    /**
     * Uses LocalBroadcastManager, so only receivers inside this app process see the binder-updated
     * action.
     */
    @Override
    public void notifyBinderUpdated() {
        Intent intent = new Intent("com.belrazo.action.ACTION_BINDER_UPDATED");
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Asks whether to jump to the target binder. The binder travels in the dialog's extras as
     * "UserBinderVO" so onClickPositive can read it back, and a null target is only logged.
     */
    @Override
    public void openTargetBinder(UserBinder binder) {
        if (binder == null) {
            Log.e("binder_fragment", "openTargetBinderAfterCopied(), target binder is null");
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(BinderSdkController.getLocalizedString(R.string.do_you_want_to_jump_to_the_destination_binder));
        builder.setPositiveButton(R.string.Jump, this);
        // The negative label is the NO string lowercased and then capitalised, so "NO" becomes
        // "No".
        String no = org.apache.commons.lang3.StringUtils.capitalize(org.apache.commons.lang3.StringUtils.lowerCase(getString(R.string.NO)));
        builder.setNegativeButton(no, this);
        Bundle bundle = new Bundle();
        BinderVO vo = new BinderVO();
        vo.setBinder(binder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "jump_to_target_binder");
    }

    /**
     * Only the dialog tagged "jump_to_target_binder" is handled here. Its binder parcel is
     * rebroadcast locally with the open-binder action, and another component is left to do the
     * opening.
     */
    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        if ("jump_to_target_binder".equals(dialog.getTag())) {
            Parcelable binderParcelable = dialog.getArguments().getParcelable("UserBinderVO");
            Intent intent = new Intent(IntentActions.openBinderAction);
            intent.putExtra("UserBinderVO", binderParcelable);
            android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onInviteFailed(int errorCode, String message) {
        Log.e("binder_fragment", "onInviteSentFailed: errorCode={}, message={}", errorCode, message);
    }

    /**
     * Checking the chat button fires onCheckedChanged, which switches to tab 0.
     */
    @Override
    public void selectChatTab() {
        tabGroup.check(R.id.btn_chat);
    }

    @Override
    public void showFileError(int errorCode, String message) {
        AppUiUtils.showFileErrorDialog(getContext(), errorCode, message);
    }

    /**
     * Starts an audio call with the peer wrapped as a UserImpl under "call_peer_user". A null peer
     * is logged and nothing starts.
     */
    @Override
    public void navigateToAudioCall(BoardMember peer) {
        if (peer == null) {
            Log.w("binder_fragment", "navigateToAudioCall: no peer info!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("call_peer_user", new UserImpl(peer));
        NavigationHelper.startAudioCall(getActivity(), null, bundle);
    }

    /**
     * Uploads picked images. One image uses createImageFile and any other count uses
     * createImageFiles, so an empty list also goes to the batch call. The target folder is set
     * only when the request came from the files tab.
     */
    private void onPickPhotos(List<MediaPickTask.ImageInfo> pics) {
        Log.d("binder_fragment", "onPickPhotos()");

        if (pics == null) {
            Log.e("binder_fragment", "Invalid parameters pics=" + pics);
            return;
        }

        Folder3 folder = null;
        String requestFrom = getRequestFrom();
        if ("FILES".equals(requestFrom)) {
            folder = getBinderFolder();
        }
        if (pics.size() == 1) {
            MediaPickTask.ImageInfo image = pics.get(0);
            if (presenter != null) {
                presenter.createImageFile(image, folder);
            }
        } else {
            if (presenter != null) {
                presenter.createImageFiles(pics, folder);
            }
        }
    }

    /**
     * Uploads a picked video, to the folder argument only for requests from the files tab. A null
     * result is ignored.
     */
    private void onPickVideos(MediaPickTask.VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }

        Log.d("binder_fragment", "onPickVideos() - succeed");

        Folder3 folder = null;
        String requestFrom = getRequestFrom();
        if ("FILES".equals(requestFrom)) {
            folder = getBinderFolder();
        }
        if (presenter != null) {
            presenter.createVideoFile(videoInfo, folder);
        }
    }

    /**
     * Orientation is unlocked before the null check, so a cancelled recording also releases the
     * lock that takeVideo set.
     */
    private void onTakeVideo(MediaPickTask.VideoInfo videoInfo) {
        AppUiUtils.lockOrientation(false, getActivity());
        if (videoInfo == null) {
            return;
        }

        Log.d("binder_fragment", "onTakeVideo() succeed");

        Folder3 folder = null;
        String requestFrom = getRequestFrom();
        if ("FILES".equals(requestFrom)) {
            folder = getBinderFolder();
        }
        if (presenter != null) {
            presenter.createVideoFile(videoInfo, folder);
        }
    }

    /**
     * As onTakeVideo: the lock from takePhoto is released first, even when no image came back.
     */
    private void onTakePhoto(MediaPickTask.ImageInfo imageInfo) {
        AppUiUtils.lockOrientation(false, getActivity());
        if (imageInfo == null) {
            return;
        }

        Log.d("binder_fragment", "onTakePhoto() succeed");

        Folder3 folder = null;
        String requestFrom = getRequestFrom();
        if ("FILES".equals(requestFrom)) {
            folder = getBinderFolder();
        }
        if (presenter != null) {
            presenter.createImageFile(imageInfo, folder);
        }
    }

    /**
     * Shares a location as a file together with a text label built from it. The folder argument is
     * used only for requests from the files tab.
     */
    private void onGeoLocation(MediaPickTask.ImageInfo location) {
        Log.d("binder_fragment", "onGeoLocation()");

        if (location == null) {
            Log.e("binder_fragment", "Invalid parameters location=" + location);
            return;
        }
        String requestFrom = getRequestFrom();
        Folder3 folder = null;
        if ("FILES".equals(requestFrom)) {
            folder = getBinderFolder();
        }
        String text = PageUtils.getLocationText(location, getActivity());
        if (presenter != null) {
            presenter.createLocationFile(location, folder, text);
        }
    }

    /**
     * Runs one add-content menu action. The bundle's extras first replace the fragment's
     * arguments, then action codes map to handlers: 120 copy to binder, 320 and 330 camera, 300
     * and 310 gallery, 70 whiteboard, 60 note, 130 desktop list, 40 local files, 80 web clip, 500
     * more files, 110 location, 90 new to-do, 50 binder clip, 0 new folder, 100 contacts, 10 scan
     * and 24 pass-through. Any other code goes to the page menu provider.
     */
    @Override
    public void onItemAction(View.OnClickListener clickListener, int action,
                             View view, Bundle bundle) {
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }

        // The old folder is removed before putAll, so a bundle without "BinderFolderVO" leaves no
        // folder and getBinderFolder returns null.
        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }

        super.getArguments().putAll(bundle);

        Folder3 folder = getBinderFolder();

        if (120 == action) {
            openSelectBinder();
        } else if (320 == action) {
            takePhoto();
        } else if (330 == action) {
            takeVideo();
        } else if (300 == action) {
            pickPhotos(!FlagManager.getInstance().isEnabled(R.bool.enable_app_in_container));
        } else if (310 == action) {
            pickVideos();
        } else if (70 == action) {
            // The whiteboard subject is the localised Whiteboard string, an underscore and a
            // timestamp, sized to the screen. Chat requests use no folder, files requests use the
            // folder argument, and any other source creates nothing.
            String requestFrom = bundle.getString("REQUEST_FROM");
            String subject = BinderSdkController.getLocalizedString(R.string.Whiteboard) + "_" +
                    DateTimeUtil.getTimestamp(getActivity());
            int[] size = AppUiUtils.getScreenSize(getActivity().getApplication());
            if (presenter != null) {
                if ("CHAT".equals(requestFrom)) {
                    presenter.onCreateWhiteboard(null, size[0], size[1], subject);
                } else if ("FILES".equals(requestFrom)) {
                    presenter.onCreateWhiteboard(folder, size[0], size[1], subject);
                }
            }
        } else if (60 == action) {
            String requestFrom = bundle.getString("REQUEST_FROM");
            if ("CHAT".equals(requestFrom)) {
                // The note editor is started for request 300 with the host fragment. Chat requests
                // get no folder and files requests get the folder argument.
                WEditorFragment.start(getActivity(), getHostFragment(), 300, null, binder);
            } else if ("FILES".equals(requestFrom)) {
                WEditorFragment.start(getActivity(), getHostFragment(), 300, folder, binder);
            }
        } else if (130 == action) {
            DesktopPage.setEntryMode(145);
            ToastUtil.startFragment(getActivity(), NavigationHelper.getActivityClass(2), DesktopListFragment.class.getName(), null);
        } else if (40 == action) {
            openLocalStorage();
        } else if (80 == action) {
            String requestFrom = bundle.getString("REQUEST_FROM");
            if ("CHAT".equals(requestFrom)) {
                WebClipFragment.launchForBinder(binder, null);
            } else if ("FILES".equals(requestFrom)) {
                WebClipFragment.launchForBinder(binder, folder);
            }
        } else if (500 == action) {
            // The presenter may handle extra file sources itself. When it returns false,
            // EntriesSerializer is opened with the action's bundle.
            if (!presenter.handleMoreFiles(getActivity(), folder)) {
                ToastUtil.startFragment(getActivity(), NavigationHelper.getActivityClass(8), EntriesSerializer.class.getName(), bundle);
            }
        } else if (110 == action) {
            // A registered extra-data listener takes over the location action with this board id.
            // The location picker opens only without one.
            if (MeetConfigManager.getExtraDataListener() != null && binder != null) {
                MeetConfigManager.getExtraDataListener().onExtraData(binder.getBoardId(), null);
                return;
            }
            openLocation();
        } else if (90 == action) {
            Bundle todoBundle = new Bundle();
            todoBundle.putAll(getArguments());
            ToastUtil.startFragmentWithTag(getActivity(), MXStackActivity.class, AddTodoFragment.class.getName(), todoBundle, AddTodoFragment.TAG);
        } else if (50 == action) {
            takeBinderClip();
        } else if (0 == action) {
            if (filesFragment != null) {
                filesFragment.showCreateFolderDialog();
            }
        } else if (100 == action) {
            openLocalContacts();
        } else if (10 == action) {
            scanDoc();
        } else if (24 == action) {
            view.setTag(R.id.tag_key_2, null);
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        } else {
            EntityInfoProvider userInfoHolder = BinderSdkController.getInstance().getUserInfoHolder();
            if (userInfoHolder != null) {
                PageMenuProvider provider = userInfoHolder.getPrimary();
                if (provider != null) {
                    Bundle pageBundle = new Bundle();
                    pageBundle.putString("downloads", BinderSdkController.getInstance().getAppDataFolder());

                    String requestFrom = bundle.getString("REQUEST_FROM");
                    pageBundle.putString("REQUEST_FROM", requestFrom);

                    pageBundle.putBoolean("flattened", false);
                    // The condition reduces to REQUEST_FROM being "FILES", so only files requests
                    // pass the folder argument on to the provider.
                    if (!"CHAT".equals(requestFrom) && "FILES".equals(requestFrom)) {
                        pageBundle.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
                    }
                    provider.openItem(getActivity(), action, pageBundle);
                }
            }
        }
    }

    /**
     * After the camera permission check, DocScanActivity starts for result 2012, which
     * onActivityResult uploads as a PDF. Nothing happens when the fragment has no activity.
     */
    private void scanDoc() {
        Log.d("binder_fragment", "scanDoc()");

        final Context context = getActivity();
        if (context == null) {
            return;
        }

        mPermissionHelper.requestPermission(context, 20290,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int request) {
                        Intent intent = new Intent(context, DocScanActivity.class);
                        startActivityForResult(intent, 2012);
                    }
                });
    }

    @Override
    public void onResult(Message msg) {
        dispatchMediaMessage(msg);
    }

    // Message 1012 reports a finished media operation; arg1 tells which one
    @SuppressWarnings("unchecked")
    private void dispatchMediaMessage(Message msg) {
        if (msg.what == 1012) {
            if (msg.getData() == null) {
                return;
            }
            // arg1 picks the handler: 2 gives a list of picked images, 1 and 6 a single captured
            // image, 4 a picked video, 5 a recorded video and 8 a location. Other values are
            // ignored.
            switch (msg.arg1) {
                case 2:
                    onPickPhotos((List<MediaPickTask.ImageInfo>) msg.obj);
                    break;
                case 1:
                case 6:
                    onTakePhoto((MediaPickTask.ImageInfo) msg.obj);
                    break;
                case 4:
                    onPickVideos((MediaPickTask.VideoInfo) msg.obj);
                    break;
                case 5:
                    onTakeVideo((MediaPickTask.VideoInfo) msg.obj);
                    break;
                case 8:
                    onGeoLocation((MediaPickTask.ImageInfo) msg.obj);
                    break;
            }
        }
    }

    /**
     * Each picker below asks for permission under its own request code and acts only in the
     * granted callback. It returns at once when the fragment is detached, and results go to the
     * host fragment.
     */
    private void pickPhotos(final boolean fromPickBar) {
        Log.d("binder_fragment", "pickPhotos()");

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20151,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int request) {
                        MediaPicker.openImagePicker(getHostFragment(), 12, true);
                    }
                });
    }

    private void pickVideos() {
        Log.d("binder_fragment", "pickVideos()");

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20152,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int request) {
                        MediaPicker.openVideoPicker(getHostFragment(), 5, false);
                    }
                });
    }

    /**
     * Orientation is locked before the camera starts, and onTakePhoto unlocks it when the result
     * arrives.
     */
    private void takePhoto() {
        Log.d("binder_fragment", "takePhoto()");

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20170,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int request) {
                        AppUiUtils.lockOrientation(true, getActivity());
                        CameraUtils.startImageCapture(getHostFragment(), 3);
                    }
                });
    }

    /**
     * Same pattern as takePhoto: the lock is set here and released by onTakeVideo.
     */
    private void takeVideo() {
        Log.d("binder_fragment", "takeVideo()");

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20171,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int request) {
                        AppUiUtils.lockOrientation(true, getActivity());
                        CameraUtils.startVideoCapture(getHostFragment(), 6);
                    }
                });
    }

    /**
     * After permission, the binder clip is refused while a live meet holds the audio device, and
     * skipped when MXCamerasUtil reports no front camera (-1). Otherwise it opens with this binder
     * and the folder argument.
     */
    private void takeBinderClip() {
        final Context context = getActivity();
        if (context == null) {
            return;
        }

        mPermissionHelper.requestPermission(context, 20140,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int request) {
                        if (LiveMeetManager.isMeetInProgress()) {
                            MXAlertDialog.showMessage(BinderSdkController.getAppContext(),
                                    BinderSdkController.getLocalizedString(R.string.Concurrent_Audio_Device), null);
                            return;
                        }
                        Log.d("binder_fragment", "all permission already granted, prepare binder clip...");
                        if (MXCamerasUtil.getFrontCameraId() == -1) {
                            Log.i("binder_fragment", "no camera can do binder clip...");
                            return;
                        }
                        NavigationHelper.openBinderClip(context, binder, getBinderFolder());

                    }
                });
    }

    /**
     * The multi-select file picker is started with request 132, so its result reaches the file
     * chooser branch of onActivityResult.
     */
    private void openLocalStorage() {
        Log.d("binder_fragment", "openLocalStorage()");

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20150,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int request) {
                        MediaPicker.openFilePicker(getHostFragment(), 132, true);
                    }
                });
    }

    /**
     * Opens LocationPickerFragment for a result with request code 10 on the host fragment.
     */
    private void openLocation() {
        Log.d("binder_fragment", "openLocation()");

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20180,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int request) {
                        ToastUtil.startFragmentForResultWithTag(getActivity(), getHostFragment(), 10, NavigationHelper.getActivityClass(8), LocationPickerFragment.class.getName(), null, null);
                    }
                });
    }

    /**
     * The system contact picker starts for result 135 only when some activity can handle the pick
     * intent. Otherwise nothing visible happens.
     */
    protected void openLocalContacts() {
        Log.d("binder_fragment", "openLocalContact()");

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20130,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int request) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        if (AppUiUtils.canResolveIntent(getActivity(), intent)) {
                            startActivityForResult(intent, 135);
                        }
                    }
                });
    }

    /**
     * Opens the task's comments screen. The task's object id is passed both as the to-do's object
     * id and as the binder id, and the keyboard stays closed.
     */
    @Override
    public void showTodoDetail(Task entity) {
        Bundle data = new Bundle();
        data.putString("todo_id", entity.getId());
        data.putString("todo_object_id", entity.getObjectId());
        data.putString("binder_id", entity.getObjectId());
        data.putBoolean("openKeyboard", false);
        ToastUtil.startFragment(getActivity(), NavigationHelper.getActivityClass(8), CommentsFragment.class.getName(), data);
    }

    /**
     * Opens the binder picker for action 121, showing files and the current binder but no
     * create-binder option. The source board id, the current binder and the folder argument are
     * passed along.
     */
    private void openSelectBinder() {
        if (binder == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", binder.getBoardId());
        bundle.putBoolean("show_files", true);
        bundle.putBoolean("show_create_binder", false);
        bundle.putBoolean("show_current_binder", true);
        bundle.putBoolean("show_binder_directly", true);
        bundle.putInt("action_id", 121);
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        bundle.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        ToastUtil.startFragmentWithTag(
                getActivity(),
                NavigationHelper.getActivityClass(8),
                SelectBinderFragment.class.getName(),
                bundle,
                "select_binder_fragment");
    }

    /**
     * setTitle is empty in this class, so the binder name is shown only if a subclass overrides
     * it.
     */
    @Override
    public void updateToolbar() {
        setTitle(binder != null ? binder.getName() : null);
    }

    @Override
    public void refreshBinderInfo() {
        notifyBinderUpdated();
    }

    @Override
    public void updateMemberCount(int count) {
        Log.d("binder_fragment", "updateMemberCount: {}", count);
    }

    @Override
    public void setCallButtonVisible(boolean visible) {
        Log.d("binder_fragment", "setCallButtonVisible: {}", visible);
    }

    /**
     * Hides or shows the files button directly. A later updateTabVisibility recomputes it from
     * isAddFileEnabled.
     */
    @Override
    public void setFileSharingEnabled(boolean enabled) {
        if (filesButton != null) {
            filesButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setBinderOptionsVisible(boolean visible) {
        Log.d("binder_fragment", "setBinderOptionsVisible: {}", visible);
    }

    /**
     * Forwards to onTodoVisibilityChanged, which is empty here.
     */
    @Override
    public void setEventsVisible(boolean visible) {
        onTodoVisibilityChanged(visible);
    }

    /**
     * Goes the same way as onConversationReady: restore the tab, then open any pending to-do.
     */
    @Override
    public void showBinderContent() {
        onConversationReady();
    }

    /**
     * Goes the same way as onBinderRemoved: the chat controller's delete listener, or finishing
     * the activity.
     */
    @Override
    public void onBinderUnavailable() {
        onBinderRemoved();
    }

    /**
     * A feed id goes through openFeed's ready and numeric rules. Without an id, the sequence is
     * fetched directly as a feed.
     */
    @Override
    public void navigateToFeed(String feedId, long sequence) {
        if (feedId != null) {
            openFeed(feedId);
        } else {
            scrollToItem("feed", sequence);
        }
    }

    @Override
    public void openFeed(Feed feed) {
        openFeedItem(feed);
    }

    @Override
    public void openActionItem(ActionItem2 item) {
        openItem(item, false);
    }

    /**
     * Only the page id is used, so it goes through openPage's pending and numeric handling rather
     * than opening this object.
     */
    @Override
    public void openPage(Page2 page) {
        if (page != null) {
            openPage(page.getId());
        }
    }

    @Override
    public void showTask(Task task) {
        if (task != null) {
            showTodoDetail(task);
        }
    }

    /**
     * The call and meet progress spinners shown here are closed by ProgressHud.dismiss in the
     * started or failed callbacks below.
     */
    @Override
    public void showCallProgress() {
        showConnecting();
    }

    @Override
    public void onCallStarted(BoardMember peer) {
        ProgressHud.dismiss();
    }

    @Override
    public void onCallFailed() {
        ProgressHud.dismiss();
        showError();
    }

    @Override
    public void showMeetProgress() {
        showStarting();
    }

    @Override
    public void onMeetStarted(String meetId) {
        ProgressHud.dismiss();
    }

    @Override
    public void showMembersToCall(ArrayList<IdTitlePair> members) {
        onIdTitleListLoaded(members);
    }

    @Override
    public void onShowProgress() {
        ProgressHud.showSpinner(getActivity());
    }

    @Override
    public void showProgress() {
        ProgressHud.showSpinner(getActivity());
    }

    /**
     * Closes both the spinner and any import-in-progress dialog.
     */
    @Override
    public void hideProgress() {
        ProgressHud.dismiss();
        dismissProgress();
    }

    @Override
    public void onPendingCleared() {
        dismissProgress();
    }

    @Override
    public void onFilesUploaded() {
        dismissProgress();
    }

    @Override
    public void showLargeFileWarning() {
        ToastUtil.showErrorMessage(getContext());
    }

    /**
     * A new whiteboard opens at once, but only when openFile's page type 0 check passes.
     */
    @Override
    public void onWhiteboardCreated(BoardFile file) {
        openFile(file);
    }

    @Override
    public void onMembersInvited() {
        onInviteSent();
    }

    /**
     * Opens binder settings, the same screen as addMembers.
     */
    @Override
    public void showOwnerDelegateOption() {
        openBinderInfo(binder != null ? binder.getBoardId() : null);
    }

    @Override
    public void showError(int errorCode, String message) {
        showFileError(errorCode, message);
    }
}
