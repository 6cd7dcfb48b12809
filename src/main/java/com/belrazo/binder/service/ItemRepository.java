/*
 * Declares asynchronous reads of Team2 folders and Stage items, each delivered through a Callback:
 * all folders, one page of a section by sort order with offset and limit, or a single item by id,
 * key or token. ItemChangeListener receives added, updated and deleted folder collections.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Section;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.Team2;

import java.util.Collection;
import java.util.List;

public interface ItemRepository {

    void fetchAllFolders(Callback<Collection<Team2>> callback);

    void fetchPage(Section section, String sortOrder, int offset, int limit, Callback<List<Stage>> callback);

    void fetchById(String id, Callback<Stage> callback);

    void fetchByKey(String folderKey, Callback<Stage> callback);

    void fetchByToken(String token, Callback<Stage> callback);

    void cleanup();


    public interface ItemChangeListener {
        void onAdded(Collection<Team2> folders);

        void onUpdated(Collection<Team2> folders);

        void onDeleted(Collection<Team2> folders);
    }
}
