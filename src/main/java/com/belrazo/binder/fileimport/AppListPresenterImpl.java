/*
 * Holds the entry list passed in at construction and pushes it to the view on attach. On save, it
 * merges each item's checked flag into a map kept in the "apps" shared preferences, keyed by item
 * type.
 */
package com.belrazo.binder.fileimport;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.binder.ui.app.EntityInfoProvider;
import com.belrazo.binder.ui.vo.TypedItem;

import java.util.List;

class AppListPresenterImpl implements AppListPresenter {
    private AppListView view;
    private final Context context;
    private List<TypedItem> entries;

    public AppListPresenterImpl(final Context context, List<TypedItem> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public void bindModel(EntityInfoProvider model) {
    }

    @Override
    public void attachView(AppListView view) {
        this.view = view;
        // Attaching a null view only clears the reference and pushes no items.
        if (this.view != null) {
            this.view.setListItems(entries);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void saveEntries(List<TypedItem> entries) {
        SharedPreferences p = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        // Starts from the stored map, so types absent from the saved list keep their earlier
        // values. A type listed twice ends with the last item's flag.
        SparseBooleanArray menuItems = BinderMenuRules.MenuIdMapping.load(p);
        for (TypedItem entry : entries) {
            menuItems.put(entry.getType(), entry.isChecked());
        }
        BinderMenuRules.MenuIdMapping.save(p, menuItems);
        // Keeps the saved list, so a later attachView shows the edited state.
        this.entries = entries;
    }
}
