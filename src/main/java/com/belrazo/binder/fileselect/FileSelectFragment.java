/*
 * Screen for choosing files inside one binder's folders. onCreate reads the arguments and binds
 * the presenter to a Binder2 built from binder_id. onViewCreated builds the list with a
 * FileListAdapter and only then attaches this view; after that the presenter pushes folder
 * contents through showFoldersAndFiles. Tapping a folder or going back runs openFolder, which
 * resets the selection and asks the presenter for that folder. Checking rows toggles the adapter's
 * selection and shows or hides the Select action, and pressing Select hands the chosen items and
 * arguments to the presenter before the activity finishes.
 */
package com.belrazo.binder.fileselect;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration2;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class FileSelectFragment extends PresenterFragment<FileSelectPresenter> implements
        ActionBarProvider, View.OnClickListener, FileItemAdapter.ItemListener,
        DividerItemDecoration2.DividerFilter, BaseActivity.BackPressHandler, FolderFilesView {

    /**
     * True when this is the top fragment, where the left button shows Cancel at the root and Back
     * inside folders.
     */
    private boolean cancelMode;
    /**
     * Null means the binder's root level.
     */
    private Folder3 currentFolder = null;
    private FileListAdapter adapter;
    private RecyclerView recyclerView;
    private Binder2 binder;
    private ActionBarView actionBar;
    private RequestBuilder<Drawable> thumbnailRequest;

    /**
     * Allowed page types from the arguments; null allows every file, and an empty list allows
     * none.
     */
    private ArrayList<Integer> pageTypeWhiteList;

    private boolean isSingleSelect() {
        return getArguments().getBoolean("single_select", false);
    }

    private boolean isUploadingSelect() {
        return getArguments().getBoolean("uploading_select", false);
    }

    private void confirmSelection() {
        if (adapter != null) {
            List<FileItem> selected = adapter.getSelectedItems();
            presenter.finishWithSelection(selected, getArguments());
            ViewUtils.finishStackActivity(getActivity());
        }
    }

    /**
     * Linear scan of the whitelist, reached only when the whitelist is non-null; a null page is
     * never allowed.
     */
    private boolean isPageTypeAllowed(Page2 page) {
        if (page == null) {
            return false;
        }
        for (Integer t : pageTypeWhiteList) {
            if (t == page.getPageType()) {
                return true;
            }
        }
        return false;
    }

    private boolean isFileAllowed(BoardFile file) {
        if (file == null) {
            return false;
        }
        // A null whitelist skips filtering; otherwise the first page's type decides, so a file
        // with no first page is dropped.
        return pageTypeWhiteList == null || isPageTypeAllowed(file.getFirstPage());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTopFragment) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                // Recorded here because openFolder later swaps the left button only for the top
                // fragment.
                cancelMode = isTopFragment;
                actionBar = actionBarView;
                actionBarView.setTitle(R.string.Select_Files);
                if (isTopFragment) {
                    // onClick reads these tag strings back from the button to choose between
                    // leaving the screen and going up a folder.
                    actionBarView.setLeftText(R.string.Cancel, "cancel");
                } else {
                    actionBarView.setLeftBackTitle("back", R.string.Back);
                }
                actionBarView.hideRightText();
            }
        };
    }

    @Override
    public boolean handleBackPress() {
        boolean handled = false;
        // Inside a folder, back moves to the parent and consumes the press; at the root it returns
        // false so the activity handles it.
        if (currentFolder != null) {
            handled = true;
            openFolder(currentFolder.getParentFolder());
        }
        return handled;
    }

    @Override
    public void onItemCheckChanged(View itemView, int position, long id, boolean checked) {
        boolean hasSelected = false;
        if (adapter != null) {
            // The returned live list decides the Select action: it appears with the first chosen
            // item and hides when the last one is cleared.
            List<FileItem> items = adapter.toggleItemSelection(position, checked);
            hasSelected = !items.isEmpty();
        }
        if (actionBar != null) {
            if (hasSelected) {
                actionBar.setRightBoldText(R.string.Select);
            } else {
                actionBar.hideRightText();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            String tag = (String) v.getTag();
            if ("back".equals(tag)) {
                if (currentFolder != null) {
                    openFolder(currentFolder.getParentFolder());
                } else {
                    ViewUtils.popActivity(getActivity());
                }
            } else if ("cancel".equals(tag)) {
                // Result code 0 is Activity.RESULT_CANCELED, so the caller receives no selection.
                ViewUtils.setResultAndFinish(getActivity(), 0, null);
            }
        } else if (id == R.id.btn_right_text) {
            // Only the right text, which is shown while at least one item is chosen, confirms the
            // selection.
            confirmSelection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String binderId = getArguments().getString("binder_id", null);
        // A missing binder_id leaves binder null, and openFolder then does nothing.
        pageTypeWhiteList = getArguments().getIntegerArrayList("page_type_white_list");
        if (binderId != null) {
            binder = new Binder2();
            binder.setObjectId(binderId);
        }
        presenter = new FolderFilesPresenter();
        presenter.bindModel(binder);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // thumbnail loader for the file rows
        RequestBuilder<Drawable> request = Glide.with(BinderSdkController.getAppContext())
                .asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .centerInside()
                        .error(R.drawable.file_unknownfile));
        request.transition(DrawableTransitionOptions.withCrossFade());
        thumbnailRequest = request;

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(
                BinderSdkController.getAppContext(), null);
        itemDecoration.setFilter(this);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(lm);
        adapter = new FileListAdapter(this, thumbnailRequest);
        // Selection mode is turned on before the single-select and uploading flags are applied to
        // the shared SelectionManager.
        adapter.setSelectionActive(true);
        adapter.setSingleSelect(isSingleSelect());
        adapter.setUploadingSelect(isUploadingSelect());
        recyclerView.setAdapter(adapter);

        View footer = view.findViewById(R.id.bottom_container);
        footer.setVisibility(View.GONE);
        // Attached last so that showFoldersAndFiles finds the adapter; before that point it would
        // drop the data.
        presenter.attachView(this);
    }

    @Override
    public void onItemClick(View itemView, int position, long id) {
        if (adapter == null) {
            return;
        }
        FileItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Only local items (folders) open on click; other clicks do nothing here.
        if (item.isLocal()) {
            openFolder((Folder3) item.getItem());
        }
    }

    private void openFolder(Folder3 folder) {
        if (binder == null) {
            return;
        }
        currentFolder = folder;
        // Only the top fragment swaps its left button: Back inside a folder, and Cancel again at
        // the root.
        if (cancelMode && actionBar != null) {
            if (folder != null) {
                actionBar.setLeftBackTitle("back", R.string.Back);
            } else {
                actionBar.setLeftText(R.string.Cancel, "cancel");
            }
        }

        // Chosen items do not carry across folders, so the list is emptied and Select is hidden
        // before loading.
        if (adapter != null) {
            adapter.clearSelectedItems();
        }
        if (actionBar != null) {
            actionBar.hideRightText();
        }
        presenter.openFolder(folder);
    }

    @Override
    public void onScrolled(int state) {
    }

    @Override
    public void onIdle(int b) {
    }

    @Override
    public void onItemLongClick(View itemView, int position, long id) {
    }

    @Override
    public void onItemTap(View itemView, int position, long id) {
    }

    @Override
    public void onItemOptionClick(View view, int position, long id) {
    }

    @Override
    public boolean shouldDrawDivider(RecyclerView parent, int position, long id) {
        if (adapter == null) return false;
        FileItem item = adapter.getItem(position);
        if (item == null) {
            return false;
        }
        // Dividers go only between file rows, never under headers or folders.
        if (item.isFromFolderList() || item.isFromSearch() || item.isLocal()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void showFoldersAndFiles(List<Folder3> folders, List<BoardFile> files) {
        // Rebuilds from scratch: clears the list and reapplies the selection settings, then adds
        // every folder and only the files that pass the whitelist. sortItems then puts the headers
        // first and refreshes the list.
        if (adapter != null) {
            adapter.clearItems();
            adapter.setSelectionActive(true);
            adapter.setSingleSelect(isSingleSelect());
            if (folders != null) {
                for (Folder3 folder : folders) {
                    adapter.addFolder(folder);
                }
            }
            if (files != null) {
                for (BoardFile file : files) {
                    if (isFileAllowed(file)) {
                        adapter.addFile(file);
                    }
                }
            }
            adapter.sortItems();
        }
    }
}
