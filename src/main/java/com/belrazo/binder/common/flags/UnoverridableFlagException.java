/*
 * Unchecked exception thrown when a flag may not be switched off; its message names the flag id.
 */
package com.belrazo.binder.common.flags;

public class UnoverridableFlagException extends RuntimeException {

    private int flagId;

    public UnoverridableFlagException(int flagId) {
        this.flagId = flagId;
    }

    @Override
    public String getMessage() {
        return "Flag with id " + flagId + " is not overridable";
    }
}
