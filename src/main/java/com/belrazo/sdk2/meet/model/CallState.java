package com.belrazo.sdk2.meet.model;

/**
 * The states of a call.
 */
public enum CallState {
    /**
     * The call is invalid.
     */
    INVALID(0),
    /**
     * The call is initialized.
     */
    INITIALIZED(100),
    /**
     * The call is ringing
     */
    RINGING(110),
    /**
     * The call is being connected
     */
    CONNECTING(120),
    /**
     * The call is connected
     */
    CONNECTED(130),
    /**
     * The call is cancelled
     */
    CANCELED(200),
    /**
     * The call is not answered and missed
     */
    NO_ANSWER(210),
    /**
     * The call is declined
     */
    DECLINED(220),
    /**
     * The call is ended
     */
    ENDED(230),
    /**
     * The call is failed to make
     */
    FAILED(240);


    /**
     * The numeric code stored in the call log status field.
     */
    private int value;

    CallState(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Check if this state is final in a call session.
     * @return
     */
    public boolean isFinished(){
        // Every state of 200 and above is terminal; codes in the 100s are in progress.
        switch(this.value){
            case 200:
            case 210:
            case 220:
            case 230:
            case 240:
                return true;
            default:
                return false;
        }
    }

    /**
     * Unknown codes, 0 included, map to INVALID rather than throwing.
     */
    public static CallState valueOf(int value){
        switch (value){
            case 100:
                return INITIALIZED;
            case 110:
                return RINGING;
            case 120:
                return CONNECTING;
            case 130:
                return CONNECTED;
            case 200:
                return CANCELED;
            case 210:
                return NO_ANSWER;
            case 220:
                return DECLINED;
            case 230:
                return ENDED;
            case 240:
                return FAILED;
            default:
                return INVALID;
        }
    }
}
