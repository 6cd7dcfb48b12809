/*
 * Icepick state helper for FilesFragment. save writes the view mode, parcelable, sort type and
 * sort order into the bundle by field name after the parent saves, and restore reads them back
 * before calling the parent.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;

// Generated code from Icepick. Do not modify!
public class FilesFragment$$Icepick<T extends FilesFragment> extends e.b_2.b_3<T> {
  private static final e.b_2.a_2 BUNDLER = new e.b_2.a_2("com.belrazo.binder.ui.files.FilesFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null bundle leaves every field unrestored, the parent's included.
    if (state == null) return;
    target.mLastViewMode = BUNDLER.a(state, "mLastViewMode");
    target.mParcelable = BUNDLER.b(state, "mParcelable");
    target.mSortType = (FileListAdapter.SortType) BUNDLER.c(state, "mSortType");
    target.mOrdering = (FileListAdapter.SortOrder) BUNDLER.c(state, "mOrdering");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    BUNDLER.a(state, "mLastViewMode", target.mLastViewMode);
    BUNDLER.a(state, "mParcelable", target.mParcelable);
    BUNDLER.a(state, "mSortType", target.mSortType);
    BUNDLER.a(state, "mOrdering", target.mOrdering);
  }
}
