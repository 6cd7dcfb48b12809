/*
 * Models a user's view of a binder. Most getters read a named property through EntityBase, and
 * several build linked entities (category, inner board settings, record file) that are reused
 * until the referenced id changes. Request methods fetch tags and transactions or clear the unread
 * badge through the store. Meeting-related getters cache values in AtomicReferences only while
 * meetDetailsLoaded is true; setMeetDetailsLoaded sets the flag and calls clearCache. Board id,
 * inner board id, meet flag, title and transaction flag are cached independently of that flag, and
 * clearCache does not reset them.
 */
package com.belrazo.binder.model.entity;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class UserBinder extends EntityBase {

    /**
     * Filled on the first read of board_id and kept until setBoardId replaces it. A null stored
     * value is read again on the next call.
     */
    private AtomicReference<String> boardIdCache = new AtomicReference<>();
    /**
     * Cached inner board id, also set by setRealBoardId and setInnerBoardId. It is the object id
     * for tags, transactions, the record file and the inner board settings.
     */
    private AtomicReference<String> innerBoardIdCache = new AtomicReference<>();
    /**
     * isMeet caches here regardless of meetDetailsLoaded, and setMeet can overwrite it, including
     * with null to force a fresh read.
     */
    private AtomicReference<Boolean> meetCache = new AtomicReference<>();
    private AtomicReference<String> titleCache = new AtomicReference<>();
    /**
     * The caches from here through membersCache are consulted only while meetDetailsLoaded is
     * true, and clearCache resets every one of them.
     */
    private AtomicReference<Long> lastFeedTimestampCache = new AtomicReference<>();
    private AtomicReference<String> meetTopicCache = new AtomicReference<>();
    private AtomicReference<Boolean> meetStartedCache = new AtomicReference<>();
    private AtomicReference<Boolean> meetEndedCache = new AtomicReference<>();
    private AtomicReference<Long> meetStartTimeCache = new AtomicReference<>();
    private AtomicReference<Long> meetEndTimeCache = new AtomicReference<>();
    private AtomicReference<Long> scheduledStartTimeCache = new AtomicReference<>();
    private AtomicReference<Long> scheduledEndTimeCache = new AtomicReference<>();
    private AtomicReference<BoardMember> ownerCache = new AtomicReference<>();
    private AtomicReference<String> meetSessionKeyCache = new AtomicReference<>();
    private AtomicReference<Integer> totalMembersCache = new AtomicReference<>();
    private AtomicReference<List<BoardMember>> membersCache = new AtomicReference<>();
    /**
     * Inner board settings from getBoard, reused while its object id matches the inner board id.
     */
    private MeetingSettings board;
    private Category2 category;
    private BinderFileResource recordFile;
    /**
     * Cached is_transaction flag, read once and never reset by clearCache.
     */
    private Boolean transaction;

    /**
     * Switches the meeting getters between cached reads and direct property reads.
     */
    private boolean meetDetailsLoaded = false;

    public UserBinder() {
        super();
    }

    public UserBinder(String binderId, String id) {
        super(binderId, id);
    }

    public String getRrule() {
        return super.getString("rrule");
    }

    public long getAcdSrStatus() {
        return getLong("acd_sr_status");
    }

    /**
     * Builds a new UserBinder in the same object whose entity id is this entry's
     * original_recurrent_meet_userboard value.
     */
    public UserBinder copyForRecurrence() {
        UserBinder result = new UserBinder();
        result.setObjectId(getObjectId());
        result.setEntityId(super.getString("original_recurrent_meet_userboard"));
        return result;
    }

    /**
     * Pattern shared by the meeting getters: with details loaded, the first read is stored and
     * returned until clearCache; otherwise every call reads the property. getLong's result is
     * boxed when stored, so the null check only means nothing is cached yet.
     */
    public long getScheduledEndTime() {
        if (meetDetailsLoaded) {
            if (scheduledEndTimeCache.get() == null) {
                scheduledEndTimeCache.set(super.getLong("scheduled_end_time"));
            }
            return scheduledEndTimeCache.get();
        }
        return super.getLong("scheduled_end_time");
    }

    public long getScheduledStartTime() {
        if (meetDetailsLoaded) {
            if (scheduledStartTimeCache.get() == null) {
                scheduledStartTimeCache.set(super.getLong("scheduled_start_time"));
            }
            return scheduledStartTimeCache.get();
        }
        return super.getLong("scheduled_start_time");
    }

    public String getMeetSessionKey() {
        if (meetDetailsLoaded) {
            if (meetSessionKeyCache.get() == null) {
                meetSessionKeyCache.set(super.getString("meet_session_key"));
            }
            return meetSessionKeyCache.get();
        }
        return super.getString("meet_session_key");
    }

    public int getSocialType() {
        return getInt("social_type");
    }

    public int getStatus() {
        return super.getInt("status");
    }

    public String getCoverPath() {
        return super.getString("cover_path");
    }

    public String getMeetTimezone() {
        return super.getString("meet_timezone");
    }

    public long getBoardTotalSignatures() {
        return super.getLong("board_total_signatures");
    }

    public int getTotalTodos() {
        return (int) super.getLong("total_todos");
    }

    public long getUserBoardWaitingSignatures() {
        return super.getLong("user_board_waiting_signatures");
    }

    /**
     * Matches any tag named API_MXCallFlag whatever its value, unlike isUCMeet, which also
     * requires the value true. Each call sends a new tags request through getTags.
     */
    public boolean hasCallFlag() {
        List<KeyValue2> tags = getTags();
        if (tags != null) {
            for (final KeyValue2 tag : tags) {
                if (tag != null
                        && "API_MXCallFlag".equals(tag.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasCover() {
        return super.getBoolean("has_cover");
    }

    public boolean isAcd() {
        return getBoolean("is_acd");
    }

    public boolean isConversation() {
        return getBoolean("isconversation");
    }

    /**
     * A meet that is not recurring is never an exception, whatever is_exception_meet holds.
     */
    public boolean isExceptionMeet() {
        if (isRecurringMeet()) {
            return super.getBoolean("is_exception_meet");
        }
        return false;
    }

    /**
     * Reports false until the profile interactor has loaded, whatever is_external holds.
     */
    public boolean isExternal() {
        return MyProfileInteractorImpl.getInstance().isLoaded()
                && super.getBoolean("is_external");
    }

    /**
     * A conversation with exactly one member counts as inactive even without is_inactive, and
     * getUnreadFeedCount returns 0 for such binders.
     */
    public boolean isInactive() {
        return getBoolean("is_inactive") || (isConversation() && getTotalMembers() == 1);
    }

    public boolean isJbhMeet() {
        return super.getBoolean("is_jbh_meet");
    }

    public boolean isLocal() {
        return super.getBoolean("is_local");
    }

    /**
     * Clears the meeting caches on every call, even when the flag value does not change.
     */
    public void setMeetDetailsLoaded(boolean meetDetailsLoaded) {
        this.meetDetailsLoaded = meetDetailsLoaded;
        clearCache();
    }

    public void setMeet(Boolean meet) {
        meetCache.set(meet);
    }

    /**
     * Unlike the meeting caches, this one ignores meetDetailsLoaded and survives clearCache.
     */
    public boolean isMeet() {
        if (meetCache.get() == null) {
            meetCache.set(super.getBoolean("is_meet"));
        }
        return meetCache.get();
    }

    public boolean isMeetEnded() {
        if (meetDetailsLoaded) {
            if (meetEndedCache.get() == null) {
                meetEndedCache.set(super.getBoolean("is_meet_ended"));
            }
            return meetEndedCache.get();
        }
        return super.getBoolean("is_meet_ended");
    }

    public boolean isPasswordProtected() {
        return getBoolean("is_password_protected");
    }

    public boolean isMeetStarted() {
        if (meetDetailsLoaded) {
            if (meetStartedCache.get() == null) {
                meetStartedCache.set(super.getBoolean("is_meet_started"));
            }
            return meetStartedCache.get();
        }
        return super.getBoolean("is_meet_started");
    }

    public void clearCache() {
        lastFeedTimestampCache.set(null);
        meetTopicCache.set(null);
        meetStartedCache.set(null);
        meetEndedCache.set(null);
        meetStartTimeCache.set(null);
        meetEndTimeCache.set(null);
        scheduledStartTimeCache.set(null);
        scheduledEndTimeCache.set(null);
        ownerCache.set(null);
        meetSessionKeyCache.set(null);
        totalMembersCache.set(null);
        membersCache.set(null);
    }

    public boolean isOrgPublicBoard() {
        return super.getBoolean("is_org_public_board");
    }

    /**
     * Reads the property as an int and widens it to long.
     */
    public long getRoutingChannel() {
        return getInt("routing_channel");
    }

    public boolean isOwner() {
        return super.getBoolean("is_owner");
    }

    public int getAccessType() {
        return super.getInt("access_type");
    }

    public String getAgenda() {
        return super.getString("meet_agenda");
    }

    /**
     * Returns a Category2 for the category id in this object, reused while the id matches and
     * dropped when the property is empty.
     */
    public Category2 getCategory() {
        String categoryId = super.getString("category");
        if (!StringUtils.isEmpty(categoryId)) {
            if (this.category == null || !StringUtils.equals(this.category.getId(), categoryId)) {
                this.category = new Category2();
                this.category.setEntityId(categoryId);
                this.category.setObjectId(objectId);
            }
        } else {
            this.category = null;
        }
        return this.category;
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public String getMeetUrl() {
        return super.getString("meet_url");
    }

    /**
     * Sets a local title that getName returns before the stored data arrives; clearCache keeps it.
     */
    public void setTitle(String title) {
        titleCache.set(title);
    }

    /**
     * Order: a title set through setTitle, then, for meets, a non-empty meet topic, then the name
     * property. For example, a meet with topic Weekly sync and name Room 4 returns Weekly sync
     * unless a title was set.
     */
    public String getName() {
        if (titleCache.get() != null) {
            return titleCache.get();
        }
        if (isMeet()) {
            String meetTopic = getMeetTopic();
            if (!TextUtils.isEmpty(meetTopic)) {
                return meetTopic;
            }
        }
        return super.getString("name");
    }

    /**
     * Owner and members come from the inner board settings returned by getBoard. With details
     * loaded, the first result is kept until clearCache.
     */
    public BoardMember getOwner() {
        if (meetDetailsLoaded) {
            if (ownerCache.get() == null) {
                ownerCache.set(getBoard().getOwner());
            }
            return ownerCache.get();
        }
        return getBoard().getOwner();
    }

    /**
     * Each call sends a RETRIEVE_LIST for tags on the inner board and returns the list that the
     * callback fills. Each tag is created with only its id and the inner board as object.
     */
    public List<KeyValue2> getTags() {
        final List<KeyValue2> tags = new ArrayList<>();
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        final String innerBoardId = getInnerBoardId();
        req.setObjectId(innerBoardId);
        req.putData("property", "tags");
        store.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String s) {
                if (resp.isSuccess()) {
                    JsonWrapper data = resp.getData();
                    if (data == null) {
                        return;
                    }
                    List<JsonWrapper> fromFiles = data.getObjectList("tags");
                    if (fromFiles != null) {
                        for (JsonWrapper tag : fromFiles) {
                            KeyValue2 kv = new KeyValue2();
                            String id = tag.getString("id");
                            kv.setEntityId(id);
                            kv.setObjectId(innerBoardId);
                            tags.add(kv);
                        }
                    }
                }
            }
        });
        return tags;
    }

    public int getUnreadFeedCount() {
        if (isInactive()) {
            return 0;
        }
        return (int) super.getLong("feed_unread_count");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public void setBoardId(String boardId) {
        this.boardIdCache.set(boardId);
    }

    public boolean isPlainBoard() {
        return !isMeet() && !isRelation();
    }

    public String getBoardId() {
        if (boardIdCache.get() == null) {
            boardIdCache.set(super.getString("board_id"));
        }
        return boardIdCache.get();
    }

    public boolean isRecurringMeet() {
        return super.getBoolean("is_recurring_meet");
    }

    public boolean isFavorite() {
        return super.getBoolean("is_favorite");
    }

    /**
     * Requires a tag named API_MXCallFlag whose value equals the string true.
     */
    public boolean isUCMeet() {
        List<KeyValue2> tags = getTags();
        if (tags != null) {
            for (final KeyValue2 tag : tags) {
                if (tag != null
                        && "API_MXCallFlag".equals(tag.getName())
                        && Boolean.TRUE.toString().equals(tag.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    public long getInactiveTime() {
        return getLong("inactive_time");
    }

    public boolean isRelation() {
        return getBoolean("is_relation");
    }

    /**
     * Without an inner board id, a new empty MeetingSettings replaces the field on every call, so
     * callers still get an object. Otherwise it is rebuilt only when the inner board id changes.
     */
    public MeetingSettings getBoard() {
        String innerBoardId = getInnerBoardId();
        if (StringUtils.isNotEmpty(innerBoardId)) {
            if (board == null || !StringUtils.equals(board.getObjectId(), innerBoardId)) {
                board = new MeetingSettings();
                board.setObjectId(innerBoardId);
            }
        } else {
            // No inner board ID, dummy inner board.
            board = new MeetingSettings();
        }
        return board;
    }

    public boolean isSr() {
        return getBoolean("is_sr");
    }

    /**
     * Same effect as setInnerBoardId: both overwrite the cached inner board id without changing
     * the stored property.
     */
    public void setRealBoardId(String realBoardId) {
        innerBoardIdCache.set(realBoardId);
    }

    public String getInnerBoardId() {
        if (innerBoardIdCache.get() == null) {
            innerBoardIdCache.set(super.getString("inner_board_id"));
        }
        return innerBoardIdCache.get();
    }

    public boolean isSubscription() {
        return getBoolean("is_subscription");
    }

    public long getAccessedTime() {
        return super.getLong("accessed_time");
    }

    /**
     * Cached in a plain field on first read; clearCache leaves it.
     */
    public boolean isTransaction() {
        if (transaction == null) {
            transaction = getBoolean("is_transaction");
        }
        return transaction;
    }

    public long getLastFeedTimestamp() {
        if (meetDetailsLoaded) {
            if (lastFeedTimestampCache.get() == null) {
                lastFeedTimestampCache.set(super.getLong("last_feed_timestamp"));
            }
            return lastFeedTimestampCache.get();
        }
        return super.getLong("last_feed_timestamp");
    }

    /**
     * Sends a RETRIEVE_LIST for transactions on the inner board, and the callback adds one
     * BoardTransaction per returned id. The returned list is a copy of the set as it stands when
     * sendRequest returns.
     */
    public List<BoardTransaction> getTransactions() {
        final String tag = UserBinder.class.getSimpleName();
        // A set, so that a transaction reported twice is kept once
        final ArraySet<BoardTransaction> transactions = new ArraySet<>();
        final String bid = getInnerBoardId();
        final SdkRequest req = new SdkRequest(
            "RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(bid);
        req.putData("property", "transactions");
        Log.d(tag, "retrieveTransactions, req={}", req);
        store.sendRequest(req, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(final SdkResponse resp, final String itemId) {
                if (resp.isSuccess()) {
                    transactions.addAll(parseTransactions(resp.getData()));
                    Log.d(tag, "retrieveTransactions, transactions={}", transactions.toArray());
                } else {
                    Log.w(tag, "retrieveTransactions failed, code={}, msg={}",
                        resp.getErrorCode(), resp.getErrorDescription());
                }
            }

            // Missing data or a missing transactions list yields an empty collection.
            private Collection<BoardTransaction> parseTransactions(final JsonWrapper response) {
                final Collection<BoardTransaction> transactions = new ArrayList<>();
                if (response == null) return transactions;
                final List<JsonWrapper> jsonArr = response
                    .getObjectList("transactions");
                if (jsonArr == null) return transactions;
                for (final JsonWrapper response2 : jsonArr) {
                    final String id = response2.getString("id");
                    // Each transaction keeps this binder, so all entries share its board id, and
                    // equality between them comes down to Task2.equals.
                    transactions.add(BoardTransaction.of(UserBinder.this, id));
                }
                return transactions;
            }
        });
        return new ArrayList<>(transactions);
    }

    public long getMeetEndTime() {
        if (meetDetailsLoaded) {
            if (meetEndTimeCache.get() == null) {
                meetEndTimeCache.set(super.getLong("meet_end_time"));
            }
            return meetEndTimeCache.get();
        }
        return super.getLong("meet_end_time");
    }

    public String getExdate() {
        return super.getString("exdate");
    }

    public List<BoardMember> getMembers() {
        if (meetDetailsLoaded) {
            if (membersCache.get() == null) {
                membersCache.set(getBoard().getMembers());
            }
            return membersCache.get();
        }
        return getBoard().getMembers();
    }

    public String getPassword() {
        return getString("password");
    }

    public BinderFileResource getRecordFile() {
        String innerBoardId = getInnerBoardId();
        // The record file id is read from the store for the inner board with an empty item id. The
        // BinderFileResource built from it is reused until that id changes and dropped when the id
        // is empty.
        String recordFileId = store.getStringValue(innerBoardId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(recordFileId)) {
            if (recordFile == null || !StringUtils.equals(recordFile.getId(), recordFileId)) {
                recordFile = new BinderFileResource();
                recordFile.setEntityId(recordFileId);
                recordFile.setObjectId(innerBoardId);
            }
        } else {
            recordFile = null;
        }
        return recordFile;
    }

    public long getMeetStartTime() {
        if (meetDetailsLoaded) {
            if (meetStartTimeCache.get() == null) {
                meetStartTimeCache.set(super.getLong("meet_start_time"));
            }
            return meetStartTimeCache.get();
        }
        return super.getLong("meet_start_time");
    }

    @Override
    public String toString() {
        // Calls getBoardId, so printing may read and cache board_id.
        return "UserBinder{" +
                "mItemId='" + entityId + '\'' +
                ", mBinderId='" + getBoardId() + '\'' +
                '}';
    }

    public String getMeetTopic() {
        if (meetDetailsLoaded) {
            if (meetTopicCache.get() == null) {
                meetTopicCache.set(super.getString("meet_topic"));
            }
            return meetTopicCache.get();
        }
        return super.getString("meet_topic");
    }

    /**
     * Narrowed from long to int. isInactive, and through it getUnreadFeedCount, depend on this
     * count.
     */
    public int getTotalMembers() {
        if (meetDetailsLoaded) {
            if (totalMembersCache.get() == null) {
                totalMembersCache.set((int) super.getLong("total_members"));
            }
            return totalMembersCache.get();
        }
        return (int) super.getLong("total_members");
    }

    public int getPushNotificationLevel() {
        return super.getInt("push_notification_level");
    }

    public int getTotalOpenTodos() {
        return (int) super.getLong("total_open_todos");
    }

    public String getOriginalBoardId() {
        return super.getString("meet_original_board_id");
    }

    /**
     * Sets the cache directly. getLastFeedTimestamp returns it only while meet details are loaded,
     * and the next clearCache or setMeetDetailsLoaded drops it.
     */
    public void setLastFeedTimestamp(Long lastFeedTimestamp) {
        this.lastFeedTimestampCache.set(lastFeedTimestamp);
    }

    /**
     * Delegates to the inner board settings returned by getBoard.
     */
    public int getOwnerIdleDays() {
        Binder2 board = getBoard();
        if (board != null) {
            return board.getOwnerIdleDays();
        }
        return 0;
    }

    /**
     * Sets meetStartedCache, which isMeetStarted returns while meet details are loaded.
     */
    public void setMeetStarted(Boolean meetStarted) {
        meetStartedCache.set(meetStarted);
    }

    /**
     * Stops uploadCoverPath from starting a second cover retrieval while one is pending; only a
     * finished response clears it.
     */
    private String pendingUploadKey;

    /**
     * Retrieves cover_path keyed by a fresh UUID. The override forwards each response to
     * PropertyDownloadCallback before checking for completion.
     */
    public void uploadCoverPath(final EntityCallback callback) {
        if (StringUtils.isEmpty(pendingUploadKey)) {
            pendingUploadKey = UUID.randomUUID().toString();
            super.retrieveProperty("cover_path", pendingUploadKey, new PropertyDownloadCallback("cover_path", callback) {
                @Override
                public void onItem(SdkResponse sdkResponse, String binderId) {
                    super.onItem(sdkResponse, binderId);
                    if (sdkResponse.isFinished()) {
                        pendingUploadKey = null;
                    }
                }
            });
        }
    }

    public void setInnerBoardId(String innerBoardId) {
        innerBoardIdCache.set(innerBoardId);
    }

    /**
     * Org public boards clear their badge through PublicBoard. Other binders send
     * USER_CLEAR_USERBOARD_UNREAD_BADGE with this entry as userboard_id. On failure the callback
     * gets the response's error code and description, and a null callback is allowed.
     */
    public void clearUnreadBadge(final Callback<Void> callback) {
        if (isOrgPublicBoard()) {
            PublicBoard.fromBoard(this).clearUnreadBadge(callback);
        } else {
            SdkRequest req = new SdkRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(objectId);
            req.putData("userboard_id", entityId);
            store.sendRequest(req, new BinderSdkApi.ItemCallback() {
                @Override
                public void onItem(SdkResponse resp, String s) {
                    if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    public boolean isDirectChat() {
        return super.getBoolean("is_direct_chat");
    }

    public boolean isNoteToSelf() {
        return super.getBoolean("is_note_to_self");
    }

    public boolean canInviteMembers() {
        return super.getBoolean("can_invite_members");
    }

    public String getMeetId() {
        return super.getString("meet_id");
    }

    public boolean isReady() {
        return super.getBoolean("is_ready");
    }

    public String getUserBoardId() {
        return super.getString("user_board_id");
    }

    public long getRelationTime() {
        return super.getLong("relation_time");
    }

    public boolean requiresEmailVerification() {
        return super.getBoolean("requires_email_verification");
    }

    public boolean isGuestEnabled() {
        return super.getBoolean("is_guest_enabled");
    }

    public boolean isDirectConversation() {
        return super.getBoolean("is_direct_conversation");
    }

    public boolean isSelfConversation() {
        return super.getBoolean("is_self_conversation");
    }

    public boolean isHidden() {
        return super.getBoolean("is_hidden");
    }

    public String getChannelSource() {
        return super.getString("channel_source");
    }

    public boolean isSocialConversation() {
        return super.getBoolean("is_social_conversation");
    }

    public boolean isServiceConversation() {
        return super.getBoolean("is_service_conversation");
    }

    public boolean isChannel() {
        return super.getBoolean("is_channel");
    }
}
