/*
 * Drives a checklist screen. Once a model is bound, it opens a file session, loads the last folder
 * and that folder's entries into the view, and turns edits into asynchronous folder and entry
 * calls. bindModel has to run before attachView, because the loading steps in attachView do
 * nothing while fileService is null. Save-style calls share pendingCount: each queued call
 * increments it, and each callback from createOperationCallback decrements it. The callback that
 * brings it to zero hides progress and notifies the view. The presenter also receives folder and
 * entry changes from the session, and holder events with id 196.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.service.FlowServiceImpl;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.model.entity.Project;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.ui.vo.ChecklistVO;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ChecklistPresenter2 extends BasePresenter<ChecklistView, ActionItem2>
        implements ChecklistPresenter, FileService.FolderListener, FileService.EntryListener {

    private static final String TAG = "m";

    /**
     * Created in bindModel through createFileService and released in cleanup. Every method that
     * calls the service checks it for null first and does nothing while it is absent.
     */
    private FileService fileService;

    /**
     * Folder picked by subscribeChecklists. The folder listeners compare incoming entries with it
     * by reference, and onFoldersAdded reloads only while it is still null.
     */
    private NamedEntity checklist;

    /**
     * Recent projects cached when attachView's request returns, and read by containsProjectName.
     * While it is null, no name counts as a project name.
     */
    private List<Project> projects;

    // number of save operations that have not reported back yet
    private AtomicInteger pendingCount = new AtomicInteger(0);

    @Override
    public void cleanup() {
        // Releases the service before nulling the cached state, then unregisters from the default
        // holder that bindModel registered with.
        super.cleanup();
        if (fileService != null) {
            fileService.cleanup();
            fileService = null;
        }

        checklist = null;
        projects = null;
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * Each call builds a new callback that decrements the shared counter exactly once, on success
     * or error. The caller must increment pendingCount before issuing the request it is passed to.
     */
    protected Callback createOperationCallback() {
        return new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                // Example: saveChecklist queues two permission calls and one deletion, so the
                // count is 3. The first two replies bring it to 2 and then 1, and only the third
                // reaches 0, hides progress and notifies the view.
                if (pendingCount.decrementAndGet() <= 0) {
                    hideProgress();
                    if (view != null) {
                        view.onEmptyUpdated();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                // Every failure shows its message. The final view call depends on which reply
                // arrives last: onEmptyState if it is an error, onEmptyUpdated if it is a success.
                showError(message);
                if (pendingCount.decrementAndGet() <= 0) {
                    hideProgress();
                    if (view != null) {
                        view.onEmptyState();
                    }
                }
            }
        };
    }

    FileService createFileService() {
        return new FlowServiceImpl();
    }

    @Override
    public void bindModel(ActionItem2 entity) {
        // Registration happens even when entity is null, so holder events can still arrive, but no
        // service is created in that case.
        DefaultHolders.getDefaultHolder().register(this);
        if (entity == null) {
            return;
        }

        fileService = createFileService();
        // This presenter is passed as both the folder listener and the entry listener, so session
        // changes come back through the onFolders* and onEntries* methods below.
        fileService.openFileSession(entity, null, null, this, this);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void attachView(ChecklistView checklistView) {
        super.attachView(checklistView);
        this.view = checklistView;

        // The checklist load and the recent-projects request run independently, and their results
        // can arrive in either order.
        subscribeChecklists();
        if (fileService != null) {
            fileService.listRecentFiles(new Callback<List<Project>>() {
                @Override
                public void onCompleted(List<Project> response) {
                    // Errors are ignored, which leaves projects as it was.
                    projects = response;
                }

                @Override
                public void onError(final int errorCode, final String message) {
                }
            });
        }
    }

    private void subscribeChecklists() {
        Log.i(TAG, "subscribeChecklists");
        if (fileService != null) {
            showProgress();
            fileService.listFolders(new Callback<List<NamedEntity>>() {
                @Override
                public void onCompleted(List<NamedEntity> response) {
                    if (response != null && !response.isEmpty()) {
                        // Takes the last folder in the listing, for example index 2 of three. It
                        // is stored before its entries are requested so the listeners can match
                        // against it.
                        checklist = response.get(response.size() - 1);
                        subscribeChecklistTasks(checklist);
                    } else {
                        hideProgress();
                        if (view != null) {
                            // A null or empty listing binds nothing, and the view receives nulls
                            // for both the checklist and its items.
                            view.onChecklistBound(null, null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeChecklists errorCode = {}, message = {}", errorCode,
                            message);
                    // On error the view gets no callback; only progress is hidden.
                    hideProgress();
                }
            });
        }
    }

    private void subscribeChecklistTasks(final NamedEntity target) {
        Log.i(TAG, "subscribeChecklistTasks");
        if (fileService != null) {
            // On error here only progress is hidden, and the view keeps whatever it showed before.
            showProgress();
            fileService.listFolderEntries(target, new Callback<List<TodoItem2>>() {
                @Override
                public void onCompleted(List<TodoItem2> items) {
                    hideProgress();
                    if (view != null) {
                        view.onChecklistBound(target, items);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeChecklistTasks errorCode = {}, message = {}", errorCode,
                            message);
                    hideProgress();
                }
            });
        }
    }

    private void updateChecklistTasks(final NamedEntity target, List<ChecklistVO> items) {
        if (target != null && items != null && !items.isEmpty()) {
            for (ChecklistVO item : items) {
                // Incremented before each request, so the count already covers the whole batch
                // while the earlier replies come in.
                pendingCount.incrementAndGet();
                setChecklistTaskPermissions(target, item);
            }
        }
    }

    private void setChecklistTaskPermissions(final NamedEntity target, ChecklistVO item) {
        if (fileService != null) {
            showProgress();
            // Reports back through the shared counter, so the caller must have incremented
            // pendingCount first, as both updateChecklistTasks and saveChecklist do.
            fileService.setFolderPermissions(target, item.getTitle(), item.getTags(),
                    createOperationCallback());
        }
    }

    private void removeChecklistPermissions(final NamedEntity target, String title,
                                            List<String> tags) {
        if (fileService != null) {
            showProgress();
            fileService.removeFolderPermissions(target, title, tags, createOperationCallback());
        }
    }

    @Override
    public void cancelEdit() {
        Log.i(TAG, "reload");
        // Re-runs the full load from the service, discarding local edits shown in the view.
        subscribeChecklists();
    }

    @Override
    public void createChecklist(final String checklistName, final List<String> members,
                                final List<ChecklistVO> items) {
        if (fileService != null) {
            showProgress();
            // The folder returned by searchFolders becomes the target for each item's permission
            // call. With no items, the view is notified at once.
            fileService.searchFolders(checklistName, members, new Callback<NamedEntity>() {
                @Override
                public void onCompleted(NamedEntity response) {
                    if (items != null && !items.isEmpty()) {
                        updateChecklistTasks(response, items);
                    } else {
                        hideProgress();
                        if (view != null) {
                            view.onEmptyUpdated();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createCheckList errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }

        // Runs as soon as the search has been issued, not when it completes, and uses the typed
        // name as the file id.
        applyFileTags(checklistName, items);
    }

    @Override
    public void deleteChecklist(NamedEntity target) {
        if (fileService != null && target != null) {
            fileService.removeFolderEntry(target, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.onCancel();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteChecklist errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void saveChecklist(NamedEntity target, String checklistName, List<String> members,
                              List<ChecklistVO> itemsForPermission,
                              List<ChecklistVO> itemsForUpdate,
                              List<ChecklistVO> itemsShouldBeDeleted) {
        // A null target or an empty name makes the save a no-op with no view callback.
        if (target == null || TextUtils.isEmpty(checklistName)) {
            return;
        }

        // When the entered name differs from the stored name (a null-safe comparison), one counted
        // removeFolderPermissions call is issued with the new name and the member list.
        if (!TextUtils.equals(target.getName(), checklistName)) {
            pendingCount.incrementAndGet();
            removeChecklistPermissions(target, checklistName, members);
        }

        if (itemsForPermission != null && !itemsForPermission.isEmpty()) {
            for (ChecklistVO checklistTask : itemsForPermission) {
                pendingCount.incrementAndGet();
                setChecklistTaskPermissions(target, checklistTask);
            }
        }

        if (itemsForUpdate != null && !itemsForUpdate.isEmpty()) {
            for (ChecklistVO checklistTask : itemsForUpdate) {
                pendingCount.incrementAndGet();
                updateItem(checklistTask);
            }
        }

        if (itemsShouldBeDeleted != null && !itemsShouldBeDeleted.isEmpty()) {
            for (ChecklistVO checklistTask : itemsShouldBeDeleted) {
                pendingCount.incrementAndGet();
                deleteItem(target, checklistTask);
            }
        }

        // If nothing was queued, no operation callback will ever fire, so the view is told right
        // away.
        if (pendingCount.get() == 0) {
            if (view != null) {
                view.onEmptyUpdated();
            }
        }
    }

    @Override
    public void updateItem(ChecklistVO item) {
        if (fileService != null) {
            showProgress();
            // Sends the item's title, tags and checked state in one call, counted through the
            // operation callback.
            fileService.shareFileEntry(item.getEntity(), item.getTitle(), item.getTags(),
                    item.isChecked(), createOperationCallback());
        }
    }

    @Override
    public void deleteItem(NamedEntity target, ChecklistVO item) {
        if (fileService != null) {
            showProgress();
            fileService.addFolderEntry(target, item.getEntity(), createOperationCallback());
        }
    }

    @Override
    public void setItemChecked(ChecklistVO item, boolean isChecked) {
        if (fileService != null) {
            showProgress();
            // Null title and tags send only the checked flag. The callback is its own, so it does
            // not touch pendingCount or notify the view.
            fileService.shareFileEntry(item.getEntity(), null, null, isChecked, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                    Log.e(TAG, "completedChecklistTask onError: errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        }
    }

    @Override
    public void addTask(NamedEntity target, String title, List<String> shareWith) {
        if (fileService != null) {
            showProgress();
            // Not counted in pendingCount, and the view gets no callback; only progress is
            // toggled.
            fileService.setFolderPermissions(target, title, shareWith, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                }
            });
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder holder) {
        // Active from bindModel until cleanup. Only id 196 is handled: its tag is read as a
        // Project and passed to the view when both are non-null. Other ids are ignored.
        switch (holder.getId()){
            case 196:
                Project file = (Project) (holder.getTag());
                if (view != null && file != null) {
                    view.onChecklistLoaded(file);
                }

                break;
        }
    }

    private void applyFileTags(String fileId, List<ChecklistVO> checklistTasks) {
        if (TextUtils.isEmpty(fileId)) {
            return;
        }

        // Tagging is skipped when the name exactly matches a cached recent project's name.
        if (containsProjectName(fileId)) {
            return;
        }

        // With no tasks, tags stays null and setFileTags is still called with that null array.
        String[] tags = null;
        if (checklistTasks != null && !checklistTasks.isEmpty()) {
            tags = new String[checklistTasks.size()];
            for (int i = 0; i < checklistTasks.size(); i++) {
                // One tag per task title, in list order. For example, tasks titled A and B give
                // the tags A and B.
                tags[i] = checklistTasks.get(i).getTitle();
            }
        }

        setFileTags(fileId, tags);
    }

    private void setFileTags(String fileId, String[] tags) {
        if (fileService != null) {
            // The outcome is ignored either way, and progress is not shown.
            fileService.setFileTagsLegacy(fileId, tags, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    private boolean containsProjectName(String body) {
        if (projects == null) {
            return false;
        }

        for (Project project : projects) {
            if (TextUtils.equals(project.getName(), body)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFoldersAdded(List<NamedEntity> entries) {
        Log.i(TAG, "onChecklistsCreated");
        // Reloads only while no checklist has been chosen, for example when a folder appears after
        // an empty listing.
        if (checklist == null) {
            cancelEdit();
        }
    }

    @Override
    public void onFoldersRemoved(List<NamedEntity> entries) {
        Log.i(TAG, "onChecklistsDeleted");
        for (NamedEntity entry : entries) {
            // A reference comparison, so only the same instance that subscribeChecklists stored
            // triggers onChecklistDeleted.
            if (entry == checklist) {
                if (view != null) {
                    view.onChecklistDeleted();
                }
            }
        }
    }

    @Override
    public void onFoldersUpdated(List<NamedEntity> entries) {
        Log.i(TAG, "onChecklistsUpdated");
        for (NamedEntity entry : entries) {
            if (entry == checklist) {
                if (view != null) {
                    view.onChecklistUpdated();
                }
            }
        }
    }

    @Override
    public void onEntriesAdded(List<TodoItem2> entries) {
        Log.i(TAG, "onChecklistTasksCreated");
        if (view != null) {
            // Only the newly added entries are passed, not the full list.
            view.setItems(entries);
        }
    }

    @Override
    public void onEntriesRemoved(List<TodoItem2> entries) {
        Log.i(TAG, "onChecklistTasksDeleted");
        if (view != null) {
            view.onItemsRemoved(entries);
        }
    }

    @Override
    public void onEntriesUpdated(List<TodoItem2> entries) {
        Log.i(TAG, "onChecklistTasksUpdated");
        if (view != null) {
            view.onItemsUpdated(entries);
        }
    }
}
