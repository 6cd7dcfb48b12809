/*
 * Describes a signature element on a page. getSignee builds a SignatureRequest for the signee id
 * and reuses it until that id changes, and isSigned and isOptional read stored flags. signedFlag
 * is a separate local flag that only setSignedFlag changes.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class SignatureField extends PageElement {

    private SignatureRequest signee;

    private boolean signedFlag;

    public void setSignedFlag(boolean isSigned) {
        this.signedFlag = isSigned;
    }

    public SignatureRequest getSignee() {
        String users2 = super.getString("element_signature_signee");
        if (!StringUtils.isEmpty(users2)) {
            if (signee == null || !StringUtils.equals(signee.getId(), users2)) {
                signee = new SignatureRequest();
                signee.setEntityId(users2);
                signee.setObjectId(objectId);
            }
        } else {
            signee = null;
        }

        return signee;
    }


    public boolean isSignedFlag() {
        return signedFlag;
    }

    public boolean isSigned() {
        return super.getBoolean("is_signed");
    }

    public boolean isOptional() {
        return super.getBoolean("is_optional");
    }
}
