/*
 * Defines keyword searches over contacts, binders, teams and groups, each answering through a
 * Callback. Binder search is paged by offset and entry count and takes a flag that limits it to
 * old binders. cleanup releases what an implementation holds.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface SearchInteractor {
    void searchContacts(String str, Callback<List<BasicUser>> callback);

    void searchBinders(String keyword, int offset, int maxEntries, boolean onlyOld, Callback<List<UserBinder>> callback);

    void searchTeams(String str, Callback<List<Team2>> callback);

    void searchGroups(String str, Callback<List<Stage>> callback);

    void cleanup();
}
