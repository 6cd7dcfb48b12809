package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;
import java.util.List;

/**
 * A file sent for signing, with its signees and their states.
 */
public interface SignFile extends File {

    /**
     * The state of the file, by the status number it stores.
     */
    enum SignFileState {
        NOT_STARTED(0), PREPARING(10), SIGNING(20), COMPLETED(30), DECLINED(40);

        private final int value;

        SignFileState(int value) {
            this.value = value;
        }

        public static SignFileState valueOf(int value) {
            for (SignFileState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("Unknown sign file state " + value);
        }
    }

    /**
     * The state of one signee, by the signing state number of its request.
     */
    enum FileSigneeState {
        NOT_SIGNEE(0), WAITING(1), MY_TURN(2), DECLINED(3), SIGNED(4), FILE_DECLINED(5);

        private final int value;

        FileSigneeState(int value) {
            this.value = value;
        }

        public static FileSigneeState valueOf(int value) {
            for (FileSigneeState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("Unknown signee state " + value);
        }
    }

    List<User> getAllSignees();

    User getCurrentSignee();

    String getDeclineReason();

    long getDeclineTime();

    User getOwner();

    SignFileState getState();

    FileSigneeState getStateForSignee(User signee);

    long getUpdatedTimeForSignee(User signee);
}
