/*
 * Represents a group whose JSON configuration strings (group_tags, group_caps and group_settings)
 * are parsed into three JsonConfig views and exposed through typed feature getters with per-key
 * defaults. The constructor parses all three, and handleEvents parses them again whenever the
 * subscription reports GROUP_UPDATED or GROUP_SUBSCRIBED. A subscription opens on construction
 * when requested, or when the first listener is added. It is tracked by subscriptionId and closed
 * only by cleanup. Listeners are notified from a copy of the set, and orgConfig reads flags stored
 * as "1"/"0" strings, while the other two views read JSON booleans.
 */
package com.belrazo.binder.model.entity;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.util.JsonUtils;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * <p/>
 * An {@link EntityBase} which represents a Group.
 */
public class GroupEntity extends EntityBase {

    private static final String TAG = "c0";
    /**
     * ArraySet ignores duplicates, and addListener relies on this to reject a listener that is
     * already registered.
     */
    private final Set<GroupListener> listeners =new ArraySet<>();
    /**
     * Request id shared by the store callback registration and by the SUBSCRIBE_GROUP and
     * UNSUBSCRIBE_GROUP requests; null or empty means no subscription is open.
     */
    private String subscriptionId;
    /**
     * Set once a GROUP_SUBSCRIBED event arrives, so listeners added later get onGroupSubscribed
     * immediately in addListener.
     */
    private boolean subscribed;
    /**
     * Each view starts as an empty JSON object, so every getter returns its default until parsing
     * succeeds.
     */
    final OrgConfig orgConfig = new OrgConfig();
    final TagsConfig tagsConfig = new TagsConfig();
    final SettingsConfig settingsConfig = new SettingsConfig();

    /**
     * Construct a new {@link GroupEntity}
     *
     * @param groupId the {@link String} to identity this groups.
     * @param binderSdk the {@link BinderSdkApi} instance.
     */
    public GroupEntity(BinderSdkApi binderSdk, String groupId) {
        this(binderSdk, groupId, false);
    }

    /**
     * Construct a new {@link GroupEntity}
     *
     * @param groupId  the {@link String} to identity this groups.
     * @param binderSdk the {@link BinderSdkApi} instance.
     * @param subscribe indicate the entity is subscribe or not.
     */
    public GroupEntity(BinderSdkApi binderSdk, String groupId, boolean subscribe) {
        // Parsing happens before any subscription, so the feature getters work even if no listener
        // is ever added.
        super(binderSdk, groupId, null);
        orgConfig.parseTags(getTags());
        tagsConfig.parseTags(getGroupCaps());
        settingsConfig.parseTags(getGroupSettings());
        if (subscribe) {
            subscribeGroup();
        }
    }

    /**
     * Subscribe this Group.
     */
    private void subscribeGroup() {
        // The callback is registered under this id before the request carrying the same id is
        // sent, so responses to that request reach it.
        subscriptionId = UUID.randomUUID().toString();
        store.loadItem(subscriptionId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String resourceId) {
                Log.d(TAG, "subscribe(), resp={}", response);
                if (response.isSuccess()) {
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        handleEvents(data);
                    }
                } else if (response.getStatus() == SdkResponse.ResponseStatus.ERROR) {
                    notifyError(response.getErrorCode(), response.getErrorDescription());
                }
            }

