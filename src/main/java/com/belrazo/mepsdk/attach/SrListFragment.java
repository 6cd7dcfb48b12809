/*
 * Shows a list split into an open tab and a closed tab, and lets the user open a create screen
 * from the menu. onCreate builds an SrListPresenter and binds its data source; onViewCreated then
 * sets up the toolbar, tabs and adapter before calling attachView, which makes the presenter push
 * its lists back through onBindersLoaded. Tab taps are sent on to the presenter's filterByKeyword,
 * using each tab's string tag. The presenter must exist before onViewCreated runs, and tabLayout
 * and adapter must be set before attachView, because onBindersLoaded uses both.
 */
package com.belrazo.mepsdk.attach;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.List;

public class SrListFragment extends PresenterFragment<BinderListPresenter> implements BinderListView {

    public static final String TAG = SrListFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TabLayout tabLayout;

    private SRAdapter adapter;

    /**
     * Each tab's tag must match the strings the presenter compares against: only
     * "sr_status_open_tag" selects the open list, and the presenter treats any other tag as
     * closed. Tab text is left empty here and filled in later by onBindersLoaded.
     */
    private void setupTabs() {
        tabLayout = (TabLayout) mRootView.findViewById(R.id.sr_filter_tabs);

        TabLayout.Tab openTab = tabLayout.newTab();
        openTab.setTag("sr_status_open_tag");
        tabLayout.addTab(openTab);

        TabLayout.Tab closedTab = tabLayout.newTab();
        closedTab.setTag("sr_status_close_tag");
        tabLayout.addTab(closedTab);

        final int brandingColor = BrandingManager.getInstance().getBrandingColor();
        // ColorStateList uses the first state spec that matches, so the selected spec must come
        // before the empty spec, which matches every state. The selected tab is drawn in the
        // branding color and every other tab in black.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                {android.R.attr.state_selected}, // selected
                {} // default state
        }, new int[]{brandingColor, Color.BLACK});

        tabLayout.setTabTextColors(colorStateList);
        tabLayout.setSelectedTabIndicatorColor(brandingColor);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The null check guards against tab events arriving when there is no presenter;
                // the selected tag becomes the presenter's current tab.
                if (presenter != null) {
                    presenter.filterByKeyword((String) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        presenter = new SrListPresenter();
        // The argument is Void, so null is the only value to pass. This call creates the data
        // source and registers the presenter as its listener, which must happen before attachView
        // so that refresh has a source to read.
        presenter.bindModel(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_create_sr, menu);

        MenuItem item_create_sr = menu.findItem(R.id.menu_item_create_sr);
        Drawable drawable = item_create_sr.getIcon();

        // LightingColorFilter multiplies RGB by the first color and then adds the second.
        // Multiplying by black sets every channel to zero, so each pixel of the icon becomes the
        // added color and keeps its alpha.
        LightingColorFilter filter = new LightingColorFilter(Color.BLACK, BinderSdkController.getColor2(R.color.color_black));
        drawable.setColorFilter(filter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.fragment_sr_list, container, false);

        return this.mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home (up) button closes the whole host activity instead of popping back to an
        // earlier fragment.
        if (itemId == android.R.id.home) {
            getActivity().finish();
        } else if (itemId == R.id.menu_item_create_sr) {
            // Opens SrCreateFragment in a new stacked activity, passing the fragment's class name
            // and its TAG.
            ToastUtil.startStackActivityWithTag(getContext(), NavigationHelper.getActivityClass(8), SrCreateFragment.class.getName(), null, SrCreateFragment.TAG);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The options menu is enabled only when an action bar exists, so the create item and the
        // up button show only in that case.
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        setupTabs();

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.sr_recyclerview);
        LinearLayoutManager layoutManager = new FixedLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SRAdapter();
        recyclerView.setAdapter(adapter);

        // Attaching last is deliberate, because attachView calls refresh at once, and that call
        // reaches onBindersLoaded, which needs tabLayout and adapter to be ready.
        presenter.attachView(this);
    }

    @Override
    public void onBindersLoaded(final List<UserBinder> binders, int openCount, int closedCount) {
        // Tab 0 is always the open tab and tab 1 the closed tab, matching the order setupTabs
        // added them in. Each count is formatted into its localized label, so openCount 3 fills
        // the open_x template with 3.
        tabLayout.getTabAt(0).setText(String.format(BinderSdkController.getLocalizedString(R.string.open_x), openCount));
        tabLayout.getTabAt(1).setText(String.format(BinderSdkController.getLocalizedString(R.string.closed_x), closedCount));

        // Rows are dimmed only while the closed tab (position 1) is selected.
        adapter.setDimmed(tabLayout.getSelectedTabPosition() == 1);
        adapter.setItems(binders);
        // A full data-set change is signalled because the list may have been rebuilt or reordered,
        // not just changed in single rows.
        adapter.notifyDataSetChanged();
    }
}
