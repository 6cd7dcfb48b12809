/*
 * Bridges Java callers to a native core through a handle returned by nativeInit, which is passed
 * to the later native calls as their first argument. A zero handle means no native instance: init
 * stores the handle, cleanup releases it and resets it to zero, and each method that passes the
 * handle to native code checks it first and returns a sentinel instead. Requests go out through
 * sendRequest, whose bracketed code prefix is parsed into an SdkResult, while asynchronous replies
 * arrive through onResponse and are routed to listeners registered per request id. Further public
 * entry points hand recurrence queries, database passwords and content-URI file descriptors to the
 * pluggable event source, the key store and a background IO task.
 */
package com.belrazo.isdk.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.util.LogUtil;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.util.Log;
import com.belrazo.util.ThreadHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MxBinderSdkCoreWrapper implements BinderSdkCore {

    private Context context;
    private final static String TAG = "MxBinderSdkCoreWrapper";
    /**
     * Handle to the native instance; zero means not initialised or already released.
     */
    private long nativePointer = 0;
    private RecurrenceEventSource recurrenceEventSource;
    private KeyChainStore keyChainStore;
    /**
     * Listeners keyed by request id; registering the same id again replaces the previous listener,
     * and cleanup empties the map.
     */
    private HashMap<String, ResponseListener> responseListeners = new HashMap<>();
    /**
     * Records keyed by request id, filled by sendRequest only when the logger's level check
     * passes.
     */
    private Map<String, RequestRecord> requestRecords = new HashMap<>();

    @Override
    public boolean init(Context context, BinderSdkConfig config) {
        LogUtil.logInfo(TAG, "config=" + config + ", context=" + context);

        this.context = context;
        // A zero handle is treated as failure, so init returns false and the wrapper stays
        // unusable; the context is stored either way and is later used by GetFileDescriptor.
        nativePointer = nativeInit(config);
        if (nativePointer == 0) {
            return false;
        }

        return true;
    }

    @Override
    public long reconnectWithProxy(boolean useProxy, boolean manual, boolean autoProxyUrl,
                                   boolean autoProxyDiscovery, boolean proxyToThroughTunnelFirst,
                                   int proxyType, String proxyHost, int proxyPort,
                                   boolean proxyServerRequiresPassword, String proxyUser,
                                   String proxyPassword) {
        long ret;

        // Without a native handle the result is RET_INVALID's code, -1; otherwise the native
        // result is passed through unchanged.
        if (nativePointer == 0) {
            LogUtil.logError(TAG, "sendRequest invalid native pointer");
            return ReturnCode.RET_INVALID.getCode();
        }

        ret = nativeReconnectWithProxy(nativePointer, useProxy, manual, autoProxyUrl, autoProxyDiscovery, proxyToThroughTunnelFirst, proxyType, proxyHost, proxyPort, proxyServerRequiresPassword, proxyUser, proxyPassword);

        return ret;
    }

    @Override
    public void setRecurrenceEventSource(RecurrenceEventSource source) {
        this.recurrenceEventSource = source;
    }

    @Override
    public void setKeyChainStore(KeyChainStore store) {
        this.keyChainStore = store;
    }

    @Override
    public void cleanup() {
        LogUtil.logInfo(TAG, "cleanup mNativePointer=" + nativePointer);
        // After uninit the pointer is reset to zero, so calls made after cleanup take their
        // invalid-pointer branches.
        if (nativePointer != 0) {
            nativeUninit(nativePointer);
            nativePointer = 0;
        }
        // Listeners are dropped even when no native instance existed, so a later onResponse for an
        // earlier request id finds no listener and is ignored.
        responseListeners.clear();
    }

    @Override
    public String getPropertyStringValue(String objectId, String itemId, String propertyId) {
        String ret = null;

        // Checked in order: missing object or property id, then a zero handle; both return null
        // without calling native code.
        if (propertyId == null || objectId == null) {
            LogUtil.logError(TAG, "getPropertyStringValue invalid objectId or propertyName!");
            return ret;
        }

        if (nativePointer == 0) {
            LogUtil.logError(TAG, "getPropertyStringValue invalid native pointer");
            return ret;
        }

        // A null item id is passed as an empty string, so all three strings reaching native code
        // are non-null.
        if (itemId == null) {
            itemId = "";
        }
        ret = nativeGetPropertyStringValue(nativePointer, objectId, itemId, propertyId);

        return ret;
    }

    @Override
    public int getPropertyIntValue(String objectId, String itemId, String propertyId) {
        // Returned as -1 when the ids are missing or the handle is zero.
        int ret = -1;

        if (propertyId == null || objectId == null) {
            LogUtil.logError(TAG, "getPropertyIntValue invalid objectId or propertyName!");
            return ret;
        }

        if (nativePointer == 0) {
            LogUtil.logError(TAG, "getPropertyIntValue invalid native pointer");
            return ret;
        }

        if (itemId == null) {
            itemId = "";
        }
        ret = nativeGetPropertyIntValue(nativePointer, objectId, itemId, propertyId);

        return ret;
    }

    @Override
    public long getPropertyLongValue(String objectId, String itemId, String propertyId) {
        long ret = -1;

        if (propertyId == null || objectId == null) {
            LogUtil.logError(TAG, "getPropertyLongValue invalid objectId or propertyName!");
            return ret;
        }

        if (nativePointer == 0) {
            LogUtil.logError(TAG, "getPropertyLongValue invalid native pointer");
            return ret;
        }

        if (itemId == null) {
            itemId = "";
        }
        // Uses the native UInt64 getter; -1 is returned instead when the ids are missing or the
        // handle is zero.
        ret = nativeGetPropertyUInt64Value(nativePointer, objectId, itemId, propertyId);

        return ret;
    }

    @Override
    public boolean getPropertyBoolValue(String objectId, String itemId, String propertyId) {
        // false is also the result for missing ids or a zero handle.
        boolean ret = false;

        if (propertyId == null || objectId == null) {
            LogUtil.logError(TAG, "getPropertyBoolValue invalid objectId or propertyName!");
            return ret;
        }

        if (nativePointer == 0) {
            LogUtil.logError(TAG, "getPropertyBoolValue invalid native pointer");
            return ret;
        }

        if (itemId == null) {
            itemId = "";
        }
        ret = nativeGetPropertyBoolValue(nativePointer, objectId, itemId, propertyId);

        return ret;
    }

    @Override
    public ArrayList<String> getPropertyStringArrayValue(String objectId, String itemId, String propertyId) {
        ArrayList<String> ret = null;

        if (propertyId == null || objectId == null) {
            LogUtil.logError(TAG, "getPropertyStringArrayValue invalid objectId or propertyName!");
            return ret;
        }

        if (nativePointer == 0) {
            LogUtil.logError(TAG, "getPropertyStringArrayValue invalid native pointer");
            return ret;
        }

        if (itemId == null) {
            itemId = "";
        }
        // The native array is copied element by element into a fresh list, so missing ids or a
        // zero handle yield null while an empty native array yields an empty list.
        ret = new ArrayList<>();
        String[] data = nativeGetPropertyStringArrayValue(nativePointer, objectId, itemId, propertyId);
        for (String name : data) {
            ret.add(name);
        }
        return ret;
    }

    /**
     * Forwards a recurrence query to the registered RecurrenceEventSource, reordering the
     * arguments to the source's signature (the three ids first, then baseTime, the two bounds and
     * the flag); returns null when no source is set.
     */
    public long[] onGetRecurrenceEvents(String fromEventId, long baseTime, String srcEventId,
                                        String tobeInsertedEventId, long maxMillis, long minMillis,
                                        boolean lookback) {
        long[] ret = null;

        LogUtil.logInfo(TAG, "onGetRecurrenceEvents timezone=" + fromEventId +
                " start=" + baseTime + " rrule=" + srcEventId +
                " exDates=" + tobeInsertedEventId + " periodStart=" + maxMillis +
                " periodEnd=" + minMillis + " includeDTSTart=" + lookback);
        if (recurrenceEventSource != null) {
            ret = recurrenceEventSource.getRecurrenceEvents(fromEventId, srcEventId, tobeInsertedEventId, baseTime, maxMillis, minMillis, lookback);
        }

        return ret;
    }

    /**
     * Delivers an asynchronous reply to the listener registered for its request id; a reply whose
     * id has no listener is logged and dropped.
     */
    public void onResponse(String json, String id) {
        LogUtil.logInfo(TAG, "onResponse response=" + json + " requestId=" + id);
        ResponseListener l = responseListeners.get(id);
        if (l != null) {
            l.onResponse(json, id);
        }
    }

    @Override
    public void registerOnResponseListener(String requestId, ResponseListener responseListener) {
        // Null or empty ids are rejected with only a warning; otherwise put replaces any listener
        // already stored under the same id.
        if (!StringUtil.isNullOrEmpty(requestId)) {
            Log.d(TAG, "registerOnResponseListener add requestId={}", requestId);
            responseListeners.put(requestId, responseListener);
        } else {
            LogUtil.logWarn(TAG, "registerOnResponseListener invalid requestId=" + requestId);
        }
    }

    @Override
    public void unregisterOnResponseListener(String requestId) {
        if (!StringUtil.isNullOrEmpty(requestId)) {
            Log.d(TAG, "unregisterOnResponseListener remove requestId={}", requestId);
            responseListeners.remove(requestId);
        } else {
            LogUtil.logWarn(TAG, "unregisterOnResponseListener invalid requestId=" + requestId);
        }
    }

    @Override
    public SdkResult sendRequest(SdkRequest request, boolean binary) {
        Log.d(TAG, "sendRequest: request={}", request);
        if (request != null && Log.isLoggable(500)) {
            requestRecords.put(request.getRequestId(), RequestRecord.create(System.currentTimeMillis(), request));
        }
        SdkResult response;
        // Both validation failures return RET_INVALID with an empty payload instead of null, so
        // callers can read the code without a null check.
        if (request == null || StringUtil.isNullOrEmpty(request.getRequestId())) {
            LogUtil.logError(TAG, "sendRequest invalid Request or requestId");
            return new SdkResult(ReturnCode.RET_INVALID.getCode(), "");
        }

        if (nativePointer == 0) {
            LogUtil.logError(TAG, "sendRequest invalid native pointer");
            return new SdkResult(ReturnCode.RET_INVALID.getCode(), "");
        }

        String formattedResponse;
        // The request's string form is the payload; in binary mode the same text is encoded with
        // the platform default charset and sent as bytes.
        String jsonRequest = request.toString();
        if (binary) {
            byte[] binaryRequest = jsonRequest.getBytes();
            formattedResponse = nativeSendBinaryRequest(nativePointer, binaryRequest, request.getRequestId());
        } else {
            formattedResponse = nativeSendRequest(nativePointer, jsonRequest, request.getRequestId());
        }

        // Native result has the form "[<code>]<data>"
        int separator = formattedResponse.indexOf("]");
        // Example: "[10001]{"x":1}" gives separator 6, code text "10001" and data {"x":1}, which
        // SdkResult maps to RET_PENDING.
        String retCodeStr = formattedResponse.substring(1, separator);
        String data = formattedResponse.substring(separator + 1);

        // Parsed as long, then narrowed to int for SdkResult, where codes outside the ReturnCode
        // table become RET_INVALID.
        long retCode = Long.parseLong(retCodeStr);
        response = new SdkResult((int) retCode, data);
        return response;
    }

    @Override
    public boolean setReachabilityNetworkStatus(int status) {
        boolean result = false;
        // A zero handle yields false without a native call.
        if (nativePointer == 0) {
            LogUtil.logError(TAG, "setReachabilityNetworkStatus invalid native pointer");
            return result;
        }

        // Only a native result of -1 counts as failure; any other value, for example 0 or 1,
        // yields true.
        return nativeSetReachabilityNetworkStatus(nativePointer, status) == -1 ? false : true;
    }

    /**
     * JNI entry points; every one except nativeInit takes the handle from nativeInit as its first
     * argument.
     */
    private native long nativeInit(BinderSdkConfig config);

    private native void nativeUninit(long pointer);

    private native long nativeReconnectWithProxy(long pointer, boolean useProxy, boolean manual, boolean autoProxyUrl, boolean autoProxyDiscovery, boolean proxyToThroughTunnelFirst, int proxyType, String proxyHost, int proxyPort, boolean proxyServerRequiresPassword, String proxyUser, String proxyPassword);

    private native String nativeSendRequest(long pointer, String request, String requestId);

    private native String nativeSendBinaryRequest(long pointer, byte[] request, String requestId);

    private native String nativeGetPropertyStringValue(long pointer, String objectId, String itemId, String propertyId);

    private native String[] nativeGetPropertyStringArrayValue(long pointer, String objectId, String itemId, String propertyId);

    private native int nativeGetPropertyIntValue(long pointer, String objectId, String itemId, String propertyId);

    private native long nativeGetPropertyUInt64Value(long pointer, String objectId, String itemId, String propertyId);

    private native boolean nativeGetPropertyBoolValue(long pointer, String objectId, String itemId, String propertyId);

    private native long nativeSetReachabilityNetworkStatus(long pointer, int status);

    /**
     * Resolves a content URI to a raw file descriptor number on an IO thread and returns an empty
     * string at once; the real result is reported later by setFileDescriptor as a
     * SET_FILE_DESCRIPTOR request carrying the path, board id and original request id.
     */
    public String GetFileDescriptor(final String boardId, final String path, final String requestId) {
        ThreadHelper.executeByIo(new ThreadHelper.Task<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty result, meaning no context was stored or neither open attempt produced
                // a descriptor, is reported as "error"; onFail reports the same.
                if (TextUtils.isEmpty(result)) {
                    result = "error";
                }
                setFileDescriptor(path, result, boardId, requestId);
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
                setFileDescriptor(path, "error", boardId, requestId);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public String doInBackground() throws Throwable {
                Log.d(TAG, "GetFileDescriptor(), path={}, boardId={}, reqId={}", path, boardId, requestId);
                Uri uri = Uri.parse(path);
                // Stays empty if init never stored a context.
                String fd = "";
                if (context != null) {
                    ParcelFileDescriptor pfd = null;
                    try {
                        // detachFd takes the descriptor out of the ParcelFileDescriptor, so its
                        // number can be passed on as text and closing the wrapper will not close
                        // it.
                        pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                        if (pfd != null) {
                            fd = String.valueOf(pfd.detachFd());
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, e.getMessage());
                    }

                    // Falls back to openAssetFileDescriptor when the plain open threw or returned
                    // null.
                    if (TextUtils.isEmpty(fd)) {
                        AssetFileDescriptor afd = null;
                        Log.i(TAG, "GetFileDescriptor(), try to open with asset");
                        try {
                            afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                            if (afd != null && afd.getParcelFileDescriptor() != null) {
                                fd = String.valueOf(afd.getParcelFileDescriptor().detachFd());
                            }
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
                Log.d(TAG, "GetFileDescriptor(), return={}", fd);
                return fd;
            }
        });
        return "";
    }

    /**
     * Delegates to the store set through setKeyChainStore; without one, setting reports false.
     */
    public boolean SetDBPassToKeyChain(String dbkey, String dbpass) {
        LogUtil.logInfo(TAG, "SetDBPassToKeyChain start");
        if (this.keyChainStore != null) {
            return keyChainStore.setDbPass(dbkey, dbpass);
        }
        return false;
    }

    /**
     * Returns an empty string, not null, when no store is set.
     */
    public String GetDBPassFromKeyChain(String dbkey) {
        LogUtil.logInfo(TAG, "GetDBPassFromKeyChain start");
        if (this.keyChainStore != null) {
            return keyChainStore.getDbPass(dbkey);
        }
        return "";
    }

    /**
     * Reports false when no store is set.
     */
    public boolean RemoveDBPassFromKeyChain(String dbkey) {
        LogUtil.logInfo(TAG, "RemoveDBPassFromKeyChain start");
        if (this.keyChainStore != null) {
            return keyChainStore.removeDbPass(dbkey);
        }
        return false;
    }

    private void setFileDescriptor(String uri, String fd, String boardId, String requestId) {
        Log.d(TAG, "setFileDescriptor(), uri={}, fd={}, boardId={}, reqId={}", uri, fd, boardId, requestId);
        SdkRequest request = new SdkRequest("SET_FILE_DESCRIPTOR");
        // A fresh UUID becomes this request's own id, so its reply listener cannot collide with
        // the caller's request id, which travels separately as the request_id data field.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(boardId);
        request.putData("path", uri);
        request.putData("fd", fd);
        request.putData("request_id", requestId);
        // The reply to this request is only logged.
        sendRequestWithCallback(request, false, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                Log.d(TAG, "setFileDescriptor(), response={}", response);
            }
        });
    }

    private SdkResponse sendRequestWithCallback(final SdkRequest request, boolean binary, final BinderSdkApi.ItemCallback callback) {
        Log.d(TAG, "sendRequest: request={}", request);

        // Registered before sending so that a reply delivered through onResponse while or after
        // sendRequest runs is not missed. A finished reply unregisters the listener and invokes
        // the callback; a pending reply reaches the callback only when the request asks for
        // progress reports, and the listener stays registered.
        registerOnResponseListener(request.getRequestId(), new ResponseListener() {
            @Override
            public void onResponse(String response, String id) {
                Log.d(TAG, "sendRequest: response={}", response);
                SdkResponse resp = new SdkResponse(response);
                if (resp.isFinished()) {
                    unregisterOnResponseListener(id);
                    if (callback != null) {
                        callback.onItem(resp, id);
                    }
                } else if (resp.isPending()) {
                    if (callback != null && request.isReportProgress()) {
                        callback.onItem(resp, request.getRequestId());
                    }
                }
            }
        });
        SdkResult response = sendRequest(request, binary);
        SdkResponse newResponse = new SdkResponse(response.getCode().getCode(), response.getPayload());
        // The synchronous result gets the same treatment: if it is already finished the listener
        // is removed here and the callback fires with the immediate payload.
        if (newResponse.isFinished()) {
            unregisterOnResponseListener(request.getRequestId());
            if (callback != null) {
                callback.onItem(newResponse, request.getRequestId());
            }
        } else if (newResponse.isPending()) {
            if (callback != null && request.isReportProgress()) {
                callback.onItem(newResponse, request.getRequestId());
            }
        }
        return newResponse;
    }

    /**
     * Instances come only from create, since the constructor is private.
     */
    private static class RequestRecord {
        private RequestRecord(long startTimestamp, SdkRequest request) {

        }

        public static RequestRecord create(long startTimestamp, SdkRequest request) {
            return new RequestRecord(startTimestamp, request);
        }
    }
}
