/*
 * Builds the message rows of a search: an appended batch turns each feed into a row under its
 * binder group, and a new search clears the list and marks the root as loading until results
 * arrive.
 */
package com.belrazo.binder.search;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.ArrayList;
import java.util.List;

public class MessageResultFragment extends BaseSearchResultFragment {


    @Override
    public void showResults(List<Feed> feeds, List<Page2> pages, List<BoardFile> files, List<Task> tasks, Binder2 binder, String keyword, boolean append) {
        // Append mode adds one batch of hits to an existing binder group; otherwise a new search
        // is starting.
        if (append) {
            ListItem binderItem = findBinderItem(binder);
            // Nothing is added when the group is gone or no feeds arrived, and the group then
            // keeps its load state.
            if (binderItem == null || feeds == null) return;
            binderItem.loadState = ListItem.LoadState.ItemLoaded;

            // Rows share the group's id and index, and positions continue after the adapter's
            // current total, so with 5 items the first new feed gets position 5.
            int index = binderItem.getCount() + 1;
            int groupId = binderItem.getId();
            List<ListItem> items = new ArrayList<>();
            int pos = adapter.getTotalItemCount();

            for (Feed feed: feeds) {

                // The row text is "actor: text", with a missing actor or comment becoming empty,
                // so a feed without actor and with comment "hi" reads ": hi".
                String actor = null;

                if (feed.getActor() != null) {
                    actor = NameUtils.getDisplayName((User2) feed.getActor());
                }

                if ( actor == null ) {
                    actor = "";
                }
                String feedContent = null;
                if ( feed.getBoardComment() != null ) {
                    feedContent = feed.getBoardComment().getText();

                }
                if ( feedContent == null ) {
                    feedContent = "";
                }

                String content = String.format("%s: %s", actor, feedContent);

                ListItem item = new ListItem(pos, content, true, false, groupId, index, false);
                item.tag = feed;
                ListItem.SectionType sectionType = ListItem.SectionType.SectionBinder;
                item.itemType = ListItem.ItemType.ItemBinderFeed;
                item.loadState = ListItem.LoadState.ItemLoaded;
                item.setVisible(true);
                item.label = keyword;
                item.parent = binderItem;
                items.add(item);
                pos++;
            }

            // The group's index becomes the number of rows in this batch, and the root is marked
            // loaded before the adapter recounts.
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
