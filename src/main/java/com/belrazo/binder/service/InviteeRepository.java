package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * The user's binders (invitees) with their requests and subscription updates.
 */
public interface InviteeRepository {
    void cleanup();

    void resendInvite(UserBinder binder, Callback<Void> callback);

    void deleteInvitee(UserBinder binder, Callback<Void> callback);

    void setInviteeHidden(UserBinder userBinder, boolean hidden, Callback<Void> callback);

    void addListener(InviteeListener l);

    void setInviteeEnabled(UserBinder binder, boolean enable, Callback<Void> callback);

    void updateInvitee(UserBinder binder, Callback<Void> callback);

    void refresh();

    void getInviteeByEmail(String email, Callback<UserBinder> callback);

    void removeInvitee(UserBinder binder, Callback<Void> callback);

    void loadArchivedInvitees(boolean exceptMeet, Callback<Collection<UserBinder>> callback);

    void loadInvitees(boolean exceptMeet, Callback<Collection<UserBinder>> callback);

    void findInviteeByName(String name, Callback<UserBinder> callback);

    void getInviteeById(String id, Callback<UserBinder> callback);

    void loadInvitee(String email, String userId, Callback<UserBinder> callback);

    void addInvitee(InviteesVO invitees, boolean sendInvite, Callback<UserBinder> callback);

    void searchInvitees(InviteesVO inviteesVO, Callback<List<UserBinder>> callback);

    void createInvitee(UserBinder binder, String name, Callback<UserBinder> callback);

    void inviteToBinder(UserBinder binder, InviteesVO invitees, int role, String message, boolean isExternalOnly, boolean immediate, Callback<Void> callback);

    void setInviteeRole(UserBinder binder, int role, Callback<Void> callback);

    void createInviteeWithOptions(String name, String description, long routingChannel, boolean acdFlag, boolean srFlag, Callback<UserBinder> callback);

    interface InviteeListener {
        void onInviteesLoaded2(List<UserBinder> binders);

        void onInviteesUpdated(List<UserBinder> binders);

        void onInviteesRemoved2(List<UserBinder> binders);
    }
}
