/*
 * Reads organization member profile fields by key from the EntityBase store. It overrides User2
 * getters to use member-specific keys, such as initials for the nickname and org_id for the
 * organization. Picture and signature properties are fetched asynchronously through
 * retrieveProperty with PropertyDownloadCallback. The 2x and 4x picture loads each keep a request
 * key, so only one fetch per size runs at a time. Team and read-receipt lookups go through the
 * shared store, and the organization display name prefers the branding configuration over the
 * member's own org_name.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.binder.service.BrandingManager;
import com.belrazo.binder.service.PresenceManager;
import com.belrazo.isdk.model.SdkResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * An {@link EntityBase} which represents a member of an organization
 */

public class OrgMember extends User2 {
    /**
     * Request ids of picture fetches in flight; each is non-empty while its fetch runs and is
     * reset when that response is finished.
     */
    private String picture2xKey;
    private String picture4xKey;

    @Override
    public int getMemberType() {
        return super.getInt("member_type");
    }

    @Override
    public String getUserId() {
        return super.getString("user_id");
    }

    @Override
    public boolean isDisabled() {
        return super.getBoolean("is_disabled");
    }

    public boolean hasReadReceipt() {
        final String orgId = getOrgId();
        // Without an org id there is nothing to look up, so read receipts count as off; otherwise
        // the store is asked whether the org entry holds has_read_receipt.
        if (StringUtils.isEmpty(orgId)) {
            return false;
        }
        return store.containsValue(orgId, "", "has_read_receipt");
    }

    public String getInitialsText() {
        return super.getString("initials_text");
    }

    public int getSessionNotificationLevel() {
        return getInt("session_notification_level");
    }

    public long getOutOfOfficeEndTime() {
        return getLong("out_of_office_end_time");
    }

    public PresenceManager.PresenceOptions getOutOfOfficeMessage() {
        return PresenceManager.PresenceOptions.parse(getString("out_of_office_message"));
    }

    public long getOutOfOfficeStartTime() {
        return getLong("out_of_office_start_time");
    }

    public String getQrToken() {
        return getString("qr_token");
    }

    public String getSipConfiguration() {
        return super.getString("sip_configuration");
    }

    @Override
    public void loadPicture4x(final EntityCallback callback) {
        // A call made while a 4x fetch is outstanding is dropped, and its callback never runs; the
        // key is cleared in onItem once the response is finished.
        if (StringUtils.isEmpty(picture4xKey)) {
            picture4xKey = UUID.randomUUID().toString();
            super.retrieveProperty("picture4x", picture4xKey, new PropertyDownloadCallback("picture4x", callback) {
                @Override
                public void onItem(SdkResponse resp, String requestId) {
                    super.onItem(resp, requestId);
                    if (resp.isFinished()) {
                        picture4xKey = null;
                    }
                }
            });
        }
    }

    public long getAppproxyServerTime() {
        return getLong("appproxy_server_time");
    }

    public String getSignature() {
        return super.getString("signature");
    }

    public List<Team2> getTeams() {
        final List<Team2> teams = new ArrayList<>();
        // The teams property is treated as a list of id strings; null gives an empty list.
        final List<String> teamIds = (List<String>) super.getList("teams");
        if (teamIds != null) {
            for (String id : teamIds) {
                final Team2 team = new Team2();
                team.setEntityId(id);
                // Team handles get the current user's id from the store as their object id, not
                // this member's objectId.
                team.setObjectId(store.getUserId());
                teams.add(team);
            }
        }
        return teams;
    }

    public boolean hasInitials() {
        return super.getBoolean("has_initials");
    }

    @Override
    public String getDepartment() {
        return super.getString("department");
    }
    public boolean hasSignature() {
        return super.getBoolean("has_signature");
    }

    @Override
    public String getOrgId() {
        return super.getString("org_id");
    }

    @Override
    public String getUniqueId() {
        return super.getString("unique_id");
    }

    public boolean isExternalMember() {
        return getMemberType() == 3;
    }

    @Override
    public boolean isMyself() {
        return super.getBoolean("is_myself");
    }

    @Override
    public String getDivision() {
        return super.getString("division");
    }

    @Override
    public String getNickName() {
        // The nickname is read from the initials key.
        return super.getString("initials");
    }

    @Override
    public String getTitle() {
        return super.getString("title");
    }

    @Override
    public String getOrgDisplayName() {
        // A BrandingManager is created and cleaned up on every call; a non-empty
        // OrgConfig_BrandName takes precedence over the member's org_name.
        BrandingManager brandingManager = new BrandingManager();
        String brandName = brandingManager.getString("OrgConfig_BrandName", null);
        brandingManager.cleanup();
        if (!TextUtils.isEmpty(brandName)) {
            return brandName;
        } else {
            return super.getString("org_name");
        }
    }

    @Override
    public String getPicture2x() {
        return super.getString("picture2x");
    }

    @Override
    public String getPicture4x() {
        return super.getString("picture4x");
    }

    @Override
    public String getRawName() {
        return super.getString("name");
    }

    @Override
    public void loadPicture2x(final EntityCallback callback) {
        // Same single-flight rule as loadPicture4x: calls made while picture2xKey is set are
        // dropped, and the key clears once the response is finished.
        if (StringUtils.isEmpty(picture2xKey)) {
            picture2xKey = UUID.randomUUID().toString();
            super.retrieveProperty("picture2x", picture2xKey, new PropertyDownloadCallback("picture2x", callback) {
                @Override
                public void onItem(SdkResponse resp, String requestId) {
                    super.onItem(resp, requestId);

                    if (resp.isFinished()) {
                        picture2xKey = null;
                    }
                }

            });
        }
    }

    public boolean isAcdRestricted() {
        return super.getBoolean("is_acd_restricted");
    }

    public boolean isClient() {
        return super.getBoolean("is_client");
    }

    public boolean isConversationEnabled() {
        return super.getBoolean("is_conversation_enabled");
    }

    public boolean isEnterprise() {
        return super.getBoolean("is_enterprise");
    }

    public boolean canInviteInternalUsers() {
        return super.getBoolean("can_invite_internal_users");
    }

    public boolean isMeetEditEnabled() {
        return super.getBoolean("is_meet_edit_enabled");
    }

    public boolean isOutOfOffice() {
        return super.getBoolean("is_out_of_office");
    }

    public boolean isChatMeetAllowed() {
        return super.getBoolean("is_chat_meet_allowed");
    }

    public String getCompany() {
        return super.getString("company");
    }

    public boolean isClientFilterEnabled() {
        return super.getBoolean("is_client_filter_enabled");
    }

    public void refresh() {
        setCacheEnabled(false);
    }

    public void loadSignature(final EntityCallback callback) {
        // There is no in-flight guard here: every call starts a new retrieval with its own random
        // request id.
        super.retrieveProperty("signature", UUID.randomUUID().toString(), new PropertyDownloadCallback("signature", callback));
    }
}
