/*
 * Shows the folders and files of one binder in a RecyclerView and lets the user browse into
 * folders, sort, switch between list and grid, select several files at once, and act on single
 * items through a long-press menu. A FilesPresenterImpl, bound to a Binder2 built from the
 * arguments, loads the data and reports back through the FilesView callbacks. Those callbacks feed
 * a FileListAdapter, and an adapter data observer keeps the empty view, header and select button
 * in step. Confirmation and input dialogs are shown under fixed tags, and onClickPositive routes
 * each confirmed dialog by its tag to a presenter call. The presenter is created in onCreate,
 * attached in onViewCreated, detached in onDestroyView and cleaned up in onDestroy. An EventBus
 * ActionEvent swaps in a presenter for another binder, and the open folder is kept as a parcel so
 * a recreated view can reopen it.
 */
package com.belrazo.binder.ui.files;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.fileimport.FileImportFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.event.ActionEvent;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.selectfiles.SelectFilesFragment;
import com.belrazo.binder.fileselect.FileItemAdapter;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.fileopen.ShareController;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.MenuDialogBuilder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.conversation.ConversationDetailCallback;
import com.belrazo.binder.ui.files.signature.DeclineReasonFragment;
import com.belrazo.binder.ui.files.signature.SignStatusFragment;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.util.ActivityLogReporter;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.BinderFeatureChecker;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DownloadUtil;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.FileTypeUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.ChannelVO;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.DividerItemDecoration2;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

import state.StateSaver;

/**
 * The fragment used to display all files of a binder
 */
