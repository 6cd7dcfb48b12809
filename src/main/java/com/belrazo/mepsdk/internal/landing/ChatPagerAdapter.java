/*
 * Supplies a view pager with tab fragments. Their count, titles, classes and instances all come
 * from a TabPageProvider, built once in the constructor for either the org or the non-org tab set.
 * Each fragment the pager instantiates is handed back to the provider. findFragment looks up a
 * live fragment by class in the same fragment manager.
 */
package com.belrazo.mepsdk.internal.landing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class ChatPagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    private TabPageProvider tabProvider;

    /**
     * isOrg picks which tab list the provider builds. buildTabs is called only here, so the list
     * stays fixed for the adapter's life.
     */
    public ChatPagerAdapter(FragmentManager fm, boolean isOrg) {
        super(fm);
        fragmentManager = fm;
        tabProvider = new TabPageProvider();

        // build page list
        tabProvider.buildTabs(isOrg);
    }

    public TabPageProvider getTabPageProvider() {
        return tabProvider;
    }

    @Override
    public Fragment getItem(int position) {
        return tabProvider.createFragment(position);
    }

    public Class<? extends Fragment> getFragmentClass(int position) {
        return tabProvider.getTabClass(position);
    }

    @Override
    public int getCount() {
        return tabProvider.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabProvider.getTabTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Registered here because the manager may return an existing fragment instead of a new one
        // from getItem.
        tabProvider.onFragmentVisible(fragment);

        return fragment;
    }

    /**
     * Returns the first fragment in the manager's list that is an instance of the class,
     * subclasses included, or null when none matches.
     */
    public Fragment findFragment(Class<? extends Fragment> fragmentClass) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragmentClass.isInstance(fragment)) {
                return fragment;
            }
        }

        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // pages are rebuilt instead of kept at their old positions.
        return -2; // POSITION_NONE
    }

}
