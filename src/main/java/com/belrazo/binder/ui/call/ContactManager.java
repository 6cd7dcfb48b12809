/*
 * Provides one shared holder for a contacts repository, a teams repository and a user searcher.
 * loadContactsAndTeams creates them and starts loading; its callbacks only log and store nothing
 * here. Until that call, retrieveContact and searchUsers do nothing and never call their callback,
 * and findContact and findContactByName return null. cleanup releases and clears the contacts and
 * teams clients. The category listener methods are empty.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CategoryRepository;
import com.belrazo.binder.service.ContactRepository;
import com.belrazo.binder.service.GroupRepositoryImpl;
import com.belrazo.binder.service.ItemRepository;
import com.belrazo.binder.service.TeamRepository;
import com.belrazo.binder.service.TeamRepository2;
import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

public class ContactManager implements CategoryRepository.CategoryListener {
    private static final String TAG = "b";
    /**
     * volatile makes a fully built instance visible to other threads under the double-checked
     * locking in getInstance.
     */
    private static volatile ContactManager instance = null;

    private CategoryRepository contactsClient;
    private TeamRepository teamsClient;
    private ItemRepository userSearcher;

    private ContactManager() {

    }

    public static ContactManager getInstance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null) {
                    instance = new ContactManager();
                }
            }
        }

        return instance;
    }

    /**
     * userSearcher is not cleared here, so searchUsers keeps working after cleanup.
     */
    public void cleanup() {
        if (null != contactsClient) {
            contactsClient.cleanup();
            contactsClient = null;
        }
        if (null != teamsClient) {
            teamsClient.cleanup();
            teamsClient = null;
        }
    }

    /**
     * Calling this again without cleanup first replaces the clients without cleaning up the old
     * ones.
     */
    public void loadContactsAndTeams() {
        contactsClient = new ContactRepository();
        // This object is registered as the category listener, but its three callbacks do nothing.
        contactsClient.registerListener(SdkHolder.getSdk(), this);
        contactsClient.listCategories(new Callback<Collection<BasicUser>>() {
            @Override
            public void onCompleted(Collection<BasicUser> response) {
                Log.i(TAG, "retrieveContacts(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errorCode, message);
            }
        });

        userSearcher = new GroupRepositoryImpl();

        teamsClient = new TeamRepository2();
        teamsClient.retrieveTeams(new Callback<Collection<Team2>>() {
            @Override
            public void onCompleted(Collection<Team2> response) {
                Log.i(TAG, "retrieveTeams: completed");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveTeams(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onCategoriesAdded(List<BasicUser> contacts) {
    }

    @Override
    public void onCategoriesRemoved(List<BasicUser> list) {

    }

    @Override
    public void onCategoriesUpdated(List<BasicUser> list) {

    }

    public void retrieveContact(String id, Callback<BasicUser> callback) {
        if (null != contactsClient) {
            contactsClient.fetchCategory(id, callback);
        }
    }

    public void searchUsers(String keyword, Callback<List<Stage>> callback) {
        if (null != userSearcher) {
            // Asks for one page starting at offset 0 with at most 100 results; the callback is
            // never invoked if loadContactsAndTeams has not run.
            userSearcher.fetchPage(null, keyword, 0, 100, callback);
        }
    }

    /**
     * The contacts lookup comes first. A team with the same id is returned only if no contact
     * matched.
     */
    public User2 findContact(String id) {
        User2 result = null;
        if (null != contactsClient) {
            result = contactsClient.findBinderOf(id);
        }
        if (null == result && null != teamsClient) {
            result = teamsClient.findTeamById(id);
        }

        return result;
    }

    /**
     * Same order as findContact: contacts first, then teams by name.
     */
    public User2 findContactByName(String name) {
        User2 result = null;
        if (null != contactsClient) {
            result = contactsClient.findBinder(name);
        }
        if (null == result && null != teamsClient) {
            result = teamsClient.findTeam(name);
        }

        return result;
    }
}