            @Override
            public void onItemUpdated(SdkResponse response, String resourceId) {
                if (response.isSuccess()) {
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        handleEvents(data);
                    }
                } else if (response.getStatus() == SdkResponse.ResponseStatus.ERROR) {
                    notifyError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });

        SdkRequest subscribeChatSession = new SdkRequest("SUBSCRIBE_GROUP");
        subscribeChatSession.setRequestId(subscriptionId);
        // Marks this as a subscribing request; the matching teardown is unsubscribeGroup, which
        // reuses the same request id.
        subscribeChatSession.setSubscribe(true);
        subscribeChatSession.setObjectId(objectId);
        Log.d(TAG, "subscribe(), request={}", subscribeChatSession);
        store.send(subscribeChatSession);
    }

    private void notifyError(int errorCode, String errorDescription) {
        // Iterates over a copy so that a listener removing itself inside onError does not disturb
        // the loop.
        List<GroupListener> listenerList = new ArrayList<>(listeners);
        for (final GroupListener listener : listenerList) {
            listener.onError(errorCode, errorDescription);
        }
    }

    public void addListener(GroupListener listener) {
        if (listener == null) {
            return;
        }
        // add returns false for a listener already in the set; such a listener is neither
        // subscribed again nor told about the subscription again.
        if (!this.listeners.add(listener)) {
            Log.w(TAG,  "subscribe failed, add listener error!");
            return;
        }

        // The first listener, when no subscription is open, starts one; later listeners only get a
        // catch-up onGroupSubscribed if the subscribed event has already arrived.
        if (TextUtils.isEmpty(subscriptionId)) {
            subscribeGroup();
        } else {
            Log.d(TAG, "subscribe(), count={}", listeners.size());
            if (subscribed) {
                listener.onGroupSubscribed();
            }
        }
    }

    public void removeListener(GroupListener listener) {
        if (listener == null) {
            return;
        }
        // Removing the last listener does not unsubscribe; only cleanup closes the subscription.
        this.listeners.remove(listener);

        if (!listeners.isEmpty()) {
            Log.d(TAG, "unsubscribe(), count={}", listeners.size());
        }
    }

    public String getTags() {
        return super.getString("group_tags");
    }

    public String getGroupCaps() {
        return super.getString("group_caps");
    }

    public String getGroupSettings() {
        return super.getString("group_settings");
    }

    public final boolean isPhoneNumberSignUpEnabled() {
        return tagsConfig.getBoolean("enable_phone_number_sign_up", false);
    }

    public final boolean isUserCreationDisabled() {
        return tagsConfig.getBoolean("disable_user_creation", false);
    }

    public final boolean isAcdAddFileShown() {
        return orgConfig.getBoolean("API_Acd_Show_Add_File", false);
    }

    public final String getMainColorRectangleLogo() {
        return orgConfig.getString("Main_Color_Rectangle_Logo");
    }

    public final String getMainColorRectangleLogoLeft() {
        return orgConfig.getString("Main_Color_Rectangle_Logo_Left");
    }

    public final String getBelrazoLogoUrl() {
        return orgConfig.getString("Belrazo_Logo_Url");
    }

    public final boolean isPhoneSignUpAllowed() {
        // Both tag flags must be true; if either is missing, the result is false.
        return isPhoneNumberSignUpEnabled() && isPrimarySignUpPhoneNumber();
    }

    public final boolean isPrimarySignUpPhoneNumber() {
        return tagsConfig.getBoolean("primary_sign_up_phone_number", false);
    }

    public final boolean isSecureTokenUrlEnabled() {
        return orgConfig.getBoolean("Enable_Secure_Token_Url", true);
    }

    public final boolean isVoiceMessageEnabled() {
        return orgConfig.getBoolean("Enable_Voice_Message", true);
    }

    public final boolean isDirectInvitationEnabled() {
        return tagsConfig.getBoolean("enable_direct_invitation", false);
    }

    public final boolean hasPushPrivacy() {
        return tagsConfig.getBoolean("has_push_privacy", false);
    }

    public final boolean isAttendeeAnnotateEnabledInMeet() {
        return orgConfig.getBoolean("Enable_Attendee_Annotate_In_Meet", true);
    }

    public final boolean isAttendeeChatEnabledInMeet() {
        return orgConfig.getBoolean("Enable_Attendee_Chat_In_Meet", true);
    }

    public final boolean isBinderEmailAddressShown() {
        return orgConfig.getBoolean("Show_Binder_Email_Address", true);
    }

    public final String getDefaultOrgRmConfig() {
        return orgConfig.getString("OrgConfig_Default_RM");
    }

    public final boolean isOnlineBilling() {
        return tagsConfig.getBoolean("is_online_billing", false);
    }

    public final boolean isDeletedUserNameShown() {
        return orgConfig.getBoolean("Show_Deleted_User_Name", true);
    }

    public final boolean isServiceRequestEnabled() {
        return tagsConfig.getBoolean("enable_service_request", false);
    }

    public final boolean isChannelSubscriptionEnabled() {
        return tagsConfig.getBoolean("enable_channel_subscription", false);
    }

    public final boolean isAddFileShown() {
        return orgConfig.getBoolean("Show_Add_File", true);
    }

    public final boolean isHelpSupportShown() {
        return orgConfig.getBoolean("Show_Help_Support", true);
    }

    public final boolean isMeetVideoShown() {
        return orgConfig.getBoolean("Show_Meet_Video", true);
    }

    public final boolean isMeetScreenShareShown() {
        return orgConfig.getBoolean("Show_Meet_Share_Screen", true);
    }

    public final boolean isTodoShown() {
        return orgConfig.getBoolean("Show_Todo", false);
    }

    public final boolean isMeetRecordingSharingAllowed() {
        // Stored as a disable flag, so the result is inverted: an absent or false value means
        // sharing is allowed.
        return !settingsConfig.getBoolean("disable_meet_recording_sharing", false);
    }

    public final boolean isMeetingRecordingMsgShown() {
        return orgConfig.getBoolean("Show_Meeting_Recording_Msg", false);
    }

    public final boolean isVcfEnabled() {
        return orgConfig.getBoolean("Enable_VCF", true);
    }

    public final long getSessionTimeoutInterval() {
        return orgConfig.getLong("Session_Timeout_Interval");
    }

    public final boolean isCallEnabled() {
        return orgConfig.getBoolean("Enable_Call", true);
    }

    public final String getOrgBrandName() {
        return orgConfig.getString("OrgConfig_BrandName");
    }

    /**
     * Returns the org brand name, or the group name when no brand name is set.
     */
    public final String getBrandingName() {
        String brandName = getOrgBrandName();
        return TextUtils.isEmpty(brandName) ? getName() : brandName;
    }

    public final long getContentEditableInterval() {
        // Reads the settings JSON directly as a number, returning -1 when the key is absent or
        // cannot be converted to a number.
        return settingsConfig.json.optLong("content_editable_interval", -1L);
    }

    public final boolean isQrCodeEnabled() {
        return orgConfig.getBoolean("Enable_QRCode", true);
    }

    public final boolean isMeetingFileSharingAllowed() {
        return orgConfig.getBoolean("allow_meeting_filesharing", true);
    }

    public final boolean isMeetLinkShown() {
        return orgConfig.getBoolean("SHOW_MEET_LINK", true);
    }

    public final boolean isStartWithRecording() {
        return orgConfig.getBoolean("START_WITH_RECORDING", true);
    }

    public final boolean isPrivateMeetEnabled() {
        return settingsConfig.getBoolean("enable_private_meet", false);
    }

    public final boolean isAcdEnabled() {
        return tagsConfig.getBoolean("enable_acd", false);
    }

    public String getName() {
        return getString("name");
    }

    public String getGroupId() {
        String groupId = getString("id");
        // Falls back to the object id without its three-character prefix; e.g. objectId "AN_42"
        // with no stored id gives "42".
        if (TextUtils.isEmpty(groupId) && hasAnPrefix()) {
            groupId = objectId.substring(3);
        }
        return groupId;
    }

    public int getSubscriptionStatus() {
        return getInt("subscription_status");
    }

    private boolean hasAnPrefix() {
        return objectId != null && objectId.startsWith("AN_");
    }

    public boolean hasWechatIntegration() {
        return getBoolean("has_wechat_integration");
    }

    public boolean hasLineIntegration() {
        return getBoolean("has_line_integration");
    }

    public boolean hasWhatsappIntegration() {
        return getBoolean("has_whatsapp_integration");
    }

    public final boolean hasAnyIntegration() {
        // True when any of the three integration flags is set; evaluation stops at the first true.
        return hasWechatIntegration() || hasWhatsappIntegration() || hasLineIntegration();
    }

    public String getInvitationToken() {
        return getString("invitation_token");
    }

    public long getInvitationTokenLastUpdatedTime() {
        return getLong("invitation_token_last_updated_time");
    }

    public String getSupportEmail() {
        return getString("support_email");
    }

    public String getExternalId() {
        return getString("external_id");
    }

    public final boolean isInboxHidden() {
        return orgConfig.getBoolean("Hide_Inbox", false);
    }

    public final boolean isInviteLinkEnabled() {
        return tagsConfig.getBoolean("enable_invite_link", false);
    }

    public final boolean isClientInviteLinkEnabled() {
        return tagsConfig.getBoolean("enable_client_invite_link", false);
    }

    public final boolean isEmailInviteAllowed() {
        return orgConfig.getBoolean("Enable_Email_Invite", true);
    }

    /**
     * Scans every event before acting, so several events in one payload cause a single re-parse
     * and at most one callback of each kind per listener.
     */
    private void handleEvents(JsonWrapper data) {
        boolean notifyUpdated = false;
        boolean notifySubscribed = false;
        List<JsonWrapper> events = data.getObjectList("event");
        for (JsonWrapper event : events) {
            String eventName = event.getString("name");
            Log.d(TAG, "handleEvents(), eventName={}", eventName);
            if ("GROUP_UPDATED".equals(eventName)) {
                notifyUpdated = true;
            } else if ("GROUP_SUBSCRIBED".equals(eventName)) {
                subscribed = true;
                notifySubscribed = true;
            } else {
                Log.i(TAG, "handleEvents(), unsupported event={}", eventName);
            }
        }
        if (notifyUpdated || notifySubscribed) {
            // Parses again before notifying, so listeners that query feature getters see the new
            // configuration; an empty or invalid string keeps the previous one.
            orgConfig.parseTags(getTags());
            tagsConfig.parseTags(getGroupCaps());
            settingsConfig.parseTags(getGroupSettings());
            // notify all listeners
            List<GroupListener> listenerList = new ArrayList<>(listeners);
            for (GroupListener listener : listenerList) {
                // When both events arrive in the same payload, onGroupSubscribed is delivered
                // before onGroupUpdated.
                if (notifySubscribed) {
                    listener.onGroupSubscribed();
                }
                if (notifyUpdated) {
                    listener.onGroupUpdated();
                }
            }
        }
    }

    /**
     * Unsubscribe this Group.
     */
    private void unsubscribeGroup() {
        // Sends UNSUBSCRIBE_GROUP with the subscription's request id, then unregisters the store
        // callback and clears the id, so a later addListener can open a new subscription.
        if (!TextUtils.isEmpty(subscriptionId)) {
            SdkRequest request = new SdkRequest("UNSUBSCRIBE_GROUP");
            request.setRequestId(subscriptionId);
            request.setObjectId(objectId);
            Log.d(TAG, "unsubscribe(), request={}", request);
            // Sent with a null callback, so the reply to the unsubscribe is not observed here.
            store.sendRequest(request, null);
            store.unregister(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * Forgets all listeners and, if a subscription is open, unsubscribes it; a second call does
     * nothing further because subscriptionId has been cleared.
     */
    public void cleanup() {
        if (!listeners.isEmpty()) {
            listeners.clear();
        }

        if (!TextUtils.isEmpty(subscriptionId)) {
            unsubscribeGroup();
        }
    }

    public interface GroupListener {
        public void onGroupSubscribed();

        public void onGroupUpdated();

        public void onError(int errorCode, String errorDescription);
    }

    /**
     * Holds one parsed JSON object and answers typed lookups with org.json opt semantics: a
     * missing key gives the caller's default, an empty string, or 0.
     */
    private static class JsonConfig {
        protected JSONObject json;

        private JsonConfig() {
            this.json = JsonUtils.emptyObject();
        }

        final void setJson(JSONObject json) {
            this.json = json;
        }

        /**
         * Empty input or a parse failure leaves the previously parsed object in place and only
         * logs a warning.
         */
        final void parseTags(String tags) {
            if (TextUtils.isEmpty(tags)) {
                return;
            }
            try {
                json = new JSONObject(tags);
            } catch (Exception e) {
                Log.w(GroupEntity.TAG, "Invalid tags[{}]", tags);
            }
        }

        protected boolean getBoolean(String key, boolean defaultVal) {
            // org.json accepts a JSON boolean or the string "true" or "false" (case-insensitive)
            // here; any other value returns defaultVal.
            return json.optBoolean(key, defaultVal);
        }

        protected long getLong(String key) {
            return json.optLong(key);
        }

        final String getString(String key) {
            return json.optString(key);
        }
    }

    static final class SettingsConfig extends JsonConfig {
    }

    static final class OrgConfig extends JsonConfig {

        /**
         * Org flags are stored as strings: "1" is true and "0" is false, while anything else,
         * including "true" or a missing key, returns defaultVal; e.g. Show_Todo set to "1" gives
         * true, but "yes" gives false.
         */
        @Override
        protected final boolean getBoolean(String key, boolean defaultVal) {
            String value = getString(key);
            if (TextUtils.isEmpty(value)) {
                return defaultVal;
            }
            if ("1".equals(value)) {
                return true;
            }
            if ("0".equals(value)) {
                return false;
            }
            return defaultVal;
        }
    }

    static final class TagsConfig extends JsonConfig {
    }

    public String getQrToken() {
        return super.getString("qr_token");
    }

    public final boolean isChatAllowed() {
        return orgConfig.getBoolean("Enable_Chat", true);
    }

    public final boolean isConversationEnabled() {
        return orgConfig.getBoolean("Enable_Conversation", true);
    }

    public final boolean isScanRmEnabled() {
        return orgConfig.getBoolean("Enable_Scan_RM", false);
    }
}
