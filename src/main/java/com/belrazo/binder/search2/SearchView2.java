package com.belrazo.binder.search2;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * View contract for the global search screen.
 */
public interface SearchView2 extends BaseView {
    void showViewMore();
    void hideViewMore();

    /**
     * Called when binder search request failed.
     */
    void onBinderSearchRequestFailed(int code, String message, UserBinder binder, String keyword);
    /**
     * Called when data search request failed.
     */
    void onSearchRequestFailed(int code, String message, String keyword);

    /**
     * Called when data search request success.
     */
    void onSearchRequestSuccess(List<UserBinder> binders, String keyword, boolean isSyncToserver);
    /**
     * Called when each binder searched.
     */
    void onBoardSearchRequestSuccess(List<Feed> feeds, List<Page2> pages, List<BoardFile> files,
                                      List<Task> todos, UserBinder binder, String keyword);

    void notifyCreateChat(String email, String id);

}
