/*
 * Screen contract for PublicLinkPresenter: it receives sync results as steps or refresh calls,
 * errors, a built public link with its file name, and single attachments that event id 203 asks to
 * show.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.flow.FeedListView;

import java.util.List;

public interface PublicLinkView extends FeedListView {

    void updateView(List<Task2.Step> boards);

    void refreshView();

    void showError3(int code, String error);

    void showFlowItems(List<Task2.Step> pages);

    void showFlowFiles(List<Task2.Step> pages);

    void showPublicLink(String url, String fileName);

    void showAttachment(EntityBase fileOrPage);

}
