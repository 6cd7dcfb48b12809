/*
 * Converts binder entities into the SDK's public model types, wrapping categories in CategoryImpl
 * and board members in UserImpl.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.impl.CategoryImpl;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class DataMapper {

    public static Category getCategory(UserBinder binder) {
        Category2 impl = binder.getCategory();
        // A binder without a category maps to null rather than to an empty wrapper.
        if (impl == null) return null;

        return new CategoryImpl(impl);
    }

    public static User getLastFeedMember(UserBinder binder) {
        // Expects getBoard to be non-null; returns null when the board has no last feed or that
        // feed has no actor.
        Feed feed = binder.getBoard().getLastFeed();
        if (feed != null) {
            BoardMember lastMember = feed.getActor();
            if (lastMember != null) return new UserImpl(lastMember);
        }
        return null;
    }

    public static List<User> getLatestUpdatedMembers(UserBinder binder) {
        return getMembersFromUserBinder(binder);
    }

    public static List<User> getMembersFromUserBinder(UserBinder binder) {
        List<BoardMember> members = binder.getBoard().getMembers();
        List<User> users = new ArrayList<>();
        // Null entries are dropped, so the result can be shorter than the member list;
        // getLatestUpdatedMembers returns this same list unchanged.
        for (BoardMember member : members) {
            if (member != null) {
                users.add(new UserImpl(member));
            }
        }
        return users;
    }
}
