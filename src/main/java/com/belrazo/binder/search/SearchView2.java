/*
 * Search screen view showing per-tab hit counts, the mentions count and To-Do tab visibility.
 */
package com.belrazo.binder.search;

import com.belrazo.binder.base.BaseView;

public interface SearchView2 extends BaseView {
    void setMessagesCount(int count);
    void setMentionsCount(int count);
    void setTodoCount(int count);
    void setFilesCount(int count);
    void setTodoEnabled(boolean enable);
}
