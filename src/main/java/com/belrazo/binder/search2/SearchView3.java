/*
 * View callbacks through which the presenter pushes mention, favorite, contact and conversation
 * counts to the search screen.
 */
package com.belrazo.binder.search2;

import com.belrazo.binder.base.BaseView;

public interface SearchView3 extends BaseView {
    void updateMentionsCount(int count);
    void updateFavoritesCount(int count);

    void updateContactsCount(int count);
    void updateConversationsCount(int count);
}
