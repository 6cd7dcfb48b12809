/*
 * Loads recent projects for an action item and sends the chosen one out as an event. bindModel
 * registers on the default event holder and, for a non-null item, creates a FlowServiceImpl and
 * opens a file session on it. attachView then asks that service for recent files and passes them
 * to the view. selectItem posts the picked project on the same holder, and cleanup releases the
 * service and unregisters.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.service.FlowServiceImpl;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Project;

import java.util.List;

public class ExistCheckListPresenterImpl extends BasePresenter<ExistCheckListView, ActionItem2> implements ExistCheckListPresenter {
    private FileService dataSource;
    ActionItem2 binder;

    @Override
    public void cleanup() {
        super.cleanup();
        if (dataSource != null) {
            dataSource.cleanup();
            dataSource = null;
        }
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * Package-private factory, so a subclass in this package can supply a different FileService.
     */
    FileService createDataSource() {
        return new FlowServiceImpl();
    }

    @Override
    public void bindModel(ActionItem2 binder) {
        DefaultHolders.getDefaultHolder().register(this);
        if (binder == null)
            return;
        this.binder = binder;
        // With a null binder no data source is created, and attachView then loads nothing.
        this.dataSource = createDataSource();

        // The session is opened here, before attachView lists files from it.
        dataSource.openFileSession(binder, null, null, null, null);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void attachView(final ExistCheckListView expenseView) {
        super.attachView(expenseView);
        view = expenseView;
        // Nothing loads when bindModel got a null item or cleanup has already released the
        // service.
        if (dataSource == null)
            return;

        dataSource.listRecentFiles(new Callback<List<Project>>() {
            @Override
            public void onCompleted(List<Project> items) {
                // The result arrives later through the callback, so the view is checked again
                // before use.
                if (view != null) {
                    view.onItemsLoaded(items);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void selectItem(Project item) {
        // Wraps the project with code 196 and posts it on the default holder for whatever is
        // registered there.
        PayloadHolder holder = new PayloadHolder(item, 196);
        DefaultHolders.getDefaultHolder().post(holder);
    }

}
