package com.belrazo.binder.search2;

import com.belrazo.binder.service.ChangeSyncService;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;

import java.util.List;

class SearchCallback implements ChangeSyncService.ChangeSyncCallback {
    final BinderSearchListener listener;

    SearchCallback(BinderSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChangesReceived(List<Feed> feeds, List<Page2> pages,
                                  List<BoardFile> files,
                                  List<Task> todos, String searchKey) {
        if (this.listener.presenter.view != null) {
            this.listener.presenter.view.onBoardSearchRequestSuccess(feeds, pages, files, todos, this.listener.binder, searchKey);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        if (this.listener.presenter.view != null) {
            // The error reports the presenter's keyword at the time of failure, while success
            // reports the key the service returned.
            this.listener.presenter.view.onBinderSearchRequestFailed(errCode, errMsg, this.listener.binder, this.listener.presenter.keyword);
        }
    }
}
