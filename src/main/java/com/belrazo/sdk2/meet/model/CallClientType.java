/*
 * Maps a numeric call-log client type to a named constant and back; valueOf(int) returns INVALID
 * for every number except 10 and 20, so unknown codes also become INVALID.
 */
package com.belrazo.sdk2.meet.model;

/**
 * ClientType.
 */
public enum CallClientType {
    /**
     *  Invalid type
     */
    INVALID(0),
    /**
     * UC client
     */
    UC(10),
    /**
     * PSTN phone
     */
    PHONE(20);

    private int value;

    CallClientType(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CallClientType valueOf(final int value){
        switch (value){
            case 10:
                return UC;
            case 20:
                return PHONE;
            default:
                return INVALID;
        }
    }
}
