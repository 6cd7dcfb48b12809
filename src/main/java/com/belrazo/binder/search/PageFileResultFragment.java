/*
 * Builds the page and file rows of a search: an appended batch adds each page and then each file
 * as a row under its binder group, and a new search clears the list and marks the root as loading.
 * Page rows get a numbered title followed by the page name or description.
 */
package com.belrazo.binder.search;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class PageFileResultFragment extends BaseSearchResultFragment {

    @Override
    public void showResults(List<Feed> feeds, List<Page2> pages, List<BoardFile> files, List<Task> tasks, Binder2 binder, String keyword, boolean append) {
        // Append mode adds a batch to an existing binder group; otherwise a new search is
        // starting.
        if (append) {
            ListItem binderItem = findBinderItem(binder);
            // Only pages are null-checked here; a null files list is treated as empty below.
            if (binderItem == null || pages == null) return;
            binderItem.loadState = ListItem.LoadState.ItemLoaded;

            // Pages and files share the group's id and index; positions continue after the
            // adapter's current total, pages first and files after them.
            int index = binderItem.getCount() + 1;
            int groupId = binderItem.getId();
            List<ListItem> items = new ArrayList<>();
            int pos = adapter.getTotalItemCount();

            for (Page2 p : pages) {
                ListItem item = new ListItem(pos, p.getName(), true, false, groupId, index, false);
                item.parent = binderItem;
                item.tag = p;
                ListItem.SectionType sectionType = ListItem.SectionType.SectionBinder;
                item.itemType = ListItem.ItemType.ItemBinderPage;
                item.loadState = ListItem.LoadState.ItemLoaded;
                item.label = keyword;
                // The number placeholder is cut from the page string so the display name can
                // follow it: if the resource reads "Page %1$d" and PageUtils gives "3", the base
                // title is "Page 3".
                String pageTitle = getString(R.string.Page).replace(" %1$d","");
                String pageNumber = PageUtils.getDisplayName((EntityBase) p);
                String tempTitle = String.format("%1$s %2$s", pageTitle, pageNumber);
                // A name is appended first, else the description, so a page named "Intro" becomes
                // "Page 3: Intro"; with neither the title stays "Page 3".
                if (!TextUtils.isEmpty(p.getName())) {
                    tempTitle = String.format("%1$s: %2$s", tempTitle, p.getName());
                    item.setTitle(tempTitle);
                }else if(!TextUtils.isEmpty(p.getDescription())) {
                    tempTitle = String.format("%1$s: %2$s", tempTitle, p.getDescription());
                    item.setTitle(tempTitle);
                }else{
                    item.setTitle(tempTitle);
                }


                items.add(item);
                pos++;
            }
            for (BoardFile f : files != null ? files : new ArrayList<BoardFile>()) {
                ListItem item = new ListItem(pos, f.getName(), true, false, groupId, index, false);
                item.parent = binderItem;
                item.tag = f;
                ListItem.SectionType sectionType = ListItem.SectionType.SectionBinder;
                item.itemType = ListItem.ItemType.ItemBinderFile;
                item.loadState = ListItem.LoadState.ItemLoaded;
                item.label = keyword;
                // A file with an empty name gets no explicit title.
                if (!TextUtils.isEmpty(f.getName())) {
                    item.setTitle(f.getName());
                }
                items.add(item);
                pos++;
            }
            // The group's index becomes the count of pages plus files in this batch, so 2 pages
            // and 3 files give 5.
            binderItem.setIndex(items.size());
            adapter.getItems().addAll(items);
            adapter.getSearchRoot().loadState = ListItem.LoadState.ItemLoaded;
            adapter.updateRoot();
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        } else {
            // A new search drops the previous rows; an empty keyword leaves the list empty with
            // the progress bar hidden.
            adapter.clearItems2();
            if (TextUtils.isEmpty(keyword)) {
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                return;
            }
            adapter.refresh();

            // The root carries the searched binder and is marked loading; the progress bar stays
            // up until an append or showError hides it.
            adapter.getSearchRoot().tag = binder;
            adapter.getSearchRoot().loadState = ListItem.LoadState.ItemLoading;
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
