package com.belrazo.sdk.common;

/**
 * Public SDK error codes, each paired with a message; ErrorCodeUtils maps server and meet codes
 * onto these values and their messages.
 */
public interface SDKErrorInfo {
    /**
     * Zero is the fallback that every converter returns for any code it does not recognize.
     */
    int SDKErrorCode_Unknown = 0;
    /**
     * Returned by convertToSDKErrorMessage for any code outside 1 to 12.
     */
    String SDKErrorMsg_Unknown = "Unknown error";

    /**
     * Account is not linked yet
     */
    int SDKErrorCode_NotLinked = 1;
    String SDKErrorMsg_NotLinked = "No account is linked yet";
    /**
     * No network connection
     */
    int SDKErrorCode_NoNetwork = 2;
    String SDKErrorMsg_NoNetwork = "No network connection";

    /**
     * No permission for the request
     */
    int SDKErrorCode_NoPermission = 3;
    String SDKErrorMsg_NoPermission = "No permission for the request";

    /**
     * Exceed limit of the user's plan
     */
    int SDKErrorCode_ExceedLimit = 4;
    String SDKErrorMsg_ExceedLimit = "Exceed limit of the user’s plan";

    /**
     * Request timeout
     */
    int SDKErrorCode_Timeout = 5;
    String SDKErrorMsg_Timeout = "Request timeout";

    /**
     * Invalid account info
     */
    int SDKErrorCode_InvalidAccount = 6;
    String SDKErrorMsg_InvalidAccount = "Invalid account info";

    /**
     * Some ID or some data is not valid
     */
    int SDKErrorCode_InvalidObject = 7;
    String SDKErrorMsg_InvalidObject = "Some object related with the request is invalid";

    /**
     * Some condition of the request is not satisfied
     */
    int SDKErrorCode_PreconditionNotSatisfied = 8;
    String SDKErrorMsg_PreconditionNotSatisfied = "The precondition of the request is not satisfied";

    /**
     * The request parameters are not valid
     */
    int SDKErrorCode_InvalidRequest = 9;
    String SDKErrorMsg_InvalidRequest = "The request is not valid which typically means parameter error";

    /**
     * When the function is not supported by mobile device or declined by user
     */
    int SDKErrorCode_NotSupport = 10;
    String SDKErrorMsg_NotSupport = "The request is not supported by the device or declined by the user";

    /**
     * Meeting already ended
     */
    int SDKErrorCode_MeetAlreadyEnded = 11;
    String SDKErrorMsg_MeetAlreadyEnded = "Meeting already ended";

    /**
     * Incorrect meet password
     */
    int SDKErrorCode_IncorrectMeetPassword = 12;
    String SDKErrorMsg_IncorrectMeetPassword = "Incorrect meet password";
}
