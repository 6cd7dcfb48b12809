/*
 * Fixed set of SDK error codes, each paired with a short English message. The declaration order
 * does not follow the numbers: codes 101 to 112 appear out of sequence, and each appears once.
 */
package com.belrazo.mepsdk;

public enum MEPError {
    MEPDomainsError(101, "domains not found"), MEPInvalidAccountError(102, "invalid account"), MEPNotLinkedError(103, "account not linked"), MEPObjectNotFoundError(105, "object not found"), MEPMeetEndedError(106, "meet already ended"), MEPNetworkError(104, "cannot connect to server"), MEPUnknownError(108, "unknown error"), MEPAuthorizedError(109, "invalid account type"), MEPAccountDisabledError(110, "account not active"), MEPAccountLockedError(111, "account locked"), MEPPermissionError(107, "permission denied"), MEPIncorrectMeetPasswordError(112, "incorrect meet password");
    private int errorCode;
    private String errorMessage;

    MEPError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * MEPClientInternal.mapErrorCode returns these numbers, producing only values from 102 to 108.
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
