/*
 * Converts between an SsoOption, which holds internal and client identity-provider names and ids,
 * and a JSON array of entries with title, url and type. Type 1 is client, 2 is internal and 3
 * covers both. hasLocalSsoLogin reads that JSON from preferences and parses it back to decide
 * whether a client provider is configured.
 */
package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsoHelper {
    public static SsoOption parseSsoOptions(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                String internalIdpName = null;
                String internalIdpId = null;
                String clientIdpName = null;
                String clientIdpId = null;
                // Entries apply in order, so a later entry of the same type, or a type 3 entry,
                // overwrites earlier values. Types other than 1 to 3 are ignored, and absent title
                // or url fields become null.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String title = obj.optString("title", null);
                    String url = obj.optString("url", null);
                    int type = obj.optInt("type", 0);
                    switch (type) {
                        case 1:
                            clientIdpName = title;
                            clientIdpId = url;
                            break;

                        case 2:
                            internalIdpName = title;
                            internalIdpId = url;
                            break;

                        case 3:
                            clientIdpName = internalIdpName = title;
                            clientIdpId = internalIdpId = url;
                            break;
                    }

                }

                return new SsoOption(internalIdpName, internalIdpId, clientIdpName, clientIdpId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new SsoOption();
    }

    public static String toSsoOptionsJson(SsoOption options) {
        JSONArray array = new JSONArray();

        try {
            // When the internal name is non-empty and equals the client name, one type 3 entry is
            // written with the internal url only. Example: internal A/x and client A/y write url
            // x, and parsing that back sets both ids to x.
            if (!TextUtils.isEmpty(options.internalIdpName) && options.internalIdpName.equals(options.clientIdpName)) {
                JSONObject obj = new JSONObject();
                obj.put("title", options.internalIdpName);
                obj.put("url", options.internalIdpId);
                obj.put("type", 3);
                array.put(obj);
            } else {
                // Otherwise each side is written only when its id is non-empty, whatever its name.
                if (!TextUtils.isEmpty(options.internalIdpId)) {
                    JSONObject obj = new JSONObject();
                    obj.put("title", options.internalIdpName);
                    obj.put("url", options.internalIdpId);
                    obj.put("type", 2);
                    array.put(obj);
                }

                if (!TextUtils.isEmpty(options.clientIdpId)) {
                    JSONObject obj = new JSONObject();
                    obj.put("title", options.clientIdpName);
                    obj.put("url", options.clientIdpId);
                    obj.put("type", 1);
                    array.put(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array.toString();
    }

    /**
     * check client sso options in preference.
     * @return true, client sso enabled.
     */
    public static boolean hasLocalSsoLogin() {
        SsoOption option = new SsoOption();
        String json = (String) PreferenceUtils.getValue(BinderSdkController.getAppContext(),
                "moxo_idps", "");
        if (!TextUtils.isEmpty(json)) {
            option = parseSsoOptions(json);
        }
        Log.i("SSOHelper", "readLocalSsoOptions(), {}", option);
        // Type 3 entries count too, since they set the client id.
        return !TextUtils.isEmpty(option.clientIdpId);
    }
}
