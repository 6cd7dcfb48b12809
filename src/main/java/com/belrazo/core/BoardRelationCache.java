/*
 * Links boards to user relations and lets callers subscribe to changes of a single relation.
 * Relations come from the BinderListCache given to the constructor. Its change events are observed
 * by relationObserver and passed on to the listeners stored per relation. Boards come from a
 * SubscriptionCache built on the ConversationSource. Which user links a board to a relation
 * depends on the current profile: internal profiles use the bot member found by
 * findMyMemberOfBoard, others use the board owner. clearRelations undoes the constructor's
 * registration and releases the board store.
 */
package com.belrazo.core;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class BoardRelationCache {
    private static final String TAG = "n";
    /**
     * Keyed by relation, so lookups depend on UserRelation equality. A key is added on the first
     * subscribe and dropped when its last listener unsubscribes or the relation is deleted.
     */
    private final ArrayMap<UserRelation, ArraySet<RelationListener>> relationListeners = new ArrayMap<>();
    private final BinderListCache relationRepository;
    private final SubscriptionCache boardStore;
    /**
     * Creation events are only logged; updates and deletions are passed on to the listeners
     * subscribed to each affected relation.
     */
    private final ListListener<UserRelation> relationObserver = new ListListener<UserRelation>() {
        @Override
        public void onItemsCreated(Collection<UserRelation> relations) {
            Log.d(BoardRelationCache.TAG, "onRelationsCreated, " + CollectionUtils.describe(relations));
        }

        @Override
        public void onItemsUpdated(Collection<UserRelation> relations) {
            Log.d(BoardRelationCache.TAG, "onRelationsUpdated, " + CollectionUtils.describe(relations));
            // Relations with no listener set are passed over; for every other updated relation,
            // each listener in its set gets onRelationUpdated.
            Iterator relationIterator = relations.iterator();

            while (true) {
                UserRelation relation;
                ArraySet listeners;
                do {
                    if (!relationIterator.hasNext()) {
                        return;
                    }

                    relation = (UserRelation) relationIterator.next();
                    listeners = (ArraySet) BoardRelationCache.this.relationListeners.get(relation);
                } while (listeners == null);

                Iterator listenerIterator = listeners.iterator();

                while (listenerIterator.hasNext()) {
                    RelationListener listener = (RelationListener) listenerIterator.next();
                    listener.onRelationUpdated(relation);
                }
            }
        }

        @Override
        public void onItemsDeleted(Collection<UserRelation> relations) {
            Log.d(BoardRelationCache.TAG, "onRelationsDeleted, " + CollectionUtils.describe(relations));
            Iterator relationIterator = relations.iterator();

            while (true) {
                UserRelation relation;
                ArraySet listeners;
                do {
                    if (!relationIterator.hasNext()) {
                        return;
                    }

                    relation = (UserRelation) relationIterator.next();
                    listeners = (ArraySet) BoardRelationCache.this.relationListeners.get(relation);
                } while (listeners == null);

                Iterator listenerIterator = listeners.iterator();

                while (listenerIterator.hasNext()) {
                    RelationListener listener = (RelationListener) listenerIterator.next();
                    listener.onRelationDeleted(relation);
                }

                // After notifying, the relation's whole listener set is dropped, so watching it
                // again takes a fresh subscribe.
                BoardRelationCache.this.relationListeners.remove(relation);
            }
        }
    };

    BoardRelationCache(ConversationSource source, BinderListCache repository) {
        this.relationRepository = repository;
        // The board store is created and owned here, which is why clearRelations releases it.
        this.boardStore = new SubscriptionCache(source);
        this.relationRepository.addListener(this.relationObserver);
    }

    /**
     * Only relation boards can be mine. A bot profile must appear among the board's members by
     * user id; any other profile must be the board's owner, and a null owner gives false.
     */
    public static boolean isMyBoard(UserBinder board) {
        if (!board.isRelation()) {
            return false;
        } else {
            User2 me = MyProfileInteractorImpl.getInstance().getSettings();
            if (me.isBot()) {
                return isMemberOfBoard(board, me);
            } else {
                User2 owner = board.getOwner();
                return owner != null && owner.isMyself();
            }
        }
    }

    private static boolean isMemberOfBoard(UserBinder board, User2 me) {
        Iterator memberIterator = board.getBoard().getMembers().iterator();

        BoardMember member;
        do {
            if (!memberIterator.hasNext()) {
                return false;
            }

            member = (BoardMember) memberIterator.next();
        } while (!member.getUserId().equals(me.getUserId()));

        return true;
    }

    /**
     * Reverses the constructor: subscriptions are dropped, relation events stop arriving from the
     * repository, and the board store is released.
     */
    void clearRelations() {
        this.relationListeners.clear();
        this.relationRepository.removeListener(this.relationObserver);
        this.boardStore.release();
    }

    public UserRelation findRelationForBoard(UserBinder board) {
        if (!isMyBoard(board)) {
            return null;
        } else {
            User2 target;
            if (MyProfileInteractorImpl.getInstance().getSettings().isInternal()) {
                target = findMyMemberOfBoard(board);
            } else {
                target = board.getOwner();
            }

            return target == null ? null : this.findRelation(target.getUserId());
        }
    }

    /**
     * Returns the first of the relation's boards, in getBoardsOf order, whose social type equals
     * socialType, or null when none does.
     */
    public UserBinder findBoard(UserRelation relation, int socialType) {
        Iterator boardIterator = this.getBoardsOf(relation).iterator();

        UserBinder each;
        do {
            if (!boardIterator.hasNext()) {
                return null;
            }

            each = (UserBinder) boardIterator.next();
        } while (each.getSocialType() != socialType);

        return each;
    }

    public UserBinder findBoardForRelation(UserRelation relation) {
        return this.findBoard(relation, 0);
    }

    /**
     * Collects the active boards tied to a relation by user id. With an internal profile, a board
     * matches when its first bot member or invitee has the relation's user id; otherwise it
     * matches when its owner does. Inactive boards are always skipped, and the result is a new
     * list, empty when nothing matches.
     */
    public Collection<UserBinder> getBoardsOf(UserRelation relation) {
        List<UserBinder> boards = new ArrayList();
        boolean groupView = MyProfileInteractorImpl.getInstance().getSettings().isInternal();
        Iterator boardIterator = this.boardStore.getMembers().iterator();

        while (true) {
            UserBinder each;
            while (true) {
                do {
                    if (!boardIterator.hasNext()) {
                        return boards;
                    }

                    each = (UserBinder) boardIterator.next();
                } while (each.isInactive());

                // Non-internal profiles leave the inner loop here and are matched by owner below;
                // internal profiles never reach the owner check.
                if (!groupView) {
                    break;
                }

                BoardMember owner = findMyMemberOfBoard(each);
                if (owner != null && owner.getUserId().equals(relation.getUserId())) {
                    boards.add(each);
                }
            }

            User2 owner1 = each.getOwner();
            if (owner1 != null && owner1.getUserId().equals(relation.getUserId())) {
                boards.add(each);
            }
        }
    }

    public Collection<UserBinder> getBoards() {
        return this.boardStore.getMembers();
    }

    /**
     * Linear search of the repository's current relations by user id; the first match wins, and
     * null means none matched.
     */
    public UserRelation findRelation(String contactId) {
        Iterator relationIterator = this.relationRepository.getItems().iterator();

        UserRelation each;
        do {
            if (!relationIterator.hasNext()) {
                return null;
            }

            each = (UserRelation) relationIterator.next();
        } while (!each.getUserId().equals(contactId));

        return each;
    }

    public void addBoardListener(InviteeRepository.InviteeListener listener) {
        this.boardStore.addListener(listener);
    }

    public void removeBoardListener(InviteeRepository.InviteeListener listener) {
        this.boardStore.removeListener(listener);
    }

    /**
     * Scans the members followed by the invitees and returns the first entry whose isBot() is
     * true, or null when there is none.
     */
    public static BoardMember findMyMemberOfBoard(UserBinder board) {
        List<BoardMember> members = board.getBoard().getMembers();
        members.addAll(board.getBoard().getInvitees());
        Iterator memberIterator = members.iterator();

        BoardMember each;
        do {
            if (!memberIterator.hasNext()) {
                return null;
            }

            each = (BoardMember) memberIterator.next();
        } while (!each.isBot());

        return each;
    }

    /**
     * Binder2 counterpart of findMyMemberOfBoard, with the same member-then-invitee order and
     * first-bot rule.
     */
    public static BoardMember findMyMemberOfBinder(Binder2 binder2) {
        List<BoardMember> members = binder2.getMembers();
        members.addAll(binder2.getInvitees());
        Iterator memberIterator = members.iterator();

        BoardMember each;
        do {
            if (!memberIterator.hasNext()) {
                return null;
            }

            each = (BoardMember) memberIterator.next();
        } while (!each.isBot());

        return each;
    }

    /**
     * Binder2 counterpart of isMyBoard: only relation binders qualify. A bot profile must be a
     * member by user id; any other profile must be the owner.
     */
    public static boolean isMyBinder(Binder2 binder) {
        if (!binder.isRelation()) {
            return false;
        } else {
            User2 me = MyProfileInteractorImpl.getInstance().getSettings();
            if (me.isBot()) {
                return isMemberOfBinder(binder, me);
            } else {
                User2 owner = binder.getOwner();
                return owner != null && owner.isMyself();
            }
        }
    }

    private static boolean isMemberOfBinder(Binder2 binder, User2 me) {
        Iterator memberIterator = binder.getMembers().iterator();

        BoardMember member;
        do {
            if (!memberIterator.hasNext()) {
                return false;
            }

            member = (BoardMember) memberIterator.next();
        } while (!member.getUserId().equals(me.getUserId()));

        return true;
    }

    /**
     * Binder2 counterpart of findRelationForBoard, with the same choice between bot member and
     * owner and the same null cases.
     */
    public UserRelation findRelationForBinder(Binder2 binder) {
        if (!isMyBinder(binder)) {
            return null;
        } else {
            User2 target;
            if (MyProfileInteractorImpl.getInstance().getSettings().isInternal()) {
                target = findMyMemberOfBinder(binder);
            } else {
                target = binder.getOwner();
            }

            return target == null ? null : this.findRelation(target.getUserId());
        }
    }

    /**
     * Creates the relation's listener set on first use with room for four. ArraySet ignores a
     * listener already present, so subscribing twice still gives one notification per event.
     */
    public void subscribeRelationUpdated(UserRelation userRelation, RelationListener relationListener) {
        Log.d(TAG, "subscribeRelationUpdated(), userRelation: {}", userRelation == null ? "null" : userRelation.toString());
        ArraySet<RelationListener> listeners = this.relationListeners.get(userRelation);
        if (listeners == null) {
            listeners = new ArraySet<>(4);
            this.relationListeners.put(userRelation, listeners);
        }

        listeners.add(relationListener);
    }

    public void unsubscribeRelationUpdated(UserRelation userRelation, RelationListener relationListener) {
        ArraySet<RelationListener> listeners = this.relationListeners.get(userRelation);
        if (listeners != null) {
            listeners.remove(relationListener);
            // Dropping the empty set keeps relationListeners from holding relations that nobody
            // watches.
            if (listeners.isEmpty()) {
                this.relationListeners.remove(userRelation);
            }

        }
    }

    /**
     * Called from relationObserver. After onRelationDeleted, the listener is no longer registered
     * for that relation.
     */
    public interface RelationListener {
        void onRelationUpdated(UserRelation relation);

        void onRelationDeleted(UserRelation relation);
    }
}
