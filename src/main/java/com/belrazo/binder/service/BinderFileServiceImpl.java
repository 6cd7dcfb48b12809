/*
 * Wraps the SDK client so callers can work with the files, folders, pages and signatures of one
 * binder. Each operation builds an SdkRequest with a fresh random request id and, in most cases,
 * the stored binder's object id, then sends it and turns the SDK reply into a callback or listener
 * call. requestSignature must run first, because it stores the binder and the two listeners that
 * most methods and every subscription handler read. The three list methods open subscriptions: the
 * first reply fills the caller's callback, and later replies are sorted into created, updated and
 * deleted batches for the stored listeners. fileCache and signatureCache map ids to entity
 * objects, so change events report the same instances that the first list returned.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkApi.ItemCallback;
import com.belrazo.isdk.BinderSdkApi.ItemUpdateCallback;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every instance keeps its own binder, listeners, subscription ids and caches, so two instances
 * can follow different binders side by side.
 */
public class BinderFileServiceImpl implements SignatureService
{
    private static final String TAG  = BinderFileServiceImpl.class.getSimpleName();
    /**
     * Id of the live folder subscription, or null when there is none. listSubfolders sets it and
     * cancelFoldersRequest clears it.
     */
    private String              foldersRequestId;
    /**
     * Id of the live file subscription. listFolderFiles sets it and cancelFilesRequest clears it.
     */
    private String              filesRequestId;
    /**
     * Id of the live signature subscription. listSignatureFiles sets it and
     * cancelSignaturesRequest clears it.
     */
    private String              signaturesRequestId;
    /**
     * Set only by requestSignature. Most requests read its object id, and the reply handlers stamp
     * it on every entity they build, so it must be non-null before those calls.
     */
    private Binder2             binder;
    /**
     * Receives file, page and folder change batches from the file and folder subscriptions.
     * cleanup sets it to null, after which those handlers skip their listener calls.
     */
    private BinderEventListener fileListener;
    /**
     * Receives signature change batches. cleanup leaves it set.
     */
    private SignatureListener   signatureListener;
    /**
     * Folder last passed to listFolderFiles, or null. handleFilesUpdate uses it to decide whether
     * a newly added file is cached, and setFolderLocked uses it as the request's item id.
     */
    private Folder3             currentFolder;
    /**
     * Fetched from SdkHolder once, when the instance is created, and used for every request and
     * subscription.
     */
    private BinderSdkApi        client = SdkHolder.getSdk();
    /**
     * Maps id to BoardFile for the current file listing. handleFilesResponse fills it, and so does
     * an ADD event for a file inside currentFolder. listFolderFiles clears it when the folder
     * changes.
     */
    private Map<String, BoardFile>     fileCache = new HashMap<>();
    /**
     * Maps id to SignatureFile. handleSignatureFilesResponse and ADD events fill it, and each call
     * to listSignatureFiles clears it first.
     */
    private Map<String, SignatureFile> signatureCache = new HashMap<>();

    /**
     * Does no setup. requestSignature has to follow before any method that reads the binder.
     */
    public BinderFileServiceImpl()
    {
    }

    /**
     * Unregisters the three subscriptions. Each cancel does nothing when its id is already null,
     * so a second cleanup has no effect. The binder, signatureListener, currentFolder and both
     * caches keep their values.
     */
    @Override
    public void cleanup()
    {
        cancelFoldersRequest();
        cancelFilesRequest();
        cancelSignaturesRequest();
        this.fileListener = null;
    }

    /**
     * Sends nothing; it only stores the binder and listeners. Open subscriptions are not touched,
     * and their handlers read these fields when each event arrives. So calling it again makes
     * later events from an existing subscription carry the new binder's id and go to the new
     * listeners.
     */
    @Override
    public void requestSignature(Binder2 binder, BinderEventListener fileListener, SignatureListener signatureListener)
    {
        this.binder = binder;
        this.fileListener = fileListener;
        this.signatureListener = signatureListener;
    }

