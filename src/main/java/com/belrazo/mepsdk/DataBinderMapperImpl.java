/*
 * Supplies this module's data-binding lookups, but it registers no layouts. Both getDataBinder
 * overloads return null after a tag check, and getLayoutId maps every tag to 0. The only binding
 * id with a name is 0, which maps to "_all". collectDependencies adds the base adapters mapper, so
 * the binding framework can also query that mapper.
 */
package com.belrazo.mepsdk;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Nothing is ever added to this private array, so get returns its default of 0 for any layoutId
   * and the tag checks below do not throw.
   */
  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);
  
  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for any id other than 0, the only key registered.
    return BrIdMap.brIdNames.get(id);
  }

  private static class BrIdMap {
    final static SparseArray<String> brIdNames = new SparseArray<>(1);
    static {
      brIdNames.put(0, "_all");
    }
  }

  private static class LayoutIdMap {
    final static HashMap<String, Integer> layoutIds = new HashMap<>(0);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComp,
      View view, int layoutId) {
    if (tagRequiredIds.get(layoutId) > 0 && view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComp,
      View[] views, int layoutId) {
    // A null or empty array returns before views[0] is read, which avoids an index exception.
    if (views == null || views.length == 0) {
        return null;
    }
    if (tagRequiredIds.get(layoutId) > 0 && views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // layoutIds is empty, so every non-null tag also falls through to 0.
    final Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
