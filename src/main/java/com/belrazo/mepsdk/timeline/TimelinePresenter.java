/*
 * Presenter contract for the timeline screen: filtering and paging of items, reacting to binder
 * updates and removals, chat and meet actions triggered from rows, and the screen's visibility.
 */
package com.belrazo.mepsdk.timeline;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBinder;

public interface TimelinePresenter extends Presenter<TimelineView, Void> {

    void setFilter(TimelineFilter filter);

    boolean hasMoreItems();

    void loadMoreItems();

    void onBinderUpdated(UserBinder binder);

    void toggleFavorite(ChatWrapper wrapper);

    void openChat(ChatWrapper wrapper);

    void markRead(ChatWrapper wrapper);

    void returnToMeet(MeetWrapper wrapper);

    void onBinderRemoved(UserBinder userBinder);

    void setVisible(boolean visible);

    void joinMeet(MeetWrapper wrapper);
}
