/*
 * Declares the invitation service for binder members. Invitees are represented as UserBinder
 * objects. An InviteListener added through addListener receives batches of loaded, updated and
 * removed invitees. The create, update, send, cancel, accept and decline operations report their
 * outcome asynchronously through Callback objects rather than return values, and cleanup is also
 * declared.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

public interface InviteService {
    public interface InviteListener {
        void onInviteesLoaded(final List<UserBinder> invitees);

        void onInviteesUpdated2(final List<UserBinder> items);

        void onInviteesRemoved(final List<UserBinder> items);
    }

    void addListener(InviteListener listener);

    void loadInvitees(Callback<Collection<UserBinder>> callback);

    /**
     * Takes start and count as long values, whereas loadInvitees takes no range. Both deliver
     * results as a Collection of UserBinder through the callback.
     */
    void fetchInvitees(long start, long count, Callback<Collection<UserBinder>> callback);

    void createInvite(UserBinder member, String binderId, long rawRole, long timezoneOffset, String custom_message, String firstName, boolean checkDupName, String inviteMethod, String email, Callback<UserBinder> callback);

    void inviteByEmail(String ids, long rawRole, long timezoneOffset, String custom_message, String firstName, String lastName, boolean checkDupName, String orgId, Callback<UserBinder> callback);

    void updateInvite(UserBinder member, String name, String custom_message, long status, long permType, String title, String timezone, boolean checkDupName, String firstName, String lastName, Callback<UserBinder> callback);

    void sendInvites(UserBinder members, String binderId, final InviteesVO inviteesVO, Callback<Void> callback);

    void cancelInvite(UserBinder member, Callback<UserBinder> callback);

    void acceptInvite(UserBinder member, Callback<UserBinder> callback);

    void declineInvite(UserBinder member, Callback<UserBinder> callback);

    void cleanup();
}
