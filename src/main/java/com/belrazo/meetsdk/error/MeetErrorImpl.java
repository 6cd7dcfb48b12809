/*
 * Builds MeetError values from a numeric code and a message. The message is either given directly,
 * looked up in a fixed table of known codes, or found after translating the audio/video or
 * data-sharing provider error enums. The table is filled once in the static block when the class
 * loads, before any factory can read it. A code with no entry, or a null message, leaves the
 * message as the empty string rather than null.
 */
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.MeetError;
import com.belrazo.mxds.DSProvider;
import com.belrazo.mxvideo.AVProvider;

import java.util.HashMap;

public class MeetErrorImpl implements MeetError {
    /**
     * Maps each code to its message; the factories only read it, and only the static block writes
     * it.
     */
    static HashMap<Integer, String> errorMessages;
    /**
     * Starts empty, so getMessage never returns null.
     */
    private String message = "";
    private int errorCode;

    private MeetErrorImpl(int errorCode, String message) {
        this.errorCode = errorCode;
        if (message != null) {
            this.message = message;
        }

    }

    /**
     * Uses the given message as is, for example create(404, null) gives code 404 with an empty
     * message; the code is not checked against the table.
     */
    public static MeetError create(int errorCode, String message) {
        return new MeetErrorImpl(errorCode, message);
    }

    @Override
    public int getCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        // For fromCode(260) this reads "error code=[260] message=Component invalid, ..." with the
        // table text.
        return "error code=[" + this.errorCode + "] message=" + this.message;
    }

    /**
     * fromCode(260) gets the invalid-component text, while a code absent from the table, such as
     * 6, gets an empty message.
     */
    public static MeetError fromCode(int code) {
        return new MeetErrorImpl(code, errorMessages.get(code));
    }

    public static MeetError fromAVErrorCode(AVProvider.AVErrorCode errorCode) {
        // Starting from 1 means any enum value not named below keeps code 1 and the "Unknown
        // error!" message; both proxy errors share code 3.
        int internalErrorCode = 1;
        switch (errorCode) {
            case INVALID_PARAM:
                internalErrorCode = 2;
                break;
            case NETWORK_PROXY_FAILED:
            case NETWORK_PROXY_PASSWD:
                internalErrorCode = 3;
                break;
            case INTERNAL:
                internalErrorCode = 6;
                break;
            case TIMEOUT_JOINSERVER:
                internalErrorCode = 1286;
                break;
            case INTERNAL_SERVER:
                internalErrorCode = 1285;
                break;
            case ERR_VIDEO_NO_DEVICE:
                internalErrorCode = 1283;
        }

        // Codes 6, 1285 and 1286 have no table entry, so those errors carry an empty message,
        // while 1283 gets the camera text.
        return new MeetErrorImpl(internalErrorCode, errorMessages.get(internalErrorCode));
    }

    public static MeetError fromDSErrorCode(DSProvider.DSErrorCode errorCode) {
        // Same scheme as fromAVErrorCode with its own numbers: unmatched values give 1, both proxy
        // errors give 3, and the remaining cases use 518 to 522.
        int internalErrorCode = 1;
        switch (errorCode) {
            case INVALID_PARAM:
                internalErrorCode = 2;
                break;
            case NETWORK_PROXY_FAILED:
            case NETWORK_PROXY_PASSWD:
                internalErrorCode = 3;
                break;
            case TIMEOUT_JOINSERVER:
                internalErrorCode = 522;
                break;
            case INTERNAL_SERVER:
                internalErrorCode = 521;
                break;
            case INVALID_DSID:
                internalErrorCode = 520;
                break;
            case STOP_DS_DENIED:
                internalErrorCode = 519;
                break;
            case START_DS_DENIED:
                internalErrorCode = 518;
        }

        // 521 and 522 are absent from the table and come back with an empty message; 518 to 520
        // take whatever text the table holds for them.
        return new MeetErrorImpl(internalErrorCode, errorMessages.get(internalErrorCode));
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    static {
        // Puts 36 codes with no code repeated, so no entry is overwritten; the order of the puts
        // does not matter for a HashMap.
        errorMessages = new HashMap<>();
        errorMessages.put(1, "Unknown error!");
        errorMessages.put(2, "Invalid parameters!");
        errorMessages.put(3, "Network Proxy connection failed. Please make sure it is valid.");
        errorMessages.put(4, "Connect server failed!");
        errorMessages.put(5, "The API must be called in Main Thread!");
        errorMessages.put(258, "Already in one session, end or leave the session firstly!");
        errorMessages.put(274, "Has not joined session!");
        errorMessages.put(259, "Session invalid, you have quited session or session has been ended!");
        errorMessages.put(260, "Component invalid, component has already been ended or session has been ended!");
        errorMessages.put(261, "Component initialization failed!");
        errorMessages.put(513, "Screen share conference is not ready!");
        errorMessages.put(514, "ScreenShare already in progress!");
        errorMessages.put(515, "No screen share in progress!");
        errorMessages.put(516, "Screen share privilege not acquired");
        errorMessages.put(517, "Start screen share failed!");
        errorMessages.put(531, "ScreenShare isn't in start/resume state!");
        errorMessages.put(518, "Another one is in progress!");
        errorMessages.put(519, "You are not presenter nor host!");
        errorMessages.put(520, "ScreenShare has been stopped!");
        errorMessages.put(769, "File presenting already in progress!");
        errorMessages.put(770, "File presenting privilege not acquired");
        errorMessages.put(771, "Input file doesn't exist!");
        errorMessages.put(772, "Fail to upload file to server!");
        errorMessages.put(784, "No sharing page found!");
        errorMessages.put(775, "Fail to convert file!");
        errorMessages.put(1025, "Audio conference not ready!");
        errorMessages.put(1026, "VOIP already in progress!");
        errorMessages.put(1027, "Audio recording device not found!");
        errorMessages.put(1028, "Audio playback device not found!");
        errorMessages.put(1281, "Video conference not ready!");
        errorMessages.put(1282, "Video already in progress!");
        errorMessages.put(1283, "Camera capture device not found or occupied by other application!");
        errorMessages.put(1284, "Video camera has not been turned on!");
        errorMessages.put(1296, "Has not joined video yet!");
        errorMessages.put(1537, "Chat already in progress!");
        errorMessages.put(1793, "Already started recording");
    }
}
