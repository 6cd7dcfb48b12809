/*
 * Holds the internal and client identity provider names and ids as immutable fields.
 * isJoinRestricted looks only at the two ids, and toString prints the client pair before the
 * internal pair.
 */
package com.belrazo.binder.model.entity;

public final class SsoOption {
    public final String internalIdpName;
    public final String internalIdpId;
    public final String clientIdpName;
    public final String clientIdpId;

    /**
     * Leaves every field null, so isJoinRestricted returns false.
     */
    public SsoOption(){
        this(null,null,null,null);
    }

    public SsoOption(
        final String internalIdpName, final String internalIdpId,
        final String clientIdpName, final String clientIdpId) {
        this.internalIdpName = internalIdpName;
        this.internalIdpId = internalIdpId;
        this.clientIdpName = clientIdpName;
        this.clientIdpId = clientIdpId;
    }

    /**
     * Joining is restricted to signed-in accounts once an identity provider is configured.
     */
    public boolean isJoinRestricted() {
        return (internalIdpId != null && !internalIdpId.isEmpty())
            || (clientIdpId != null && !clientIdpId.isEmpty());
    }

    @Override
    public String toString() {
        return "SsoOption{" +
            "clientIdpName='" + clientIdpName + '\'' +
            ", clientIdpId='" + clientIdpId + '\'' +
            ", internalIdpName='" + internalIdpName + '\'' +
            ", internalIdpId='" + internalIdpId + '\'' +
            '}';
    }
}
