/*
 * Declares one generic call that asks for changes since a given entity under a request id. It is
 * answered with feed, page, file and task lists plus a token, or with an error code and
 * description.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;

import java.util.List;

public interface ChangeSyncService {
    interface ChangeSyncCallback{
        void onChangesReceived(List<Feed> feeds, List<Page2> pages, List<BoardFile> files, List<Task> tasks, String token);
        void onError(int errorCode, String errorDesc);
    }

    <T extends EntityBase> void sendUpdate(String requestId, T sinceEntity, ChangeSyncCallback callback);
}
