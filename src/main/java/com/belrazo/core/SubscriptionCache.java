/*
 * Keeps the set of UserBinder entries from a ConversationSource that pass
 * BoardRelationCache.isMyBoard, seeded in the constructor and kept current by repositoryListener.
 * Each repository event is reclassified against the set and passed on to this class's own
 * listeners as removals, updates and additions, in that order, with empty groups not sent. release
 * detaches from the repository and empties both sets.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;

import com.belrazo.binder.service.InviteeRepository.InviteeListener;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

final class SubscriptionCache {
    private static final String TAG = "m";

    private final ConversationSource repository;

    /**
     * Membership rests on UserBinder equality, so an updated entry that compares equal counts as
     * already held.
     */
    private final Set<UserBinder> members;
    private final Set<InviteeListener> listeners = new ArraySet<>(4);

    SubscriptionCache(ConversationSource repository) {
        this.repository = repository;
        Collection<UserBinder> origin = filterValid(repository.getBinders());
        members = new ArraySet<>(origin.size() * 2 + 1);
        members.addAll(origin);
        this.repository.addListener(repositoryListener);
    }

    /**
     * Null listeners are ignored; a listener added twice is still notified once.
     */
    void addListener(InviteeListener listener) {
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    void removeListener(InviteeListener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

    void release() {
        repository.removeListener(repositoryListener);
        listeners.clear();
        members.clear();
    }

    private final InviteeListener repositoryListener = new InviteeListener() {
        // Each item lands in one group: passing the check and already held means updated, passing
        // and new is added, failing and held is removed, failing and absent is dropped. An update
        // that makes a board no longer match thus reaches listeners as a removal.
        private void processMembers(List<UserBinder> users) {
            List<UserBinder> createdOnes = new ArrayList<>(4);
            List<UserBinder> updatedOnes = new ArrayList<>(4);
            List<UserBinder> deletedOnes = new ArrayList<>(4);
            for (UserBinder item : users) {
                boolean valid = BoardRelationCache.isMyBoard(item);
                boolean exist = members.contains(item);

                if (valid) {
                    if (exist) {
                        updatedOnes.add(item);
                    } else {
                        members.add(item);
                        createdOnes.add(item);
                    }
                } else {
                    if (exist) {
                        members.remove(item);
                        deletedOnes.add(item);
                    }
                }
            }

            // Listeners are copied first so a listener may add or remove listeners during a
            // callback.
            List<InviteeListener> listCopy = new ArrayList<>(listeners);
            if (!deletedOnes.isEmpty()) {
                for (InviteeListener listener : listCopy) {
                    listener.onInviteesRemoved2(deletedOnes);
                }

                Log.d(TAG, "subscribe update, deleted={}", deletedOnes.toArray());
            }

            if (!updatedOnes.isEmpty()) {
                for (InviteeListener listener : listCopy) {
                    listener.onInviteesUpdated(updatedOnes);
                }

                Log.d(TAG, "subscribe update, updated={}", updatedOnes.toArray());
            }

            if (!createdOnes.isEmpty()) {
                for (InviteeListener listener : listCopy) {
                    listener.onInviteesLoaded2(createdOnes);
                }

                Log.d(TAG, "subscribe update, created={}", createdOnes.toArray());
            }
        }

        @Override
        public void onInviteesUpdated(List<UserBinder> users) {
            processMembers(users);
        }

        // Removes only items already held and passes on just those, with no isMyBoard check.
        @Override
        public void onInviteesRemoved2(List<UserBinder> users) {
            List<UserBinder> deletedOnes = new ArrayList<>(4);
            for (UserBinder item : users) {
                if (members.contains(item)) {
                    members.remove(item);
                    deletedOnes.add(item);
                }
            }

            if (!deletedOnes.isEmpty()) {
                for (InviteeListener listener : new ArrayList<>(listeners)) {
                    listener.onInviteesRemoved2(deletedOnes);
                }

                Log.d(TAG, "subscribe update, deleted={}", deletedOnes.toArray());
            }
        }

        @Override
        public void onInviteesLoaded2(List<UserBinder> users) {
            processMembers(users);
        }
    };

    /**
     * Returns a copy, so callers can modify it without affecting the set.
     */
    Collection<UserBinder> getMembers() {
        return new ArrayList<>(members);
    }

    private Collection<UserBinder> filterValid(Collection<UserBinder> allMembers) {
        Collection<UserBinder> validMembers = new ArrayList<>(allMembers.size());
        for (UserBinder member : allMembers) {
            if (BoardRelationCache.isMyBoard(member)) {
                validMembers.add(member);
            }
        }
        return validMembers;
    }
}
