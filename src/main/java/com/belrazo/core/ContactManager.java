/*
 * Exposes the session's contact and binder-relation lists, sorting and keyword-filtering what the
 * caches hold and handing remote lookups to the member fetcher. The constructor builds one binder
 * list cache first and passes it to the collaborator cache, the relation filter and the member
 * fetcher, so all four share it. Listener add and remove calls go straight to the matching cache.
 * Searches skip disabled entries and match a keyword against many text fields, and results are
 * ordered by a display name built from the user's fields.
 */
package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.BinderSdkApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ContactManager {
    private final BoardRelationCache entityFilter;
    private final CollaboratorCache contactCache;
    private final BinderListCache binderCache;
    private final OrgMemberCache remoteFetcher;
    /**
     * Orders users case-insensitively by display name; "bob" and "Bob" compare as 0, and
     * Collections.sort is stable, so such ties keep the order the cache returned.
     */
    private final Comparator<User2> nameComparator = new Comparator<User2>() {
        @Override
        public int compare(User2 first, User2 second) {
            return displayName(first).compareToIgnoreCase(displayName(second));
        }

        // Picks the first usable label: "Ann Lee" for first "Ann" and last "Lee", just "Ann" when
        // the last name is empty, otherwise the raw name, otherwise the email, and "" when all are
        // empty, which sorts such users first.
        private String displayName(User2 user) {
            String firstName = user.getFirstName();
            if (!TextUtils.isEmpty(firstName)) {
                String lastName = user.getLastName();
                if (TextUtils.isEmpty(lastName)) {
                    return firstName;
                }
                return firstName + " " + lastName;
            }
            String rawName = user.getRawName();
            if (!TextUtils.isEmpty(rawName)) {
                return rawName;
            }
            String email = user.getEmail();
            return TextUtils.isEmpty(email) ? "" : email;
        }
    };

    public interface ContactsCallback {
        void onContactsLoaded(List<User2> contacts, boolean flag, long value);

        void onError(int code, String message);
    }

    public void removeContactListener(ListListener<User2> listener) {
        this.contactCache.removeListener(listener);
    }

    public void removeBinderListener(ListListener<UserRelation> listener) {
        this.binderCache.removeListener(listener);
    }

    public void addContactListener(ListListener<User2> listener) {
        this.contactCache.addListener(listener);
    }

    public boolean isContactValid(User2 user) {
        return this.contactCache.isCollaborator(user);
    }

    /**
     * Sorts the list returned by the collaborator cache in place and returns that same list.
     */
    public List<User2> getContacts() {
        List<User2> collaborators = this.contactCache.getCollaborators();
        Collections.sort(collaborators, this.nameComparator);
        return collaborators;
    }

    /**
     * Keeps only enabled collaborators that match the keyword, then sorts them; the result is
     * presized to the cache list so it never grows.
     */
    public List<User2> searchContacts(String keyword) {
        List<User2> collaborators = this.contactCache.getCollaborators();
        ArrayList result = new ArrayList(collaborators.size());
        for (User2 user : collaborators) {
            if (!user.isDisabled() && matchesContact(keyword, user)) {
                result.add(user);
            }
        }
        Collections.sort(result, this.nameComparator);
        return result;
    }

    public void addBinderListener(ListListener<UserRelation> listener) {
        this.binderCache.addListener(listener);
    }

    /**
     * Same ordering as getContacts applied to the binder cache's items, while getBinders returns
     * them in cache order.
     */
    public List<UserRelation> getSortedBinders() {
        List<UserRelation> binders = this.binderCache.getItems();
        Collections.sort(binders, this.nameComparator);
        return binders;
    }

    public List<UserRelation> getBinders() {
        return this.binderCache.getItems();
    }

    public List<UserRelation> searchBinders(String keyword) {
        List<UserRelation> binders = this.binderCache.getItems();
        ArrayList result = new ArrayList(binders.size());
        for (UserRelation userRelation : binders) {
            if (!userRelation.isDisabled() && matchesContact(keyword, userRelation)) {
                result.add(userRelation);
            }
        }
        Collections.sort(result, this.nameComparator);
        return result;
    }

    /**
     * The four remote calls only forward their arguments to the member fetcher; results arrive
     * through the callback, not a return value.
     */
    public void fetchRemoteContent(String keyword, boolean flag, long since, ContactsCallback contactsCallback) {
        this.remoteFetcher.searchMembers(keyword, flag, since, contactsCallback);
    }

    public void loadBinderPage(boolean flag, long start, int pageSize, ContactsCallback contactsCallback) {
        this.remoteFetcher.retrieveMembers(flag, start, pageSize, contactsCallback);
    }

    public void refreshBinders(boolean flag, ContactsCallback contactsCallback) {
        this.remoteFetcher.listCached(flag, contactsCallback);
    }

    public void refreshBindersSince(boolean flag, long since, ContactsCallback contactsCallback) {
        this.remoteFetcher.retrievePage(flag, since, contactsCallback);
    }

    BoardRelationCache getEntityFilter() {
        return this.entityFilter;
    }

    public void fetchUsersByIds(List<String> ids, Callback<List<Stage>> callback) {
        this.remoteFetcher.fetchMembersByIds(ids, callback);
    }

    /**
     * Both overloads are static checks on the relation filter class and read no state of this
     * manager.
     */
    public boolean isMatchingEntity(Binder2 binder) {
        return BoardRelationCache.isMyBinder(binder);
    }

    public boolean isMatchingEntity(UserBinder userBinder) {
        return BoardRelationCache.isMyBoard(userBinder);
    }

    /**
     * The collaborator cache, relation filter and fetcher are released before the shared binder
     * cache they were all built on is cleared.
     */
    void reset() {
        this.remoteFetcher.release();
        this.entityFilter.clearRelations();
        this.contactCache.dispose();
        this.binderCache.clearItems();
    }

    /**
     * The binder cache is created first because every other cache takes it as a constructor
     * argument.
     */
    ContactManager(BinderSdkApi binderSdkApi, ConversationSource conversationSource) {
        this.binderCache = new BinderListCache(binderSdkApi);
        this.contactCache = new CollaboratorCache(binderSdkApi, this.binderCache);
        this.entityFilter = new BoardRelationCache(conversationSource, this.binderCache);
        this.remoteFetcher = new OrgMemberCache(binderSdkApi, this.binderCache);
    }

    /**
     * Tests nine fields in turn and stops at the first hit. containsIgnoreCase is false when
     * either string is null, so a missing field never matches and a null keyword matches nothing.
     * An empty keyword matches any user with a non-null field. Example: keyword "lee" matches last
     * name "Lee".
     */
    private static boolean matchesContact(String keyword, User2 user) {
        String name = user.getName();
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(name, keyword)) {
            return true;
        }
        String firstName = user.getFirstName();
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(firstName, keyword)) {
            return true;
        }
        String lastName = user.getLastName();
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(lastName, keyword)) {
            return true;
        }
        String displayId = user.getDisplayId();
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(displayId, keyword)) {
            return true;
        }
        String email = user.getEmail();
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(email, keyword)) {
            return true;
        }
        String title = user.getTitle();
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(title, keyword)) {
            return true;
        }
        String phoneNumber = user.getPhoneNumber();
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(phoneNumber, keyword)) {
            return true;
        }
        String extensionPhoneNumber = user.getExtensionPhoneNumber();
        if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(extensionPhoneNumber, keyword)) {
            return true;
        }
        String workPhoneNumber = user.getWorkPhoneNumber();
        return org.apache.commons.lang3.StringUtils.containsIgnoreCase(workPhoneNumber, keyword);
    }
}
