/*
 * Presenter for the rearrange screen, tied to one `BoardFile` and that file's parent folder.
 * `bindModel` must run first. It stores the file and folder, creates the file service and calls
 * `requestSignature` with a `Binder2` carrying the file's board id. `attachView` pushes the file's
 * pages to the view. `savePages` and `checkFileExists` pass the work to the service, scoped to the
 * stored folder. Results reach the view only while it is attached.
 */
package com.belrazo.binder.rearrange;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;

import java.util.List;

public class RearrangePresenter implements Presenter<RearrangeView, BoardFile> {
    private RearrangeView view;
    private BoardFile file;
    private Folder3 folder;
    private SignatureService fileOperations;

    /**
     * Reads `file.listPages()`, so `bindModel` must have been called with a file before this.
     */
    @Override
    public void attachView(RearrangeView view) {
        this.view = view;
        if (view != null) {
            view.setListItems(file.listPages());
        }
    }

    @Override
    public void bindModel(BoardFile boardFile) {
        this.file = boardFile;
        if (file != null) {
            folder = file.getParent();
        }
        fileOperations = new BinderFileServiceImpl();
        Binder2 binder = new Binder2();
        if (file != null) {
            binder.setObjectId(file.getBoardId());
        }
        fileOperations.requestSignature(binder, null, null);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cleanup() {

    }

    /**
     * Saves the pages in their current list order under newName into the stored folder. Success
     * and error are forwarded only if a view is still attached.
     */
    public void savePages(List<Page2> pages, String newName) {
        fileOperations.attachFiles(pages, newName, folder, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onSaveSucceeded();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.showError(errorMessage);
                }
            }
        });
    }

    /**
     * The name passed in already includes its extension. The caller's callback is handed straight
     * to the service, so its result and errors arrive unchanged.
     */
    public void checkFileExists(String fileName, Callback<Boolean> callback) {
        fileOperations.checkFolderExists(fileName, folder, callback);
    }
}
