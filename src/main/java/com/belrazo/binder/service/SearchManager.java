package com.belrazo.binder.service;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkApi.ItemCallback;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SearchManager implements ChangeSyncService {
    private static final String TAG = "w";

    private BinderSdkApi sdk;

    public SearchManager() {
        // The SDK client is read once here, so this instance keeps using it even if SdkHolder
        // later holds another.
        sdk = SdkHolder.getSdk();
    }

    public <T extends EntityBase> void searchBoardContent(final String keywords, final T obj, final int offset, final int available, final ChangeSyncCallback callback) {

        //get corresponding object first
        String boardId = null;
        // Only UserBinder and Binder2 are recognised. For any other type, or a null obj, boardId
        // stays null and the search stops below.
        EntityBase entity = null;
        if (obj instanceof UserBinder) {
            entity = obj;
            boardId = ((UserBinder) entity).getBoardId();
        } else if (obj instanceof Binder2) {
            entity = obj;
            boardId = entity.getObjectId();
        }

        // Without a board id the method logs and returns without calling the callback.
        if (org.apache.commons.lang3.StringUtils.isEmpty(boardId)) {
            Log.w(TAG, "search(), no object!");
            return;
        }

        SdkRequest request = new SdkRequest("SEARCH_BOARD_CONTENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(boardId);
        request.putData("keyword", keywords);
        request.putData("from_index", offset);
        request.putData("size", available);
        Log.i(TAG, "search(), req={}", request);

        // boardId is reassigned above, so a final copy is needed for the anonymous callback to
        // capture it.
        final String finalBoardId = boardId;
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {

                    // The lists start empty, so a success without data, or without some section,
                    // still delivers empty lists rather than null.
                    List<Feed> feedList = new ArrayList<>();
                    List<Task> todoList = new ArrayList<>();
                    List<Page2> pageList = new ArrayList<>();
                    List<BoardFile> fileList = new ArrayList<>();

                    JsonWrapper data = response.getData();
                    if (data != null) {
                        List<JsonWrapper> objectList = data.getObjectList("feeds");
                        if (objectList != null) {
                            for (JsonWrapper item : objectList) {
                                String id = item.getString("id");
                                Feed feed = new Feed();
                                feed.setEntityId(id);
                                feed.setObjectId(finalBoardId);
                                feedList.add(feed);
                            }
                        }

                        // Pages are read before files, so that the file loop below can drop pages
                        // it already covers.
                        objectList = data.getObjectList("pages");
                        if (objectList != null) {
                            for (JsonWrapper item : objectList) {
                                String id = item.getString("id");
                                Page2 page = new Page2();
                                page.setEntityId(id);
                                page.setObjectId(finalBoardId);
                                pageList.add(page);
                            }
                        }

                        objectList = data.getObjectList("files");
                        if (objectList != null) {
                            for (JsonWrapper item : objectList) {
                                String id = item.getString("id");
                                BoardFile boardFile = new BoardFile();
                                boardFile.setEntityId(id);
                                boardFile.setObjectId(finalBoardId);
                                fileList.add(boardFile);

                                //remove duplicated pages
                                EntityBase firstPage = boardFile.getFirstPage();
                                if (firstPage != null) {
                                    Iterator<Page2> pageIter = pageList.iterator();
                                    while (pageIter.hasNext()) {
                                        Page2 p = pageIter.next();
                                        if (p.getId().equals(firstPage.getId())) {
                                            pageIter.remove();
                                        }
                                    }
                                }
                            }
                        }

                        objectList = data.getObjectList("todos");
                        if (objectList != null) {
                            for (JsonWrapper item : objectList) {
                                String id = item.getString("id");
                                Task task = new Task();
                                task.setEntityId(id);
                                task.setObjectId(finalBoardId);
                                todoList.add(task);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onChangesReceived(feedList, pageList, fileList, todoList, keywords);
                    }
                } else {
                    // A non-success response goes to onError with the server's code and
                    // description, and no lists are delivered.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    @Override
    public <T extends EntityBase> void sendUpdate(String keywords, T obj, ChangeSyncCallback callback) {
        // Always starts at offset 0 and sends a size of 100.
        searchBoardContent(keywords, obj, 0, 100, callback);
    }
}
