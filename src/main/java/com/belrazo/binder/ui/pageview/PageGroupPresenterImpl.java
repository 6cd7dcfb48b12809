/*
 * Holds one BoardFile and, when a view attaches, hands that view the file's page list. bindModel
 * has to come first; otherwise attachView sends nothing.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Page2;

import java.util.List;

public class PageGroupPresenterImpl implements PageGroupPresenter {

    private BoardFile pageGroup;
    private PageGroupView view;

    @Override
    public void cleanup() {
    }

    @Override
    public void bindModel(BoardFile t) {
        pageGroup = t;
    }

    @Override
    public void attachView(PageGroupView view) {
        this.view = view;
        if (pageGroup != null) {
            List<Page2> pages = pageGroup.listPages();
            this.view.setListItems(pages);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }
}
