/*
 * View contract that the member requests presenter drives to fill, redraw and close the list.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface MemberRequestsView extends BaseView {
    void setAllItems(List<Feed> items);

    void setListItems(List<Feed> items);

    void refreshList(List<Feed> items);

    void close();
}
