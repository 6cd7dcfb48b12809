package com.belrazo.binder.service;

import com.belrazo.binder.core.ContentState;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;
import java.util.Map;

/**
 * Service interface for binders, pages, sessions, invitations and settings; results arrive through
 * Callback.
 */
public interface BinderApi {

    boolean isConnected();

    void setActive(boolean active);

    void cleanup();

    BinderFileResource findBinder(long binderId);

    List<BinderFileResource> getBinders();

    UserBinder getMeet();

    Binder2 getUser();

    String getUserId();

    List<BoardMember> getPages();

    void loadAll(Callback<Void> callback);

    void loadSession(UserBinder meet, Callback<ContentState> callback);

    void loadSessionByKey(String key, Callback<ContentState> callback);

    void loadRecentPages(Callback<List<BoardMember>> callback);

    void loadPages(boolean reverse, Callback<List<BoardMember>> callback);

    void loadAllPages(Callback<List<BoardMember>> callback);

    void loadSettings(Callback<java.util.Map<String, Object>> callback);

    void saveSettings(java.util.Map<String,String> settings, Callback<Void> callback);

    void updateSettings(java.util.Map<String,String> settings, Callback<Void> callback);

    void createBoard(EntityBase entity, Callback<ActionItem2> callback);

    void addListener(BinderListener listener);
    /**
     * Same as addListener but with extra options; Options declares no members here.
     */
    void addListenerWithOptions(BinderListener listener, Options options);

    void addContentListener(ContentListener listener);

    void loadUpdates(Feed feed, Callback<List<ItemUpdate>> callback);

    void openBinder(BinderFileResource file, ResultHandler handler);
    void loadBinderList(Callback<java.util.List<Bot>> callback);

    void inviteEmails(BinderFileResource file, List<String> emails, String message, Callback<Void> callback);
    /**
     * Same as inviteUsers with an extra share flag.
     */
    void inviteUsersWithFlag(InviteesVO vo, int importToLibrary, String message, boolean isReadonly, boolean share, Callback<Void> cb);
    void inviteUsers(InviteesVO vo, int importToLibrary, String message, boolean isReadonly, Callback<Void> cb);
    void inviteToBinder(BinderFileResource file, UserBinder binder, Folder3 folder, Callback<Void> callback);

    void loadBoard(String binderId, long timestamp, Callback<EntityBase> callback);
    void loadMeet(String meetId, Callback<UserBinder> callback);

    void saveFile(BoardFile file, Callback<Void> callback);
    void savePage(BoardMember page, Callback<Void> callback);
    void deleteFile(BoardFile file, Callback<Void> callback);
    void renameFile(BoardFile file, String name, Callback<Void> callback);
    void signFile(BoardFile file, boolean done, String reason, Callback<SignatureFile> callback);

    void deleteItem(ActionItem2 item, Callback<Void> callback);
    void moveItem(ActionItem2 item, UserBinder binder, Callback<Void> callback);
    void setPageIndex(BoardMember page, int newPos, Callback<Void> callback);
    void deletePage(BoardMember page, Callback<Void> callback);
    void renameBinder2(String binderId, String newName, Callback<Void> callback);
    void sendRequest(int type, String binderId, String ids, Callback<Void> callback);
    void deleteBinder2(String binderId, Callback<Void> callback);
    void syncData(Callback<Void> callback);
    void lockFile(BoardFile file, Callback<Void> callback);
    void leaveBinder(String binderId, Callback<Void> callback);
    void loadMembers(Callback<List<Task2>> callback);
    /**
     * Three boolean flags follow the name; pass them in this order, as the compiler cannot tell
     * them apart.
     */
    void createBinder(List<String> uids, List<String> teams, List<String> emails, List<String> ccEmails, List<Map<String, Object>> mxgroupIds, int type, String name, boolean isPublic, boolean joinTeam, boolean withCurrentOwner, Callback<Void> callback);

    /**
     * Marker type with no members, passed to addListenerWithOptions.
     */
    interface Options {
    }

    /**
     * Receives page changes as Task2 lists, unlike BinderListener, which uses BoardMember.
     */
    interface ContentListener {
        void onPagesAdded(List<Task2> pages);
        void onPagesUpdated(List<Task2> pages);
        void onPagesRemoved(List<Task2> pages);
    }

    /**
     * One change record from loadUpdates; removed tells a deletion apart from an add or change at
     * timestamp.
     */
    class ItemUpdate {
        public long timestamp;
        public BoardMember page;
        public boolean removed;
    }

    /**
     * Implementations must handle every event, including onError2; extend BinderListenerAdapter to
     * override only some.
     */
    interface BinderListener {
        void onPagesChanged(java.util.List<BoardMember> pages);
        void onPagesAdded2(java.util.List<BoardMember> pages);

        void onPagesRemoved2(java.util.List<BoardMember> pages);

        void onOnlineChanged(boolean online);
        void onItemUpdate(ItemUpdate update);

        void onWarning(int status, String reason);
        void onFailed(int status, String reason);
        void onPageProgress(BoardMember page, long cloudItemDataHandle);

        void onCompleted2();
        void onDeclined();

        void onReady();

        void onSynced();

        void onError2(int error, String message);

        void onCleared();
    }

    /**
     * Empty defaults for every BinderListener event except onOnlineChanged and onError2, which
     * subclasses must still implement.
     */
    abstract class BinderListenerAdapter implements BinderListener {
        @Override
        public void onPagesChanged(java.util.List<BoardMember> pages) {
        }

        @Override
        public void onItemUpdate(ItemUpdate update) {
        }

        @Override
        public void onWarning(int status, String reason) {
        }

        @Override
        public void onFailed(int status, String reason) {
        }

        @Override
        public void onPageProgress(BoardMember page, long cloudItemDataHandle) {
        }

        @Override
        public void onCompleted2() {
        }

        @Override
        public void onDeclined() {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onSynced() {
        }

        @Override
        public void onCleared() {
        }
        @Override
        public void onPagesAdded2(java.util.List<BoardMember> pages) {
        }
        @Override
        public void onPagesRemoved2(java.util.List<BoardMember> pages) {
        }
    }

    /**
     * Roster add, change and remove events as AudioComponentEntity lists.
     */
    interface AudioListener {
        void onRosterAdded(List<AudioComponentEntity> rosters);
        void onRosterChanged(List<AudioComponentEntity> rosters);
        void onRosterRemoved(List<AudioComponentEntity> rosters);
    }
}
