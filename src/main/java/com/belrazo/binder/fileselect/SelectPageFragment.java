/*
 * Screen that lets the user browse a binder's folders and pick one item, returning it to the
 * calling activity as a result. onCreate builds a binder holding only the id from the arguments
 * and binds it to the presenter. onViewCreated sets up the grid and only then attaches this
 * fragment as the view. Tapping a local item asks the presenter to list that folder. Back climbs
 * to the parent folder until none is selected, then closes the screen. The presenter delivers both
 * lists through showFoldersAndFiles, which rebuilds the adapter.
 */
package com.belrazo.binder.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.List;

public class SelectPageFragment extends PresenterFragment<SelectPagePresenter>
        implements SelectPageView,
        ActionBarProvider,
        View.OnClickListener,
        PageGridAdapter.OnItemClickListener,
        FileItemAdapter.ItemListener {

    private final static String LOG_TAG = SelectPageFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    private ActionBarView actionBarView;
    private PageGridAdapter adapter;
    private Binder2 binder;
    /**
     * The folder currently shown. Null means none is selected, and then Back leaves the screen.
     */
    private Folder3 selectedFolder = null;

    private boolean selectionEnabled;

    private void selectFolder(Folder3 folder) {
        // Without a binder the folder selection is left unchanged and nothing is requested.
        if (binder == null)
            return;

        this.selectedFolder = folder;
        presenter.openFolder(folder);
    }

    @Override
    public ActionBarConfig getActionBarConfig(final boolean enabled) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select_Page);
                // Configuring the bar also stores the enabled flag and the bar itself on the
                // fragment.
                SelectPageFragment.this.selectionEnabled = enabled;
                SelectPageFragment.this.actionBarView = actionBarView;
                actionBarView.setLeftBackTitle(R.string.Back);
                actionBarView.setRightText(R.string.Cancel);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) { // Back
            // Each Back moves up one level. Example: inside B, a child of A, Back opens A, and the
            // next Back opens A's parent. Once selectedFolder is null, Back pops the activity.
            if (selectedFolder != null) { // Click back when folder is selected
                Folder3 parent = selectedFolder.getParentFolder();
                selectFolder(parent);
            } else {
                ViewUtils.popActivity(getActivity());
            }

        } else if (id == R.id.btn_right_text) { // Cancel
            // Cancel closes through finishStackActivity, while Back uses popActivity.
            ViewUtils.finishStackActivity(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If "binder_id" is missing, binder stays null and the presenter loads nothing.
        final String binderId = getArguments().getString("binder_id", null);
        if (binderId != null){
            binder = new Binder2();
            binder.setObjectId(binderId);
        }
        // The adapter and presenter exist before any view, so bindModel can run here and later
        // callbacks have an adapter to fill.
        adapter = new PageGridAdapter(this, this);
        presenter = new SelectPagePresenterImpl();
        presenter.bindModel(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_page, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        final GridLayoutManager layoutManager =
                new GridLayoutManager(getActivity(), super.getResources().getInteger(R.integer.pages_thumb_grid_columns));
        // Header rows, which the adapter reports as selectable, span the whole row. Every other
        // cell takes one of the column count read from resources.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null && !adapter.isSelectableAt(position))
                    return 1;

                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Attached last, after the adapter is set, because attaching subscribes to binder events
        // whose online changes start loads that end in showFoldersAndFiles.
        presenter.attachView(this);
    }

    /**
     * The ItemListener callbacks from here down to onItemOptionClick do nothing.
     */
    @Override
    public void onScrolled(int position) {

    }

    @Override
    public void onIdle(int position) {

    }

    @Override
    public void onItemTap(View view, int position, long id) {

    }

    @Override
    public void onItemLongClick(View view, int position, long id) {

    }

    @Override
    public void onItemCheckChanged(View view, int position, long id, boolean isChecked) {

    }

    @Override
    public void onItemOptionClick(View view, int position, long id) {

    }

    @Override
    public void onItemClick(FileItem item) {
        Log.d(LOG_TAG, "onPreviewClick()");
        // The screen always finishes with RESULT_OK. The data and the "binder_cover_image" extra
        // are set only when the item is non-null and its folder name is non-empty, so a null item
        // returns an empty intent.
        Intent intent = new Intent();
        if (item != null) {
            String coverUri = item.getFolderName();
            if (!TextUtils.isEmpty(coverUri)) {
                intent.setData(Uri.parse(coverUri));
                intent.putExtra("binder_cover_image", item.getTitle());
            }
        }

        ViewUtils.finishWithResult(getActivity(), Activity.RESULT_OK, intent);
    }

    @Override
    public void onItemClick(View view, int position, long rowId) {
        Log.d(LOG_TAG, "onFileCellClick() begin");
        if (adapter == null)
            return;

        FileItem item = adapter.getItemAt(position);

        if (item != null) {
            // Only local items open, and the cast assumes a local item wraps a Folder3. Other
            // items are ignored here.
            if (item.isLocal()) {
                selectFolder((Folder3) item.getItem());
            }
        }
        Log.d(LOG_TAG, "onFileCellClick() end");
    }

    @Override
    public void showFoldersAndFiles(List<Folder3> folders, List<BoardFile> files) {
        // Rebuilds from scratch: clear, then folders, so the folder header goes in before them,
        // then files, then one sort that also triggers the redraw. A null list just skips its
        // section.
        if(adapter != null) {
            adapter.clear();

            if(folders != null) {
                for(Folder3 folder : folders)
                    adapter.addFolder(folder);
            }

            if(files != null) {
                for(BoardFile file : files)
                    adapter.addFile(file);
            }

            adapter.sortItems();
        }
    }
}
