package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRole;

import java.util.List;

import org.json.JSONObject;

/**
 * Provides Binder operations
 */
public interface BinderService {

    /**
     * create a new tag
     *
     * @param key
     * @param name     - tag name
     * @param callback - callback to be executed
     */
    public void createUserTag(String key, String name, Callback<Void> callback);

    /**
     * fetch the name of given tag
     *
     * @param key - tag key
     */
    public void fetchTagName(String key, Callback<String> callback);

    /**
     * update a tag in the binder
     *
     * @param tag      - the tag to be updated
     * @param name     - new tag name
     * @param callback - callback to be executed
     */
    public void updateTag(KeyValueEntry tag, String name, Callback<Void> callback);

    /**
     * remove a tag from the binder
     *
     * @param key
     * @param name     - tag name
     * @param callback - callback to be executed
     */
    public void removeTag(String key, String name, Callback<Void> callback);

    /**
     * return the associated user binder
     *
     * @return - user binder
     */
    UserBinder getOwner();

    /**
     * fetch the binder owner from server
     *
     * @param callback
     */
    public void getAnonymousUser(Callback<String> callback);


    /**
     * fetch members from server
     *
     * @param binderId
     * @param callback
     */
    public void fetchMembers(String binderId, Callback<GroupEntity> callback);

    /**
     * get binder meta info
     *
     * @return - binder meta
     */
    UserRole getMeta();

    /**
     * get a list of all existing tags
     *
     * @return - tag list
     */
    public List<KeyValueEntry> getTags();

    /**
     * update current user settings
     *
     * @param nickName
     * @param workPhone
     * @param jobTitle
     * @param bio
     * @param callback
     */
    public void updateUserInfo(String firstName, String lastName, String phone, Callback<Void> callback);

    /**
     * get current user settings
     */
    public OrgMember getSettings();

    /**
     * update binder info
     *
     * @param name
     * @param desc
     * @param intro_txt
     * @param intro_link
     * @param callback
     */
    public void updateBinderInfo(String name, String desc, String intro_txt, String intro_link, String public_link, Callback<Void> callback);


    /**
     * get the current token
     */
    String getToken();


    /**
     * Resets the service state; the interface specifies nothing further.
     */
    public void reset();

    /**
     * set client binder
     *
     * @param binder -- client binder
     */
    public void notifyMeetRoomChanged(Binder2 binder);

    /**
     * get binder id
     *
     * @return id
     */
    public String getId();

    /**
     * get binder name
     *
     * @return name
     */
    public String getName();

    /**
     * get binder description
     *
     * @return description
     */
    public String getDescription();

    /**
     * get object as a JSON
     *
     * @return JSON object
     */
    public JSONObject toJson();

    /**
     * check if binder is enabled
     *
     * @return true if enabled, false otherwise
     */
    public boolean isEnabled();

    /**
     * Check if binder is loaded
     *
     * @return true if loaded, false otherwise
     */
    public boolean isLoaded();

    /**
     * Check if binder is syncing
     *
     * @return true if it is syncing, false otherwise
     */
    public boolean isSyncing();

    /**
     * Check if binder is active
     *
     * @return true if it is active, false otherwise
     */
    public boolean isActive();

    /**
     * Sync the binder
     *
     * @param callback - callback to be called.
     */
    public void sync(Callback<Void> callback);

    /**
     * Release binder resources
     */
    public void release();

    /**
     * reconnect to binder
     *
     * @param callback - callback to be called
     */
    public void requestEmailVerification(final Callback<Void> callback);

    /**
     * fetch a binder
     *
     * @param callback - callback to be called
     */
    public void fetchBinder(String binderId, final Callback<Binder2> callback);

    /**
     * Fetches a binder by its id; this is separate from fetchBinder.
     */
    public void fetchBinderById(String binderId, Callback<Binder2> callback);

    /**
     * clear cache of current binder.
     *
     * @param callback - callback to be called
     */
    public void clearCache(Callback<Void> callback);


    /**
     * count pending invitees
     *
     * @param callback - callback to be called
     */
    public int countPending(Callback<Void> callback);

    /**
     * count unread feeds
     *
     * @param callback - callback to be called
     */
    public int logoutWithNotification(Callback<Void> callback);

