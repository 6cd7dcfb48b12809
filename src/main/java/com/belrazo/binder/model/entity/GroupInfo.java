/*
 * Presents a group built from one JSON object rather than from stored entity fields. The
 * constructor splits the JSON into integrations, a name-to-value tag map, and the caps and
 * settings objects, and hands those to the config holders. Getters then read the JSON directly.
 * The three integration flags are worked out together the first time any of them is requested, and
 * the listener methods have empty bodies.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.util.JsonUtils;
import com.belrazo.isdk.BinderSdkApi;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupInfo extends GroupEntity {
    private final JSONObject groupJson;
    private final JSONObject tagMap;
    private final JSONArray integrations;

    public GroupInfo(BinderSdkApi store, String objectId, JSONObject jsonObject) {
        super(store, "");
        this.groupJson = jsonObject;
        integrations = JsonUtils.optArray(groupJson, "integrations");
        // groupJson is assigned first because buildTagMap reads it, and tagMap must exist before
        // orgConfig receives it.
        tagMap = buildTagMap();
        orgConfig.setJson(tagMap);
        tagsConfig.setJson(JsonUtils.optObject(jsonObject, "group_caps"));
        settingsConfig.setJson(JsonUtils.optObject(jsonObject, "group_settings"));
    }

    /**
     * Each tag object maps its name to its string_value, and missing fields become empty strings.
     * A later tag with the same name replaces an earlier one. Non-object entries are skipped, and
     * a JSONException stops the loop while keeping the tags read so far.
     */
    private JSONObject buildTagMap() {
        JSONObject tagMapLocal = new JSONObject();
        JSONArray tags = JsonUtils.optArray(groupJson, "tags");
        final int size = tags.length();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject tag = tags.optJSONObject(i);
                if (tag != null) {
                    tagMapLocal.putOpt(tag.optString("name"), tag.optString("string_value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return tagMapLocal;
    }

    // Integration flags are parsed lazily on first access.
    private Boolean wechatEnabled = null;
    private Boolean whatsappEnabled = null;
    private Boolean lineEnabled = null;

    private void loadIntegrations() {
        // All three flags start false so none stays null, which makes each has* method trigger
        // this load only once. Type matching is case-insensitive.
        wechatEnabled = whatsappEnabled = lineEnabled = false;
        final int size = integrations.length();
        for (int i = 0; i < size; i++) {
            JSONObject integration = integrations.optJSONObject(i);
            if (integration != null) {
                String type = integration.optString("type");
                if ("GROUP_INTEGRATION_WECHAT".equalsIgnoreCase(type)) {
                    wechatEnabled = true;
                    continue;
                }
                if ("GROUP_INTEGRATION_WHATSAPP".equalsIgnoreCase(type)) {
                    whatsappEnabled = true;
                    continue;
                }
                if ("GROUP_INTEGRATION_LINE".equalsIgnoreCase(type)) {
                    lineEnabled = true;
                }
            }
        }
    }

    @Override
    public void addListener(GroupListener groupListener) {

    }

    @Override
    public void removeListener(GroupListener groupListener) {

    }

    @Override
    public String getName() {
        return groupJson.optString("name");
    }

    @Override
    public String getGroupId() {
        return groupJson.optString("id");
    }

    @Override
    public String getGroupSettings() {
        if (groupJson == null) {
            return "";
        }
        return JsonUtils.optObject(groupJson, "group_settings").toString();
    }

    @Override
    public String getGroupCaps() {
        if (groupJson == null) {
            return "";
        }
        return JsonUtils.optObject(groupJson, "group_caps").toString();
    }

    @Override
    public final int getSubscriptionStatus() {
        // Maps normal, canceled and expired subscriptions to 100, 200 and 300. Any other or
        // missing status gives 0.
        String status = groupJson.optString("status");
        if ("GROUP_NORMAL_SUBSCRIPTION".equals(status)) {
            return 100;
        }
        if ("GROUP_CANCELED_SUBSCRIPTION".equals(status)) {
            return 200;
        }
        if ("GROUP_EXPIRED_SUBSCRIPTION".equals(status)) {
            return 300;
        }
        return 0;
    }

    @Override
    public boolean hasWechatIntegration() {
        if (wechatEnabled == null) {
            loadIntegrations();
        }
        return wechatEnabled;
    }

    @Override
    public boolean hasWhatsappIntegration() {
        if (whatsappEnabled == null) {
            loadIntegrations();
        }
        return whatsappEnabled;
    }

    @Override
    public boolean hasLineIntegration() {
        if (lineEnabled == null) {
            loadIntegrations();
        }
        return lineEnabled;
    }

    @Override
    public String getTags() {
        if (tagMap == null) {
            return "";
        }
        return tagMap.toString();
    }

    @Override
    public String getSupportEmail() {
        // Reads the email nested under support and then user.
        JSONObject owner = JsonUtils.optObject(JsonUtils.optObject(groupJson, "support"), "user");
        return owner.optString("email");
    }
}
