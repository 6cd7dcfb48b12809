/*
 * Builds CREATE_FILE and UPLOAD_ORIGINAL_FILE requests for the SDK client and sends every reply
 * through handleCreateFileResponse. That method turns each reply into a BoardFile, an error code
 * or a progress call on the caller's Callback. The binder stored by resendMessage is shared state:
 * every send method needs it before building a request, and it also supplies the object id of each
 * returned BoardFile. Methods that take a path or a uri first offer a ChatContent description to
 * the optional filtered listener. They send only after the listener approves, by calling
 * themselves again with that content. The two upload methods first fetch upload ids through
 * dispatchPending.
 */
package com.belrazo.binder.service;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.chat.model.ChatContentImpl;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFileCreator implements ChatSender {
    private final static String TAG = "h0";
    /**
     * SDK client taken once from SdkHolder at construction; every request and its reply pass
     * through it.
     */
    private BinderSdkApi client;
    /**
     * Set only by resendMessage and null until then; each send method throws IllegalStateException
     * while it is null.
     */
    private Binder2 binder;
    /**
     * Optional; when set, the file-based sends wait for its ChatContentFilter verdict before any
     * request is built.
     */
    private OnChatContentFilteredListener filteredListener;


    public ChatFileCreator() {
        // The reference is read once here, so a later change inside SdkHolder does not reach this
        // instance.
        client = SdkHolder.getSdk();
    }

    @Override
    public void setChatContentFilteredListener(OnChatContentFilteredListener listener) {
        filteredListener = listener;
    }

    /**
     * Only stores the binder that later requests target; nothing is sent here, and it must run
     * before any send method.
     */
    @Override
    public void resendMessage(Binder2 binder) {
        this.binder = binder;
    }

    /**
     * Asks for a whiteboard file in the binder, optionally inside a folder. It returns nothing, so
     * the outcome reaches the caller only through callback.
     */
    @Override
    public void sendPageRange(Folder3 folder, int width, int height, String name, boolean suppressNotifications, final Callback<BoardFile> callback) {
        // The binder set through resendMessage is required; without it no request is built.
        if (binder == null) throw new IllegalStateException("Please call init() first!");
        SdkRequest req = new SdkRequest("CREATE_FILE");
        // Each request gets a fresh random UUID as its id, and PENDING replies later pass that id
        // to onProgress.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId((binder.getObjectId()));
        // When the client reports the binder's object id as enabled, the request is marked silent;
        // otherwise the silent flag keeps the request's default.
        if (client.isEnabled(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.putData("type", "whiteboard");
        // A zero size falls back to a 768 by 1024 default: width 0 and height 500 send 768 and
        // 500. Negative values pass through unchanged.
        req.putData("width", width == 0 ? 768 : width);
        req.putData("height", height == 0 ? 1024 : height);
        // A null name is sent as an empty string rather than being left out.
        req.putData("name", name == null ? "" : name);
        if (folder != null) {
            // The folder id is sent as the request's item id; with no folder the item id stays
            // unset.
            req.setItemId(folder.getId());
        }
        // The caller's flag is sent as the supress_feed option on every request, whether it is
        // true or false.
        req.putOption("supress_feed", suppressNotifications);

        Log.i(TAG, "createWhiteboardFile(), req={}", req);
        // The errorText argument is ignored; success and failure are both read from the response
        // status.
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String errorText) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Creates a url-type file. Unlike the path-based methods it never consults the content filter,
     * and it returns whatever sendRequest returns.
     */
    @Override
    public SdkResponse sendTextMessage(Folder3 folder, String url, String name, boolean suppressNotifications, final Callback<BoardFile> callback) {
        if (binder == null) throw new IllegalStateException("Please call init() first!");
        if (StringUtils.isEmpty(url))
            throw new IllegalArgumentException("<url> must not be empty!");

        SdkRequest req = new SdkRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId((binder.getObjectId()));
        if (client.isEnabled(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.putData("type", "url");
        req.putData("url", url);
        // The name key is left out when name is null or empty, whereas the other methods send an
        // empty string.
        if (!StringUtils.isEmpty(name)) {
            req.putData("name", name);
        }
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.putOption("supress_feed", suppressNotifications);

        Log.i(TAG, "createUrlFile(), req={}", req);
        return client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String errorText) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Creates a web-type file from a local path, after the optional content filter approves it.
     */
    @Override
    public void sendIndexedMessage(Folder3 folder, final String path, final String name, final int width, final int height, final String extra, boolean suppressNotifications, final ChatContent chatContent, final Callback<BoardFile> callback) {
        if (binder == null) throw new IllegalStateException("Please call init() first!");
        if (StringUtils.isEmpty(path))
            throw new IllegalArgumentException("<path> must not be empty!");

        // First pass, with a listener and no content: describe the file and defer to the filter.
        // The re-call passes the built content, so the second pass skips this block and sends. A
        // rejected file ends with error 403 and no request.
        if (this.filteredListener != null && chatContent == null) {
            ChatContentImpl content = new ChatContentImpl();
            content.setType(ChatContent.ChatContentType.File);
            try {
                // If the file size cannot be read, the error is printed and no size is set, but
                // the filter is still asked.
                content.setSize(FileUtils.sizeOf(new File(path)));
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            content.setExtension(FilenameUtils.getExtension(path));
            filteredListener.onChatContentFiltered(content, new ChatContentFilter() {
                @Override
                public void handle(boolean result) {
                    Log.i(TAG, "createWebNote(), result={}", result);
                    if (result) {
                        sendIndexedMessage(folder, path, name, width, height, extra, suppressNotifications, content, callback);
                    } else if (callback != null) {
                        callback.onError(403, "file not allowed");
                    }
                }
            });
            // Returns before any request is built; any request is sent inside the filter's handle
            // call, whenever the listener invokes it.
            return;
        }

        SdkRequest req = new SdkRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId((binder.getObjectId()));
        if (client.isEnabled(binder.getObjectId())) {
            req.setSilent(true);
        }

        req.putData("type", "web");
        req.putData("path", path);
        req.putData("name", name == null ? "" : name);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.putOption("supress_feed", suppressNotifications);

        Log.i(TAG, "createWebNote(), req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String errorText) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Creates a geo_location file with path, size, an optional thumbnail and optional tags, after
     * the same filter step as the other path-based methods.
     */
    @Override
    public SdkResponse sendMessageWithExtras(Folder3 folder, final String path, final String name, final long width, final long height,
                                             final String thumbnailPath, Map<String, String> tags, boolean suppressNotifications, final ChatContent chatContent, final Callback<BoardFile> callback) {
        if (binder == null) throw new IllegalStateException("Please call init() first!");
        if (StringUtils.isEmpty(path))
            throw new IllegalArgumentException("<path> must not be empty!");

        if (this.filteredListener != null && chatContent == null) {
            ChatContentImpl content = new ChatContentImpl();
            content.setType(ChatContent.ChatContentType.File);
            try {
                content.setSize(FileUtils.sizeOf(new File(path)));
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            content.setExtension(FilenameUtils.getExtension(path));
            // holds a response only when the filter answers synchronously
            final AtomicReference<SdkResponse> responseAtomicReference = new AtomicReference<>();
            filteredListener.onChatContentFiltered(content, new ChatContentFilter() {
                @Override
                public void handle(boolean result) {
                    Log.i(TAG, "createLocationFile(), result={}", result);
                    if (result) {
                        // The re-call gets non-null content, so it goes straight to building and
                        // sending the request.
                        SdkResponse response = sendMessageWithExtras(folder, path, name, width, height, thumbnailPath, tags, suppressNotifications, content, callback);
                        responseAtomicReference.set(response);
                    } else if (callback != null) {
                        callback.onError(403, "file not allowed");
                    }
                }
            });
            // Null when the filter rejected the file or has not yet called handle; the caller then
            // learns the outcome only through callback.
            return responseAtomicReference.get();
        }

        SdkRequest req = new SdkRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId((binder.getObjectId()));
        if (client.isEnabled(binder.getObjectId())) {
            req.setSilent(true);
        }

        req.putData("type", "geo_location");
        req.putData("path", path);
        req.putData("name", name == null ? "" : name);
        // Width and height are sent as given; there is no zero default here, unlike sendPageRange.
        req.putData("width", width);
        req.putData("height", height);
        // The thumbnail path is added when StringUtils.isNotEmpty passes, while other methods test !StringUtils.isEmpty; both
        // helpers are used as they stand.
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.putData("thumbnail_path", thumbnailPath);
        }
        // Each tag entry becomes one object, so a map holding color to red is sent as a list with
        // one object whose name is color and whose string_value is red. The list follows the map's
        // key-set order.
        if (tags != null) {
            List<JSONObject> jsonObjects = new ArrayList<>();
            Set<String> keys = tags.keySet();
            try {
                for (String key : keys) {
                    JSONObject object = new JSONObject();
                    object.put("name", key);
                    object.put("string_value", tags.get(key));
                    jsonObjects.add(object);
                }

            } catch (JSONException e) {
                // A JSONException ends the loop; objects built before it are still sent and later
                // entries are dropped.
                e.printStackTrace();
            }
            // An empty map still sends an empty tags list; only a null map leaves the key out.
            req.putData("tags", jsonObjects);
        }
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.putOption("supress_feed", suppressNotifications);

        Log.i(TAG, "createLocationFile(), req={}", req);
        return client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String errorText) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Creates an image-type file with progress reporting on, optionally carrying thumbnail and
     * original-file paths.
     */
    @Override
    public SdkResponse sendTimedMessage(Folder3 folder, final String path, final String name, final long width, final long height,
                                        String thumbnailPath, String originalFilePath, boolean suppressNotifications, final ChatContent chatContent, final Callback<BoardFile> callback) {
        Log.d(TAG, "createImageFile()");
        if (binder == null) throw new IllegalStateException("Please call init() first!");
        if (StringUtils.isEmpty(path))
            throw new IllegalArgumentException("<path> must not be empty!");

        if (this.filteredListener != null && chatContent == null) {
            ChatContentImpl content = new ChatContentImpl();
            content.setType(ChatContent.ChatContentType.File);
            try {
                content.setSize(FileUtils.sizeOf(new File(path)));
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            content.setExtension(FilenameUtils.getExtension(path));
            final AtomicReference<SdkResponse> responseAtomicReference = new AtomicReference<>();
            filteredListener.onChatContentFiltered(content, new ChatContentFilter() {
                @Override
                public void handle(boolean result) {
                    Log.i(TAG, "createImageFile(), result={}", result);
                    if (result) {
                        // Re-enters with the built content, so the filter is not consulted a
                        // second time.
                        SdkResponse response = sendTimedMessage(folder, path, name, width, height, thumbnailPath, originalFilePath, suppressNotifications, content, callback);
                        responseAtomicReference.set(response);
                    } else if (callback != null) {
                        callback.onError(403, "file not allowed");
                    }
                }
            });
            return responseAtomicReference.get();
        }

        SdkRequest req = new SdkRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId((binder.getObjectId()));
        if (client.isEnabled(binder.getObjectId())) {
            req.setSilent(true);
        }
        // Progress reporting lets PENDING responses reach ProgressCallback.onProgress via
        // handleCreateFileResponse.
        req.setReportProgress(true);

        req.putData("type", "image");
        req.putData("width", width);
        req.putData("height", height);
        req.putData("path", path);
        req.putData("name", name == null ? "" : name);
        // thumbnail_path and, further down, original_path are added only when non-empty.
        if (!StringUtils.isEmpty(thumbnailPath)) {
            req.putData("thumbnail_path", thumbnailPath);
        }
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        if (!StringUtils.isEmpty(originalFilePath)) {
            req.putData("original_path", originalFilePath);
        }
        req.putOption("supress_feed", suppressNotifications);

        Log.i(TAG, "createImageFile(), req={}", req);
        return client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String errorText) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Creates a note-type file carrying background, thumbnail, size and a media length. It returns
     * nothing, so the outcome reaches the caller only through callback.
     */
    @Override
    public void sendScheduledMessage(Folder3 folder, final String path, final String name, final long width, final long height,
                                     String backgroundPath, String thumbnailPath,
                                     long durationMillis, boolean suppressNotifications,
                                     final ChatContent chatContent, final Callback<BoardFile> callback) {
        if (binder == null) throw new IllegalStateException("Please call init() first!");
        if (StringUtils.isEmpty(path))
            throw new IllegalArgumentException("<path> must not be empty!");

        if (this.filteredListener != null && chatContent == null) {
            ChatContentImpl content = new ChatContentImpl();
            content.setType(ChatContent.ChatContentType.File);
            try {
                content.setSize(FileUtils.sizeOf(new File(path)));
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            content.setExtension(FilenameUtils.getExtension(path));
            filteredListener.onChatContentFiltered(content, new ChatContentFilter() {
                @Override
                public void handle(boolean result) {
                    Log.i(TAG, "createVideoFile(), result={}", result);
                    if (result) {
                        sendScheduledMessage(folder, path, name, width, height, backgroundPath, thumbnailPath, durationMillis,
                                suppressNotifications, content, callback);
                    } else if (callback != null) {
                        callback.onError(403, "file not allowed");
                    }
                }
            });
            return;
        }

        SdkRequest req = new SdkRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId((binder.getObjectId()));
        if (client.isEnabled(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.setReportProgress(true);

        req.putData("type", "note");
        req.putData("path", path);
        req.putData("name", name == null ? "" : name);
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            req.putData("thumbnail_path", thumbnailPath);
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            req.putData("background_path", backgroundPath);
        }
        req.putData("width", width);
        req.putData("height", height);
        // durationMillis is sent unchanged as media_length; no unit conversion is applied.
        req.putData("media_length", durationMillis);

        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.putOption("supress_feed", suppressNotifications);

        Log.i(TAG, "createClipFile(), req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String errorText) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Uploads a local file with UPLOAD_ORIGINAL_FILE after obtaining upload ids through
     * dispatchPending. Unlike the CREATE_FILE methods, it never marks the request silent.
     */
    @Override
    public SdkResponse sendContentMessage(final Folder3 folder, final String path, final String name, boolean suppressNotifications, final ChatContent chatContent, final Callback<BoardFile> callback) {
        if (binder == null) throw new IllegalStateException("Please call init() first!");
        if (StringUtils.isEmpty(path))
            throw new IllegalArgumentException("<path> must not be empty!");

        if (this.filteredListener != null && chatContent == null) {
            ChatContentImpl content = new ChatContentImpl();
            content.setType(ChatContent.ChatContentType.File);
            try {
                content.setSize(FileUtils.sizeOf(new File(path)));
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            content.setExtension(FilenameUtils.getExtension(path));
            final AtomicReference<SdkResponse> responseAtomicReference = new AtomicReference<>();
            filteredListener.onChatContentFiltered(content, new ChatContentFilter() {
                @Override
                public void handle(boolean result) {
                    Log.i(TAG, "uploadResourceFile(), result={}", result);
                    if (result) {
                        SdkResponse response = sendContentMessage(folder, path, name, suppressNotifications, content, callback);
                        responseAtomicReference.set(response);
                    } else if (callback != null) {
                        callback.onError(403, "file not allowed");
                    }
                }
            });
            return responseAtomicReference.get();
        }

        // dispatchPending fills feed only from its reply callback, so the ids are present here
        // only if that callback has run by the time dispatchPending returns.
        final PendingContent feed = new PendingContent();
        dispatchPending(feed);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", feed.text, feed.url);


        // If either id is missing, the method returns null without sending anything, and the
        // callback is not told.
        if (StringUtils.isEmpty(feed.text) || StringUtils.isEmpty(feed.url)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return null;
        }

        SdkRequest req = new SdkRequest("UPLOAD_ORIGINAL_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.setReportProgress(true);
        req.putData("path", path);
        req.putData("name", name == null ? "" : name);
        // upload_id carries the feed id held in feed.text, and upload_file_id carries the file id
        // held in feed.url.
        req.putData("upload_id", feed.text);
        req.putData("upload_file_id", feed.url);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.putOption("supress_feed", suppressNotifications);

        Log.i(TAG, "uploadResourceFile(), req={}", req);
        return client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String errorText) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Follows the same upload flow as sendContentMessage, but the source is a Uri. The size and
     * extension for the filter come from FileInfo, the uri string is sent as the path, and
     * use_file_descriptor is set to true.
     */
    @Override
    public SdkResponse sendFileFromUri(final Folder3 folder, final Uri uri, final String name, boolean suppressNotifications, final ChatContent chatContent, final Callback<BoardFile> callback) {
        if (binder == null) throw new IllegalStateException("Please call init() first!");
        if (uri == null)
            throw new IllegalArgumentException("invalid uri!");

        // FileInfo is resolved on every call, including the filtered re-call, because it is read
        // before the filter check.
        FileInfo fileInfo = FileInfo.fromUri(SdkHolder.getContext(), uri);
        Log.i(TAG, "uploadResourceFile: fileInfo={}", fileInfo);

        if (this.filteredListener != null && chatContent == null) {
            ChatContentImpl content = new ChatContentImpl();
            content.setType(ChatContent.ChatContentType.File);
            try {
                content.setSize(fileInfo.getSize());
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            // The extension is taken from the resolved file name rather than from the uri string.
            content.setExtension(FilenameUtils.getExtension(fileInfo.getName()));
            final AtomicReference<SdkResponse> responseAtomicReference = new AtomicReference<>();
            filteredListener.onChatContentFiltered(content, new ChatContentFilter() {
                @Override
                public void handle(boolean result) {
                    Log.i(TAG, "uploadResourceFile(), result={}", result);
                    if (result) {
                        SdkResponse response = sendFileFromUri(folder, uri, name, suppressNotifications, content, callback);
                        responseAtomicReference.set(response);
                    } else if (callback != null) {
                        callback.onError(403, "file not allowed");
                    }
                }
            });
            return responseAtomicReference.get();
        }

        final PendingContent feed = new PendingContent();
        dispatchPending(feed);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", feed.text, feed.url);


        // TextUtils.isEmpty is used here, where sendContentMessage uses StringUtils.isEmpty; both
        // treat null and empty strings alike.
        if (TextUtils.isEmpty(feed.text) || TextUtils.isEmpty(feed.url)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return null;
        }

        SdkRequest req = new SdkRequest("UPLOAD_ORIGINAL_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.setReportProgress(true);
        req.putData("path", uri.toString());
        req.putData("name", name == null ? "" : name);
        req.putData("upload_id", feed.text);
        req.putData("upload_file_id", feed.url);
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.putOption("supress_feed", suppressNotifications);
        req.putOption("use_file_descriptor", true);

        Log.i(TAG, "uploadResourceFile(), req={}", req);
        return client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String errorText) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Asks the SDK for a feed id and a file id, and writes them into feed.text and feed.url only
     * when the reply succeeds with data. Any other status, or null data, leaves feed untouched. It
     * reads binder without checking it, so resendMessage must have run first.
     */
    @Override
    public void dispatchPending(final PendingContent feed) {
        if (feed == null) {
            Log.w(TAG, "<feed> cannot be null!");
            return;
        }

        SdkRequest req = new SdkRequest("GET_UPLOAD_FEED_ID");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId((binder.getObjectId()));

        Log.i(TAG, "generateUploadFileFeed(), req={}", req);
        client.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String errorText) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper jo = response.getData();
                    if (jo != null) {
                        // The getString results are stored as returned, so a reply lacking a key
                        // can leave that field empty and make the upload methods stop.
                        feed.text = jo.getString("upload_feed_id");
                        feed.url = jo.getString("upload_file_id");
                    }
                }
            }
        });
    }

    /**
     * Maps a reply to the callback by status: SUCCESS leads to onCompleted, ERROR to onError with
     * the reply's code and description, and PENDING may lead to onProgress. Any other status does
     * nothing, and a null callback is skipped in every case.
     */
    private void handleCreateFileResponse(SdkResponse response, final Callback<BoardFile> callback) {
        Log.d(TAG, "handleCreateFileResponse(), response={}", response);
        SdkResponse.ResponseStatus status = response.getStatus();
        JsonWrapper jo = response.getData();

        if (status == SdkResponse.ResponseStatus.SUCCESS) {
            BoardFile file = null;
            if (jo != null) {
                String fileId = null;
                // file_id may come as a list of objects, whose first entry's item_id is used, or
                // as a plain string. For example, a list holding one object with item_id F1 gives
                // F1.
                List<JsonWrapper> idsArray = jo.getObjectList("file_id");
                if (idsArray != null && !idsArray.isEmpty()) {
                    JsonWrapper idsObject = idsArray.get(0);
                    // A null first entry leaves fileId null, and the plain-string form is not
                    // tried.
                    if (idsObject != null) {
                        fileId = idsObject.getString("item_id");
                    }
                } else {
                    fileId = jo.getString("file_id");
                }
                Log.d(TAG, "handleCreateFileResponse(), id={}", fileId);
                // Without an id, onCompleted still fires but with a null file, so callers must
                // handle null on success.
                if (!StringUtils.isEmpty(fileId)) {
                    file = new BoardFile();
                    file.setEntityId(fileId);
                    // The object id is read from the binder field when the reply arrives, not when
                    // the request was sent.
                    file.setObjectId(binder.getObjectId());
                }
            }
            if (callback != null) {
                callback.onCompleted(file);
            }

        } else if (status == SdkResponse.ResponseStatus.ERROR) {
            if (callback != null) {
                callback.onError(response.getErrorCode(),
                        response.getErrorDescription());
            }

        } else if (status == SdkResponse.ResponseStatus.PENDING) {
            // check progress report
            if (jo != null && !TextUtils.isEmpty(jo.getString("fd")) && callback instanceof ProgressCallback) {
                // Progress is reported only to a ProgressCallback and only when the data has a
                // non-empty fd; the request id passed is the UUID set when the request was built.
                String requestId = response.getRequestId();
                ((ProgressCallback) callback).onProgress(requestId);
            }
        }
    }
}