    /**
     * delete an item
     *
     * @param orgId    - org id
     * @param callback - callback to be called
     */
    public void deleteItem(String orgId, Callback<Void> callback);

    /**
     * Fetches the org resource for a binder and delivers it as a string.
     */
    public void getOrgResource(String binderId, Callback<String> callback);

    /**
     * listen to binder changes
     *
     * @param listener - listener to be called
     */
    public void addBinderListener(BinderListener listener);

    /**
     * remove listener of binder changes
     *
     * @param listener - listener to be removed
     */
    public void removeBinderListener(BinderListener listener);


    /**
     * listen to user changes, such as user role change
     *
     * @param listener - listener to be called
     */
    public void addUserListener(UserListener listener);

    /**
     * remove listener of user changes
     *
     * @param listener - listener to be removed
     */
    public void removeUserListener(UserListener listener);

    /**
     * listen to tag changes, such as adding/updating/removing tag
     *
     * @param listener - listener to be called
     */
    public void addTagListener(TagListener listener);

    /**
     * remove tag listener
     *
     * @param listener - listener to be removed
     */
    public void removeTagListener(TagListener listener);

    /**
     * update a member
     * @param binderId - binder id
     * @param token - token
     * @param callback - callback to be called
     */
    public void updateMember(String binderId, String userId, String token, Callback<Void> callback);

    /**
     * update the roles of a member
     * @param binderId - binder id
     * @param callback - callback to be called
     */
    public void updateMemberRole(String email, String content, String firstname, String lastname, Callback<Void> callback);
    /**
     * remove a member
     * @param binderId - binder id
     * @param callback - callback to be called
     */
    public void removeMember(String binderId, Callback<Void> callback);

    /**
     * invite user(s)
     * @param userIds  - user id(s) to be invited
     * @param callback - callback to be called
     */
    public void inviteMember(String userIds, Callback<Void> callback);

    /**
     * leave a binder
     * @param binderId - binder id
     * @param callback - callback to be called
     */
    public void leaveBinder(String binderId, Callback<Void> callback);

    /**
     * listen to item changes
     *
     * @param callback - callback to be called
     */
    public void removeItemListener2(EntityBase.EntityCallback callback);

    /**
     * remove listener of item changes
     *
     * @param callback - callback to be removed
     */
    public void removeItemListener(EntityBase.EntityCallback callback);


    /** user related methods **/


    /**
     * fetch the user token
     *
     * @param callback - callback
     */
    public void fetchToken(Callback<String> callback);

    /**
     * update current user settings
     *
     * @param accountName
     * @param timezone
     * @param callback
     */
    public void renameTag(String accountName, String timezone, Callback<Void> callback);

    /**
     * get current user's email
     *
     * @return email
     */
    public String getTitle();

    /**
     * BinderService listener
     */
    public interface BinderListener {
        /**
         * Lifecycle notifications for the bound binder.
         */
        void onBinderLoaded();

        void onBinderUpdated(Binder2 binder);

        void onBinderDeleted();

        void onBinderReady();

        void onBinderRefreshed();

        void onBinderSynced();

        void onBinderClosed();
    }

    /**
     * user listener
     */
    public interface UserListener {
        void onUserChanged(UserRole user);
    }

    /**
     * add/remove/change tag listener
     */
    public interface TagListener {
        /**
         * Each tag change is delivered as a single KeyValueEntry.
         */
        void onTagAdded(KeyValueEntry tag);

        void onTagUpdated(KeyValueEntry tag);

        void onTagRemoved(KeyValueEntry tag);
    }

    /**
     * upgrade state
     */
    enum UpgradeState {
        NONE,
        UPGRADING,
        UPGRADE_COMPLETED,
    }

    public String getOrgId();

    public void setOrgId(String orgId);

    public void fetchOrgId(Callback<String> callback);
 

    public String getOrgMemberAlias();

    public Binder2 getActiveBinder();

    public void setActiveBinder(Binder2 binder);

    public void removeBinder(String binderId);

    public void uploadMySignature(EntityBase.EntityCallback callback);

    public void fetchOwner(Callback<String> callback);
}
