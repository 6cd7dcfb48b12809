/*
 * Wraps one feed record held in the base entity, reading its properties by key and turning
 * referenced ids into lightweight entity objects that carry the id plus this feed's object id.
 * Most of these getters keep the built object in a field and reuse it while the stored id stays
 * the same. They rebuild it when the id changes and drop it to null when the id is empty. An
 * offline flag switches a few values (type, created time, actor, board comment, flow comment,
 * owner delegate) from stored properties to values set through setters, and those setters throw
 * unless the flag is on. Effected users, email attachments and pages are fetched with
 * RETRIEVE_LIST requests sent through store, whose callbacks fill the list that the getter
 * returns.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed extends EntityBase {
    /**
     * Log tag passed to the warnings in getActor and getOwnerDelegate.
     */
    private static final String TAG = "e";

    private long createdTime; // cache createdTime to handle offline mode

    private boolean offline;
    /**
     * Type that getType returns while offline; only setOfflineType writes it.
     */
    private int offlineType;
    /**
     * Type read from the "type" property on the first online call. The value 0 means not read yet,
     * so a stored type of 0 is re-read on every call.
     */
    private int cachedType = 0;
    private boolean updating;
    private boolean sorting;

    private BoardMember actor; // cache actor to handle offline mode
    /**
     * The cached child entities from here on are reused by their getters while the stored id
     * matches, and are replaced or set to null when that id changes or becomes empty.
     */
    private SignatureFile originalSignatureFile;
    private SignatureFile signatureFile;
    private SignatureRequest signatureSignee;
    private Task todo;
    private BinderItem2 todoComment;

    private ActionItem2 activityFlow;
    private Task activityTodo;
    private BinderItem2 flowComment; // cache flowComment to handle offline mode
    private Task2 transaction;

    private BinderItem2 boardComment; // cache boardComment to handle offline mode
    private BinderItem2 pageComment;

    private BoardMember ownerDelegate;

    /**
     * Selects how getProgress reports progress: 10 scales the fraction, 30 means full, and any
     * other value gives 0.
     */
    private int progressStatus = 0;
    /**
     * Fraction that getProgress uses only when progressStatus is 10, multiplying it by 100.
     */
    private float progress;

    private BinderFileResource resource;

    private BinderFileResource originalResource;

    private CommentPosition pagePositionComment;

    private UserBinder sharedUserboard;

    /**
     * Binder2 built by getBinder and reused while the feed's object id is unchanged.
     */
    private Binder2 userInfo;

    private BoardFile file;

    private Page2 firstPage;

    private Folder3 folder;

    private UserBinder meet;

    /**
     * One list reused across getEmailAttachmentFiles calls. It is cleared at the start of each
     * call and searched by findEmailAttachmentFileById.
     */
    private List<BinderFileResource> emailAttachmentFiles;

    public Feed() {
        // New feeds start online, so stored properties drive every getter until setOffline(true)
        // is called.
        this(false);
    }

    public Feed(boolean offline) {
        this.offline = offline;
    }

    public static Feed create(String id, String objectId) {
        // Sets the feed's own id and the object id that every child entity built by the getters
        // below inherits.
        Feed feed = new Feed();
        feed.setEntityId(id);
        feed.setObjectId(objectId);

        return feed;
    }

    /////////////////////////////////// For Offline mode ////////////////////////////////////////

    public String getSubtitle() {
        // Always null; no stored property is read.
        return null;
    }

    public void setOffline(boolean offline) {
        // Only stores the flag. Values cached while offline stay in their fields, and the online
        // getters for created time, actor, owner delegate and the board and flow comments
        // overwrite them with stored properties on their next call.
        if (this.offline != offline) {
            this.offline = offline;
        }
    }

    public void setTimestamp(long timestamp) {
        if (!isOffline()) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
    }

    public void setOfflineType(int type) {
        // Throws when online because getType ignores offlineType there and reads the stored "type"
        // instead.
        if (!isOffline()) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.offlineType = type;
    }

    public void setCreatedTime(long createdTime) {
        // Valid only offline; once online, getCreatedTime replaces this value with the stored
        // "created_time" on every call.
        if (!isOffline()) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.createdTime = createdTime;
    }

    public void setBoardComment(BinderItem2 comment) {
        // getBoardComment returns the comment set here unchanged for as long as the feed stays
        // offline.
        if (!isOffline()) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.boardComment = comment;
    }

    public void setActor(BoardMember member) {
        // While offline, getActor returns this member as is, unless the type 1200 signature branch
        // applies; without this call it returns null and logs warnings.
        if (!isOffline()) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.actor = member;
    }

    public void setProgressStatus(int status) {
        // Not guarded by offline mode; getProgress reads it in either mode.
        this.progressStatus = status;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /////////////////////////////////// For all ////////////////////////////////////////
    public float getProgress() {
        // For example, status 10 with progress 0.42 gives 42, and status 30 gives 100 whatever
        // progress holds. Any other status, including the default 0, gives 0.
        switch (progressStatus) {
            case 10:
                return progress * 100;
            case 30:
                return 100f;
        }
        return 0f;
    }

    public boolean isFavorite() {
        return getBoolean("is_favorite");
    }

    public long getFavoriteTimestamp() {
        return getLong("favorite_timestamp");
    }

    public String getViewTokensToken() {
        return getString("view_tokens_token");
    }

    public BoardMember getViewTokenActor() {
        // Builds a new member on every call instead of caching one, so two calls return different
        // instances; the result is null when the property is empty.
        BoardMember member = null;
        String id = getString("view_token_actor_file_as");
        if(!StringUtils.isEmpty(id)) {
            member = new BoardMember();
            member.setEntityId(id);
            member.setObjectId(getObjectId());
        }
        return member;
    }

    public SignatureFile getFeedSignatureFile() {
        String id = getString("feed_signature_file");
        if (!StringUtils.isEmpty(id)) {
            // Reuses the cached file while its id equals the stored id. A changed id builds a new
            // entity so callers never get one for a stale id.
            if(signatureFile == null || !StringUtils.equals(signatureFile.getId(), id)) {
                signatureFile = new SignatureFile();
                signatureFile.setEntityId(id);
                signatureFile.setObjectId(getObjectId());
            }
        }  else {
            // An empty id clears the cache, so a later non-empty id always builds a new entity.
            signatureFile = null;
        }
        return signatureFile;
    }

    public SignatureRequest getFeedSignatureSignee() {
        String id = getString("feed_signature_signee");
        if (!StringUtils.isEmpty(id)) {
            // Same cache-or-rebuild rule as getFeedSignatureFile, keyed on
            // "feed_signature_signee".
            if(signatureSignee == null || !StringUtils.equals(signatureSignee.getId(), id)) {
                signatureSignee = new SignatureRequest();
                signatureSignee.setEntityId(id);
                signatureSignee.setObjectId(getObjectId());
            }
        }  else {
            signatureSignee = null;
        }
        return signatureSignee;
    }

    public long getFeedSequence() {
        return getLong("feed_sequence");
    }

    public UserBinder getMeet() {
        String id = getString("meet");
        if (!StringUtils.isEmpty(id )) {
            if (this.meet == null || !StringUtils.equals(this.meet.getId(),id)) {
                this.meet = new UserBinder();
                this.meet.setEntityId(id);
                // Unlike the other children, the meeting binder takes the current user's id from
                // store as its object id, not this feed's object id.
                this.meet.setObjectId(store.getUserId());
            }
        } else {
            this.meet = null;
        }
        return this.meet;
    }

    public MeetingSettings getUserboard() {
        // A freshly made MeetingSettings is returned unless the branch below replaces it.
        MeetingSettings board = new MeetingSettings();
        String id = getString("userboard");
        if (!StringUtils.isEmpty(id)) {
            // Builds a UserBinder keyed to the current user's id from store and returns only its
            // board; the binder itself is not kept.
            if (this.sharedUserboard == null || !StringUtils.equals(id,this.sharedUserboard.getId())) {
                UserBinder userBinder = new UserBinder();
                userBinder.setObjectId(store.getUserId());
                userBinder.setEntityId(id);
                board = userBinder.getBoard();
            }
        }
        return board;
    }

    public Binder2 getBinder() {
        String id = getObjectId();
        // Never returns null. An empty object id yields a new blank Binder2 on every call, while a
        // non-empty one is cached until the object id changes.
        if (!StringUtils.isEmpty(id)) {
            if (userInfo == null || !StringUtils.equals(id, userInfo.getObjectId())) {
                userInfo = new Binder2();
                userInfo.setObjectId(id);
            }
        } else {
            userInfo = new Binder2();
        }
        return userInfo;
    }

    public int getPinnedContentType() {
        return getInt("pinned_content_type");
    }

    public int getType() {
        // Offline returns whatever setOfflineType stored (0 by default) without touching
        // cachedType.
        if (isOffline()) {
            return offlineType;
        }

        // Caches the stored type. Because 0 marks the value as not cached, a feed whose stored
        // type is 0 reads the property on every call, and a type changed after the first non-zero
        // read is not picked up.
        if (cachedType == 0) {
            cachedType = getInt("type");
        }
        return cachedType;
    }

    public JSONObject getDisplayStatus() {
        String displayStatus = getString("display_status");
        // Malformed JSON is caught and printed, then falls through to an empty object, so callers
        // cannot tell bad text from a missing value.
        try {
            if (!StringUtils.isEmpty(displayStatus)) {
                return new JSONObject(displayStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public boolean isEmptyDisplayStatus() {
        // True only for type 1222 whose display status is absent, empty or unparsable, since all
        // three cases yield an empty JSONObject.
        return getType() == 1222 && getDisplayStatus().length() == 0;
    }

    public long getCreatedTime() {
        // Online, the cached field is refreshed from "created_time" on each call, so it still
        // holds the last stored value if the feed later goes offline.
        if (!isOffline()) {
            this.createdTime = getLong("created_time");
        }
        return this.createdTime;
    }

    public BinderItem2 getBoardComment() {
        // Offline skips the lookup and returns the comment given to setBoardComment, or null.
        // Online, it applies getFeedSignatureFile's rule to "board_comment", replacing any comment
        // set while offline.
        if (!isOffline()) {
            String commentId = getString("board_comment");
            if (!StringUtils.isEmpty(commentId)) {
                if(boardComment == null || !StringUtils.equals(boardComment.getId(), commentId)) {
                    boardComment = new BinderItem2();
                    boardComment.setEntityId(commentId);
                    boardComment.setObjectId(getObjectId());
                }
            }  else {
                boardComment = null;
            }
        }
        return boardComment;
    }

    public BinderItem2 getTodoComment() {
        String id = getString("todo_comment");
        if (!StringUtils.isEmpty(id)) {
            if(todoComment == null || !StringUtils.equals(todoComment.getId(), id)) {
                todoComment = new BinderItem2();
                todoComment.setEntityId(id);
                todoComment.setObjectId(getObjectId());
            }
        }  else {
            todoComment = null;
        }
        return todoComment;
    }

    public ActionItem2 getActivityFlow() {
        String id = getString("feed_activity_flow");
        if (!StringUtils.isEmpty(id)) {
            if(activityFlow == null || !StringUtils.equals(activityFlow.getId(), id)) {
                activityFlow = new ActionItem2();
                activityFlow.setEntityId(id);
                activityFlow.setObjectId(getObjectId());
            }
        }  else {
            activityFlow = null;
        }
        return activityFlow;
    }

    public Task getActivityTodo() {
        String id = getString("activity_todo");
        if (!StringUtils.isEmpty(id)) {
            if(activityTodo == null || !StringUtils.equals(activityTodo.getId(), id)) {
                activityTodo = new Task();
                activityTodo.setEntityId(id);
                activityTodo.setObjectId(getObjectId());
            }
        }  else {
            activityTodo = null;
        }
        return activityTodo;
    }

    public BinderFileResource getResource() {
        String id = getString("resource");
        if (!StringUtils.isEmpty(id)) {
            if(resource == null || !StringUtils.equals(resource.getId(), id)) {
                resource = new BinderFileResource();
                resource.setEntityId(id);
                resource.setObjectId(getObjectId());
            }
        }  else {
            resource = null;
        }
        return resource;
    }

    public BinderFileResource getOriginalResource() {
        String id = getString("original_resource");
        if (!StringUtils.isEmpty(id)) {
            if(originalResource == null || !StringUtils.equals(originalResource.getId(), id)) {
                originalResource = new BinderFileResource();
                originalResource.setEntityId(id);
                originalResource.setObjectId(getObjectId());
            }
        }  else {
            originalResource = null;
        }
        return originalResource;
    }

    public SignatureFile getOriginalSignatureFile() {
        String id = getString("feed_original_signature_file");
        if (!StringUtils.isEmpty(id)) {
            if(originalSignatureFile == null || !StringUtils.equals(originalSignatureFile.getId(), id)) {
                originalSignatureFile = new SignatureFile();
                originalSignatureFile.setEntityId(id);
                originalSignatureFile.setObjectId(getObjectId());
            }
        }  else {
            originalSignatureFile = null;
        }
        return originalSignatureFile;
    }

    public String getResourceName() {
        // Null when the feed has no resource id; otherwise returns the name of the cached resource
        // entity.
        BinderFileResource resource = getResource();
        if (resource != null) {
            return resource.getName();
        }
        return null;
    }

    public Task2 getTransaction() {
        String id = getString("transaction");
        if (!StringUtils.isEmpty(id)) {
            if(transaction == null || !StringUtils.equals(transaction.getId(), id)) {
                // Built through Task2.create with the object id first and the transaction id
                // second, instead of the setter pair the other children use.
                transaction = Task2.create(getObjectId(), id);
            }
        }  else {
            transaction = null;
        }
        return transaction;
    }


    public Task getTodo() {
        String id = getString("todo");
        if (!StringUtils.isEmpty(id)) {
            if(todo == null || !StringUtils.equals(todo.getId(), id)) {
                todo = new Task();
                todo.setEntityId(id);
                todo.setObjectId(getObjectId());
            }
        }  else {
            todo = null;
        }
        return todo;
    }

    public BoardMember getActor() {
        String actorId;

        // For type 1200 with a signature file whose status is 30, the actor is that file's
        // creator, and the cached actor field is neither read nor updated.
        if(getType() == 1200) {
            SignatureFile signature = getFeedSignatureFile();
            if (signature != null && signature.getStatus() == 30) {
                return signature.getCreator();
            }
        }

        if (isOffline()) {
            // Offline never reads "actor"; the result is whatever setActor stored.
            actorId = null;
        } else {
            actorId = getString("actor");
            if (!StringUtils.isEmpty(actorId)) {
                if(actor == null || !StringUtils.equals(actor.getId(), actorId)) {
                    actor = new BoardMember();
                    actor.setEntityId(actorId);
                    actor.setObjectId(getObjectId());
                }
            }  else {
                // An empty stored id yields a blank member rather than null. Online, then, this
                // method does not return null outside the signature branch, and the blank member
                // replaces the cache on each such call.
                actor = new BoardMember();
            }
        }

        if (actor == null) {
            // Reached only offline when no actor was set or cached earlier; the warnings record
            // the id (null), the mode and the type.
            Log.w(TAG, "getActor(), id={}", actorId);
            Log.w(TAG, "getActor(), mIsOffline={}", isOffline());
            Log.w(TAG, "getActor(), feed type={}", getType());
        }
        return actor;
    }

    public boolean isActorMyself() {
        // A null actor counts as not myself, so an offline feed with no actor gives false instead
        // of throwing.
        BoardMember actor = getActor();
        if (actor == null) {
            return false;
        }

        return actor.isMyself();
    }

    public BoardMember getFirstEffectedUser() {
        // Takes the first element of getEffectedUsers, or null when that list is empty.
        List<BoardMember> members = getEffectedUsers();
        if(members != null && members.size() > 0) {
            return members.get(0);
        }
        return null;
    }

    public List<BoardMember> getEffectedUsers() {
        final List<BoardMember> users = new ArrayList<>();
        String requestId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(getObjectId());
        request.setItemId(getId());
        request.putData("property", "effected_users");

        // The callback appends to the same list this method returns. Only a SUCCESS response adds
        // members, so a failed request leaves the list empty.
        store.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = response.getData();
                    List<JsonWrapper> list = data.getObjectList("effected_users");
                    if (list != null) {
                        for (JsonWrapper obj : list) {
                            BoardMember user = new BoardMember();
                            user.setEntityId(obj.getString("id"));
                            // objectId here is the feed's inherited field, read at the time the
                            // callback runs.
                            user.setObjectId(objectId);
                            users.add(user);
                        }
                    }
                }
            }});
        return users;
    }

    public String getActorId() {
        // This throws NullPointerException when getActor returns null, which can happen offline
        // without setActor.
        return getActor().getId();
    }

    public String getCurrentUserId() {
        return getString("current_user_id");
    }

    public String getCurrentUserToken() {
        return getString("current_user_token");
    }

    public String getSenderEmail() {
        return getString("sender_email");
    }

    public BoardMember getOwnerDelegate() {
        String id = null;

        // Same shape as getActor without the signature branch: offline returns the cached
        // delegate, and online an empty id gives a blank member.
        if (!isOffline()) {
            id = getString("owner_delegate");
            if (!StringUtils.isEmpty(id)) {
                if(ownerDelegate == null || !StringUtils.equals(ownerDelegate.getId(), id)) {
                    ownerDelegate = new BoardMember();
                    ownerDelegate.setEntityId(id);
                    ownerDelegate.setObjectId(getObjectId());
                }
            } else {
                ownerDelegate = new BoardMember();
            }
        }

        if (ownerDelegate == null) {
            // Logged only when offline and no delegate was cached by an earlier online call; this
            // class has no setter for the delegate.
            Log.w(TAG, "getDelegate(), id={}", id);
            Log.w(TAG, "getDelegate(), mIsOffline={}", isOffline());
            Log.w(TAG, "getDelegate(), feed type={}", getType());
        }
        return ownerDelegate;
    }

    public long getTimestamp() {
        return getLong("timestamp");
    }

    public String getTitle() {
        return getString("title");
    }

    public ActionItem2 getFlow() {
        // Not cached: each call returns a new ActionItem2, or null when "flow" is empty.
        // getFlowReference and getTodoReference follow the same rule.
        ActionItem2 flow = null;
        String id = getString("flow");
        if (!StringUtils.isEmpty(id)) {
            flow = new ActionItem2();
            flow.setEntityId(id);
            flow.setObjectId(getObjectId());
        }
        return flow;
    }

    public ReferenceFiles getFlowReference() {
        ReferenceFiles reference = null;
        String id = getString("flow_reference");
        if (!StringUtils.isEmpty(id)) {
            reference = new ReferenceFiles();
            reference.setEntityId(id);
            reference.setObjectId(getObjectId());
        }
        return reference;
    }

    public FileList getTodoReference() {
        FileList reference = null;
        String id = getString("todo_reference");
        if (!StringUtils.isEmpty(id)) {
            reference = new FileList();
            reference.setEntityId(id);
            reference.setObjectId(getObjectId());
        }
        return reference;
    }

    public long getTodoDueDate() {
        return getLong("todo_due_date");
    }

    public long getFlowDueDate() {
        return getLong("flow_due_date");
    }

    public List<EntityBase> getReferenceItems() {
        List<EntityBase> references = null;
        if(getType() == 606) {
            FileList reference = getTodoReference();
            if(reference != null) {
                references = reference.getFiles();
            }
        } else {
            ReferenceFiles reference = getFlowReference();
            if(reference != null) {
                references = reference.getReferences();
            }
        }
        return references;
    }

    public List<BinderFileResource> getEmailAttachmentFiles() {
        // The list instance is created once and reused, so the clear below also empties any list
        // returned by an earlier call.
        if (emailAttachmentFiles == null) {
            emailAttachmentFiles = new ArrayList<>();
        }
        emailAttachmentFiles.clear();
        String requestId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(getId());
        request.setObjectId(getObjectId());
        request.putData("property", "email_attachment_files");

        store.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = response.getData();
                    List<JsonWrapper> list = data.getObjectList("email_attachment_files");
                    if (list != null) {
                        for (JsonWrapper obj : list) {
                            String attachmentId = obj.getString("id");
                            // Skips ids already in the list, so a response that repeats an id adds
                            // only one entry.
                            BinderFileResource attachmentFile = findEmailAttachmentFileById(attachmentId);
                            if (attachmentFile == null) {
                                attachmentFile = new BinderFileResource();
                                attachmentFile.setObjectId(objectId);
                                attachmentFile.setEntityId(attachmentId);
                                emailAttachmentFiles.add(attachmentFile);
                            }
                        }
                    }
                }
            }});
        return emailAttachmentFiles;
    }

    public String getEmailSubject() {
        return getString("email_subject");
    }

    public String getBoardName() {
        return getString("board_name");
    }

    public String getBoardId() {
        return getString("board_id");
    }

    public String getFolderName() {
        // Prefers the folder entity's name and falls back to the stored "folder_name" only when
        // there is no folder id.
        Folder3 folderItem = getFolder();
        if(folderItem != null) {
            return folderItem.getName();
        } else {
            return getString("folder_name");
        }
    }

    public String getFileName() {
        return getString("file_name");
    }

    public boolean isPositionComment() {
        return getBoolean("is_position_comment");
    }

    public BinderItem2 getFlowComment() {
        // Offline returns the cached comment untouched; online it applies getBoardComment's rule
        // to "flow_comment".
        if (!isOffline()) {
            String id = getString("flow_comment");
            if (!StringUtils.isEmpty(id)) {
                if(flowComment == null || !StringUtils.equals(flowComment.getId(), id)) {
                    flowComment = new BinderItem2();
                    flowComment.setEntityId(id);
                    flowComment.setObjectId(getObjectId());
                }
            }  else {
                flowComment = null;
            }
        }
        return flowComment;
    }

    public String getMeetTopic() {
        return getString("meet_topic");
    }

    public String getSessionRecordingUrl() {
        return  getString("session_recording_url");
    }

    public String getSessionRecordingName() {
        return  getString("session_recording_name");
    }

    public long getMeetScheduleStartTime() {
        return  getLong("meet_schedule_start_time");
    }

    public long getMeetScheduleEndTime() {
        return  getLong("meet_schedule_end_time");
    }

    public long getMeetStartedTime() {
        return  getLong("meet_started_time");
    }

    public long getMeetEndedTime() {
        return  getLong("meet_ended_time");
    }

    public int getMeetLastStatus() {
        return  getInt("meet_last_status");
    }

    public long getSessionRecordingSequence() {
        return getLong("session_recording_sequence");
    }

    public boolean isFlowReply() {
        return getBoolean("is_flow_reply");
    }

    public boolean isPositionCommentReply() {
        return getBoolean("is_position_comment_reply");
    }

    public boolean isFlowAttachmentDeleted() {
        return getBoolean("flow_attachment_is_deleted");
    }

    public boolean isTodoAttachmentDeleted() {
        return getBoolean("todo_attachment_is_deleted");
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public CommentPosition getPagePositionComment() {
        String id = getString("page_position_comment");
        if (!StringUtils.isEmpty(id)) {
            if(pagePositionComment == null || !StringUtils.equals(pagePositionComment.getId(), id)) {
                pagePositionComment = new CommentPosition();
                pagePositionComment.setEntityId(id);
                pagePositionComment.setObjectId(getObjectId());
            }
        }  else {
            pagePositionComment = null;
        }
        return pagePositionComment;
    }

    public boolean isServerFeed() {
        return getBoolean("is_server_feed");
    }

    public boolean isOffline() {
        return offline;
    }

    public BinderItem2 getPageComment() {
        String id = getString("page_comment");
        if (!StringUtils.isEmpty(id)) {
            if(pageComment == null || !StringUtils.equals(pageComment.getId(), id)) {
                pageComment = new BinderItem2();
                pageComment.setEntityId(id);
                pageComment.setObjectId(getObjectId());
            }
        }  else {
            pageComment = null;
        }
        return pageComment;
    }

    public int getPagesCount() {
        return getInt("pages_count");
    }

    public int getStatus() {
        return getInt("status");
    }

    public int getTransactionStatus() {
        return getInt("transaction_status");
    }

    public List<Task2.Step> getTransactionSteps() {
        List<Task2.Step> steps = null;
        // Each string becomes a Task2.Step built with this feed's object id. The result is null
        // rather than an empty list when the stored list is missing or has no elements, because
        // the list is created only on the first step.
        ArrayList<String> list = getList("transaction_steps");
        if (list != null) {
            for (String step : list) {
                Task2.Step stepItem = new Task2.Step(getObjectId(), step);
                if(steps == null) {
                    steps = new ArrayList<>();
                }
                steps.add(stepItem);
            }
        }
        return steps;
    }

    public boolean isTransactionCompleted() {
       // Requires both type 1222 and transaction status 10.
       return  getType() == 1222 &&
               getTransactionStatus() == 10;
    }

    public String getSignatureName() {
        return getString("signature_name");
    }

    public List<Task2.ActionLog> getTransactionStepLogs() {
        List<Task2.ActionLog> logs = null;
        // Same null-when-empty rule as getTransactionSteps, mapping each string to a
        // Task2.ActionLog.
        ArrayList<String> list = getList("transaction_step_logs");
        if (list != null) {
            for (String log : list) {
                Task2.ActionLog logItem = new Task2.ActionLog(getObjectId(), log);
                if (logs == null) {
                    logs = new ArrayList<>();
                }
                logs.add(logItem);
            }
        }
        return logs;
    }

    public boolean isFeedSelfSign() {
        return getBoolean("feed_is_self_sign");
    }

    public boolean isMeetFeed() {
        return getBoolean("is_meet_feed");
    }

    public boolean isMeetDeleted() {
        return getBoolean("is_meet_deleted");
    }

    public boolean isCompleted() {
        return getBoolean("is_completed");
    }

    /**
     * The feed's content item (a link with its preview), or null when the feed has none.
     */
    public FeedContent getFeedContent() {
        // Builds a new FeedContent on every call; nothing is cached.
        String id = getString("feed_content");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        FeedContent content = new FeedContent();
        content.setEntityId(id);
        content.setObjectId(getObjectId());
        return content;
    }

    public Folder3 getFolder() {
        String id = getString("folder");
        if (!StringUtils.isEmpty(id)) {
            if (folder == null || !StringUtils.equals(folder.getId(), id)) {
                folder = new Folder3();
                folder.setEntityId(id);
                folder.setObjectId(getObjectId());
            }
        } else {
            folder = null;
        }
        return folder;
    }

    public BoardFile getFile() {
        String id = getString("file");
        if (!StringUtils.isEmpty(id) ) {
            if (this.file == null || !StringUtils.equals(this.file.getId(),id)) {
                this.file = new BoardFile();
                this.file.setEntityId(id);
                this.file.setObjectId(getObjectId());
            }
        } else {
            this.file = null;
        }
        return this.file;
    }

    public String getDisplayFileName() {
        // getFile caches by id, so both calls return the same entity. The stored "file_name" is
        // used when there is no file id.
        if (getFile() != null)
            return getFile().getName() ;
        else
        return getString("file_name");
    }

    public int getFilesCount() {
        // Read as a long and narrowed to int, so a value outside the int range keeps only its low
        // 32 bits.
        return (int) getLong("files_count");
    }

    public List<BoardFile> getFiles() {
        // Unlike the transaction lists, an empty list is returned when "files" is missing, and new
        // entities are built on every call.
        List<BoardFile> files = new ArrayList<>();
        ArrayList<String> fileIds = getList("files");
        if (fileIds != null) {
            for (String fileId: fileIds
                 ) {
                BoardFile file = new BoardFile();
                file.setEntityId(fileId);
                file.setObjectId(getObjectId());
                files.add(file);
            }
        }
        return  files;
    }

    public Page2 getFirstPage() {
        String id = getString("first_page");
        if (!StringUtils.isEmpty(id) ) {
            if (this.firstPage == null || !StringUtils.equals(this.firstPage.getId(),id)) {
                this.firstPage = new Page2();
                this.firstPage.setEntityId(id);
                this.firstPage.setObjectId(getObjectId());
            }
        } else {
            this.firstPage = null;
        }
        return this.firstPage;
    }

    public List<Page2> getPages() {
        final List<Page2> pages = new ArrayList<>();
        String requestId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(getId());
        request.setObjectId(getObjectId());
        request.putData("property", "pages");

        // Same request flow as getEffectedUsers, using "pages" as the property; each page id
        // becomes a Page2 under the feed's objectId.
        store.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = response.getData();
                    List<JsonWrapper> list = data.getObjectList("pages");
                    if (list != null) {
                        for (JsonWrapper obj : list) {
                            String pageId =  obj.getString("id");
                            Page2 page = new Page2();
                            page.setEntityId(pageId);
                            page.setObjectId(objectId);
                            pages.add(page);
                        }
                    }
                }
            }});
        return pages;
    }

    public boolean isTodoFeed() {
        return getBoolean("is_todo_feed");
    }

    private BinderFileResource findEmailAttachmentFileById(String id) {
        BinderFileResource attachmentFile = null;
        List<BinderFileResource> list = emailAttachmentFiles;
        // Linear scan that returns the first match by id. Null entries are skipped, and null is
        // returned when the list is missing, empty or has no match.
        if(list != null && !list.isEmpty()) {
            for (BinderFileResource file : list) {
                if (file != null && StringUtils.equals(file.getId(), id)) {
                    attachmentFile = file;
                    break;
                }
            }
        }
        return attachmentFile;
    }

    public int getObjectType() {
        return super.getInt("object_type");
    }

    public String getSourceId() {
        return super.getString("source_id");
    }

    public int getApprovalStatus() {
        return super.getInt("approval_status");
    }

    public BoardMember getApprover() {
        String memberId = super.getString("approver");
        // A null or empty id gives null; otherwise a new member is built from objectId and the id.
        return (memberId == null || memberId.isEmpty()) ? null : new BoardMember(objectId, memberId);
    }

    public Object getMeetInfo() {
        // Returns the same cached meeting binder as getMeet, typed as Object.
        return getMeet();
    }

    public User2 getAssignee() {
        Task todo = getTodo();
        return todo == null ? null : todo.getAssignee();
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void setSorting(boolean sorting) {
        this.sorting = sorting;
    }

    public UserBinder getUserInfo() {
        Binder2 binder = getBinder();
        // getBinder never returns null, so this returns the user board of the binder that
        // getBinder caches.
        return binder == null ? null : binder.getUserBoard();
    }
}