    /**
     * Shared reply handler for the two senders of GET_PAGES_FILES_FOLDERS_PUBLIC_URL. On success
     * it passes url, picture_url and download_url to onResult. Any other status goes to onError
     * with the SDK's code and text. A null handler turns the reply into a no-op.
     */
    private void handlePublicUrlResponse(SdkResponse response, ResultHandler handler)
    {
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = response.getData();
            // All three start as null, so a success reply without data still reaches onResult with
            // three nulls.
            String url = null, picture_url = null, download_url = null;
            if (data != null) {
                url = data.getString("url");
                picture_url = data.getString("picture_url");
                download_url = data.getString("download_url");
            }
            if (handler != null) {
                handler.onResult(url, picture_url, download_url);
            }
        } else {
            if (handler != null) {
                handler.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Wraps the folder in a one-element list and delegates, so it sends the same request as
     * setFoldersAccessLevel. A null folder is logged and dropped, and the handler is never called
     * for it.
     */
    @Override
    public void setFolderAccessLevel(Folder3 folder, ResultHandler handler)
    {
        if (folder == null) {
            Log.w(TAG, "requestPublicViewUrl(), <folder> cannot be null!");
            return;
        }

        setFoldersAccessLevel(Arrays.asList(folder), handler);
    }

    /**
     * Delegates with a one-element file list and no pages. The file is not checked here, and
     * updateFileAttributes reads its id, so it must be non-null.
     */
    @Override
    public void setFileAccessLevel(final BoardFile file, ResultHandler handler)
    {
        updateFileAttributes(Arrays.asList(file), null, handler);
    }

    /**
     * Sends one public-url request that covers both files and pages. A null list leaves its key
     * out. A non-null but empty list is still sent, as an empty id array, unlike
     * setFoldersAccessLevel, which drops empty lists. Every element must be non-null, because its
     * id is read.
     */
    @Override
    public void updateFileAttributes(List<BoardFile> files, List<Page2> pages, ResultHandler handler) {
        SdkRequest req = new SdkRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        // Reads the stored binder, so requestSignature must have run first.
        req.setObjectId(binder.getObjectId());
        if (files != null) {
            ArrayList<String> fileIDList = new ArrayList<String>();
            for (BoardFile file : files) {
                fileIDList.add(file.getId());
            }
            req.putData("files", fileIDList);
        }

        if (pages != null) {
            ArrayList<String> pageIDList = new ArrayList<String>();
            for (Page2 page : pages) {
                pageIDList.add(page.getId());
            }
            req.putData("pages", pageIDList);
        }

        Log.i(TAG, "requestPublicViewUrl(), req={}", req);
        // The handler is called only from this SDK callback, through handlePublicUrlResponse, and
        // receives the reply's status-based result.
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                handlePublicUrlResponse(response, handler);
            }
        });
    }

    /**
     * A null list is logged and returns without calling the handler. An empty list still sends the
     * request, just without a folders key.
     */
    @Override
    public void setFoldersAccessLevel(List<Folder3> folderList, ResultHandler handler)
    {
        if (folderList == null) {
            Log.w(TAG, "requestPublicViewUrl(), <folders> cannot be null!");
            return;
        }

        SdkRequest req = new SdkRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());

        // After the guard above, only the emptiness test can fail here, and it decides whether the
        // folders key is added.
        if(folderList != null && !folderList.isEmpty()) {
            ArrayList<String> folderIDList = new ArrayList<String>();
            for (Folder3 folder : folderList) {
                folderIDList.add(folder.getId());
            }
            req.putData("folders", folderIDList);
        }

        Log.i(TAG, "requestPublicViewUrl(), req={}", req);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                handlePublicUrlResponse(response, handler);
            }
        });
    }

    /**
     * Emails public links for any mix of folders, files and pages in a single request. Each list
     * is added only when it is non-null and non-empty. The callback gets null on success, because
     * no reply data is read.
     */
    @Override
    public void shareFolders(final List<Folder3> folders, final List<BoardFile> files, final List<Page2> pages,
                             final List<String> emails, final String emailMessage, final Callback<Void> callback)
    {
        SdkRequest req = new SdkRequest("EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());


        if(folders != null && !folders.isEmpty()) {
            ArrayList<String> folderIDList = new ArrayList<String>();
            for (Folder3 folder : folders) {
                folderIDList.add(folder.getId());
            }
            req.putData("folders", folderIDList);
        }

        if (files != null && !files.isEmpty()) {
            ArrayList<String> fileIDList = new ArrayList<String>();
            for (BoardFile file : files) {
                fileIDList.add(file.getId());
            }
            req.putData("files", fileIDList);
        }

        if (pages != null && !pages.isEmpty()) {
            ArrayList<String> pageIDList = new ArrayList<String>();
            for (Page2 page : pages) {
                pageIDList.add(page.getId());
            }
            req.putData("pages", pageIDList);
        }

        // emails is put with no null or empty check, whatever the caller passes.
        req.putData("emails", emails);
        // The message key is left out when emailMessage is null or "".
        if (StringUtils.isNotEmpty(emailMessage)) {
            req.putData("message", emailMessage);
        }

        Log.i(TAG, "emailPublicViewUrl(), req={}", req);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                // Only the reply's status is checked; any data in a success reply is ignored.
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Passes the file's pages and the long value to rotatePages, which sends the value as each
     * page's rotate field in an UPDATE_PAGE request. A null file is logged and ignored.
     */
    @Override
    public void setFileTimestamp(BoardFile file, long timestamp)
    {
        if (file == null) {
            Log.w(TAG, "rotateFile(), < file> cannot be null!");
            return;
        }

        // If listPages returns null or an empty list, rotatePages logs a warning and stops.
        List<Page2> list = file.listPages();
        rotatePages(list, timestamp);
    }

    /**
     * Sends one UPDATE_PAGE request per page rather than a batch; for example, a three-page list
     * yields three requests with three request ids. rotatePage skips null entries and pages that
     * fail isRotatable, and the rest of the pages still go out.
     */
    public void rotatePages(List<Page2> pages, long r)
    {
        if (pages == null || pages.isEmpty()) {
            Log.w(TAG, "rotatePages(), <pages> cannot be empty!");
            return;
        }

        for (Page2 page : pages) {
            rotatePage(page, r);
        }
    }

    /**
     * Takes no caller callback, and a failed reply is only logged. The request uses the page's own
     * object id, so it does not depend on the stored binder.
     */
    public void rotatePage(Page2 page, long r)
    {
        if (page == null) {
            Log.w(TAG, "rotatePage(), <page> cannot be null!");
            return;
        }

        // isRotatable also rejects null, but that case already returned above.
        if (!isRotatable(page)) {
            Log.w(TAG, "rotatePage(), the page cannot be rotatable.");
            return;
        }

        SdkRequest req = new SdkRequest("UPDATE_PAGE");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // The value r is sent unchanged, as a long.
        req.putData("rotate", r);

        Log.i(TAG, "rotatePage(), req={}", req);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                if (response.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
                    Log.e(TAG, "rotatePage(), errorCode={}, message={}",
                        response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    // pages in states 40, 20 and 60 cannot be rotated
    private boolean isRotatable(Page2 page) {
        // Any page type other than those three passes; for example, a page of type 0 or 30 is
        // rotatable.
        return page != null && (page.getPageType() != 40 && page.getPageType() != 20 &&
                page.getPageType() != 60);
    }

    /**
     * Creates a new file from existing pages, with an optional name and destination folder. When
     * the page list is empty or no binder is stored, it logs and returns without calling the
     * callback, so a caller waiting on the callback hears nothing in those cases.
     */
    @Override
    public void attachFiles(List<Page2> pages, String name, Folder3 folder, Callback<Void> callback)
    {
        if (pages == null || pages.isEmpty()) {
            Log.w(TAG, "createFile(), <pages> cannot be empty!");
            return;
        }

        if (binder == null) {
            Log.w(TAG, "createFile(), no binder object!");
            return;
        }

        SdkRequest req = new SdkRequest("BOARD_CREATE_FILE_WITH_PAGES");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());

        // The name key is added only for a non-empty name.
        if (!StringUtils.isEmpty(name)) {
            req.putData("dest_file_name", name);
        }

        if (folder != null) {
            // The Folder3 object itself is put under dest_folder, not its id as the other requests
            // here do.
            req.putData("dest_folder", folder);
        }

        // The 5 is only the initial capacity, and longer page lists grow past it. Page ids are
        // sent in list order.
        List<String> ids = new ArrayList<>(5);
        for (Page2 page : pages) {
            ids.add(page.getId());
        }
        req.putData("pages", ids);

        Log.i(TAG, "createFile(), req={}", req);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                // On success the callback gets null. On failure the reply is logged and then
                // forwarded to onError.
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    Log.e(TAG, "createFile(), errorCode={}, message={}",
                        response.getErrorCode(), response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Handles the first reply of the file subscription. The reply's data is a string array of file
     * ids, and each id becomes a new BoardFile holding only that id and the binder's object id.
     * Each file is also cached under its id, so later UPDATE, DELETE and PAGE_* events find the
     * same object. A null response is logged, and the callback is not called.
     */
    private void handleFilesResponse(SdkResponse response, Callback<List<BoardFile>> callback) {
        if (response == null) {
            Log.w(TAG, "handleFilesResponse(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<BoardFile> fileList = new ArrayList<>();

            // A success reply without an id array gives the callback an empty list, not null.
            String[] ids = response.getStringArray("data");
            if (ids != null) {
                for (String id : ids) {
                    BoardFile file = new BoardFile();
                    file.setEntityId(id);
                    file.setObjectId(binder.getObjectId());
                    fileList.add(file);

                    // A repeated id overwrites the earlier cache entry. The list then holds two
                    // objects, but only the later one is reused by change events.
                    fileCache.put(id, file);
                }
            }

            if (callback != null) {
                callback.onCompleted(fileList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Works like handleFilesResponse but builds Folder3 objects and keeps no cache. Folder change
     * events therefore create fresh objects instead of reusing these.
     */
    private void handleFoldersResponse(SdkResponse response, Callback<List<Folder3>> callback) {
        if (response == null) {
            Log.w(TAG, "handleFoldersResponse(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<Folder3> folderList = new ArrayList<>();

            String[] ids = response.getStringArray("data");
            if (ids != null) {
                for (String id : ids) {
                    Folder3 folder = new Folder3();
                    folder.setEntityId(id);
                    folder.setObjectId(binder.getObjectId());
                    folderList.add(folder);
                }
            }

            if (callback != null) {
                callback.onCompleted(folderList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Handles the later events of the file subscription. Each entry in files carries an id and an
     * operation. Apart from ADD, any entry whose id is missing from fileCache is dropped, so only
     * files of the current listing produce update, delete and page events. A non-success reply or
     * a null listener produces no listener call.
     */
    private void handleFilesUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleFilesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = response.getData();
            // Each batch stays null until its first matching entry appears, and the listener
            // checks below treat null and empty the same way.
            List<BoardFile> added = null;
            List<BoardFile> updated = null;
            List<BoardFile> deleted = null;
            List<Page2> pageCreated = null;
            List<Page2> pageUpdated = null;
            List<Page2> pageDeleted = null;
            if (data != null) {
                List<JsonWrapper> list = data.getObjectList("files");
                if (list != null) {
                    for(JsonWrapper json : list) {
                        String id = json.getString("id");
                        String op = json.getString("operation");

                        if ("ADD".equals(op)) {
                            // An ADD for an id that is already cached reuses that object instead
                            // of creating a second one.
                            BoardFile file = fileCache.get(id);
                            if (file == null) {
                                file = new BoardFile();
                                file.setEntityId(id);
                                file.setObjectId(binder.getObjectId());
                                // A new file is cached only when isInFolder(currentFolder) holds,
                                // but it goes into added either way. If it is not cached, later
                                // UPDATE, DELETE and page events for that id are dropped by the
                                // lookups below.
                                if (file.isInFolder(currentFolder)) {
                                    fileCache.put(id, file);
                                }
                            }
                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            added.add(file);
                        } else if ("UPDATE".equals(op)) {
                            BoardFile file = fileCache.get(id);
                            if (file != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(file);

                                // Only a FILE_UPLOAD event changes the cached file's fields. Any
                                // other event, or none, still reports the file as updated.
                                JsonWrapper event = json.getObject("event");
                                if (event != null) {
                                    String eventName = event.getString("name");
                                    if ("FILE_UPLOAD".equals(eventName)) {
                                        String status = event.getString("upload_status");
                                        if ("UPLOADING".equals(status)) {
                                            // The progress double is narrowed to float and stored
                                            // as it arrives. By contrast, DONE stores 100.0f
                                            // whatever progress was last reported.
                                            float progress = (float)event.getDouble("progress");
                                            file.setUploadState(10);
                                            file.setProgressRatio(progress);
                                        } else if ("DONE".equals(status)) {
                                            file.setUploadState(30);
                                            file.setProgressRatio(100.0f);
                                        } else if ("ERROR".equals(status)) {
                                            // ERROR and CONVERT_INVALID_PASSWORD set only the
                                            // upload state and keep the last progress ratio. An
                                            // unrecognized status changes nothing, but the file
                                            // stays in updated.
                                            file.setUploadState(40);
                                        } else if ("CONVERT_INVALID_PASSWORD".equals(status)) {
                                            file.setUploadState(80);
                                        }
                                    }
                                }
                            }
                        } else if ("DELETE".equals(op)) {
                            // A deleted file is reported but stays in fileCache, because nothing
                            // here removes it.
                            BoardFile file = fileCache.get(id);
                            if (file != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<>();
                                }
                                deleted.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(op)) {
                            // In PAGE_* entries, id names the owning file and page_id names the
                            // page. The page is a new Page2 holding only its id and the binder's
                            // object id, and the owning file is only checked for presence.
                            BoardFile file = fileCache.get(id);
                            if (file != null) {
                                if (pageCreated == null) {
                                    pageCreated = new ArrayList<>();
                                }
                                String pageId = json.getString("page_id");
                                Page2 page = new Page2();
                                page.setEntityId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageCreated.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(op)) {
                            BoardFile file = fileCache.get(id);
                            if (file != null) {
                                if (pageUpdated == null) {
                                    pageUpdated = new ArrayList<>();
                                }
                                String pageId = json.getString("page_id");
                                Page2 page = new Page2();
                                page.setEntityId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageUpdated.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(op)) {
                            BoardFile file = fileCache.get(id);
                            if (file != null) {
                                if (pageDeleted == null) {
                                    pageDeleted = new ArrayList<>();
                                }
                                String pageId = json.getString("page_id");
                                Page2 page = new Page2();
                                page.setEntityId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageDeleted.add(page);
                            }
                        }
                    }
                }
            }

            if (fileListener != null) {
                // Both order flags are tested by key presence alone. file_order_update calls
                // onFolderChanged with null, and page_order_update calls onLoaded. Both fire
                // before the created, updated and deleted batches.
                if (data != null && data.has("file_order_update")) {
                    fileListener.onFolderChanged(null);
                }

                if (data != null && data.has("page_order_update")) {
                    fileListener.onLoaded();
                }

                // Batches are delivered in a fixed order: files created, updated and deleted, then
                // pages created, updated and deleted.
                if (added != null && !added.isEmpty()) {
                    fileListener.onFilesCreated(added);
                }

                if (updated != null && !updated.isEmpty()) {
                    fileListener.onFilesUpdated(updated);
                }

                if (deleted != null && !deleted.isEmpty()) {
                    fileListener.onFilesDeleted(deleted);
                }

                if (pageCreated != null && !pageCreated.isEmpty()) {
                    fileListener.onItemsCreated(pageCreated);
                }

                if (pageUpdated != null && !pageUpdated.isEmpty()) {
                    fileListener.onItemsUpdated(pageUpdated);
                }

                if (pageDeleted != null && !pageDeleted.isEmpty()) {
                    fileListener.onItemsDeleted(pageDeleted);
                }
            }
        }
    }

    /**
     * Handles the later events of the folder subscription. Every entry becomes a fresh Folder3
     * with no cache lookup, so any id is reported. An entry with an unknown operation is built and
     * then discarded. The three lists are created up front, so only their emptiness is checked,
     * and the listener is called for added, updated and deleted, in that order.
     */
    private void handleFoldersUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleFoldersUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<Folder3> updated = new ArrayList<>();
            List<Folder3> added = new ArrayList<>();
            List<Folder3> deleted = new ArrayList<>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> list = data.getObjectList("folders");
                if (list != null) {
                    for(JsonWrapper json : list) {
                        String id = json.getString("id");
                        Folder3 folder = new Folder3();
                        folder.setEntityId(id);
                        folder.setObjectId(binder.getObjectId());

                        String op = json.getString("operation");
                        if ("ADD".equals(op)) {
                            added.add(folder);
                        } else if ("UPDATE".equals(op)) {
                            updated.add(folder);
                        } else if ("DELETE".equals(op)) {
                            deleted.add(folder);
                        }
                    }
                }
            }

            if (fileListener != null) {
                if (!added.isEmpty()) {
                    fileListener.onFoldersCreated(added);
                }

                if (!updated.isEmpty()) {
                    fileListener.onFoldersUpdated2(updated);
                }

                if (!deleted.isEmpty()) {
                    fileListener.onFoldersDeleted(deleted);
                }
            }
        }
    }

    /**
     * Handles the first reply of the signature subscription. It reads the signatures object list,
     * unlike the string id arrays the file and folder handlers read. It creates one SignatureFile
     * per id and caches it for later events. A repeated id leaves only the later object in the
     * cache.
     */
    private void handleSignatureFilesResponse(SdkResponse response, Callback<List<SignatureFile>> callback) {
        if (response == null) {
            Log.w(TAG, "handleSignatureFilesResponse(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<SignatureFile> fileList = new ArrayList<>();


            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> list = data.getObjectList("signatures");
                if (list != null) {
                    for(JsonWrapper json : list) {
                        String id = json.getString("id");
                        SignatureFile file = new SignatureFile();
                        file.setEntityId(id);
                        file.setObjectId(binder.getObjectId());

                        fileList.add(file);
                        signatureCache.put(id, file);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(fileList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Works like handleFilesUpdate for signatures, with three batches. Every ADD is cached, with
     * no folder test. UPDATE and DELETE drop ids that are not in signatureCache. Nothing here
     * removes deleted entries from the cache or changes a signature's fields; the listener simply
     * receives the cached objects.
     */
    private void handleSignatureFilesUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(TAG, "handleSignatureFilesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            JsonWrapper data = response.getData();
            List<SignatureFile> added = null;
            List<SignatureFile> updated = null;
            List<SignatureFile> deleted = null;
            if (data != null) {
                List<JsonWrapper> list = data.getObjectList("signatures");
                if (list != null) {
                    for(JsonWrapper json : list) {
                        String id = json.getString("id");
                        String op = json.getString("operation");

                        if ("ADD".equals(op)) {
                            SignatureFile file = signatureCache.get(id);
                            if (file == null) {
                                file = new SignatureFile();
                                file.setEntityId(id);
                                file.setObjectId(binder.getObjectId());
                                signatureCache.put(id, file);
                            }
                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            added.add(file);
                        } else if ("UPDATE".equals(op)) {
                            SignatureFile file = signatureCache.get(id);
                            if (file != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(file);
                            }
                        } else if ("DELETE".equals(op)) {
                            SignatureFile file = signatureCache.get(id);
                            if (file != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<>();
                                }
                                deleted.add(file);
                            }
                        }
                    }
                }
            }

            // Calls the listener in the order created, updated, deleted, skipping empty batches,
            // and makes no call when signatureListener is null.
            if (signatureListener != null) {
                if (added != null && !added.isEmpty()) {
                    signatureListener.onSignaturesCreated(added);
                }

                if (updated != null && !updated.isEmpty()) {
                    signatureListener.onSignaturesUpdated(updated);
                }

                if (deleted != null && !deleted.isEmpty()) {
                    signatureListener.onSignaturesDeleted(deleted);
                }
            }
        }
    }

    /**
     * Clears signatureCache before cancelling the old subscription, so objects handed out earlier
     * no longer match later events. Each call replaces any live signature subscription with a new
     * one.
     */
    @Override
    public void listSignatureFiles(Callback<List<SignatureFile>> callback)
    {
        signatureCache.clear();
        cancelSignaturesRequest();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        // A fresh id per call means the callback registered below is separate from the one
        // unregistered by cancelSignaturesRequest.
        signaturesRequestId = UUID.randomUUID().toString();
        // The callback is registered under the id before the request is sent, so the first
        // response already finds its handler. onItemUpdated carries the initial list; onItem
        // carries later change events.
        client.loadItem(signaturesRequestId, new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String request_id) {
                handleSignatureFilesUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String request_id) {
                handleSignatureFilesResponse(response, callback);
            }
        });
        req.setRequestId(signaturesRequestId);
        req.setObjectId(binder.getObjectId());
        req.setSubscribe(true);
        req.putData("property", "signatures");

        Log.i(TAG, "subscribeSignatureFiles(), req={}", req);
        client.send(req);
    }

    /**
     * Replaces any live folder subscription with one for the children of the given folder, and a
     * null folder leaves the item id unset. The first list goes to the callback, and later changes
     * go to fileListener through handleFoldersUpdate.
     */
    @Override
    public void listSubfolders(final Folder3 folder, final Callback<List<Folder3>> callback)
    {
        cancelFoldersRequest();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        foldersRequestId = UUID.randomUUID().toString();
        client.loadItem(foldersRequestId, new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String request_id) {
                handleFoldersUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String request_id) {
                handleFoldersResponse(response, callback);
            }
        });
        req.setRequestId(foldersRequestId);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.setObjectId(binder.getObjectId());
        req.setSubscribe(true);
        req.putData("property", "folders");

        Log.i(TAG, "subscribeSubFolders(), req={}", req);
        client.send(req);
    }

    @Override
    public void listFolderFiles(final Folder3 folder, final Callback<List<BoardFile>> callback)
    {
        // The reference test alone decides this: any different object clears the cache, even one
        // that is equal, while the same object, or null followed by null, keeps it. When the
        // references match, the equals test is false, so it never adds a case.
        if (folder != currentFolder ||
                (folder != null && !folder.equals(currentFolder))) {
            fileCache.clear();
        }

        // currentFolder is set before the new subscription starts, so handleFilesUpdate judges
        // "ADD" events against the folder now being listed.
        currentFolder = folder;
        // Only the file subscription is replaced here; folder and signature subscriptions stay
        // open.
        cancelFilesRequest();

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        filesRequestId = UUID.randomUUID().toString();
        client.loadItem(filesRequestId, new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String request_id) {
                handleFilesUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String request_id) {
                handleFilesResponse(response, callback);
            }
        });
        req.setRequestId(filesRequestId);
        // A null folder leaves the item id unset, so the request names only the binder.
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.setObjectId(binder.getObjectId());
        req.setSubscribe(true);
        req.putData("property", "files");

        Log.i(TAG, "subscribeSubFolders(), req={}", req);
        client.send(req);
    }

    /**
     * Asks whether a name exists, optionally under a parent folder. A null or empty name fails at
     * once with 404 and "File Not Found", and no request is sent. A success reply without data
     * reports false.
     */
    @Override
    public void checkFolderExists(String name, Folder3 parentFolder, final Callback<Boolean> callback) {
        if (StringUtils.isEmpty(name)) {
            if (callback != null) {
                callback.onError(404, "File Not Found");
            }
            return;
        }

        SdkRequest req = new SdkRequest("IS_FILE_EXIST");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        if (parentFolder != null) {
            // The parent folder's id is put under "parent_folder_id".
            req.putData("parent_folder_id", parentFolder.getId());
        }
        req.putData("name", name);

        Log.i(TAG, "checkFileExists(), req={}", req);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = response.getData();
                    boolean isExist = false;
                    if (data != null) {
                        isExist = data.getBoolean("is_exist");
                    }

                    if (callback != null) {
                        callback.onCompleted(isExist);
                    }
                } else {
                    // Failures are logged and then forwarded with the SDK's code and description.
                    Log.e(TAG, "checkFileExists(), errorCode={}, message={}",
                        response.getErrorCode(), response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Delegates to searchFiles with dstBinder's board id, no new names, supressFeedNew set to true
     * and supressFeed set to false. dstBinder must be non-null, because getBoardId is called on
     * it.
     */
    @Override
    public void moveFiles2(final List<BoardFile> files, final UserBinder dstBinder, final Folder3 dstFolder, final Callback<List<BoardFile>> callback)
    {
        searchFiles(files, dstBinder.getBoardId(), dstFolder, null, true, false, callback);
    }

    /**
     * Sends BOARD_COPY_FILE for the files into the binder dstBinderId, optionally into dstFolder
     * and under new names. Annotations are copied and comments are not. An empty file list or an
     * empty binder id is logged and returns without calling the callback.
     */
    @Override
    public void searchFiles(final List<BoardFile> files, String dstBinderId, Folder3 dstFolder, List<String>dstNames, boolean supressFeedNew, boolean supressFeed, final Callback<List<BoardFile>> callback) {
        if (CollectionUtils.isEmpty(files)) {
            Log.w(TAG, "copyFiles(), <files> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(dstBinderId)) {
            Log.w(TAG, "copyFiles: destBinderId cannot be empty!");
            return;
        }

        // A separate BinderServiceImpl subscribes to the source binder during the request. Its
        // cleanup runs at the end of the reply callback, on both success and failure.
        final BinderApi binderApi = new BinderServiceImpl();
        binderApi.subscribeBinder(binder.getObjectId(), null);

        SdkRequest req = new SdkRequest("BOARD_COPY_FILE");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());

        if (dstFolder != null) {
            req.putData("to_folder_id", dstFolder.getId());
        }

        req.putData("to_board_id", dstBinderId);

        List<String> fileIds = new ArrayList<>();
        // Null entries are skipped, so three files with one null send two ids. dstNames is sent as
        // given, with no check that its length matches.
        for(BoardFile f : files) {
            if (f != null) {
                fileIds.add(f.getId());
            }
        }
        // The two feed flags go into the request options, not into its data.
        req.putOption("supress_feed", supressFeed);
        req.putOption("enable_supress_feed_new", supressFeedNew);
        req.putData("files", fileIds);
        if (!CollectionUtils.isEmpty(dstNames)) {
            req.putData("file_names", dstNames);
        }

        req.putData("copy_annotations", true);
        req.putData("copy_comments", false);

        Log.i(TAG, "copyFiles(), req={}", req);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    // The result files are new objects that are not added to fileCache. A success
                    // reply without data gives an empty list.
                    List<BoardFile> fileList = new ArrayList<>();
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        List<JsonWrapper> list = data.getObjectList("files");
                        if (list != null) {
                            for(JsonWrapper json : list) {
                                String id = json.getString("id");
                                BoardFile file = new BoardFile();
                                file.setEntityId(id);
                                // The returned files are tagged with dstBinderId, the binder they
                                // were copied into.
                                file.setObjectId(dstBinderId);

                                fileList.add(file);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(fileList);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }

                binderApi.cleanup();
            }
        });
    }

    /**
     * Sends BOARD_MOVE_FILE for the files. When dstBinder is null, the target board is the current
     * binder, so the files move within it, for example into dstFolder. Unlike searchFiles, this
     * loop does not skip null entries. An empty list is logged and returns with no callback.
     */
    @Override
    public void copyFiles2(final List<BoardFile> files, UserBinder dstBinder, Folder3 dstFolder,
        List<String> dstNames, final Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "moveFiles(), <files> cannot be empty");
            return;
        }

        SdkRequest req = new SdkRequest("BOARD_MOVE_FILE");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        if (dstFolder != null) {
            req.putData("to_folder_id", dstFolder.getId());
        }
        if (dstBinder != null) {
            req.putData("to_board_id", dstBinder.getBoardId());
        } else {
            req.putData("to_board_id", binder.getObjectId());
        }

        List<String> fileIds = new ArrayList<>();
        for(BoardFile f : files) {
            fileIds.add(f.getId());
        }
        req.putData("files", fileIds);
        if (!CollectionUtils.isEmpty(dstNames)) {
            req.putData("file_names", dstNames);
        }

        Log.i(TAG, "moveFiles(), req={}", req);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends CANCEL_UPLOAD_FILE with a one-element id list. file must be non-null, because its id
     * is read, and the reply only decides between onCompleted and onError.
     */
    @Override
    public void deleteFile(final BoardFile file, final Callback<Void> callback) {
        SdkRequest req = new SdkRequest("CANCEL_UPLOAD_FILE");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());

        List<String> fileIds = new ArrayList<>();
        fileIds.add(file.getId());
        req.putData("files", fileIds);

        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends DELETE_FILE for every id in a single request. A null or empty list is logged and
     * returns without calling the callback. Entries must be non-null, because each id is read.
     */
    @Override
    public void deleteFiles2(List<BoardFile> files, final Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "deleteFiles(), <files> cannot be empty");
            return;
        }

        SdkRequest req = new SdkRequest("DELETE_FILE");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());

        // When client.isEnabled returns true for this binder's object id, the request is marked
        // silent; otherwise it keeps the default setting.
        if (client.isEnabled(binder.getObjectId())) {
            req.setSilent(true);
        }

        List<String> fileIds = new ArrayList<>();
        for(BoardFile f : files) {
            fileIds.add(f.getId());
        }
        req.putData("files", fileIds);

        Log.i(TAG, "deleteFiles(), req={}", req);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * A null file is only logged, but an empty name throws IllegalArgumentException, so the caller
     * sees these two bad inputs differently. A SignatureFile is renamed with
     * UPDATE_BOARD_SIGNATURE under the key name; any other file uses FILE_PAGE with the key
     * new_name. Both use the file's own object id.
     */
    @Override
    public void renameFile2(BoardFile file, String name, final Callback<Void> callback)
    {
        if (file == null) {
            Log.w(TAG, "renameFile(), < file> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<newName> must not be empty!");
        }
        boolean isSignature = false;
        if (file instanceof SignatureFile) {
            isSignature = true;
        }
        SdkRequest req = null;
        if (isSignature) {
            req =  new SdkRequest("UPDATE_BOARD_SIGNATURE");
        } else {
            req = new SdkRequest("FILE_PAGE");
        }
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setItemId(file.getId());
        req.setObjectId(file.getObjectId());
        if (isSignature) {
            req.putData("name", name);
        } else {
            req.putData("new_name", name);
        }
        Log.i(TAG, "renameFile(), req={}", req);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Both checks throw instead of calling the callback, and a null folder is rejected with the
     * root-folder message. The folder's id goes in the item id.
     */
    @Override
    public void renameFolder(final Folder3 folder, final String name, final Callback<Void> callback)
    {
        if (folder == null) {
            throw new IllegalArgumentException("Cannot rename the root folder");
        }

        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Cannot set name to be empty!");
        }

        SdkRequest req = new SdkRequest("UPDATE_FOLDER");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        req.putData("name", name);
        // Here the item id is the folder being renamed, while createFolder uses the item id for
        // the parent.
        req.setItemId(folder.getId());
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * An empty name throws. The parent folder goes in the item id, and a null parent leaves it
     * unset. On success the callback gets a Folder3 built from folder_id, or null when the reply
     * has no data or an empty id, so a success can still deliver null.
     */
    @Override
    public void createFolder(String name, Folder3 parentFolder, final Callback<Folder3> callback)
    {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Cannot set name to be empty!");
        }

        SdkRequest req = new SdkRequest("CREATE_FOLDER");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        if (parentFolder != null) {
            req.setItemId(parentFolder.getId());
        }
        req.putData("name", name);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    Folder3 folder = null;
                    JsonWrapper data = response.getData();
                    if (data != null && !StringUtils.isEmpty(data.getString("folder_id"))) {
                        folder = new Folder3();
                        folder.setObjectId(binder.getObjectId());
                        folder.setEntityId(data.getString("folder_id"));
                    }
                    if (callback != null) {
                        callback.onCompleted(folder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends DELETE_FOLDER for the folder's id, with the boolean sent as recursively. The item id
     * comes from currentFolder, the folder last listed by listFolderFiles, and is unset when that
     * is null. A null folder throws IllegalArgumentException.
     */
    @Override
    public void setFolderLocked(Folder3 folder, boolean lock, final Callback<Void> callback)
    {
        if (folder == null) {
            throw new IllegalArgumentException("<folder> must not be null!");
        }

        SdkRequest req = new SdkRequest("DELETE_FOLDER");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        if (currentFolder != null) {
            req.setItemId(currentFolder.getId());
        }
        req.setObjectId(binder.getObjectId());
        req.putData("folder_id", folder.getId());
        req.putData("recursively", lock);
        client.sendRequest(req, new ItemCallback()
        {
            @Override
            public void onItem(SdkResponse response, String errMsg)
            {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Unregisters the folder subscription and clears the id, so a repeated call does nothing.
     * listSubfolders calls it before registering a new subscription, so at most one folder
     * subscription id is held.
     */
    private void cancelFoldersRequest()
    {
        if (!StringUtils.isEmpty(foldersRequestId)) {
            client.unregister(foldersRequestId);
            foldersRequestId = null;
        }
    }

    /**
     * Same pattern for the file subscription. listFolderFiles and cleanup both call it.
     */
    private void cancelFilesRequest()
    {
        if (!StringUtils.isEmpty(filesRequestId)) {
            client.unregister(filesRequestId);
            filesRequestId = null;
        }
    }

    /**
     * Same pattern for the signature subscription. listSignatureFiles and cleanup both call it.
     */
    private void cancelSignaturesRequest()
    {
        if (!StringUtils.isEmpty(signaturesRequestId)) {
            client.unregister(signaturesRequestId);
            signaturesRequestId = null;
        }
    }
}
