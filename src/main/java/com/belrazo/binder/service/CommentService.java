package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.SignatureField;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.User2;

import java.util.List;

import org.json.JSONArray;

/**
 * Service over binders, entries, teams and members. Every result or failure is delivered through a
 * Callback; no method returns a value.
 */
public interface CommentService
{
    /**
     * Registers listener for changes related to the given page.
     */
    void registerListener(Page2 page, CommentService.CommentServiceCallback listener);

    void retrieveBinderPage(String binderId, int count, Callback<PageElement> callback);

    void retrieveBinderPageFiltered(String binderId, int count, List<String> includes, List<String> excludes, Callback<PageElement> callback);

    void retrieveBinders(Callback<List<PageElement>> callback);

    void reloadBinder(PageElement binder, Callback<Void> callback);

    void retrieveEntries(Callback<List<CommentPosition>> callback);

    void retrieveTeam(String teamId, Callback<SignatureRequest> callback);

    /**
     * Searches feeds one page at a time, from start with at most limit results.
     */
    void searchFeeds(int start, int limit, String keyword, String type, long timestamp, List<String> ids, Callback<CommentPosition> callback);

    void deleteEntryById(long entryId, Callback<Void> callback);

    void deleteBinderById(String binderId, Callback<Void> callback);

    void clearAll(Callback<Void> callback);

    void createBinder(PageElement binder, String name, List<String> includes, List<String> excludes, Callback<PageElement> callback);

    void updateBinderMembers(PageElement binder, String name, List<String> includes, List<String> excludes, Callback<Void> callback);

    void updateBinder(PageElement binder, Callback<Void> callback);

    void createEntry(String text, List<String> ids, String type, long timestamp, Callback<BinderItem2> callback);

    /**
     * Like createEntry, but takes the existing entry as well.
     */
    void replaceEntry(String text, List<String> ids, String type, long timestamp, BinderItem2 entry, Callback<BinderItem2> callback);

    void setBinderFlag(String binderId, boolean flag, Callback<Void> callback);

    void saveBinders(List<PageElement> binders, Callback<Void> callback);

    void moveBinder(PageElement binder, User2 user, Callback<Void> callback);

    void setTeamFlag(SignatureRequest team, String key, boolean flag, Callback<Void> callback);

    void updateTeam(SignatureRequest team, String name, String value, Callback<Void> callback);

    void updateEntry(BinderItem2 entry, int start, int end, String text, List<String> ids, Callback<Void> callback);

    void updateMember(SignatureField member, String first, String second, String third, Callback<Void> callback);

    /**
     * Like updateMember, with an extra notify flag.
     */
    void updateMemberNotify(SignatureField member, String first, String second, String third, boolean notify, Callback<Void> callback);

    void removeEntry(BinderItem2 entry, Callback<Void> callback);

    void removeMember(SignatureField member, String first, String second, String third, Callback<Void> callback);

    void removeTeam(SignatureRequest team, Callback<Void> callback);

    void addEntryMembers(BinderItem2 entry, String text, List<String> ids, Callback<Void> callback);

    void createTeam(User2 user, Callback<SignatureRequest> callback);

    void parseTeams(JSONArray teams, Callback<SignatureRequest> callback);

    void refresh(Callback<Void> callback);

    void cleanup();

    void reset();

    /**
     * Load progress through onStart, onComplete and onFailed, and change notifications that carry
     * the affected entries or binders as lists.
     */
    public interface CommentServiceCallback
    {
        void onStart();

        void onComplete();

        void onFailed();

        void onEntriesAdded(List<CommentPosition> entries);

        void onEntriesChanged(List<CommentPosition> entries);

        void onEntriesRemoved(List<CommentPosition> entries);

        void onBindersAdded(List<PageElement> binders);

        void onBindersUpdated(List<PageElement> binders);

        void onBindersRemoved(List<PageElement> binders);
    }
}
