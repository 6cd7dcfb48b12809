/*
 * Reads an organization's branding values and downloads branding images through the SDK, using the
 * org id of the current profile service. Path and flag lookups ask the SDK by org id for each
 * call. getInt and getString read a JSON snapshot of the profile service, which is cached until
 * cleanup. Downloads send one RETRIEVE_PROPERTY request under a fresh random request id and report
 * through a PropertyDownloadCallback. Without an org id, the cover download completes with an
 * empty path while logo downloads report an error.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

public class BrandingManager implements PreferenceStore {
    private static final String TAG = "e0";
    private final BinderSdkApi binderSdk;
    /**
     * Lazily built from the profile service's toJson and kept until cleanup sets it to null, so
     * the next read rebuilds it.
     */
    private JSONObject settings;

    public BrandingManager() {
       binderSdk = SdkHolder.getSdk();
    }

    private String getCurrentOrgId() {
        BinderService service = MyProfileInteractorImpl.getInstance();
        return service != null ? service.getOrgId() : null;
    }

    /**
     * With no SDK this returns a new empty object, so the getters fall back to their defaults. It
     * can return null while no profile service exists, which is why getInt and getString check for
     * null.
     */
    private JSONObject getSettings() {
        if (binderSdk == null) {
            return new JSONObject();
        }
        if (settings == null) {
            BinderService service = MyProfileInteractorImpl.getInstance();
            if (service != null) {
                settings = service.toJson();
            }
        }
        return settings;
    }

    @Override
    public int getInt(String name, int defValue) {
        JSONObject jsonObject = getSettings();
        return jsonObject != null ? jsonObject.optInt(name, defValue) : defValue;
    }

    @Override
    public String getString(String name, String defValue) {
        JSONObject jsonObject = getSettings();
        return jsonObject != null ? jsonObject.optString(name, defValue) : defValue;
    }

    @Override
    public String getBinderCoverPath() {
        // Unlike getPath, this passes the org id to the SDK as is, even when it is null or empty.
        return binderSdk.getStringValue(getCurrentOrgId(), "", "branding_binder_cover_path");
    }

    @Override
    public String getMainWhiteSquareLogoPath() {
        return getPath("branding_main_white_square_logo_path");
    }

    @Override
    public String getMainColorRectangleLogoPath() {
        return getPath("branding_main_color_rectangle_logo_path");
    }

    /**
     * Returns null without asking the SDK when the org id is null or empty.
     */
    public String getPath(String path) {
        String orgId = getCurrentOrgId();
        return StringUtil.isNullOrEmpty(orgId) ? null : binderSdk.getStringValue(orgId, "", path);

    }

    @Override
    public void cleanup() {
        settings = null;
    }

    @Override
    public boolean isBelrazoLogoHidden() {
        String orgId = getCurrentOrgId();
        if (!StringUtils.isEmpty(orgId)) {
            // Only the presence of a value under this key decides the result; the stored value
            // itself is never read.
            return binderSdk.containsValue(orgId, "", "org_is_hide_belrazo_logo");
        }
        return false;
    }

    @Override
    public String getRecordWaterMarkPath() {
        return binderSdk.getStringValue(getCurrentOrgId(), "", "branding_record_water_mark_path");
    }

    @Override
    public String getWhitePoweredByLogoPath() {
        return getPath("branding_white_powerby_logo_path");
    }

    @Override
    public void downloadBinderCover(final EntityBase.EntityCallback callback) {
        // The request id is made before the org check, so the no-org branch can still hand an id
        // to the callback.
        String rid = UUID.randomUUID().toString();
        String orgId = getCurrentOrgId();
        if (!StringUtils.isEmpty(orgId)) {
            requestProperty("branding_binder_cover_path", rid, orgId, new PropertyDownloadCallback("branding_binder_cover_path", callback) {
                @Override
                public void onItem(SdkResponse sdkResponse, String s) {
                    super.onItem(sdkResponse, s);
                    // The response is recycled only after the base handler has processed it; the
                    // logo downloads do not recycle it here.
                    sdkResponse.recycle();
                }
            });
        } else {
            callback.onCompleted(rid, "");
        }
    }

    @Override
    public void downloadMainWhiteSquareLogo(EntityBase.EntityCallback callback) {
        downloadLogo("branding_main_white_square_logo_path", callback);
    }

    @Override
    public void downloadMainColorRectangleLogo(EntityBase.EntityCallback callback) {
        downloadLogo("branding_main_color_rectangle_logo_path", callback);
    }

    /**
     * With no SDK this returns without sending, and the callback is never called. The request asks
     * for exactly one property, and progress reporting is turned on only when a callback will
     * receive it.
     */
    protected void requestProperty(String propKey, String rid, String objId, BinderSdkApi.ItemCallback callback) {
        if (binderSdk == null) {
            return;
        }
        SdkRequest req = new SdkRequest("RETRIEVE_PROPERTY");
        req.setRequestId(rid);
        req.setObjectId(objId);
        req.putData("properties", Arrays.asList(propKey));
        if (callback != null) {
            req.setReportProgress(true);
        }
        binderSdk.sendRequest(req, callback);
    }

    @Override
    public void downloadWhitePoweredByLogo(EntityBase.EntityCallback callback) {
        downloadLogo("branding_white_powerby_logo_path", callback);
    }

    public void downloadLogo(String logoKey, EntityBase.EntityCallback callback) {
        String orgId = getCurrentOrgId();
        String rid = UUID.randomUUID().toString();
        if (!StringUtil.isNullOrEmpty(orgId)) {
            requestProperty(logoKey, rid, orgId, new PropertyDownloadCallback(logoKey, callback));
        } else {
            Log.w(TAG, "downloadMainLogo: org id is empty!!");
            // Error code -1 with empty id and text marks the missing org id.
            callback.onError("", -1, "");
        }
    }
}
