/*
 * Represents a user, with most getters reading the entity's stored properties by key. Some state
 * lives only on the object and is set by callers: presence status, position, order, nickname,
 * custom name, owner flag and maximum avatar size. User id, user type and the social flag are
 * cached after they are first read, and equality and hashing add the user id to the base
 * comparison. Picture and default-avatar loads each keep a request id as an in-flight guard, so a
 * repeat call is ignored until the store reports that response finished.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.binder.service.BrandingManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.util.NameUtils;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;

import java.util.Objects;
import java.util.UUID;

public class User2 extends EntityBase {
    /**
     * Set only through setStatus; it is never read from or written to the store.
     */
    private int presenceStatus;


    /**
     * Cache of the user_id property, filled by getUserId.
     */
    private String userId;
    private int position;
    private int order;
    private String nickName;
    private String customName;
    /**
     * Non-empty while a picture load is in flight; the 2x, 4x and avatar ids below play the same
     * role for their own loads.
     */
    private String pictureRequestId;
    private String picture2xRequestId;
    private String picture4xRequestId;
    private String avatarRequestId;
    private boolean owner;
    /**
     * Defaults to 300 and is only read and written through its getter and setter.
     */
    private int maxAvatarSize = 300;
    /**
     * A value of -1 means user_type has not been read yet.
     */
    private int cachedUserType = -1;
    /**
     * Only a true value sticks; false leaves has_social to be read again on the next call.
     */
    private boolean cachedHasSocial = false;

    public String getTimezone(){
        return super.getString("timezone");
    }

    public int getMemberType(){
        return super.getInt("member_type");
    }

    public String getUserId(){
        // The property is read again only while the cache is empty, so once a user id is cached,
        // later changes to user_id are not seen.
        if(TextUtils.isEmpty(userId)){
            userId = getString("user_id");
        }
        return userId;
    }

    public int getResolvedUserType(){
        // A negative stored user_type leaves the cache unset, so it is fetched on every call;
        // getUserType bypasses this cache.
        if(cachedUserType < 0){
            cachedUserType = getInt("user_type");
        }
        return cachedUserType;
    }

    public String getWorkPhoneNumber(){
        return super.getString("work_phone_number");
    }

    public boolean hasPicture(){
        return getBoolean("has_picture");
    }

    /**
     * Presence status pushed by the presence service; it is held here, not in the store.
     */
    public void setStatus(int status) {
        presenceStatus = status;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public boolean isOnline() {
        return getBoolean("is_online");
    }

    public boolean isRegistered() {
        return getBoolean("is_registered");
    }

    public boolean isOwner() {
        return owner;
    }

    public boolean isDisabled(){
        return super.getBoolean("is_disabled");
    }

    public boolean isBot() {
        // Uses the cached type, so it reflects user_type as first read.
        return(getResolvedUserType() == 120);
    }

    public boolean isExternal() {
        return false;
    }

    public boolean isInternal() {
        return(getResolvedUserType() == 0);
    }

    public boolean isGuest() {
        return false;
    }

    public boolean isOrgAdmin(){
        return getBoolean("is_org_admin");
    }

    public boolean hasSocial(){
        if(!cachedHasSocial){
            cachedHasSocial = getBoolean("has_social");
        }
        return cachedHasSocial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a BasicUser never equals a plain User2 even when the
        // ids match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        User2 user2 = (User2) o;
        // Two users are equal only if the base comparison and getUserId both agree; hashCode mixes
        // the same two inputs so the two stay consistent.
        return Objects.equals(getUserId(), user2.getUserId());
    }

    public String getCustomName() {
        return customName;
    }

    public String getDepartment(){
        return super.getString("department");
    }

    public long getCreatedTime(){
        return super.getLong("created_time");
    }

    public String getEmail(){
        return super.getString("email");
    }

    public String getFirstName(){
        return super.getString("first_name");
    }

    public String getLastName(){
        return super.getString("last_name");
    }

    public String getName() {
        // The raw name is passed only when entityId is set; otherwise an empty string goes in its
        // place.
        return NameUtils.joinName(
                getFirstName(), getLastName(), getEmail(), TextUtils.isEmpty(entityId) ? "" : getRawName());
    }

    public String getOrgId() {
        // The current user's org comes from the profile interactor, not from the stored group_id.
        if (isMyself()) {
            return MyProfileInteractorImpl.getInstance().getOrgId();
        }
        return super.getString("group_id");
    }

    public String getUniqueId() {
        return super.getString("unique_id");
    }

    public String getDisplayEmail() {
        return super.getString("display_email");
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getUserId());
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean isMyself() {
        return super.getBoolean("is_myself");
    }

    public String getDisplayPhoneNumber(){
        return super.getString("display_phone_number");
    }

    public String getDivision(){
        return super.getString("division");
    }

    public String getExtensionPhoneNumber(){
        return super.getString("extension_phone_number");
    }

    public String getNickName() {
        return nickName;
    }

    public String getTitle(){
        return super.getString("title");
    }

    /**
     * Reads user_type directly on each call, unlike getResolvedUserType.
     */
    public int getUserType(){
        return super.getInt("user_type");
    }

    public String getOrgDisplayName() {
        BrandingManager brandingManager = new BrandingManager();
        String brand = brandingManager.getString("OrgConfig_BrandName", null);
        // The manager is cleaned up right after the single lookup, before any branch returns.
        brandingManager.cleanup();
        // A configured brand name takes precedence over any per-user value.
        if (!TextUtils.isEmpty(brand)) {
            return brand;
        }
        // For the current user, or a user in the profile's org, the result comes from the profile
        // interactor; only other users read group_name.
        if (isMyself() || getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
            return MyProfileInteractorImpl.getInstance().getId();
        }
        return super.getString("group_name");
    }

    public String getPhoneNumber(){
        return super.getString("phone_number");
    }

    public String getPicture(){
        return super.getString("picture");
    }

    public String getPicture2x(){
        return super.getString("picture2x");
    }

    public String getPicture4x(){
        return super.getString("picture4x");
    }

    @Override
    public String toString() {
        return "EntityBase{" +
                "mId='" + entityId + '\'' +
                ", mObjectId='" + objectId + '\'' +
                ", name='" + getName() + '\'' +
                '}';
    }

    public long getPictureSequence(){
        return super.getLong("picture_sequence");
    }

    public int getMaxAvatarSize() {
        return maxAvatarSize;
    }

    public String getRawName(){
        return getString("name");
    }

    public long getSequence(){
        return getLong("sequence");
    }

    public int getPosition() { return position;}

    public int getOrder() {
        return order;
    }

    public void fetchDefaultAvatar(String initials, final EntityCallback listener) {
        // A non-empty avatarRequestId means a request is pending, so the call returns without
        // sending anything or notifying the listener.
        if (!TextUtils.isEmpty(avatarRequestId)) return;

        final SdkRequest req = new SdkRequest("GET_DEFAULT_AVATAR");
        avatarRequestId = UUID.randomUUID().toString();
        req.setRequestId(avatarRequestId);
        // Addressed to the store's own user id rather than this entity's object id.
        req.setObjectId(store.getUserId());
        req.putData("initials", initials);

        store.sendRequest(req, new PropertyDownloadCallback("default_avatar", listener) {
            @Override
            public void onItem(SdkResponse res, String itemId) {
                super.onItem(res, itemId);
                // The guard is cleared only on a finished response, so intermediate items leave it
                // set, and a later call can send again after completion.
                if (res.isFinished()) {
                    avatarRequestId = null;
                }
            }
        });
    }

    public void loadPicture2x(EntityCallback listener) {
        // Same guard pattern as fetchDefaultAvatar, but the property is fetched through
        // retrieveProperty on this entity.
        if (TextUtils.isEmpty(picture2xRequestId)) {
            picture2xRequestId = UUID.randomUUID().toString();
            super.retrieveProperty("picture2x", picture2xRequestId, new PropertyDownloadCallback("picture2x", listener) {
                @Override
                public void onItem(SdkResponse res, String itemId) {
                    super.onItem(res, itemId);
                    if (res.isFinished()) {
                        picture2xRequestId = null;
                    }
                }
            });
        }
    }

    public void loadPicture4x(EntityCallback listener) {
        if (TextUtils.isEmpty(picture4xRequestId)) {
            picture4xRequestId = UUID.randomUUID().toString();
            super.retrieveProperty("picture4x", picture4xRequestId, new PropertyDownloadCallback("picture4x", listener) {
                @Override
                public void onItem(SdkResponse res, String itemId) {
                    super.onItem(res, itemId);
                    if (res.isFinished()) {
                        picture4xRequestId = null;
                    }
                }
            });
        }
    }

    public String fetchInitialsAvatar(String initials) {
        // Returns whatever onCompleted has appended by the time sendRequest returns; onError and
        // onProgress append nothing, so without a completion the result is an empty string.
        final StringBuilder result = new StringBuilder();
        SdkRequest req = new SdkRequest("GET_DEFAULT_AVATAR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(store.getUserId());
        req.putData("initials", initials);

        EntityCallback listener = new EntityCallback() {
            @Override
            public void onCompleted(String id, String itemId) {
                // Appends the itemId argument, not id.
                result.append(itemId);
            }

            @Override
            public void onError(String property, int entityId, String itemId) {

            }

            @Override
            public void onProgress(String property, long entityId, long itemId) {

            }
        };
        store.sendRequest(req, new PropertyDownloadCallback("default_avatar", listener));
        return result.toString();
    }

    public String getDisplayId() {
        return getString("display_id");
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public User2() {
    }

    public User2(String objectId, String entityId) {
        super(objectId, entityId);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void loadPicture(EntityCallback listener) {
        // Same in-flight guard as the other picture loads, keyed on pictureRequestId.
        if (TextUtils.isEmpty(pictureRequestId)) {
            pictureRequestId = UUID.randomUUID().toString();
            super.retrieveProperty("picture", pictureRequestId, new PropertyDownloadCallback("picture", listener) {
                @Override
                public void onItem(SdkResponse res, String itemId) {
                    super.onItem(res, itemId);
                    if (res.isFinished()) {
                        pictureRequestId = null;
                    }
                }
            });
        }
    }

    public void setMaxAvatarSize(int maxAvatarSize) {
        this.maxAvatarSize = maxAvatarSize;
    }

    public boolean hasIndicator() {
        return super.getBoolean("has_indicator");
    }
}
