/*
 * Screen for reordering and deleting a file's pages and saving the result as a new file under a
 * chosen name. `onCreate` reads the file from the arguments, keeps its original page list and
 * binds a `RearrangePresenter` to it. `onViewCreated` sets up a two-column grid and then attaches
 * itself to the presenter, which calls back into `setListItems` to build the adapter in edit mode.
 * Pressing Finish with a changed order opens a rename dialog. The dialog's Save button checks the
 * name through the presenter, then either saves or opens the dialog again. Toggle callbacks and an
 * adapter observer keep the selected-count label and the delete button up to date.
 */
package com.belrazo.binder.rearrange;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;
import com.wonshinhyo.dragrecyclerview.DragRecyclerView;
import com.wonshinhyo.dragrecyclerview.g_2;

import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.parceler.Parcels;

public class RearrangeFileFragment extends PresenterFragment<RearrangePresenter> implements
        RearrangeView, ActionBarProvider, RearrangeAdapter.OnItemActionListener, View.OnClickListener {
    private static final String TAG = "RearrangeFileFragment";

    private BoardFile file;
    private List<Page2> originalPages;
    private RearrangeAdapter adapter;
    private DragRecyclerView recyclerView;
    private ActionBarView actionBar;
    private TextView selectedCountView;
    private ImageView deleteButton;

    /**
     * Keeps the action bar view in `actionBar` so that `updateSelectionCount` can later enable or
     * disable the right-hand text.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean showMainToolbar) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBar = actionBarView;
                actionBarView.setTitle(R.string.rearrange_pages);
                actionBarView.setLeftText(R.string.Cancel);
                actionBarView.setRightText(R.string.Finish);
            }
        };
    }

    /**
     * Returns false when there is no adapter, the current list is null or empty, or no original
     * list was kept. Different sizes count as a change; for example, 5 original pages against 3
     * now gives true. With equal sizes, `List.equals` compares element by element in order, so
     * swapping the first two pages gives true.
     */
    private boolean hasPageOrderChanged() {
        boolean changed = false;
        if (adapter != null) {
            List<Page2> pages = adapter.c();
            if (pages != null && pages.size() > 0 && originalPages != null) {
                changed = originalPages.size() == pages.size();
                if (changed) {
                    changed = !originalPages.equals(pages);
                } else {
                    changed = true;
                }
            }
        }
        return changed;
    }

    private void deleteSelectedPages() {
        if (adapter != null) {
            adapter.removeSelectedPages();
        }
    }

    @Override
    public void onSaveSucceeded() {
        ToastUtil.showLongToastRes(getContext(), R.string.rearrange_pages_tip);
        ToastUtil.finishStackActivity(getActivity());
    }

    /**
     * Delete is enabled only when at least one page, but not every page, is selected. With 4
     * pages, selecting 2 enables it and selecting all 4 disables it.
     */
    private void updateSaveButton() {
        int selected = 0;
        if (adapter != null) {
            selected = adapter.getSelectedCount();
        }
        boolean enabled = selected > 0 && selected != adapter.getItemCount();
        if (deleteButton != null) {
            deleteButton.setEnabled(enabled);
        }
    }

    /**
     * A deleted source file closes the screen without saving. Otherwise the target name keeps the
     * source file's extension. For example, a display name "report.pdf" with newName "draft" gives
     * "draft.pdf". An empty display name falls back to "draft.pdf".
     */
    private void saveRearrangedFile(final String newName) {
        if (file != null && file.isDeleted()) {
            Log.w(TAG, "performFinish: the original file is deleted!");
            ToastUtil.finishStackActivity(getActivity());
            return;
        } else {
            String fileName = PageUtils.getDisplayName(file);
            if (!TextUtils.isEmpty(fileName)) {
                fileName = String.format("%s.%s", newName, FilenameUtils.getExtension(fileName));
            } else {
                fileName = String.format("%s.pdf", newName);
            }
            // Existence is checked with the full name, but `savePages` receives `newName` without
            // the extension. If the name is free and pages remain, the pages are saved in their
            // current order. A name clash reopens the dialog with a conflict message. Error code
            // 404 reopens the plain rename dialog, and other errors are dropped.
            presenter.checkFileExists(fileName, new Callback<Boolean>() {
                                @Override
                                public void onCompleted(Boolean exists) {
                                    Log.i(TAG, "checkFileExists: {}", exists);
                                    if (adapter != null && !exists) {
                                        List<Page2> pages = adapter.c();
                                        if (pages != null && pages.size() > 0) {
                                            presenter.savePages(pages, newName);
                                        } else {
                                            Log.w(TAG, "performFinish: cannot create a file with empty pages!");
                                        }
                                    } else if (exists) {
                                        showRenameDialog(newName, true);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    if (errorCode == 404) {
                                        showRenameDialog(null, false);
                                    }
                                }
                            }
            );
        }
    }

    /**
     * Shows the count followed by the localized SELECTED text, for example "3 Selected". Finish
     * stays enabled while the adapter holds any pages, whatever the selection.
     */
    private void updateSelectionCount() {
        int count = 0;
        if (adapter != null) {
            count = adapter.getSelectedCount();
        }
        if (selectedCountView != null) {
            selectedCountView.setText(String.format("%d %s", count, BinderSdkController.getLocalizedString(R.string.SELECTED)));
        }
        if (actionBar != null) {
            actionBar.setRightTextEnabled(adapter != null && adapter.getItemCount() > 0);
        }
    }

    /**
     * The dialog's arguments carry three things: the file wrapped in a `SignatureVO`, with
     * selected set when the file is a `SignatureFile`; the prefilled text; and the extension.
     * After a name clash the prefilled text is the rejected name. Otherwise it is the current
     * display name without its extension. This fragment handles both buttons and provides the
     * dialog body through `getView`.
     */
    private void showRenameDialog(String newName, boolean conflict) {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setPositiveButton(R.string.Save, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle bundle = new Bundle();
        if (file != null) {
            SignatureVO vo = new SignatureVO();
            vo.setBoardFile(file);
            vo.setSelected(file instanceof SignatureFile);
            bundle.putParcelable("entity", Parcels.wrap(vo));
        }
        String fileName = PageUtils.getDisplayName(file);
        if (conflict) {
            if (!TextUtils.isEmpty(newName)) {
                String tip = BinderSdkController.getFormattedString(R.string.file_name_conflict, new Object[]{newName});
                builder.setMessage(tip);
            }
            bundle.putString("defaultText", newName);
        } else {
            builder.setMessage(R.string.rearrange_rename_dlg_content);
            bundle.putString("defaultText", FileUtils.stripExtension(fileName));
        }
        bundle.putString("extension", FilenameUtils.getExtension(fileName));
        builder.setArguments(bundle);
        builder.setViewProvider(this);
        builder.setTitle(R.string.rearrange_rename_dlg_title);
        AlertDialog dialog = builder.create();
        super.showDialog(dialog, "rename_dlg");
    }

    @Override
    public View getView(AlertDialog dialog) {
        if ("rename_dlg".equals(dialog.getTag())) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText text = view.findViewById(R.id.editText);
            text.setSingleLine();
            Bundle bundle = dialog.getArguments();
            if (bundle != null) {
                String defaultText = bundle.getString("defaultText", "");
                text.setText(defaultText);
            }
            text.selectAll();
            return view;
        }
        return null;
    }

    /**
     * Left text cancels and closes the screen. Right text (Finish) closes directly when the page
     * order has not changed, and opens the rename dialog otherwise.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            ToastUtil.finishStackActivity(getActivity());
        } else if (id == R.id.btn_file_delete) {
            deleteSelectedPages();
        } else if (id == R.id.btn_right_text) {
            if (hasPageOrderChanged()) {
                showRenameDialog(null, false);
            } else {
                ToastUtil.finishStackActivity(getActivity());
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialog dialog) {
        if ("rename_dlg".equals(dialog.getTag())) {
            AppUiUtils.hideSoftKeyboard(getContext(), dialog.getDialog().findViewById(R.id.editText));
        }
    }

    /**
     * A name that is empty or only spaces just reopens the dialog. Saving happens only when the
     * "entity" argument unwraps to a `SignatureVO`, which `showRenameDialog` adds only while
     * `file` is non-null. The name is trimmed before saving.
     */
    @Override
    public void onClickPositive(AlertDialog dialog) {
        if ("rename_dlg".equals(dialog.getTag())) {
            final EditText text = dialog.getDialog().findViewById(R.id.editText);
            ToastUtil.hideKeyboardForView(getActivity(), text);
            String newName = text.getText().toString();
            if (TextUtils.isEmpty(newName.trim())) {
                showRenameDialog(null, false);
                return;
            }
            Bundle bundle = dialog.getArguments();
            if (bundle != null) {
                Object vo = Parcels.unwrap(bundle.getParcelable("entity"));
                if (vo instanceof SignatureVO) {
                    EntityBase file1 = new BoardFile();
                    IdTitlePair pair = (SignatureVO) vo;
                    file1.setEntityId(pair.getTitle());
                    file1.setObjectId(pair.getId());
                    saveRearrangedFile(newName.trim());
                }
            }
        }
    }

    /**
     * `isSelected` on the unwrapped VO picks between a `SignatureFile` and a plain `BoardFile`.
     * The method returns null when there are no arguments or no "vo" entry.
     */
    private BoardFile getFileFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        SignatureVO vo = (SignatureVO) Parcels.unwrap(getArguments().getParcelable("vo"));
        if (vo != null) {
            return vo.isSelected() ? vo.toSignatureFile() : vo.toBoardFile();
        }
        return null;
    }

    /**
     * The original page list is read before any edit so that `hasPageOrderChanged` can compare
     * against it. The presenter must exist before `onViewCreated` calls `attachView`.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.file = getFileFromArguments();
        if (file != null) {
            originalPages = file.listPages();
        }
        this.presenter = new RearrangePresenter();
        presenter.bindModel(file);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_rearrange_file, container, false);
        return mRootView;
    }

    /**
     * Lets the presenter clean up, then drops it.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    /**
     * Detaching means presenter callbacks that arrive after the view is gone no longer reach it.
     * The observer is unregistered from the adapter it was added to.
     */
    @Override
    public void onDestroyView() {
        if (this.presenter != null) {
            this.presenter.detachView();
        }
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(this.adapterObserver);
        }
        super.onDestroyView();
    }

    /**
     * `attachView` comes last because it calls `setListItems` straight away, and that needs
     * `recyclerView` to be already set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectedCountView = view.findViewById(R.id.tv_selected_items);
        recyclerView = view.findViewById(R.id.rv_pages);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        deleteButton = view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);

        presenter.attachView(this);
    }

    /**
     * Each call builds a new adapter for the given pages. The observer is registered before the
     * adapter is set on the grid. `setEditMode(true)` turns on selection mode, which routes taps
     * on pages through the selection manager.
     */
    @Override
    public void setListItems(List<Page2> listItems) {
        adapter = new RearrangeAdapter(getContext(), this, listItems);
        adapter.a(new g_2() {
            // After a(from, to), the selection is cleared and every cell is rebound. Selection is
            // kept by position, so without this the old selection would now mark pages at shifted
            // positions.
            @Override
            public void a(int from, int to) {
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void b(int from) {

            }
        });

        adapter.registerAdapterDataObserver(adapterObserver);
        recyclerView.setAdapter(adapter);
        adapter.b(true);
        adapter.a(false);
        adapter.c(false);
        adapter.setEditMode(true);
    }

    @Override
    public void onItemClicked(View view, int position, long id) {

    }

    /**
     * Both the count label and the delete button depend on the selection, so both are refreshed on
     * every toggle.
     */
    @Override
    public void onItemToggled(View view, int position, long id, boolean selected) {
        updateSelectionCount();
        updateSaveButton();
    }

    /**
     * Fires on each `notifyDataSetChanged`: mode switches, page removal and the rebind after
     * a(from, to).
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateSaveButton();
            updateSelectionCount();
        }
    };

}
