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

public interface BinderApi {
    void cleanup();

    /**
     * Takes the binder by id, while subscribeUserBinder takes an already loaded UserBinder; both
     * report the resulting ContentState through the callback.
     */
    void subscribeBinder(String binderId, Callback<ContentState> callback);

    void subscribeAllMembers(Callback<List<BoardMember>> callback);

    void fetchOwnerCap(Callback<Map<String, Object>> callback);

    void fetchBots(Callback<List<Bot>> callback);

    UserBinder getUserBinder();

    Binder2 getBinder();

    String getBinderUserId();

    List<BinderFileResource> getMeetRecordResources();

    List<BoardMember> getAllMembers();

    boolean isAutoRecording();

    void updateDescription(String description, Callback<Void> notify);

    void retrieveVisibleMembers(Callback<List<BoardMember>> callback);

    void setBinderListener(BinderListener listener);

    /**
     * Takes the same listener type as setBinderListener plus an Options value; Options declares no
     * members, so whatever an implementation reads from it depends on the concrete class passed
     * in.
     */
    void setBinderListenerWithOptions(BinderListener callback, Options options);

    void setContentListener(ContentListener listener);

    void subscribeUserBinder(UserBinder binder, Callback<ContentState> callback);

    void deleteBinder(Callback<Void> callback);

    void setBinderActive(boolean enabled);

    void inviteMembers(InviteesVO invitees, int accessType, String msg, boolean emailOff, Callback<Void> notify);

    /**
     * Differs from inviteMembers only by the extra directlyAdded flag.
     */
    void inviteMembersDirectly(InviteesVO invitees, int accessType, String msg, boolean emailOff, boolean directlyAdded, Callback<Void> notify);

    void subscribeTransactions(Callback<List<Task2>> callback);

    /**
     * Takes the invitees as separate id lists, with org entries as maps, instead of an InviteesVO,
     * and adds the isMeet flag to the inviteMembersDirectly parameters.
     */
    void sendInviteWithMeetOption(List<String> emailIds, List<String> userIds, List<String> uniqueIds, List<String> teamIds, List<Map<String, Object>> orgUniqueIds, int accessType, String msg, boolean emailOff, boolean directlyAdded, boolean isMeet, Callback<Void> notify);

    void renameBinder(String name, Callback<Void> callback);

    void finalizeSignatureFile(BoardFile file, Callback<Void> callback);

    void retrieveMembers(boolean excludingConnectedUsers, Callback<List<BoardMember>> callback);

    void setMemberAsOwner(BoardMember member, Callback<Void> callback);

    void copyResource(BinderFileResource resource, UserBinder destBinder, Folder3 destFolder, Callback<Void> callback);

    void createUniqueTags(Map<String, String> tags, Callback<Void> callback);

    void fetchPublicViewUrl(BinderFileResource resource, PublicUrlCallback notify);

    void changeMemberRole(BoardMember member, int accessType, Callback<Void> callback);

    void removeMember(BoardMember member, Callback<Void> callback);

    void submitSignatureFile(BoardFile file, Callback<Void> callback);

    void uploadBinderCover(String coverPath, String coverName, Callback<Void> callback);

    void duplicateBinder(String name, Callback<UserBinder> callback);

    void emailPublicViewUrl(BinderFileResource resource, List<String> emails, String text, Callback<Void> callback);

    void sendTypingIndication(Callback<Void> callback);

    void createTags(Map<String, String> tags, Callback<Void> callback);

    /**
     * Looks up one recording resource by sequence number, whereas getMeetRecordResources returns
     * the whole list.
     */
    BinderFileResource getMeetRecordResource(long sequence);

    void createSignatureFile(BoardFile file, boolean copyAnnotations, String newName, Callback<SignatureFile> callback);

    void deleteSignatureFile(BoardFile file, Callback<Void> callback);

    void declineSignatureFile(BoardFile file, String msg, Callback<Void> callback);

    /**
     * The callback receives a list of ItemUpdate entries, each carrying a timestamp, the affected
     * BoardMember and a removed flag.
     */
    void fetchFeedStatus(Feed destFeed, Callback<List<ItemUpdate>> callback);

    /**
     * The result comes back as the common EntityBase type, so the caller must check or cast it to
     * the concrete entity it expects for the given type string.
     */
    void fetchEntityBySequence(String type, long sequence, Callback<EntityBase> callback);

    void copyTodo(ActionItem2 todo, UserBinder destBinder, Callback<Void> callback);

    void updateACDRequest(int status, String title, String subject, Callback<Void> callback);

    void deleteTodo(ActionItem2 todo, Callback<Void> callback);

    void fetchFlow(EntityBase entity, Callback<ActionItem2> callback);

    /**
     * Declares no members; it only types the options object passed to
     * setBinderListenerWithOptions.
     */
    interface Options {
    }

    /**
     * Receives Task2 changes in three separate batches: added, updated and removed.
     */
    interface ContentListener {
        void onPagesAdded(List<Task2> pages);
        void onPagesUpdated(List<Task2> pages);
        void onPagesRemoved(List<Task2> pages);
    }

    /**
     * Plain holder with public mutable fields and no constructor, passed to onItemUpdate and
     * returned in lists by fetchFeedStatus.
     */
    class ItemUpdate {
        public long timestamp;
        public BoardMember page;
        public boolean removed;
    }

    /**
     * Mixes page-list changes, online state, progress, lifecycle signals and two separate error
     * paths, onFailed with a status and onError2 with an error code.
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
     * Gives empty bodies to every BinderListener method except onOnlineChanged and onError2, which
     * stay abstract, so any concrete subclass must still implement those two.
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
     * A success delivers all three URLs in one onResult call; failures go to onError with a code
     * and message instead.
     */
    interface PublicUrlCallback {
        void onResult(String url, String thumbUrl, String downloadUrl);

        void onError(int errorCode, String message);
    }

    /**
     * Reports roster entities in three batches, the same way ContentListener reports pages.
     */
    interface AudioListener {
        void onRosterAdded(List<AudioComponentEntity> rosters);
        void onRosterChanged(List<AudioComponentEntity> rosters);
        void onRosterRemoved(List<AudioComponentEntity> rosters);
    }
}
