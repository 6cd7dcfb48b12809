/*
 * A search screen that sends typed queries to a presenter and shows the result counts it reports
 * in the tab titles. It can also show an optional list of shortcut tags for mentions, favorites
 * and to-dos. onCreate sets the settings entity and creates and binds the presenter. onViewCreated
 * builds the tag list when its flag is on and attaches this fragment as the presenter's view.
 * onDestroy cleans up the presenter and drops it.
 */
package com.belrazo.binder.search2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.pinfavorite.AbstractSearchFragment;
import com.belrazo.binder.pinfavorite.SearchTagAdapter;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.vo.TabItemVo;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends AbstractSearchFragment<User2> implements SearchView3 {

    private SearchPresenter2 presenter;

    private SearchTagAdapter tabAdapter;
    private TabItemVo mentionsItem;
    private TabItemVo favoritesItem;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Builds the tag list with ids 0 (mentions), 1 (favorites) and 3 (to-dos). The click handler
     * switches on those same numbers, so any new tag needs a matching case.
     */
    private void setupTagList() {
        tabAdapter = new SearchTagAdapter(getContext());

        mentionsItem = new TabItemVo(0, R.drawable.mentioned_me);
        mentionsItem.setTitle(BinderSdkController.getLocalizedString(R.string.Mentions));
        tabAdapter.addItem(mentionsItem);

        favoritesItem = new TabItemVo(1, R.drawable.favorites_items);
        favoritesItem.setTitle(BinderSdkController.getLocalizedString(R.string.Favorited_Items));
        tabAdapter.addItem(favoritesItem);

        // The to-do tag is added only when to-dos are enabled in the app config and the search
        // flag is also on; otherwise the list holds just two tags.
        if (AppConfig.getInstance().isTodoEnabled() && FlagManager.getInstance().isEnabled(R.bool.enable_todo_tag_in_search)) {
            final TabItemVo task = new TabItemVo(3, R.drawable.search_todo_item);
            task.setTitle(BinderSdkController.getLocalizedString(R.string.My_To_Dos));
            tabAdapter.addItem(task);
        }
        resultList.setAdapter(tabAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the item id is the tag passed to the TabItemVo constructor
                int tag = (int) id;
                // Ids with no case, such as 2, are ignored without any action.
                switch (tag) {
                case 0:
                    showMentions();
                    break;
                case 1:
                    showBookmarks();
                    break;
                case 3:
                    openTodoList();
                    break;
                }
            }
        });
    }

    /**
     * When the provider's app key equals the given string, the keyboard is hidden and
     * MyTodoActivity is started as a stacked activity. Any other key shows tasks in place through
     * the base class.
     */
    private void openTodoList() {
        if ("Belrazo Android".equals(BinderSdkController.getInstance().getBizServerFactory().getProvider().getAppKey())) {
            AppUiUtils.hideSoftKeyboard(getContext(), searchEditText);
            ViewUtils.startStackActivity(getContext(),
                    MyTodoActivity.class, null, null, true);
        } else {
            showTasks();
        }
    }

    @Override
    protected void performSearch(String queryString) {
        // The presenter is null after onDestroy, so a query arriving then is dropped rather than
        // sent.
        if (presenter != null) {
            presenter.search(queryString);
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new GlobalSearchFragment());
        return fragments;
    }

    @Override
    protected int[] getTitleIds() {
        // The order fixes the tab indexes: Conversations is tab 0 and Contacts is tab 1. The count
        // methods below write to exactly these indexes.
        return new int[]{
                R.string.Conversations,
                R.string.Contacts};
    }

    @Override
    public void updateMentionsCount(int count) {
        // tabAdapter stays null when the tag-list flag is off, so updates are skipped then. The
        // count is not shown; the title is reset to the plain label and the list is redrawn.
        if (tabAdapter == null)
            return;

        mentionsItem.setTitle(BinderSdkController.getLocalizedString(R.string.Mentions));
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The entity is set before the presenter is created, and bindModel reads the same settings
        // from MyProfileInteractorImpl.
        super.setEntity(MyProfileInteractorImpl.getInstance().getSettings());
        presenter = new SearchPresenterImpl2();
        // The model argument type is Void, so null is the only value to pass.
        presenter.bindModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Releases the presenter's sources and its event-bus registration before the base
            // class tears down.
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (FlagManager.getInstance().isEnabled(R.bool.enable_global_search_tag)) {
            setupTagList();
        }
        // Attached after the tag list exists, so count callbacks that arrive from now on find
        // tabAdapter already set when the flag is on.
        presenter.attachView(this);
    }

    @Override
    public void updateFavoritesCount(int count) {
        if (tabAdapter == null)
            return;

        favoritesItem.setTitle(BinderSdkController.getLocalizedString(R.string.Favorited_Items));

        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateContactsCount(int count) {
        // Needs at least two tabs, because the contacts title lives at index 1.
        if (tabLayout == null || tabLayout.getTabCount() <= 1)
            return;

        // For example, a count of 3 gives "Contacts (3)" with the localized label. A count of 0 or
        // less restores the bare label.
        if (count > 0) {
            tabLayout.getTabAt(1).setText(String.format("%s (%d)", BinderSdkController.getLocalizedString(R.string.Contacts), count));
        } else {
            tabLayout.getTabAt(1).setText(BinderSdkController.getLocalizedString(R.string.Contacts));
        }
    }

    @Override
    public void updateConversationsCount(int count) {
        // Needs at least one tab, because the conversations title lives at index 0.
        if (tabLayout == null || tabLayout.getTabCount() <= 0)
            return;

        if (count > 0) {
            tabLayout.getTabAt(0).setText(String.format("%s (%d)", BinderSdkController.getLocalizedString(R.string.Conversations), count));
        } else {
            tabLayout.getTabAt(0).setText(BinderSdkController.getLocalizedString(R.string.Conversations));
        }
    }
}
