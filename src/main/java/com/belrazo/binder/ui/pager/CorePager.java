package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * The pager view as its PagePresenter drives it.
 */
public interface CorePager {

    interface CorePagerListener {

        void onListItemsChanged(List<EntityBase> pages);

        void onPageChanged(int position);

        /**
         * Returns true when the listener has handled the removal of the current page itself.
         */
        boolean onCurrentPageRemoved();

        void onPagesEmpty();

        void onFileLoaded(BoardFile file);
    }

    void setListItems(List<EntityBase> pages);

    void jumpTo(EntityBase page);

    void reload();

    <T> void reloadPages(List<T> pages);

    <T> void onPagesUpdated(List<T> pages);

    <T> void onPagesLoaded(List<T> pages);

    void showProgress();

    void hideProgress();
}
