/*
 * Result list view: showResults delivers one batch of hits for a binder, with append telling more
 * rows from a new search, and showError reports a failed search for that binder.
 */
package com.belrazo.binder.search;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;

import java.util.List;

public interface SearchResultView extends BaseView {

    void showResults(List<Feed> feeds, List<Page2> pages, List<BoardFile> files, List<Task> tasks, Binder2 binder, String keyword, boolean append);

    void showError(int errorCode, String errorMsg, Binder2 binder, String keyword);

}
