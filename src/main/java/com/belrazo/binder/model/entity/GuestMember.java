/*
 * Describes an invited person who is not a registered user, holding only an org id, first name and
 * email given at construction. Identity getters return fixed values: an empty user id, last name
 * and title, a null picture, and false for isMyself and isRegistered.
 */
package com.belrazo.binder.model.entity;

import java.util.UUID;

public class GuestMember extends User2 {
    private final String firstName;
    private final String email;
    private final String orgId;

    public GuestMember(String orgId, String firstName, String email, String lastName, String title) {
        this.orgId = orgId;
        this.firstName = firstName;
        this.email = email;
    }

    public GuestMember(String orgId, String firstName, String email) {
        this(orgId, firstName, email, "", "");
    }

    public GuestMember(String orgId, String firstName) {
        this(orgId, firstName, "");
    }

    @Override
    public boolean isMyself() {
        return false;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getUniqueId() {
        // The first name serves as the unique id, so two guests with the same first name share it.
        return firstName;
    }

    @Override
    public String getTitle() {
        return "";
    }


    @Override
    public void loadPicture(EntityCallback entityCallback) {
        // Completes at once with a random id and a null result, matching getPicture returning
        // null.
        if (entityCallback != null) {
            entityCallback.onCompleted(UUID.randomUUID().toString(), null);
        }
    }

    @Override
    public boolean isRegistered() {
        return false;
    }


    @Override
    public String getPicture() {
        return null;
    }
}
