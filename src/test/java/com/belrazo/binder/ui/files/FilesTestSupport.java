package com.belrazo.binder.ui.files;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.testing.Tap;

import java.util.ArrayList;
import java.util.List;

/** The files part's taps on list rows, which go through the row the user sees. */
public final class FilesTestSupport {

    private FilesTestSupport() {
    }

    /** Taps the list's row at this position where it shows on the screen. */
    public static void tapItem(AbsListView list, int position) {
        Tap.assertShows(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " is not on the screen");
        }
        Tap.assertShows(row);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names that the list's rows on the screen show. */
    public static List<String> rows(RecyclerView list) {
        Tap.assertShows(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            names.add(name == null ? "?" : String.valueOf(name.getText()));
        }
        return names;
    }

    /** The list's row on the screen that shows this name. */
    public static View row(RecyclerView list, String name) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (title != null && name.equals(String.valueOf(title.getText()))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + rows(list));
    }
}