public class FilesFragment extends BaseSupportFragment implements FilesView, View.OnClickListener,
    AdapterView.OnItemClickListener, FileItemAdapter.ItemListener, PopupMenu.OnMenuItemClickListener,
    DividerItemDecoration2.DividerFilter, AlertDialog.AlertDialogListener,
    AlertDialog.PageEventListener {
    /**
     * Tags passed to showDialog. getView, hideDialogKeyboard and onClickPositive compare a
     * dialog's tag against these values to pick its content view, its keyboard handling and the
     * presenter action to run, so each tag must stay distinct from the others.
     */
    private static final String DLG_TAG_CREATE_FOLDER = "create_folder_dlg";
    private static final String DLG_TAG_CREATE_TODO = "create_todo_dlg";
    private static final String DLG_TAG_RENAME_FILE = "rename_file_dlg";
    private static final String DLG_TAG_DELETE_FILE = "delete_file_dlg";
    private static final String DLG_TAG_CANCEL_UPLOAD = "cancel_uploading_dlg";

    private static final String TAG = "files_fragment";

    /**
     * Only the object id is set here, taken from the "binder_id" argument or from the board id of
     * the wrapped "UserBinderVO". reloadBinder replaces it when an ActionEvent arrives.
     */
    private Binder2 binder;
    /**
     * Set by onIdle before the decline-reason screen opens and by onScrolled, and read by
     * onActivityResult when that screen returns, so it must still hold the same file when the
     * result arrives.
     */
    private SignatureFile selectedSignFile;
    /**
     * Display name of the creator of the signature file that was last opened or declined.
     * onSignFileDeleted puts it into its alert text, so it holds whatever name was recorded last.
     */
    private String signerName;
    /**
     * Null until onCreate finds a binder in the arguments, and again after onDestroy. reloadBinder
     * replaces it with a new instance for each ActionEvent.
     */
    private FilesPresenter presenter;
    private RecyclerView recyclerView;
    private FileListAdapter filesAdapter;
    private DividerItemDecoration2 itemDecoration;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    /**
     * True while multi-selection is on. canShowFile and canShowFolder return false while it is
     * set, so the adapter ignores presenter additions, updates and deletions for as long as the
     * user is selecting.
     */
    private boolean selectMode;

    /**
     * 0 means list and 1 means grid. It is read from the "file_view_mode" preference on a fresh
     * start, comes back through StateSaver after a restore, and is flipped by toggleViewMode.
     * updateViewModeForFolder applies it whenever a folder other than the signature folder opens.
     */
    int mLastViewMode;
    private View emptyView;
    private Button addFileButton;
    private ImageButton closePanelButton;
    private ImageView viewModeView;
    private TextView sortTypeView;
    private ImageView sortDropdownView;

    private View backToParentView;
    private TextView folderNameView;
    private FileImportFragment addPageFragment;
    /**
     * Registered on the adapter in onViewCreated and unregistered in onDestroy. It only overrides
     * change, insert and remove events, and each of them recomputes the empty state.
     */
    private RecyclerView.AdapterDataObserver dataObserver;
    /**
     * The slide animations move the back-to-parent control in and out, and the fade pair is used
     * on the folder name in onFolderOpened.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Button selectButton;
    private View listHeaderView;
    private TextView emptyTitleView;
    private Button cancelButton;
    private Button selectAllButton;
    private BrandingStateImageView deleteButton;
    private ImageButton moveButton;
    private ImageButton shareButton;
    private ViewFlipper flipper;
    private TextView selectedNumView;
    private View addPageContainer;
    private MentionAdapter mentionAdapter;
    private ProgressBar progressBar;
    /**
     * The long-press item menu while it is shown. Its dismiss listener clears it, and
     * onSignFilesChanged dismisses it when the signature file it acts on changes.
     */
    private android.support.v7.app.AlertDialog currentDialog;
    /**
     * Kept so onFilesUpdated can close the confirmation by itself once the upload it refers to has
     * completed. onDestroy drops the reference.
     */
    private AlertDialog cancelUploadDialog;
    /**
     * Consulted only in onCopySuccess, to open the destination binder when it is set and the
     * jump-after-copy flag is on.
     */
    private ConversationDetailCallback conversationNavigator;

    /**
     * The signature file whose item menu is open. It is set while the menu is built and cleared
     * when the menu closes, and onSignFilesChanged compares incoming files against it.
     */
    private SignatureFile actionSignFile;
    /**
     * File queued by the Download menu action. downloadPendingFile reads it after the storage
     * permission is granted, and both download callbacks reset it to null. If permission never
     * arrives it stays set.
     */
    private BoardFile pendingShareFile = null;
    // Store, the param of sequencing
    FileListAdapter.SortType mSortType = FileListAdapter.SortType.DATE;
    /**
     * Starts descending to match the DATE default. showSortMenu resets it to DESC when the type
     * changes to DATE and to ASC for any other type, and flips it when the same type is picked
     * again. openItem also passes both values to NavigationHelper.openFile.
     */
    FileListAdapter.SortOrder mOrdering = FileListAdapter.SortOrder.DESC;

    /**
     * Looked up from ActionListenerManager by board id under the key "ChatController" and cast to
     * ChatControllerImpl. When it is null, the host hooks for add, 2FA, share, move and copy are
     * skipped and the built-in behaviour runs.
     */
    private ChatControllerImpl chatController;
    /**
     * Null when there is no controller. canAddFile treats a null value as permission to add, and
     * ConversationUtils.getFileRetentionTime receives it as it is.
     */
    private ChatConfig chatConfig;

    // wrapped FileVO of the currently opened folder
    Parcelable mParcelable;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so
     * everything the fragment needs arrives through its arguments and saved state.
     */
    public FilesFragment() {
    }

    /**
     * Sets no arguments. A caller must supply "binder_id" or "UserBinderVO", and optionally
     * "BinderFolderVO", before the fragment is created, or onCreate builds no binder and no
     * presenter.
     */
    public static FilesFragment newInstance() {
        FilesFragment fragment = new FilesFragment();
        return fragment;
    }

    /**
     * A non-empty "binder_id" argument takes precedence; otherwise the board id comes from the
     * wrapped "UserBinderVO". With neither argument, binder, presenter and chatController all stay
     * null. The presenter is bound to the model here but attached to this view only in
     * onViewCreated, after the widgets exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the fields that onSaveInstanceState wrote through StateSaver. This runs before
        // any of them is read below or in onViewCreated.
        StateSaver.restoreInstanceState(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        if (super.getArguments() != null) {
            String binderId = super.getArguments().getString("binder_id");
            if (!TextUtils.isEmpty(binderId)) {
                binder = new Binder2();
                binder.setObjectId(binderId);
            } else {
                BinderVO binderVO = (BinderVO) Parcels.unwrap(super.getArguments().getParcelable(
                    "UserBinderVO"));
                if (binderVO != null) {
                    UserBinder board = binderVO.toBinder();
                    binder = new Binder2();
                    binder.setObjectId(board.getBoardId());
                }
            }
            if (binder != null) {

                presenter = new FilesPresenterImpl();
                presenter.bindModel(binder);
                // The cast expects that whatever is registered under "ChatController" for this
                // board is a ChatControllerImpl. chatConfig is taken only when a controller was
                // found.
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                        .getObject(binder.getUserBoard().getBoardId(), "ChatController");
                if (chatController != null) {
                    chatConfig = chatController.getChatConfig();
                }
            }
        }

        // Starts with no members. onBinderMembersLoaded, onBoardMembersLoaded and showBots fill it
        // later, and the to-do dialog's mention field uses it both for suggestions and for parsing
        // mentions.
        mentionAdapter = new MentionAdapter<>(getActivity(), new ArrayList<>());

        // Register event bus
        EventBus.getDefault().register(this);
    }

    /**
     * Only inflates and keeps the root view. All widgets are looked up and wired in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_files, container, false);
        return mRootView;
    }

    /**
     * Detaches the presenter but keeps it, so a later onViewCreated on the same instance can
     * attach it again. Full cleanup waits until onDestroy.
     */
    @Override
    public void onDestroyView() {
        if (null != presenter) {
            presenter.detachView();
        }

        super.unregisterForContextMenu(sortTypeView);
        super.onDestroyView();
    }

    /**
     * Binds the widgets, builds the adapter and its observer, restores or creates the child import
     * fragment, attaches the presenter and finally opens a folder. The adapter exists before
     * attachView, so the presenter's data callbacks have somewhere to write, and openFolder runs
     * last so it goes through an attached presenter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModeView = (ImageView) view.findViewById(R.id.iv_view_mode);
        viewModeView.setOnClickListener(this);
        sortTypeView = (TextView) view.findViewById(R.id.tv_sort_type);
        sortTypeView.setOnClickListener(this);
        listHeaderView = view.findViewById(R.id.layout_list_header);

        // Needs sortTypeView, found just above, and mSortType, which onCreate may already have
        // restored.
        updateSortTypeText();
        super.registerForContextMenu(sortTypeView);
        sortDropdownView = (ImageView) view.findViewById(R.id.iv_sort_dropdown);
        sortDropdownView.setOnClickListener(this);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
        emptyView = view.findViewById(R.id.files_empty);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper02);

        // Starts on flipper child 0, the normal toolbar; child 1 is the selection toolbar. At this
        // point filesAdapter and the action buttons are still null, so the updateSelectionActions
        // call inside showFlipperChild only reads the session's copy setting and changes no
        // widget.
        showFlipperChild(0);
        // init view, events in add page container
        addPageContainer = view.findViewById(R.id.add_page_container);
        // The import panel starts hidden. showAddFilePanel reveals it and resetPanels hides it
        // again.
        addPageContainer.setVisibility(View.GONE);
        backToParentView = view.findViewById(R.id.btn_back_to_parent);
        backToParentView.setOnClickListener(this);
        folderNameView = (TextView) view.findViewById(R.id.btn_folder_name);
        folderNameView.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);

        // The divider decoration is attached only in list mode. This fragment acts as its filter,
        // so shouldDrawDivider decides for each row whether a divider is drawn.
        itemDecoration = new DividerItemDecoration2(null);
        itemDecoration.setDividerFilter(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The third argument tells the adapter whether ConversationUtils considers this binder
        // access-restricted.
        filesAdapter = new FileListAdapter(this, this, ConversationUtils.isAccessRestrictedBinder(binder));
        filesAdapter.setSortOptions(mSortType, mOrdering);
        // Any change, insertion or removal re-evaluates the empty state, so the empty view, select
        // button and header follow the adapter without each callback below doing it by hand.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        };
        filesAdapter.registerAdapterDataObserver(dataObserver);
        recyclerView.setAdapter(filesAdapter);
        // A fresh start reads the stored view mode and defaults to 1, the grid. After a restore,
        // mLastViewMode and the other saved fields come back from StateSaver instead.
        if (savedInstanceState == null) {
            // default as tile view
            mLastViewMode = ConfigPrefs.getInt("file_view_mode", 1);
        } else {
            StateSaver.restoreInstanceState(this, savedInstanceState);
        }

        // A new FileImportFragment is added only on a first creation. If the view is rebuilt with
        // the same instance, addPageFragment is already set; after a restore the child fragment
        // manager brings the fragment back. In both cases the else branch looks it up in the
        // container and sets its listener again. Either path requires the parent fragment to
        // implement FileImportFragment.ItemActionListener, or the cast fails.
        if (savedInstanceState == null && addPageFragment == null) {

            addPageFragment = FileImportFragment.newInstance((FileImportFragment.ItemActionListener) getParentFragment(), binder.getUserBoard()
                .getBoardId(), false);
            // Adds "REQUEST_FROM" set to "FILES" to the bundle that newInstance created, before
            // the fragment is added with it.
            Bundle arg = addPageFragment.getArguments();
            arg.putString("REQUEST_FROM", "FILES");
            FragmentUtils.addFragmentWithBundle(
                getChildFragmentManager(),
                addPageFragment, arg,
                R.id.add_page_container);
        } else {
            addPageFragment = (FileImportFragment) FragmentUtils.findFragmentById(
                getChildFragmentManager(),
                R.id.add_page_container);
            if (addPageFragment != null) {
                addPageFragment.setListener((FileImportFragment.ItemActionListener) getParentFragment());
            }
        }

        addFileButton = (Button) view.findViewById(R.id.btn_add_file);
        // The label comes from the add_format resource filled with the localized "Add" string.
        addFileButton.setText(BinderSdkController.getFormattedString(R.string.add_format,
            new Object[]{getString(R.string.Add)}));
        addFileButton.setOnClickListener(this);

        emptyTitleView = (TextView) view.findViewById(R.id.tv_empty_title);
        selectButton = (Button) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        closePanelButton = (ImageButton) view.findViewById(R.id.btn_close_panel);
        closePanelButton.setOnClickListener(this);
        selectAllButton = (Button) view.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (BrandingStateImageView) view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);
        moveButton = (ImageButton) view.findViewById(R.id.btn_file_move);
        moveButton.setOnClickListener(this);
        shareButton = (ImageButton) view.findViewById(R.id.btn_file_share);
        shareButton.setOnClickListener(this);
        selectedNumView = (TextView) view.findViewById(R.id.file_selected_num);

        boolean isEnableShare = presenter != null && presenter.isShareEnabled();
        if (chatConfig != null && isEnableShare) {
            chatConfig.isShareFileEnabled();
        }
        shareButton.setVisibility(View.GONE);

        // The presenter is attached only after every widget has been found, so callbacks such as
        // onDataLoaded and setContentVisible see bound views.
        if (null != presenter) {
            presenter.attachView(this);
        }
        // Reopen order: a folder saved in mParcelable wins. It is set by onFolderOpened and
        // survives either on the instance or through StateSaver. Otherwise, on a fresh start, the
        // "BinderFolderVO" argument is opened and event 204 is posted with the source board id.
        // After a restore with no saved folder, the root stays open.
        if (mParcelable != null) {
            openFolder(((FileVO) Parcels.unwrap(mParcelable)).toFolder());
        } else if (savedInstanceState == null) {
            // open the folder passed in the arguments
            Folder3 folder = getFolderFromArgs();
            // Logs the folder taken from the arguments; a null value means the root stays open.
            Log.i(TAG, "onViewCreated: open folder={}", folder);
            if (folder != null) {
                openFolder(folder);
                notifyFolderOpened();
            }
        }
    }

    /**
     * "Empty" means the adapter holds only header rows. The select button shows only when the
     * presenter allows selection, the list is not empty, the add panel is hidden and the adapter
     * reports file items. For example, with the import panel open, the button stays hidden even in
     * a full folder. The empty title reads "Empty Folder" inside a folder and "Add files" at the
     * root.
     */
    private void updateEmptyState() {
        if (emptyView != null && filesAdapter != null) {
            boolean isEmpty = filesAdapter.containsOnlyHeaders();
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }

            if (selectButton != null) {
                boolean selectDisabled = presenter.isSelectionDisabled();
                boolean canSelect = filesAdapter.hasFileItems();
                selectButton.setVisibility(
                    (!selectDisabled && !isEmpty && addPageContainer.getVisibility() == View.GONE
                            && canSelect) ?
                        View.VISIBLE :
                        View.GONE);
            }
            if (listHeaderView != null) {
                listHeaderView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }

            if (presenter != null && emptyTitleView != null) {
                // Casts to FilesPresenterImpl to read the open folder; a null folder means the
                // root is shown.
                Folder3 folder = ((FilesPresenterImpl) presenter).getFolder();
                if (folder == null) {
                    emptyTitleView.setText(getString(R.string.Add_files));
                } else {
                    emptyTitleView.setText(getString(R.string.Empty_Folder));
                }
            }
        }
    }

    /**
     * Chooses one of three paths. A host add-files listener takes over completely, after the meet
     * session is bound to this binder. Failing that, a 2FA listener must answer true before the
     * panel opens. With neither listener, the panel opens at once. A false answer or an error
     * keeps the panel closed, and an error is only logged.
     */
    private void onAddFileClicked() {
        if (chatController != null && chatController.getAddFilesActionListener() != null) {
            MeetConfigManager.bindSession(binder, null);
            chatController.getAddFilesActionListener().onAction(null, null);
        } else if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(addFileButton,
                    new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", result);
                            if (result) {
                                showAddFilePanel();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        }
                    });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showAddFilePanel();
        }
    }

    /**
     * Same gate as adding files: with a 2FA listener, selection mode starts only after a true
     * result, and an error is only logged. Without the listener, selection starts at once.
     */
    private void onSelectClicked() {
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(selectButton,
                    new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "FilesFragment select file 2FA: onCompleted() called with: result = {}", result);
                            if (result) {
                                startSelectMode();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "FilesFragment select file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        }
                    });
        } else {
            Log.i(TAG, "FilesFragment select file 2FA: no 2FA required");
            startSelectMode();
        }
    }

    /**
     * Deleting from selection mode always goes through a confirmation. The files are removed only
     * in onClickPositive under the delete tag.
     */
    private void onDeleteClicked() {
        showDeleteConfirm();
    }

    /**
     * Returns to the normal state. The panel is hidden before updateEmptyState runs, because that
     * method shows the select button only while the panel is GONE. The add button reappears only
     * if canAddFile allows, and the import fragment is scrolled back to its top for the next
     * opening.
     */
    private void resetPanels() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.GONE);
        }
        if (addFileButton != null) {
            addFileButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);
        }
        updateEmptyState();
        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.GONE);
        }
        if (addPageFragment != null) {
            addPageFragment.scrollToTop();
        }
    }

    /**
     * True only when every file passes canEditFile. A null or empty list also gives true, so
     * callers must check for a non-empty selection themselves, as updateSelectionActions does
     * through enabled.
     */
    private boolean allEditable(List<BoardFile> files) {
        if (files != null) {
            for (BoardFile file : files) {
                if (!canEditFile(file)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the counter, puts the adapter into selection mode and switches to toolbar child 1. The
     * flip also refreshes the counter and the action buttons.
     */
    private void startSelectMode() {
        selectMode = true;
        selectedNumView.setVisibility(View.VISIBLE);
        if (filesAdapter != null) {
            filesAdapter.setSelectionMode(true);
        }
        showFlipperChild(1);
    }

    /**
     * The button's tag, written by updateSelectionActions, tells which way to go: "select_all"
     * selects every item and "deselect" clears the selection. For example, once everything is
     * selected the tag becomes "deselect", so the next tap clears it. Any other tag only turns
     * selection mode on.
     */
    private void toggleSelectAll(View view) {
        String id = (String) view.getTag();
        selectMode = true;
        if (filesAdapter != null) {
            filesAdapter.setSelectionMode(true);
            if ("select_all".equals(id)) {
                filesAdapter.selectAll();
            } else if ("deselect".equals(id)) {
                filesAdapter.clearSelection();
            }
        }
        updateSelectionActions();
    }

    /**
     * Called from the Cancel button, after a multi-file delete is confirmed, after a move or copy
     * succeeds, and when going up a folder. Besides the adapter it also clears the presenter's
     * list of selected files, then returns to toolbar child 0.
     */
    @Override
    public void exitSelectMode() {
        selectMode = false;
        selectedNumView.setVisibility(View.GONE);
        if (filesAdapter != null) {
            filesAdapter.setSelectionMode(false);
        }
        if (null != presenter) {
            presenter.clearSelectedFiles();
        }
        showFlipperChild(0);
    }

    /**
     * Runs on every check change, select-all toggle and flipper switch, and recomputes the
     * counter, move, delete and select-all controls from the adapter's current selection.
     */
    private void updateSelectionActions() {
        if (presenter != null) {
            presenter.isEditable();
        }
        boolean enabled = false;
        List<BoardFile> selectedFiles = null;
        if (filesAdapter != null) {
            selectedFiles = filesAdapter.getSelectedFiles();
            if (selectedFiles != null) {
                // With at least one file selected, the counter takes the branding color filter.
                // Otherwise it turns grey: mxGrey40 on Android Q and later in night mode, mxGrey08
                // in every other case. LightingColorFilter multiplies each pixel by black, which
                // zeroes it, then adds the chosen grey, so the whole background becomes that grey.
                if (selectedFiles.size() > 0) {
                    // set the color filter of selectedNumView
                    selectedNumView.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                } else {
                    // use mxGrey40 as background in dark mode
                    int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null && AppUiUtils.isNightMode(getContext()) ?
                            BinderSdkController.getColor(R.color.mxGrey40) :
                            BinderSdkController.getColor(R.color.mxGrey08);
                    selectedNumView.getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, color));
                }
                // For example, three selected files give the Selected string formatted with 3,
                // converted to upper case.
                selectedNumView.setText(BinderSdkController.getFormattedString(R.string.Selected,
                    new Object[]{selectedFiles.size()}).toUpperCase());
                // Move and delete stay disabled until at least one file is selected.
                enabled = !selectedFiles.isEmpty();
                allAreFiles(selectedFiles);
                selectedFiles.isEmpty();
            }
        }
        // Without a session callback, copying counts as allowed. When the callback disables
        // copying, the move button is hidden entirely; otherwise it is shown and only enabled when
        // something is selected.
        boolean canCopy = SessionManager.getInstance().getSessionCallback() != null
            ? SessionManager.getInstance().getSessionCallback().isCopyToEnabled() : true;
        if (moveButton != null) {
            moveButton.setEnabled(enabled);
            moveButton.setVisibility(canCopy ? View.VISIBLE : View.GONE);
        }
        if (deleteButton != null) {
            // Delete needs a non-empty selection in which every file is editable and was created
            // within the retention time. Once it has been shown it stays visible: the else branch
            // only disables it.
            boolean allInRetention = true;
            long retention = ConversationUtils.getFileRetentionTime(chatConfig);
            if (selectedFiles != null) {
                for (BoardFile selectedFile : selectedFiles) {
                    if (!FileInfoUtils.isCreatedWithin(selectedFile, retention)) {
                        allInRetention = false;
                        break;
                    }
                }
            }
            if (allEditable(selectedFiles) && enabled && allInRetention) {
                deleteButton.setEnabled(true);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setEnabled(false);
            }
        }
        if (selectAllButton != null) {
            // Evaluates to true only when the adapter exists and reports every item selected. The
            // label and tag then switch to "deselect", which toggleSelectAll reads on the next
            // tap.
            boolean selectAll = !(filesAdapter == null || !filesAdapter.areAllSelected());
            selectAllButton.setText(selectAll ? R.string.DESELECT : R.string.Select_All);
            selectAllButton.setTag(selectAll ? "deselect" : "select_all");
        }
    }

    /**
     * Hands the adapter's current selection, or an empty list when there is no adapter, to the
     * presenter's shareFiles.
     */
    private void shareSelectedFiles() {
        List<BoardFile> files = getSelectedFiles();
        if (presenter != null) {
            presenter.shareFiles(files);
        }
    }

    /**
     * Posts a PayloadHolder with code 204 and the source board id on the default holder, so other
     * components learn that a folder was opened from the arguments.
     */
    private void notifyFolderOpened() {
        PayloadHolder event = new PayloadHolder(204);
        event.setPayload(getSourceBoardId());
        DefaultHolders.getDefaultHolder().post(event);
    }

    /**
     * Does nothing when nothing is selected. Each selected file is packed into a SignatureVO and
     * the list is wrapped under "files". onClickPositive recognises that key under
     * DLG_TAG_DELETE_FILE, deletes the files and then leaves selection mode. The dialog's buttons
     * report back to this fragment.
     */
    private void showDeleteConfirm() {
        if (filesAdapter != null) {
            List<BoardFile> selecteds = filesAdapter.getSelectedFiles();
            if (selecteds != null && !selecteds.isEmpty()) {
                AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(
                    getActivity());
                builder.setTitle(
                    BinderSdkController.getString(R.string.Confirm));
                builder.setMessage(
                    BinderSdkController.getString(R.string.Do_you_want_to_delete_the_selected_files));
                builder.setPositiveButton(BinderSdkController.getString(R.string.Remove), this);
                builder.setNegativeButton(BinderSdkController.getString(R.string.Cancel), this);
                Bundle args = new Bundle();
                List<SignatureVO> fileVOs = new ArrayList<>();
                for (EntityBase file : selecteds) {
                    SignatureVO vo = new SignatureVO();
                    // The title slot carries the item id rather than a name. The single-item
                    // dialogs store ids the same way and read them back with setEntityId.
                    vo.setTitle(file.getId());
                    vo.setObjectId(file.getObjectId());
                    fileVOs.add(vo);
                }
                args.putParcelable("files", Parcels.wrap(fileVOs));
                builder.setArguments(args);
                super.showDialog(builder.create(), DLG_TAG_DELETE_FILE);
            }
        }
    }

    /**
     * A null file shows nothing. The object id and item id go into the dialog arguments, so
     * onFilesUpdated can match the upload, and onClickPositive can rebuild a minimal BoardFile to
     * cancel.
     */
    private void showCancelUploadConfirm(BoardFile file) {
        if (file == null) {
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(BinderSdkController.getString(
                R.string.Msg_confirm_cancel_upload));
        builder.setPositiveButton(BinderSdkController.getString(R.string.Confirm), this);
        builder.setNegativeButton(BinderSdkController.getString(R.string.Cancel), this);
        Bundle args = new Bundle();
        args.putString("objectId", file.getObjectId());
        args.putString("itemId", file.getId());
        builder.setArguments(args);
        cancelUploadDialog = builder.create();
        super.showDialog(cancelUploadDialog, DLG_TAG_CANCEL_UPLOAD);
    }

    /**
     * Builds the move/copy popup for the selection. "Move to" (id 0) needs an editable presenter,
     * and "Copy to" (id 1) needs copying allowed by the session, which is the default when there
     * is no session callback. onMenuItemClick routes both ids, and with neither item the popup is
     * not shown.
     */
    private void showFileActionsMenu(View v) {
        List<BoardFile> selectedFiles = filesAdapter.getSelectedFiles();
        long retention = ConversationUtils.getFileRetentionTime(chatConfig);
        if (selectedFiles != null && retention >= 0) {
            Iterator<BoardFile> iterator = selectedFiles.iterator();
            while (iterator.hasNext() && !FileInfoUtils.isCreatedWithin(iterator.next(), retention)) {
            }
        }

        // The popup is created on a context themed with MXTheme, so it takes that style rather
        // than the activity's theme.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
        PopupMenu popupMenu = new PopupMenu(contextWrapper, v);
        popupMenu.setOnMenuItemClickListener(this);
        boolean isCopyEnabled = SessionManager.getInstance().getSessionCallback() != null
            ? SessionManager.getInstance().getSessionCallback().isCopyToEnabled() : true;
        if (presenter != null && presenter.isEditable()) {
            popupMenu.getMenu().add(0, 0, 0, R.string.Move_to);
        }
        if (isCopyEnabled) {
            popupMenu.getMenu().add(0, 1, 0, R.string.Copy_to);
        }
        if(popupMenu.getMenu().size() > 0) {
            popupMenu.show();
        }
    }

    /**
     * Reads only the "UserBinderVO" argument, so it returns null when the fragment was created
     * with "binder_id" alone. onCopySuccess compares the copy destination against this value.
     */
    private UserBinder getCurrentBoard() {
        BinderVO binderVO;
        UserBinder current = null;
        if (super.getArguments() != null) {
            binderVO = (BinderVO) Parcels.unwrap(super.getArguments()
                .getParcelable("UserBinderVO"));
            if (binderVO != null) {
                current = binderVO.toBinder();
            }
        }

        return current;
    }

    /**
     * Returns the folder wrapped under "BinderFolderVO", or null when there are no arguments or no
     * such folder. onViewCreated opens it on a fresh start.
     */
    private Folder3 getFolderFromArgs() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }

        FileVO vo = (FileVO) Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
        return vo != null ? vo.toFolder() : null;
    }

    /**
     * Supplies the source board id for moves, copies and the folder-opened event, whichever
     * argument form the fragment was given.
     */
    private String getSourceBoardId() {
        if (getArguments() == null) {
            return null;
        }
        // When only "binder_id" was passed the unwrap gives null, and that id is returned instead.
        BinderVO binderVO = (BinderVO) Parcels.unwrap(super.getArguments()
                .getParcelable("UserBinderVO"));
        if (binderVO == null) {
            return super.getArguments().getString("binder_id");
        }
        return binderVO.toBinder().getBoardId();
    }

    /**
     * The presenter keeps the files to copy, and the bundle tells the destination picker where
     * they come from. It passes "only_show_folders", the create-binder feature flag,
     * "show_current_binder" and action id 125. "UserBinderVO" is copied across unchanged, which
     * may be null.
     */
    private void copyFiles(List<BoardFile> selecteds) {
        if (presenter != null && selecteds != null) {
            presenter.setFilesToCopy(selecteds);
            Bundle data = new Bundle();
            data.putString("sourceBoardId", getSourceBoardId());
            data.putString("action_type", "action_copy");
            data.putBoolean("only_show_folders", true);
            data.putBoolean("show_create_binder",
                FlagManager.getInstance().isEnabled(R.bool.enable_create_binder));
            data.putBoolean("show_current_binder", true);
            data.putParcelable("UserBinderVO",
                super.getArguments().getParcelable("UserBinderVO"));
            data.putInt("action_id", 125);

            // When the presenter allows copying to other binders, a binder picker opens first.
            // Otherwise the folder picker opens directly with "arg_jump_to_select_folder_fragment"
            // set.
            if (presenter != null && presenter.canCopyToOtherBinders()) {
                // choose binder fragment
                ToastUtil.startFragmentWithTag(getActivity(), NavigationHelper.createTransition(8),
                    SelectBinderFragment.class.getName(), data, "select_binder_fragment");
            } else {
                // choose folder fragment
                data.putBoolean("arg_jump_to_select_folder_fragment", true);
                ToastUtil.startFragmentWithTag(getActivity(), NavigationHelper.createTransition(8),
                    SelectFilesFragment.class.getName(), data, SelectFilesFragment.TAG);
            }
        }
    }

    /**
     * Unlike copying, moving always goes straight to the folder picker with action id 126 and
     * module 5. The presenter keeps the files until a destination is chosen.
     */
    private void moveFiles(List<BoardFile> selecteds) {
        if (presenter != null && selecteds != null) {
            presenter.setFilesToMove(selecteds);
            Bundle data = new Bundle();
            data.putString("sourceBoardId", getSourceBoardId());
            data.putBoolean("only_show_folders", true);
            data.putString("action_type", "action_move_files");
            data.putParcelable("UserBinderVO",
                super.getArguments().getParcelable("UserBinderVO"));
            data.putInt("action_id", 126);
            data.putInt("action_module", 5);
            data.putBoolean("arg_jump_to_select_folder_fragment", true);
            ToastUtil.startFragmentWithTag(getActivity(), NavigationHelper.createTransition(8),
                SelectFilesFragment.class.getName(), data, SelectFilesFragment.TAG);

        }
    }

    /**
     * Maps DATE, NAME and TYPE to their labels; any other value leaves the text unchanged.
     */
    private void updateSortTypeText() {
        if (mSortType == FileListAdapter.SortType.DATE) {
            sortTypeView.setText(R.string.File_Modified_Date);
        } else if (mSortType == FileListAdapter.SortType.NAME) {
            sortTypeView.setText(R.string.File_Name);
        } else if (mSortType == FileListAdapter.SortType.TYPE) {
            sortTypeView.setText(R.string.File_Type);
        }

    }

    /**
     * Flips between ASC and DESC; every value other than ASC becomes ASC.
     */
    private void toggleOrdering() {
        if (mOrdering == FileListAdapter.SortOrder.ASC) {
            mOrdering = FileListAdapter.SortOrder.DESC;
        } else {
            mOrdering = FileListAdapter.SortOrder.ASC;
        }
    }

    /**
     * Flips mLastViewMode and applies the new layout with storePrefs true, so the choice is also
     * written to the "file_view_mode" preference.
     */
    private void toggleViewMode() {
        // switching between list/tile mode
        if (mLastViewMode == 0) {
            // from list to grid
            mLastViewMode = 1;
            switchToGridView(true);
        } else {
            // from grid to list
            mLastViewMode = 0;
            switchToListView(true);
        }
    }

    /**
     * Uses the platform PopupMenu rather than the support one. Picking a new sort type resets the
     * order: DESC for DATE, ASC for NAME and TYPE. Picking the current type again flips the order.
     * For example, Name ascending picked again becomes Name descending, and then picking Date
     * gives Date descending. The adapter is re-sorted and the label refreshed each time.
     */
    private void showSortMenu(View v) {
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(getActivity(), v);
        popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The clicked item's order value is turned into a SortType, so the order values in
                // menu_file_sort must match the SortType values.
                FileListAdapter.SortType sortType = FileListAdapter.SortType.fromValue(item.getOrder());
                if (mSortType != sortType) {
                    mSortType = sortType;
                    if (mSortType == FileListAdapter.SortType.DATE) {
                        mOrdering = FileListAdapter.SortOrder.DESC;
                    } else {
                        mOrdering = FileListAdapter.SortOrder.ASC;
                    }
                } else {
                    toggleOrdering();
                }
                if (filesAdapter != null) {
                    filesAdapter.setSortOptions(mSortType, mOrdering);
                    filesAdapter.sortItems();
                }
                updateSortTypeText();
                return false;
            }
        });
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        inflater.inflate(R.menu.menu_file_sort, menu);
        // set title
        String ordering;
        // A null sort type falls back to DATE before the menu item is looked up by its value.
        if (mSortType == null) {
            mSortType = FileListAdapter.SortType.DATE;
        }
        // One of two markers is chosen by the current order and appended after a tab to the title
        // of the current sort type's item. That item is indexed by mSortType.getValue(), so the
        // menu's item positions must follow the same numbering.
        ordering = mOrdering == FileListAdapter.SortOrder.ASC ? "\u2191" : "\u2193";
        menu.getItem(mSortType.getValue()).setTitle(String.format("%s\t%s", menu.getItem(
            mSortType.getValue()).getTitle(), ordering));
        popupMenu.show();
    }

    /**
     * The selection controls are refreshed before the flip, so the incoming toolbar already shows
     * the right count and button states. The flip then fades between the children.
     */
    private void showFlipperChild(int child) {
        updateSelectionActions();
        if (flipper != null) {
            flipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
            flipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            flipper.setDisplayedChild(child);
        }
    }

    /**
     * storePrefs is false when the layout is forced, as for the signature folder, so the user's
     * stored choice is not overwritten. A new LinearLayoutManager is created on each call, the
     * divider decoration is added, and the adapter switches to LIST.
     */
    private void switchToListView(boolean storePrefs) {
        if (storePrefs) {
            ConfigPrefs.putInt("file_view_mode", 0);
        }
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (viewModeView != null) {
            viewModeView.setImageResource(R.drawable.file_action_collection);
        }
        if (filesAdapter != null) {
            filesAdapter.setViewMode(FileItemAdapter.ViewMode.LIST);
        }
    }

    /**
     * The column count comes from pages_thumb_grid_columns. Header rows span the full row and
     * every other item takes one column, so with 3 columns a header fills all 3 spans. The list
     * divider is removed and the adapter switches to TILE.
     */
    private void switchToGridView(boolean storePrefs) {
        if (storePrefs) {
            ConfigPrefs.putInt("file_view_mode", 1);
        }
        gridLayoutManager = new GridLayoutManager(getActivity(), BinderSdkController.getInteger(
            R.integer.pages_thumb_grid_columns));
        // With no adapter, every position gets the full span count.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // return the number of columns needed by the item at position
                if (filesAdapter != null && !filesAdapter.isHeaderAt(position)) {
                    return 1;
                }
                return gridLayoutManager.getSpanCount();
            }
        });

        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (viewModeView != null) {
            viewModeView.setImageResource(R.drawable.file_action_list);
        }
        if (filesAdapter != null) {
            filesAdapter.setViewMode(FileItemAdapter.ViewMode.TILE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Writes the StateSaver fields that onCreate and onViewCreated restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        StateSaver.saveInstanceState(this, savedInstanceState);
    }

    /**
     * Back presses are handled in this order: close an open import panel, else go up one folder,
     * else return false so the host handles the press. The presenter is cast to FolderProvider to
     * learn whether a folder is open.
     */
    public boolean onBackPressed() {
        if (addPageContainer != null && addPageContainer.getVisibility() == View.VISIBLE) {
            resetPanels();
            return true;
        }
        if (presenter != null && ((FolderProvider) presenter).getFolder() != null) {
            goBackToParentFolder();
            return true;
        }
        return false;
    }

    /**
     * Undoes onCreate and onViewCreated: removes the adapter observer, cleans up and drops the
     * presenter, releases the shared ShareController, forgets the cancel-upload dialog and
     * unregisters from the EventBus that onCreate registered with.
     */
    @Override
    public void onDestroy() {
        if (filesAdapter != null) {
            filesAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        // ShareController is shared through getInstance, and onShareLink gives it this activity,
        // so it is released here.
        ShareController.getInstance().release();
        cancelUploadDialog = null;
        // unregister event bus
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Routes clicks by view id. The back control and the folder name both go up one folder, and
     * the sort label and its dropdown arrow both open the sort menu.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        if (R.id.btn_cancel == viewId) {
            exitSelectMode();
        } else if (R.id.btn_file_delete == viewId) {
            onDeleteClicked();
        } else if (R.id.btn_back_to_parent == viewId) {
            goBackToParentFolder();
        } else if (R.id.btn_file_move == viewId) {
            showFileActionsMenu(v);
        } else if (R.id.btn_file_share == viewId) {
            shareSelectedFiles();
        } else if (R.id.btn_folder_name == viewId) {
            goBackToParentFolder();
        } else if (R.id.btn_select == viewId) {
            onSelectClicked();
        } else if (R.id.btn_select_all == viewId) {
            toggleSelectAll(v);
        } else if (R.id.btn_add_file == viewId) {
            onAddFileClicked();
        } else if (R.id.btn_close_panel == viewId) {
            resetPanels();
        } else if (R.id.iv_view_mode == viewId) {
            toggleViewMode();
        } else if (R.id.tv_sort_type == viewId || R.id.iv_sort_dropdown == viewId) {
            showSortMenu(v);
        }
    }

    /**
     * False for a null or empty list, and false as soon as any non-null file has repo type 0; true
     * otherwise.
     */
    private boolean allAreFiles(List<BoardFile> selecteds) {
        if (selecteds != null && !selecteds.isEmpty()) {
            for (BoardFile file : selecteds) {
                if (file != null && file.getRepoType() == 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The type argument is used as the adapter position. A divider is drawn only under an item
     * that is not from the folder list, not sortable and not local; an unknown position gets no
     * divider.
     */
    @Override
    public boolean shouldDrawDivider(RecyclerView parent, int type, long childId) {
        if (filesAdapter == null) {
            return false;
        }
        // checks if need to draw the divider
        FileItem fileItem = filesAdapter.getItem(type);
        if (fileItem == null) {
            return false;
        }
        return !fileItem.isFromFolderList() && !fileItem.isSortable()
                && !fileItem.isLocal();
    }

    /**
     * Skipped while selecting, through canShowFolder. Each changed folder is applied to the
     * adapter, which is then fully redrawn.
     */
    @Override
    public void onFoldersUpdated(List<Folder3> folders) {
        if (folders != null && filesAdapter != null) {
            for (Folder3 folder : folders) {
                if (canShowFolder(folder)) {
                    filesAdapter.onEntityChanged((EntityBase) folder);
                    filesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each visible folder is added and the adapter re-sorted after every single addition. No check
     * for folders already present is made here.
     */
    @Override
    public void onFoldersAdded(List<Folder3> folders) {
        if (folders != null && filesAdapter != null) {
            for (Folder3 folder : folders) {
                if (canShowFolder(folder)) {
                    filesAdapter.addFolder(folder);
                    filesAdapter.sortItems();
                }
            }
        }
    }

    /**
     * False for null and during selection mode, which keeps the adapter unchanged while the user
     * is selecting.
     */
    private boolean canShowFolder(Folder3 folder) {
        if (folder == null) {
            return false;
        }
        if (selectMode) {
            return false;
        }
        return true;
    }

    /**
     * refreshItem is never reset inside the loop. For example, with files A (upload state 10), B
     * (another state) and C (state 10), A only gets its progress bar updated, B is refreshed, and
     * C gets both a progress update and a refresh.
     */
    @Override
    public void onFilesUpdated(List<BoardFile> files) {
        if (files != null && filesAdapter != null) {
            // once a file in another state has been updated, files in state 10 are refreshed too
            boolean refreshItem = false;
            for (BoardFile file : files) {
                if (canShowFile(file)) {
                    if (file.getUploadState() == 10) {
                        updateUploadProgress(file);
                    } else {
                        refreshItem = true;
                    }
                    if (refreshItem) {
                        filesAdapter.onEntityChanged((EntityBase) file);
                    }
                }
                // The cancel-upload confirmation closes by itself once the matching upload
                // completes, matched on both object id and item id. This check runs for every
                // file, even one hidden by canShowFile.
                if (cancelUploadDialog != null && cancelUploadDialog.isAdded()) {
                    Bundle bundle = cancelUploadDialog.getArguments();
                    String objectId = bundle.getString("objectId");
                    String itemId = bundle.getString("itemId");

                    if (file.isUploadCompleted() && file.getObjectId().equals(objectId) && file.getId()
                        .equals(itemId)) {
                        cancelUploadDialog.dismiss();
                        cancelUploadDialog = null;
                    }
                }
            }
        }
    }

    /**
     * False for null and while selectMode is set. The file callbacks use it to keep the adapter
     * unchanged during selection.
     */
    private boolean canShowFile(BoardFile file) {
        if (file == null) {
            return false;
        }
        if (selectMode) {
            return false;
        }
        return true;
    }

    /**
     * Skipped during selection. Each visible file is removed and the whole adapter redrawn.
     */
    @Override
    public void onFilesDeleted(List<BoardFile> files) {
        if (files != null && filesAdapter != null) {
            for (BoardFile file : files) {
                if (canShowFile(file)) {
                    filesAdapter.removeFile(file);
                    filesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFolderMoved(Folder3 oldFolder, Folder3 newFolder) {

    }

    /**
     * Opens FileInfoFragment in MXStackActivity. For a BoardFile, the wrapped SignatureVO marks
     * whether it is a signature file; for any other entity the bundle is empty.
     */
    private void showFileInfo(FileItem fileItem) {
        if (fileItem == null) {
            Log.w(TAG, "onMenuFileInfo: file invalid!");
            return;
        }

        Bundle result = new Bundle();
        EntityBase entity = fileItem.getItem();
        if (entity instanceof BoardFile) {
            SignatureVO fileVO = new SignatureVO();
            fileVO.setSelected(entity instanceof SignatureFile);
            fileVO.setBoardFile((BoardFile) entity);
            result.putParcelable("vo", Parcels.wrap(fileVO));
        }
        ToastUtil.startActivityWithFragmentClass(getContext(), MXStackActivity.class, FileInfoFragment.class,
            result);
    }

    /**
     * Ids match showFileActionsMenu. 0 moves the adapter's current selection, and 1 copies it
     * unless the selection is null or empty. Returns false in every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                if (filesAdapter != null) {
                    List<BoardFile> selecteds = filesAdapter.getSelectedFiles();
                    moveFiles(selecteds);
                }
                break;
            case 1: {
                List<BoardFile> selecteds = getSelectedFiles();
                if (selecteds == null || selecteds.isEmpty()) {
                    break;
                }
                copyFiles(selecteds);
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Folders go to shareFolder and BoardFiles to shareFile; other entities and a missing
     * presenter do nothing. The result comes back through onShareLink.
     */
    private void shareItem(FileItem fileItem) {
        if (fileItem == null) {
            Log.w(TAG, "onMenuShare(), no share object.");
            return;
        }

        if (presenter != null) {
            EntityBase entity = fileItem.getItem();
            if (entity instanceof Folder3) {
                presenter.shareFolder((Folder3) entity);
            } else if (entity instanceof BoardFile) {
                presenter.shareFile((BoardFile) entity);
            }
        }
    }

    /**
     * The item must not be null. A BoardFile is packed as a SignatureVO and a Page2 as a
     * ChannelVO, because after the task is created onClickPositive uses the VO class to rebuild
     * the right entity. The dialog cannot be cancelled, and its input view comes from getView
     * under DLG_TAG_CREATE_TODO.
     */
    private void showAddTodoDialog(final FileItem fileItem) {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(BinderSdkController.getString(R.string.Add_a_To_Do_item));
        builder.setAlertDialogListener(this);
        builder.setPositiveButton(BinderSdkController.getString(R.string.Done), this);
        builder.setNegativeButton(BinderSdkController.getString(R.string.Cancel), this);
        builder.setCancelable(false);
        builder.setPageEventListener(this);
        Bundle data = new Bundle();
        EntityBase entity = fileItem.getItem();
        if (entity instanceof BoardFile) {
            IdTitlePair file = new SignatureVO();
            file.setTitle(entity.getId());
            file.setObjectId(entity.getObjectId());
            data.putParcelable("entity",
                Parcels.wrap(file));
        } else if (entity instanceof Page2) {
            IdTitlePair page = new ChannelVO();
            page.setTitle(entity.getId());
            page.setObjectId(entity.getObjectId());
            data.putParcelable("entity",
                Parcels.wrap(page));
        }
        builder.setArguments(data);
        super.showDialog(builder.create(), DLG_TAG_CREATE_TODO);
    }

    /**
     * Only BoardFile items are rotated; a null item or any other entity is ignored.
     */
    private void rotateFile(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }
        EntityBase resource = fileItem.getItem();
        if (resource instanceof BoardFile) {
            if (presenter != null) {
                presenter.rotateFile((BoardFile) resource);
            }
        }
    }

    /**
     * Items that are not signable get the generic error toast and no dialog. Folders are packed as
     * a FileVO. Files are packed as a SignatureVO whose selected flag marks a signature file, and
     * onClickPositive uses these types and that flag to choose the delete call. Folders deleted
     * from the item menu go through deleteFolderItem and do not reach this dialog.
     */
    private void confirmDelete(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }

        if (!fileItem.isSignable()) {
            showUnknownError();
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        if (fileItem.isLocal()) {
            builder.setTitle(
                BinderSdkController.getString(R.string.Confirm));
            builder.setMessage(
                BinderSdkController.getString(R.string.Do_you_want_to_delete_the_folder));
        } else {
            builder.setTitle(
                BinderSdkController.getString(R.string.Dlg_title_delete_file));
            int msgId = fileItem.isSignatureFile() ?
                R.string.Msg_delete_sign_file :
                R.string.Msg_delete_file;
            builder.setMessage(
                BinderSdkController.getString(
                    msgId));
        }
        builder.setPositiveButton(BinderSdkController.getString(R.string.Remove), this);
        builder.setNegativeButton(BinderSdkController.getString(R.string.Cancel), this);
        Bundle data = new Bundle();
        EntityBase entity = fileItem.getItem();
        if (entity instanceof Folder3) {
            IdTitlePair folder = new FileVO();
            folder.setTitle(entity.getId());
            folder.setObjectId(entity.getObjectId());
            data.putParcelable("entity",
                Parcels.wrap(folder));
        } else if (entity instanceof BoardFile) {
            SignatureVO file = new SignatureVO();
            file.setTitle(entity.getId());
            file.setObjectId(entity.getObjectId());
            if (fileItem.isSignatureFile()) {
                file.setSelected(true);
            }
            data.putParcelable("entity",
                Parcels.wrap(file));
        }
        builder.setArguments(data);
        super.showDialog(builder.create(), DLG_TAG_DELETE_FILE);
    }

    /**
     * The presenter deletes the folder directly, without a confirmation dialog. The presenter
     * reports a non-empty folder through onFolderNotEmpty.
     */
    private void deleteFolderItem(FileItem fileItem) {
        EntityBase entity = fileItem.getItem();
        if (presenter != null && entity instanceof Folder3) {
            presenter.deleteFolder((Folder3) entity);
        }
    }

    /**
     * Same rules as confirmDelete: a null item is ignored, and items that are not signable get the
     * generic error. The VO is packed the same way, so onClickPositive can rename either a folder
     * or a file.
     */
    private void showRenameDialog(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }

        if (!fileItem.isSignable()) {
            showUnknownError();
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        if (fileItem.isLocal()) {
            builder.setTitle(
                BinderSdkController.getString(R.string.Rename_Folder));
        } else {
            builder.setTitle(
                BinderSdkController.getString(R.string.Rename_File));
        }
        builder.setPositiveButton(BinderSdkController.getString(R.string.Rename), this);
        builder.setNegativeButton(BinderSdkController.getString(R.string.Cancel), this);
        builder.setPageEventListener(this);
        builder.setAlertDialogListener(this);
        Bundle data = new Bundle();
        // The edit field is pre-filled with the display name run through FileUtils.stripExtension.
        // getView then selects it all, so typing replaces it.
        data.putString("defaultText", FileUtils.stripExtension(fileItem.getDisplayName()));
        EntityBase entity = fileItem.getItem();
        if (entity instanceof Folder3) {
            IdTitlePair folder = new FileVO();
            folder.setTitle(entity.getId());
            folder.setObjectId(entity.getObjectId());
            data.putParcelable("entity",
                Parcels.wrap(folder));
        } else if (entity instanceof BoardFile) {
            SignatureVO file = new SignatureVO();
            file.setTitle(entity.getId());
            file.setObjectId(entity.getObjectId());
            if (fileItem.isSignatureFile()) {
                file.setSelected(true);
            }
            data.putParcelable("entity",
                Parcels.wrap(file));
        }
        builder.setArguments(data);
        super.showDialog(builder.create(), DLG_TAG_RENAME_FILE);
    }

    /**
     * The item must hold a BoardFile. The fragment's arguments are copied so the binder details
     * travel along, and the file is added under "BinderFileVO" with its selected flag set.
     */
    private void showSignStatus(FileItem item) {
        SignatureVO fileVO = new SignatureVO();
        fileVO.setBoardFile((BoardFile) item.getItem());
        fileVO.setSelected(true);
        Bundle bundle = new Bundle(getArguments());
        bundle.putParcelable("BinderFileVO",
            Parcels.wrap(fileVO));
        ToastUtil.showFragmentByClass(getContext(), NavigationHelper.createTransition(8),
            SignStatusFragment.class,
            bundle);
    }

    /**
     * Builds the long-press menu as a map from action id to label, with one branch each for
     * folders, signature files and plain files. The ids are shared: -10 info, 0 move, 1 copy, 2
     * copy address, 3 sign activities, 4 share, 5 to-do, 6 rotate, 7 rename, 8 delete, 9 download.
     * Delete also needs the item to be within the retention time. A folder with item type 10
     * offers no rename.
     */
    private void showItemMenu(final FileItem item) {
        if (item != null && item.getItem() != null) {
            BinderFeatureChecker checker = new BinderFeatureChecker(binder, presenter.isManagedBinder());
            boolean inRetention = FileInfoUtils.isWithinTime(item, ConversationUtils.getFileRetentionTime(chatConfig));
            // SparseIntArray keeps its keys in ascending order, so for files File Info (-10) comes
            // before Move (0).
            SparseIntArray menuItems = new SparseIntArray();
            if (item.isLocal()) {
                if (item.getItemType() != 10 && checker.canRename()) {
                    menuItems.put(7, R.string.Rename_Folder);
                }
                if (inRetention && checker.canDeleteItems()) {
                    menuItems.put(8, R.string.Delete_Folder);
                }
                if (checker.canShare()) {
                    menuItems.put(4, R.string.Share);
                }
            } else if (item.isSignatureFile()) {
                SignatureFile file = (SignatureFile) item.getItem();
                // Remembered so onSignFilesChanged can close this menu when this file changes. The
                // dismiss listener clears it again.
                actionSignFile = file;
                menuItems.put(-10, R.string.File_Info);
                if (FileInfoUtils.needsSignatureAction(file, false)) {
                    menuItems.put(3, R.string.Sign_Activities);
                }
                if (FileInfoUtils.isFullySigned(file) && checker.canShare()) {
                    menuItems.put(4, R.string.Share);
                }
                if (FileInfoUtils.isOwnUnsignedFileOf(file) && checker.canRename()) {
                    menuItems.put(7, R.string.Rename_File);
                }
                if (inRetention && FileInfoUtils.isPendingOwnSignature(file) && checker.canDeleteItems()) {
                    menuItems.put(8, R.string.Delete_File);
                }
                if (FileInfoUtils.isCompletelySigned(file) && checker.canDownload()) {
                    menuItems.put(9, R.string.Download);
                }
            } else {
                BoardFile file = (BoardFile) item.getItem();
                menuItems.put(-10, R.string.File_Info);
                if (checker.canMoveItem()) {
                    menuItems.put(0, R.string.Move_to);
                }
                if (checker.canCopyAndShare()) {
                    menuItems.put(1, R.string.Copy_to);
                }
                if (FileTypeUtils.hasAddress(file.getFileType()) && checker.canCopyMessage()) {
                    menuItems.put(2, R.string.copy_address);
                }
                if (checker.canShare()) {
                    menuItems.put(4, R.string.Share);
                }
                if (checker.canCreateTodo()) {
                    menuItems.put(5, R.string.Add_a_To_Do);
                }
                if (FileTypeUtils.isRotatable(file.getFileType()) && checker.canEditItem()
                        && FileInfoUtils.hasSupportedExtension(file)) {
                    menuItems.put(6, R.string.Rotate);
                }
                if (checker.canRename()) {
                    menuItems.put(7, R.string.Rename_File);
                }
                if (inRetention && FileInfoUtils.isOwnFile(file) && checker.canDeleteItems()) {
                    menuItems.put(8, R.string.Delete_File);
                }
                if (checker.canDownload()) {
                    menuItems.put(9, R.string.Download);
                }
            }
            // Each row's item id is the action id it was put under, which the click handler reads
            // back below.
            final ArrayAdapter adapter = AppUiUtils.createChoiceAdapter(getActivity(), menuItems);
            MenuDialogBuilder builder = new MenuDialogBuilder(getActivity(), R.style.MXAlertDialog);
            builder.setTitle(item.getDisplayName());
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The clicked row's item id is cast back to the action id. Folders and files
                    // have separate dispatchers, because only a few ids apply to folders.
                    int actionId = (int) adapter.getItemId(which);
                    if (item.isLocal()) {
                        onFolderMenuSelected(item, actionId);
                    } else {
                        onFileMenuSelected(item, actionId);
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Clearing both fields on dismiss means onSignFilesChanged does nothing once no menu
            // is showing.
            currentDialog = builder.show();
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    currentDialog = null;
                    actionSignFile = null;
                }
            });
        }
    }

    /**
     * Actions 0, 1, 2 and 9 need the item to hold a BoardFile and do nothing otherwise. Move and
     * copy wrap the single file in a one-element list, so they share the multi-selection paths.
     */
    private void onFileMenuSelected(FileItem item, int actionId) {
        BoardFile file;
        if (item.getItem() instanceof BoardFile) {
            file = (BoardFile) item.getItem();
        } else {
            file = null;
        }
        switch (actionId) {
            case -10:
                showFileInfo(item);
                break;
            case 0:
                if (file != null) {
                    List<BoardFile> selecteds = new ArrayList<>();
                    selecteds.add(file);
                    moveFiles(selecteds);
                }
                break;
            case 1:
                if (file != null) {
                    List<BoardFile> selecteds = new ArrayList<>();
                    selecteds.add(file);
                    copyFiles(selecteds);
                }
                break;
            case 2:
                if (file != null) {
                    PageUtils.copyLocation(file.getFirstPage());
                }
                break;
            case 3:
                showSignStatus(item);
                break;
            case 4:
                shareItem(item);
                break;
            case 5:
                showAddTodoDialog(item);
                break;
            case 6:
                rotateFile(item);
                break;
            case 7:
                showRenameDialog(item);
                break;
            case 8:
                confirmDelete(item);
                break;
            case 9:
                if (file != null) {
                    // The file is queued before the permission request, because the grant arrives
                    // later in a callback that reads the field.
                    pendingShareFile = file;
                    downloadPendingFile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only share (4), rename (7) and delete (8) apply to folders. Delete goes straight to the
     * presenter without confirmation.
     */
    private void onFolderMenuSelected(FileItem item, int actionId) {
        if (actionId == 4) {
            shareItem(item);
        } else if (actionId == 7) {
            showRenameDialog(item);
        } else if (actionId == 8) {
            deleteFolderItem(item);
        }
    }

    /**
     * All three settings must allow adding. A missing chatConfig and a missing session callback
     * both count as allowed, but the presenter must exist and be editable. For example, with no
     * chat controller and no session callback, the result depends only on presenter.isEditable().
     */
    private boolean canAddFile() {
        boolean isEnableAdd = true;
        if (chatConfig != null) {
            isEnableAdd = chatConfig.isAddFileEnabled();
        }
        boolean isEnableUpload = SessionManager.getInstance().getSessionCallback() != null
            ? SessionManager.getInstance().getSessionCallback().isUploadEnabled() : true;
        return presenter != null && presenter.isEditable() && isEnableUpload && isEnableAdd;
    }

    /**
     * The mirror of resetPanels: the import panel and close button appear, while the add and
     * select buttons are hidden so they cannot be used with the panel open.
     */
    private void showAddFilePanel() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.VISIBLE);
        }
        if (addFileButton != null) {
            addFileButton.setVisibility(View.GONE);
        }
        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.VISIBLE);
        }
        if (selectButton != null) {
            selectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Panels and selection are reset before the presenter moves up, so no selection carries over
     * into the parent folder.
     */
    private void goBackToParentFolder() {
        resetPanels();
        exitSelectMode();
        if (null != presenter) {
            presenter.backToParentFolder();
        }
    }

    /**
     * Fully tears down the old presenter, rebuilds the binder from the new board id, and attaches
     * a fresh presenter straight away. The chat controller and config are looked up again for the
     * new board.
     */
    private void reloadBinder(UserBinder userBinder) {
        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
            presenter = null;
        }
        binder = new Binder2();
        binder.setObjectId(userBinder.getBoardId());
        // The new id is written back into whichever argument form was used, so getSourceBoardId,
        // getCurrentBoard and copies to other screens see the new binder.
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString("binder_id"))) {
                getArguments().putString("binder_id", userBinder.getBoardId());
            } else {
                getArguments().putParcelable("UserBinderVO", Parcels.wrap(BinderVO.fromBinder(userBinder)));
            }
        }
        presenter = new FilesPresenterImpl();
        presenter.bindModel(binder);
        presenter.attachView(this);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(userBinder.getBoardId(), "ChatController");
        chatConfig = chatController != null ? chatController.getChatConfig() : null;
    }

    /**
     * The presenter does the work and reports back through onFolderOpened.
     */
    private void openFolder(Folder3 folder) {
        if (presenter != null) {
            presenter.openFolder(folder);
        }
    }

    /**
     * Called with null when the root is shown. The import fragment learns the target folder first,
     * so new files go into it.
     */
    @Override
    public void onFolderOpened(Folder3 folder) {

        // notify the add page fragment about the opened folder
        if (addPageFragment != null) {
            addPageFragment.setBinderFolder(folder);
        }

        // The back control slides in only when it becomes visible, so reopening while already
        // inside a folder does not replay the animation. It slides out on the way back to the
        // root.
        if (backToParentView != null) {
            if (folder != null && backToParentView.getVisibility() != View.VISIBLE) {
                backToParentView.setVisibility(View.VISIBLE);
                backToParentView.startAnimation(slideInAnimation);
            } else if (folder == null) {
                backToParentView.setVisibility(View.GONE);
                backToParentView.startAnimation(slideOutAnimation);
            }
        }
        if (folderNameView != null) {
            folderNameView.setVisibility(folder != null ? View.VISIBLE : View.GONE);
            if (folderNameView.getVisibility() == View.VISIBLE) {
                folderNameView.startAnimation(fadeInAnimation);
            } else {
                folderNameView.startAnimation(fadeOutAnimation);
            }
            // The signature folder gets a fixed title and hides the view-mode toggle, because
            // updateViewModeForFolder forces list mode there. A folder of type 10 shows the
            // emails-folder label, and other folders show their own name. At the root the title is
            // cleared and the toggle shows again.
            boolean show = true;
            if (folder != null && folder.isSignatureFolder()) {
                folderNameView.setText(R.string.Signature_Files);
                show = false;
            } else if (folder != null) {
                folderNameView.setText(
                    folder.getFolderType() == 10 ?
                        this.getString(R.string.Emails_Folder) :
                        folder.getName());
            } else {
                folderNameView.setText("");
            }
            viewModeView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // The opened folder is kept as a parcel so a recreated view reopens it; going back to the
        // root clears it.
        if (folder != null) {
            FileVO vo = new FileVO();
            vo.setFolder(folder);
            mParcelable = Parcels.wrap(vo);
        } else {
            mParcelable = null;
        }
    }

    /**
     * A host share listener, when present, gets the title and access URL and nothing else runs.
     * Otherwise ShareController is released and set up with this activity and the presenter as
     * file browser, which needs the presenter to be an ItemLoader. A folder then gets public-link
     * options, a BoardFile goes to FileInfoUtils.sendFileEvent, and a List gets the share options.
     */
    @Override
    public <T> void onShareLink(T t, String title, String name, String accessUrl) {
        if (presenter != null) {
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null, new ShareData(title, accessUrl));
                return;
            }
            // Released first so the shared controller starts from this request rather than a
            // previous target.
            ShareController.getInstance().release();
            ShareController.getInstance().setActivity(getActivity());
            ShareController.getInstance().setFileBrowser(
                (ItemLoader) presenter);
            if (t instanceof Folder3) {
                ShareController.getInstance().setTarget((Folder3) t);
                ShareController.getInstance().showPublicLinkOptions(title, 3);
            } else if (t instanceof BoardFile) {
                FileInfoUtils.sendFileEvent(
                    (ItemLoader) presenter, (BoardFile) t, title);
            } else if (t instanceof List) {
                ShareController.getInstance().setTarget(t);
                ShareController.getInstance().showShareOptions(true, false, title, 3);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Passes the URL and title to DownloadUtil, then reports the download for the file.
     */
    @Override
    public void onFileDownloaded(String url, String title, BoardFile boardFile) {
        DownloadUtil.downloadFile(getActivity(), Uri.parse(url.toString()),
            title);
        ActivityLogReporter.sendFileDownloaded(boardFile);
    }

    /**
     * Needs a queued file and an attached activity, and returns quietly without either. The
     * download starts only after the permission request with code 20160 is granted.
     */
    public void downloadPendingFile() {
        if (pendingShareFile == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Whichever callback fires hands its result to the presenter for sharing and then clears
        // the queue. A denied permission leaves pendingShareFile set.
        mPermissionHelper.requestPermission(activity, 20160,
            new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionsGranted(int requestCode) {
                    DownloadUtil.downloadBinderFile(getActivity(),
                        (ItemLoader) presenter, pendingShareFile, new DownloadUtil.DownloadCallback() {
                            @Override
                            public void onResourceReady(String path, BinderFileResource resource) {
                                if (presenter != null) {
                                    presenter.shareDownloadedFile(path, resource, pendingShareFile);
                                }
                                // Cleared even when the presenter is gone, so a stale file is not
                                // shared later.
                                pendingShareFile = null;
                            }

                            @Override
                            public void onPagesReady(String title, List<Page2> pages, boolean isFile) {
                                if (presenter != null) {
                                    presenter.shareDownloadedPages(title, pages, isFile);
                                }
                                pendingShareFile = null;
                            }
                        });
                }
            });
    }

    @Override
    public void onPagesUpdated(List<Page2> pages) {

    }

    /**
     * Skipped during selection. Each removed folder leads to a full redraw.
     */
    @Override
    public void onFoldersDeleted(List<Folder3> folders) {
        if (folders != null && filesAdapter != null) {
            for (Folder3 folder : folders) {
                if (canShowFolder(folder)) {
                    filesAdapter.removeFolder(folder);
                    filesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Expects the views from onViewCreated. The add button follows canAddFile whatever visible is,
     * and only the flipper toolbar is shown or hidden.
     */
    @Override
    public void setContentVisible(boolean visible) {
        addFileButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);
        flipper.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike onFoldersAdded, a file already in the adapter is skipped, and sorting runs once after
     * the whole batch.
     */
    @Override
    public void onFilesAdded(List<BoardFile> files) {
        if (files != null && filesAdapter != null) {
            for (BoardFile file : files) {
                if (canShowFile(file)) {
                    FileItem existFile = filesAdapter.findItem(file);
                    if (existFile == null) {
                        filesAdapter.addFile(file);
                    }
                }
            }
            // Runs even when every file was skipped, because sorting does not depend on the batch.
            filesAdapter.sortItems();
        }
    }

    /**
     * Only re-sorts the existing items with the current sort options; nothing is reloaded.
     */
    @Override
    public void refreshFiles() {
        if (filesAdapter != null) {
            filesAdapter.sortItems();
        }
    }

    @Override
    public void closeAddPanel() {
        resetPanels();
    }

    /**
     * Closes the open item menu when its signature file appears in the changed list, matched with
     * List.contains.
     */
    @Override
    public void onSignFilesChanged(List<SignatureFile> files) {
        if (currentDialog != null) {
            if (actionSignFile != null && files.contains(actionSignFile)) {
                currentDialog.dismiss();
            }
        }
    }

    /**
     * The loading bar may not exist yet, so each call checks it first.
     */
    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void showUnknownError() {
        Toast.makeText(getContext(), R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue,
            Toast.LENGTH_LONG).show();
    }

    /**
     * Never null when the adapter is missing: callers get a new empty list.
     */
    private List<BoardFile> getSelectedFiles() {

        if (filesAdapter != null) {
            return filesAdapter.getSelectedFiles();
        }

        return new ArrayList<>();
    }

    /**
     * The dialog asks for its custom content by tag. Folder name, to-do and rename each get a text
     * field whose positive button is enabled only for text that is non-empty after trimming; for
     * example, "   " disables it. Other tags get null.
     */
    @Override
    public View getView(final AlertDialog alertDialog) {
        String id = alertDialog.getTag();
        if (DLG_TAG_CREATE_FOLDER.equals(id)) {
            View view2 = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_folder,
                null);
            EditText editText2 = (EditText) view2.findViewById(R.id.editText);
            editText2.setHint(R.string.Enter_Folder_Name);
            // Checks the trimmed text on every change, so a name made only of spaces can never be
            // confirmed.
            editText2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null && s.toString().trim().length() > 0) {
                        alertDialog.setPositiveButtonEnabled(true);
                    } else {
                        alertDialog.setPositiveButtonEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return view2;
        } else if (DLG_TAG_CREATE_TODO.equals(id)) {
            View view1 = getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_with_auto_mention_edit, null);
            final AutoMentionedTextView mentionEditText = (AutoMentionedTextView) view1.findViewById(R.id.editText);
            mentionEditText.setAdapter(mentionAdapter);
            mentionEditText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onMention(CharSequence keyword) {
                    if (mentionAdapter != null) {
                        mentionAdapter.updateFilter(keyword.toString());
                    }
                }
            });
            mentionEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String todo = s.toString();
                    if (todo.trim().length() > 0) {
                        alertDialog.setPositiveButtonEnabled(true);
                    } else {
                        alertDialog.setPositiveButtonEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return view1;
        } else if (DLG_TAG_RENAME_FILE.equals(id)) {
            View view11 = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_folder,
                null);
            EditText editText12 = (EditText) view11.findViewById(R.id.editText);
            // The rename field is kept to a single line and then filled, so its text watcher runs
            // once for the default text.
            editText12.setSingleLine();
            editText12.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null && s.toString().trim().length() > 0) {
                        alertDialog.setPositiveButtonEnabled(true);
                    } else {
                        alertDialog.setPositiveButtonEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The default text comes from the dialog arguments set by showRenameDialog. Selecting
            // it all lets typing replace it.
            editText12.setText(alertDialog.getArguments()
                .getString("defaultText"));
            editText12.selectAll();
            return view11;
        }
        return null;
    }

    /**
     * All three input dialogs share the editText id, so each branch hides the keyboard of that one
     * field.
     */
    private void hideDialogKeyboard(AlertDialog alertDialog) {

        String id = alertDialog.getTag();
        if (DLG_TAG_CREATE_FOLDER.equals(id)) {
            EditText editText1 = (EditText) alertDialog.getDialog()
                .findViewById(R.id.editText);
            ToastUtil.hideKeyboardForView(getActivity(), editText1);
        } else if (DLG_TAG_RENAME_FILE.equals(id)) {
            EditText editText1 = (EditText) alertDialog.getDialog()
                .findViewById(R.id.editText);
            ToastUtil.hideKeyboardForView(getActivity(), editText1);
        } else if (DLG_TAG_CREATE_TODO.equals(id)) {
            EditText editText1 = (EditText) alertDialog.getDialog()
                .findViewById(R.id.editText);
            ToastUtil.hideKeyboardForView(getActivity(), editText1);
        }
    }

    /**
     * Dismissal can happen without either button, for example through the system back key, so the
     * keyboard is hidden here as well.
     */
    @Override
    public void onDialogDismissed(final AlertDialog alertDialog) {
        hideDialogKeyboard(alertDialog);
    }

    /**
     * Runs the action for whichever dialog was confirmed, chosen by its tag. Each input branch
     * checks the trimmed text again and then hides the keyboard.
     */
    @Override
    public void onClickPositive(final AlertDialog alertDialog) {
        // The base class runs first; each branch below reads this dialog's own arguments and view.
        super.onClickPositive(alertDialog);
        String id = alertDialog.getTag();
        if (DLG_TAG_CREATE_FOLDER.equals(id)) {
            EditText editText = (EditText) alertDialog.getDialog()
                .findViewById(R.id.editText);
            String folderName = editText.getText().toString();
            // Rejects both an empty name and a name made only of spaces before the presenter is
            // asked to create the folder.
            if (!TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(folderName.trim())) {
                if (this.presenter != null) {
                    this.presenter.createFolder(folderName);
                }
            }
            ToastUtil.hideKeyboardForView(getActivity(), editText);

        } else if (DLG_TAG_CREATE_TODO.equals(id)) {
            EditText editText = (EditText) alertDialog.getDialog()
                .findViewById(R.id.editText);
            String todo = editText.getText().toString();
            if (todo.trim().length() > 0) {
                if (this.presenter != null) {
                    // Mentions are parsed from the text against the members currently in the
                    // mention adapter. Once the task exists, the entity stored in the dialog
                    // arguments is rebuilt and attached to it.
                    presenter.createTask(todo, MemberListHelper.parseMentions(todo, mentionAdapter.getMembers()),
                        new Callback<Task>() {
                            @Override
                            public void onCompleted(Task todoItem) {
                                ToastUtil.showToast(getActivity(), R.string.New_To_Do_added);
                                if (presenter != null && todoItem != null) {
                                    // The VO class picks the entity type: a SignatureVO becomes a
                                    // BoardFile and a ChannelVO becomes a Page2. Each gets its
                                    // entity id from the VO title and its object id from the VO.
                                    Object pvo = Parcels.unwrap(alertDialog.getArguments()
                                            .getParcelable("entity"));
                                    if (pvo instanceof SignatureVO) {
                                        List<EntityBase> boardFiles = new ArrayList<>();
                                        EntityBase file = new BoardFile();
                                        IdTitlePair vo = (IdTitlePair) pvo;
                                        file.setEntityId(vo.getTitle());
                                        file.setObjectId(vo.getObjectId());
                                        boardFiles.add(file);
                                        presenter.attachToTodo(todoItem, boardFiles);
                                    } else if (pvo instanceof ChannelVO) {
                                        List<EntityBase> entities = new ArrayList<>();
                                        EntityBase page = new Page2();
                                        IdTitlePair vo = (ChannelVO) pvo;
                                        page.setEntityId(vo.getTitle());
                                        page.setObjectId(vo.getObjectId());
                                        entities.add(page);
                                        presenter.attachToTodo(todoItem, entities);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "addTodoItem(), errorCode={}, message={}", errorCode, errorMsg);
                            }
                        });
                }
            }
            ToastUtil.hideKeyboardForView(getActivity(), editText);

        } else if (DLG_TAG_DELETE_FILE.equals(id)) {
            if (this.presenter != null) {

                // "entity" comes from the single-item confirmDelete and "files" from the
                // multi-select showDeleteConfirm. A selected flag means a signature file, and one
                // with status 30 is refused with the generic error instead of being deleted.
                if (alertDialog.getArguments().containsKey("entity")) {
                    Object obj = Parcels.unwrap(alertDialog.getArguments()
                        .getParcelable("entity"));
                    if (obj instanceof SignatureVO) {
                        SignatureVO signatureVO = (SignatureVO) obj;
                        if (signatureVO.isSelected()) {
                            if (signatureVO.toSignatureFile().getStatus() == 30) {
                                showUnknownError();
                                return;
                            }
                            presenter.deleteFiles(Arrays.asList(new BoardFile[]{signatureVO.toSignatureFile()}));
                        } else {
                            presenter.deleteFiles(Arrays.asList(new BoardFile[]{signatureVO.toBoardFile()}));
                        }
                    } else if (obj instanceof FileVO) {
                        Folder3 folder = new Folder3();
                        FileVO vo = (FileVO) obj;
                        folder.setEntityId(vo.getTitle());
                        folder.setObjectId(vo.getObjectId());
                        presenter.deleteFolder(folder);
                    }
                } else if (alertDialog.getArguments().containsKey("files")) {
                    Object obj = Parcels.unwrap(alertDialog.getArguments()
                        .getParcelable("files"));
                    if (obj instanceof ArrayList) {
                        ArrayList<SignatureVO> signatureVOs = (ArrayList<SignatureVO>) obj;
                        List<BoardFile> boardFiles = new ArrayList<>();
                        for (SignatureVO signatureVO : signatureVOs) {
                            if (signatureVO.isSelected()) {
                                boardFiles.add(signatureVO.toSignatureFile());
                            } else {
                                boardFiles.add(signatureVO.toBoardFile());
                            }
                        }
                        presenter.deleteFiles(boardFiles);
                    }
                    // Only the multi-select path leaves selection mode, since the single-item path
                    // was never in it.
                    exitSelectMode();
                }
            }
        } else if (DLG_TAG_RENAME_FILE.equals(id)) {
            EditText editText4 = (EditText) alertDialog.getDialog()
                .findViewById(R.id.editText);
            // A blank new name is ignored. A signature file with status 30 is refused as in the
            // delete branch, files go to renameFile, and folders are rebuilt from the FileVO and
            // sent to renameFolder.
            String text4 = editText4.getText().toString();
            if (text4.trim().length() > 0) {
                if (this.presenter != null) {
                    Object vo = Parcels.unwrap(alertDialog.getArguments()
                        .getParcelable("entity"));
                    if (vo instanceof SignatureVO) {
                        SignatureVO signatureVO = (SignatureVO) vo;
                        if (signatureVO.isSelected()) {
                            if (signatureVO.toSignatureFile().getStatus() == 30) {
                                showUnknownError();
                                return;
                            }
                            presenter.renameFile(
                                (BoardFile) signatureVO.toSignatureFile(),
                                text4);
                        } else {
                            presenter.renameFile(signatureVO.toBoardFile(),
                                text4);
                        }
                    } else if (vo instanceof FileVO) {
                        FileVO fileVO = (FileVO) vo;
                        Folder3 folder = new Folder3();
                        folder.setEntityId(fileVO.getTitle());
                        folder.setObjectId(fileVO.getObjectId());
                        presenter.renameFolder(folder, text4);
                    }
                }
            }
            ToastUtil.hideKeyboardForView(getActivity(), editText4);
        } else if (DLG_TAG_CANCEL_UPLOAD.equals(id)) {
            // Rebuilds a BoardFile holding only the object id and entity id saved by
            // showCancelUploadConfirm, which is all cancelUpload receives.
            if (this.presenter != null) {
                Bundle bundle = alertDialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BoardFile resource = new BoardFile();
                resource.setObjectId(objectId);
                resource.setEntityId(itemId);
                presenter.cancelUpload(resource);
            }
        }

    }

    /**
     * The base class handles the button first, then the keyboard of an input dialog is hidden.
     */
    @Override
    public void onClickNegative(AlertDialog alertDialog) {
        super.onClickNegative(alertDialog);

        hideDialogKeyboard(alertDialog);
    }

    /**
     * The signature folder always gets the list layout with the toggle disabled, without touching
     * the stored preference. For example, a user in grid mode who enters the signature folder sees
     * a list, and on leaving it mLastViewMode (still 1) brings the grid back.
     */
    @Override
    public void updateViewModeForFolder(Folder3 folder) {
        if (folder != null && folder.isSignatureFolder()) {
            switchToListView(false);
            filesAdapter.setViewModeEnabled(false);
        } else {
            if (mLastViewMode == 1) {
                switchToGridView(false);
            } else {
                switchToListView(false);
            }
            filesAdapter.setViewModeEnabled(true);
        }
    }

    /**
     * The type argument is used as the adapter position. Any tap closes the import panel first. A
     * sortable item opens the create-folder dialog, a local item opens as a folder, and anything
     * else opens as a file.
     */
    @Override
    public void onItemClick(View view, int type, long childId) {
        if (filesAdapter == null) {
            return;
        }
        FileItem fileItem = filesAdapter.getItem(type);
        if (fileItem == null) {
            return;
        }

        // Runs before the item action so a tap on the list always closes the import panel.
        resetPanels();
        if (fileItem.isSortable()) {
            showCreateFolderDialog();
        } else if (fileItem.isLocal()) {
            onFolderItemClick(fileItem);
        } else {
            openItem(fileItem);
        }
    }

    /**
     * The item may be null for an unknown position; showItemMenu checks for that. With a 2FA
     * listener, the menu appears only after a true result.
     */
    @Override
    public void onItemLongClick(View view, int type, long childId) {
        if (filesAdapter == null) {
            return;
        }
        final FileItem fileItem = filesAdapter.getItem(type);
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(view,
                    new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", result);
                            if (result) {
                                showItemMenu(fileItem);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        }
                    });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showItemMenu(fileItem);
        }
    }

    /**
     * Shows a dialog to create new folder.
     */
    public void showCreateFolderDialog() {
        // Refused during multi-selection. The name is typed into the view getView builds for
        // DLG_TAG_CREATE_FOLDER and read back in onClickPositive.
        if (filesAdapter != null && filesAdapter.isSelectionMode()) {
            Log.w(TAG, "showCreateFolderDialog: disabled for multi selection mode");
            return;
        }

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(
            BinderSdkController.getString(R.string.Folder_Name));
        builder.setAlertDialogListener(this);
        builder.setPositiveButton(
            BinderSdkController.getString(R.string.Done), this);
        builder.setNegativeButton(
            BinderSdkController.getString(R.string.Cancel), this);
        builder.setCancelable(false);
        builder.setPageEventListener(this);
        super.showDialog(builder.create(), DLG_TAG_CREATE_FOLDER);
    }

    /**
     * Starts declining a signature file: the item at the position must hold a SignatureFile, or
     * the cast fails. The arguments are copied, the file and a TaskVO carrying the binder are
     * added, and DeclineReasonFragment opens for a result with request code 125, which
     * onActivityResult handles.
     */
    @Override
    public void onIdle(int childPosition) {
        if (!AppUiUtils.isContextValid(getContext())) {
            return;
        }
        if (filesAdapter == null) {
            return;
        }
        FileItem item = filesAdapter.getItem(childPosition);
        if (item == null) {
            return;
        }

        // The file is stored in a field because the decline finishes later in onActivityResult,
        // which has no other way to know which file was chosen.
        selectedSignFile = (SignatureFile) item.getItem();
        signerName = NameUtils.getDisplayName(selectedSignFile.getCreator());
        Bundle bundle = new Bundle(getArguments());
        bundle.putParcelable("KEY_SIGN_FILE",
            selectedSignFile);
        TaskVO requester = new TaskVO();
        requester.setBinder(binder);
        bundle.putParcelable("BinderObjectVO",
            Parcels.wrap(requester));
        // This fragment is the result target, so the reason comes back through onActivityResult.
        ToastUtil.showFragmentForResult(getActivity(), this,
            125, NavigationHelper.createTransition(8),
            DeclineReasonFragment.class.getName(), bundle);
    }

    /**
     * Opens the initials screen for the signature file at this position. It passes only the
     * binder, wrapped as a TaskVO, and the file's object id and id.
     */
    @Override
    public void onScrolled(int childPosition) {
        if (!AppUiUtils.isContextValid(getContext())) {
            return;
        }
        if (filesAdapter == null) {
            return;
        }
        FileItem item = filesAdapter.getItem(childPosition);
        if (item == null) {
            return;
        }

        selectedSignFile = (SignatureFile) item.getItem();
        final TaskVO requester = new TaskVO();
        requester.setBinder(binder);
        final IdTitlePair fileVO = new SignatureVO();
        fileVO.setObjectId(selectedSignFile.getObjectId());
        fileVO.setTitle(selectedSignFile.getId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("BinderObjectVO",
            Parcels.wrap(requester));
        bundle.putParcelable("BinderFileVO",
            Parcels.wrap(fileVO));
        // Started with the application context rather than this fragment's activity.
        ToastUtil.startActivityWithFragment(BinderSdkController.getAppContext(), MXSignActivity.class,
            SignatureInitialsFragment.class.getName(), bundle);
    }

    /**
     * Only signable items open. A signature file goes to the signature viewer and records its
     * creator's name for later alerts, and a plain BoardFile goes to the file viewer with the
     * current sort type and order.
     */
    private void openItem(FileItem fileItem) {
        if (fileItem == null) {
            return;
        }

        // open the signature file or the file
        if (fileItem.isSignable()) {
            EntityBase entity = fileItem.getItem();
            if (fileItem.isSignatureFile()) {
                signerName = NameUtils.getDisplayName(((SignatureFile) fileItem.getItem()).getCreator());
                NavigationHelper.openSignatureFile(getActivity(), binder, (SignatureFile) fileItem.getItem(), false);
            } else {
                if (entity instanceof BoardFile) {
                    BoardFile file = (BoardFile) entity;
                    NavigationHelper.openFile(getActivity(), binder, file,
                        mSortType, mOrdering);
                }
            }
        }
    }

    /**
     * False without a presenter or when the binder is not editable. In a managed binder,
     * canManageFiles decides for every file; otherwise only files created by the current user
     * pass. For example, a colleague's file in an ordinary editable binder is not editable, so the
     * delete button stays disabled.
     */
    private boolean canEditFile(BoardFile file) {
        if (presenter == null) {
            return false;
        }
        if (!presenter.isEditable()) {
            return false;
        }
        if (presenter.isManagedBinder()) {
            return presenter.canManageFiles();
        } else {
            // otherwise only the owned files can be edited.
            BoardMember user = file.getCreator();
            if (user != null && user.isMyself()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the upload progress bar of a file only while its row is on screen. Any layout
     * manager that is not a LinearLayoutManager gives the visible range 0 to 0.
     */
    public void updateUploadProgress(BoardFile file) {
        ProgressBar progressView = null;
        if (recyclerView != null && filesAdapter != null) {
            int position = filesAdapter.indexOfFile(file);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int firstVisible = 0;
            int lastVisible;
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                firstVisible = manager.findFirstVisibleItemPosition();
                lastVisible = manager.findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                LinearLayoutManager manager = (GridLayoutManager) layoutManager;
                firstVisible = manager.findFirstVisibleItemPosition();
                lastVisible = manager.findLastVisibleItemPosition();
            } else {
                lastVisible = 0;
            }
            // Only visible rows have view holders, so rows off screen are skipped and show the
            // current value when they are bound again.
            if (position >= firstVisible && position <= lastVisible) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof FileViewHolder) {
                    progressView = ((FileViewHolder) holder).uploadProgress;
                }
            }
        }
        if (progressView != null) {
            // The bar's tag must wrap this very file instance, so a recycled holder showing
            // another item is left alone. The progress is cast to int, so 42.7 shows as 42.
            EntityBase entity = ((FileItem) progressView.getTag()).getItem();
            if (entity instanceof BoardFile && entity == file) {
                progressView.setProgress((int) file.getUploadProgress());
            }
        }
    }

    /**
     * A tap on a file item asks whether to cancel its upload; taps on any other entity do nothing.
     */
    @Override
    public void onItemTap(View v, int type, long childId) {
        if (filesAdapter == null) {
            return;
        }
        FileItem fileItem = filesAdapter.getItem(type);
        if (fileItem == null) {
            return;
        }
        // click to cancel uploading when sending file
        EntityBase entity = fileItem.getItem();
        if (entity instanceof BoardFile) {
            showCancelUploadConfirm((BoardFile) entity);
        }
    }

    /**
     * The adapter's option control only toggles between list and grid.
     */
    @Override
    public void onItemOptionClick(View v, int type, long childId) {
        toggleViewMode();
    }

    /**
     * Every check change refreshes the counter and the action buttons.
     */
    @Override
    public void onItemCheckChanged(View v, int type, long childId, boolean isChecked) {
        updateSelectionActions();
    }

    /**
     * Folders cannot be opened during multi-selection, which keeps the selection within one
     * folder.
     */
    private void onFolderItemClick(FileItem fileItem) {
        if (filesAdapter != null && filesAdapter.isSelectionMode()) {
            Log.w(TAG, "onFolderItemClick: disabled for multi selection mode");
            return;
        }

        if (fileItem != null) {
            openFolder((Folder3) fileItem.getItem());
        }
    }


    @Override
    public void onError(final int type, final String text) {

    }

    @Override
    public <T> void onShareError(T t, int errorCode, String message) {

    }

    /**
     * The add button is refreshed only while the import panel is hidden, so it cannot reappear
     * over an open panel. Whether items can be selected follows the binder's editability.
     */
    @Override
    public void onBinderUpdated() {
        // Expects the views from onViewCreated, since both are used without a check.
        if (addPageContainer.getVisibility() == View.GONE) {
            addFileButton.setVisibility(canAddFile() ? View.VISIBLE : View.GONE);
        }
        if (filesAdapter != null) {
            boolean editable = presenter != null && presenter.isEditable();
            filesAdapter.setSelectable(editable);
            filesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter takes the folders and files together with the paging values isFirstLoad, hasMore
     * and sequence.
     */
    @Override
    public void onDataLoaded(List<Folder3> folders, List<BoardFile> files, boolean isFirstLoad,
            boolean hasMore, long sequence) {
        if (filesAdapter != null) {
            boolean editable = presenter != null && presenter.isEditable();
            filesAdapter.setSelectable(editable);
            filesAdapter.setItems(folders, files, isFirstLoad, hasMore, sequence);
            boolean selectDisabled = presenter != null && presenter.isSelectionDisabled();
            // Decided from this batch alone: the button is hidden when selection is disabled or
            // when files is null or empty. For example, a folder holding only subfolders shows no
            // select button.
            selectButton.setVisibility(selectDisabled || files == null || files.size() == 0
                ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Uses signerName from the last signature file opened or declined. The alert's action does
     * nothing.
     */
    @Override
    public void onSignFileDeleted() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, signerName),
                R.string.OK, new MXAlertDialog.ActionCallback() {
                    @Override
                    public void onAction() {
                    }
                });
    }

    /**
     * Tells the user a folder holding files cannot be deleted; the alert's OK does nothing.
     */
    @Override
    public void onFolderNotEmpty() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.You_cannot_delete_this_folder_as_it_contains_files_in_it),
            R.string.OK, new MXAlertDialog.ActionCallback() {
                @Override
                public void onAction() {

                }
            });
    }

    /**
     * Every ActionEvent on the default EventBus reloads the fragment for the event's binder, even
     * the same one. A CREATE_FOLDER event with a non-empty title then creates that folder through
     * the new presenter.
     */
    @Subscribe
    public void processEvents(final ActionEvent presentKEvent) {

        // reload binder
        reloadBinder(presentKEvent.getEntity());

        if (presentKEvent.getEvent() == ActionEvent.EventType.CREATE_FOLDER
                && presenter != null && !TextUtils.isEmpty(presentKEvent.getTitle())) {
            presenter.createFolder(presentKEvent.getTitle());
        }
    }

    /**
     * Both member lists and the bot list feed the same mention adapter, which the to-do dialog
     * uses.
     */
    @Override
    public void onBinderMembersLoaded(List<BoardMember> boardMembers) {
        MemberListHelper.setBinderMembers(mentionAdapter, boardMembers);
    }

    @Override
    public void onBoardMembersLoaded(List<BoardMember> boardMembers) {
        MemberListHelper.setBoardMembers(mentionAdapter, boardMembers);
    }

    @Override
    public void showBots(List<Bot> bots) {
        MemberListHelper.updateBots(mentionAdapter, bots);
    }

    @Override
    public void onMoveFailed() {
        ToastUtil.showMessage(BinderSdkController.getAppContext(), R.string.Failed_to_move);
    }

    /**
     * The host move listener, when present, gets the destination binder wrapped in a ChatImpl.
     */
    @Override
    public void onMoveSuccess(UserBinder destBinder) {
        ToastUtil.showMessage(BinderSdkController.getAppContext(), R.string.Move_successfully);
        if (selectMode) {
            exitSelectMode();
        }

        if (chatController != null && chatController.getMoveFileEventListener() != null) {
            chatController.getMoveFileEventListener().onEvent(new ChatImpl(destBinder));
        }
    }

    @Override
    public void onCopyFailed() {
        ToastUtil.showMessage(BinderSdkController.getAppContext(), R.string.Failed_to_copy);
    }

    /**
     * Selection mode is left before any navigation. Nothing more happens when the destination is
     * the current binder.
     */
    @Override
    public void onCopySuccess(UserBinder destBoard) {
        ToastUtil.showMessage(BinderSdkController.getAppContext(), R.string.Copied_Successfully);
        if (selectMode) {
            exitSelectMode();
        }

        // getCurrentBoard is null when the fragment was given only "binder_id". A host copy
        // listener is preferred; otherwise the conversation navigator opens the destination
        // binder, and only when the jump-after-copy flag is on.
        if (!ConversationUtils.isSameConversation(destBoard, getCurrentBoard())) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(destBoard));
            } else if (conversationNavigator != null
                    && FlagManager.getInstance().isEnabled(
                            R.bool.enable_jump_after_copy_resource))
                conversationNavigator.openTargetBinder(destBoard);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 125 is the one used to start DeclineReasonFragment in onIdle (decline);
        // selectedSignFile was set just before that fragment was shown.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            // The reason comes from the "KEY_DECLINE_REASON" extra. Other request codes and
            // results that are not OK are ignored.
            String reason = data.getStringExtra("KEY_DECLINE_REASON");
            if (presenter != null) {
                presenter.declineSignFile(selectedSignFile, reason);
            }
        }
    }
}
