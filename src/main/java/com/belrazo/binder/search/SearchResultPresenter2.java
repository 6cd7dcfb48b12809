package com.belrazo.binder.search;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.ListItem.ItemType;
import com.belrazo.binder.ui.vo.ListItem.LoadState;
import com.belrazo.binder.ui.vo.ListItem.SectionType;

import java.util.ArrayList;
import java.util.List;

public class SearchResultPresenter2 extends BaseSearchResultFragment {
    @Override
    public void showResults(List<Feed> feeds, List<Page2> pages, List<BoardFile> files, List<Task> tasks, Binder2 binder2, String keyword, boolean finished) {
        if (finished) {
            ListItem folderItem = findBinderItem(binder2);
            // A missing folder row or null task list returns early and leaves the progress bar as
            // it was.
            if (folderItem == null || tasks == null) {
                return;
            }
            folderItem.loadState = LoadState.ItemLoaded;
            int thisCount = folderItem.getCount() + 1;
            int folderId = folderItem.getId();
            ListItem listItem = null;
            // New rows take consecutive ids starting from getTotalItemCount; with only the root in
            // items2 that is 4, so three tasks get 4, 5 and 6.
            int cookies = adapter.getTotalItemCount();
            List<ListItem> listItems = new ArrayList<>();
            for (Task iterator : tasks) {
                listItem = new ListItem(cookies, iterator.getName(),
                        true, false, folderId, thisCount, false);
                listItem.parent = folderItem;
                listItem.tag = iterator;
                SectionType sectionType = SectionType.SectionBinder;
                listItem.itemType = ItemType.ItemBinderTodo;
                listItem.loadState = LoadState.ItemLoaded;
                listItem.label = keyword;
                listItems.add(listItem);
                cookies++;
            }
            folderItem.setIndex(listItems.size());
            adapter.getItems().addAll(listItems);
            adapter.getSearchRoot().loadState = LoadState.ItemLoaded;
            // updateRoot only walks rows under the root, so the tasks show only when the folder is
            // the root or a visible row below it.
            adapter.updateRoot();
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        } else {
            // Clears items2 too, so earlier results are dropped before the new search starts.
            adapter.clearItems2();
            if (TextUtils.isEmpty(keyword)) {
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                return;
            }
            adapter.refresh();
            adapter.getSearchRoot().tag = binder2;
            adapter.getSearchRoot().loadState = LoadState.ItemLoading;
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
