/*
 * Declares the contract for a core that is initialised once with a context and configuration, then
 * serves typed property reads, request sending and response listeners keyed by request id, and is
 * released with cleanup. The nested SdkResult pairs a ReturnCode with a text payload, and
 * ReturnCode maps raw integer results onto a small fixed set of outcomes.
 */
package com.belrazo.isdk.core;

import android.content.Context;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.model.SdkRequest;

import java.util.ArrayList;

public interface BinderSdkCore {

    /**
     * Built from a raw integer: the constructor resolves it through ReturnCode.fromCode, so an
     * unrecognised number is stored as RET_INVALID rather than kept as is.
     */
    class SdkResult {
        private ReturnCode code;
        private String payload;

        public SdkResult(int code, String payload) {
            this.code = ReturnCode.fromCode(code);
            this.payload = payload;
        }

        public ReturnCode getCode() {
            return code;
        }

        public String getPayload() {
            return payload;
        }
    }

    /**
     * Receives a response body together with the request id it was registered under.
     */
    interface ResponseListener {
        void onResponse(String json, String id);
    }

    enum ReturnCode {
        RET_DONE(10000),
        RET_PENDING(10001),
        RET_ERROR(10002),
        RET_INVALID(-1);

        private int code;

        ReturnCode(int code) {
            this.code = code;
        }

        /**
         * Linear scan comparing numeric codes; any value without a match falls back to
         * RET_INVALID, so 10000 gives RET_DONE while 10003 gives RET_INVALID, as does -1 itself.
         */
        static ReturnCode fromCode(int code) {
            for (ReturnCode retCode : ReturnCode.values()) {
                if (retCode.getCode() == code)
                    return retCode;
            }
            return ReturnCode.RET_INVALID;
        }

        public int getCode() {
            return code;
        }
    }

    boolean init(Context context, BinderSdkConfig sdkConfig);

    long reconnectWithProxy(boolean useProxy, boolean requiresAuthentication,
                            boolean protocolExchangesToThroughTunnel,
                            boolean resolveServiceAddress,
                            boolean useCompressedProtocolData, int useProtocol,
                            String proxyIp, int proxyPort, boolean proxyServerRequiresAuthentication,
                            String username, String password);

    void cleanup();

    String getPropertyStringValue(String objectId, String childObjectId, String propertyId);

    ArrayList<String> getPropertyStringArrayValue(String objectId, String childObjectId, String propertyId);

    int getPropertyIntValue(String objectId, String childObjectId, String propertyId);

    long getPropertyLongValue(String objectId, String childObjectId, String propertyId);

    boolean getPropertyBoolValue(String objectId, String childObjectId, String propertyId);

    void setRecurrenceEventSource(RecurrenceEventSource recurrenceEventSource);

    void setKeyChainStore(KeyChainStore keyChainStore);

    void registerOnResponseListener(String requestId, ResponseListener responseListener);

    void unregisterOnResponseListener(String requestId);

    SdkResult sendRequest(SdkRequest request, boolean binary);

    boolean setReachabilityNetworkStatus(int status);
}
