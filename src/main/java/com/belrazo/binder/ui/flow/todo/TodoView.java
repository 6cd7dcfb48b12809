/*
 * Presenter callbacks for opening the binder picker and reporting copy or move success.
 */
package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.ui.flow.FeedListView;

public interface TodoView extends FeedListView {

    void openBinderPicker(boolean showHome);

    void onCopySucceeded();

    void onMoveSucceeded();
}
