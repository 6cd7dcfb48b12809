package com.belrazo.sdk.chat.model;

/**
 * A button pressed on a step of a transaction, with what the app needs to answer it at the
 * transaction's callback URL before it expires.
 */
public class TransactionData {
    private final String transactionUnionId;
    private final long transactionId;
    private final String stepId;
    private final String buttonId;
    private final String payload;
    private final String callbackUrl;
    private final long expiration;

    public TransactionData(String transactionUnionId, long transactionId, String stepId, String buttonId,
                           String payload, String callbackUrl, long expiration) {
        this.transactionUnionId = transactionUnionId;
        this.transactionId = transactionId;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
        this.callbackUrl = callbackUrl;
        this.expiration = expiration;
    }

    public String getTransactionUnionId() {
        return transactionUnionId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getStepId() {
        return stepId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getPayload() {
        return payload;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public long getExpiration() {
        return expiration;
    }
}
