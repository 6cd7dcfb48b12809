/*
 * Translates errors into the SDK's public codes and messages from SDKErrorInfo. One overload maps
 * a MeetError's code and another maps a plain integer code. convertToSDKErrorMessage then turns
 * the resulting SDK code into text. Any code not listed falls through to SDKErrorCode_Unknown or
 * to the unknown message.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.meetsdk.MeetError;

import static com.belrazo.sdk.common.SDKErrorInfo.*;

public class ErrorCodeUtils {

    public static int convertToSDKErrorCode(MeetError error) {
        // Reads the code from the MeetError, so error must not be null; codes outside the listed
        // cases return SDKErrorCode_Unknown (0).
        switch (error.getCode()) {
            case 2:
                return SDKErrorCode_InvalidRequest;
            case 3:
            case 4:
                return SDKErrorCode_NoNetwork;
            case 258:
            case 514:
            case 515:
                return SDKErrorCode_PreconditionNotSatisfied;
            case 260:
            case 771:
            case 775:
                return SDKErrorCode_InvalidObject;
            case 516:
            case 770:
                return SDKErrorCode_NoPermission;
            case 1027:
            case 1283:
                return SDKErrorCode_NotSupport;
        }
        return SDKErrorCode_Unknown;
    }

    public static int convertToSDKErrorCode(int code) {
        // The case values here are a different set from those in the MeetError overload: 3 or 4
        // yield NoNetwork there but Unknown here, while 3000 yields NoNetwork here.
        switch (code) {
            case 3000:
                return SDKErrorCode_NoNetwork;
            case 403:
                return SDKErrorCode_NoPermission;
            case 100:
            case 110:
            case 120:
            case 130:
            case 150:
            case 160:
            case 170:
            case 413:
                return SDKErrorCode_ExceedLimit;
            case 408:
                return SDKErrorCode_Timeout;
            case 401:
            case 2020:
            case 2081:
            case 2082:
            case 2083:
            case 2085:
                return SDKErrorCode_InvalidAccount;
            case 406:
            case 409:
            case 60010:
                return SDKErrorCode_InvalidObject;
            case 412:
                return SDKErrorCode_PreconditionNotSatisfied;
            case 400:
                return SDKErrorCode_InvalidRequest;
            case 10201:
                return SDKErrorCode_NotLinked;
            case 60020:
                return SDKErrorCode_MeetAlreadyEnded;
            case 60030:
                return SDKErrorCode_IncorrectMeetPassword;
            // Both 404 and the 406, 409 and 60010 group give SDKErrorCode_InvalidObject (7); the
            // order of cases in the switch has no effect on the result.
            case 404:
                return SDKErrorCode_InvalidObject;
        }
        return SDKErrorCode_Unknown;
    }

    /**
     * Expects an SDK code, not a raw server code: convertToSDKErrorMessage(404) gives the unknown
     * message, while convertToSDKErrorMessage(convertToSDKErrorCode(404)) gives the invalid-object
     * message.
     */
    public static String convertToSDKErrorMessage(int code) {
        // Preset so that SDKErrorCode_Unknown and any unlisted value return the unknown message
        // without needing a matching case.
        String msg = SDKErrorMsg_Unknown;
        switch (code) {
            case SDKErrorCode_NotLinked:
                msg = SDKErrorMsg_NotLinked;
                break;
            case SDKErrorCode_NoNetwork:
                msg = SDKErrorMsg_NoNetwork;
                break;
            case SDKErrorCode_NoPermission:
                msg = SDKErrorMsg_NoPermission;
                break;
            case SDKErrorCode_ExceedLimit:
                msg = SDKErrorMsg_ExceedLimit;
                break;
            case SDKErrorCode_Timeout:
                msg = SDKErrorMsg_Timeout;
                break;
            case SDKErrorCode_InvalidAccount:
                msg = SDKErrorMsg_InvalidAccount;
                break;
            case SDKErrorCode_InvalidObject:
                msg = SDKErrorMsg_InvalidObject;
                break;
            case SDKErrorCode_PreconditionNotSatisfied:
                msg = SDKErrorMsg_PreconditionNotSatisfied;
                break;
            case SDKErrorCode_InvalidRequest:
                msg = SDKErrorMsg_InvalidRequest;
                break;
            case SDKErrorCode_NotSupport:
                msg = SDKErrorMsg_NotSupport;
                break;
            case SDKErrorCode_MeetAlreadyEnded:
                msg = SDKErrorMsg_MeetAlreadyEnded;
                break;
            case SDKErrorCode_IncorrectMeetPassword:
                msg = SDKErrorMsg_IncorrectMeetPassword;
                break;
        }
        return msg;
    }
}
