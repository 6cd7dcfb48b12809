/*
 * Hosts the search screen as tabs for messages, pages and files, and to-dos, with an optional
 * mentions entry in the result list. onCreate builds the presenter and binds the binder unwrapped
 * from the "entity" argument; onViewCreated adds the mentions entry when the search tag flag is on
 * and then attaches itself to the presenter. performSearch forwards queries to the presenter,
 * which calls back the count setters to put hit counts into tab titles and setTodoEnabled to drop
 * the To-Do tab.
 */
package com.belrazo.binder.search;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.pinfavorite.AbstractSearchFragment;
import com.belrazo.binder.pinfavorite.SearchTagAdapter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.vo.TabItemVo;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class SearchTabsFragment extends AbstractSearchFragment<Binder2> implements SearchView2 {
    private SearchPresenter presenter;
    /**
     * Tab position of To-Do, the third fragment built by createFragments.
     */
    private int defaultTabIndex = 2;
    private SearchTagAdapter adapter;
    /**
     * Created only when the search tag flag is on; setMentionsCount checks the same flag before
     * using it.
     */
    private TabItemVo mentionsItem;

    private void initMentionsTab() {
        adapter = new SearchTagAdapter(getContext());
        mentionsItem = new TabItemVo(0, R.drawable.mentioned_me);
        mentionsItem.setTitle(BinderSdkController.getLocalizedString(R.string.Mentions));
        adapter.addItem(mentionsItem);
        resultList.setAdapter(adapter);
        // Item id 0 opens mentions and id 1 opens bookmarks; other ids do nothing.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 0:
                        showMentions();
                        break;
                    case 1:
                        showBookmarks();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void performSearch(String searchText) {
        // Queries that arrive before onCreate has built the presenter are dropped.
        if (presenter != null) {
            presenter.search(searchText);
        }
    }

    @Override
    public void setTodoEnabled(boolean enabled) {
        // Removes the To-Do tab when the organization hides it
        if (!enabled) {
            super.removeItem(defaultTabIndex);
        }
    }

    @Override
    public void setMessagesCount(int count) {
        // Each counter writes to a fixed tab position and checks the tab count first, so a missing
        // tab is skipped; a count of 3 shows "Messages (3)" and zero shows the bare title.
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            if (count > 0) {
                tabLayout.getTabAt(0).setText(String.format("%s (%d)", BinderSdkController.getLocalizedString(R.string.Messages), count));
            } else {
                tabLayout.getTabAt(0).setText(BinderSdkController.getLocalizedString(R.string.Messages));
            }
        }
    }

    @Override
    public void setMentionsCount(int count) {
        if (FlagManager.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                // The mentions label has no space before the count, as in "Mentions(2)", and the
                // adapter is refreshed to redraw it.
                mentionsItem.setTitle(String.format("%s(%d)", getString(R.string.Mentions), count));
            } else {
                mentionsItem.setTitle(BinderSdkController.getLocalizedString(R.string.Mentions));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setFilesCount(int count) {
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (count > 0) {
                tabLayout.getTabAt(1).setText(String.format("%s (%d)", BinderSdkController.getLocalizedString(R.string.Files), count));
            } else {
                tabLayout.getTabAt(1).setText(BinderSdkController.getLocalizedString(R.string.Files));
            }
        }
    }

    @Override
    public void setTodoCount(int count) {
        // Position 2 exists only while the To-Do tab is present.
        if (tabLayout != null && tabLayout.getTabCount() > 2) {
            if (count > 0) {
                tabLayout.getTabAt(2).setText(String.format("%s (%d)", BinderSdkController.getLocalizedString(R.string.To_Do_), count));
            } else {
                tabLayout.getTabAt(2).setText(BinderSdkController.getLocalizedString(R.string.To_Do_));
            }
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        Fragment messages = new MessageResultFragment();
        messages.setArguments(createArguments());
        fragments.add(messages);

        Fragment files = new PageFileResultFragment();
        files.setArguments(createArguments());
        fragments.add(files);

        // The To-Do fragment is left out for a restricted Binder2 entity; the order fragments are
        // added in fixes the tab positions the counters use.
        if (getEntity() == null || !(getEntity() instanceof Binder2) || !getEntity().isRestricted()) {
            Fragment todos = new SearchResultPresenter2();
            todos.setArguments(createArguments());
            fragments.add(todos);
        }
        return fragments;
    }

    @Override
    protected int[] getTitleIds() {
        return new int[]{R.string.Messages, R.string.Files, R.string.To_Do_};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SearchPresenterImpl();

        Bundle bundle = getArguments();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("entity");
            Object o = Parcels.unwrap(parcelable);
            // Only a TaskVO argument yields a binder; it becomes the entity and the presenter's
            // model, which attachView later relies on.
            if (o instanceof TaskVO) {
                TaskVO taskVO = (TaskVO) o;
                Binder2 binder = taskVO.toBinder();
                super.setEntity(binder);
                presenter.bindModel(binder);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (FlagManager.getInstance().isEnabled(R.bool.enable_search_tag)) {
            // The mentions entry must exist before attaching, since attachView starts the mention
            // fetch whose result calls setMentionsCount.
            initMentionsTab();
        }
        presenter.attachView(this);

    }

}
