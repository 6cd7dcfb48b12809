/*
 * Lets the user browse a binder's folders and pick one as the target of a copy, move or save, then
 * finishes the host activity with a result. onCreate reads the arguments, builds the presenter
 * bound to a binder carrying only the board id, and creates the adapter. onViewCreated wires the
 * buttons and the list and only then attaches the presenter, which pushes folder and file lists
 * back through showContents and showSubFolders. Folder taps and the back text both go through
 * onFolderSelected, which records the current folder and asks the presenter to load it. The
 * create-folder dialog is matched across its callbacks by the tag create_folder_dlg.
 */
package com.belrazo.binder.selectfiles;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.fileselect.FileItemAdapter;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration2;
import com.belrazo.common.framework.R;

import java.util.List;

import org.parceler.Parcels;

public class SelectFilesFragment extends PresenterFragment<SelectFilesPresenter>
        implements SelectFilesView, ActionBarProvider, View.OnClickListener, FileItemAdapter.ItemListener, DividerItemDecoration2.DividerFilter, AlertDialog.AlertDialogListener {

    public static final String TAG = SelectFilesFragment.class.getName();

    // UI
    private RecyclerView recyclerView;
    /**
     * Created in onCreate whether or not a presenter is built.
     */
    private SelectFilesAdapter adapter;
    private Button createFolderButton;
    private Button actionButton;
    /**
     * The folder currently shown, or null at the top level. It is set only when a presenter
     * exists, and the back button uses it to step up one level.
     */
    private Folder3 selectedFolder = null;

    private TextView emptyView;

    /**
     * Shows or hides the action bar's left back text, and does nothing when the host is not an
     * MXStackActivity.
     */
    private void setProgressShown(boolean shown) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MXStackActivity) {
            if (!shown) {
                ((MXStackActivity) activity).getActionBarView().hideLeftText();
            } else {
                ((MXStackActivity) activity).getActionBarView().showLeftText();
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
        }

    };

    /**
     * Returns null when the fragment has no arguments, and onViewCreated then hides the action
     * button.
     */
    private String getActionType() {
        if (super.getArguments() == null)
            return null;
        else
            return super.getArguments().getString("action_type");
    }

    /**
     * Unwraps a new UserBinder from the arguments on each call, or returns null when no
     * UserBinderVO was stored.
     */
    private UserBinder getUserBinder() {
        BinderVO userBinderVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (userBinderVo != null) {
            return userBinderVo.toBinder();
        }
        return null;
    }

    private boolean jumpToSelectFolder = false;

    public SelectFilesFragment() {
        new Handler();
    }

    @Override
    public boolean shouldDrawDivider(RecyclerView parent, int itemPosition, long itemId) {
        // Returning false for every row means the divider decoration added in onViewCreated draws
        // nothing.
        return false;
    }

    @Override
    public void onItemCheckChanged(View itemView, int pos, long id, boolean isChecked) {
    }

    @Override
    public void onItemLongClick(View itemView, int pos, long id) {
    }

    @Override
    public void onItemTap(View itemView, int pos, long id) {
    }

    @Override
    public void onItemOptionClick(View sender, int position, long id) {
    }

    /**
     * Non-cancelable, so the dialog ends only through its buttons. This fragment supplies its
     * content through getView and handles both buttons.
     */
    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setListener(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setCancelable(false);

        showDialog(builder.build(), "create_folder_dlg");
    }

    /*
    * Opens the clicked folder
    */
    private void selectItem(FileItem item) {
        if (item != null) {
            // Local rows are expected to wrap a Folder3; any other payload fails this cast with
            // ClassCastException.
            onFolderSelected((Folder3) item.getItem());
        }
    }

    private void hideKeyboardForDialog(AlertDialog dialog) {
        // Only the create-folder dialog has the edit field whose keyboard needs hiding.
        if ("create_folder_dlg".equals(dialog.getTag())) {
            EditText folderNameText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            ViewUtils.hideKeyboardForView(getActivity(), folderNameText);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean setStatusBar) {
        return new ActionBarConfig() {

            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select_Folder);
                actionBarView.setLeftBackTitle(R.string.Back);
                // In jump mode the screen opens at the top level, so the back text stays hidden
                // until onFolderSelected enters a folder.
                if (jumpToSelectFolder) {
                    actionBarView.hideLeftText();
                }
                actionBarView.setRightBoldText(R.string.Cancel);
            }
        };
    }

    @Override
    public View getView(AlertDialog dialog) {
        if ("create_folder_dlg".equals(dialog.getTag())) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_create_folder, null);
            EditText folderNameText = (EditText) dialogView.findViewById(R.id.editText);
            folderNameText.setHint(R.string.Enter_Folder_Name);
            // Passes true to dialog.setProgressShown only while the trimmed text is non-empty; for
            // example, a name of three spaces passes false.
            folderNameText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s == null || s.toString().trim().length() <= 0) {
                        dialog.setProgressShown(false);
                    } else {
                        dialog.setProgressShown(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            return dialogView;
        } else
            return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            // Inside a folder, back steps to its parent. If getParentFolder returns null,
            // selectedFolder becomes null and the next back press leaves. At the top level, jump
            // mode finishes the stack activity instead of popping it.
            if (selectedFolder != null) {
                onFolderSelected(selectedFolder.getParentFolder());
            } else {
                if (!jumpToSelectFolder)
                    ViewUtils.popActivity(getActivity());
                else
                    ViewUtils.finishStackActivity(getActivity());
            }
        } else if (id == R.id.btn_action) {
            if (presenter != null) {
                // The presenter gets the selection before the activity finishes, and RESULT_OK is
                // set even when no presenter was created.
                presenter.confirmSelection(getUserBinder(), super.getArguments());
            }
            ViewUtils.setResultAndFinish(getActivity(), FragmentActivity.RESULT_OK, null);
        } else if (id == R.id.btn_create_new_folder) {
            showCreateFolderDialog();
        } else if (id == R.id.btn_right_text) {
            // The right text is Cancel, so it finishes with RESULT_CANCELED.
            ViewUtils.setResultAndFinish(getActivity(), FragmentActivity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onClickNegative(final AlertDialog dialog) {
        super.onClickNegative(dialog);
        // Hides the keyboard after the base class handles the button, looking the edit field up
        // again from the dialog by id.
        hideKeyboardForDialog(dialog);
    }

    @Override
    public void onClickPositive(final AlertDialog dialog) {
        if ("create_folder_dlg".equals(dialog.getTag())) {
            EditText folderNameText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String folderName = folderNameText.getText().toString();
            // An empty name skips creation, but the keyboard is hidden either way.
            if (!TextUtils.isEmpty(folderName) && presenter != null) {
                presenter.createFolder(folderName);
            }
            ViewUtils.hideKeyboardForView(getActivity(), folderNameText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.getArguments() != null) {
            // Defaults to false when absent, which keeps the normal pop-back behaviour.
            jumpToSelectFolder = super.getArguments().getBoolean("arg_jump_to_select_folder_fragment", false);
            BinderVO userBinderVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            // The presenter is created only when a binder was passed. Without one, presenter stays
            // null and every presenter call below is skipped.
            if (userBinderVo != null) {
                UserBinder userBinder = userBinderVo.toBinder();
                // Empty binder that only carries the board id
                Binder2 binder = new Binder2();
                binder.setObjectId(userBinder.getBoardId());
                // The lazy_unload_board flag, false by default, goes straight to the presenter.
                presenter = new SelectFilesPresenterImpl(super.getArguments().getBoolean("lazy_unload_board", false));
                presenter.bindModel(binder);
            }
        }

        // Built regardless of the arguments, so the list can be attached in onViewCreated even
        // without a presenter.
        adapter = new SelectFilesAdapter(this);
        adapter.registerAdapterDataObserver(adapterObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Balances the registration done in onCreate.
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        // Hidden here and never shown again by this class.
        emptyView.setVisibility(View.GONE);

        createFolderButton = (Button) view.findViewById(R.id.btn_create_new_folder);
        createFolderButton.setOnClickListener(this);
        actionButton = (Button) view.findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        String actionType = getActionType();
        // The button's tag carries the action type. An absent or unrecognised type hides the
        // button, leaving only create-folder, back and cancel.
        if ("action_copy".equals(actionType)
                || "action_copy_pages".equals(actionType)
                || "action_copy_feed_resource".equals(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Copy_here);
        } else if ("action_move_files".equals(actionType)) {
            actionButton.setTag("action_move_files");
            actionButton.setText(R.string.Move_here);
        } else if ("action_move_pages".equals(actionType)) {
            actionButton.setTag("action_move_pages");
            actionButton.setText(R.string.Move_here);
        } else if ("action_save".equals(actionType)
                || "action_snap_screen".equals(actionType)
                || "action_snap_page".equals(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Save);
        } else {
            actionButton.setVisibility(View.GONE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(getActivity(), null);
        dividerItemDecoration.setFilter(this);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(layoutManager);
        // Selection mode is turned off before the adapter is attached, so rows first bind with it
        // off.
        adapter.setSelectable(false);
        recyclerView.setAdapter(adapter);

        // Works only if the presenter has been created successfully
        if (presenter != null) {
            // Attaching last puts the adapter and buttons in place before the presenter can call
            // showContents, which uses the buttons without null checks.
            presenter.attachView(this);
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        FileItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Only local rows open a folder; all other rows ignore the tap.
        if (item.isLocal()) {
            selectItem(item);
        }

    }

    public void onFolderSelected(Folder3 folder) {
        if (presenter != null) {
            // selectedFolder changes only when a presenter can load the folder, so it matches what
            // is displayed.
            selectedFolder = folder;
            presenter.selectFolder(folder);
        }

        // In jump mode the back text appears inside a folder and disappears at the top level
        // (null), matching getActionBarConfig.
        if (jumpToSelectFolder) {
            if (folder != null) {
                setProgressShown(true);
            } else {
                setProgressShown(false);
            }
        }
    }

    @Override
    public void showSubFolders(List<Folder3> folders) {
        if (folders != null && adapter != null) {
            // Appends without clearing, sorting and refreshing the whole list after each folder,
            // so n folders cause n sorts and n notifications. Null entries are skipped.
            for (Folder3 folder : folders) {
                if (folder == null)
                    continue;
                adapter.addFolder(folder);
                adapter.sortItems();
            }
        }
    }

    @Override
    public void showContents(List<Folder3> subFolders, List<BoardFile> files) {
        // The buttons are used without a null check, so this must run after onViewCreated;
        // attachView is called only at its end.
        createFolderButton.setEnabled(true);
        actionButton.setEnabled(true);
        if (adapter != null) {
            // Rebuilds from scratch: the headers come back because the cleared list no longer
            // holds them, and one sortItems call both orders and notifies.
            adapter.clearItems();
            if (subFolders != null) {
                for (Folder3 folder : subFolders) {
                    adapter.addFolder(folder);
                }
            }
            if (files != null) {
                for (BoardFile file : files) {
                    adapter.addFile(file);
                }
            }
            adapter.sortItems();
        }
    }

    /**
     * No-op, like the callbacks below it: folder moves, loads, idle and scroll events change
     * nothing on this screen.
     */
    @Override
    public void showFolder(Folder3 folder) {
    }

    @Override
    public void onFolderChanged(Folder3 movedFolder, Folder3 destFolder) {
    }

    @Override
    public void onFolderLoaded(Folder3 newFolder) {
    }

    @Override
    public void onIdle(int itemCount) {
    }

    @Override
    public void onScrolled(int itemCount) {
    }

}
