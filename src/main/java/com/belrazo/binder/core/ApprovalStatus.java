/*
 * Maps approval states to spaced integer codes 0, 10, 20 and 30. fromValue returns the state whose
 * code matches and falls back to none for any other code, so 15 gives none.
 */
package com.belrazo.binder.core;

public enum ApprovalStatus {
    none(0),
    pending(10),
    approved(20),
    denied(30);

    int value;

    ApprovalStatus(int i) {
        this.value = i;
    }

    public static ApprovalStatus fromValue(int i) {
        for (ApprovalStatus approvalStatus : values()) {
            if (approvalStatus.getValue() == i) {
                return approvalStatus;
            }
        }
        return none;
    }

    public int getValue() {
        return this.value;
    }
}
