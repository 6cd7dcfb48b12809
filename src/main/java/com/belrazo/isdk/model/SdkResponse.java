/*
 * Wraps the JSON text of one SDK reply. The raw text is parsed once, and its code is mapped to a
 * ResponseStatus. Accessors then read data, error details, request_id and string arrays from the
 * parsed object, falling back to defaults. When parsing fails or the text is empty, json stays
 * null, status stays null and every accessor returns its null or zero default.
 */
package com.belrazo.isdk.model;

import com.belrazo.isdk.util.LogUtil;
import com.belrazo.isdk.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkResponse {

    public String code;
    public String state;
    public String raw;

    private JSONObject json;
    private ResponseStatus status;

    public SdkResponse() {
        this("{\"code\": \"RESPONSE_SUCCESS\"}");
    }

    public SdkResponse(int responseCode, String response) {
        // Empty text and the literal null followed by a newline both count as no body. A synthetic
        // body is then built from the numeric code: 10001 gives RESPONSE_PENDING, 10000 gives
        // RESPONSE_SUCCESS and any other code gives RESPONSE_FAILED.
        boolean responseIsEmpty = StringUtil.isNullOrEmpty(response) || response.equals("null\n");//null string
        if (responseIsEmpty) {
            if (responseCode == 10001) {
                response = PENDING_JSON;
            } else if (responseCode == 10000) {
                response = SUCCESS_JSON;
            } else {
                response = FAILED_JSON;
            }
        }

        if (response.equals("null\n")) {
            LogUtil.logError("JsonResponse", "JsonResponse response is INVALID_RESP, need check internal SDK!");
        }
        raw = response;

        parseJson();
    }

    /**
     * Skips parsing for null or empty text, leaving the response empty, so isFinished is then
     * false.
     */
    public SdkResponse(String response) {
        raw = response;
        if (!StringUtil.isNullOrEmpty(raw)) {
            parseJson();
        }
    }

    private void parseJson() {
        try {
            json = new JSONObject(raw);

            if (json.has("code")) {
                code = json.optString("code", null);
                // Status is set only when a code key exists, so a reply without one keeps status
                // null rather than NONE.
                resolveStatus();
            }

            if (json.has("state")) {
                state = json.optString("state", null);
                // Writes the state back as a string, so a numeric state 2 is stored as "2" in the
                // parsed object.
                json.put("state", state);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resolveStatus() {
        switch (code) {
            case "RESPONSE_SUCCESS":
                status = ResponseStatus.SUCCESS;
                break;
            case "RESPONSE_PENDING":
                status = ResponseStatus.PENDING;
                break;
            case "RESPONSE_FAILED":
                status = ResponseStatus.ERROR;
                break;
            // Any unrecognized code maps to NONE, which counts neither as finished nor as pending.
            default:
                status = ResponseStatus.NONE;
                break;
        }
    }

    /**
     * Drops the parsed and raw content; the response reads as empty afterwards.
     */
    public void recycle() {
        json = null;
        raw = null;
        code = null;
        state = null;
        status = null;
    }

    public JsonWrapper getData() {
        if (json == null) {
            return null;
        }

        JSONObject data = json.optJSONObject("data");
        return data != null ? new JsonWrapper(data) : null;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public int getErrorCode() {
        if (json == null) {
            return 0;
        }

        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            return error.optInt("detail_code", 0);
        }

        return 0;
    }


    public String getErrorDescription() {
        if (json == null) {
            return null;
        }

        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            // An error object without a description yields an empty string, whereas no error
            // object at all yields null.
            return error.optString("description");
        }

        return null;
    }

    public String getRequestId() {
        if (json == null) {
            return null;
        }

        // Gives an empty string, not null, when the parsed reply has no request_id.
        return json.optString("request_id");
    }

    public boolean isFinished() {
        return status == ResponseStatus.SUCCESS
                || status == ResponseStatus.ERROR;
    }

    public String[] getStringArray(String key) {
        // Like the other accessors this returns null when the response was empty or did not parse.
        if (this.json == null) {
            return null;
        }

        JSONArray json = this.json.optJSONArray(key);
        String[] result = null;
        // An absent array and an empty array both yield null rather than an empty array.
        if (json != null && json.length() > 0) {
            int len = json.length();
            result = new String[len];
            for (int i = 0; i < len; i++) {
                result[i] = json.optString(i, null);
            }
        }
        return result;
    }

    public boolean isPending() {
        return status == ResponseStatus.PENDING;
    }

    public boolean isSuccess() {
        return status == ResponseStatus.SUCCESS;
    }

    @Override
    public String toString() {
        return raw;
    }

    public enum ResponseStatus {
        SUCCESS,
        ERROR,
        PENDING,
        NONE
    }

    /**
     * Minimal bodies used by the numeric-code constructor, each holding only a code, e.g. {"code":
     * "RESPONSE_PENDING"}.
     */
    private static final String PENDING_JSON = String.format("{\"code\": \"%s\"}", "RESPONSE_PENDING");
    private static final String SUCCESS_JSON = String.format("{\"code\": \"%s\"}", "RESPONSE_SUCCESS");
    private static final String FAILED_JSON = String.format("{\"code\": \"%s\"}", "RESPONSE_FAILED");
}
