package com.belrazo.meetsdk;

/**
 * The helper interface describes an MeetSdk error.
 *
 * Its getCode returns the error code & getMessage returns the error description.
 */
public interface MeetError {

    /**
     * Gets the error code
     *
     * @return The error code.
     */
    int getCode();

    /**
     * Gets the error message
     *
     * @return The error message.
     */
    String getMessage();

    /**
     * Returns a string describing the error
     *
     * @return The error description
     */
    String toString();
}
