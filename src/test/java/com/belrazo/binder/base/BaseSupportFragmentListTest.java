package com.belrazo.binder.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A screen whose view holds android.R.id.list gets that list, its adapter and its row clicks
 * through the base fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSupportFragmentListTest {

    public static class RowsFragment extends BaseSupportFragment {
        final List<Integer> clicked = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView list = new ListView(inflater.getContext());
            list.setId(android.R.id.list);
            return list;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            clicked.add(position);
        }
    }

    @Test
    public void listRowsReachOnListItemClick() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RowsFragment fragment = new RowsFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c"));
        fragment.setListAdapter(adapter);
        assertSame(adapter, fragment.getListAdapter());
        assertSame(adapter, fragment.getListView().getAdapter());

        fragment.getListView().performItemClick(null, 2, 2);
        assertEquals(Arrays.asList(2), fragment.clicked);
    }
}
