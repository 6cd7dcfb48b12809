package com.belrazo.binder.rearrange;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Page2;

import java.util.List;

/**
 * Screen contract for the rearrange flow.
 */
public interface RearrangeView extends BaseView {

    /**
     * Sets the pages of the file to the view
     */
    void setListItems(List<Page2> pages);

    /**
     * Called when file changes got saved succesfully
     */
    void onSaveSucceeded();
}
