/*
 * Presenter for the screen showing one board file. bindEntity fetches a public view URL for the
 * file's original resource and hands the result to the view, or shares the first page when there
 * is no resource. Change callbacks compare ids with the bound baseObject and refresh or close the
 * view on a match. Events from an Otto bus either email the stored resource's public view link or
 * pass the bound file to shareService for another binder. pendingResource connects these paths:
 * only a successful fetch sets it, and the email path needs it and clears it.
 */
package com.belrazo.binder.ui.flow.file;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ResultHandler;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.flow.FileSharePresenter;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * File detail page presenter
 */
public class FileFlowImpl extends FileSharePresenter<BoardFile> {
    public static final String TAG = "b";

    private BinderFileResource pendingResource = null;

    private final BinderApi binderApi = new BinderServiceImpl();

    @Override
    public void bindEntity(final BoardFile file) {
        // A null file is logged and ignored, and the view is left as it was.
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        final BinderFileResource resource = file.getOriginalResource();
        if (resource == null) {
            Log.w(TAG, "No original resource found!");
            // Without an original resource there is no URL to fetch, so the first page is shared
            // instead.
            shareFile(file.getFirstPage());
            return;
        }

        // Progress starts before the async call; each callback hides it before showing a file or
        // an error.
        if (view != null)
            view.showProgress();
        binderApi.fetchPublicViewUrl(resource, new ResultHandler() {
            @Override
            public void onResult(String data, String title, String url) {
                // The view is checked again inside the callback because it can be null by the time
                // the result arrives.
                if (view != null) {
                    view.hideProgress();
                    view.showFile(file, data, title, url);
                }
                // remembered so that its public view link can be emailed later
                pendingResource = resource;
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void onFoldersDeleted(List<Folder3> folders) {

    }

    @Override
    public void onFoldersCreated(List<Folder3> folders) {

    }

    @Override
    public void onFoldersUpdated2(List<Folder3> folders) {
    }

    @Override
    public void onFilesDeleted(List<BoardFile> files) {
        Log.i(TAG, "onBinderFilesDeleted");
        for (BoardFile file : files) {
            // TextUtils.equals compares without throwing on null ids; the loop stops at the first
            // match so the view is told only once.
            if (TextUtils.equals(file.getId(), baseObject.getId())) {
                if (view != null)
                    view.showFileDeleted();
                break;
            }
        }
    }

    @Override
    public void onFilesUpdated(List<BoardFile> files) {
        Log.i(TAG, "onBinderFilesUpdated");
        for (BoardFile file : files) {
            // Same id match as deletion, but an updated file is refreshed in place rather than
            // closed.
            if (TextUtils.equals(file.getId(), baseObject.getId())) {
                if (view != null)
                    view.refreshContent();
                break;
            }
        }
    }

    @Override
    public void onFilesCreated(List<BoardFile> files) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    @Override
    public void onFolderChanged(Folder3 binder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    @Override
    public void onItemsDeleted(List<Page2> pages) {
        Log.i(TAG, "onBinderPagesDeleted");
        for (Page2 page : pages) {
            EntityBase file = page.getFile();
            if (file == null) {
                return;
            }
            // A page is matched through its parent file, so deleting a page of the bound file
            // closes the screen.
            if (TextUtils.equals(file.getId(), baseObject.getId())) {
                if (view != null) {
                    view.showFileDeleted();
                }
                break;
            }
        }
    }

    @Override
    public void onItemsUpdated(List<Page2> pages) {
        Log.i(TAG, "onBinderPagesUpdated");
        for (Page2 page : pages) {
            EntityBase file = page.getFile();
            if (file == null) {
                return;
            }
            // An updated page of the bound file refreshes the screen.
            if (TextUtils.equals(file.getId(), baseObject.getId())) {
                if (view != null) {
                    view.refreshContent();
                }
                break;
            }
        }
    }

    @Override
    public void onItemsCreated(List<Page2> pages) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void initFlowInteractor() {
        super.initFlowInteractor();

        // Asks shareService to list the files of the folder holding the bound file, passing null
        // as the last argument.
        if (baseObject != null) {
            Folder3 binder = baseObject.getParent();
            shareService.listFolderFiles(binder, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder event) {
        int id = event.getId();
        switch (id) {
            case 112: { // email the public view link
                Bundle data = event.getExtras();
                int linkType = data.getInt("email_public_link_type");
                // The event tag holds the chosen contacts; a null list yields an empty address
                // list rather than an error.
                List<ContactInfo> listValues = (List<ContactInfo>) event.getTag();
                List<String> emails = new ArrayList<>();
                if (listValues != null) {
                    for (ContactInfo item : listValues) {
                        emails.add(item.getEmail());
                    }
                }

                // Bundle.getInt returns 0 for a missing key, so an event without this key sends
                // nothing.
                if (linkType == 2) {
                    // Returns without sending if no successful fetch has stored a resource.
                    if (pendingResource == null) {
                        return;
                    }
                    BinderApi api = new BinderServiceImpl();
                    // A separate service object with its listener set to null is used for the
                    // send.
                    api.setBinderListener(null);
                    api.emailPublicViewUrl(pendingResource, emails, null, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void data) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            // Clearing on both outcomes means each opened resource is emailed at
                            // most once. Another send needs a new bindEntity.
                            pendingResource = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                            pendingResource = null;
                        }
                    });
                }

                break;
            }
            case 119: { // copy the file to another binder
                Bundle bundle = event.getExtras();
                int module = bundle.getInt("action_module");
                // Events for any other module value are ignored.
                if (module != 4) {
                    break;
                }

                FileVO folderVO = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                Folder3 folder = null;
                // The target folder stays null when no folder value is in the bundle, and that
                // null is passed on.
                if (folderVO != null) {
                    folder = folderVO.toFolder();
                }
                UserBinder binder = (UserBinder) event.getTag();
                // The target binder comes from the event tag, and nothing is sent without it.
                if (binder == null) {
                    break;
                }
                if (baseObject != null && shareService != null) {
                    List<BoardFile> files = new ArrayList<>();
                    files.add(baseObject);
                    showProgress();
                    // A feature flag decides the suppressed argument passed with the request.
                    boolean suppressed = FlagManager.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                    // Builds the file names for the request from the single-file list and the
                    // names in arg_file_list.
                    List<String> fileNames = FileInfoUtils.buildUniqueNames(files, bundle.getStringArrayList("arg_file_list"));
                    shareService.searchFiles(files, binder.getBoardId(), folder, fileNames, suppressed, false, new Callback<List<BoardFile>>() {
                        @Override
                        public void onCompleted(List<BoardFile> data) {
                            // Progress is hidden on both success and error, so the screen never
                            // stays in the loading state.
                            hideProgress();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMessage);
                            hideProgress();
                        }
                    });
                }

                break;
            }
        }
    }
}
