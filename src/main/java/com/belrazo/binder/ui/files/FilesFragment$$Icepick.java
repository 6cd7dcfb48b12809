package com.belrazo.binder.ui.files;

import android.os.Bundle;

// Generated code from Icepick. Do not modify!
public class FilesFragment$$Icepick<T extends FilesFragment> extends e.b_2.b_3<T> {
  /**
   * Every saved key gets this class-name prefix, so save and restore must use the same key strings
   * or restored fields stay at their defaults.
   */
  private static final e.b_2.a_2 H = new e.b_2.a_2("com.belrazo.binder.ui.files.FilesFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // With no saved state the fields keep the values set at construction.
    if (state == null) return;
    target.mLastViewMode = H.a(state, "mLastViewMode");
    target.mParcelable = H.b(state, "mParcelable");
    target.mSortType = (FileListAdapter.SortType) H.c(state, "mSortType");
    target.mOrdering = (FileListAdapter.SortOrder) H.c(state, "mOrdering");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The superclass is saved first and restored last, so a subclass's entries are written after
    // the parent's.
    super.save(target, state);
    H.a(state, "mLastViewMode", target.mLastViewMode);
    H.a(state, "mParcelable", target.mParcelable);
    H.a(state, "mSortType", target.mSortType);
    H.a(state, "mOrdering", target.mOrdering);
  }
}
