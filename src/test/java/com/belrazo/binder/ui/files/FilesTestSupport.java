package com.belrazo.binder.ui.files;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.belrazo.testing.Tap;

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
}
