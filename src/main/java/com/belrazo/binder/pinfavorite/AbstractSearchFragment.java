/*
 * Hosts a search screen made of a keyword box, a tabbed pager of result pages supplied by a
 * subclass, and a switcher that shows child 0 until a search runs and child 1 once it does. Text
 * changes are debounced through searchHandler, while the keyboard's search key searches at once;
 * both hand the keyword to the subclass's performSearch. Subclasses supply the pages and their
 * title string ids and may call setEntity. They can then open mentions, tasks or bookmarks for
 * that entity as child fragments stacked on the stack container, with arguments built by
 * createArguments.
 */
package com.belrazo.binder.pinfavorite;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.search2.EmbeddedTodoFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.todo.BaseTodoFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * T is the kind of entity the screen is scoped to; createArguments only passes User2 and Binder2
 * entities along.
 */
public abstract class AbstractSearchFragment<T extends EntityBase>
        extends BaseFragment
        implements ClearableEditText.OnSearchListener {

    protected ClearableEditText searchEditText;
    private Button cancelButton;
    private T entity;
    protected ListView resultList;
    private ViewSwitcher resultSwitcher;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;

    // Message 200 runs the search 800 ms after the last text change
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                String content = searchEditText.getText().toString();
                // An empty box never searches; clearing the text shows child 0 again through
                // onSearch.
                if (!TextUtils.isEmpty(content)) {
                    resultSwitcher.setDisplayedChild(1);
                    performSearch(content);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mRootView is inherited from BaseFragment; on API 29 and up in night mode its background
        // is set to the dark gray color.
        mRootView = view.findViewById(R.id.MX_RootView);
        if (getContext()!=null && Build.VERSION.SDK_INT>=29 && AppUiUtils.isNightMode(getContext())){
            mRootView.setBackgroundColor(getResources().getColor(R.color.gray_dark));
        }
        resultList = (ListView) view.findViewById(R.id.main_search_result_listview);
        tabLayout  = (TabLayout) view.findViewById(R.id.main_search_result_tabs);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        // Cancel closes the whole host activity, hiding the keyboard first.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideKeyboard(getActivity());
                getActivity().finish();
            }
        });

        searchEditText = (ClearableEditText) view.findViewById(R.id.msb_keyword);
        searchEditText.setOnEventListener(this);
        // The keyboard's search key skips the 800 ms delay; returning false for an empty box or
        // any other action leaves the event unconsumed.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = searchEditText.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        return false;
                    }
                    resultSwitcher.setDisplayedChild(1);
                    ViewUtils.hideKeyboardForView(getContext(), searchEditText);
                    performSearch(content);
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change cancels the pending message and posts a new one, so only the last
                // edit in a burst searches: typing "a", then "ab" 300 ms later, drops the first
                // message and searches "ab" 1100 ms after the first keystroke.
                searchHandler.removeMessages(200);
                searchHandler.sendEmptyMessageDelayed(200, 800);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The keyword box takes focus as soon as the screen opens.
        searchEditText.requestFocus();
        AppUiUtils.setAdjustPan(this.getActivity());
        viewPager = (ViewPager) view.findViewById(R.id.vp_pager);
        // Keeping two pages on each side alive means a pager of up to five pages keeps all its
        // fragments when tabs switch.
        viewPager.setOffscreenPageLimit(2);
        // createFragments and getTitleIds are called once, here; a null fragment list gives an
        // empty pager, and titleIds needs an entry for every fragment position or getPageTitle
        // fails.
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), createFragments(), getTitleIds());
        viewPager.setAdapter(pagerAdapter);
        // The tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        resultSwitcher = (ViewSwitcher) view.findViewById(R.id.search_result_container);

    }

    @Override
    public void onSearch(String s) {
        if (TextUtils.isEmpty(s)) {
            resultSwitcher.setDisplayedChild(0);
        }
    }

    @Override
    public void onClear() {
    }

    /**
     * Runs the query; it is only called with a non-empty keyword, after child 1 is shown, from
     * either the debounce or the search key.
     */
    protected abstract void performSearch(String searchKey);

    protected abstract List<Fragment> createFragments();

    protected abstract int[] getTitleIds();

    /**
     * Out-of-range indexes are ignored, e.g. removeItem(3) with three pages does nothing;
     * otherwise the page is dropped from the adapter's list and the pager is refreshed.
     */
    protected void removeItem(int index) {
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }
        pagerAdapter.fragments.remove(index);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Serves the subclass's fragments as pages and resolves tab titles from string ids through
     * BinderSdkController.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private int[] titleIds;

        public SearchPagerAdapter(FragmentManager fm, List<Fragment> fragments, int[] titleIds) {
            super(fm);
            this.fragments = fragments;
            if (fragments == null) {
                this.fragments = new ArrayList<>();
            }
            this.titleIds = titleIds;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Without title ids, the base adapter's default title is used.
            if (titleIds == null) {
                return super.getPageTitle(position);
            }
            return BinderSdkController.getLocalizedString(titleIds[position]);
        }
    }

    /**
     * Opens mentions for the bound entity on top of the stack container, on the child back stack
     * so popping returns to the search; MentionsFragment is instantiated but held through its
     * MentionsFragment2 base type.
     */
    protected void showMentions() {
        AppUiUtils.hideSoftKeyboard(getContext(), searchEditText);
        Bundle args = createArguments();
        MentionsFragment2 fragment = (MentionsFragment2) Fragment.instantiate(getContext(), MentionsFragment.class.getName(), args);
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.add(R.id.stack_container, fragment, null);
        trans.setTransition(FragmentTransaction.TRANSIT_NONE);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Same stacking as showMentions, with the embedded to-do list.
     */
    protected void showTasks() {
        AppUiUtils.hideSoftKeyboard(getContext(), searchEditText);
        Bundle args = createArguments();
        BaseTodoFragment fragment = (BaseTodoFragment) Fragment.instantiate(getContext(), EmbeddedTodoFragment.class.getName(), args);
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.add(R.id.stack_container, fragment, null);
        trans.setTransition(FragmentTransaction.TRANSIT_NONE);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Same stacking with BookmarksFragment; as a child fragment it has a parent, so it inflates
     * its own title bar with a back button.
     */
    protected void showBookmarks() {
        AppUiUtils.hideSoftKeyboard(getContext(), searchEditText);
        Bundle args = createArguments();
        FavoriteListFragment fragment = (FavoriteListFragment) Fragment.instantiate(getContext(), BookmarksFragment.class.getName(), args);
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.add(R.id.stack_container, fragment, null);
        trans.setTransition(FragmentTransaction.TRANSIT_NONE);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Wraps the entity as a parcel under "entity", which FavoriteListFragment.onCreate unwraps: a
     * User2 becomes a MemberVO, and a Binder2 becomes a TaskVO carrying its object id. Any other
     * entity, or null, gives null arguments, so the opened fragment binds no model.
     */
    protected Bundle createArguments() {
        Bundle args = null;
        if (entity instanceof User2) {
            args = new Bundle();
            MemberVO memberVO = new MemberVO();
            memberVO.setTitle(entity.getId());
            memberVO.setId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(memberVO));
        } else if (entity instanceof Binder2) {
            args = new Bundle();
            TaskVO taskVO = new TaskVO();
            taskVO.setId(entity.getObjectId());
            taskVO.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(taskVO));
        }
        return args;
    }

    public T getEntity() {
        return entity;
    }

    protected void setEntity(T entity) {
        this.entity = entity;
    }
}
