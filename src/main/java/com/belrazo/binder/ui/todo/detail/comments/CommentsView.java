/*
 * Defines the callbacks a presenter uses to give a screen its activity feeds and the members that
 * can be mentioned.
 */
package com.belrazo.binder.ui.todo.detail.comments;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface CommentsView extends BaseView {
    void showActivities(List<Feed> activities);

    void showMentionCandidates(List<BoardMember> candidates);
}
